package me.core.app.im.datatype;

/**
 * The create-subscription-order reply ({success, code, msg, data}), read by Gson.
 */
public class DTGPCreateSubsOrderResponse {
	public boolean success;
	public int code;
	public String msg;
	public Order data;

	public boolean isSuccess() {
		return success;
	}

	public Order getData() {
		return data;
	}

	public int getErrorCode() {
		return code;
	}

	public String getReason() {
		return msg;
	}

	@Override
	public String toString() {
		return "success=" + success + " code=" + code + " msg=" + msg + " data=" + data;
	}

	public static class Order {
		public String developerPayload;
		public int maxQuota;
		public int usedQuota;

		public String getDeveloperPayload() {
			return developerPayload;
		}

		public int getMaxQuota() {
			return maxQuota;
		}

		public int getUsedQuota() {
			return usedQuota;
		}

		@Override
		public String toString() {
			return "developerPayload=" + developerPayload + " maxQuota=" + maxQuota + " usedQuota=" + usedQuota;
		}
	}
}
