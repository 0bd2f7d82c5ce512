package me.core.app.im.event;

public class ImageUploaderCancelEvent {
	private boolean mIsCanceled;

	public void setIsCanceled(boolean isCanceled) {
		mIsCanceled = isCanceled;
	}
}
