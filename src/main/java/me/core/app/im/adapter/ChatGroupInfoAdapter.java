/*
 * Lists the members of a conversation, each row with an avatar, a name and, for some single-chat
 * members, an invite button; tapping a row opens a profile. The constructor fills the list through
 * setData and registers the adapter on the default EventBus. The invite-completed event from that
 * bus marks the last tapped invite button as invited. Binding and click routing both branch on
 * conversation type: 0 goes to the single-chat path, SMS group types to the group-member path, and
 * 3 to the stranger path. Binding uses the stored conversationType, while clicks read the type of
 * ChatMgr's current conversation.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contacts.ContactFieldKeys;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.SmsConversationMember;
import conversationtype.ConversationTypes;
import app.group.GroupServiceManager;
import me.core.app.im.activity.FacebookDetailActivity;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.UpdateUIAfterInviteElraniaUserEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatGroupInfoAdapter extends BaseAdapter {

    public Activity activity;
    /**
     * Rows to show; for SMS group types it holds only non-suspended SmsConversationMember entries.
     */
    public ArrayList items = new ArrayList();
    public int conversationType;
    /**
     * Holder of the invite button tapped most recently; it stays null until an invite tap, and the
     * event handler reads it.
     */
    public GroupInfoHolder currentHolder;
    
	public ChatGroupInfoAdapter(Activity activity, List members, int conversationType) {
		this.activity = activity;
		// setData receives the type as an argument, so it does not depend on the field assigned on
		// the next line.
		setData(members, conversationType);
        this.conversationType = conversationType;
        
        // Registration lets the @Subscribe method below receive events.
        EventBus.getDefault().register(this);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ConversationMember getItem(int position) {
		return (ConversationMember)items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        GroupInfoHolder holder;

        // Try to recycle an existing view if possible
        if (convertView == null) {
        	view = LayoutInflater.from(activity).inflate(R.layout.messages_group_chat_infolist_item, null);
        	holder = new GroupInfoHolder();

        	holder.avatar = (ImageView)view.findViewById(R.id.group_chat_infolist_item_photo);
        	holder.nameText = (TextView)view.findViewById(R.id.group_chat_infolist_item_name);
        	holder.actionButton = (Button)view.findViewById(R.id.group_chat_infolist_item_invite);
        	// The layout's original button label is saved so a reused button can be reset after it
        	// has shown "invited".
        	holder.inviteText = holder.actionButton.getText();

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChatGroupInfoAdapter.GroupInfoHolder)view.getTag();
        }
        
        final ConversationMember member = (ConversationMember) items.get(position);
        
		// Dispatch by the adapter's own conversation type; any other value reaches checkState with
		// false.
		if (conversationType == 0) {
			bindSingleChatView(member, holder);
		} else if (ConversationTypes.isSmsGroupType(conversationType)) {
			// The cast relies on setData having stored SmsConversationMember entries for these
			// types.
			bindGroupMemberView((SmsConversationMember) member, holder);
		} else if(conversationType == 3) {
			bindStrangerView(member, holder);
		} else {
			Preconditions.checkState("Unknown conversation type " + conversationType, false);
		}

		//click handling
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(position);
            }
        });

        return view;
	}
	
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateUIAfterInviteElraniaUserEvent(UpdateUIAfterInviteElraniaUserEvent event) {
        final long userIdToUpdate = event.getUserId();
        // -1 means no user id; nothing is updated until an invite button has been tapped and
        // currentHolder set.
        if (userIdToUpdate != -1 && currentHolder != null) {
            for (Object item : items) {
                ConversationMember conversationMember = (ConversationMember) item;
                // Each member's id is parsed as a number, so a non-numeric id throws
                // NumberFormatException. A match updates only currentHolder's button, not the
                // matching member's row, and the loop keeps going after a match.
                if (Long.parseLong(conversationMember.getUserId()) == userIdToUpdate) {
                    currentHolder.actionButton.setText(activity.getResources().getString(R.string.invited));
                    currentHolder.actionButton.setEnabled(false);
                    currentHolder.actionButton.setText(R.string.invited);
                }
            }
        }
    }

	public final void handleItemClick(int position) {
		// Ignores positions past the end, which can occur if the list shrank after a row was
		// bound.
		if (position < getCount()) {
			ConversationMember member = getItem(position);
			if (member != null) {
				Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
				// Routing reads the current conversation from ChatMgr rather than the adapter's
				// stored type.
				if (conversation.getType() == 0) {
					openContactProfile(member);
				} else if (ConversationTypes.isSmsGroupType(conversation.getType())) {
					openGroupMemberProfile((SmsConversationMember) member);
				} else if(conversation.getType() == 3) {
					openSingleChatProfile(member);
				}
			}
		}
	}

    public final void openContactProfile(ConversationMember member) {
        long userId = Long.parseLong(member.getUserId());
        final ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(userId);
        if (contact != null) {
            // A contact with a positive social id opens the Facebook detail screen if the social
            // element is found, and the app profile otherwise; a user id with no contact opens
            // nothing.
            if (contact.getSocialID() > 0) {
                DTSocialContactElement socialContactElement = ContactDataManager.getInstance().getSocialContactById(contact.getSocialID());
                if (socialContactElement == null) {
                    ElraniaContactProfileActivity.start(activity, contact);
                } else {
                    FacebookDetailActivity.start(activity, socialContactElement);
                }
            } else {
                ElraniaContactProfileActivity.start(activity, contact);
            }
        }
    }
    
    public final void openSingleChatProfile(ConversationMember member){
		String number = member.getUserId();
		final ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(number);
		
		if (contact != null) {
			// A positive elrania id opens the app profile; other contacts open the system-contact
			// profile.
			if(contact.getElraniaId() > 0){
				ElraniaContactProfileActivity.start(activity, contact);
			}else{
				SystemContactProfileActivity.start(activity, contact);
			}
		}else{ //打开未导入到通讯录联系人
			// Builds a temporary ContactBean with one phone entry labeled "main" and the raw id as
			// both display name and number.
			ContactBean contactBean = new ContactBean();
		    ArrayList<Map<String, String>> phoneArray = new ArrayList<Map<String, String>>();
		    Map<String, String> phoneMap = new HashMap<String, String>();
		    phoneMap.put(ContactFieldKeys.personPhoneLabelKey, DTApplication.getInstance().getString(R.string.contacts_type_main));
		    phoneMap.put(ContactFieldKeys.personPhoneKey, number);
		    contactBean.setDisplayName(member.getUserId());
		    phoneArray.add(phoneMap);
		    contactBean.setPhoneArray(phoneArray);
			SystemContactProfileActivity.start(activity, contactBean);
		}
    }

    /**
     * Lookup order: contact by user id, then system contact by the source number, then a temporary
     * bean named through ToolsForMessage.
     */
    public final void openGroupMemberProfile(SmsConversationMember member) {
        // get Contact is in ElraniaContactList
        long userId = Long.parseLong(member.getUserId());
        final ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(userId);
        if (contact != null) {
            ElraniaContactProfileActivity.start(activity, contact);
        } else {
            // get Contact is in SystemContact
            String number = member.getSrcRawId();
            final ContactListItemModel contactSystemContact = ContactDataManager.getInstance().findContactByNumber(
                    number);
            if (contactSystemContact != null) {
				if(contactSystemContact.getElraniaId() > 0){
					ElraniaContactProfileActivity.start(activity, contactSystemContact);
				}else{
					SystemContactProfileActivity.start(activity, contactSystemContact);
				}
            } else {
                // The member's name is derived from the stored conversation type, conversation id
                // and source number.
                String name = ToolsForMessage.getConversationMemberName(conversationType, member.getConversationId(), member.getSrcRawId());
                ContactBean contactBean = new ContactBean();
                ArrayList<Map<String, String>> phoneArray = new ArrayList<Map<String, String>>();
                Map<String, String> phoneMap = new HashMap<String, String>();
                phoneMap.put(ContactFieldKeys.personPhoneLabelKey, DTApplication.getInstance().getString(R.string.contacts_type_main));
                phoneMap.put(ContactFieldKeys.personPhoneKey, number);
                contactBean.setDisplayName(name);
                phoneArray.add(phoneMap);
                contactBean.setPhoneArray(phoneArray);
                SystemContactProfileActivity.start(activity, contactBean);
            }
        }
    }
	
	public void setData(List members, int conversationType){
        items.clear();
        // Suspended members are dropped; e.g. three members with one suspended leave two rows. The
        // group is fetched by each member's conversation id.
        if (ConversationTypes.isSmsGroupType(conversationType)) {
        	for(ConversationMember member : (List<ConversationMember>)members){
        		SmsConversationMember smsConversationMember = (SmsConversationMember)member;
        		if(!GroupServiceManager.getInstance().getGroup(Long.valueOf(member.getConversationId())).isGroupMemberSuspend(smsConversationMember.getSrcRawId())){
        			items.add(smsConversationMember);
        		}else{
            		TZLog.d("MessageChatGroupInfoAdapter", " user is suspend " +  smsConversationMember.getSrcRawId());
            	}
        	}
        } else {
        	// Other types add every member unchanged.
        	items.addAll(members);
        }
	}
	
    public final void bindSingleChatView(final ConversationMember member, final GroupInfoHolder holder) {
        final long userId = Long.parseLong(member.getUserId());

        // init invite button
        if (ContactNameCache.getInstance().containsName(userId)) {
            holder.actionButton.setVisibility(View.GONE);
        } else {
            if (UnknownUserManager.getInstance().containsContact(userId)) {
                holder.actionButton.setVisibility(View.VISIBLE);
                // A button last tapped for this same user keeps its state.
                if (!Long.valueOf(userId).equals(holder.actionButton.getTag())) {
                    // For a different user, or a button never tapped, the button is reset to
                    // enabled with its original label. The tag comparison works because setTag
                    // below boxes the long userId into a Long.
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setText(holder.inviteText);
                }
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
						// Saved so the invite-completed event can find this button.
						currentHolder = holder;
						InviteFriendUtil.openInviteElraniaUser(activity, userId, false);
                        
                        final Button button = (Button) view;
                        holder.actionButton = button;
                        // Tagging with the user id lets a rebind for the same user keep the
                        // "invited" state.
                        button.setTag(userId);
                    }
                });
            } else {
                holder.actionButton.setVisibility(View.GONE);
            }
        }

        holder.nameText.setText(ToolsForMessage.GetNameForUserId(Long.valueOf(userId)));
        
        ContactListItemModel contact = ContactDataManager.getInstance().getContactById(userId);
        if(contact != null){
           	// With a contact, its id, social id, photo URL and number feed the avatar; without
           	// one, only the user id is passed, with 0 and null for the rest.
           	HeadImgMgr.getInstance().displayHead(contact.getContactId(), contact.getUserId(),
           			contact.getSocialID(), contact.getPhotoUrl(), contact.getContactNum(), ToolsForMessage.GetNameForUserId(userId), holder.avatar);
       }else{
           HeadImgMgr.getInstance().displayHead(0, userId,
        		   0, null, null, ToolsForMessage.GetNameForUserId(userId), holder.avatar);
       }
    }

    public final void bindGroupMemberView(final SmsConversationMember member, final GroupInfoHolder holder) {
        final long userId = Long.parseLong(member.getUserId());

        // init invite button
        holder.actionButton.setVisibility(View.GONE);
        
        // Stays 0 when the source number matches no contact.
        long contactId = 0;
        ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(member.getSrcRawId());
        if(contact != null){
        	contactId = contact.getContactId();
        }
        HeadImgMgr.getInstance().displayHeadByIds(contactId, userId, holder.avatar);
        
        String name = ToolsForMessage.getConversationMemberName(conversationType, member.getConversationId(), member.getSrcRawId());
        holder.nameText.setText(name);
    }
    
    public final void bindStrangerView(final ConversationMember member, final GroupInfoHolder holder) {
    	// For strangers, the member's user id is looked up as a phone number.
    	ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(member.getUserId());
		String title = "";
		if(contact != null){
			HeadImgMgr.getInstance().displayContactHead(contact.getContactId(), contact.getUserId(),
              			 contact.getSocialID(), contact.getPhotoUrl(), holder.avatar);
			title = contact.getDisplayName();
		}else{
			// Without a contact, the user id is parsed as a long for a local avatar and shown as
			// the title.
			HeadImgMgr.getInstance().displayHeadById(Long.valueOf(member.getUserId()), HeadImgMgr.HeaderType.Local, holder.avatar);
			title = member.getUserId();
		}
		holder.nameText.setText(title);
    }

	public static class GroupInfoHolder {
		public ImageView avatar;
		public TextView nameText;
		public Button actionButton;
		public CharSequence inviteText;
	}
	
}
