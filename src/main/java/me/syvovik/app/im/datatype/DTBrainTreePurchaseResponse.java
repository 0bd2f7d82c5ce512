package me.syvovik.app.im.datatype;

/**
 * The result of a credit card (Braintree) purchase: the product bought and the coupon bonus.
 */
public class DTBrainTreePurchaseResponse extends DTRestCallBase {
	public Purchase purchase;
	public Coupon coupon;

	public static class Purchase {
		public Product product;
	}

	public static class Product {
		public int amount;
	}

	public static class Coupon {
		public float bonus;
	}

	@Override
	public String toString() {
		return super.toString() + " amount=" + (purchase == null || purchase.product == null ? null : purchase.product.amount)
				+ " bonus=" + (coupon == null ? null : coupon.bonus);
	}
}
