package me.syvovik.app.im.datatype;

public class DTGetWebOfflineMessageResponse extends DTRestCallBase {
	public java.util.ArrayList<DtWebMessage> webMessageList;
}
