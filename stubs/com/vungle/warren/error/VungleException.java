// Stand-in for the Vungle SDK's VungleException (com.vungle.warren.error, not served).
package com.vungle.warren.error;

public class VungleException extends Exception {
	public static final int NO_SERVE = 1;

	private final int exceptionCode;

	public VungleException(int code) {
		super(code == NO_SERVE ? "No advertisements are available" : "Vungle error " + code);
		exceptionCode = code;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
