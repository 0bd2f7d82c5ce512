package me.syvovik.app.im.datatype;

/**
 * A purchase coupon. lifeTime is in seconds from getTimeLong, the time (ms) it was received;
 * useNum is how many uses it has left and resetNum how many times it was reset.
 */
public class DTCouponType {
	public int couponId;
	public int type;
	public int priority;
	public long lifeTime;
	public String schema;
	public String content;
	public long getTimeLong;
	public int useNum;
	public int resetNum;
	public int discount;

	public DTCouponType(int couponId, int type, int priority, double lifeTime, String schema, String content,

			long getTimeLong, int useNum, int resetNum, int discount) {
		this.couponId = couponId;
		this.type = type;
		this.priority = priority;
		this.lifeTime = (long) lifeTime;
		this.schema = schema;
		this.content = content;
		this.getTimeLong = getTimeLong;
		this.useNum = useNum;
		this.resetNum = resetNum;
		this.discount = discount;
	}

	public int getCouponId() {
		return couponId;
	}

	/**
	 * Uses left and not yet expired.
	 */
	public boolean canUse() {
		return useNum > 0 && System.currentTimeMillis() < getTimeLong + lifeTime * 1000L;
	}

	/**
	 * A coupon that can no longer be used is reset (fetched again).
	 */
	public boolean canReset() {
		return !canUse();
	}

	@Override
	public String toString() {
		return "couponId=" + couponId + " type=" + type + " priority=" + priority + " lifeTime=" + lifeTime + " schema=" + schema
				+ " content=" + content + " getTimeLong=" + getTimeLong + " useNum=" + useNum + " resetNum=" + resetNum
				+ " discount=" + discount;
	}
}
