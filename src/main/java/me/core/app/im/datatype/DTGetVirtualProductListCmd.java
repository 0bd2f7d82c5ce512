package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetVirtualProductListCmd extends DTRestCallBase {
	public int virtualProductType;
	public int productType;
	public String isoCountryCode;
	public String clientInfo;
	public boolean requireGP;

	@Override
	public String toString() {
		return super.toString() + " virtualProductType=" + virtualProductType + " productType=" + productType
				+ " isoCountryCode=" + isoCountryCode + " requireGP=" + requireGP;
	}
}
