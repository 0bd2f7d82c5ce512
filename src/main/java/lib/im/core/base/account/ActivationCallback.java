package lib.im.core.base.account;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The steps of binding and activating an account, as a screen that binds one hears them.
 */
public interface ActivationCallback {
    void onActivationFinished(boolean success);

    void onDeactivationFinished(boolean success);

    void onRestCallResponse(DTRestCallBase response);

    void onVerifyResponse(DTRestCallBase response);

    void onUnbindResponse(DTRestCallBase response);

    void onBindResponse(DTRestCallBase response);

    void onReactivateResponse(DTRestCallBase response);

    void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse response);

    void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse response);

    void onActivationResponse(DTActivationResponse response);

    void onActivationRetryResponse(DTActivationResponse response);

    void onActivationCompleteResponse(DTActivationResponse response);

    void onActivateAccountKitResponse(DTActivateAccountKitResponse response);

    void onActivateWeChatResponse(DTActivateWeChatResponse response);

    void onActivateFacebookResponse(DTActivateFacebookResponse response);

    void onCheckActivatedUserResult(int searchType, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> users);
}
