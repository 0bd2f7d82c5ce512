package me.core.app.im.event;

/**
 * Sizes in bytes of the stored messages.
 */
public class GetMessageSizeEvent {
	public long mChatMessageSize;
	public long mVoiceMessageSize;
	public long mPhotoMessageSize;
	public long mVideoMessageSize;
}
