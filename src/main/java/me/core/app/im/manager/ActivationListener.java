/*
 * Declares the callbacks that receive the outcome of each account activation and registration
 * request: device, email, phone number, second phone number, account kit, primary-number
 * replacement and activated-user checks. Most methods take a typed or base REST response object.
 * onRegister and onRegisterEmail take only a boolean, and onCheckActivatedUserResult takes an int
 * flag plus the list of activated users.
 */
package me.core.app.im.manager;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

public interface ActivationListener {
    void onActivateAccountKit(DTActivateAccountKitResponse response);

    void onActivateDevice(DTActivationResponse activationResponse);

    void onActivateEmail(DTActivationResponse activationResponse);

    void onActivateEmailLater(DTRestCallBase restCallBase);

    void onActivatePhoneNumber(DTActivationResponse activationResponse);

    void onActivatePhoneNumberChange(DTRestCallBase restCallBase);

    void onActivatePhoneNumberLater(DTRestCallBase restCallBase);

    void onActivateSecondPhoneNumber(DTRestCallBase restCallBase);

    void onCheckActivatedUserResult(int flag, ArrayList<me.syvovik.app.im.datatype.DTCheckActivatedUserResponse.ActivatedUser> arrayList);

    void onRegister(boolean value);

    void onRegisterEmail(boolean value);

    void onRegisterEmailLater(DTRestCallBase restCallBase);

    void onRegisterPhoneNumberChange(DTReplaceRegisterPrimaryPhoneNumberResponse restCallBase);

    void onRegisterPhoneNumberLater(DTRegisterPhoneNumberResponse registerPhoneNumberResponse);
}
