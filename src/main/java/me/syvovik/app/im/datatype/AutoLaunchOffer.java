package me.syvovik.app.im.datatype;

public class AutoLaunchOffer {
	public String offerName;
	public int adType;
	public String packageName;
}
