// Stand-in for the InMobi SDK's InMobiAdRequestStatus (com.inmobi.ads, not served).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
	public enum StatusCode {
		NO_FILL
	}

	private final StatusCode statusCode;

	public InMobiAdRequestStatus(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return "Ad request successful but no ad served.";
	}
}
