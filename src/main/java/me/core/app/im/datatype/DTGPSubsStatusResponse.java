package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The subscription status reply ({success, code, msg, data}). Read by Gson from the edge HTTP
 * body, or filled by the rest call decoder through the base setters.
 */
public class DTGPSubsStatusResponse extends DTRestCallBase {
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

	@Override
	public int getErrCode() {
		return code != 0 ? code : super.getErrCode();
	}

	@Override
	public String getReason() {
		return msg != null ? msg : super.getReason();
	}

	@Override
	public String toString() {
		return super.toString() + " success=" + success + " code=" + code + " msg=" + msg + " data=" + data;
	}

	public static class Order {
		public int orderStatus;
		public String developerPayload;

		public int getOrderStatus() {
			return orderStatus;
		}

		public String getDeveloperPayload() {
			return developerPayload;
		}

		@Override
		public String toString() {
			return "orderStatus=" + orderStatus + " developerPayload=" + developerPayload;
		}
	}
}
