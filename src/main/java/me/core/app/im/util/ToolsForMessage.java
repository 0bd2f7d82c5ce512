/*
 * Resolves display names and titles for users, groups, SMS and hybrid group conversations. Each
 * resolver tries local sources in its own fixed order: contacts, followers, stored profiles, the
 * name cache, unknown and deactivated users and the block list, ending with a localized
 * unknown-user string. The title methods branch on conversation type and group type, then call
 * down into the per-user name chains and into the shared helpers GetTitleNameForMessageAndChat,
 * GetTitleNameForMessageOrHistory and GetConversationMemberListName. The file also checks whether
 * a message's media files exist on disk and classifies files by name suffix. It measures message
 * storage from the dt_message table and from a scan of the message folder, then reports the totals
 * in one EventBus event posted from MainLooperThread. Voice playback is gated on call and
 * push-to-talk state before a message is marked read and played.
 */
package me.core.app.im.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import app.group.GroupServiceManager;
import app.talk.TalkManager;
import app.tips.ElraniaTipsManager;
import conversationtype.ConversationTypes;
import follow.FollowListManager;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import app.callhistory.db.MessageDbQuery;
import org.greenrobot.eventbus.EventBus;
import grouptype.GroupTypeUtil;
import profile.UserProfileManager;
import me.core.app.im.call.CallManager;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.GetMessageSizeEvent;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DeactiveUserMgr;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.ptt.PushToTalkManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

/**
 * Messages related tools
 */
public class ToolsForMessage {
    private static final String tag = "ToolsForMessage";
    
	/**
	 * Selectors for GetTitleNameForMessageAndChat. They choose whose id is resolved (the
	 * conversation user or the group owner) or ask for a joined member list. Any other value
	 * yields the unknown-user string.
	 */
	public static final int NameForNotGroup = 1;
	public static final int NameForPrivateGroupOwner = 2;
	public static final int NameForPrivateGroupNotOwner =3;
	public static final int NameForPublicGroup = 4;
	/**
	 * Results of checkFileType. NULL_TYPE covers null or empty names and names that match no
	 * suffix list.
	 */
	public static final int NULL_TYPE = 0;
	public static final int PHOTO_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int VOICE_TYPE = 3;

    /**
     * Shared across calls. getVideoVoiceFileList only appends to this list, so a second scan of
     * the same folder adds each path again unless a caller clears the list first.
     */
    public static List<String> mVideoVoiceFileList = new ArrayList<String>();
    /**
     * Suffixes that checkFileType compares against the lower-cased file name, photo list first.
     * The voiceType entries are whole file-name endings rather than extensions.
     */
    public static String[] photoType = new String[]{".jpg", ".jpeg", ".png", ".bmp"};
    public static String[] videoType = new String[]{".3gp", ".mp4", ".flv"};
    public static String[] voiceType = new String[]{"voe-msg.tmp", "voe-msg-2.tmp"};
    
    /**
     * Per-instance lists, filled only by getFileList, unlike the static list above.
     */
    private List<String> mVideoList = new ArrayList<String>();
    private List<String> mVoiceList = new ArrayList<String>();

    /**
     * Resolves the conversation by id and delegates. A missing conversation reaches the overload
     * as null and yields the unknown-user string.
     */
    public static String GetConversationMemberListName(String conversationId) {
    	Conversation conv = ConversationMgr.getInstance().getConversation(conversationId);

    	
    	return GetConversationMemberListName(conv); 
    }
    	
    /**
     * Prefers the contact-list entry, then the unknown-user record, and returns 0 when neither
     * knows the user. A contact's stored id is returned as is, even when it is 0.
     */
    public static long GetElraniaId(long userId) {
    	long elraniaId = 0;
    	
    	ContactListItemModel model = ContactDataManager.getInstance().getContactByUserId(userId);
		if (model != null) {
			return model.getElraniaId();
		}
		
		DTContact contact = UnknownUserManager.getInstance().getContact(userId);
		if (contact != null) {
			elraniaId = contact.getElraniaId();
		}
		
		return elraniaId;
    }

    /**
     * Tries sources in this order: contact display name, name cache, follower, stored profile full
     * name, unknown-user display name, labelled Elrania id, deactivated-user name. Each step runs
     * only while name is still null, so an empty string from an earlier source stops the chain and
     * is returned. The result can be null.
     */
    public static String GetNameForHistoryUserId (Long userId) {
		String name = null;		
		
		ContactListItemModel model = ContactDataManager.getInstance().getContactById(userId);
		if (model != null) {
			name = model.getDisplayName();
		}		
		
		if (name == null) {
			name = ContactNameCache.getInstance().getName(userId);
		}
		
		if (name == null) {
			DTFollowerInfo followerInfo = FollowListManager.getInstance().findFollower(userId);
			if (followerInfo != null) {
				name = followerInfo.displayName;
			}
		}
		
		if (name == null) {
			DTUserProfileInfo profile = ContactDbManager.getDtUserProfile(userId);
			if (profile != null) {
				if (profile.getFullName() != null && !"".equals(profile.getFullName())) {
					name = profile.getFullName();
				}
			}
		}
		
		if (name == null) {
			String strElraniaId = DTApplication.getInstance().getString(R.string.elrania_id);
			DTContact contact = UnknownUserManager.getInstance().getContact(userId);
			if (contact != null) {
				if (contact.getDisplayName() != null && !"".equals(contact.getDisplayName())) {
					name = contact.getDisplayName();
				}else {
					UserProfileManager.updateHistoryName(userId);
				}
				
				if (name == null) {
					if (contact.getElraniaId() > 0) {					
						// The label string and the id are joined with no separator, unlike
						// GetNameForUserId, which inserts a space.
						name = strElraniaId + contact.getElraniaId();
					}
				}
			}			
		}
		
		if (name == null) {
			name = DeactiveUserMgr.getSharedInstance().getLocalName(String.valueOf(userId));
		}
		
		return name;
	}
    
	
	
	/**
	 * General name lookup. The order is: contact, follower, profile full name, unknown-user
	 * display name, name cache, labelled id, deactivated name, block-list name, then the
	 * unknown-user string. Unlike GetNameForHistoryUserId, the later steps test for null or empty,
	 * so an empty name from one source still lets the next one run.
	 */
	public static String GetNameForUserId(Long userId) {
		String name = null;		
		
		ContactListItemModel model = ContactDataManager.getInstance().getContactById(userId);
		if (model != null) {
			name = model.getDisplayName();
		}
		
		if (name == null) {
			DTFollowerInfo followerInfo = FollowListManager.getInstance().findFollower(userId);
			if (followerInfo != null) {
				name = followerInfo.displayName;
			}
		}
		
		if (name == null) {
			DTUserProfileInfo profile = ContactDbManager.getDtUserProfile(userId);
			if (profile != null) {
				if (profile.getFullName() != null && !"".equals(profile.getFullName())) {
					name = profile.getFullName();
				}
			}
		}
		
		// A non-empty display name on the unknown-user record is returned at once, before the name
		// cache is consulted.
		if (name == null || name.isEmpty()) {			
			DTApplication.getInstance().getString(R.string.elrania_id);
			DTContact contact = UnknownUserManager.getInstance().getContact(userId);
			if (contact != null) {
				if (contact.getDisplayName() != null && !contact.getDisplayName().isEmpty()) {
					return contact.getDisplayName();
				}else {
					// No display name on the unknown-user record, so a refresh is requested and
					// the chain continues with the name cache.
					UserProfileManager.updateHistoryName(userId);
				}
			}else {
				TZLog.d(tag, "GetNameForUserId...Unknown contact == null");
			}			
		} else {
			TZLog.d(tag, "GetNameForUserId...Elrania name =" + name);
		}
		
		if (name == null || name.isEmpty()) {
			name = ContactNameCache.getInstance().getName(userId);
		}
		
		// Here the label and the id are separated by a space, and the method returns at once when
		// the id is positive.
		if (name == null || name.isEmpty()) {	
			String strElraniaId = DTApplication.getInstance().getString(R.string.elrania_id);
			DTContact contact = UnknownUserManager.getInstance().getContact(userId);
			if (contact != null) {
				if (contact.getElraniaId() > 0) {					
					return  strElraniaId + " " + contact.getElraniaId();
				}
			}			
		}
		
		if (name == null || name.isEmpty()) {
			name = DeactiveUserMgr.getSharedInstance().getLocalName(String.valueOf(userId));
			TZLog.d(tag, "GetNameForUserId...Deactive name =" + name);
		}
		
		if (name == null || name.isEmpty()) {
			name = BlockListManager.getInstance().getBlockUserDisplayName(userId);
		}
		
		// Last resort, reached only after every other source gave null or empty.
		if (name == null || name.isEmpty()) {
			name = UnknownUserManager.getInstance().getUnknownUserString();
			TZLog.d(tag, "GetNameForUserId...Unknown name =" + name);
		}
		
		return name;
	}
	
	/**
	 * Call-screen order: name cache first, then the full GetNameForUserId chain. The later steps
	 * run only if that chain yields null. They retry the unknown-user display name, a space-less
	 * id label, the deactivated name and the unknown-user string.
	 */
	public static String GetNameForUserIdForCallActivity(Long userId) {
		String name = null;		
		name = ContactNameCache.getInstance().getName(userId);
		
		if (name == null ) {
			name = GetNameForUserId(userId);
		}

		if (name == null) {
			String strElraniaId = DTApplication.getInstance().getString(R.string.elrania_id);
			DTContact contact = UnknownUserManager.getInstance().getContact(userId);
			if (contact != null) {
				if (contact.getDisplayName() != null && !"".equals(contact.getDisplayName())) {
					name = contact.getDisplayName();
				}else {
					if (contact.getElraniaId() > 0) {					
						name = strElraniaId + contact.getElraniaId();
					}
				}				
			}			
		}
		
		if (name == null) {
			name = DeactiveUserMgr.getSharedInstance().getLocalName(String.valueOf(userId));
		}		
		
		if (name == null) {
			name = UnknownUserManager.getInstance().getUnknownUserString();
		}
		
		return name;
	}
	
	/**
	 * Chat-title order for one-to-one chats: contact, profile full name, name cache, follower,
	 * unknown-user display name or id label, deactivated name. Only the follower step and the
	 * final check also treat an empty name as missing. The final check turns null or empty into
	 * the unknown-user string.
	 */
	public static String GetNameForUserIdForChatNameForNotGroup(Long userId) {
		String name = null;		
		
		ContactListItemModel model = ContactDataManager.getInstance().getContactById(userId);
		if (model != null) {
			name = model.getDisplayName();
		}
		
		if (name == null) {
			DTUserProfileInfo profile = ContactDbManager.getDtUserProfile(userId);
			if (profile != null) {
				if (profile.getFullName() != null && !"".equals(profile.getFullName())) {
					name = profile.getFullName();
				}
			}
		}
		
		if (name == null) {
			name = ContactNameCache.getInstance().getName(userId);
		}
		
		if (name == null || name.isEmpty()) {
			DTFollowerInfo followerInfo = FollowListManager.getInstance().findFollower(userId);
			if (followerInfo != null) {
				name = followerInfo.displayName;
			}
		}
		
		if (name == null) {			
			String strElraniaId = DTApplication.getInstance().getString(R.string.elrania_id);
			DTContact contact = UnknownUserManager.getInstance().getContact(userId);
			if (contact != null) {
				if (contact.getDisplayName() != null && !"".equals(contact.getDisplayName())) {
					name = contact.getDisplayName();
				}else {
					if (contact.getElraniaId() > 0) {					
						name = strElraniaId + contact.getElraniaId();
					}
				}			
			}			
		}
		
		if (name == null) {
			name = DeactiveUserMgr.getSharedInstance().getLocalName(String.valueOf(userId));
		}
		
		if (name == null || name.isEmpty()) {
			return UnknownUserManager.getInstance().getUnknownUserString();
		}
		
		return name;
	}
	
	/**
	 * Falls back to the bare numeric Elrania id without a label, then to the unknown-user string.
	 */
	public static String GetNameForUserIdForVoiceDialog(Long userId) {
		String name = null;		
		
		name = ContactNameCache.getInstance().getName(userId);
		
		// After the cache, only the unknown-user record is consulted; contacts, followers and
		// profiles are not.
		if (name == null) {			
			DTContact contact = UnknownUserManager.getInstance().getContact(userId);
			if (contact != null) {				
				if (contact.getElraniaId() > 0) {					
					name =String.valueOf(contact.getElraniaId());
				}
			}			
		}
		
		if (name == null) {
			return UnknownUserManager.getInstance().getUnknownUserString();
		}
		
		
		return name;
	}
	
	/**
	 * Builds a call title. A contact gives its display name. Groups of type 1 or 6 use the group's
	 * display name, and other groups list their members. Users found in neither go through their
	 * unknown-user record, then GetNameForUserId, a formatted phone number and a labelled id. With
	 * no unknown-user record, the conversation title is used, or the unknown-user string if no
	 * conversation exists.
	 */
	public static String GetNameTitleForCall(long userId) {
		String nameForTitle = "";
		
		DTContact contact = ContactUtil.findInGroupsOrContacts(userId);
		
		if (contact != null) {
			//is a contact or group
			if (!contact.isGroup()) {  //is contact
				nameForTitle = contact.getDisplayName();
			}else {                   //is group				
				if (GroupTypeUtil.getGroupType(userId) == 1 
						|| GroupTypeUtil.getGroupType(userId) == 6){
					nameForTitle = contact.getDisplayName();
				}else {
					nameForTitle = GetConversationMemberListName(String.valueOf(userId));
				}
			}
		}else {
			//is in unknown user manager.
			DTContact unknownContact = UnknownUserManager.getInstance().getContact(userId);
			if (unknownContact != null) {  
				if (unknownContact.getDisplayName() != null && !"".equals(unknownContact.getDisplayName())) {
					nameForTitle = unknownContact.getDisplayName();
				}
				else {
					String strName = ToolsForMessage.GetNameForUserId(userId);
					
					// The phone and id fallbacks run only when GetNameForUserId returns null.
					if (strName != null) {
						nameForTitle = strName;
					}else if (unknownContact.getPhoneNumber() != null && ! unknownContact.getPhoneNumber().isEmpty()) {
						nameForTitle = DtUtil.getFormatedPhoneNumber(unknownContact.getPhoneNumber());
					}else if (unknownContact.getElraniaId() > 0){
						nameForTitle = DTApplication.getInstance().getString(R.string.elrania_id) + unknownContact.getElraniaId();
					}else {
						nameForTitle = UnknownUserManager.getInstance().getUnknownUserString();
					}
						
				}
			}else {
				Conversation conversation = ConversationMgr.getInstance().getConversation(String.valueOf(userId));
				if (conversation != null) {
					nameForTitle = ToolsForMessage.GetTitleNameForMessageOrHistory(conversation);
				}else {
					TZLog.e(tag, "GetNameTitleForCall can't get conversation");
					nameForTitle = UnknownUserManager.getInstance().getUnknownUserString();
				}
			}
		}				
		
		return nameForTitle;
	}
	
	/**
	 * Chooses a title by conversation type. Type 1 gives the private group name, 3 the SMS
	 * participants, hybrid group types their group title and 4 a fixed secretary title. Other
	 * groups branch on group type, and anything else is a one-to-one chat named after its numeric
	 * conversation id.
	 */
	public static String GetTitleNameForChat(Conversation conversation) {
		Preconditions.checkNotNull("GetTitleNameForChat conversation should not be null", conversation);
		if (conversation == null) {
			return UnknownUserManager.getInstance().getUnknownUserString();
		}
		if(conversation.getType() == 1) {
    		String nameForChat = conversation.getPrivateGroupName();
    		if (nameForChat == null || nameForChat.isEmpty()) {
    			return UnknownUserManager.getInstance().getUnknownUserString();
			}
    		return nameForChat;
    	}
    	else if (conversation.getType() == 3) {
    		return getSMSConversationTitle(conversation);
    	}
    	else if (ConversationTypes.isHybridGroupType(conversation.getType()) ) {
    		// The cast expects hybrid group conversations to be SmsConversation instances; any
    		// other class throws ClassCastException.
    		return getPstnSmsGroupConversationTitle((SmsConversation)conversation);
    	}
    	else if(conversation.getType() == 4 ) {
    		return DTApplication.getInstance().getString(R.string.secretary_title);
    	}
    	else if (conversation.isGroup()) {
			// Group type drives the title: 2 joins member names, 6 uses the stored group name, 3
			// uses the talk session name, and any other type depends on whether the current user
			// owns the group.
			int nType = GroupTypeUtil.getGroupType(Long.valueOf(conversation.getConversationUserId()));
			TZLog.i(tag, "ChatTitle GetTitleNameForChat groupType " + nType);
			if (nType == 2) {
				 
				return GetTitleNameForMessageAndChat(conversation, NameForPublicGroup);
			}
			if (nType == 6) {
    			String strUserName = getNewGroupTitle(Long.valueOf(conversation.getConversationUserId()));
    			// getNewGroupTitle returns an empty string when no group model exists, so the
    			// private group name is tried next. TextUtils.isEmpty also catches a null from
    			// either source and falls back to the generic group label.
    			if ("".equals(strUserName)) {
    				strUserName = conversation.getPrivateGroupName();
				}
    			if (TextUtils.isEmpty(strUserName)) {
    				return DTApplication.getInstance().getResources().getString(R.string.group);
    			}
    			return strUserName;
			}
			if (nType == 3) {
				return TalkManager.getInstance().getSessionName(conversation.getConversationId());
			}
			String strUserId =  conversation.getGroupOwnerId();
			TZLog.i(tag, "ChatTitle GetTitleNameForChat strOwnerId " + strUserId);
			if (strUserId == null) {
				return UnknownUserManager.getInstance().getUnknownUserString();
			}
    		// For the owner, a conversation whose getValid() is 1 shows its private group name.
    		// Otherwise the owner's name gets the member count appended, e.g. "Ann" with 3 users
    		// gives "Ann(3)". Non-owners see the group label followed by the count in parentheses.
    		if (strUserId.equals(DtAppInfo.getInstance().getUserIdValue())) {
				if (conversation.getValid() == 1) {
					return conversation.getPrivateGroupName();
				}
				String ownerTitleName = GetTitleNameForMessageAndChat(conversation, NameForPrivateGroupOwner);
				String nameForChat = String.format("%s(%s)", ownerTitleName,conversation.getUserCount());
				return nameForChat;
    		}else {
    			String nameForChat = String.format("%s(%s)",DTApplication.getInstance().getString(R.string.group),conversation.getUserCount());
    			return nameForChat;
    		}
    	}
		// A non-numeric conversation id leaves userId at 0, and the name chain then looks up user
		// 0.
		long userId = 0;
		try {
			userId = Long.parseLong(conversation.getConversationId());
		} catch (NumberFormatException e) {
		}
    	return GetNameForUserIdForChatNameForNotGroup(userId) ;
	}
	
	/**
	 * Falls back to the conversation title when the history chain yields null or empty. If that
	 * also fails, or no conversation exists, the unknown-user string is used.
	 */
	public static String GetTitleNameForHistory(long userId) {

		String nameForChat = GetNameForHistoryUserId(Long.valueOf(userId));
		
		if (nameForChat == null || nameForChat.isEmpty()) {
			Conversation conversation = ConversationMgr.getInstance().getConversation(String.valueOf(userId));
			if(conversation != null) {
				nameForChat = GetTitleNameForMessageOrHistory(conversation);
			}
		}
		
		if (nameForChat == null || nameForChat.isEmpty()) {
			nameForChat = UnknownUserManager.getInstance().getUnknownUserString();
		}
		
		return nameForChat;
	}
	
	/**
	 * List title for a conversation. Types 1, 3, hybrid and 4 match GetTitleNameForChat. Types 8
	 * and 9 show the title parsed from the last message's tip content, and 10 shows a fixed
	 * blocked-messages label. Groups of type 6 or 3 use their stored or session names. Every other
	 * case, or an empty result, goes through GetTitleNameForMessageOrHistory.
	 */
	public static String GetTitleNameForMessage(Conversation conversation) {
		Preconditions.checkNotNull("GetTitleNameForMessage conversation should not be null", conversation);
		if (conversation == null) {
			return UnknownUserManager.getInstance().getUnknownUserString();
		}
		
    	if(conversation.getType() == 1) {
    		String groupName = conversation.getPrivateGroupName();
    		if (groupName == null || groupName.isEmpty()) {
    			return UnknownUserManager.getInstance().getUnknownUserString();
			}
    		return groupName;
    	} else if (conversation.getType() == 3) {
    		return getSMSConversationTitle(conversation);
    	}
    	else if (ConversationTypes.isHybridGroupType(conversation.getType()) ) {
    		return getPstnSmsGroupConversationTitle((SmsConversation)conversation);
    	}
    	else if(conversation.getType() == 8 || conversation.getType() == 9) {
    		
    		DTMessage last = conversation.getLastMessage();
    		if (last == null || last.getContent() == null) {
    			// With no last message or no content, the title is an empty string, not the
    			// unknown-user string.
    			return "";
			}    		
    		String lastContent = ElraniaTipsManager.getInstance().parseTipInfo(last.getContent()).title;
    		// Two tip titles arrive as resource key names and are swapped for their localized
    		// strings; any other parsed title is shown as is.
    		if (lastContent.equals("how_to_use_elrania_tips_title")) {
				lastContent = DTApplication.getInstance().getBaseContext().getString(R.string.how_to_use_elrania_tips_title);    		
			}else if (lastContent.equals("how_to_earn_digntone_credits_tips_title")) {
				lastContent = DTApplication.getInstance().getBaseContext().getString(R.string.how_to_earn_digntone_credits_tips_title);    	
			}
    		return lastContent;  
    		
    	}else if (conversation.getType() == 4) {
    		return DTApplication.getInstance().getBaseContext().getString(R.string.secretary_title);
    	}else if (conversation.getType() == 10) {
			return DTApplication.getInstance().getBaseContext().getString(R.string.blocked_messages);
		}

		String senderId = conversation.getConversationUserId();
		// Long.parseLong throws NumberFormatException when the conversation user id is null or not
		// numeric, before any group check runs.
		long longSenderId = Long.parseLong(senderId);
		String nameForChat = "";
		if (conversation.isGroup()) {
			int groupType = GroupTypeUtil.getGroupType(longSenderId);
			if (groupType == 6) {
				nameForChat = getNewGroupTitle(Long.valueOf(conversation.getConversationUserId()));
    			if (nameForChat == null || nameForChat.isEmpty()) {
    				nameForChat = conversation.getPrivateGroupName();
				}
			}
			else if(groupType == 3){
				nameForChat = TalkManager.getInstance().getSessionName(conversation.getConversationId());
			}
		}

		if (nameForChat == null || "".equals(nameForChat)) {
			nameForChat = GetTitleNameForMessageOrHistory(conversation);
		}	

		return nameForChat;

	}
	
	/**
	 * Resolves the name that nameForNotGroupType selects. The ids are parsed with Long.parseLong,
	 * so a non-numeric id in the first two cases throws NumberFormatException.
	 */
	public static String GetTitleNameForMessageAndChat(Conversation conv, int nameForNotGroupType) {
		if (conv == null) {
			return UnknownUserManager.getInstance().getUnknownUserString();
		}
		String titleName = "";
  
    	switch (nameForNotGroupType) {
		case NameForNotGroup:
			String senderId = conv.getConversationUserId();
			titleName  = GetNameForUserId(Long.parseLong(senderId));
			break;
		case NameForPrivateGroupOwner:
			//is private and own.
			String ownId = conv.getConversationUserId();
			 titleName = GetNameForUserId(Long.parseLong(ownId));
			break;
		case NameForPrivateGroupNotOwner:	
			//is private and not own.
			String userId = conv.getGroupOwnerId();
			// Null, empty and the literal text "null" are all treated as having no owner and map
			// to the unknown-user string.
			if (userId == null || "".equals(userId) || "null".equals(userId)) {
				titleName = UnknownUserManager.getInstance().getUnknownUserString();
			}else {
				titleName = GetNameForUserId(Long.parseLong(userId));
			}				
			break;
		case NameForPublicGroup:			
			titleName = GetConversationMemberListName(conv);
			break;

		default:
			titleName = UnknownUserManager.getInstance().getUnknownUserString();
			break;
		}
    		
		return titleName;
	}
	
	/**
	 * Fallback title shared by the message list, history and call titles. Group type 2 joins
	 * member names, and a group with no owner id gets the unknown-user string. When the current
	 * user owns the group, it shows the private group name if getValid() is 1, else a name
	 * resolved from the conversation user id. Other users see the generic group label, and
	 * non-groups use GetNameForUserId.
	 */
	public static String GetTitleNameForMessageOrHistory(Conversation conv) {
		if (conv == null) {
			return UnknownUserManager.getInstance().getUnknownUserString();
		}
		
		if (conv.isGroup()) {  			
			//conv is group
			if (GroupTypeUtil.getGroupType(Long.valueOf(conv.getConversationUserId())) == 2) {
				return GetTitleNameForMessageAndChat(conv, NameForPublicGroup);
			}
			String strOwnerId =  conv.getGroupOwnerId();  
			if (strOwnerId == null) {
				return UnknownUserManager.getInstance().getUnknownUserString();
			}
			if (strOwnerId.equals(DtAppInfo.getInstance().getUserIdValue())) {
				String title = "";
				if (conv.getValid() == 1) {
					return conv.getPrivateGroupName();
				}
				title = GetTitleNameForMessageAndChat(conv, NameForPrivateGroupOwner);
				return title;
			}else {
				String title = DTApplication.getInstance().getResources().getString(R.string.group);
				return title;
			}					

			
			
		}else {
			return GetTitleNameForMessageAndChat(conv, NameForNotGroup);
		}			
	}

	/**
	 * Returns true while the file is within expiredDate days of its last modification, boundary
	 * included, and false for a null or missing file. For example, a file modified at T with
	 * expiredDate 7 stays true until T + 604,800,000 ms. expiredDate*86400 is computed in int
	 * before the 1000L widens it, so it stays exact only up to 24855 days.
	 */
	public static boolean checkFileExpires(File file, int expiredDate) {
		if (file != null && file.exists()) {
			long timeOfFileSaved = file.lastModified()+expiredDate*86400*1000L;
			long now = System.currentTimeMillis();
			if (timeOfFileSaved >= now) {
				return true;
			}
			else
				return false;
		}
		else {
			return false;
		}
		
	}
	
	/**
	 * Same test by path, with the comparison reversed: it returns false once lastModified plus the
	 * window falls strictly before now. Both overloads therefore agree at the boundary.
	 */
	public static boolean checkFileExpires(String filePath, int expiredDate) {
		File file = new File(filePath);
		if (file.exists()) {
			long currentTime = System.currentTimeMillis();
			long modifyTime = file.lastModified();
			long duration = expiredDate*86400*1000L;
			if (modifyTime + duration < currentTime) {
				return false;
			}
		
			return true;
		}

		return false;
	}

    /**
     * Lower-cases the name and checks the suffix lists in photo, video, voice order, returning the
     * first match. For example, "IMG_1.JPG" gives PHOTO_TYPE, "clip.MP4" gives VIDEO_TYPE and
     * "a.txt" gives NULL_TYPE. toLowerCase uses the default locale.
     */
    public static int checkFileType(String name) {
        if (name == null || "".equals(name)) {
            return NULL_TYPE;
        }
        name = name.toLowerCase();

        int type = NULL_TYPE;
        for (int i = 0; i < photoType.length; i++) {
            if (name.endsWith(photoType[i])) {
                return PHOTO_TYPE;
            }
        }
        for (int i = 0; i < videoType.length; i++) {
            if (name.endsWith(videoType[i])) {
                return VIDEO_TYPE;
            }
        }
        for (int i = 0; i < voiceType.length; i++) {
            if (name.endsWith(voiceType[i])) {
                return VOICE_TYPE;
            }
        }
        return type;
    }
    /**
     * Reports whether a message's local media is present. Types 1 and 1048648 count as present
     * without any file check. The first group of sharing types needs both clips in the
     * conversation's download folder, and the second group only the small clip. Type 9 checks the
     * voice file path and 592 the recording model's file. Every other type returns false.
     */
    public static boolean checkMessageFileExists(DTMessage msg) {
        boolean isFileExisted;
        switch (msg.getMsgType()) {
            case 1:
            case 1048648:
            	isFileExisted = true;     	
            	break;
            case 2:
            case 6:
            case 17:
            case 19:
            case 91:
            case 92:
            {
            	// both the small and the big clip must be downloaded
            	DtSharingContentMessage sharingMessage = (DtSharingContentMessage)msg;
            	// Each clip path is the conversation's download folder plus the stored clip file
            	// name, concatenated with no separator added.
            	String smallClipPath = ToolsForAll.GetDownloadPathOfMessage(msg.getConversationId()) + sharingMessage.getSmallClipName();
            	String bigClipPath = ToolsForAll.GetDownloadPathOfMessage(msg.getConversationId()) + sharingMessage.getBigClipName();
                isFileExisted = FileUtil.exists(smallClipPath) && FileUtil.exists(bigClipPath);
            	break;
            }
            case 3:
            case 18:
            case 93:
            {
            	DtSharingContentMessage sharingMessage = (DtSharingContentMessage)msg;
            	String smallClipPath = ToolsForAll.GetDownloadPathOfMessage(msg.getConversationId()) + sharingMessage.getSmallClipName();
                isFileExisted = FileUtil.exists(smallClipPath);
            	break;
            }
            case 9:
        		isFileExisted = FileUtil.exists(((DtVoiceMessage)msg).getVoiceFilePath());
                break;              
            case 592: {
                DtSmsVoicemailMessage voiceMessage = (DtSmsVoicemailMessage)msg;
                // A voicemail without a recording model counts as missing instead of throwing.
                isFileExisted = voiceMessage.getRecordingModel() != null && FileUtil.exists(voiceMessage.getRecordingModel().getFilePath());
            	break;
            }
            default:
            	isFileExisted = false;
            	break;
        }
        
        return isFileExisted;
    }
    
    /**
     * Loads every message of the 14 listed types, largest bImgSize first. The loop writes one
     * placeholder per type: "?," for all but the last and "?)" to close, so the 14 strings bind to
     * 14 markers. Returns null when the query yields no cursor and an empty list when no rows
     * match. The cursor is closed before returning.
     */
    public static List<DTMessage> getAllMessageInDB() {
    	List<DTMessage> list = new ArrayList<DTMessage>();
    	DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
    	String[] str = {"1", "2", "3", "5", "6", "91", "92", "94", "93", "9", "17", "19", "18", "336"};	
    	StringBuilder sb = new StringBuilder();
    	sb.append("select * from dt_message where type in (");
    	for (int i = 0; i < str.length; i++) {
    		if (i != str.length-1) {
    			sb.append("?,");
			}else {
				sb.append("?)");
			}
    	}
    	sb.append(" order by bImgSize desc ;");
    	
		Cursor cursor = databaseHelper.getWritableDatabaseSafe().rawQuery(sb.toString(),str );		
		if (cursor == null) {
			return null;
		}
		
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(MessageDbQuery.createMessageFromCursor(cursor));
			}
		}
		
		if (!cursor.isClosed()) {
			cursor.close();
		}
		
		return list;
    }
    
    /**
     * Same pattern for types 2 and 17, giving "type in (?,?)" ordered by conversation id.
     * getPhotoMessageSize sums these rows.
     */
    public static List<DTMessage> getPhotoMessageInDBByConversation() {
    	List<DTMessage> list = new ArrayList<DTMessage>();
    	DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
    	String[] str = {"2", "17"};	
    	StringBuilder sb = new StringBuilder();
    	sb.append("select * from dt_message where type in (");
    	for (int i = 0; i < str.length; i++) {
    		if (i != str.length-1) {
    			sb.append("?,");
			}else {
				sb.append("?)");
			}
    	}
    	sb.append(" order by conversationId desc ;");
    	
		Cursor cursor = databaseHelper.getWritableDatabaseSafe().rawQuery(sb.toString(),str );		
		if (cursor == null) {
			return null;
		}
		
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(MessageDbQuery.createMessageFromCursor(cursor));
			}
		}
		
		if (!cursor.isClosed()) {
			cursor.close();
		}
		
		return list;
    }
    
    
    /**
     * Types 6, 19 and 92, largest bImgSize first. getVideoMessageSize sums the big clip sizes of
     * these rows.
     */
    public static List<DTMessage> getVideoMessageInDBBySize() {
    	List<DTMessage> list = new ArrayList<DTMessage>();
    	DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
    	String[] str = {"6", "19", "92"};	
    	StringBuilder sb = new StringBuilder();
    	sb.append("select * from dt_message where type in (");
    	for (int i = 0; i < str.length; i++) {
    		if (i != str.length-1) {
    			sb.append("?,");
			}else {
				sb.append("?)");
			}
    	}
    	sb.append(" order by bImgSize desc ;");
    	
		Cursor cursor = databaseHelper.getWritableDatabaseSafe().rawQuery(sb.toString(),str );		
		if (cursor == null) {
			return null;
		}
		
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(MessageDbQuery.createMessageFromCursor(cursor));
			}
		}
		
		if (!cursor.isClosed()) {
			cursor.close();
		}
		
		return list;
    }
    
    /**
     * Types 9 and 336 with no ordering. getMessageSize() uses the result only to test whether any
     * such rows exist.
     */
    public static ArrayList<DTMessage> getVoiceMessageInDBBySize() {
    	ArrayList<DTMessage> list = new ArrayList<DTMessage>();
    	DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
    	String[] str = {"9", "336"};	
    	StringBuilder sb = new StringBuilder();
    	sb.append("select * from dt_message where type in (");
    	for (int i = 0; i < str.length; i++) {
    		if (i != str.length-1) {
    			sb.append("?,");
			}else {
				sb.append("?)");
			}
    	}
    	sb.append(" ;");
    	
		Cursor cursor = databaseHelper.getWritableDatabaseSafe().rawQuery(sb.toString(),str );		
		if (cursor == null) {
			return null;
		}
		
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(MessageDbQuery.createMessageFromCursor(cursor));
			}
		}
		
		if (!cursor.isClosed()) {
			cursor.close();
		}
		
		return list;
    }
    
    /**
     * Computes storage totals on MainLooperThread and posts one GetMessageSizeEvent through the
     * default EventBus. Chat size comes from text columns, and photo and video sizes come from
     * clip sizes stored in the database. Voice size comes from a disk scan.
     */
    public static void getMessageSize() {
    	MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				GetMessageSizeEvent event = new GetMessageSizeEvent();
		    	File photoFileFolderName = new File(SDCardUtil.MessagePath);	    	
		    	ArrayList<DTMessage> mVoiceList = getVoiceMessageInDBBySize();
		    	
		    	event.mChatMessageSize = getChatSize();
		    	// The disk scan runs only when the database holds at least one type 9 or 336
		    	// message; otherwise the voice size is reported as 0.
		    	if (mVoiceList != null && !mVoiceList.isEmpty()) {
		    		
		    		// Type 3 is VOICE_TYPE, so only files ending in voe-msg.tmp or voe-msg-2.tmp
		    		// under SDCardUtil.MessagePath are counted.
		    		event.mVoiceMessageSize = getMessageSize(photoFileFolderName, 3);
		    	}else {
		    		event.mVoiceMessageSize = 0;
		    	}
		    	
		    
		    	event.mPhotoMessageSize = getPhotoMessageSize();
		    	event.mVideoMessageSize = getVideoMessageSize();
		    	
		    	EventBus.getDefault().post(event);
			}
		});
    }
    
    /**
     * Returns the stored group name, or an empty string when no group model exists for the id.
     * Callers test for the empty string to try another source.
     */
    public static String getNewGroupTitle(long nGroupId) {
		GroupModel model = ContactDataManager.getInstance().getGroupById(nGroupId);
		
		if (model == null) {
			return "";
		} else {
			return model.getGroupName();
		}
	}
    
    /**
     * Recursively walks the folder and adds the absolute paths of matching voice and video files
     * to this instance's lists.
     */
    private void getFileList(File fileFolderName, int type) {
		if (fileFolderName == null)
			return;
		File files[] = fileFolderName.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					getFileList(files[i], type);
				} else {
					if (checkFileType(files[i].getName()) == type) {
						String name = files[i].getAbsolutePath();
						switch (type) {
						case PHOTO_TYPE:
							break;
						case VOICE_TYPE:
							mVoiceList.add(name);
							break;
						case VIDEO_TYPE:
							mVideoList.add(name);
							break;
						default:
							break;
						}
						
					}
				}
			}
		}
	}
    
    public static long getChatSize() {
		return getChatMessageSize();
	}
    
    /**
     * Approximates text storage by summing the byte lengths of each row's content, longitude and
     * latitude columns. Strings are encoded with the platform default charset, UTF-8 on Android,
     * so content "héllo" adds 6 bytes. Null or empty columns add nothing, and an empty table
     * returns 0 after the cursor is closed.
     */
    private static long getChatMessageSize() {
		long chatMessageSize = 0;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();

		StringBuilder sb = new StringBuilder();
		sb.append("select content,longitude,latitude from dt_message ;");

		Cursor cursor = databaseHelper.getWritableDatabaseSafe().rawQuery(sb.toString(), null);
		if (cursor == null) {
			return 0;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		}

		while (cursor.moveToNext()) {
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			if (content != null && !content.isEmpty()) {
				chatMessageSize += content.getBytes().length;
			}
			if (longitude != null && !longitude.isEmpty()) {
				chatMessageSize += longitude.getBytes().length;
			}
			if (latitude != null && !latitude.isEmpty()) {
				chatMessageSize += latitude.getBytes().length;
			}
		}

		cursor.close();

		return chatMessageSize;
	}
    
    /**
     * Recursively sums the lengths of files under the folder whose names classify as type. A null
     * folder, or one that listFiles cannot read, contributes 0. For example, with VOICE_TYPE,
     * voe-msg.tmp of 1,200 bytes plus sub/voe-msg-2.tmp of 800 bytes gives 2,000.
     */
    public static  long getMessageSize(File fileFolderName, int type) {
    	long messageSize = 0;
		if (fileFolderName == null)
			return 0;
		File files[] = fileFolderName.listFiles();
		if (files == null) {
			return 0;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				messageSize += getMessageSize(files[i], type);
			} else {
				if (checkFileType(files[i].getName()) == type) {
					messageSize += files[i].length();
				}
			}
		}
		return messageSize;
	}
    
    /**
     * Adds up getBigClipSize over the rows from getVideoMessageInDBBySize, repeating the query's
     * type list before each cast. A null list gives 0.
     */
    public static  long getVideoMessageSize() {
		long videoMessageSize = 0;
		List<DTMessage> dtMessages = getVideoMessageInDBBySize();
		if (dtMessages == null) {
			return 0;
		}
		for (int i = 0; i < dtMessages.size(); i++) {
			DTMessage dtMessage = dtMessages.get(i);
			int type = dtMessage.getMsgType();
			if (type == 6
					|| type == 19
					|| type == 92) {
				videoMessageSize += ((DtSharingContentMessage) dtMessage).getBigClipSize();
			}
		}
		return videoMessageSize;
	}
	
	/**
	 * Adds up getBigClipSize over the rows from getPhotoMessageInDBByConversation, for types 2 and
	 * 17 only. A null list gives 0.
	 */
	public static long getPhotoMessageSize() {
		long photoMessageSize = 0;
		List<DTMessage> dtMessages = getPhotoMessageInDBByConversation();
		if (dtMessages == null) {
			return 0;
		}
		for (int i = 0; i < dtMessages.size(); i++) {
			DTMessage dtMessage = dtMessages.get(i);
			int type = dtMessage.getMsgType();
			if (type == 2
					|| type == 17) {
				photoMessageSize += ((DtSharingContentMessage) dtMessage).getBigClipSize();
			}
		}
		return photoMessageSize;
	}
    
	/**
	 * Recursively adds the absolute paths of VIDEO_TYPE and VOICE_TYPE files to the static list,
	 * skipping photos and unmatched names. A null folder or an unreadable directory adds nothing.
	 */
	public static void getVideoVoiceFileList(File fileFolderName){
		if (fileFolderName == null)
			return;
		File files[] = fileFolderName.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					getVideoVoiceFileList(files[i]);
				} else {
					String name = files[i].getName();
					String filePath = files[i].getAbsolutePath();
					int type = checkFileType(name);
					switch (type) {
					case PHOTO_TYPE:
						break;
					case VIDEO_TYPE:
						mVideoVoiceFileList.add(filePath);
						break;
					case VOICE_TYPE:
						mVideoVoiceFileList.add(filePath);
						break;
					}
				}
			}
		}
	}

	
	
	/**
	 * Refuses to play during a telephony call or any current app call, with a separate toast for
	 * each. For a message whose voice state is 2, it also refuses when a different realtime
	 * message is playing; "different" is judged by message id and sender id.
	 */
	public static void playVoiceMessage(Context context, DtVoiceMessage msg) {
		if(CallManager.isTelephonyCallActive()) {
			 Toast.makeText(context, R.string.messages_walkie_talkie_cant_play_in_regularcall, Toast.LENGTH_LONG).show();			 
        } else {
        	if(CallManager.getInstance().getCurrentCall() != null) {
        		 Toast.makeText(context, R.string.messages_walkie_talkie_cant_play_in_call, Toast.LENGTH_LONG).show();        		       		
        	}else {
        		if(msg.getVoiceMessageState() == 2) {
        			if(PushToTalkManager.getInstance().hasRealtimePlaying() && !PushToTalkManager.getInstance().isRealTimePlaying(msg.getMsgId(), msg.getSenderId())) {
	        			 Toast.makeText(context, R.string.messages_walkie_talkie_cant_play_otherspeaking, Toast.LENGTH_LONG).show();
	        			 return;
        			}
        		}
        		// A message served from the CDN cannot play while any realtime voice is playing.
        		// Otherwise ChatMgr marks it read before the push-to-talk player starts it.
        		if(PushToTalkManager.getInstance().isVoiceFromCdn(msg.getMsgId(), msg.getSenderId()) && PushToTalkManager.getInstance().hasRealtimePlaying()) {
        			 Toast.makeText(context, R.string.messages_walkie_talkie_cant_play_listening_realtime, Toast.LENGTH_LONG).show();
        		}else {
        			ChatMgr.getInstance().markMessageRead(msg);
	        		PushToTalkManager.getInstance().playVoiceMessage(msg);
        		}
        	}
        }
	}
	
	
	/**
	 * A non-group SMS conversation is titled by its first phone number, shown as a contact name or
	 * a formatted number. A group conversation joins each number's contact name or privately
	 * formatted number with ", ", e.g. "Ann, " followed by an unsaved number's formatted text. In
	 * both cases the conversation is cast to GroupConversation.
	 */
	public static String getSMSConversationTitle(Conversation conversation) {
		String title = "";
		GroupConversation groupConv = (GroupConversation) conversation;
		if (!conversation.isGroup()) {
			// get(0) needs a non-empty number list; an empty one throws IndexOutOfBoundsException.
			String targetPhoneNumber = (String) groupConv.getPhoneNumbers().get(0);
			ContactListItemModel contactModel = ContactDataManager.getInstance().findContactByNumber(targetPhoneNumber);
			if (contactModel != null) {
				return contactModel.getContactNameForUI();
			} else {
				return DtUtil.getFormatedPhoneNumber(targetPhoneNumber);
			}
		} else {
			Preconditions.checkState(" conversation " + conversation.getConversationId() + " target phone number list size should > 1. actual = " + groupConv.getPhoneNumbers().size(), groupConv.getPhoneNumbers().size() > 1);
			ArrayList<String> numberList = groupConv.getPhoneNumbers();
			for (String number : numberList) {
				ContactListItemModel contactModel = ContactDataManager.getInstance().findContactByNumber(number);
				String name = "";
				if (contactModel != null) {
					name = contactModel.getContactNameForUI();
				} else {
					name = DtUtil.getFormatedPrivatePhoneNumber(number);
				}
				if (title.isEmpty()) {
					title = name;
				} else {
					title = title + ", " + name;
				}
			}

		}
		return title;
	}
	
	/**
	 * Titles a hybrid group conversation found by its numeric id. A group saved in the friend list
	 * uses its name when non-empty. Otherwise the title joins the names of members that are not
	 * suspended, each taken from the contact list, then alias, profile name, or the formatted raw
	 * id for raw types 2 and 3. With no group the private group name is used, and any empty result
	 * becomes the localized unknown string.
	 */
	public static String getPstnSmsGroupConversationTitle(SmsConversation smsConversation) {
		String title = "";
		long longConversationId = Long.valueOf(smsConversation.getConversationId());
		HybridGroup group = GroupServiceManager.getInstance().getGroup(longConversationId);
		if (group != null) {
			if (group.isGroupSaveInFriendList()) {
				if (group.getGroupName() != null && !"".equals(group.getGroupName())) {
					title = group.getGroupName();
				}
			}			
			if ("".equals(title)) {
				StringBuffer groupTitle = new StringBuffer();
				for(int i = 0;i < group.getSubUserList().size();i ++){
					HybridGroupMember subMember = (HybridGroupMember) group.getSubUserList().get(i);
					if (!subMember.IsSuspend()) {
						long contactUserId = subMember.getUserId();
						ContactListItemModel contactModel = ContactDataManager.getInstance().getContactByUserId(contactUserId);
						String displayName = "";
						if (contactModel != null) {
							displayName = contactModel.getContactNameForUI();
						} else {
							displayName = subMember.getAliasName();
							if (displayName == null || "".equals(displayName)) {
								displayName = subMember.getProfileName();
							}
							if (displayName == null || "".equals(displayName)) {
								Preconditions.checkNotNull("rawId should not be null", subMember.getRawId());
								if (subMember.getRawType() == 2 ||
										subMember.getRawType() == 3) {
									displayName = DtUtil.getFormatedPhoneNumber(subMember.getRawId());
								}
							}					
						}
						groupTitle.append(displayName);
						// The separator is added whenever a later index exists, even if that
						// member is suspended and skipped. For members A and B with B suspended,
						// the loop builds "A, ", and the trim below turns it into "A".
						if(i < group.getSubUserList().size() - 1) {
							groupTitle.append(", ");
						}
					}
				}
				title = groupTitle.toString();
				if(title.endsWith(", ")) {
					title = title.substring(0, title.length() - 2);
				}
			}
		}else {
			title = smsConversation.getPrivateGroupName();
			if (title == null || "".equals(title)) {
				title = DTApplication.getInstance().getString(R.string.unknown);
			}
		}
		if (title.isEmpty()) {
			title = DTApplication.getInstance().getString(R.string.unknown);
		}
		TZLog.d(tag, "getPstnSmsGroupConversationTitle title = " + title);
		return title;
	}
	
	/**
	 * Returns the contact name when the number belongs to a saved contact, else the formatted
	 * number.
	 */
	public static String getNameOfPhoneNumber(String phoneNumber) {
		String name = "";
		ContactListItemModel contactModel = ContactDataManager.getInstance().findContactByNumber(phoneNumber);
		if (contactModel != null) {
			name = contactModel.getContactNameForUI();
		} else {
			name = DtUtil.getFormatedPhoneNumber(phoneNumber);
		}
		return name;
	}
	
	
	/**
	 * Type 0 resolves memberId through GetNameForUserId. Hybrid group types search the group's
	 * full user list for a member whose raw id equals memberId; with no break, the last match
	 * wins. A non-numeric conversation id or a missing group leaves the name empty, so memberId
	 * itself is returned. Any other type returns an empty string.
	 */
	public static String getConversationMemberName(int type, String conversationId, String memberId) {
		if (type == 0 ) {
			return GetNameForUserId(Long.valueOf(memberId));
		} 
		else if (ConversationTypes.isHybridGroupType(type)) {
			HybridGroup group = null;
			String displayName = null;
			try {
				group = GroupServiceManager.getInstance().getGroup(Long.valueOf(conversationId));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (group != null) {
				ArrayList<ContactListItemModel> list = group.getAllUserList();
				for (int i = 0; i < list.size(); i++) {
					HybridGroupMember subMember = (HybridGroupMember) list.get(i);
					if (memberId.equals(subMember.getRawId()) ) {
						displayName = subMember.getDisplayName();
					}
				}
				TZLog.d(tag, "getConversationMemberName group member displayName " + displayName);
			}
			if (displayName == null || "".equals(displayName)) {
				displayName = memberId;
			}
			return displayName; 
		}
		return "";
	}
	
	/**
	 * For type 0, if the conversation id names a group, returns the display name of the member
	 * whose user id equals senderId; if it names no group, returns the contact's display name.
	 * Hybrid types reuse getConversationMemberName. Type 3 treats senderId as a phone number and
	 * returns a contact name or the raw number. Every other path returns an empty string,
	 * including a sender missing from the group.
	 */
	public static String getConversationMemberRealName(int type,
			String conversationId, String senderId) {
		if (type == 0 ) {
			long groupId = Long.valueOf(conversationId);
			GroupModel groupModel = ContactDataManager.getInstance().getGroupById(groupId);
			
			if (groupModel != null) {
				// is group
				ArrayList<ContactListItemModel> userList = groupModel.getAllUserList();
				
				long userId = Long.parseLong(senderId);
				
				for (ContactListItemModel contact : userList) {
					if (contact.getUserId() == userId) {
						return contact.getDisplayName();
					}
				}
			}else {
				//is private contact
				ContactListItemModel model = ContactDataManager.getInstance().getContactByUserId(Long.valueOf(senderId));
				if (model != null) {
					return model.getDisplayName();
				}
			}
		}else if (ConversationTypes.isHybridGroupType(type)) {
			return getConversationMemberName(type, conversationId, senderId);
		}else if (type == 3) {
			ContactListItemModel contactModel = ContactDataManager.getInstance().findContactByNumber(senderId);
			if (contactModel != null) {
				return contactModel.getDisplayName();
			} else {
				return senderId;
			}
		}
		
		return "";
	}
	
	public static String getConversationAtMemberRealName(int type,
			String conversationId, String senderId) {
		String name = "";
		// Hybrid types and type 3 behave as in getConversationMemberRealName. Type 0 runs the
		// chain below, and when no contact record exists and no later source matches, the result
		// stays an empty string.
		if (type == 0) {
			ContactListItemModel model = ContactDataManager.getInstance().getContactByUserId(Long.valueOf(senderId));
			if (model != null) {
				// The Elrania name is preferred over the contact name, and then the stored
				// profile full name. The group member list is searched last, with the same
				// preference.
				name = model.elraniaName;
				if (name == null || name.isEmpty()) {
					name = model.getContactName();
				}
			}
			
			if (name != null && !name.isEmpty()) {
				return name;
			}
			
			DTUserProfileInfo profileInfo = ContactDbManager.getDtUserProfile(Long.parseLong(senderId));
			if (profileInfo != null) {
				if (profileInfo.getFullName() != null && !"".equals(profileInfo.getFullName())) {
					name = profileInfo.getFullName();
				}
			}
			
			if (name != null && !name.isEmpty()) {
				return name;
			}
			
			// Long.valueOf throws NumberFormatException for a non-numeric conversation id, so this
			// last step expects a numeric group id.
			long groupId = Long.valueOf(conversationId);
			GroupModel groupModel = ContactDataManager.getInstance().getGroupById(groupId);
			
			if (groupModel != null) {
				// is group
				ArrayList<ContactListItemModel> userList = groupModel.getAllUserList();
				
				long userId = Long.parseLong(senderId);
				
				for (ContactListItemModel contact : userList) {
					if (contact.getUserId() == userId) {
						name = contact.elraniaName;
						if (name == null || name.isEmpty()) {
							name = contact.getContactNameForUI();
						}
						break;
					}
				}
			}
		}else if (ConversationTypes.isHybridGroupType(type)) {
			return getConversationMemberName(type, conversationId, senderId);
		}else if (type == 3) {
			ContactListItemModel contactModel = ContactDataManager.getInstance().findContactByNumber(senderId);
			if (contactModel != null) {
				return contactModel.getDisplayName();
			} else {
				return senderId;
			}
		}
		
		return name;
	}
	
	/**
	 * Starts from getConversationMemberName. A non-empty result is returned as is, and so is the
	 * result for any conversation type other than 3. For type 3 with an empty name, it uses the
	 * SMS conversation title. Without a conversation, it uses the contact name or formatted number
	 * for the sender id.
	 */
	public static String getMessageSenderName(DTMessage msg) {
		String senderName = "";
		senderName = ToolsForMessage.getConversationMemberName(msg.getConversationType(), msg.getConversationId(), msg.getSenderId());
		if ((senderName != null && !senderName.isEmpty()) || msg.getConversationType() != 3) {
			return senderName;
		}
		Conversation conversation = ConversationMgr.getInstance().getConversation(msg.getConversationId());
		if (conversation != null) {
			return getSMSConversationTitle(conversation);
		}
		String senderId = msg.getSenderId();
		ContactListItemModel contactModel = ContactDataManager.getInstance().findContactByNumber(senderId);
		if (contactModel != null) {
			senderName = contactModel.getContactNameForUI();
		} else {
			senderName = DtUtil.getFormatedPhoneNumber(senderId);
		}
		return senderName;
	}

	/**
	 * Joins GetNameForUserId for each member in list order with ", ", e.g. three members give "A,
	 * B, C". A null conversation, a null member list or an empty list gives the unknown-user
	 * string. Each member id must parse as a long.
	 */
	public static  String GetConversationMemberListName(Conversation conv) {
		if (conv == null) {
			return UnknownUserManager.getInstance().getUnknownUserString();
		}
		
		ArrayList<ConversationMember> list = conv.getMembers();
		
		if (list == null) {
			return UnknownUserManager.getInstance().getUnknownUserString();
		}
		
		String strName = UnknownUserManager.getInstance().getUnknownUserString();
		
		int nCount = list.size();
		
		if (nCount > 0) {
			strName = GetNameForUserId(Long.parseLong(list.get(0).getUserId()));
			
			for (int i=1; i < nCount;i++) {
				strName = strName + ", " + GetNameForUserId(Long.parseLong(list.get(i).getUserId()));
			}
		}		
		
		return strName;
	}
	
}
