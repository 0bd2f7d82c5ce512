package me.core.app.im.call;

/**
 * The rate of calls and texts to one phone number as the server quoted it: per-minute call rate,
 * connect fee, text rates, the price group (pgId) and rate level it came from.
 */
public class CallRateInfo {
	private float rate;
	private float rateS;
	private float connectFee;
	private float smsRate;
	private float mmsRate;
	private int countryCode;
	private int phoneType;
	private int pgId;
	private int rateLevelId;
	private boolean privateNumber;
	private String from;

	public float getRate() { return rate; }
	public void setRate(float rate) { this.rate = rate; }
	public float getRateS() { return rateS; }
	public void setRateS(float rateS) { this.rateS = rateS; }
	public float getConnectFee() { return connectFee; }
	public void setConnectFee(float connectFee) { this.connectFee = connectFee; }
	public float getSmsRate() { return smsRate; }
	public void setSmsRate(float smsRate) { this.smsRate = smsRate; }
	public float getMmsRate() { return mmsRate; }
	public void setDiscountRate(float mmsRate) { this.mmsRate = mmsRate; }
	public void setCountryCode(int countryCode) { this.countryCode = countryCode; }
	public void setPhoneType(int phoneType) { this.phoneType = phoneType; }
	public int getPgId() { return pgId; }
	public void setPgId(int pgId) { this.pgId = pgId; }
	public int getRateLevelId() { return rateLevelId; }
	public void setRateLevelId(int id) { rateLevelId = id; }
	public boolean isPrivateNumber() { return privateNumber; }
	public void setPrivateNumber(boolean privateNumber) { this.privateNumber = privateNumber; }
	public void setFrom(String from) { this.from = from; }

	@Override
	public String toString() {
		return "CallRateInfo rate=" + rate + " connectFee=" + connectFee + " smsRate=" + smsRate + " mmsRate=" + mmsRate
				+ " countryCode=" + countryCode + " pgId=" + pgId + " rateLevelId=" + rateLevelId + " from=" + from;
	}
}
