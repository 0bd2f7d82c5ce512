package me.syvovik.app.im.datatype;

/**
 * A credit product sold through Google Play; gpProductId is the store SKU.
 */
public class DTGPInAppProduct {
	public String productId;
	public String bundleId;
	public String name;
	public int type;
	public long amount;
	public String gpProductId;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "productId=" + productId + " gpProductId=" + gpProductId + " name=" + name + " type=" + type + " amount=" + amount
				+ " bundleId=" + bundleId;
	}
}
