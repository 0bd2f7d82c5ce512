/*
 * Feeds conversation members to a list, using one row layout whose content depends on the
 * conversation mode. mode is set by the constructor or copied from a Conversation in
 * updateFromList, and getView dispatches on it: 0 binds a user member by numeric id with optional
 * keyword highlighting, SMS modes bind by source raw id, and 3 binds a contact found by number.
 * The adapter owns its member list, and setMembers and updateFromList replace its contents in
 * place. Neither method calls notifyDataSetChanged, so the list view refreshes only when the
 * caller triggers it.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.SmsConversationMember;
import conversationtype.ConversationTypes;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;

public class GroupMemberAdapter extends BaseAdapter {
	/**
	 * Adapter-owned list; getView casts each element to ConversationMember, and to
	 * SmsConversationMember for SMS modes.
	 */
	public ArrayList members = new ArrayList();
	public int mode = 0;
	public Context context;
	/**
	 * Search text used by bindUserMember for highlighting; it is matched against a lower-cased
	 * name but is not lower-cased itself.
	 */
	public String keyword;

	public GroupMemberAdapter(Context context, ArrayList src, int mode) {
		this.context = context;
		if (src != null) {
			// addAll copies the element references into this adapter's own list, so later changes
			// to the src list do not affect the adapter.
			members.addAll(src);
		}
		this.mode = mode;
	}
	
	public GroupMemberAdapter(Context context) {
		this.context = context;
	}

	public void updateFromList(Conversation c) {
		if (c == null) {
			return;
		}

		this.members.clear();
		this.members.addAll(c.getMembers());
		this.mode = c.getType();
	}
	
	public void setMembers(ArrayList mem) {
		members.clear();
		// Null or empty input leaves the list empty.
		if (mem != null && !mem.isEmpty()) {
			members.addAll(mem);
		}
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int pos) {
		// A position past the end returns null instead of throwing; a negative position still
		// throws from ArrayList.get.
		if (pos < members.size()) {
			return members.get(pos);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_member_item, null);
			holder = new MemberHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_head);
			holder.name = (TextView)convertView.findViewById(R.id.tv_name);		
            convertView.setTag(holder);
		} else {
			holder = (MemberHolder)convertView.getTag();
		}

		ConversationMember conversationMember = (ConversationMember)members.get(position);
		if (mode == 0) {
			bindUserMember(conversationMember, holder);
		} else if (ConversationTypes.isSmsType(mode)) {
			bindGroupMember((SmsConversationMember)conversationMember, holder);
		} else if (mode == 3) {
			bindDisplayName(conversationMember, holder);
		}
		
		return convertView;
	}

	public final void bindDisplayName(ConversationMember conversationMember, MemberHolder holder) {
        String headName = null;
        // Looks up a contact using the member's user id as a number. Without a match, the raw user
        // id string becomes the shown name.
        ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(conversationMember.getUserId());
        if(contact != null){
        	HeadImgMgr.getInstance().displayContactHead(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), holder.icon);
            headName = contact.getDisplayName();
        }else{
        	// Long.valueOf throws NumberFormatException if the user id is not numeric.
        	HeadImgMgr.getInstance().displayHeadById(Long.valueOf(conversationMember.getUserId()), HeadImgMgr.HeaderType.Local, holder.icon);
        	headName = conversationMember.getUserId();
        }
        holder.name.setText(headName);
	}
	
	public final void bindUserMember(ConversationMember conversationMember, MemberHolder holder) {
		// The user id must be a decimal number; otherwise parseLong throws and the row is not
		// bound.
		long userId = Long.parseLong(conversationMember.getUserId());
		String name = ToolsForMessage.GetNameForUserId(userId);
		
		if(keyword != null && !keyword.isEmpty()){
		    SpannableStringBuilder ssb = new SpannableStringBuilder(name);
		    String lowerCaseTitle = name.toLowerCase(Locale.US);
		    // Worked example: name "Anna" and keyword "nn" give lower-case "anna" and start 1, so
		    // characters 1 to 3 are colored. A keyword containing upper-case letters never matches
		    // the lower-cased name.
		    int start = lowerCaseTitle.indexOf(keyword);
		    if(start >= 0){
		        int color = DTApplication.getInstance().getResources().getColor(R.color.blue_light);
		        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
		        ssb.setSpan(fcs, start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    }
		    holder.name.setText(ssb);
		}else{		    
		    holder.name.setText(name);
		}

		ContactListItemModel contact = ContactDataManager.getInstance().getContactById(userId);
		// A known contact supplies its ids, social id, photo url and number; otherwise zeros and
		// nulls leave only the user id and name for the head image.
		if (contact != null) {
            HeadImgMgr.getInstance().displayHead(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(),contact.getContactNum(), ToolsForMessage.GetNameForUserId(userId), holder.icon);
		} else {
            HeadImgMgr.getInstance().displayHead(0, userId, 0, null, null, ToolsForMessage.GetNameForUserId(userId), holder.icon);
		}
	}

	public final void bindGroupMember(SmsConversationMember conversationMember, MemberHolder holder) {
		long userId = Long.parseLong(conversationMember.getUserId());

        long contactId = 0;
        // Matches the member's source raw id to a local contact; without a match, contactId stays
        // 0 and is passed on as 0.
        ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(conversationMember.getSrcRawId());
        if (contact != null) {
            contactId = contact.getContactId();
        }

        HeadImgMgr.getInstance().displayHeadByIds(contactId, userId, holder.icon);
		
		// The name comes from the mode, the conversation id and the source raw id, not from the
		// contact found above.
		String name = ToolsForMessage.getConversationMemberName(mode, conversationMember.getConversationId(), ((SmsConversationMember)conversationMember).getSrcRawId());
		holder.name.setText(name);
	}



    public static class MemberHolder {
        public ImageView icon;
        public TextView name;
    }
}
