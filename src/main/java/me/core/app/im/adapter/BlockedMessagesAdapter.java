/*
 * Adapts blocked SMS for an expandable list: each group is a header string from categories, and
 * each child row summarizes one list of blocked messages. The lists categories and childLists are
 * read in step by index, so entry i of childLists must hold the children of category i.
 * getChildView takes the first message of a child list for the sender, receiver and time. It turns
 * the sender into a contact name through ContactDataManager, appends the list size in red, and
 * adds a receiver suffix from PrivatePhoneDataManager.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;

public class BlockedMessagesAdapter extends BaseExpandableListAdapter {
    /**
     * Caches the row views found once per inflated child row, so a recycled row skips the
     * findViewById lookups.
     */
    public class BlockedCallViewHolder {
        public TextView titleView;
        public TextView noteView;
        public TextView callView;
        public TextView timeView;
        public View dividerView;
        public View midDividerView;
    }

    /**
     * Entry i is an ArrayList of children for group i; each child is itself an ArrayList of
     * DtSmsToAppMessage and becomes one row, so it must not be empty.
     */
    public ArrayList childLists;
    /**
     * Each element is cast to String when its header is drawn, so only strings may be stored here.
     */
    public List categories;
    public Activity activity;


    public BlockedMessagesAdapter(Activity activity, List categories, ArrayList childLists) {
        this.activity = activity;
        this.categories = categories;
        this.childLists = childLists;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((ArrayList) childLists.get(groupPosition)).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((ArrayList) childLists.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh header is inflated on every call and the passed convertView is ignored, so
        // header rows carry no holder tag.
        convertView = LayoutInflater.from(activity).inflate(R.layout.blocked_calls_item_category_layout, null);

        TextView textView = (TextView) convertView.findViewById(R.id.blocked_calls_category_time);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.blocked_calls_category_icon);

        textView.setText((String) getGroup(groupPosition));
        // The arrow resource follows the expanded state and is set on every bind.
        int imgResId = isExpanded ? R.drawable.icon_devider_arrow_down : R.drawable.icon_devider_arrow_up;
        imageView.setImageResource(imgResId);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BlockedCallViewHolder holder = null;

        // Only rows inflated here get a holder tag; a reused row is assumed to carry the holder
        // set on its first bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.blocked_calls_item_layout, null);

            holder = new BlockedCallViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.blocked_calls_item_title);
            holder.noteView = (TextView) convertView.findViewById(R.id.blocked_calls_item_note);
            holder.callView = (TextView) convertView.findViewById(R.id.blocked_calls_item_call);
            holder.timeView = (TextView) convertView.findViewById(R.id.blocked_calls_item_time);
            holder.dividerView = convertView.findViewById(R.id.blocked_calls_item_divide);
            holder.midDividerView = convertView.findViewById(R.id.blocked_calls_item_mid_divide);

            convertView.setTag(holder);
        } else {
            holder = (BlockedCallViewHolder) convertView.getTag();
        }

        ArrayList<DtSmsToAppMessage> blockedMessageList;
        DtSmsToAppMessage blockedMessage;
        // The child is a whole message list, not one message; the row stands for all of it.
        blockedMessageList = (ArrayList<DtSmsToAppMessage>) getChild(groupPosition, childPosition);
        TZLog.d("BlockedMessagesAdapter", "getChildView, blockedMessageList size:" + blockedMessageList.size());
        // The first message alone supplies sender, receiver and time, so an empty child list would
        // throw here.
        blockedMessage = blockedMessageList.get(0);
        String senderNumber = blockedMessage.getFromNumber();
        String receiverNumber = blockedMessage.getTargetNumber();
        String phoneNumber = DtUtil.getFormatedPrivatePhoneNumber(senderNumber);

        holder.callView.setText(R.string.blocked_messages_get_all);
        String from = "";
        // For this one fixed sender value the title uses the unknown-number string, and the call
        // action is hidden with INVISIBLE so it still keeps its space in the layout.
        if ("99999999999".equals(senderNumber)) {
            from = activity.getString(R.string.unknown_phone_number);
            holder.callView.setVisibility(View.INVISIBLE);
        } else {
            holder.callView.setVisibility(View.VISIBLE);
            // A matched contact replaces the bare number: with two or more phones the title reads
            // "Name (number)" so the number stays visible, otherwise just "Name".
            ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(senderNumber);
            if (contact != null) {
                String fsName = contact.getDisplayName();
                if (contact.getPhoneCount() > 1) {
                    phoneNumber = fsName + " (" + phoneNumber + ")";
                } else {
                    phoneNumber = fsName;
                }
            }
            from = activity.getString(R.string.blocked_call_from) + ": " + phoneNumber;
        }
        String textColor = "#ff0000";
        // For three messages this yields " (3)", which is wrapped in a red font tag and rendered
        // through Html.fromHtml together with the sender text.
        String count = " (" + blockedMessageList.size() + ")";
        String counts = String.format("<font color=\"" + textColor + "\">%s</font>", count);
        from += counts;
        holder.titleView.setText(Html.fromHtml(from));

        // The formatted receiver number gets whatever suffix PrivatePhoneDataManager returns for
        // it.
        String to = DtUtil.getFormatedPrivatePhoneNumber(receiverNumber);
        String displayNameSuffix = PrivatePhoneDataManager.getInstance().getDisplayNameSuffix(receiverNumber);
        to += displayNameSuffix;

        holder.noteView.setText(activity.getString(R.string.blocked_call_to) + ": " + to);
        holder.timeView.setText(ToolsForTime.timeFormatLocale(blockedMessage.getMsgTime()));

        // Only the last child of a group shows the full divider; every other child shows the
        // middle divider, and both are set each time because rows are recycled.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.midDividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
            holder.midDividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
