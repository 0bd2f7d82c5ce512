package me.core.app.im.manager;

/** The kind of notice line the chat screen shows at its top; 0 shows none. */
public class ChatNoticeState {
	public static int noticeType;
}
