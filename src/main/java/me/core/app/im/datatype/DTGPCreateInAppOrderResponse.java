package me.core.app.im.datatype;

import com.google.gson.annotations.SerializedName;

/**
 * The create-order reply, read by Gson from the edge HTTP body.
 */
public class DTGPCreateInAppOrderResponse {
	@SerializedName(value = "Result", alternate = {"result"})
	public int result;
	@SerializedName("ErrCode")
	public int errCode;
	@SerializedName("Reason")
	public String reason;
	public String developerPayload;
	public int maxQuota;
	public int usedQuota;

	@Override
	public String toString() {
		return "result=" + result + " errCode=" + errCode + " reason=" + reason + " developerPayload="
				+ developerPayload + " maxQuota=" + maxQuota + " usedQuota=" + usedQuota;
	}
}
