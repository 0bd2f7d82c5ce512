/*
 * Decodes the wallet point rate config. On success, Gson builds a fresh
 * DTWalletPointGetRateConfigResponse from the whole JSON, and that object is saved together with
 * the raw JSON text through PointManager.
 */
package me.core.app.im.restcall;

import com.google.gson.Gson;

import me.core.app.im.datatype.DTWalletPointGetRateConfigResponse;
import me.core.app.im.mvp.modules.point.manager.PointManager;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPointGetRateConfigDecoder extends RestCallDecoder {
    public WalletPointGetRateConfigDecoder(String tag, int commandTag) {
        super(tag,commandTag);
        mRestCallResponse = new DTWalletPointGetRateConfigResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        DTWalletPointGetRateConfigResponse RestCallBase = (DTWalletPointGetRateConfigResponse)mRestCallResponse;
        try {
            if(RestCallBase.getErrCode() == 0) {
                String contentJSONStr = jsonObj.toString();
                TZLog.i("DTWalletPointGetRateConfigResponse", "Wallet, parse contentJSONStr: " + contentJSONStr);
                Gson gson = new Gson();
                // Gson replaces the object made in the constructor with a new one, so Result and
                // the error code have to be set again on it. The new object reaches
                // mRestCallResponse only at the assignment below.
                RestCallBase = gson.fromJson(contentJSONStr, DTWalletPointGetRateConfigResponse.class);
                RestCallBase.setResult(jsonObj.getInt("Result"));
                RestCallBase.setErrorCode(0);

                PointManager.getInstance().saveRateConfig(contentJSONStr, RestCallBase);
            } else {
                RestCallBase.setResult(jsonObj.getInt("Result"));
                RestCallBase.setErrorCode(jsonObj.getInt("ErrCode"));
                RestCallBase.setReason(jsonObj.getString("Reason"));
            }

            // On the error branch this stores the same object back. If getInt throws after Gson
            // has run, the new object is discarded and the constructor's object stays in place.
            mRestCallResponse = RestCallBase;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        // Rate配置不回调给上层UI
    }
}
