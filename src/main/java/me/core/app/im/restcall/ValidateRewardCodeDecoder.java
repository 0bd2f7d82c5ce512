/*
 * Decodes the reward invite code check reply into the DTValidateRewardInviteCodeResponse from the
 * constructor, which onRestCallResponse forwards to TpClient.onValidateRewardCode. Which fields
 * are read depends on the error code already on the response. At zero, the code, inviter, invitee
 * and activity details are all copied. Otherwise only Result, ErrCode, Reason and the code with
 * its type are copied.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTValidateRewardInviteCodeResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * validate reward code.
 *
 */
public class ValidateRewardCodeDecoder extends BaseRestCall {
    public static String logTag = "ValidateRewardCodeDecoder";

    public ValidateRewardCodeDecoder(String restCallUrl, int refId) {
        super(restCallUrl, refId);
        this.mRestCallResponse = new DTValidateRewardInviteCodeResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {

        try {
            TZLog.i(logTag, "jsonObj=" + jsonObject.toString());

            // Only Result is required here, because getInt throws JSONException when it is absent.
            // Every other field uses optInt or optString, which give 0 or an empty string when the
            // key is missing.
            if (mRestCallResponse.getErrCode() == 0) {
                mRestCallResponse.setResult(jsonObject.getInt("Result"));
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).CodeType = jsonObject.optInt("CodeType");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).Code = jsonObject.optString("Code");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).InviterBonus = jsonObject.optInt("InviterBonus");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).InviterUserId = jsonObject.optString("InviterUserId");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).InviterElraniaId = jsonObject.optString("InviterElraniaId");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).InviterDisplayName = jsonObject.optString("InviterDisplayName");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).InviteeBonus = jsonObject.optInt("InviteeBonus");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).InviteeUserId = jsonObject.optString("InviteeUserId");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).ActiveType = jsonObject.optInt("ActiveType");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).ActiveInfo = jsonObject.optString("ActiveInfo");
                // isOpen and type are set only when present. A missing key therefore keeps
                // whatever the response object already held rather than overwriting it with 0.
                if (jsonObject.has("isOpen")) {
                    ((DTValidateRewardInviteCodeResponse)mRestCallResponse).isOpen = jsonObject.optInt("isOpen");
                }
                if (jsonObject.has("type")) {
                    ((DTValidateRewardInviteCodeResponse)mRestCallResponse).type = jsonObject.optInt("type");
                }
            } else {
                // Every read on the error path uses an opt method, so nothing here throws. An
                // absent ErrCode sets the error code to 0.
                mRestCallResponse.setResult(jsonObject.optInt("Result"));
                mRestCallResponse.setErrorCode(jsonObject.optInt("ErrCode"));
                mRestCallResponse.setReason(jsonObject.optString("Reason"));
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).CodeType = jsonObject.optInt("CodeType");
                ((DTValidateRewardInviteCodeResponse)mRestCallResponse).Code = jsonObject.optString("Code");

            }
        } catch (JSONException e) {
            // Reached only when Result is missing on the success path. All the fields after it are
            // then left unset.
            e.printStackTrace();
        }

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onValidateRewardCode((DTValidateRewardInviteCodeResponse) mRestCallResponse);
    }
}
