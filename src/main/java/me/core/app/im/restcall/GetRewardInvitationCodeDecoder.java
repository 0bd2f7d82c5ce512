/*
 * Decodes the reward invitation code reply into a DTGetRewardInvitationResponse and delivers it to
 * TpClient. On success it reads Result strictly, and InvitationCode, Type and UserId leniently. On
 * error it reads Result, ErrCode and Reason leniently.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetRewardInvitationResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRewardInvitationCodeDecoder extends RestCallDecoder {

    public GetRewardInvitationCodeDecoder(String apiName, int responseCommandTag) {
        super(apiName, responseCommandTag);
        mRestCallResponse = new DTGetRewardInvitationResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {

        try {
            TZLog.i("Wallet, WalletPointGetInvitationPointCodeDecoder", "jsonObj=" + jsonObj.toString());

            if (mRestCallResponse.getErrCode() == 0) {
                // Result is read with getInt, the only call in this method that can throw. A
                // success reply without Result therefore skips the three fields below.
                mRestCallResponse.setResult(jsonObj.getInt("Result"));
                ((DTGetRewardInvitationResponse)mRestCallResponse).InvitationCode = jsonObj
                        .optString("InvitationCode");
                ((DTGetRewardInvitationResponse)mRestCallResponse).Type = jsonObj
                        .optInt("Type");
                ((DTGetRewardInvitationResponse)mRestCallResponse).UserId = jsonObj
                        .optString("UserId");
            } else {
                // The opt methods return 0 or "" for absent keys, so an error reply missing any of
                // them still decodes without an exception; in that case Reason is empty.
                mRestCallResponse.setResult(jsonObj.optInt("Result"));
                mRestCallResponse.setErrorCode(jsonObj.optInt("ErrCode"));
                mRestCallResponse.setReason(jsonObj.optString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onWalletGetInvitationPointCodeResponse((DTGetRewardInvitationResponse)mRestCallResponse);
    }
}
