package me.core.app.im.datatype;

import java.io.Serializable;

/**
 * One way to pay a top-up's commission; type 1 pays it with credits.
 */
public class TelbeZoCommissionPayType implements Serializable {
	private int type;
	private double amount;

	public TelbeZoCommissionPayType(int type, double amount) {
		this.type = type;
		this.amount = amount;
	}

	public int getType() {
		return type;
	}

	public double getAmount() {
		return amount;
	}
}
