/*
 * Decodes the group invite reply into a DTGroupInviteResponse and passes it to
 * LotteryManager.onGroupInviteResponse. A zero error code records Result, sets the error code to
 * zero and reads GroupId. Otherwise Result and ErrCode are required and Reason is optional.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGroupInviteResponse;
import me.core.app.im.manager.LotteryManager;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInviteDecoder extends RestCallDecoder {

    public GroupInviteDecoder(String apiName, int responseCommandTag) {
        super(apiName, responseCommandTag);
        mRestCallResponse = new DTGroupInviteResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        DTGroupInviteResponse response = (DTGroupInviteResponse)mRestCallResponse;

        try {
            if (mRestCallResponse.getErrCode() == 0) {
                TZLog.i("GroupInviteDecoder", "LotteryOpt, parse contentJSONStr: " + jsonObj.toString());
                response.setResult(jsonObj.getInt("Result"));
                response.setErrorCode(0);
                // optLong yields 0 when GroupId is absent, so a success reply without it still
                // decodes, with group id 0.
                response.setGroupId(jsonObj.optLong("GroupId"));
            } else {
                response.setResult(jsonObj.getInt("Result"));
                response.setErrorCode(jsonObj.getInt("ErrCode"));
                // A missing Reason gives an empty string rather than an exception.
                response.setReason(jsonObj.optString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        LotteryManager.getInstance().onGroupInviteResponse(mRestCallResponse);
    }
}
