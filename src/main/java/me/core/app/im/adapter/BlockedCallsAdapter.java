/*
 * Feeds an expandable list in which each group is a String label and each child is a blocked-call
 * record. The groups and children lists are parallel: children.get(i) is the List of
 * DTBlockCallType entries shown under groups.get(i), so both lists need the same length and order.
 * A child row names the caller through the contact store and the callee through the private phone
 * manager, then formats the call time. A group row shows its label and an arrow that reflects
 * whether the group is expanded.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.core.app.im.datatype.DTBlockCallType;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;

public class BlockedCallsAdapter extends BaseExpandableListAdapter {

	public Activity context;
	/**
	 * Group labels; getGroupView casts each entry to String.
	 */
	public List groups;
	/**
	 * One inner List per group, indexed like groups; each inner entry must be a DTBlockCallType,
	 * or the cast in getChildView fails.
	 */
	public List children;

	public BlockedCallsAdapter(Activity context, List groups, List children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public Object getChild(int groupChildPosition, int childPosition) {
		// Two-level lookup: the outer index picks the group's list and the inner index picks the
		// call; either index out of range throws IndexOutOfBoundsException.
		return ((List)children.get(groupChildPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupChildPosition, int childPosition) {
		// The position alone is the id, so ids are unique only within one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupChildPosition, int childPosition, boolean childLast, View convertView, ViewGroup parent) {
		View view = null;
		BlockedCallHolder itemView;
		// Try to recycle an existing view if possible
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.blocked_calls_item_layout,null);
			itemView = new BlockedCallHolder();
			itemView.titleText = (TextView) view.findViewById(R.id.blocked_calls_item_title);
			itemView.noteText = (TextView) view.findViewById(R.id.blocked_calls_item_note);
			itemView.callText = (TextView) view.findViewById(R.id.blocked_calls_item_call);
			itemView.timeText = (TextView) view.findViewById(R.id.blocked_calls_item_time);
			itemView.divider = view.findViewById(R.id.blocked_calls_item_divide);
			itemView.midDivider = view.findViewById(R.id.blocked_calls_item_mid_divide);
			// The holder is stored in the tag so a recycled row skips the findViewById lookups.
			view.setTag(itemView);
		} else {
			view = convertView;
			itemView = (BlockedCallHolder)view.getTag();
		}
		
		DTBlockCallType blockCall = (DTBlockCallType) getChild(groupChildPosition, childPosition);
		
		// display caller name
		String callerNumber = blockCall.getCallerNumber();
		// The formatted number is the default title; a matching contact below replaces it.
		String callerName = DtUtil.getFormatedPrivatePhoneNumber(callerNumber);
		
		// anonymous caller
		if("99999999999".equals(callerNumber)){
			callerName = context.getString(R.string.unknown_phone_number);
			itemView.titleText.setText(callerName);
			// Both branches set callText visibility, because a recycled row may carry the state
			// left by a different call.
			itemView.callText.setVisibility(View.INVISIBLE);
		} else {
			final ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(callerNumber);
			if(contact != null){
				// If the contact has several phones, the number is kept so the user can see which
				// one called, e.g. "Ann (formatted number)"; a single-phone contact shows just
				// "Ann".
				if(contact.getPhoneCount() > 1){
					callerName = contact.getDisplayName() + " (" + callerName + ")";
				} else {
					callerName = contact.getDisplayName();
				}
			}
			itemView.titleText.setText(context.getString(R.string.blocked_call_from) + ": " + callerName);
			itemView.callText.setVisibility(View.VISIBLE);
		}
		
		// display callee name
		String calleeNumber = blockCall.getPrivateNumber();
		String calleeName = DtUtil.getFormatedPrivatePhoneNumber(calleeNumber);
		String privatePhoneLabel = PrivatePhoneDataManager.getInstance().getDisplayNameSuffix(calleeNumber);
		// The private-phone suffix is appended directly to the formatted number, with no separator
		// added here.
		calleeName = calleeName + privatePhoneLabel;
		itemView.noteText.setText(context.getString(R.string.blocked_call_to) + ": " + calleeName);
		
		// display call time
		itemView.timeText.setText(ToolsForTime.timeFormatLocale(blockCall.getCallTime()));
		
		// display divider line
		if(childPosition == getChildrenCount(groupChildPosition) - 1){
			 itemView.divider.setVisibility(View.VISIBLE);
			 itemView.midDivider.setVisibility(View.GONE);
		}else{
			itemView.divider.setVisibility(View.GONE);
			itemView.midDivider.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupChildPosition) {
		return ((List)children.get(groupChildPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (Object)groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new header view is inflated on every call, so it needs no holder or tag.
		View view = LayoutInflater.from(context).inflate(R.layout.blocked_calls_item_category_layout, null);
		TextView dayText = (TextView) view.findViewById(R.id.blocked_calls_category_time);
		ImageView arrow = (ImageView) view.findViewById(R.id.blocked_calls_category_icon);
		dayText.setText((String)getGroup(groupPosition));
		
		// Expanded groups show the down arrow and collapsed groups show the up arrow.
		if(isExpanded){
			arrow.setImageResource(R.drawable.icon_devider_arrow_down);
		}else{
			arrow.setImageResource(R.drawable.icon_devider_arrow_up);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() { 
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class BlockedCallHolder {
		public TextView titleText;
		public TextView noteText;
		public TextView callText;
		public TextView timeText;
		public View divider;
		public View midDivider;
	}

}
