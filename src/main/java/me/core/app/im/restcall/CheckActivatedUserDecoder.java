/*
 * Decodes the JSON reply of a check-activated-user REST call into a DTCheckActivatedUserResponse
 * and passes it to TpClient. The constructor creates the response object and decodeResponseData
 * fills it, choosing a branch by the error code already on that object. onRestCallResponse then
 * delivers that same object, so it is meant to run after decoding.
 */
package me.core.app.im.restcall;

import java.util.ArrayList;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckActivatedUserDecoder extends RestCallDecoder {

    public CheckActivatedUserDecoder(String apiName, int responseCommandTag) {
        super(apiName, responseCommandTag);
        mRestCallResponse = new DTCheckActivatedUserResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        DTCheckActivatedUserResponse response = (DTCheckActivatedUserResponse)mRestCallResponse;

        try {
            // The error code is read before this method sets anything, so it reflects state placed
            // on the response beforehand; zero takes the success path.
            if (mRestCallResponse.getErrCode() == 0) {
                response.setResult(jsonObj.getInt("Result"));
                ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUserList = new ArrayList<DTCheckActivatedUserResponse.ActivatedUser>();
                JSONArray user = jsonObj.getJSONArray("User");
                // Each array element becomes one ActivatedUser, in the same order; an empty "User"
                // array yields an empty list.
                for (int i = 0; i < user.length(); i++) {
                    DTCheckActivatedUserResponse.ActivatedUser activatedUser = new DTCheckActivatedUserResponse.ActivatedUser();

                    JSONObject userObject = (JSONObject) user.get(i);
                    if (userObject != null) {
                        activatedUser.elraniaId = userObject.getLong("ElraniaId");
                        activatedUser.userId = userObject.getLong("UserId");
                        activatedUser.displayName = userObject.getString("DisplayName");
                    }
                    activatedUserList.add(activatedUser);
                }
                // The list is assigned only after the loop finishes. If any entry lacks a key, the
                // exception skips this line and leaves activatedUserList untouched, while Result
                // is already set.
                response.activatedUserList = activatedUserList;
                response.toString();
            } else {
                response.setResult(jsonObj.getInt("Result"));
                response.setErrorCode(jsonObj.getInt("ErrCode"));
                response.setReason(jsonObj.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onCheckUserActivate((DTCheckActivatedUserResponse)mRestCallResponse);
    }
}
