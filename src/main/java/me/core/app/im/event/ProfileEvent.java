/*
 * Handles two server-response ids registered by the constructor. A profile-upload response saves
 * the new profile version and the profile on success. Either way, it then sends a change broadcast
 * and posts two EventBus events reporting the outcome. A head-image response is only logged.
 */
package me.core.app.im.event;

import android.content.Intent;

import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.manager.UiEventDispatcher;
import app.callhistory.db.ContactDbManager;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles profile related responses.
 */
public class ProfileEvent implements UiEventListener {

    public static final String TAG = "ProfileEvent";

    public ProfileEvent() {
        // Both registrations route their ids to handleEvent; nothing is handled until this
        // constructor runs.
        UiEventDispatcher.getInstance().registerListener(274, this); // upload my profile
        UiEventDispatcher.getInstance().registerListener(514, this); // update my head image

    }

    @Override
    public void handleRefreshUI(int id, Object payload) {

    }

    @Override
    public void handleEvent(int id, Object payload) {

        switch (id) {
            case 274:
                DTUploadMyProfileResponse uploadMyProfileResponse = (DTUploadMyProfileResponse) payload;
                if (uploadMyProfileResponse.getErrCode() == 0) {
                    // The new version goes into the static field first, then to the account
                    // manager and preferences, then the profile is saved asynchronously.
                    ContactManager.profileVersionCode = uploadMyProfileResponse.LatestProfileVerCode;
                    AccountManager2.getInstance().setAdInvokeCount(ContactManager.profileVersionCode);
                    SharedPreferencesUtil.SaveProfileVersionCode();
                    ContactDbManager.saveDtUserProfileAsync(MyProfileManager.getProfile());
                }
                // Sent for every upload response, successful or not.
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.MY_PROFILE_CHANGED_NOTIFICATION));

                // The bind action posted here follows the error code: 0 gives the success action
                // and anything else the failure action.
                FacebookBindAndActivateEvent event = new FacebookBindAndActivateEvent();
                if(uploadMyProfileResponse.getErrCode() == 0) {
                    event.setmAction(FacebookBindAndActivateEvent.FACEBOOK_BIND_UPLOAD_MYPROFILE_SUCCESS);
                } else {
                    event.setmAction(FacebookBindAndActivateEvent.FACEBOOK_BIND_UPLOAD_MYPROFILE_FAILED);
                }
                EventBus.getDefault().post(event);

                // Posted after the bind event and carries the raw error code and command tag.
                ProfileCreditEvent profileCreditEvent = new ProfileCreditEvent(uploadMyProfileResponse.getErrCode(), uploadMyProfileResponse.getCommandTag());
                EventBus.getDefault().post(profileCreditEvent);
                break;

            case 514:
                DTUpdateMyHeadImgResponse dTUpdateMyHeadImgResponse = (DTUpdateMyHeadImgResponse) payload;
                // Head-image responses are only logged; nothing else reacts to them here.
                TZLog.d(TAG, "on update my head image " + dTUpdateMyHeadImgResponse.toString());
                break;
        }
    }
}
