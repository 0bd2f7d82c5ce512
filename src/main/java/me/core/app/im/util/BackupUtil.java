/*
 * Converts the app's conversations, messages and call records to and from the backup record
 * classes, and supplies helpers for the backup folder and the restore. Backup runs
 * collectConversationByType and then collectMessagesByConversation, which produces JSON chunks
 * ending in "<!--!>" and a newline and adds media paths to caller-owned lists. collectCallRecord
 * produces one JSON call record ending in ",\n". Restore runs convertPublicConversationToLocal,
 * convertPublicMessageToLocal and convertPublicCallRecordToLocal, which copy media out of
 * SDCardUtil.BackupPath; the is*Exist queries let a caller skip rows already stored. Paired switch
 * methods translate local codes to the backup numbering and back, and most use Integer.MAX_VALUE
 * for an unmapped code. Restored hybrid groups are saved in SharedPreferencesUtilForBackup so that
 * getHybridGroupsInfo can request them again.
 */
package me.core.app.im.util;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MessageDbQuery;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.ConversationMgr;
import app.conversation.ConversationUtil;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import app.dialog.CustomDialog;
import app.group.GroupServiceManager;
import conversationtype.ConversationTypes;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.DTGetSpaceUrlCmd;
import me.core.app.im.datatype.backup.CallForBackup;
import me.core.app.im.datatype.backup.ConversationForBackup;
import me.core.app.im.datatype.backup.MessageForBackup;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.history.CallMotion;
import me.core.app.im.history.CallParticipantRecord;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

import voicemail.VoicemailUtil;

public class BackupUtil {
	private static final String tag = "BackupUtil";
	/**
	 * Ends with the platform separator, so a file name can be appended directly.
	 */
	public static final String BACKUP_ROOT_DIR = "backup" + File.separator;	
	public static final String MESSAGE_BACKUP_FILE_NAME = "messages_backup.dat";
	public static final String CALL_RECORD_BACKUP_FILE_NAME = "call_records_backup.dat";
	public static final String MERGED_FILE_NAME = "backup.zip";
	/**
	 * 500 * 1024 = 512000 bytes.
	 */
	public static final int BACKUP_FILE_BLOCK_SIZE = 500 * 1024;
	/**
	 * 200 * 1024 * 1024 = 209715200 bytes; canBackup compares the backup folder's total size
	 * against this limit.
	 */
	public static final int MAX_BACKUP_FILE_SIZE = 200 * 1024 * 1024;
	
	/**
	 * Adds up the lengths of the entries directly inside SDCardUtil.BackupPath and allows a backup
	 * only while the total is below MAX_BACKUP_FILE_SIZE. A missing folder counts as zero bytes,
	 * so the result is true.
	 */
	public static boolean canBackup() {
		int size = 0;
		File file = new File(SDCardUtil.BackupPath);
		if (file.exists()) {
			File[] list = file.listFiles();
			for (File f : list) {
				size += f.length();
			}
		}
		
		if (size >= MAX_BACKUP_FILE_SIZE) 
			return false;
		else
			return true;
	}
	
	/**
	 * Returns the entries of dir whose names end with suffix, with a case-sensitive match and no
	 * descent into subfolders. The order is whatever File.listFiles returns.
	 */
	public static ArrayList<File> getFilesBySuffix(String dir, String suffix) {
		ArrayList<File> fileList = new ArrayList<File>();
		File directory = new File(dir);
		File[] files = directory.listFiles();
		for (File file : files) {
			if (file.getName().endsWith(suffix)) {
				fileList.add(file);
			}
		}
		
		return fileList;
	}
	
	/**
	 * Goes through the conversationId to groupType map that convertPublicConversationToLocal saved
	 * and asks GroupServiceManager for each group's base info. Keys are parsed with
	 * Long.parseLong, so a non-numeric key throws NumberFormatException. Entries are not removed
	 * here, so a later call sends the requests again.
	 */
	public static void getHybridGroupsInfo() {
		Map<String, ?> unreadMap = SharedPreferencesUtilForBackup.getAllUnreadHybridGroupsInfo();
		Iterator iter = unreadMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			final String conversationId = (String) entry.getKey();
			int groupType = (Integer) entry.getValue();
			GroupServiceManager.getInstance().requestGroupBaseInfo(Long.parseLong(conversationId), groupType, 0L);
		}
	}
	
	/**
	 * Prompts the user to resume an interrupted transfer, based on the "restore_resume" and
	 * "back_resume" flags; when both are set, the restore message wins. Choosing Yes shows a
	 * waiting dialog and sends a space-URL request through TpClient, and both flags stay as they
	 * are. Choosing No clears only the flag that the message was about.
	 */
	public static void checkIfNeedToNotifyBackupOrRestore() {
		final DTActivity activity = DTApplication.getInstance().getCurrentActivity();
		String msg = "";
		// Declared final because the No listener reads it after this method has returned.
		final boolean needRestore = SharedPreferencesUtilForBackup.getNeedToResume("restore_resume");
		boolean needBackup = SharedPreferencesUtilForBackup.getNeedToResume("back_resume");
		if (needRestore) {
			msg = activity.getString(R.string.more_backup_download_notify);
		} else {
			msg = activity.getString(R.string.more_backup_upload_notify);
		}
		
		// The message is picked before this check, but the method returns without a dialog when
		// neither flag is set.
		if (!needRestore && !needBackup) {
			return;
		}
			
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.showWaitingDialog(R.string.wait);
				DTGetSpaceUrlCmd getSpaceUrlCmd = new DTGetSpaceUrlCmd();
				TpClient.getInstance().getSpaceUrl(getSpaceUrlCmd);
			}
		};
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// When both flags were set, only "restore_resume" is cleared, so the backup prompt
				// can appear the next time this method runs.
				if (needRestore) {
					SharedPreferencesUtilForBackup.saveNeedToResume("restore_resume", false);
				} else {
					SharedPreferencesUtilForBackup.saveNeedToResume("back_resume", false);
				}
			}
		};
		CustomDialog.createTwoButtonDialog(activity, 
				activity.getString(R.string.warning), 
				msg, 
				null, 
				activity.getString(R.string.yes), 
				yesListener, 
				activity.getString(R.string.no), 
				noListener);
	}
	
	/**
	 * Maps the local CallMotion to the backup's record type. CALL_IN becomes 1 and CALL_OUT
	 * becomes 2, which is the reverse of their order in the switch. Any other motion, CALL_FORWARD
	 * for example, yields Integer.MAX_VALUE; convertPublicCallMotionToLocal inverts codes 0 to 6.
	 */
	public static int convertLocalCallMotionToPublic(CallMotion originalMotion) {
		switch (originalMotion) {
		case UNDEFINED:
			return 0;
		case CALL_OUT:
			return 2;
		case CALL_IN:
			return 1;
		case CALL_MISSED:
			return 3;
		case CALL_CANCELED:
			return 4;
		case CALLEE_BUSY:
			return 5;
		case CALL_DECLINED:
			return 6;
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Leaves local types 0 to 4 unchanged and maps local 6 to public 5. Local type 5 has no case
	 * here; collectCallRecord handles it separately as record type 7.
	 */
	public static int convertLocalCallTypeToPublic(int originalType) {
		switch (originalType) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 6:
			return 5;
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Produces the message-level chat_type, whose numbering differs from conversation_type. For
	 * example, a type-3 group gives 5, or 8 when it is system-owned, while the same group's public
	 * conversation type is 3 or 8. Local types 1 and 2 give Integer.MAX_VALUE, and the message
	 * then carries no chat_type.
	 */
	public static int convertLocalConversationTypeToChat(Conversation conversation) {
		switch (conversation.getType()) {
		case 0:
			return 0;
		case 3:
			if (conversation instanceof GroupConversation && ((GroupConversation) conversation).isSystemOwner()) {
				return 8;
			}
			return 5;
		case 4:
			return 3;
		case 5:
			return 6;
		case 6:
			return 7;
		case 7:
			return 4;
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Keeps most codes unchanged, swaps 6 and 7, maps 8, 9 and 10 to 11, 10 and 12, and marks a
	 * system-owned type-3 group as public 8. convertPublicConversationTypeToLocal reverses these
	 * mappings and folds public 8 back into local 3.
	 */
	public static int convertLocalConversationTypeToPublic(Conversation conversation) {
		switch (conversation.getType()) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 4:
			return 4;
		case 3:
			if (conversation instanceof GroupConversation) {
				GroupConversation group = (GroupConversation) conversation;
				if (group.isSystemOwner()) {
					return 8;
				}
			}
			return 3;
		case 5:
			return 5;
		case 6:
			return 7;
		case 7:
			return 6;
		case 8:
			return 11;
		case 9:
			return 10;
		case 10:
			return 12;
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Reduces the many local states to four public values: the states listed first become 1, the
	 * states 8, 9, 10 and 16 become 3, state 11 becomes 2, and every other state, 7 included,
	 * becomes 0.
	 */
	public static int convertLocalMsgStateToPublic(int originalMsgState) {
		switch(originalMsgState) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 12:
		case 13:
		case 14:
		case 15:
			return 1;
		case 8:
		case 9:
		case 10:
		case 16:
			return 3;
		case 11:
			return 2;
		default:
			return 0;
		}
	}
	
	/**
	 * Inverse of convertLocalCallMotionToPublic for codes 0 to 6; any other code returns null, and
	 * that null becomes the restored record's motion.
	 */
	public static CallMotion convertPublicCallMotionToLocal(int originalMotion) {
		switch (originalMotion) {
		case 0:
			return CallMotion.UNDEFINED;
		case 1:
			return CallMotion.CALL_IN;
		case 2:
			return CallMotion.CALL_OUT;
		case 3:
			return CallMotion.CALL_MISSED;
		case 4:
			return CallMotion.CALL_CANCELED;
		case 5:
			return CallMotion.CALLEE_BUSY;
		case 6:
			return CallMotion.CALL_DECLINED;
			
		default:
			return null;
		}
	}
	
	/**
	 * Inverse of convertLocalCallTypeToPublic: public 5 goes back to local 6, and the other known
	 * codes pass through unchanged.
	 */
	public static int convertPublicCallTypeToLocal(int originalType) {
		switch (originalType) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 6;
		default:
			return Integer.MAX_VALUE;
		}
	}
	/**
	 * Public 2 has no case here and yields Integer.MAX_VALUE, while public 8 (a system group) and
	 * public 3 both restore as local 3.
	 */
	public static int convertPublicConversationTypeToLocal(int originalConversationType) {
		switch (originalConversationType) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 3:
			return 3;
		case 5:
			return 5;
		case 4:
			return 4;
		case 6:
			return 7;
		case 7:
			return 6;
		case 12:
			return 10;
		case 11:
			return 8;
		// system group
		case 8:
			return 3;
		case 10:
			return 9;
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Picks one local state for each public value, so a state does not always survive a round
	 * trip. For example, local 2 becomes public 1 and comes back as local 5.
	 */
	public static int convertPublicMsgStateToLocal(int originaldMsgState) {
		switch (originaldMsgState) {
		case 0:
			return 7;
		case 1:
			return 5;
		case 2:
			return 11;
		case 3:
			return 10;
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Builds one CallForBackup in which the earlier checks take precedence. A forwarded call
	 * becomes record 0 with phone 5, an incoming call becomes 1 and a missed call becomes 3, each
	 * with its mapped call type. Local call type 5 becomes record 7 with phone 1, and any other
	 * call uses the generic motion and type mappings. For example, a missed call of type 2 gives
	 * record "3" and phone "2".
	 */
	public static String collectCallRecord(CallRecord callRecord) {
		CallForBackup callForBackup = new CallForBackup();
		if (callRecord.getCallMotion() == CallMotion.CALL_FORWARD) {
			callForBackup.call_record_type = String.valueOf(0);
			callForBackup.phone_type = String.valueOf(5);
		} else if (callRecord.getCallMotion() == CallMotion.CALL_IN) {
			callForBackup.call_record_type = String.valueOf(1);
			callForBackup.phone_type = String.valueOf(convertLocalCallTypeToPublic(callRecord.getCallType()));
		} else if (callRecord.getCallMotion() == CallMotion.CALL_MISSED) {
			callForBackup.call_record_type = String.valueOf(3);
			callForBackup.phone_type = String.valueOf(convertLocalCallTypeToPublic(callRecord.getCallType()));
		} else if (callRecord.getCallType() == 5) {
			callForBackup.call_record_type = String.valueOf(7);
			callForBackup.phone_type = String.valueOf(1);
		} else {
			callForBackup.call_record_type = String.valueOf(convertLocalCallMotionToPublic(callRecord.getCallMotion()));
			callForBackup.phone_type = String.valueOf(convertLocalCallTypeToPublic(callRecord.getCallType()));
		}
		// For incoming and missed calls, the remote id goes into caller_id and the own private
		// number into target_id; other calls store them the other way round.
		// convertPublicCallRecordToLocal undoes this using record types 1 and 3.
		if (callRecord.getCallMotion() == CallMotion.CALL_IN || callRecord.getCallMotion() == CallMotion.CALL_MISSED) {
			callForBackup.caller_id = callRecord.getCallId();
			callForBackup.target_id = callRecord.getToPrivatePhoneNumber();
		} else {
			callForBackup.caller_id = callRecord.getToPrivatePhoneNumber();
			callForBackup.target_id = callRecord.getCallId();
		}
		callForBackup.call_session_id = callRecord.getCallSessionId();
		callForBackup.start_time = String.valueOf(callRecord.getStartTime());
		callForBackup.end_time = String.valueOf(callRecord.getEndTime());
		callForBackup.is_group_call = callRecord.isGroupCall() ? "1" : "0";
		callForBackup.is_read = String.valueOf(callRecord.getIsRead());
		callForBackup.transaction_id = callRecord.getTransactionId();
		callForBackup.has_voicemail = callRecord.hasVoiceMail() ? "1" : "0";
		callForBackup.recording_count = String.valueOf(callRecord.getRecordingCount());
		callForBackup.participaints = callRecord.getCallParticipantRecords();
		
		TZLog.i(tag, "callbackup is " + callForBackup.toString());
		
		// The trailing ",\n" lets successive records be concatenated into a comma-separated list.
		return callForBackup.toJson() + ",\n";
	}
	
	/**
	 * Keeps conversations of local types 0, 3, 5, 6, 7 and 10, in ConversationMgr's order. Group
	 * conversations without a last message are dropped, so the other types and empty groups are
	 * not backed up.
	 */
	public static ArrayList<Conversation> collectConversationByType() {
		ArrayList<Conversation> backupList = new ArrayList<Conversation>();
		ArrayList<Conversation> list = ConversationMgr.getInstance().getConversationList();
        for (Conversation conversation : list) {
        	boolean backup = false;
        	if (conversation.getType() == 3
					|| conversation.getType() == 0
					|| conversation.getType() == 5
					|| conversation.getType() == 6
					|| conversation.getType() == 7
					|| conversation.getType() == 10) {
        		backup = true;
        		
        		if (conversation.isGroup() && conversation.getLastMessage() == null) {
        			backup = false;
        		}
        	} 
        	if (backup) {
        		backupList.add(conversation);
        	}
        }
        
        return backupList;
	}
	
	/**
	 * Serializes one conversation into one or more JSON chunks, each repeating the conversation
	 * header with up to 50 messages. For example, 120 backed-up messages produce chunks of 50, 50
	 * and 20; exactly 100 produce 50, 50 and a final chunk with an empty msgs list. Media file
	 * paths are appended to clips and voices for the caller. Returns null when the database holds
	 * no messages for the conversation or none has a backed-up type.
	 */
	public static String collectMessagesByConversation(Conversation conversation, ArrayList<String> clips, ArrayList<String> voices) {
		ConversationForBackup conversationForBackup = new ConversationForBackup();
		conversationForBackup.conversation_type = String.valueOf(convertLocalConversationTypeToPublic(conversation));
		conversationForBackup.is_invalid = String.valueOf(conversation.getValid());
		conversationForBackup.is_group = conversation.isGroup() ? "1" : "0";
		conversationForBackup.user_count = String.valueOf(conversation.getUserCount());
		conversationForBackup.group_version = String.valueOf(conversation.getGroupVersion());
		conversationForBackup.buddys = conversation.getMembers();
		// Non-type-3 conversations are identified by user_id; type-3 conversations are described
		// by my_number and other_number instead.
		if (conversation.getType() != 3) {
			conversationForBackup.user_id = conversation.getConversationId();
		} else {
			GroupConversation groupConversation = (GroupConversation) conversation;
			// For a system-owned group (public type 8), my_number holds the display name rather
			// than the owner id; the restore side sets a fixed owner id in this case.
			if (conversationForBackup.conversation_type.equals(String.valueOf(8))) {
				conversationForBackup.my_number = groupConversation.getDisplayName();
			} else {
				conversationForBackup.my_number = groupConversation.getOwnerId();
			}
			ArrayList<String> otherNumbers = groupConversation.getPhoneNumbers();
			String numbers = "";
			// Joins the phone numbers with "|" and then drops the final pipe, so ["111","222"]
			// becomes "111|222"; convertPublicConversationToLocal splits on the same character.
			for (String number : otherNumbers) {
				numbers += number + "|";
			}
			
			// Only writes log lines: the concatenated numbers, the stored id and the id recomputed
			// by makeSmsGroupConversationId. No state changes here.
			if (conversation.isGroup()) {// group
				String toNumber = "";
				ArrayList<String> su = (ArrayList<String>) groupConversation.getPhoneNumbers();
				for (String s : su) {
					toNumber += s;
				}
				
				TZLog.d(tag, "private Number : " + groupConversation.getOwnerId() + " toNumber : " + toNumber);															
				TZLog.d(tag, "conversationId : " + conversation.getConversationId());
				TZLog.d(tag, "calculate conversationId : " + ConversationUtil.makeSmsGroupConversationId(groupConversation.getOwnerId(), groupConversation.getPhoneNumbers()));
			}
			conversationForBackup.other_number = numbers.substring(0, numbers.length() - 1);
			
			// When the group has no members, adds one member whose user id is other_number and
			// whose elrania id is "0", so the restored conversation still gets a member.
			if (conversation.getMembers().size() == 0) {
				ArrayList<ConversationMember> buddys = new ArrayList<ConversationMember>();
				ConversationMember member = new ConversationMember();
				member.setConversationId(conversation.getConversationId());
				member.setElraniaId("0");
				member.setUserId(conversationForBackup.other_number);
				buddys.add(member);
				conversationForBackup.buddys = buddys;
			}
		}
		ArrayList<DTMessage> messages = MessageDbQuery.getMessageListByConversation(conversation.getConversationId());
		if (messages == null || messages.size() == 0) {
			return null;
		}
		ArrayList<String> bufferedMessages = new ArrayList<String>();
		int messageCount = 0;
		String bulkMessage = "";
		for (DTMessage message : messages) {
			
			int msgType = message.getMsgType();
			MessageForBackup messageForBackup = new MessageForBackup();
			messageForBackup.msg_type = String.valueOf(message.getMsgType());
			// Worked out again for each message although it depends only on the conversation; when
			// the result is Integer.MAX_VALUE, chat_type is left unset.
			int chatType = convertLocalConversationTypeToChat(conversation);
			if (chatType != Integer.MAX_VALUE) {
				messageForBackup.chat_type = String.valueOf(chatType);
			}
			messageForBackup.target_user_id = message.getConversationUserId();
			messageForBackup.sequence_id = String.valueOf(message.getMsgSqlId());
			messageForBackup.conversation_type = String.valueOf(convertLocalConversationTypeToPublic(conversation));
			messageForBackup.create_time = String.valueOf(message.getMsgTimestamp());
			messageForBackup.read_time = String.valueOf(message.getMsgReadTime());
			messageForBackup.msg_id = String.valueOf(message.getMsgId());
			messageForBackup.text = message.getContent();
			messageForBackup.sent_user_id = message.getSenderId();
			messageForBackup.is_sync = String.valueOf(message.getMsgIsSync());
			messageForBackup.is_read = String.valueOf(message.getIsRead());
			messageForBackup.msg_state = String.valueOf(convertLocalMsgStateToPublic(message.getMsgState()));
			messageForBackup.broadcast_receive_info = message.broadcastReadUserToString();
			if (message.isGroupChat()) {
				messageForBackup.is_group = "1";
			} else {
				messageForBackup.is_group = "0";
			}
			
			// In system-owned groups, each message's sender is replaced by the group's display
			// name, matching my_number above.
			if (messageForBackup.conversation_type.equals(String.valueOf(8)) && conversation instanceof GroupConversation) {
				GroupConversation groupConversation = (GroupConversation) conversation;
				messageForBackup.sent_user_id = groupConversation.getDisplayName();
			} 
			
			// Message types in this first list are stored with their common fields plus to and
			// from numbers. The types in the later cases also carry media or voicemail data, and
			// every other type is skipped.
			switch (msgType) {
			case 1:
			case 266:
			case 308:
			case 1027:
			case 1028:
			case 3247:
			case 8200:
			case 8204:
			case 8292:
			case 8294:
			case 8296:
			case 8298:
			case 8300:
			case 8302:
			case 8304:
			case 8308:
			case 8310:
			case 8316:
			case 10008:
			case 1048648:
				// For a type-3 group, to_number is the pipe-joined phone list and from_number is
				// the owner or display name. For a type-5 SmsConversation, from_number is set to
				// the sender only when the current account did not send the message.
				if (conversation.getType() == 3) {
					if (conversation instanceof GroupConversation) {
						GroupConversation groupConversation = (GroupConversation) conversation;
						ArrayList<String> phoneNumbers = groupConversation.getPhoneNumbers();
						String joined = "";
						for (String number : phoneNumbers) {
							joined += number + "|";
						}
						messageForBackup.to_number = joined.substring(0, joined.length() - 1);
						if (messageForBackup.conversation_type.equals(String.valueOf(8))) {
							messageForBackup.from_number = groupConversation.getDisplayName();
						} else {
							messageForBackup.from_number = groupConversation.getOwnerId();
						}
					}
				} else if (conversation.getType() == 5) {
					if (conversation instanceof SmsConversation) {
						if (!message.isSentBySelf(AccountManager2.getInstance().getUserId(), AccountManager2.getInstance().getElraniaId())) {
							messageForBackup.from_number = messageForBackup.sent_user_id;
						}
					}
				}
				bufferedMessages.add(messageForBackup.toJson());
				messageCount++;
				break;
			// Stores the clip ids, names and sizes instead of full paths, because the restore side
			// rebuilds each path from the backup folder and the conversation's download folder.
			// Both full local paths go into clips, the small one first. A type-17 message that is
			// not a DtSharingContentMessage is still stored, with only the common fields.
			case 2:
			case 17:
				if (message instanceof DtSharingContentMessage) {
					DtSharingContentMessage sharingContent = (DtSharingContentMessage) message;
					messageForBackup.small_clip_object_id = String.valueOf(sharingContent.getSmallClipId());
					messageForBackup.small_clip_object_path = sharingContent.getSmallClipName();
					messageForBackup.small_clip_object_size = String.valueOf(sharingContent.getSmallClipSize());
					messageForBackup.big_clip_object_id = String.valueOf(sharingContent.getBigClipId());
					messageForBackup.big_clip_object_path = sharingContent.getBigClipName();
					messageForBackup.big_clip_object_size = String.valueOf(sharingContent.getBigClipSize());
					clips.add(sharingContent.getSmallClipPath());
					clips.add(sharingContent.getBigClipPath());
					if (conversation.getType() == 3) {
						if (conversation instanceof GroupConversation) {
							GroupConversation groupConversation = (GroupConversation) conversation;
							ArrayList<String> phoneNumbers = groupConversation.getPhoneNumbers();
							String joined = "";
							for (String number : phoneNumbers) {
								joined += number + "|";
							}
							messageForBackup.to_number = joined.substring(0, joined.length() - 1);
							if (messageForBackup.conversation_type.equals(String.valueOf(8))) {
								messageForBackup.from_number = groupConversation.getDisplayName();
							} else {
								messageForBackup.from_number = groupConversation.getOwnerId();
							}
						}
						// MMS URL fields are filled only for type-3 conversations, because this
						// check sits inside the group branch.
						if (sharingContent instanceof DTSmsMmsMessage) {
							DTSmsMmsMessage sms = (DTSmsMmsMessage) sharingContent;
							messageForBackup.sms_html_link_url = sms.getHtmlfileUrl();
							messageForBackup.sms_content_url = sms.getContentUrl();
							messageForBackup.sms_thumbnail_url = sms.getThumbnailUrl();
						}
					}
				}
				bufferedMessages.add(messageForBackup.toJson());
				messageCount++;
				break;
			// For voicemail, to_number holds the caller and from_number holds the private number;
			// the restore side reverses this. msg_state is overwritten with the raw local state
			// rather than the mapped one. The recording's file name is stored only when the file
			// exists, but its path is added to voices either way.
			case 592:
				if (message instanceof DtSmsVoicemailMessage) {
					DtSmsVoicemailMessage voicemail = (DtSmsVoicemailMessage) message;
					messageForBackup.to_number = voicemail.getCallerNumber();
					messageForBackup.from_number = voicemail.getPrivateNumber();
					messageForBackup.voice_mail_call_session_id = voicemail.getCallSessionId();
					messageForBackup.voice_msg_object_id = String.valueOf(voicemail.getRecordingId());
					messageForBackup.voice_duration = String.valueOf(voicemail.getRecordingModel().getDuration());
					messageForBackup.msg_state = String.valueOf(voicemail.getMsgState());
					File file = new File(voicemail.getRecordingModel().getFilePath());
					if (file.exists()) {
						messageForBackup.big_clip_object_path = file.getName();
					}
					voices.add(voicemail.getRecordingModel().getFilePath());
				}
				bufferedMessages.add(messageForBackup.toJson());
				messageCount++;
				break;
				
			default:
				break;
			}
			
			// Writes a 50-message chunk and starts a new buffer. The chunk is serialized before
			// clear(), so clearing the shared list does not change text already written.
			if (bufferedMessages.size() > 0 && bufferedMessages.size() % 50 == 0) {
				conversationForBackup.msgs = bufferedMessages;
				bulkMessage += conversationForBackup.toJson() + "<!--!>" + "\n";
				bufferedMessages.clear();
			}
		}
		
		// Counts only messages that were added, so a conversation holding only skipped types gives
		// null even though its header was built.
		if (messageCount == 0) {
			return null;
		}
		conversationForBackup.msgs = bufferedMessages;
		return bulkMessage += conversationForBackup.toJson() + "<!--!>" + "\n";
	}
	
	/**
	 * Rebuilds a CallRecord, checking the special cases in order: record 7 becomes UNDEFINED with
	 * local type 5, record 1 becomes an incoming call and record 3 a missed call. Otherwise phone
	 * 5 becomes CALL_FORWARD with type 6, and anything else uses the generic mappings. A numeric
	 * field that is missing or not a number makes parseInt or parseLong throw
	 * NumberFormatException, which is not caught here.
	 */
	public static CallRecord convertPublicCallRecordToLocal(CallForBackup inCallForBackup) {
		TZLog.i(tag, "call..." + inCallForBackup.toString());
		
		CallRecord callRecord = new CallRecord();
		if (inCallForBackup.call_record_type.equals(String.valueOf(7))) {
			callRecord.setCallMotion(CallMotion.UNDEFINED);
			callRecord.setCallType(5);
		} else if (inCallForBackup.call_record_type.equals(String.valueOf(1))) {
			callRecord.setCallMotion(CallMotion.CALL_IN);
			callRecord.setCallType(convertPublicCallTypeToLocal(Integer.parseInt(inCallForBackup.phone_type)));
		} else if (inCallForBackup.call_record_type.equals(String.valueOf(3))) {
			callRecord.setCallMotion(CallMotion.CALL_MISSED);
			callRecord.setCallType(convertPublicCallTypeToLocal(Integer.parseInt(inCallForBackup.phone_type)));
		} else if (inCallForBackup.phone_type.equals(String.valueOf(5))) {
			callRecord.setCallMotion(CallMotion.CALL_FORWARD);
			callRecord.setCallType(6);
		} else  {
			callRecord.setCallMotion(convertPublicCallMotionToLocal(Integer.parseInt(inCallForBackup.call_record_type)));
			callRecord.setCallType(convertPublicCallTypeToLocal(Integer.parseInt(inCallForBackup.phone_type)));
		} 
		
		// Participants are set only when the record has some; otherwise the CallRecord keeps its
		// default.
		ArrayList<CallParticipantRecord> participants = inCallForBackup.participaints;
		if (participants != null) {
			callRecord.setmCallParticipantRecords(participants);
		}
		
		// Mirrors the id swap in collectCallRecord: only record types 1 and 3 read caller_id as
		// the call id.
		if (inCallForBackup.call_record_type.equals(String.valueOf(1)) || inCallForBackup.call_record_type.equals(String.valueOf(3))) {
			callRecord.setCallId(inCallForBackup.caller_id);
			callRecord.setToPrivatePhoneNumber(inCallForBackup.target_id);
		} else {
			callRecord.setCallId(inCallForBackup.target_id);
			callRecord.setToPrivatePhoneNumber(inCallForBackup.caller_id);
		}
		callRecord.setCallSessionId(inCallForBackup.call_session_id);
		callRecord.setStartTime(Long.parseLong(inCallForBackup.start_time));
		callRecord.setEndTime(Long.parseLong(inCallForBackup.end_time));
		callRecord.setIsRead(Integer.parseInt(inCallForBackup.is_read));
		callRecord.setGroupCall(inCallForBackup.is_group_call.equals("1") ? true : false);
		callRecord.setTransactionId(inCallForBackup.transaction_id);
		callRecord.setVoiceMail(inCallForBackup.has_voicemail.equals("1") ? true : false);
		callRecord.setRecordingCount(Integer.parseInt(inCallForBackup.recording_count));
		
		return callRecord;
	}
	
	/**
	 * Rebuilds a conversation by its local type. Type 3 becomes a GroupConversation whose id is
	 * recomputed from its numbers, hybrid types become an SmsConversation, and any other type
	 * becomes a plain Conversation keyed by user_id. The backed-up members are then re-pointed at
	 * the resulting id.
	 */
	public static Conversation convertPublicConversationToLocal(ConversationForBackup inConversationList) {
		TZLog.i(tag, "conversation..." + inConversationList.toString());
		Conversation conversation = null;
		int conversationType = convertPublicConversationTypeToLocal(Integer.parseInt(inConversationList.conversation_type));
		boolean isGroup = inConversationList.is_group.equals("1") ? true : false;
		if (conversationType == 3) {
			GroupConversation groupConversation = new GroupConversation();
			conversation = groupConversation;			
			// Public type 8 stores the display name in my_number, so the owner is set to a fixed
			// id and my_number becomes the display name.
			if (inConversationList.conversation_type.equals(String.valueOf(8))) {
				groupConversation.setOwnerId("140800000000");
				groupConversation.setDisplayName(inConversationList.my_number);
			} else {
				groupConversation.setOwnerId(inConversationList.my_number);
			}
			
			
			ArrayList<String> su = new ArrayList<String>();
			// Splits other_number on a literal pipe, with the regex escaped, which undoes the join
			// made in collectMessagesByConversation. For example, "111|222" becomes ["111","222"].
			String[] parts = inConversationList.other_number.split("\\|");
			for (String part : parts) {
				su.add(part.replace("|", ""));
			}
			groupConversation.addPhoneNumbers(su);
			if (isGroup) {  // group
				String toNumber = "";
				ArrayList<String> toNumbers = (ArrayList<String>) groupConversation.getPhoneNumbers();
				for (String s : toNumbers) {
					toNumber += s;
				}
				
				TZLog.d(tag, "private Number : " + groupConversation.getOwnerId() + " toNumber : " + toNumber);
				// A group's id is recomputed from the owner and the phone numbers instead of being
				// read from the backup; a one-to-one conversation gets "owner|other_number".
				conversation.setConversationId(ConversationUtil.makeSmsGroupConversationId(groupConversation.getOwnerId(), groupConversation.getPhoneNumbers()));
				TZLog.d(tag, "conversationId : " + conversation.getConversationId());
			} else {// one to one
				conversation.setConversationId(groupConversation.getOwnerId() + "|" + inConversationList.other_number);
			}
		} else if (ConversationTypes.isHybridType(conversationType)) {
			conversation = new SmsConversation();
			conversation.setConversationId(inConversationList.user_id);
		}
		
		else {
			conversation = new Conversation();
			conversation.setConversationId(inConversationList.user_id);
		}
		
		conversation.setType(conversationType);
		conversation.setGroup(isGroup);
		// The conversation user id is set equal to the conversation id that was just chosen.
		conversation.setConversationUserId(conversation.getConversationId());
		conversation.setUserCount(Integer.parseInt(inConversationList.user_count));
		conversation.setGroupVersion(Integer.parseInt(inConversationList.group_version));
		conversation.setValid(Integer.parseInt(inConversationList.is_invalid));
		
		// A hybrid conversation whose numeric id matches no known group is saved for
		// getHybridGroupsInfo and requested immediately. Local types 5, 6 and 7 map to group types
		// 7, 9 and 8, and any other type sends 0. The id must parse as a long.
		if (ConversationTypes.isHybridType(conversationType) &&
				GroupServiceManager.getInstance().getGroup(Long.parseLong(conversation.getConversationId())) == null) {
			int groupType = 0;
			switch (conversation.getType()) {
			case 5:
				groupType = 7;
				break;
			case 6:
				groupType = 9;
				break;
			case 7:
				groupType = 8;
				break;
			}
			SharedPreferencesUtilForBackup.saveHybridGroupInfo(conversation.getConversationId(), groupType);
			GroupServiceManager.getInstance().requestGroupBaseInfo(Long.parseLong(conversation.getConversationId()), groupType, 0L);
		}
		
		// Each member's conversation id is overwritten because the group id may have been
		// recomputed above.
		ArrayList<ConversationMember> members = inConversationList.buddys;
		if (members != null && members.size() > 0) {
			for (ConversationMember member : members) {
				member.setConversationId(conversation.getConversationId());
				conversation.addMember(member);
			}
		}
		
		
		return conversation;
	}
	
	/**
	 * Chooses the message class from msg_type (2, 17 or 592) and otherwise uses an SMS text
	 * message for type-3 conversations. The caller's conversationId is used as both the
	 * conversation id and the user id; any id inside the record is ignored. Clip and voicemail
	 * files are copied out of SDCardUtil.BackupPath, and numeric fields are parsed without
	 * catching NumberFormatException.
	 */
	public static DTMessage convertPublicMessageToLocal(MessageForBackup inMessage, String conversationId) {
		TZLog.i(tag, "message.." + inMessage.toString());
		DTMessage message = null;
		int msgType = Integer.parseInt(inMessage.msg_type);
		int conversationType = convertPublicConversationTypeToLocal(Integer.parseInt(inMessage.conversation_type));
		boolean isGroup = inMessage.is_group.equals("1") ? true : false;
		
		if (msgType == 2) {
			message = new DtSharingContentMessage();
		} else if (msgType == 17) {
			message = new DTSmsMmsMessage();
		} else if (msgType == 592) {
			message = new DtSmsVoicemailMessage();
		} else if (conversationType == 3) {
			message = new DtSmsTextMessage();
		} else {
			message = new DTMessage();
		}
		message.setMsgType(msgType);
		message.setContent(inMessage.text);
		message.setConversationType(conversationType);
		message.setGroupChat(isGroup);
		message.setConversationUserId(conversationId);
		message.setConversationId(conversationId);
		message.setMsgId(inMessage.msg_id);
		message.setMsgReadTime(Long.parseLong(inMessage.read_time));
		message.setMsgTimestamp(Long.parseLong(inMessage.create_time));
		message.setSenderId(inMessage.sent_user_id);
		message.setMsgSqlId(Integer.parseInt(inMessage.sequence_id));
		message.setIsRead(Integer.parseInt(inMessage.is_read));
		message.setMsgIsSync(Integer.parseInt(inMessage.is_sync));
		// The state is mapped back through convertPublicMsgStateToLocal; the voicemail branch
		// below overwrites it with the raw stored value, because the backup side stored a raw
		// state.
		message.setMsgState(convertPublicMsgStateToLocal(Integer.parseInt(inMessage.msg_state)));
		message.buildBroadcastReadUsers(inMessage.broadcast_receive_info);
		
		// Each clip path becomes the conversation's download folder plus the stored name, and the
		// file is copied from the backup folder plus the same name. The copy happens only when
		// both canonical paths stay inside their base folders, so a name that resolves outside
		// either folder, such as one containing "..", is not copied. A missing destination file is
		// created first, and an IOException is only printed.
		if (message instanceof DtSharingContentMessage) {
			String dir = ToolsForAll.GetDownloadPathOfMessage(message.getConversationId());
			DtSharingContentMessage sharingMessage = (DtSharingContentMessage) message;
			sharingMessage.setSmallClipId(Long.parseLong(inMessage.small_clip_object_id));
			sharingMessage.setSmallClipPath(dir + inMessage.small_clip_object_path);
			sharingMessage.setSmallClipSize(Integer.parseInt(inMessage.small_clip_object_size));
			sharingMessage.setSmallClipName(inMessage.small_clip_object_path);
			sharingMessage.setBigClipId(Long.parseLong(inMessage.big_clip_object_id));
			sharingMessage.setBigClipPath(dir + inMessage.big_clip_object_path);
			sharingMessage.setBigClipSize(Integer.parseInt(inMessage.big_clip_object_size));
			sharingMessage.setBigClipName(inMessage.big_clip_object_path);
			
			TZLog.d(tag, "s Path .. " + sharingMessage.getSmallClipPath());
			TZLog.d(tag, "b Path .." + sharingMessage.getBigClipPath());
			
			File sfrom = new File(SDCardUtil.BackupPath + inMessage.small_clip_object_path);
			File sto = new File(sharingMessage.getSmallClipPath());
			File bfrom = new File(SDCardUtil.BackupPath + inMessage.big_clip_object_path);
			File bto = new File(sharingMessage.getBigClipPath());
			boolean smallInPlace = isInsideDir(SDCardUtil.BackupPath, sfrom) && isInsideDir(dir, sto);
			boolean bigInPlace = isInsideDir(SDCardUtil.BackupPath, bfrom) && isInsideDir(dir, bto);
			try {
				if (smallInPlace && !sto.exists()) {
					sto.createNewFile();
				}
				
				if (bigInPlace && !bto.exists()) {
					bto.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (smallInPlace) {
				nioTransferCopy(sfrom, sto);
			}
			if (bigInPlace) {
				nioTransferCopy(bfrom, bto);
			}
			
			// Reached only when the message is also a DtSharingContentMessage, so MMS messages get
			// the clip copy above before their URLs are set.
			if (message instanceof DTSmsMmsMessage) {
				DTSmsMmsMessage sms = (DTSmsMmsMessage) message;
				sms.setTargetPhoneNumber(inMessage.to_number);
				sms.setHtmlfileUrl(inMessage.sms_html_link_url);
				sms.setContentUrl(inMessage.sms_content_url);
				sms.setThumbnailUrl(inMessage.sms_thumbnail_url);
			}
		} else if (message instanceof DtSmsVoicemailMessage) {
			RecordingModel model = new RecordingModel();
			String newFilePath = VoicemailUtil.getSaveFilePath(message.getConversationUserId(), inMessage.voice_msg_object_id);
			File from = new File(SDCardUtil.BackupPath + inMessage.big_clip_object_path);
			File to = new File(newFilePath);
			if (isInsideDir(SDCardUtil.BackupPath, from)) {
				if (!to.exists()) {
					try {
						to.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				nioTransferCopy(from, to);
			}
			
			model.setFilePath(newFilePath);
			model.setDuration(Integer.parseInt(inMessage.voice_duration));
			DtSmsVoicemailMessage voicemail = (DtSmsVoicemailMessage) message;
			voicemail.setRecordingModel(model);
			voicemail.setPrivateNumber(inMessage.from_number);
			voicemail.setCallSessionId(inMessage.voice_mail_call_session_id);
			voicemail.setCallerNumber(inMessage.to_number);
			voicemail.setMsgState(Integer.parseInt(inMessage.msg_state));
		}
		
		return message;
	}

	/**
	 * Compares canonical paths, so "." and ".." are resolved before the prefix test. Adding a
	 * separator to the base stops a sibling match: with base "/a/backup", the path "/a/backup2/x"
	 * fails, and the base folder itself also fails. An IOException while resolving gives false.
	 */
	private static boolean isInsideDir(String baseDir, File file) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the whole source into target from offset 0 through FileChannel.transferTo;
	 * FileOutputStream truncates an existing target first. IOExceptions are printed rather than
	 * thrown, so a caller cannot tell whether the copy happened.
	 */
	public static void nioTransferCopy(File source, File target) {
	    FileChannel in = null;
	    FileChannel out = null;
	    FileInputStream inStream = null;
	    FileOutputStream outStream = null;
	    try {
	        inStream = new FileInputStream(source);
	        outStream = new FileOutputStream(target);
	        in = inStream.getChannel();
	        out = outStream.getChannel();
	        in.transferTo(0, in.size(), out);
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        // Closes the streams and then their channels; closing a stream also closes its
	        // channel, and closing a channel a second time has no effect.
	        try {
	        	 if (inStream != null)
                     inStream.close();
                 if (in != null) 
                     in.close();
                 if (outStream != null)
                     outStream.close();
                 if (out != null) 
                     out.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Returns true when any row in dt_conversation has this conversation id. The cursor is closed
	 * on both paths.
	 */
	public static boolean isConversationExist(Conversation conversation) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		Cursor cursor = null;
		String sql = "SELECT * FROM dt_conversation where conversationId = ?";
		
		SQLiteDatabase database = databaseHelper.getWritableDatabaseSafe();
		cursor = database.rawQuery(sql, new String[] { String.valueOf(conversation.getConversationId()) });
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} else {
			cursor.close();
			return true;
		}
	}
	
	/**
	 * Matches on userId alone across all of dt_conversation_manager, so a member of any
	 * conversation counts as existing.
	 */
	public static boolean isConversationMemberExist(ConversationMember member) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		Cursor cursor = null;
		String sql = "SELECT * FROM dt_conversation_manager where userId = ?";
		
		SQLiteDatabase database = databaseHelper.getWritableDatabaseSafe();
		cursor = database.rawQuery(sql, new String[] { String.valueOf(member.getUserId()) });
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} else {
			cursor.close();
			return true;
		}
	}
	
	/**
	 * Call records are treated as duplicates by session id in history_call, the same value
	 * collectCallRecord stores in call_session_id.
	 */
	public static boolean isCallRecordExist(CallRecord callRecord) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		Cursor cursor = null;
		String sql = "SELECT * FROM history_call where sessionId = ?";
		
		SQLiteDatabase database = databaseHelper.getWritableDatabaseSafe();
		cursor = database.rawQuery(sql, new String[] { String.valueOf(callRecord.getCallSessionId()) });
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} else {
			cursor.close();
			return true;
		}
	}
	
	/**
	 * Messages are treated as duplicates by msgId in dt_message; the cursor is closed before the
	 * method returns.
	 */
	public static boolean isMessageExist(DTMessage message) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		Cursor cursor = null;
		String sql = "SELECT * FROM dt_message where msgId = ?";
		
		SQLiteDatabase database = databaseHelper.getWritableDatabaseSafe();
		cursor = database.rawQuery(sql, new String[] { String.valueOf(message.getMsgId()) });
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} else {
			cursor.close();
			return true;
		}
	}
}
