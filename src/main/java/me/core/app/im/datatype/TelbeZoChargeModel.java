package me.core.app.im.datatype;

import java.io.Serializable;

import me.core.app.im.telbezo.TelbeZoCustomer;

/**
 * One mobile top-up: who is charged, with which product, and how far the charge has gone.
 */
public class TelbeZoChargeModel implements Serializable {
	public static final int STATUS_ALL = 0;
	public static final int STATUS_PAYD = 1;
	public static final int STATUS_PENDDING = 2;
	public static final int STATUS_COMPLETE = 3;
	public static final int STATUS_TRANSFER_FAILED = 4;
	public static final int STATUS_REFUND_FAILED = 5;

	public static final int TOPUP_TYPE_PIN = 2;

	public String transactionId;
	public TelbeZoCustomer customer;
	public TelbeZoProduct product;
	public int status;
	public int topupType;
	public double commission;
	public long createTime;
	public long payTime;
	public long pendingTime;

	public static TelbeZoChargeModel cloneModel(TelbeZoChargeModel model) {
		TelbeZoChargeModel clone = new TelbeZoChargeModel();
		clone.transactionId = model.transactionId;
		clone.customer = model.customer;
		clone.product = model.product;
		clone.status = model.status;
		clone.topupType = model.topupType;
		clone.commission = model.commission;
		clone.createTime = model.createTime;
		clone.payTime = model.payTime;
		clone.pendingTime = model.pendingTime;
		return clone;
	}

	public TelbeZoCustomer getCustomer() {
		return customer;
	}

	public TelbeZoProduct getProduct() {
		return product;
	}

	/**
	 * The type of the commission pay type chosen for the product, 0 when none is chosen.
	 */
	public int getPayType() {
		return product != null && product.commissionPayTypeChoosed != null ? product.commissionPayTypeChoosed.getType() : 0;
	}
}
