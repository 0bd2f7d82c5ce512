/*
 * Carries one action string, chosen from the constants below, to tell receivers the outcome of a
 * bind, profile upload or unbind step.
 */
package me.core.app.im.event;

public class FacebookBindAndActivateEvent {

    public static final String FACEBOOK_BIND_COMPELTE = "FACEBOOK_BIND_ACCOUNT_COMPELTE";
    public static final String FACEBOOK_BIND_FAILED = "FACEBOOK_BIND_FAILED";
    public static final String FACEBOOK_BIND_UPLOAD_MYPROFILE_SUCCESS = "FACEBOOK_BIND_UPLOAD_MYPROFILE_SUCCESS";
    public static final String FACEBOOK_BIND_UPLOAD_MYPROFILE_FAILED = "FACEBOOK_BIND_UPLOAD_MYPROFILE_FAILED";
    public static final String FACEBOOK_UNBIND_FAILED = "FACEBOOK_UNBIND_FAILED";
    public static final String FACEBOOK_UNBIND_SUCCESS = "FACEBOOK_UNBIND_SUCCESS";

    /**
     * Holds one of the constants above; the response handlers set it before posting the event.
     */
    public String mAction;

    public String getmAction() {
        return mAction;
    }

    public void setmAction(String mAction) {
        this.mAction = mAction;
    }
}
