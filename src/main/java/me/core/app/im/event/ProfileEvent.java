package me.core.app.im.event;

import android.content.Intent;

import k.a.a.a.Ba.AppSettings;
import k.a.a.a.Ba.BroadcastActions;
import k.a.a.a.T.AccountManager;
import k.a.a.a.T.ContactSyncManager;
import k.a.a.a.T.CreditCardVerifyListener;
import k.a.a.a.T.CurrentUserProvider;
import k.a.a.a.T.EventCenter;
import k.a.a.a.y.ContactDataManager;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles profile related responses.
 */
public class ProfileEvent implements CreditCardVerifyListener {

    public static final String TAG = "ProfileEvent";

    /**
     * Routes ids 274 and 514 to handleEvent; its switch must list the same ids.
     */
    public ProfileEvent() {
        EventCenter.getInstance().register(274, this); // upload my profile
        EventCenter.getInstance().register(514, this); // update my head image

    }

    @Override
    public void handleRefreshUI(int id, Object payload) {

    }

    @Override
    public void handleEvent(int id, Object payload) {

        switch (id) {
            case 274:
                DTUploadMyProfileResponse uploadMyProfileResponse = (DTUploadMyProfileResponse) payload;
                // The profile version and the local profile copy are saved only on success.
                if (uploadMyProfileResponse.getErrCode() == 0) {
                    ContactSyncManager.profileVersionCode = uploadMyProfileResponse.LatestProfileVerCode;
                    AccountManager.getInstance().setProfileVersionCode(ContactSyncManager.profileVersionCode);
                    AppSettings.saveProfileVersion();
                    ContactDataManager.saveUserProfile(CurrentUserProvider.getCurrentUser());
                }
                // The broadcast and both bus events go out on success and failure alike, so
                // listeners must check the result themselves.
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.MY_PROFILE_UPLOADED));

                FacebookBindAndActivateEvent event = new FacebookBindAndActivateEvent();
                if(uploadMyProfileResponse.getErrCode() == 0) {
                    event.setmAction(FacebookBindAndActivateEvent.FACEBOOK_BIND_UPLOAD_MYPROFILE_SUCCESS);
                } else {
                    event.setmAction(FacebookBindAndActivateEvent.FACEBOOK_BIND_UPLOAD_MYPROFILE_FAILED);
                }
                EventBus.getDefault().post(event);

                // Passes the error code and command tag through unchanged.
                ProfileCreditEvent profileCreditEvent = new ProfileCreditEvent(uploadMyProfileResponse.getErrCode(), uploadMyProfileResponse.getCommandTag());
                EventBus.getDefault().post(profileCreditEvent);
                break;

            case 514:
                // This response is only logged; no state changes.
                DTUpdateMyHeadImgResponse dTUpdateMyHeadImgResponse = (DTUpdateMyHeadImgResponse) payload;
                TZLog.d(TAG, "on update my head image " + dTUpdateMyHeadImgResponse.toString());
                break;
        }
    }
}
