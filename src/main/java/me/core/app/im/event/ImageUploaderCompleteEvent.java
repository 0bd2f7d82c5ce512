package me.core.app.im.event;

public class ImageUploaderCompleteEvent {
	private boolean mIsCanceled;
	private long mUserOrGroupId;

	public void setIsCanceled(boolean isCanceled) {
		mIsCanceled = isCanceled;
	}

	public boolean isCanceled() {
		return mIsCanceled;
	}

	public void setUserOrGroupId(long userOrGroupId) {
		mUserOrGroupId = userOrGroupId;
	}

	public long getUserOrGroupId() {
		return mUserOrGroupId;
	}
}
