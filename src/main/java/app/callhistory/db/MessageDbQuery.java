/*
 * Reads chat messages from the dt_message table with raw, parameterised SQL and turns each row
 * into a typed DTMessage object. Every query method gets the database from the DatabaseHelper
 * singleton, runs its select, walks the cursor and passes each row to createMessageFromCursor,
 * which picks a message subclass by the row's type column and copies the shared and type-specific
 * columns into it. The cursor must already sit on a valid row when createMessageFromCursor is
 * called; the callers guarantee this by calling it only after moveToNext or moveToFirst returns
 * true. Apart from the log tag the class keeps no state, but getMessagesAroundId also reports a
 * row count to ChatUtil as a side effect.
 */
package app.callhistory.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;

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
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.util.ToolsForAll;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtS3ContactMessage;
import me.syvovik.app.im.datatype.message.DtS3ImageMessage;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtS3VideoMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public abstract class MessageDbQuery {

	/**
	 * Log tag shared by every method here, so all log lines from this class carry the same prefix.
	 */
	private static final String TAG = "DBMessageManager";

	public static int getLatestMessageId(String conversationId) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Sorting by _id descending with limit 1 returns the row with the highest _id for the
		// conversation.
		Cursor cursor = db.rawQuery("select _id from dt_message where conversationId = ? order by _id desc limit 1",
				new String[] { conversationId });
		// Stays -1 when the cursor is null or the conversation has no rows, so callers can tell
		// that no message was found.
		int result = -1;
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getInt(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}
		return result;
	}

	public static ArrayList<DTMessage> getMessagesPage(String conversationId, String limit, String offset) {
		ArrayList<DTMessage> listMsg = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Limit and offset are bound as strings; SQLite converts them to numbers. For example,
		// limit "20" and offset "40" with newest-first ordering gives the third page of 20
		// messages.
		Cursor cursor = db.rawQuery("select * from dt_message where conversationId = ? order by _id desc limit ? offset ?",
				new String[] { conversationId, limit, offset });
		// A null cursor leaves the result null, while a query with no matching rows returns an
		// empty list, so callers must handle both.
		if (null != cursor) {
			listMsg = new ArrayList<DTMessage>();
			while (cursor.moveToNext()) {
				DTMessage msg = createMessageFromCursor(cursor);
				Preconditions.checkNotNull("msg shoul not be null", msg);
				// A row that createMessageFromCursor cannot turn into a message comes back as null
				// and is left out of the page.
				if (msg != null) {
					listMsg.add(msg);
					TZLog.d(TAG, "GetMessageChatListByID..." + msg.getSenderId() + "#" + msg.getMsgId()
							+ "...isRead=" + msg.getIsReadFlag());
				}
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return listMsg;
	}

	public static ArrayList<DTMessage> getMessagesAroundId(
			String conversationId, int id, String limit, String aroundLimit) {
		// The result has two parts. First comes the anchor row and the rows after it in ascending
		// _id order, then the rows before the anchor in descending order. For example, id 50 with
		// aroundLimit "10" and limit "20" gives 50..59 followed by 49 down to 30.
		ArrayList<DTMessage> listMsg = new ArrayList<DTMessage>();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();

		// 获取id及之后的aroundLimit条
		Cursor cursor = db.rawQuery("select * from dt_message where conversationId = ? and _id >= ? order by _id asc limit ?",
				new String[] { conversationId, "" + id, aroundLimit });
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					DTMessage msg = createMessageFromCursor(cursor);
					Preconditions.checkNotNull("msg shoul not be null", msg);
					if (msg != null) {
						listMsg.add(msg);
						TZLog.d(TAG, "GetMessageChatListByID..." + msg.getSenderId() + "#" + msg.getMsgId()
								+ "...isRead=" + msg.getIsReadFlag());
					}
				}
			}
			cursor.close();
		}

		// 获取id之前的limit条
		cursor = db.rawQuery("select * from dt_message where conversationId = ? and _id < ? order by _id desc limit ?",
				new String[] { conversationId, "" + id, limit });
		if (null != cursor) {
			cursor.getCount();
			// The number of older rows found is passed to ChatUtil before those rows are added,
			// and 0 is passed when the query returns no cursor.
			ChatUtil.setCursorPosition(cursor.getCount());
			while (cursor.moveToNext()) {
				DTMessage msg = createMessageFromCursor(cursor);
				Preconditions.checkNotNull("msg shoul not be null", msg);
				if (msg != null) {
					listMsg.add(msg);
					TZLog.d(TAG, "GetMessageChatListByID..." + msg.getSenderId() + "#" + msg.getMsgId()
							+ "...isRead=" + msg.getIsReadFlag());
				}
			}
			cursor.close();
		} else {
			ChatUtil.setCursorPosition(0);
		}

		return listMsg;
	}

	public static int countMessagesInConversation(String convesationId) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Selects every column only to count the rows; getCount returns the number of matching
		// rows, and the result stays 0 if no cursor comes back.
		Cursor cursor = db.rawQuery("select * from dt_message where conversationId = ?", new String[] { convesationId });
		int result = 0;
		if (null != cursor) {
			result = cursor.getCount();
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	public static boolean isMessageExist(String senderId, String msgId) {
		int counter = 0;
		// Both ids must be non-null, because null bind arguments are not passed to rawQuery here;
		// otherwise the method logs an error and returns false.
		if (senderId != null && msgId != null) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
			Cursor cursor = db.rawQuery("select * from dt_message where senderId = ? and msgId=?",
					new String[] { senderId, msgId });
			if (null != cursor) {
				counter = cursor.getCount();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} else {
			TZLog.e(TAG, "IsExistMessage db quary's args should not be null!");
		}
		return counter > 0;
	}

	public static DTMessage findMessageBySenderAndMsgId(String senderId, String msgId) {
		// Unlike isMessageExist, this method does not check its arguments for null before
		// querying.
		DTMessage result = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		Cursor cursor = db.rawQuery("select * from dt_message where senderId = ? and msgId=?",
				new String[] { senderId, msgId });
		if (null != cursor) {
			// If several rows share the same sender and message id, each one overwrites the
			// previous result, so the last row returned wins.
			while (cursor.moveToNext()) {
				result = MessageDbQuery.createMessageFromCursor(cursor);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 从数据库游标中构造数据对象
	 *
	 * @param cursor 数据库游标
	 */
	public static DTMessage createMessageFromCursor(Cursor cursor) {
		// Every column is read up front by name. A missing column or a bad cursor position raises
		// an exception, which the catches below turn into a null return.
		try {
			int msgSqlId = cursor.getInt(cursor.getColumnIndex("_id"));
			String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
			String conversationUserId = cursor.getString(cursor.getColumnIndex("conversationUserId"));
			int conversationType = cursor.getInt(cursor.getColumnIndex("conversationType"));
			int msgType = cursor.getInt(cursor.getColumnIndex("type"));
			// The stored integer becomes a boolean that is true only for positive values, so 0 and
			// negative values both mean false.
			boolean isGroupChat = cursor.getInt(cursor.getColumnIndex("isGroupChat")) > 0;
			String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
			String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
			int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
			int msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
			int senderType = cursor.getInt(cursor.getColumnIndex("senderType"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			long msgTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
			int msgFlag = cursor.getInt(cursor.getColumnIndex("msgFlag"));
			long msgTime = cursor.getLong(cursor.getColumnIndex("time"));
			int msgIsSync = cursor.getInt(cursor.getColumnIndex("isSync"));
			long smallClipId = cursor.getLong(cursor.getColumnIndex("sImgId"));
			String smallClipName = cursor.getString(cursor.getColumnIndex("sImgPath"));
			int smallClipSize = cursor.getInt(cursor.getColumnIndex("sImgSize"));
			long bigClipId = cursor.getLong(cursor.getColumnIndex("bImgId"));
			String bigClipName = cursor.getString(cursor.getColumnIndex("bImgPath"));
			int bigClipSize = cursor.getInt(cursor.getColumnIndex("bImgSize"));
			String videoPath = cursor.getString(cursor.getColumnIndex("videoPath"));
			// The reserved columns hold type-specific data: reserved3 holds the read time,
			// reserved10 the video URI and reserved5 the encoded list of broadcast readers.
			long msgReadTime = cursor.getLong(cursor.getColumnIndex("reserved3"));
			String videoUriStr = cursor.getString(cursor.getColumnIndex("reserved10"));
			String broadcastReadUserStr = cursor.getString(cursor.getColumnIndex("reserved5"));
			// This default object is kept for any type the switch below does not handle; the
			// handled types replace it with a concrete subclass.
			DTMessage message = MessageUtil.createMessageForConversation(msgType, conversationType);
			// This download directory for the conversation user is put in front of each stored
			// clip file name to form a full path.
			String basePath = ToolsForAll.GetDownloadPathOfMessage(conversationUserId);

			switch (msgType) {
			// The voicemail recording reuses the big-clip columns: bImgId gives the recording id,
			// bImgPath the file path and bImgSize the duration.
			case 592: // 语音邮件
				String callerNum = cursor.getString(cursor.getColumnIndex("data1"));
				String privateNum = cursor.getString(cursor.getColumnIndex("data2"));
				String sessionId = cursor.getString(cursor.getColumnIndex("data3"));
				DtSmsVoicemailMessage voiceMailMessage = new DtSmsVoicemailMessage();
				voiceMailMessage.setCallerNumber(callerNum);
				voiceMailMessage.setPrivateNumber(privateNum);
				voiceMailMessage.setRecordingId(bigClipId);
				voiceMailMessage.setCallSessionId(sessionId);
				RecordingModel recordModel = new RecordingModel();
				recordModel.setFilePath(bigClipName);
				recordModel.setDuration(bigClipSize);
				voiceMailMessage.setRecordingModel(recordModel);
				message = voiceMailMessage;
				TZLog.d(TAG, "MESSAGE_TYPE_VOICEMAIL_RECORD_NOTIFY" + voiceMailMessage.toString());
				break;
			case 263: // 通话状态
				// The generic data columns mean different things for each type; here data2 holds
				// the call id, data3 the call state and data4 the duration.
				String callId = cursor.getString(cursor.getColumnIndex("data2"));
				int callState = cursor.getInt(cursor.getColumnIndex("data3"));
				long callDuration = cursor.getLong(cursor.getColumnIndex("data4"));
				DtCallStateBubbleMessage callStateBubbleMessage = new DtCallStateBubbleMessage();
				callStateBubbleMessage.setCallId(callId);
				callStateBubbleMessage.setCallState(callState);
				callStateBubbleMessage.setCallDuration(callDuration);
				message = callStateBubbleMessage;
				break;
			case 9: // 语音
				// Voice messages store their duration and file path in data5 and data6, and their
				// object id and state in reserved1 and reserved2.
				int duration = cursor.getInt(cursor.getColumnIndex("data5"));
				String voiceFilePath = cursor.getString(cursor.getColumnIndex("data6"));
				long voiceObjectId = cursor.getLong(cursor.getColumnIndex("reserved1"));
				int voiceMessageState = cursor.getInt(cursor.getColumnIndex("reserved2"));
				DtVoiceMessage voiceMessage = new DtVoiceMessage();
				voiceMessage.setDuration(duration);
				voiceMessage.setVoiceFilePath(voiceFilePath);
				voiceMessage.setVoiceObjectId(voiceObjectId);
				voiceMessage.setVoiceMessageState(voiceMessageState);
				message = voiceMessage;
				break;
			case 336: // 彩信语音
				// Duration comes from reserved7. The single stored path is used both as the voice
				// path and as the big-clip path.
				int durationTime = cursor.getInt(cursor.getColumnIndex("reserved7"));
				String voicePath = cursor.getString(cursor.getColumnIndex("data6"));
				DTSmsMmsMessage mmsVoiceMessage = new DTSmsMmsMessage();
				mmsVoiceMessage.setDurationTime(durationTime);
				mmsVoiceMessage.setVoicePath(voicePath);
				mmsVoiceMessage.setBigClipPath(voicePath);
				message = mmsVoiceMessage;
				break;
			case 6:
			case 19:
			case 92: // 视频
				DtSharingContentMessage pms;
				// Type 6 builds a DtVideoMessage, type 92 a DtS3VideoMessage, and the remaining
				// case, 19, a DTSmsMmsMessage. All three receive the same clip fields.
				if (msgType == 6) {
					pms = new DtVideoMessage();
				} else if (msgType == 92) {
					pms = new DtS3VideoMessage();
				} else {
					pms = new DTSmsMmsMessage();
				}
				message = pms;
				pms.setSmallClipId(smallClipId);
				pms.setSmallClipName(smallClipName);
				pms.setSmallClipPath(basePath + smallClipName);
				pms.setSmallClipSize(smallClipSize);
				pms.setBigClipId(bigClipId);
				pms.setBigClipName(bigClipName);
				pms.setBigClipPath(basePath + bigClipName);
				pms.setBigClipSize(bigClipSize);
				pms.setVideoPath(videoPath);
				// A null or empty URI string leaves the video URI unset instead of parsing an
				// empty Uri.
				if (!TextUtils.isEmpty(videoUriStr)) {
					pms.setVideoUri(Uri.parse(videoUriStr));
				}
				break;
			case 5:
			case 94: // 联系人
				// Type 5 fills only the small-clip fields, while type 94 fills the small-clip id
				// and the big-clip name, path and size.
				if (msgType == 5) {
					DtContactMessage cm = new DtContactMessage();
					cm.setSmallClipId(smallClipId);
					cm.setSmallClipName(smallClipName);
					cm.setSmallClipPath(basePath + smallClipName);
					cm.setSmallClipSize(smallClipSize);
					message = cm;
				} else {
					DtS3ContactMessage cm = new DtS3ContactMessage();
					message = cm;
					cm.setSmallClipId(smallClipId);
					cm.setBigClipName(bigClipName);
					cm.setBigClipPath(basePath + bigClipName);
					cm.setBigClipSize(bigClipSize);
				}
				break;
			case 3:
			case 18:
			case 93: // 位置
				double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				int zoomLevel = cursor.getInt(cursor.getColumnIndex("data1"));
				String locationName = cursor.getString(cursor.getColumnIndex("reserved8"));
				String thoroughfareName = cursor.getString(cursor.getColumnIndex("reserved9"));
				// The two variables point to the same object, seen once as a sharing-content
				// message and once through the location interface, so the shared location setters
				// below apply to whichever subclass was chosen.
				DtSharingContentMessage pms2 = null;
				ILocation pms3 = null;
				if (msgType == 3) {
					DtLocationMessage plm = new DtLocationMessage();
					plm.setSmallClipId(smallClipId);
					plm.setSmallClipName(smallClipName);
					plm.setSmallClipPath(basePath + smallClipName);
					plm.setSmallClipSize(smallClipSize);
					pms2 = plm;
					pms3 = plm;
				} else if (msgType == 93) {
					DtS3LocationMessage ps3 = new DtS3LocationMessage();
					pms2 = ps3;
					pms3 = ps3;
					ps3.setSmallClipId(smallClipId);
					ps3.setSmallClipName(smallClipName);
					ps3.setSmallClipPath(basePath + smallClipName);
					ps3.setSmallClipSize(smallClipSize);
				} else {
					DTSmsLocationMessage smsOutLocationMessage = new DTSmsLocationMessage();
					pms2 = smsOutLocationMessage;
					pms3 = smsOutLocationMessage;
					smsOutLocationMessage.setSmallClipId(smallClipId);
					smsOutLocationMessage.setSmallClipName(smallClipName);
					smsOutLocationMessage.setSmallClipPath(basePath + smallClipName);
					smsOutLocationMessage.setSmallClipSize(smallClipSize);
				}
				pms3.setLongitude(longitude);
				pms3.setLatitude(latitude);
				pms3.setZoomLevel(zoomLevel);
				pms3.setLocationName(locationName);
				pms3.setThoroughfare(thoroughfareName);
				message = pms2;
				break;
			case 2:
			case 17:
			case 91: // 图片
				DtSharingContentMessage imageMessage;
				if (msgType == 2) {
					imageMessage = new DtImageMessage();
				} else if (msgType == 91) {
					imageMessage = new DtS3ImageMessage();
				} else {
					imageMessage = new DTSmsMmsMessage();
				}
				imageMessage.setSmallClipId(smallClipId);
				imageMessage.setSmallClipName(smallClipName);
				imageMessage.setSmallClipPath(basePath + smallClipName);
				imageMessage.setSmallClipSize(smallClipSize);
				imageMessage.setBigClipId(bigClipId);
				imageMessage.setBigClipName(bigClipName);
				imageMessage.setBigClipPath(basePath + bigClipName);
				imageMessage.setBigClipSize(bigClipSize);
				// The GIF id for image rows is read from the reserved6 column.
				imageMessage.setGifId(cursor.getString(cursor.getColumnIndex("reserved6")));
				message = imageMessage;
				break;
			default:
				break;
			}

			// The shared fields are set after the switch so they apply to whichever object the
			// switch produced, including the default one.
			message.setMsgSqlId(msgSqlId);
			message.setConversationId(conversationId);
			message.setConversationUserId(conversationUserId);
			message.setConversationType(conversationType);
			message.setMsgType(msgType);
			message.setSenderId(senderId);
			message.setMsgId(msgId);
			message.setIsReadFlag(isRead);
			message.setMsgSenderType(senderType);
			message.setContent(content);
			message.setMsgTimestamp(msgTimestamp);
			message.setMsgFlag(msgFlag);
			message.setMsgTime(msgTime);
			message.setMsgIsSync(msgIsSync);
			message.setGroupChat(isGroupChat);
			message.setMsgReadTime(msgReadTime);
			message.buildBroadcastReadUsers(broadcastReadUserStr);

			// DateUtils.MINUTE_IN_MILLIS * 10 is 600000 ms. A row stamped 700000 ms ago in state 1
			// is passed on as state 3, and states 4 and 13 become 5 and 14. Newer rows keep their
			// stored state.
			if (System.currentTimeMillis() - msgTimestamp > DateUtils.MINUTE_IN_MILLIS * 10) {
				// 超过10分钟的消息，转换其发送状态
				if (msgState == 1) {
					msgState = 3;
				} else if (msgState == 4) {
					msgState = 5;
				} else if (msgState == 13) {
					msgState = 14;
				}
			}

			message.setMsgState(msgState);

			// The cast needs the object built above to be a DTSmsMmsMessage; if it is not, the
			// ClassCastException is caught below and the row gives null. For these types data2
			// through data5 hold a phone number and three URLs.
			if (msgType == 17 || msgType == 19 || msgType == 18 || msgType == 336) {
				String targetPhoneNumber = cursor.getString(cursor.getColumnIndex("data2"));
				String thumbnailUrl = cursor.getString(cursor.getColumnIndex("data3"));
				String contentUrl = cursor.getString(cursor.getColumnIndex("data4"));
				String htmlfileUrl = cursor.getString(cursor.getColumnIndex("data5"));
				DTSmsMmsMessage smsMessage = (DTSmsMmsMessage)message;
				smsMessage.setThumbnailUrl(thumbnailUrl);
				smsMessage.setContentUrl(contentUrl);
				smsMessage.setHtmlfileUrl(htmlfileUrl);
				smsMessage.setTargetPhoneNumber(targetPhoneNumber);
			}
			// For these types data3 and data4 hold storage URLs, even though the call-state type
			// uses data3 for its state number.
			if (msgType == 91 || msgType == 92 || msgType == 94 || msgType == 93) {
				String s3ThumbnailUrl = cursor.getString(cursor.getColumnIndex("data3"));
				String s3ContentUrl = cursor.getString(cursor.getColumnIndex("data4"));
				DtSharingContentMessage pms2 =(DtSharingContentMessage) message;
				pms2.setS3ThumbnailUrl(s3ThumbnailUrl);
				pms2.setS3ContentUrl(s3ContentUrl);
			}

			// A phone number in data1 is copied only for conversation type 3 with message type 1
			// or 3247, and the message must be a DtSmsTextMessage.
			if (conversationType == 3 && (msgType == 1 || msgType == 3247)) {
				String conversationPhoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
				TZLog.d(TAG, "phone number = " + conversationPhoneNumber);
				DtSmsTextMessage smsMsg = (DtSmsTextMessage)message;
				smsMsg.setConversationPhoneNumber(conversationPhoneNumber);
			}

			TZLog.d(TAG, "create message by cursor..." + senderId + "#" + msgId + "#"
					+ msgType);
			return message;
		} catch (IllegalStateException e) {
			TZLog.e(TAG, "Failed to read message from CursorWindow, row may be out of bounds: " + e.getMessage());
			return null;
		} catch (Exception e) {
			TZLog.e(TAG, "Unexpected error creating message from cursor: " + e.getMessage() + e);
			return null;
		}
	}

	/**
	 * 取所有消息
	 *
	 * @param conversationId String
	 * @return ArrayList<DTMessage>
	 */
	public static ArrayList<DTMessage> getMessageListByConversation(String conversationId) {
		// Stays null for a null or empty id, a null cursor or no matching rows, so an empty
		// conversation returns null and not an empty list.
		ArrayList<DTMessage> listMsg = null;
		if (null != conversationId && !conversationId.isEmpty()) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
			Cursor cursor = db.rawQuery("select * from dt_message where conversationId =?",
					new String[] { conversationId });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					listMsg = new ArrayList<DTMessage>();
					while (cursor.moveToNext()) {
						// Rows are added without a null check, so a row that fails to parse
						// appears in the list as a null entry.
						listMsg.add(createMessageFromCursor(cursor));
					}
				}
				cursor.close();
			}
		}
		return listMsg;
	}

	/**
	 * 根据消息类型取对话的所有消息
	 *
	 * @param convesationId String
	 * @param conversationType int
	 * @return ArrayList<DTMessage>
	 */
	public static ArrayList<DTMessage> getMessageListByTypeAndConversation(String convesationId,
			int conversationType) {
		ArrayList<DTMessage> listMsg = null;
		if (null != convesationId && !convesationId.isEmpty()) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
			// Despite the parameter name, its value is compared with the row's type column, the
			// same column that createMessageFromCursor switches on.
			Cursor cursor = db.rawQuery("select * from dt_message where type = ? and conversationId =?",
					new String[] { String.valueOf(conversationType), convesationId });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					listMsg = new ArrayList<DTMessage>();
					while (cursor.moveToNext()) {
						listMsg.add(createMessageFromCursor(cursor));
					}
				}
				cursor.close();
			}
		}
		return listMsg;
	}

	public static int countMessagesByTypeAndConversation(String convesationId, int conversationType) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Selects only _id because just the row count is needed.
		Cursor cursor = db.rawQuery("select _id from dt_message where type = ? and conversationId =?",
				new String[] { String.valueOf(conversationType), convesationId });
		int result = 0;
		if (null != cursor) {
			result = cursor.getCount();
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	public static DTMessage getMessageBySenderIdAndMessageId(String senderId, String messageId) {
		DTMessage dtMessage = null;
		// Does the same lookup as findMessageBySenderAndMsgId but checks for null ids first and
		// logs at info level; with duplicates, the last row wins.
		if (senderId != null && messageId != null) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
			Cursor cursor = db.rawQuery("select * from dt_message where senderId = ? and msgId=?",
					new String[] { senderId, messageId });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						dtMessage = MessageDbQuery.createMessageFromCursor(cursor);
					}
				}
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} else {
			TZLog.i(TAG, "getMessageBySenderIdAndMessageId db quary's args should not be null!");
		}
		return dtMessage;
	}

	/**
	 * 取某条消息之后的消息
	 */
	public static ArrayList<DTMessage> getMessagesAfterId(
			String conversationId, int pos, String readCount) {
		ArrayList<DTMessage> arrayList = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Uses a strict _id > pos in ascending order, so the message at pos is left out; the
		// neighbouring rows come first.
		Cursor cursor = db.rawQuery("select * from dt_message where conversationId = ? and _id > ? order by _id asc limit ?",
				new String[] { conversationId, "" + pos, readCount });
		if (null != cursor) {
			arrayList = new ArrayList<DTMessage>();
			while (cursor.moveToNext()) {
				DTMessage msg = createMessageFromCursor(cursor);
				if (msg != null) {
					arrayList.add(msg);
					TZLog.d(TAG, "getMessageChatListByIDWithMessageBefor..." + msg.getSenderId() + "#" + msg.getMsgId()
							+ "...isRead=" + msg.getIsReadFlag());
				}
			}
			cursor.close();
		}

		return arrayList;
	}

	/**
	 * 取某条消息之前的消息
	 */
	public static ArrayList<DTMessage> getMessagesBeforeId(
			String conversationId, int pos, String readCount) {
		ArrayList<DTMessage> arrayList = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Uses a strict _id < pos in descending order, so the closest older message comes first;
		// for example, pos 100 with readCount "5" gives 99 down to 95 when those ids exist.
		Cursor cursor = db.rawQuery("select * from dt_message where conversationId = ? and _id < ? order by _id desc limit ?",
				new String[] { conversationId, "" + pos, readCount });
		if (null != cursor) {
			arrayList = new ArrayList<DTMessage>();
			while (cursor.moveToNext()) {
				DTMessage msg = createMessageFromCursor(cursor);
				if (msg != null) {
					arrayList.add(msg);
					TZLog.d(TAG, "getMessageChatListByIDWithMessageBefor..." + msg.getSenderId() + "#" + msg.getMsgId()
							+ "...isRead=" + msg.getIsReadFlag());
				}
			}
			cursor.close();
		}

		return arrayList;
	}

	public static int countMessagesByType(int conversationType) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Counts matching rows across all conversations, compared against the type column.
		Cursor cursor = db.rawQuery("select _id from dt_message where type = ?", new String[] { String.valueOf(conversationType) });
		int result = 0;
		if (null != cursor) {
			result = cursor.getCount();
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	public static ArrayList<DTMessage> getUnreadMessages(String conversationId) {
		ArrayList<DTMessage> arrayList = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();

		// Rows whose isRead is exactly 0 count as unread. Messages sent by the current user, as
		// given by DtAppInfo, are left out, and the rest are returned oldest first.
		Cursor cursor = db.rawQuery("select * from dt_message where conversationId = ? and isRead = 0 and senderId <> ? order by _id asc",
				new String[] { conversationId, DtAppInfo.getInstance().getUserIdValue() });
		if (null != cursor) {
			arrayList = new ArrayList<DTMessage>();
			while (cursor.moveToNext()) {
				DTMessage msg = createMessageFromCursor(cursor);
				if (msg != null) {
					arrayList.add(msg);
					TZLog.d(TAG, "getUnreadChatList..." + msg.getSenderId() + "#" + msg.getMsgId()
							+ "...isRead=" + msg.getIsReadFlag());
				}
			}
			cursor.close();
		}
		return arrayList;
	}

	public static DtSmsVoicemailMessage getVoicemailByCallSessionId(String sessionId) {
		// A null or empty session id returns null at once without a query.
		if (sessionId == null || sessionId.isEmpty()) {
			return null;
		}
		DtSmsVoicemailMessage message = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Matches the session id stored in data3 on type 592 rows, the column that
		// createMessageFromCursor reads as the voicemail call-session id.
		Cursor cursor = db.rawQuery("select * from dt_message where data3 = ? and type=?",
				new String[] { sessionId, String.valueOf(592) });
		if (null != cursor) {
			// Only the first matching row is used. The cast gives null if createMessageFromCursor
			// returned null.
			if (cursor.moveToFirst()) {
				message = (DtSmsVoicemailMessage) createMessageFromCursor(cursor);
			}
			cursor.close();
		}
		return message;
	}

	public static ArrayList<DTMessage> searchTextMessagesInConversation(String queryStr, String conversationId, int limit, int offset) {
		ArrayList<DTMessage> listMsg = new ArrayList<DTMessage>();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// The search text is wrapped in % for a substring LIKE match, so % or _ in the text act as
		// wildcards. A null query is turned by Java into the text "null".
		Cursor cursor = db.rawQuery("select * from dt_message where content like ? and conversationId = ? and type = ? order by _id desc limit ? offset ?",
				new String[] { "%" + queryStr + "%", conversationId, String.valueOf(1), String.valueOf(limit), String.valueOf(offset) });
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					listMsg.add(createMessageFromCursor(cursor));
				}
			}
			cursor.close();
		}
		return listMsg;
	}

	/**
	 * Returns the messages with a time before "timestamp": the read ones if includeRead is set,
	 * otherwise the unread ones
	 * @return the list of the old messages
	 */
	public static ArrayList<DTMessage> getMessagesBeforeTime(
			long timestamp, boolean includeRead) {
		ArrayList<DTMessage> list = new ArrayList<DTMessage>();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Tests only the lowest bit of isRead, so 3 counts as read and 2 as unread. The condition
		// time > 0 leaves out rows whose time is zero or negative.
		String sql = includeRead
			? "select * from dt_message where time < ? and time > 0 and (isRead&1) != 0"
			: "select * from dt_message where time < ? and time > 0 and (isRead&1) = 0";
		String[] args = new String[] {""+timestamp};
		TZLog.d(TAG, "queryMessagesBefore, sql: " + sql);
		Cursor cursor = db.rawQuery(sql, args);
		// The list is never null; with no cursor or no rows an empty list is returned, though rows
		// that fail to parse still appear as null entries.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(createMessageFromCursor(cursor));
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	public static ArrayList<DTMessage> searchTextMessages(String queryStr, int limit, int offset) {
		ArrayList<DTMessage> listMsg = new ArrayList<DTMessage>();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Same LIKE search as searchTextMessagesInConversation, restricted to type 1 rows, but
		// across all conversations, newest first and paged by limit and offset.
		Cursor cursor = db.rawQuery("select * from dt_message where content like ? and type = ? order by _id desc limit ? offset ?",
				new String[] { "%" + queryStr + "%", String.valueOf(1), String.valueOf(limit), String.valueOf(offset) });
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					listMsg.add(createMessageFromCursor(cursor));
				}
			}
			cursor.close();
		}
		return listMsg;
	}

}
