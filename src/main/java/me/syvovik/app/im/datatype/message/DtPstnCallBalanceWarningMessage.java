package me.syvovik.app.im.datatype.message;

public class DtPstnCallBalanceWarningMessage extends DtPstnCallCommonMessage {
	private int lefttime;

	/**
	 * Minutes of talk the balance still pays for.
	 */
	public int getLefttime() { return lefttime; }
}
