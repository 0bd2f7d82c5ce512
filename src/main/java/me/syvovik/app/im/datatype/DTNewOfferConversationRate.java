package me.syvovik.app.im.datatype;

public class DTNewOfferConversationRate {
	public float conversationRate;
	public long lastClickTime;
	public int adProviderId;
	public String offerName;
	public String md5Name;
}
