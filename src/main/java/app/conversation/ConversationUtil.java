/*
 * Static helpers that create conversations of several kinds, fold incoming messages into them and
 * keep their member lists in step with the database. Each creation helper sets the ids, group flag
 * and, for some, a type, adds the conversation to ConversationMgr's in-memory list and then
 * inserts it through DatabaseHelper. The three message handlers stamp the message with its
 * conversation id and the current time, update the conversation from it, add the sender as a
 * member in type-0 group chats and store the message; the existing and received handlers also
 * adjust unread counts. The member helpers change a conversation's in-memory member list and the
 * member table together.
 */
package app.conversation;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MessageDbQuery;
import app.dialog.CustomDialog;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.RefreshMessageListForForwardEvent;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MessageFactory;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import org.greenrobot.eventbus.EventBus;

public abstract class ConversationUtil {

	public static String tag = "ConversationUtil";


	/**
	 * Membership is tested by user id, so a second member object with an id already present is
	 * dropped; nothing is written to the database here.
	 */
	public static void addMemberIfAbsent(ConversationMember member, Conversation con) {
		if (!con.hasMember(member.getUserId())) {
			con.addMember(member);
		}
	}


	/**
	 * Returns the newly added member, or null when the message is a tip, was sent by the current
	 * account, the conversation is null, or the sender is already a member; callers store a
	 * non-null result themselves.
	 */
	public static ConversationMember createMemberForSender(DTMessage object, Conversation conversation) {
		
		ConversationMember cm = null;
		
		if (object.isTipMessage()) {
			return cm;
		}
		
		if (object.isSentMsg(AccountManager2.getInstance().getUserIdValue(),
				AccountManager2.getInstance().getLastSearchTermValue())) {
			return cm;
		}
		
		String senderId = object.getSenderId();
		
		if (conversation != null && !conversation.hasMember(senderId)) {
			// The member subclass follows the conversation type through ConversationFactory, so
			// SMS-type conversations get SmsConversationMember.
			cm = ConversationFactory.createConversationMember(conversation.getType());
			cm.setConversationId(conversation.getConversationId());
			cm.setUserId(senderId);
			if (object.getMessageSenderInfo() != null) {
				cm.setElraniaId(String.valueOf(object.getMessageSenderInfo().getElraniaId()));
			}
			
			conversation.addMember(cm);
			
			// The broadcast is sent only when a member was actually added.
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_CONVERSATION_MEMBER_CHANGED));
		}
		
		return cm;
	}
	
	/**
	 * Builds a one-to-one conversation whose id and user id are both the given user id; the
	 * secretary id and the ids "20000" and "20001" get types 4, 8 and 9, any other id keeps the
	 * type Conversation starts with.
	 */
	public static Conversation createConversation(String userid) {
		TZLog.d(tag, "ChatMgr...CreateNewConversation===userid=" + userid);
		Conversation conv = new Conversation();
		conv.setConversationId(userid);
		conv.setConversationUserId(userid);
		if(userid.equals(UtilSecretary.SECRETARY_ID)){
			conv.setType(4);
		}else if(userid.equals("20000")){
			conv.setType(8);
		}else if(userid.equals("20001")){
			conv.setType(9);
		}
		conv.setGroup(false);
		UnreadManager.getInstance().incrementUnreadNum(userid, 0);
		
		// Added to the in-memory list first and then persisted; every creation helper in this
		// class keeps this order.
		ConversationMgr.getInstance().addConversationToList(conv);
		DatabaseHelper.getInstance().insertConversation(conv);
		
		return conv;
	}
	
	/**
	 * Uses the given id as both conversation id and user id with type 1, and stores groupName as
	 * the private group name although the group flag is false.
	 */
	public static Conversation createFacebookConversation(String fbId, String groupName) {
		TZLog.d(tag, "ChatMgr...CreateNewConversationForFacebook===facebookId=" + fbId);
		Conversation conv = new Conversation();
		conv.setConversationId(fbId);
		conv.setConversationUserId(fbId);
		conv.setType(1);
		conv.setPrivateGroupName(groupName);
		conv.setGroup(false);
		UnreadManager.getInstance().incrementUnreadNum(fbId, 0);
		
		ConversationMgr.getInstance().addConversationToList(conv);
		DatabaseHelper.getInstance().insertConversation(conv);
		
		return conv;
	}
	
	/**
	 * Unlike the other creators it sets no type; it stores owner, user count and version, and adds
	 * no members (updateConversationByGroup adds them through saveConversationMembers).
	 */
	public static Conversation createGroupConversation(String groupId, String groupOwnerId, int groupUserCount, int groupVersion) {
		TZLog.i(tag, "ChatMgr...CreateNewConversationForGroup===userid=" + groupId);
		Conversation conv = new Conversation();
		conv.setConversationId(groupId);
		conv.setConversationUserId(groupId);
		conv.setGroup(true);
		conv.setGroupOwnerId(groupOwnerId);
		conv.setUserCount(groupUserCount);
		conv.setGroupVersion(groupVersion);
		
		UnreadManager.getInstance().incrementUnreadNum(groupId, 0);
		
		ConversationMgr.getInstance().addConversationToList(conv);
		DatabaseHelper.getInstance().insertConversation(conv);
		
		return conv;
	}


	public static void handleExistingConversation(DTMessage object, boolean shouldNotifyRefreshUI, int isRead) {
		TZLog.i(tag, "ExistConversation");
		
		boolean isGroup = object.isGroupChat();
		// The message's conversation user id is the lookup key and also becomes the message's
		// conversation id.
		String conversationId = object.getConversationUserId();

		Conversation conv = ConversationMgr.getInstance().getConversation(conversationId);
		
		object.setConversationId(conversationId);
		
		
		object.setIsRead(isRead);
		
		if ((BOOL.TRUE == isRead) && (298 != object.getMsgType())) {
			ToolsForNotification.cancelNotificationMessage(object);
		}
		
		// The stored timestamp is the local clock at handling time, set before updateWithMessage
		// reads the message.
		object.setMsgTimestamp(System.currentTimeMillis());
		// A conversation missing from ConversationMgr is tolerated: the message is still counted,
		// dispatched and stored.
		if (conv != null) {
			conv.updateWithMessage(object);
		}

		// Read messages send a read notify to the peer; unread ones raise the unread count
		// instead.
		if(BOOL.TRUE == isRead) {
			// offline messages older than the last logout get no read notify
			if (!object.isOffline() || object.getMsgTime() >= UnreadManager.getInstance().getLastLogoutTime()) {
				ChatMgr.getInstance().sendReadNotifyMsgForChat(object);
			}
		}
		else {
			TZLog.i(tag, "UnreadMgr...ExistConversation...object.isMsgIsLocal()=" 
					+ object.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue()));

			TZLog.i(tag, "ExistConversation, isSentMsg:" 
					+ object.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue()));
			
			TZLog.i(tag, "ExistConversation, isTipMessage:" + object.isTipMessage());
			// Only notifiable messages count as unread, and each one adds exactly 1 under its
			// message type.
			if (MessageFactory.isNotifiableMessage(object)) {
				UnreadManager.getInstance().addUnreadNumByType(conversationId, 1, object.getMsgType());
				DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
				
				TZLog.i(tag, "UnreadMgr...ExistConversation...msgId=" + object.getMsgId());
			}

		}

		if(isGroup) {
			// The sender is auto-added as a member only for group conversations of type 0.
			if (conv != null && conv.getType() == 0) {
				ConversationMember cm = createMemberForSender(object, conv);
				if (cm != null) {
					DatabaseHelper.getInstance().insertConversationManager(cm);
				}
			}
		}
		
		if (shouldNotifyRefreshUI) {
			UiEventDispatcher.getInstance().dispatchRefreshUI(281, object);
		}

		// The message is stored last, after the in-memory updates and UI dispatch, followed by an
		// asynchronous conversation timestamp update.
		DatabaseHelper.getInstance().insertMessage(object);
		DatabaseHelper.getInstance().updateConversationTimestampAsync(object);
	}


	/**
	 * Same flow as handleExistingConversation without read or unread handling and without UI
	 * dispatch; the conversation must already exist, since conv is used without a null check.
	 */
	public static void handleMessageForConversation(DTMessage object) {
		String conversationId = object.getConversationUserId();
		Conversation conv = ConversationMgr.getInstance().getConversation(conversationId);
		object.setConversationId(conv.getConversationId());

		object.setMsgTimestamp(System.currentTimeMillis());
		conv.updateWithMessage(object);

		// Tests the message's conversation type rather than the conversation's own type.
		if (object.isGroupChat() && object.getConversationType() == 0) {
			ConversationMember cm = createMemberForSender(object, conv);
			
			if (cm != null) {
				DatabaseHelper.getInstance().insertConversationManager(cm);
			}
		}

		DatabaseHelper.getInstance().insertMessage(object);
		DatabaseHelper.getInstance().updateConversationTimestampAsync(object);
	}


	public static boolean isSameUser(String remoteUserId, String conversationId) {
		return ConversationMemberUtil.isMemberOfConversation(remoteUserId, conversationId);
	}


	/**
	 * Answers by a message lookup through MessageDbQuery.isMessageExist, passing msgId and self
	 * through unchanged.
	 */
	public static boolean isSameNumber(String msgId, String self) {
		return MessageDbQuery.isMessageExist(msgId, self);
	}


	/**
	 * Builds a fresh Conversation entirely from the message's fields rather than looking one up in
	 * ConversationMgr.
	 */
	public static void handleReceivedConversation(DTMessage msg, boolean shouldNotifyRefreshUI) {
		boolean isGroup = msg.isGroupChat();
		msg.setConversationId(msg.getConversationUserId());

		msg.setIsRead(msg.getIsRead());

		msg.setMsgTimestamp(System.currentTimeMillis());
		Conversation con = new Conversation();
		
		con.setConversationId(msg.getConversationUserId());
		con.setConversationUserId(msg.getConversationUserId());
		con.setType(msg.getConversationType());
		con.setGroup(msg.isGroupChat());
		if (isGroup) {
			con.setGroupVersion(msg.getGroupVersion());
		}
		
		// The conversation is updated from the message before it is added to the list, so the
		// listed object already carries the message.
		con.updateWithMessage(msg);
		
		if (AccountManager2.getInstance().getUserIdValue() != null) {
			TZLog.i(tag, "ReceiveNewConversation, isSentMsg:" 
					+ msg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue()));
		}
		
		TZLog.i(tag, "ReceiveNewConversation, isTipMessage:" + msg.isTipMessage());
		
		ConversationMgr.getInstance().addConversationToList(con);
		
		// For a notifiable message, isRead 0 adds one unread of the message's type, 1 calls
		// incrementUnreadNum with 0, and any other value changes no count.
		if (MessageFactory.isNotifiableMessage(msg)) {
			if (msg.getIsRead() == 0) {
				UnreadManager.getInstance().addUnreadNumByType(con.getConversationId(), 1, msg.getMsgType());
				DTApplication.getInstance().sendBroadcast(
						new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
			} else if (msg.getIsRead() == 1) {
				UnreadManager.getInstance().incrementUnreadNum(con.getConversationId(), 0);
			}
			
			TZLog.i("Talkwave", "UnreadMgr...ReceiveNewConversation...msgId=" + msg.getMsgId());
		}
		
		if (isGroup) {
			if (con.getType() == 0) {
				
				ConversationMember cm = createMemberForSender(msg, con);
				if (cm != null) {
					DatabaseHelper.getInstance().insertConversationManager(cm);
				}
			}
		}
		
		if (shouldNotifyRefreshUI) {
			UiEventDispatcher.getInstance().dispatchRefreshUI(281, msg);
		}
		
		TZLog.i(tag, "ChatMgr...ReceiveNewConversation===userid=" + msg.getConversationUserId());
		DatabaseHelper.getInstance().insertMessage(msg);
		// Here the conversation row is inserted after the message, whereas the creation helpers
		// insert it right away.
		DatabaseHelper.getInstance().insertConversation(con);
	}


	/**
	 * Each Preconditions check is followed by its own early return, so whether or not the check
	 * throws, bad input leaves the method with no changes.
	 */
	public static void addSmsConversationMembers(Conversation con, ArrayList<String> phoneNumberList) {
		Preconditions.checkNotNull("con should not be null", con);
		if (con == null) {
			return;
		}

		Preconditions.checkNotNull("phoneNumberList should not be null", phoneNumberList);
		if (phoneNumberList == null) {
			return;
		}
		
		Preconditions.checkState("phoneNumberList size should not be 0", phoneNumberList.size() > 0);
		if (phoneNumberList.size() == 0) {
			return;
		}
		
		// Numbers already present are skipped, so a repeated call with the same list adds nothing;
		// each new member gets an empty Elrania id and user name and is inserted at once.
		for (String phoneNumber : phoneNumberList) {
			if (!con.hasMember(phoneNumber)) {
				ConversationMember cm = ConversationFactory.createConversationMember(con.getType());
				cm.setConversationId(con.getConversationId());
				cm.setUserId(phoneNumber);
				TZLog.d(tag, "addSMSConversationMembers phoneNumber = " + phoneNumber + " into sms conversation");
				cm.setElraniaId("");
				cm.setUserName("");
				
				con.addMember(cm);
				DatabaseHelper.getInstance().insertConversationManager(cm);
			}
		}
	}


	public static Conversation createPstnSmsGroupConversation(long groupId, int groupType) {
		// The conversation id is the group id in decimal, e.g. 42 gives "42".
		String conversationId = String.valueOf(groupId);
		
		TZLog.d(tag, "createPstnSmsGroupConversation groupId " + conversationId);
		
		Conversation con = new SmsConversation();
		
		// an unknown group type keeps the default conversation type
		int type = 5;
		
		// Maps group type to conversation type: 7 gives 5, 9 gives 6 and 8 gives 7.
		switch (groupType) {
		case 7:
			type = 5;
			break;
		case 9:
			type = 6;
			break;
		case 8:
			type = 7;
			break;
		default:
			// Passing false makes Preconditions report the unknown group type.
			Preconditions.checkState("createPstnSmsGroupConversation Unknown group type " + groupType, false);
			break;
		}
		
		con.setType(type);
		con.setConversationId(conversationId);
		con.setGroup(true);
		con.setConversationUserId(conversationId);

		ConversationMgr.getInstance().addConversationToList(con);
		DatabaseHelper.getInstance().insertConversation(con);

		return con;
	}
	
	
	public static Conversation createSmsConversation(String privatePhoneNumber, String targetPhoneNumber) {
		// Unpinned, so the id comes from makeSmsConversationId instead of the fixed pinned id.
		return createSmsConversationInternal(false, privatePhoneNumber, targetPhoneNumber);
	}
	
	public static Conversation createSmsGroupConversation(String privatePhoneNumber, ArrayList<String> phoneNumberList) {
		TZLog.i(tag, "createSMSGroupConversation privatePhoneNumber = " + privatePhoneNumber);
		Preconditions.checkState("targetPhoneNumber list size > 0", phoneNumberList.size() > 0);

		GroupConversation con = new GroupConversation();
		// makeSmsGroupConversationId sorts phoneNumberList in place, so the phone numbers, user
		// count and members below all use the sorted list, as does the caller's list afterwards.
		String conversationId = makeSmsGroupConversationId(privatePhoneNumber, phoneNumberList);
		con.setOwnerId(privatePhoneNumber);
		con.addPhoneNumbers(phoneNumberList);
		con.setConversationId(conversationId);
		con.setConversationUserId(conversationId);
		con.setGroup(true);
		con.setUserCount(phoneNumberList.size());

		ConversationMgr.getInstance().addConversationToList(con);
		// Members are added after the conversation is listed but before its row is inserted.
		addSmsConversationMembers(con, phoneNumberList);
		DatabaseHelper.getInstance().insertConversation(con);

		Preconditions.checkState("targetPhoneNumber size > 0", con.getPhoneNumbers().size() > 0);

		return con;
	}


	/**
	 * Unlike the two bulk removers below, it also rewrites the user count to the remaining member
	 * count, e.g. 5 members become 4, in memory and in the database.
	 */
	public static void removeConversationMember(Conversation conv, String userId) {
		ArrayList<ConversationMember> members = conv.getMembers();

		if (members != null) {
			int preCount = members.size();

			ConversationMember cm = conv.findMember(userId);
			if (cm != null) {
				members.remove(cm);
				DatabaseHelper.getInstance().deleteConversationManager(cm);
				
				int afterCount = members.size();
				conv.setUserCount(afterCount);
				DatabaseHelper.getInstance().updateConversationUserCount(afterCount, conv.getConversationId());
			}
		}
	}


	/**
	 * Members are matched by the string form of each item's user id; null items are skipped, user
	 * count is left as it is, and an empty list returns before anything is read.
	 */
	public static void removeContactMembers(Conversation conv, ArrayList<ContactListItemModel> list) {
		if (list.size() <= 0) {
			return;
		}
		ArrayList<ConversationMember> members = conv.getMembers();

		if (members != null) {
			for (ContactListItemModel item : list) {
				Preconditions.checkNotNull("deleteConversationMemberForDelete item should not be null", item);
				if (item == null) {
					continue;
				}

				ConversationMember cm = conv.findMember(String.valueOf(item.getUserId()));
				if (cm != null) {
					members.remove(cm);
					DatabaseHelper.getInstance().deleteConversationManager(cm);
				}
			}
		}
	}


	/**
	 * Same as removeContactMembers but matches the given user id strings directly.
	 */
	public static void removeMembersById(Conversation conv, ArrayList<String> userIds) {
		if (userIds.size() <= 0) {
			return;
		}
		ArrayList<ConversationMember> members = conv.getMembers();

		if (members != null) {
			for (String userId : userIds) {
				Preconditions.checkNotNull("deleteConversationMemberForDelete user id should not be null", userId);
				if (userId == null) {
					continue;
				}

				ConversationMember cm = conv.findMember(userId);
				if (cm != null) {
					members.remove(cm);
					DatabaseHelper.getInstance().deleteConversationManager(cm);
				}
			}
		}
	}


	public static Conversation createSmsConversationInternal(boolean pinPhoneNumber, String privatePhoneNumber,
			String targetPhoneNumber) {
		TZLog.i(tag, "createSMSConversation privatePhoneNumber = " + privatePhoneNumber + " targetPhoneNumber = "
				+ targetPhoneNumber);

		// A GroupConversation is used even for this one-to-one SMS chat, with the group flag false
		// and a user count of 1.
		GroupConversation con = new GroupConversation();
		// The id joins both numbers with a bar, e.g. "111" and "222" give "111|222"; pinning
		// replaces it below.
		String conversationId = makeSmsConversationId(privatePhoneNumber, targetPhoneNumber);
		if (pinPhoneNumber) {
			// pinned conversations share one fixed id
			con.setType(10);
			conversationId = "30000";
		}
		con.setConversationId(conversationId);
		con.setConversationUserId(conversationId);
		con.setGroup(false);

		con.setOwnerId(privatePhoneNumber);
		con.setUserCount(1);
		con.addPhoneNumber(targetPhoneNumber);

		ConversationMgr.getInstance().addConversationToList(con);
		DatabaseHelper.getInstance().insertConversation(con);

		return con;
	}


	public static String makeSmsConversationId(String privatePhoneNumber, String targetPhoneNumber) {
		// 15 is only the initial capacity; longer numbers grow the builder.
		StringBuilder builder = new StringBuilder(15);
		builder.append(privatePhoneNumber).append("|").append(targetPhoneNumber);

		return builder.toString();
	}


	public static String makeSmsGroupConversationId(String privatePhoneNumber, ArrayList<String> targetPhoneNumbers) {
		// Sorting in place makes the id independent of input order: ["2","1"] and ["1","2"] both
		// join to "12".
		Collections.sort(targetPhoneNumbers);

		String targetPhoneNumberUnion = "";
		for (String phoneNumber : targetPhoneNumbers) {
			targetPhoneNumberUnion += phoneNumber;
		}
		// The two 32-bit hash codes are widened to the UUID's high and low longs; joining with no
		// separator means ["1","23"] and ["12","3"] both give "123" and so the same id.
		UUID uuid = new UUID(privatePhoneNumber.hashCode(), targetPhoneNumberUnion.hashCode());

		TZLog.d(tag, "privatePhoneNumber = " + privatePhoneNumber + " targetPhoneNubmerUnion = " + targetPhoneNumberUnion);
		TZLog.d(tag, "privatePhoneNumber.hashCode() = " + privatePhoneNumber.hashCode()
					 + " targetPhoneNubmerUnion.hashCode() = " + targetPhoneNumberUnion.hashCode());
		String ret = uuid.toString();
		TZLog.d(tag, "makeSMSGroupConversationId conversaitonId = " + ret);

		return ret;
	}


	public static void saveConversationMembers(Conversation convesation, ArrayList<ContactListItemModel> list) {
		if (list.size() <= 0) {
			return;
		}

		// Members already present are skipped, and the current account is never added to its own
		// conversation.
		for (ContactListItemModel clim : list) {
			String userId = String.valueOf(clim.getUserId());
			if (!convesation.hasMember(userId)) {
				ConversationMember cm = ConversationFactory.createConversationMember(convesation.getType());
				cm.setConversationId(convesation.getConversationId());
				cm.setUserId(userId);
				cm.setElraniaId(String.valueOf(clim.getElraniaId()));

				if (AccountManager2.getInstance().getUserIdValue().equals(userId)) {
					TZLog.i(tag, tag + "...saveConversationMember...UserId=Me");
				} else {
					{
						convesation.addMember(cm);
						DatabaseHelper.getInstance().insertConversationManager(cm);
					}
				}
			}
		}
	}


	/**
	 * Clears the chat's messages as the Messages row's "Delete all messages" does, and empties the
	 * open chat's list (the chat settings' conversation is ChatMgr's current one).
	 */
	public static void clearConversationHistory(Conversation conversation) {
		ConversationMgr.getInstance().deleteConversationAndMessage(conversation);
		ChatMgr.getInstance().clearMessages();
		EventBus.getDefault().post(new RefreshMessageListForForwardEvent(conversation.getConversationId()));
	}

	/**
	 * Shows a yes/no dialog on the current activity and does nothing when there is no activity, it
	 * is finishing, or the app is in the background.
	 */
	public static void confirmDeleteConversation(final Conversation conversation) {
		DTActivity activity = DTApplication.getInstance().getCurrentActivity();
		final Conversation con = conversation;
		Preconditions.checkNotNull("currentActivity should not be null", activity);
		if (activity == null || activity.isFinishing() || DTApplication.getInstance().isAppInBackground()) {
			return;
		}
		// The conversation's title name is put into the dialog text.
		String name = ToolsForMessage.GetTitleNameForMessage(conversation);

		CustomDialog.createTwoButtonDialog(
				activity,
				activity.getString(R.string.messages_delete_dialog_title),
				activity.getString(R.string.messages_delete_dialog_content, name),
				null,
				activity.getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the yes button deletes the conversation and its messages, then
						// sends the group conversation state broadcast for its id.
						ConversationMgr.getInstance().deleteConversationAndMessage(con);
						ConversationMgr.getInstance().sendGroupConversationStateBroadcast(con.getConversationId());
					}
				},
				activity.getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}


	/**
	 * Acts only on group type 6: creates the conversation with its members when ConversationMgr
	 * has none for the group id, otherwise updates version, user count and owner.
	 */
	public static void updateConversationByGroup(GroupModel groupModel) {
		if (groupModel == null) {
			return;
		}
		if (groupModel.getGroupType() != 6) {
			return;
		}

		Conversation conv = null;
		String groupId = String.valueOf(groupModel.getGroupId());
		
		conv = ConversationMgr.getInstance().getConversation(groupId);
		
		if (conv == null) {
			TZLog.i(tag, "updateConversationByGroup conversation is null create it");
			// A null user list counts as 0 users.
			int userCount = 0;
			if (groupModel.getAllUserList() != null) {
				userCount = groupModel.getAllUserList().size();
			}
			conv = createGroupConversation(groupId, String.valueOf(groupModel.getGroupOwnerId()),
					userCount, (int)groupModel.getGroupVersion());
			if (groupModel.getAllUserList() != null) {
				saveConversationMembers(conv, groupModel.getAllUserList());
			}
		} else {
			TZLog.i(tag, "updateConversationByGroup update the conversation info");
			int userCount = 0;
			if (groupModel.getAllUserList() != null) {
				userCount = groupModel.getAllUserList().size();
			}
			// The existing case writes both the conversation's group info and the group's version
			// and count, then mirrors the same values into the in-memory conversation.
			ContactDbManager.updateConversationGroupInfo(null, (int) groupModel.getGroupVersion(), userCount, groupId, String.valueOf(groupModel.getGroupOwnerId()));
			ContactDbManager.updateGroupVersionAndCount((int)groupModel.getGroupVersion(), userCount, groupModel.getGroupId());
			conv.setGroupVersion((int)groupModel.getGroupVersion());
			conv.setUserCount(userCount);
			conv.setGroupOwnerId(String.valueOf(groupModel.getGroupOwnerId()));
		}
	}
	
}
