package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The deliver reply for an in-app purchase: the purchase delivered and whether it was already
 * delivered before.
 */
public class DTGPDeliverPurchaseResponse extends DTRestCallBase {
	public boolean duplicate;
	public String couponId;
	public Purchase purchase;

	@Override
	public String toString() {
		return super.toString() + " duplicate=" + duplicate + " couponId=" + couponId + " purchase=" + purchase;
	}

	public static class Product {
		public String id;
		public String name;
		public int type;
		public int amount;

		public Product(String id, String name, int type, int amount) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.amount = amount;
		}

		@Override
		public String toString() {
			return "id=" + id + " name=" + name + " type=" + type + " amount=" + amount;
		}
	}

	public static class Purchase {
		public String developerPayload;
		public String orderId;
		public Product product;
		public int quantity;
		public int totalCredits;

		@Override
		public String toString() {
			return "developerPayload=" + developerPayload + " orderId=" + orderId + " product={" + product
					+ "} quantity=" + quantity + " totalCredits=" + totalCredits;
		}
	}

	public static class Coupon {
		public int id;
		public int type;
		public int bonus;
		public int resultStatus;

		public Coupon(int id, int type, int bonus, int resultStatus) {
			this.id = id;
			this.type = type;
			this.bonus = bonus;
			this.resultStatus = resultStatus;
		}
	}
}
