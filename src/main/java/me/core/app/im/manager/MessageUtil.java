package me.core.app.im.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.message.DTSmsLocationMessage;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.datatype.message.DtContactMessage;
import me.core.app.im.datatype.message.DtImageMessage;
import me.core.app.im.datatype.message.DtLocationMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.datatype.message.DtVideoMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtClientPropertyChangedNotifyMessage;
import me.syvovik.app.im.datatype.message.DtS3ContactMessage;
import me.syvovik.app.im.datatype.message.DtS3ImageMessage;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtS3VideoMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;

/**
 * Builds the messages the user sends (text, SMS, pictures, GIFs, videos, locations, contacts,
 * voice), copies messages for forwarding, and makes empty messages of the right class for a type.
 */
public class MessageUtil {
	private static final String TAG = "MessageUtil";
	private static final HashSet<String> sCopying = new HashSet<>();

	/** A picked video: where it is, its size in bytes, duration in seconds and frame size. */
	public static class VideoInfo {
		private final Uri uri;
		private final Bitmap thumbnail;
		private final long size;
		private final int duration;
		private final int width;
		private final int height;

		public VideoInfo(Uri uri, Bitmap thumbnail, long size, int duration, int width, int height) {
			this.uri = uri;
			this.thumbnail = thumbnail;
			this.size = size;
			this.duration = duration;
			this.width = width;
			this.height = height;
		}

		public Uri getUri() {
			return uri;
		}

		public Bitmap getThumbnail() {
			return thumbnail;
		}

		public long getSize() {
			return size;
		}

		public int getDuration() {
			return duration;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/** Null when the video cannot be read. */
	public static VideoInfo getVideoInfo(Uri uri, Context context) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, uri);
			long durationMs = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			int width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			Bitmap thumbnail = retriever.getFrameAtTime();
			long size = -1;
			try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					size = cursor.getLong(0);
				}
			} catch (Exception e) {
				TZLog.e(TAG, "getVideoInfo size " + e);
			}
			if (size < 0) {
				String path = ToolsForImage.getFilePathFromURI(context, uri);
				size = path == null ? 0 : new File(path).length();
			}
			return new VideoInfo(uri, thumbnail, size, (int) (durationMs / 1000), width, height);
		} catch (Exception e) {
			TZLog.e(TAG, "getVideoInfo " + e);
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				TZLog.e(TAG, "release " + e);
			}
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Fills in the fields of a message the user sends now. */
	private static <T extends DTMessage> T init(T msg, int msgType, String conversationId, boolean isGroup, int conversationType, String senderId) {
		msg.setMsgType(msgType);
		msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		msg.setSenderId(senderId);
		msg.setConversationId(conversationId);
		msg.setConversationUserId(conversationId);
		msg.setConversationType(conversationType);
		msg.setGroupChat(isGroup);
		msg.setMsgTimestamp(System.currentTimeMillis());
		msg.setMsgState(4);
		msg.setIsRead(0);
		return msg;
	}

	private static String myUserId() {
		return DtAppInfo.getInstance().getUserIdValue();
	}

	private static boolean isSms(Conversation conversation) {
		return conversation.getType() == 3 || conversation.getType() == 5 || conversation.getType() == 6 || conversation.getType() == 7;
	}

	private static String privateNumberOf(Conversation conversation) {
		if (conversation instanceof GroupConversation) {
			return ((GroupConversation) conversation).getPrivatePhoneNumber();
		}
		return myUserId();
	}

	private static ArrayList targetsOf(Conversation conversation) {
		if (conversation instanceof GroupConversation) {
			return ((GroupConversation) conversation).getTargetPhoneNumbers();
		}
		return new ArrayList();
	}

	private static <T extends DTMessage> T initFor(T msg, int msgType, Conversation conversation) {
		init(msg, msgType, conversation.getConversationId(), conversation.isGroup(), conversation.getType(),
				isSms(conversation) ? privateNumberOf(conversation) : myUserId());
		if (msg instanceof DTSmsMmsMessage) {
			ArrayList targets = targetsOf(conversation);
			if (!targets.isEmpty()) {
				((DTSmsMmsMessage) msg).setTargetPhoneNumber((String) targets.get(0));
			}
		}
		return msg;
	}

	/** An empty message of the class that holds the given type. */
	public static DTMessage createMessage(int msgType, int conversationType) {
		switch (msgType) {
			case 1:
				return conversationType == 3 || conversationType == 5 || conversationType == 6 || conversationType == 7
						? new DtSmsTextMessage() : new DTMessage();
			case 2:
				return new DtImageMessage();
			case 91:
				return new DtS3ImageMessage();
			case 3:
				return new DtLocationMessage();
			case 93:
				return new DtS3LocationMessage();
			case 18:
				return new DTSmsLocationMessage();
			case 5:
				return new DtContactMessage();
			case 94:
				return new DtS3ContactMessage();
			case 6:
				return new DtVideoMessage();
			case 92:
				return new DtS3VideoMessage();
			case 17:
			case 19:
			case 336:
				return new DTSmsMmsMessage();
			case 9:
				return new DtVoiceMessage();
			case 263:
				return new DtCallStateBubbleMessage();
			case 592:
				return new DtSmsVoicemailMessage();
			default:
				return new DTMessage();
		}
	}

	public static DTMessage createMessageForConversation(int msgType, int conversationType) {
		return createMessage(msgType, conversationType);
	}

	public static DTMessage createTextMessage(String content, boolean isGroup, String conversationId) {
		DTMessage msg = init(new DTMessage(), 1, conversationId, isGroup, 0, myUserId());
		msg.setContent(content);
		return msg;
	}

	public static DTMessage createTextMessageFromContent(String content, boolean isGroup, String conversationId) {
		return createTextMessage(content, isGroup, conversationId);
	}

	private static DtSmsTextMessage smsText(String content, Conversation conversation, String target) {
		DtSmsTextMessage msg = initFor(new DtSmsTextMessage(), 1, conversation);
		msg.setContent(content);
		msg.setConversationPhoneNumber(target);
		return msg;
	}

	private static String firstTarget(Conversation conversation) {
		ArrayList targets = targetsOf(conversation);
		return targets.isEmpty() ? null : (String) targets.get(0);
	}

	public static DtSmsTextMessage createSmsTextMessage(String content, SmsConversation conversation) {
		return smsText(content, conversation, firstTarget(conversation));
	}

	private static ArrayList<DtSmsTextMessage> forTargets(String content, Conversation conversation) {
		ArrayList<DtSmsTextMessage> list = new ArrayList<>();
		for (Object target : targetsOf(conversation)) {
			list.add(smsText(content, conversation, (String) target));
		}
		return list;
	}

	/** One message for each target number of the conversation. */
	public static ArrayList<DtSmsTextMessage> createSmsMessagesForTargets(String content, GroupConversation conversation) {
		return forTargets(content, conversation);
	}

	public static ArrayList<DTMessage> createSmsTextMessages(String content, GroupConversation conversation) {
		return new ArrayList<DTMessage>(forTargets(content, conversation));
	}

	/** One message to the whole group; the group service hands it to every member. */
	public static DtSmsTextMessage newGroupSmsTextMessage(String content, GroupConversation conversation) {
		return smsText(content, conversation, firstTarget(conversation));
	}

	public static DtSmsTextMessage newGroupSmsTextMessage(String content, SmsConversation conversation) {
		return smsText(content, conversation, firstTarget(conversation));
	}

	public static DtVideoMessage createVideoMessage(Conversation conversation) {
		return initFor(new DtVideoMessage(), 6, conversation);
	}

	public static DTSmsMmsMessage newPhoneSmsVideoMessage(GroupConversation conversation) {
		return initFor(new DTSmsMmsMessage(), 19, conversation);
	}

	public static DTSmsMmsMessage newGroupSmsVideoMessage(SmsConversation conversation) {
		return initFor(new DTSmsMmsMessage(), 19, conversation);
	}

	public static DTSmsMmsMessage newPhoneSmsVoiceMessage(GroupConversation conversation) {
		return initFor(new DTSmsMmsMessage(), 336, conversation);
	}

	public static DTSmsMmsMessage newGroupSmsVoiceMessage(SmsConversation conversation) {
		return initFor(new DTSmsMmsMessage(), 336, conversation);
	}

	private static String clipName(String prefix, Date date, String suffix) {
		return prefix + new SimpleDateFormat("yyMMdd_HHmmss", Locale.US).format(date) + (System.currentTimeMillis() % 100) + suffix;
	}

	/** A picture message whose big clip is the file at bigPath; the thumbnail is made here. */
	private static DtSharingContentMessage pictureMessage(Date date, String bigName, String bigPath, Conversation conversation) {
		Bitmap big = BitmapFactory.decodeFile(bigPath);
		if (big == null) {
			return null;
		}
		DtSharingContentMessage msg = isSms(conversation) ? initFor(new DTSmsMmsMessage(), 17, conversation)
				: initFor(new DtImageMessage(), 2, conversation);
		String dir = ToolsForAll.GetDownloadPathOfMessage(conversation.getConversationId());
		String smallName = bigName.replace("_b.", "_s.");
		Bitmap small = ToolsForImage.ReSizeBitmap(big, GlobalForImage.CHAT_IMAGE_SIZE, GlobalForImage.CHAT_IMAGE_MIN_SIZE);
		ToolsForImage.SaveBitmapInFile(dir + smallName, small);
		msg.setMsgTimestamp(date.getTime());
		msg.setContent(ToolsForAll.GetFileSize(bigPath) + "#" + small.getWidth() + "#" + small.getHeight());
		msg.setSmallClipName(smallName);
		msg.setSmallClipPath(dir + smallName);
		msg.setSmallClipSize(ToolsForAll.GetFileSize(dir + smallName));
		msg.setBigClipName(bigName);
		msg.setBigClipPath(bigPath);
		msg.setBigClipSize(ToolsForAll.GetFileSize(bigPath));
		return msg;
	}

	public static DTMessage createImageMessageFromBitmap(Date date, Bitmap bitmap, Conversation conversation) {
		String name = clipName("image", date, "_b.jpg");
		String path = ToolsForAll.GetDownloadPathOfMessage(conversation.getConversationId()) + name;
		if (!ToolsForImage.SaveBitmapInFile(path, bitmap)) {
			return null;
		}
		return pictureMessage(date, name, path, conversation);
	}

	public static DTMessage createImageMessageFromPath(Date date, String path, Conversation conversation) {
		if (path == null) {
			return null;
		}
		String suffix = path.contains(".") ? path.substring(path.lastIndexOf('.')) : ".jpg";
		String name = clipName("image", date, "_b" + suffix);
		String target = ToolsForAll.GetDownloadPathOfMessage(conversation.getConversationId()) + name;
		return copyFile(path, target) ? pictureMessage(date, name, target, conversation) : null;
	}

	public static DTMessage createGifMessage(Date date, String path, Conversation conversation, String gifId) {
		DtSharingContentMessage msg = (DtSharingContentMessage) createImageMessageFromPath(date, path, conversation);
		if (msg != null) {
			msg.setGifId(gifId);
			msg.setGif(true);
		}
		return msg;
	}

	public static DtSharingContentMessage createLocationMessage(Date date, Bitmap map, double latitude, double longitude, int zoomLevel,
			String locationName, String thoroughfare, Conversation conversation) {
		DtSharingContentMessage msg = isSms(conversation) ? initFor(new DTSmsLocationMessage(), 18, conversation)
				: initFor(new DtLocationMessage(), 3, conversation);
		String dir = ToolsForAll.GetDownloadPathOfMessage(conversation.getConversationId());
		String name = clipName("location", date, "_s.jpg");
		if (!ToolsForImage.SaveBitmapInFile(dir + name, map)) {
			return null;
		}
		ILocation location = (ILocation) msg;
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setZoomLevel(zoomLevel);
		location.setLocationName(locationName);
		location.setThoroughfare(thoroughfare);
		msg.setMsgTimestamp(date.getTime());
		msg.setContent(ToolsForAll.GetFileSize(dir + name) + "#" + map.getWidth() + "#" + map.getHeight());
		msg.setSmallClipName(name);
		msg.setSmallClipPath(dir + name);
		msg.setSmallClipSize(ToolsForAll.GetFileSize(dir + name));
		return msg;
	}

	/** Sends a contact card (a vCard file) and shows it in the open chat. */
	public static DtSharingContentMessage createContactMessage(ContactListItemModel contact, Date date, boolean isGroup,
			MessageChatActivity activity, String conversationId) {
		DtContactMessage msg = init(new DtContactMessage(), 5, conversationId, isGroup, 0, myUserId());
		String dir = ToolsForAll.GetDownloadPathOfMessage(conversationId);
		String name = clipName("contact", date, ".vcf");
		String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:" + contact.getContactNameForUI() + "\nTEL:" + contact.getContactNum() + "\nEND:VCARD\n";
		try (OutputStream out = new FileOutputStream(dir + name)) {
			out.write(vcard.getBytes("UTF-8"));
		} catch (Exception e) {
			TZLog.e(TAG, "createContactMessage " + e);
			return null;
		}
		msg.setMsgTimestamp(date.getTime());
		msg.setContent(contact.getContactNameForUI());
		msg.setSmallClipName(name);
		msg.setSmallClipPath(dir + name);
		msg.setSmallClipSize(ToolsForAll.GetFileSize(dir + name));
		ChatMgr.getInstance().addMessageToChat(msg, true);
		ChatMgr.getInstance().sendMessageByType(msg);
		return msg;
	}

	private static boolean copyFile(String src, String dst) {
		try (InputStream in = new java.io.FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			return copy(in, out);
		} catch (Exception e) {
			TZLog.e(TAG, "copyFile " + e);
			return false;
		}
	}

	private static boolean copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[64 * 1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return true;
	}

	/**
	 * Writes the video to the message's big clip path off the main thread, then sends the message
	 * with its media.
	 */
	public static void compressAndSendMedia(final DtSharingContentMessage message, final String targetPath, final Context context,
			final String srcPath, final Uri uri) {
		synchronized (sCopying) {
			if (!sCopying.add(targetPath)) {
				return;
			}
		}
		new Thread(() -> {
			boolean ok;
			try (InputStream in = srcPath != null && new File(srcPath).exists() ? new java.io.FileInputStream(srcPath)
					: context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(targetPath)) {
				ok = copy(in, out);
			} catch (Exception e) {
				TZLog.e(TAG, "compressAndSendMedia " + e);
				ok = false;
			}
			final boolean done = ok;
			DTApplication.getInstance().executeInMainthread(() -> {
				synchronized (sCopying) {
					sCopying.remove(targetPath);
				}
				if (done) {
					message.setBigClipSize(ToolsForAll.GetFileSize(targetPath));
					ChatMgr.getInstance().sendMessageByType(message);
				} else {
					message.setMsgState(3);
					UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
				}
			});
		}, "MessageUtil-video").start();
	}

	/** Makes sure the video clip being sent is written, so tapping the message can open it. */
	public static void addClipClickListener(DtSharingContentMessage message, String bigClipPath, MessageChatActivity activity,
			String videoPath, Uri videoUri) {
		if (bigClipPath != null && !new File(bigClipPath).exists()) {
			compressAndSendMedia(message, bigClipPath, activity, videoPath, videoUri);
		}
	}

	private static void copyClips(DtSharingContentMessage from, DtSharingContentMessage to) {
		to.setContent(from.getContent());
		to.setSmallClipId(from.getSmallClipId());
		to.setSmallClipName(from.getSmallClipName());
		to.setSmallClipPath(from.getSmallClipPath());
		to.setSmallClipSize(from.getSmallClipSize());
		to.setBigClipId(from.getBigClipId());
		to.setBigClipName(from.getBigClipName());
		to.setBigClipPath(from.getBigClipPath());
		to.setBigClipSize(from.getBigClipSize());
		to.setS3ThumbnailUrl(from.getS3ThumbnailUrl());
		to.setS3ContentUrl(from.getS3ContentUrl());
		to.setGifId(from.getGifId());
		to.setVideoPath(from.getVideoPath());
		to.setVideoUri(from.getVideoUri());
	}

	/** Picture messages (2, 17, 91) for forwarding. */
	public static DTMessage copyMediaMessage(DTMessage message, Conversation conversation, Date date) {
		DtSharingContentMessage copy = isSms(conversation) ? initFor(new DTSmsMmsMessage(), 17, conversation)
				: message instanceof DtS3ImageMessage ? initFor(new DtS3ImageMessage(), 91, conversation)
				: initFor(new DtImageMessage(), 2, conversation);
		return stamp(copySharing(message, copy), date);
	}

	/** Location messages (3, 18, 93) for forwarding. */
	public static DTMessage copyAttachmentMessage(DTMessage message, Conversation conversation, Date date) {
		DtSharingContentMessage copy = isSms(conversation) ? initFor(new DTSmsLocationMessage(), 18, conversation)
				: message instanceof DtS3LocationMessage ? initFor(new DtS3LocationMessage(), 93, conversation)
				: initFor(new DtLocationMessage(), 3, conversation);
		if (message instanceof ILocation) {
			ILocation from = (ILocation) message;
			ILocation to = (ILocation) copy;
			to.setLatitude(from.getLatitude());
			to.setLongitude(from.getLongitude());
			to.setZoomLevel(from.getZoomLevel());
			to.setLocationName(from.getLocationName());
			to.setThoroughfare(from.getThoroughfare());
		}
		return stamp(copySharing(message, copy), date);
	}

	/** Video messages (6, 19, 92) for forwarding. */
	public static DTMessage copyFileMessage(DTMessage message, Conversation conversation, Date date) {
		DtSharingContentMessage copy = isSms(conversation) ? initFor(new DTSmsMmsMessage(), 19, conversation)
				: message instanceof DtS3VideoMessage ? initFor(new DtS3VideoMessage(), 92, conversation)
				: initFor(new DtVideoMessage(), 6, conversation);
		return stamp(copySharing(message, copy), date);
	}

	/** Contact messages (5, 94); the caller fills in the conversation fields. */
	public static DTMessage copyContentMessage(DTMessage message, String conversationUserId, Date date) {
		DtSharingContentMessage copy = message instanceof DtS3ContactMessage ? new DtS3ContactMessage() : new DtContactMessage();
		copy.setConversationUserId(conversationUserId);
		return stamp(copySharing(message, copy), date);
	}

	/** Voice messages (9); null for anything else. The caller fills in the conversation fields. */
	public static DTMessage copyMessageForUser(DTMessage message, String conversationUserId, Date date) {
		if (!(message instanceof DtVoiceMessage)) {
			return null;
		}
		DtVoiceMessage from = (DtVoiceMessage) message;
		DtVoiceMessage copy = new DtVoiceMessage();
		copy.setDuration(from.getDuration());
		copy.setVoiceFilePath(from.getVoiceFilePath());
		copy.setVoiceObjectId(from.getVoiceObjectId());
		copy.setVoiceMessageState(from.getVoiceMessageState());
		copy.setContent(from.getContent());
		copy.setConversationUserId(conversationUserId);
		return stamp(copy, date);
	}

	/** Voice SMS messages (336) for forwarding. */
	public static DTMessage copySmsMmsMessage(DTMessage message, Conversation conversation, Date date) {
		DTSmsMmsMessage copy = initFor(new DTSmsMmsMessage(), 336, conversation);
		if (message instanceof DTSmsMmsMessage) {
			DTSmsMmsMessage from = (DTSmsMmsMessage) message;
			copySharing(from, copy);
			copy.setDurationTime(from.getDurationTime());
			copy.setVoicePath(from.getVoicePath());
			copy.setContentUrl(from.getContentUrl());
		}
		return stamp(copy, date);
	}

	private static DtSharingContentMessage copySharing(DTMessage message, DtSharingContentMessage copy) {
		if (message instanceof DtSharingContentMessage) {
			copyClips((DtSharingContentMessage) message, copy);
		} else {
			copy.setContent(message.getContent());
		}
		return copy;
	}

	private static DTMessage stamp(DTMessage msg, Date date) {
		msg.setMsgTimestamp(date.getTime());
		return msg;
	}

	/** A forwarded voice message goes out with the voice object already on the server. */
	public static void onForwardMessageSent(DTMessage message) {
		UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
	}

	/** Asks the other side to take back a message; the answer comes as SendRecallMessageResultEvent. */
	public static void sendRecallMessage2(DTMessage recallMessage, Conversation conversation) {
		DTMessage msg = init(new DTMessage(), 340, conversation.getConversationId(), conversation.isGroup(), conversation.getType(), myUserId());
		try {
			msg.setContent(new JSONObject().put("RecallMsgId", recallMessage.getMsgId()).toString());
		} catch (Exception e) {
			TZLog.e(TAG, "sendRecallMessage2 " + e);
		}
		ChatMgr.getInstance().messageMap.put(ChatMgr.getMessageKey(msg), msg);
		TpClient.getInstance().sendMessage(msg);
	}

	/** Tells the group service that a setting of the user's private number changed. */
	public static DtClientPropertyChangedNotifyMessage createPropertyChangedMessage(String phoneNumber, int propertyChangedFlag,
			PrivatePhoneItemOfMine privatePhone) {
		DtClientPropertyChangedNotifyMessage msg = new DtClientPropertyChangedNotifyMessage();
		msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		msg.setGroupChat(false);
		msg.setSenderId(myUserId());
		msg.setTag(propertyChangedFlag);
		msg.setCategory(1);
		msg.setContent(phoneNumber);
		return msg;
	}

	/** An incoming text on the user's private number from the app itself (user wake-up): its sender is the app's name. */
	public static DtSmsTextMessage createPrivateSmsTextMessage(PrivatePhoneItemOfMine phoneItem, String content) {
		String app = DTApplication.getInstance().getString(R.string.app_name);
		DtSmsTextMessage msg = init(new DtSmsTextMessage(), 1,
				ConversationMgr.getInstance().getSmsConversation(phoneItem.getPhoneNumber(), app).getConversationId(), false, 3, app);
		msg.setContent(content);
		msg.setConversationPhoneNumber(app);
		msg.setFromUserWakeUp(true);
		msg.setMsgState(7);
		return msg;
	}

	/** An incoming voicemail on the user's private number from the app itself (user wake-up), in the same conversation as its text. */
	public static DtSmsVoicemailMessage createPrivateVoicemailMessage(PrivatePhoneItemOfMine phoneItem) {
		String number = phoneItem.getPhoneNumber();
		String app = DTApplication.getInstance().getString(R.string.app_name);
		DtSmsVoicemailMessage msg = init(new DtSmsVoicemailMessage(), 592,
				ConversationMgr.getInstance().getSmsConversation(number, app).getConversationId(), false, 3, app);
		msg.setPrivateNumber(number);
		msg.setCallerNumber(app);
		msg.setFromUserWakeUp(true);
		msg.setMsgState(0);
		// Its recording is the wake-up greeting VoicemailManager downloads, played and timed from that file.
		RecordingModel recording = new RecordingModel();
		recording.setFilePath(VoicemailManager.getInstance().getWakeupPath());
		msg.setRecordingModel(recording);
		return msg;
	}

	/** The text a message shows in notifications and the conversation list. */
	public static CharSequence getMessageDisplayContent(DTMessage message) {
		if (UtilSecretary.isSecretaryMsg(message)) {
			return UtilSecretary.getTextFromSpanText(message);
		}
		if (message.getMsgType() == 1048601) {
			return DTApplication.getInstance().getString(R.string.message_recalled_by_me);
		}
		if (message.getMsgType() == 1048602) {
			return DTApplication.getInstance().getString(R.string.message_recalled_by_other,
					ToolsForMessage.GetNameForUserId(Long.valueOf(message.getSenderId())));
		}
		if (message.getMsgType() == 1027 || message.getMsgType() == 1028) {
			StringBuilder names = new StringBuilder();
			for (Object userId : GroupMgr.getInstance().parseGroupMembers(message.getContent()).userIds) {
				names.append(names.length() > 0 ? ", " : "").append(ToolsForMessage.GetNameForUserId(Long.valueOf((String) userId)));
			}
			return DTApplication.getInstance().getString(message.getMsgType() == 1028 ? R.string.group_users_joined : R.string.group_users_left, names);
		}
		if (message.getMsgType() == 8200) {
			// The owner took a member off: the content is the member's raw id (its phone number).
			return DTApplication.getInstance().getString(R.string.group_member_removed, ToolsForMessage.getNameOfPhoneNumber(message.getContent()));
		}
		if (message.getMsgType() == 8204) {
			return DTApplication.getInstance().getString(R.string.group_you_left);
		}
		return message.getContent() == null ? "" : message.getContent();
	}

	public static String getMySignature() {
		return SharedPreferencesUtil.getGlobalChatSignature();
	}

	public static boolean isChatSignatureOpen() {
		return SharedPreferencesUtil.isGlobalChatSignatureOpen();
	}

	public static String getChatSignatureOrEmpty() {
		String signature = getMySignature();
		return isChatSignatureOpen() && signature != null ? signature : "";
	}
}
