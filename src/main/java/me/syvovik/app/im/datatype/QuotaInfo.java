package me.syvovik.app.im.datatype;

public class QuotaInfo {
	public int availableQuota;
	public int maxQuota;
	public int expiration;
}
