package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateMyHeadImgCmd extends DTRestCallBase {
	public String base64_imgStr;
}
