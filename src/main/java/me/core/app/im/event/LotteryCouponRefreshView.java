package me.core.app.im.event;

public class LotteryCouponRefreshView {
	private boolean mHasUseCoupon;

	public LotteryCouponRefreshView(boolean hasUseCoupon) {
		mHasUseCoupon = hasUseCoupon;
	}

	public boolean isHasUseCoupon() {
		return mHasUseCoupon;
	}
}
