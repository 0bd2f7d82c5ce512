/*
 * Keeps the signed-in user's id and login state in static fields, filled from activation, login
 * and rest-call responses delivered to the single shared INSTANCE. Activation callbacks store the
 * returned user id; a successful login then sets loggedIn and saves that id through ConnectPrefs,
 * so the id is saved only if an activation or rest response set it before the login. Because the
 * fields are static, isLoggedIn and setLoggedIn read and write the same state whichever instance
 * is used.
 */
package me.syvovik.im.core.connect;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.tp.TpClientForJNI;

public final class ActivationResponseListener extends TpClientForJNI.ResponseListener {

    public static final ActivationResponseListener INSTANCE;
    /**
     * Zero in userId means no id is known yet; the login handler skips saving in that case.
     */
    public static boolean loggedIn;
    public static long userId;


    /**
     * Only rest-call responses with this request id are handled; any other id is ignored.
     */
    public static int activatedUserRequestCode = 543;

    public final boolean isLoggedIn() {
        return loggedIn;
    }

    public final void setLoggedIn(boolean loggedIn) {
        ActivationResponseListener.loggedIn = loggedIn;
    }

    @Override
    public void onActivatePasswordResponse(DTActivationResponse response) {
        Number userId;
        // Any nonzero id is taken here without consulting the error code; a null response or a
        // zero id leaves the stored id alone.
        if (response != null && (userId = response.userID).longValue() != 0) {
            ActivationResponseListener.userId = userId.longValue();
        }
    }

    @Override
    public void onActivateEmailResponse(DTActivationResponse response) {
        // Unlike the other activation handlers, a zero id in a successful email response does
        // overwrite the stored id.
        if (response != null && response.getErrCode() == 0) {
            long userID = response.userID;
            ActivationResponseListener.userId = userID;
        }
    }

    @Override
    public void onActivationResponse(DTActivationResponse response) {
        // The id is taken only when the call succeeded (error code 0) and the id is nonzero; the
        // next three handlers follow the same rule.
        if (response != null && response.getErrCode() == 0) {
            long userID = response.userID;
            if (userID != 0) {
                ActivationResponseListener.userId = userID;
            }
        }
    }

    @Override
    public void onActivationFacebookResponse(DTActivateFacebookResponse response) {
        if (response != null && response.getErrCode() == 0) {
            long userID = response.userID;
            if (userID != 0) {
                ActivationResponseListener.userId = userID;
            }
        }
    }

    @Override
    public void onActivationAccountKitResponse(DTActivateAccountKitResponse response) {
        if (response != null && response.getErrCode() == 0) {
            long userID = response.userID;
            if (userID != 0) {
                ActivationResponseListener.userId = userID;
            }
        }
    }

    @Override
    public void onActivationWeChatResponse(DTActivateWeChatResponse response) {
        if (response != null && response.getErrCode() == 0) {
            long userID = response.userID;
            if (userID != 0) {
                ActivationResponseListener.userId = userID;
            }
        }
    }

    @Override
    public void onLoginResponse(DTLoginResponse response) {
        // A null response or a nonzero error code clears loggedIn but leaves userId as it was.
        if (response != null && response.errCode == 0) {
            ActivationResponseListener.loggedIn = true;
            if (ActivationResponseListener.userId != 0) {
                ConnectPrefs.INSTANCE.setUserId(ActivationResponseListener.userId);
            }
        } else {
            ActivationResponseListener.loggedIn = false;
        }
    }

    @Override
    public void onRestCallResponse(int requestId, DTRestCallBase rest) {
        if (requestId == activatedUserRequestCode) {
            DTCheckActivatedUserResponse response = rest instanceof DTCheckActivatedUserResponse ? (DTCheckActivatedUserResponse) rest : null;
            DTCheckActivatedUserResponse.ActivatedUser userInfo = null;
            if (response != null) {
                ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUsers = response.activatedUserList;
                if (activatedUsers != null) {
                    // A null or empty list leaves userInfo null and userId unchanged; with two
                    // activated users, only the first one's id is kept.
                    ArrayList<DTCheckActivatedUserResponse.ActivatedUser> nonEmptyUsers = activatedUsers.size() > 0 ? activatedUsers : null;
                    if (nonEmptyUsers != null) {
                        userInfo = nonEmptyUsers.get(0);
                    } else {
                        userInfo = null;
                    }
                }
            }
            if (userInfo != null) {
                ActivationResponseListener.userId = userInfo.userId;
            }
        }
    }

    static {
        INSTANCE = new ActivationResponseListener();
    }
}
