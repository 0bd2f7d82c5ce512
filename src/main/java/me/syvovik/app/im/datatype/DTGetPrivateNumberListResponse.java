package me.syvovik.app.im.datatype;

public class DTGetPrivateNumberListResponse extends DTRestCallBase {
	public java.util.ArrayList<PrivatePhoneItemOfMine> privatePhoneList;
}
