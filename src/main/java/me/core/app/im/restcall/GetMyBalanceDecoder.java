/*
 * Decodes the balance reply into a DTGetMyBalanceResponse. onRestCallResponse then either passes
 * it to TpClient, or, after a failed request with command tag 2, sends a tracking event and
 * resends the request with tag 1. It treats a null balanceInfo the same as a nonzero error code.
 */
package me.core.app.im.restcall;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.datatype.DTGetMyBalanceCmd;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse;
import me.syvovik.app.im.datatype.DTMyBalanceInfo;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyBalanceDecoder extends RestCallDecoder {

	public GetMyBalanceDecoder(String logTag, int baseTag) {
		super(logTag, baseTag);
		mRestCallResponse = new DTGetMyBalanceResponse();
	}

	@Override
	public void decodeResponseData(JSONObject rspJsonObj) {
		// Nothing is parsed when the stored error code is nonzero, so balanceInfo stays null.
		if(mRestCallResponse.getErrCode() == 0) {
			try {
				DTGetMyBalanceResponse rsp = (DTGetMyBalanceResponse) mRestCallResponse;

				DTMyBalanceInfo balanceInfo = new DTMyBalanceInfo();
				balanceInfo.fromJson(rspJsonObj);
				// balanceInfo is stored before callPlans is read. If callPlans is missing,
				// getJSONArray throws and only plans is skipped.
				rsp.balanceInfo = balanceInfo;

				JSONArray callPlans = rspJsonObj.getJSONArray("callPlans");
				// An empty callPlans array leaves plans untouched instead of setting an empty
				// list.
				if (callPlans.length() > 0) {
					ArrayList<DTCallingPlanProduct> list = new ArrayList<DTCallingPlanProduct>();
					for(int i = 0; i < callPlans.length(); i++) {
						JSONObject jsonCallingPlan  = callPlans.getJSONObject(i);
						DTCallingPlanProduct product = new DTCallingPlanProduct();
						product.buildBoughtFromJson(jsonCallingPlan);
						list.add(product);
					}
					rsp.plans = list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRestCallResponse() {
		DTRestCallBase rsp = mRestCallResponse;
		
		DTMyBalanceInfo balanceInfo = ((DTGetMyBalanceResponse)mRestCallResponse).balanceInfo;
        // On failure TpClient is never notified.
        if (!(rsp.getErrCode() == 0
                && balanceInfo != null)) {
			if (mRestCallResponse.getCommandTag() == 2) {
				GaTracker.getInstance().sendRoutedEvent("cloud_front", "balance_request_failed", null, 0L);
				TZLog.i("Rest call", "Get balance from s3 failed");

				// request the balance again with command tag 1
                DTRestCallBase restCallCmd = new DTGetMyBalanceCmd();
				// The retry carries tag 1, which never enters this branch, so a tag 2 failure
				// leads to at most one retry.
				restCallCmd.setCommandTag(1);
				RestCallSender.send(104, restCallCmd);
			}

			return;
		}

		TpClient.getInstance().onGetMyBalanceResponse((DTGetMyBalanceResponse)mRestCallResponse);
		if (mRestCallResponse.getCommandTag() == 2) {
			GaTracker.getInstance().sendRoutedEvent("cloud_front", "balance_request_success", null, 0L);
			TZLog.i("Rest call", "Get balance from s3 success");
		}
	}
}
