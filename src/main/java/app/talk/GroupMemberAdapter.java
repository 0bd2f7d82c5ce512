/*
 * Feeds a ListView with the members of the current talk, one row per contact with head image,
 * name, selection marker, connection state and a speaking indicator. refreshMembers builds the
 * list from the current session's group with speakers moved to the front, then appends the
 * caller's contacts whose user ids are not already present. getView reads TalkManager and
 * ContactDataManager afresh for every row it binds. The adapter keeps its own observer list, so
 * callers must call notifyObservers after refreshMembers or setShowSpeaking for the list to
 * redraw, and call recycleBitmap when the shared icon is no longer needed.
 */
package app.talk;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTFriend;

public class GroupMemberAdapter implements ListAdapter{
    public Context context;
    public ArrayList<ContactListItemModel> members = new ArrayList<>();
    /**
     * Observers added by the ListView; notifyObservers is the only place that signals them, since
     * no mutator here does so itself.
     */
    public ArrayList<DataSetObserver> dataSetObservers = new ArrayList<DataSetObserver>();
    /**
     * Circular broken-link icon given to every row inflated while it is set; null after
     * recycleBitmap.
     */
    public Bitmap brokenLinkBitmap;
    /**
     * When false, getView never shows the talking indicator or the orange name, even for a member
     * who is speaking.
     */
    public boolean showSpeaking = true;
    public GroupMemberAdapter(Context context, ArrayList<ContactListItemModel> members) {
        this.context = context;
        refreshMembers(members);
        // The decoded source is recycled right after conversion, and only the circular result is
        // kept.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_talk_broken_link);
        brokenLinkBitmap = HeadImgMgr.getInstance().convertToCircleImage(bitmap);
        bitmap.recycle();
    }

    public void notifyObservers() {
        for (DataSetObserver observer : dataSetObservers) {
            observer.onChanged();
        }
    }
    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false for every position, this tells the ListView that
        // no row is clickable or selectable.
        return false;
    }

    public void recycleBitmap() {
        if (brokenLinkBitmap != null && !brokenLinkBitmap.isRecycled()) {
            brokenLinkBitmap.recycle();
        }
        // Set to null so rows inflated afterwards get no bitmap rather than a recycled one.
        brokenLinkBitmap = null;
    }

    /**
     * bondsmen must be non-null. Example: group users A (speaking), B, C (speaking) give C, A, B,
     * because each speaker is inserted at index 0, so later speakers come before earlier ones. Any
     * bondsman with the id of A, B or C is then skipped. The id set holds only group members, so
     * repeats within bondsmen are all kept.
     */
    public void refreshMembers(ArrayList<ContactListItemModel> bondsmen) {
        members.clear();
        TalkSession currentSession = TalkManager.getInstance().getCurrentSession();
        if (currentSession != null) {
            GroupModel group = TalkManager.getInstance().getGroupModel(currentSession.getSessionId());
            if (group != null) {
                ArrayList<ContactListItemModel> temp = group.getSubUserList();
                if (temp != null && !temp.isEmpty()) {
                    // speaking members are listed first
                    for (ContactListItemModel item : temp) {
                        if (TalkManager.getInstance().isSpeaking(String.valueOf(item.getUserId()))) {
                            members.add(0, item);
                        } else {
                            members.add(item);
                        }
                    }
                }
            }
        }
        HashSet<Long> idSet = new HashSet<>();
         if (!members.isEmpty()) {
            for (ContactListItemModel member : members) {
                idSet.add(member.getUserId());
            }
        }
        for (ContactListItemModel member : bondsmen) {
            if (!idSet.contains(member.getUserId())) {
                members.add(member);
            }
        }


    }

    public void setShowSpeaking(boolean show) {
        showSpeaking = show;
    }


    /**
     * Child views of one row, stored as the row's tag so that a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public ImageView headImage;
        public TextView nameText;
        public View triangleView;
        public View disableView;
        public ImageView linkBrokenImage;
        public View talkingView;
    }
    @Override
    public int getCount() {
        if (members != null) {
            return members.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        if (position >= members.size()) {
            return null;
        }
        if (members != null) {
            return members.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and hasStableIds is false, so an id does not follow a member when
        // refreshMembers reorders the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // There is one layout for every row, matching getViewTypeCount, so any recycled row can be
        // rebound to any position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        String contactNameAll;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.talk_group_member_item, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView)convertView.findViewById(R.id.iv_head);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            holder.triangleView = convertView.findViewById(R.id.v_triangle);
            holder.disableView = convertView.findViewById(R.id.v_disable);
            holder.linkBrokenImage = (ImageView)convertView.findViewById(R.id.iv_link_broken);
            holder.talkingView = convertView.findViewById(R.id.v_talking);
            // The icon is set only at inflation, so a recycled row keeps the bitmap it was created
            // with.
            holder.linkBrokenImage.setImageBitmap(brokenLinkBitmap);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactListItemModel contact = members.get(position);
        String contactName = "";
        // A locally stored contact with this user id, when one exists, supplies the head image and
        // name instead of the group's copy.
        ContactListItemModel localContact = ContactDataManager.getInstance().getContactById(contact.getUserId());
        if (localContact != null) {
            HeadImgMgr.getInstance().displayContactHead(localContact.getContactId(), localContact.getUserId(), localContact.getSocialID(), localContact.getPhotoUrl(), holder.headImage);
            contactName = localContact.getContactNameForUI();
        } else {
            HeadImgMgr.getInstance().displayContactHead(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), holder.headImage);
            contactName = contact.getContactNameForUI();
        }
        // A missing or empty display name falls back to the name ToolsForMessage derives from the
        // user id.
        if (contactName == null || contactName.isEmpty()) {
            contactNameAll = ToolsForMessage.GetNameForUserId(contact.getUserId());
        }  else {
            contactNameAll = contactName;
        }
        holder.nameText.setText(contactNameAll);
        if (contact.isSelected) {
            holder.triangleView.setVisibility(View.VISIBLE);
        } else {
            holder.triangleView.setVisibility(View.GONE);
        }
        String memberId = String.valueOf(contact.getUserId());
        // Connection state and the broken-link icon are updated only when the current session has
        // a member with this user id.
        SessionMember sessionMember = TalkManager.getInstance().findBuddy(TalkManager.getInstance().getCurrentSession(), memberId);
        if (sessionMember != null) {
            VoiceUiUtil.setVoiceItemState(context, holder.disableView, holder.nameText, sessionMember.getState());
            DTFriend friend = ContactDataManager.getInstance().getFriendById(contact.getUserId());
            if (friend != null) {
                // The broken-link icon shows only when the friend's presenceStatus is 0 or 1 and
                // the session member's state is 1; every other combination, or an unknown friend,
                // hides it.
                if (friend.presenceStatus == 1 || friend.presenceStatus == 0) {
                    if (sessionMember.getState() == 1) {
                        holder.linkBrokenImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.linkBrokenImage.setVisibility(View.GONE);
                    }
                } else {
                    holder.linkBrokenImage.setVisibility(View.GONE);
                }
            } else {
                holder.linkBrokenImage.setVisibility(View.GONE);
            }
        }

        // The talking indicator and orange name need three things: active speakers in the session,
        // this member among them, and showSpeaking on.
        if (TalkManager.getInstance().hasActiveSpeakers() && TalkManager.getInstance().isSpeaking(memberId) && showSpeaking) {
            holder.talkingView.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            holder.talkingView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        if (members != null && !members.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservers.remove(observer);
    }
}
