package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Progress of the lottery tasks: counts, done flags (1 = done) and the rate each task adds.
 */
public class DTLotteryUserTaskStatusResponse extends DTRestCallBase {
	private long lotteryID;
	private int checkinCount;
	private int isTodayCheckin;
	private int buyTicketCount;
	private int gainCreditsComplete;
	private int purchaseCreditsComplete;
	private int inviteUserComplete;
	private int shareComplete;
	private int videoAdComplete;
	private float checkInSRate;
	private float checkInTRate;
	private float buyLotterySRate;
	private float buyLotteryTRate;
	private float shareRate;
	private float watchVideoRate;
	private float gainCreditRate;
	private float purchaseCreditRate;
	private float inviteRate;

	public long getLotteryID() {
		return lotteryID;
	}

	public int getCheckinCount() {
		return checkinCount;
	}

	public void setCheckinCount(int checkinCount) {
		this.checkinCount = checkinCount;
	}

	public int getIsTodayCheckin() {
		return isTodayCheckin;
	}

	public void setIsTodayCheckin(int isTodayCheckin) {
		this.isTodayCheckin = isTodayCheckin;
	}

	public int getBuyTicketCount() {
		return buyTicketCount;
	}

	public void setBuyTicketCount(int buyTicketCount) {
		this.buyTicketCount = buyTicketCount;
	}

	public int getGainCreditsComplete() {
		return gainCreditsComplete;
	}

	public void setGainCreditsComplete(int gainCreditsComplete) {
		this.gainCreditsComplete = gainCreditsComplete;
	}

	public int getPurchaseCreditsComplete() {
		return purchaseCreditsComplete;
	}

	public void setPurchaseCreditsComplete(int purchaseCreditsComplete) {
		this.purchaseCreditsComplete = purchaseCreditsComplete;
	}

	public int getInviteUserComplete() {
		return inviteUserComplete;
	}

	public void setInviteUserComplete(int inviteUserComplete) {
		this.inviteUserComplete = inviteUserComplete;
	}

	public int getShareComplete() {
		return shareComplete;
	}

	public void setShareComplete(int shareComplete) {
		this.shareComplete = shareComplete;
	}

	public int getVideoAdComplete() {
		return videoAdComplete;
	}

	public void setVideoAdComplete(int videoAdComplete) {
		this.videoAdComplete = videoAdComplete;
	}

	public float getCheckInSRate() {
		return checkInSRate;
	}

	public void setCheckInSRate(float checkInSRate) {
		this.checkInSRate = checkInSRate;
	}

	public float getCheckInTRate() {
		return checkInTRate;
	}

	public void setCheckInTRate(float checkInTRate) {
		this.checkInTRate = checkInTRate;
	}

	public float getBuyLotterySRate() {
		return buyLotterySRate;
	}

	public void setBuyLotterySRate(float buyLotterySRate) {
		this.buyLotterySRate = buyLotterySRate;
	}

	public float getBuyLotteryTRate() {
		return buyLotteryTRate;
	}

	public void setBuyLotteryTRate(float buyLotteryTRate) {
		this.buyLotteryTRate = buyLotteryTRate;
	}

	public float getShareRate() {
		return shareRate;
	}

	public void setShareRate(float shareRate) {
		this.shareRate = shareRate;
	}

	public float getWatchVideoRate() {
		return watchVideoRate;
	}

	public void setWatchVideoRate(float watchVideoRate) {
		this.watchVideoRate = watchVideoRate;
	}

	public float getGainCreditRate() {
		return gainCreditRate;
	}

	public void setGainCreditRate(float gainCreditRate) {
		this.gainCreditRate = gainCreditRate;
	}

	public float getPurchaseCreditRate() {
		return purchaseCreditRate;
	}

	public void setPurchaseCreditRate(float purchaseCreditRate) {
		this.purchaseCreditRate = purchaseCreditRate;
	}

	public float getInviteRate() {
		return inviteRate;
	}

	public void setInviteRate(float inviteRate) {
		this.inviteRate = inviteRate;
	}
}
