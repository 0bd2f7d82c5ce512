package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUploadClickedOfferCmd extends DTRestCallBase {
	public String jsonData;
	public int adServerType;
}
