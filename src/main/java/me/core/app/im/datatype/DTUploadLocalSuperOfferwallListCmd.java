package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUploadLocalSuperOfferwallListCmd extends DTRestCallBase {
	public String jsonData;
}
