package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUploadCompletedOffersCmd extends DTRestCallBase {
	public String jsonData;
	public int adServerType;
}
