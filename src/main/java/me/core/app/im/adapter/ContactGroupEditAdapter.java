/*
 * Adapts a group's member list into rows for an edit screen, then routes member actions to a
 * GroupEditListener and to app managers. Each getView shows the avatar, favorite mark, a Facebook
 * mark and an owner badge. A member with a pending join request instead gets accept and ignore
 * buttons and an inviter line. A tap opens member info, while a long press on a settled member
 * opens a menu to call, message or, when editable, delete. setItems runs from the constructor and
 * keeps the first list entry at the top. Accept and ignore remove the row from items themselves
 * before telling the listener.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.stats.GaTracker;
import app.dialog.CustomDialog;
import app.group.GroupServiceManager;
import grouptype.GroupTypeUtil;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.log.TZLog;
import app.sms.SmsUtil;
import app.callhistory.db.FavoriteManager;

public class ContactGroupEditAdapter extends BaseAdapter {

    /**
     * Callbacks through which member changes leave the adapter; the host registers one with
     * setListener, and a null listener makes these actions do nothing beyond their local effects.
     */
    public interface GroupEditListener {
        void deleteSubUser(long groupId, ArrayList<Long> userIdList);

        void acceptUserAsGroupMember(long groupId, ContactListItemModel user);

        void ignoreUserAsGroupMember(long groupId, ContactListItemModel user);
    }

    /**
     * Caches each row's views once per inflation so recycled rows reuse them through the view tag.
     */
    public class GroupEditViewHolder {
        public RecyclingImageView photoView;
        public ImageView fbIconView;
        public TextView nameView;
        public TextView inviterView;
        public Button acceptButton;
        public Button ignoreButton;
        public LinearLayout rightLayout;
        public TextView ownerView;
    }

    public GroupEditListener listener;
    /**
     * Shown rows in display order; the accept and ignore handlers remove entries from it directly.
     */
    public ArrayList items = new ArrayList();
    public Activity activity;
    public long groupId;
    public GroupModel group;
    /**
     * When false the context menu never offers delete.
     */
    public boolean editable;
    /**
     * Read at bind time, so a change made through setLongClickEnabled applies to rows bound
     * afterwards.
     */
    public boolean longClickEnabled = true;
    /**
     * Passed to GroupTypeUtil to pick hybrid handling, and also compared with literal values to
     * choose the second text line.
     */
    public int groupType;
    /**
     * Member with this user id gets the owner badge, and the menu offers no delete for them.
     */
    public long ownerId;

    public ContactGroupEditAdapter(Activity activity, GroupModel group, long groupId, int groupTyte, long ownerId, List itemList, boolean canEdit) {
        this.activity = activity;
        this.group = group;
        this.groupId = groupId;
        this.editable = canEdit;
        this.groupType = groupTyte;
        this.ownerId = ownerId;

        TZLog.d("ContactGroupEditAdapter" ,"ContactGroupEditAdapter groupType = " + groupTyte + " groupId = " + groupId);
        // Items are loaded through setItems, so the first entry of itemList is kept first.
        setItems(itemList);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupEditViewHolder groupEditViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.contacts_elrania_groups_edit_item, null);

            groupEditViewHolder = new GroupEditViewHolder();
            groupEditViewHolder.photoView = (RecyclingImageView) convertView.findViewById(R.id.groups_edit_item_photo);
            groupEditViewHolder.fbIconView = (ImageView) convertView.findViewById(R.id.groups_edit_item_photo_iv_fb);
            groupEditViewHolder.nameView = (TextView) convertView.findViewById(R.id.groups_edit_item_name);
            groupEditViewHolder.inviterView = (TextView) convertView.findViewById(R.id.groups_edit_item_inviter_name);
            groupEditViewHolder.acceptButton = (Button) convertView.findViewById(R.id.btn_subuser_accept);
            groupEditViewHolder.ignoreButton = (Button) convertView.findViewById(R.id.btn_subuser_ignore);
            groupEditViewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.pending_subuser_item_right_layout);
            groupEditViewHolder.ownerView = (TextView) convertView.findViewById(R.id.tv_owner);
            convertView.setTag(groupEditViewHolder);

        } else {
            groupEditViewHolder = (GroupEditViewHolder) convertView.getTag();
        }

        final ContactListItemModel contact;

        contact = (ContactListItemModel) items.get(position);
        groupEditViewHolder.nameView.setText(contact.getDisplayName());

        //Clear favorite icon from Textview when recycle convertView.
        FavoriteManager.getInstance().clearFavoriteIcon(groupEditViewHolder.nameView);
        // Hybrid groups check the local favorite by contact id; other groups load the head with
        // social id and photo URL and check the app favorite by user id.
        if (GroupTypeUtil.isHybridGroup(groupType)) {
            HeadImgMgr.getInstance().displayContactHead(contact.getContactId(), contact.getUserId(), 0, null, groupEditViewHolder.photoView);
            //If local contact show fav icon.
            if (FavoriteManager.getInstance().isLocalFavorite(contact.getContactId())) {
                FavoriteManager.getInstance().showFavoriteIcon(groupEditViewHolder.nameView, 10);
            }
        } else {
            long socialID = contact.getSocialID();
            HeadImgMgr.getInstance().displayHead(contact.getContactId(), contact.getUserId(), socialID, contact.getPhotoUrl(),
                    contact.getContactNum(), contact.getDisplayName(), groupEditViewHolder.photoView);
            //If dt friend and fav setted.
            if (FavoriteManager.getInstance().isDtFavorite(contact.getUserId())) {
                FavoriteManager.getInstance().showFavoriteIcon(groupEditViewHolder.nameView, 10);
            }
        }
        
        // A member without its own social id falls back to the facebookId of the matching friend;
        // the mark shows only when the resulting id is positive.
        long socialId = contact.getSocialID();
        if(0 == socialId){
            DTFriend dtFriend = ContactDataManager.getInstance().getFriendById(contact.getUserId());
            if(null != dtFriend){
                socialId = dtFriend.facebookId;
            }
        }
        
        if(socialId > 0){
            groupEditViewHolder.fbIconView.setVisibility(View.VISIBLE);
        }else{
            groupEditViewHolder.fbIconView.setVisibility(View.GONE);
        }

        // A pending join request for this member in this group switches the row to the request
        // layout with a red name and accept/ignore buttons.
        GroupMgr.PendingAddUser pendingAddUser = GroupMgr.getInstance().findPendingAddUser(groupId, contact.getUserId());
        if (pendingAddUser != null) {
            groupEditViewHolder.rightLayout.setVisibility(View.VISIBLE);
            groupEditViewHolder.inviterView.setVisibility(View.VISIBLE);
            groupEditViewHolder.nameView.setTextColor(Color.RED);
            String inviterName = "";
            // Linear scan for the inviter's user id among all group users; if none matches, the
            // inviter name stays empty.
            ArrayList<ContactListItemModel> contactList = group.getAllUserList();
            for (ContactListItemModel contactListItemModel : contactList) {
                if (contactListItemModel.getUserId() == pendingAddUser.inviterId) {
                    inviterName = contactListItemModel.getContactNameForUI();
                    break;
                }
            }
            groupEditViewHolder.inviterView.setText(activity.getString(R.string.group_inviter, inviterName));

            groupEditViewHolder.acceptButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Only accept checks the network first; if it fails the row stays in the
                        // list and the listener is not called.
                        if(!GroupMgr.checkNetworkAndConnection(activity)){
                            return false;
                        }
                        //check if position >= items.size
                        if (items.size() > position) {
                            items.remove(position);
                        }

                        if (null != listener) {
                            listener.acceptUserAsGroupMember(groupId, contact);
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the button still gets its
                    // normal handling after this runs.
                    return false;
                }
            });

            groupEditViewHolder.ignoreButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Ignore goes to GroupMgr before the row is removed and does not check the
                        // network.
                        GroupMgr.getInstance().ignoreUserJoinGroup(groupId, contact);
                        if (items.size() > position) {
                            items.remove(position);
                        }
                        if (null != listener) {
                            listener.ignoreUserAsGroupMember(groupId, contact);
                        }
                    }
                    return false;
                }
            });

            // Pending rows get no long-click menu; clearing it here drops a listener that a
            // recycled view may still hold.
            convertView.setOnLongClickListener(null);
        } else {
            groupEditViewHolder.rightLayout.setVisibility(View.GONE);
            groupEditViewHolder.inviterView.setVisibility(View.GONE);
            // Settled rows reset color and hide the request views, since the view may have been
            // used for a pending row before.
            groupEditViewHolder.nameView.setTextColor(Color.BLACK);
            // Types 7 and 9 show the member's number on the second line with every non-digit
            // stripped, so "(02) 123-45" becomes "0212345" before formatting; type 8 hides that
            // line.
            if (groupType == 7 || groupType == 9) {
                groupEditViewHolder.inviterView.setVisibility(View.VISIBLE);
                String formatForNumberPhone = contact.getContactNum();
                if (formatForNumberPhone != null) {
                    formatForNumberPhone = formatForNumberPhone.replaceAll("[^\\d]*", "");
                }
                groupEditViewHolder.inviterView.setText(DtUtil.getFormatedPhoneNumber(formatForNumberPhone));
            } else if (groupType == 8) {
                groupEditViewHolder.inviterView.setVisibility(View.GONE);
            }

            if (longClickEnabled) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showContextMenu(view, contact);
                        return true;
                    }
                });
            } else {
                convertView.setOnLongClickListener(null);
            }
        }

        if (ownerId == contact.getUserId()) {
            groupEditViewHolder.ownerView.setVisibility(View.VISIBLE);
        } else {
            groupEditViewHolder.ownerView.setVisibility(View.GONE);
        }

        // Every row, pending or not, opens member info on a plain tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberInfo(contact);
            }
        });

        return convertView;
    }

    /**
     * Members with a user id get a free call, after any non-friend is first added as an unknown
     * contact; others are called by phone number inside ensureCallPrivilege, which logs an
     * analytics event and starts a cheap call. A null number does nothing.
     */
    public final void callContact(final ContactListItemModel contact) {
        // call
        if (contact.getUserId() != 0) {
            DTFriend dtFriend = ContactDataManager.getInstance().getFriendById(contact.getUserId());
            if (dtFriend == null) {
                // is not your friend, just add the contact
                ToolsForContact.createUnknowContact(contact);
            }
            CallStarter.startFreeCallAfterCheck(activity, contact.getUserId());
        } else {
            // call pho
            final String contactNum = contact.getContactNum();
            if (contactNum != null) {
                // The local contact is looked up before the check and passed along with the number
                // to the call.
                final ContactListItemModel contactListItemModel = ContactDataManager.getInstance().findContactByNumber(contactNum);
                CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                    @Override
                    public void run() {
                        GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_group_edit_long_click", null, 0L);
                        CallStarter.startCheapCall(activity, contactNum, contactListItemModel);
                    }
                });
            }
        }
    }

    /**
     * Shows a warning dialog; on confirm with network available, hybrid groups kick the member
     * through GroupServiceManager using its raw id and type, which requires the item to be a
     * HybridGroupMember. Other groups send a one-element user id list to the listener.
     */
    public final void confirmDeleteMember(final ContactListItemModel contact) {
        DialogUtil.ShowDeleteGroupMemberWarningDialog(activity, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!GroupMgr.checkNetworkAndConnection(activity)) {
                    return;
                }
                if (GroupTypeUtil.isHybridGroup(groupType)) {
                    HybridGroupMember hybridGroupMember = (HybridGroupMember) contact;
                    GroupServiceManager.getInstance().kickoffGroupMember(groupId, hybridGroupMember.getRawId(), hybridGroupMember.getRawType());
                } else {
                    ArrayList<Long> list = new ArrayList<>();
                    list.add(contact.getUserId());
                    if (null != listener) {
                        listener.deleteSubUser(groupId, list);
                    }
                }
            }
        });
    }

    public final void openMemberInfo(ContactListItemModel contact) {
        ToolsForContact.navigateToGroupMemberInfoActivity(activity, groupType, contact);
    }

    /**
     * Same split as callContact: an app user gets an in-app chat keyed by the user id string,
     * creating an unknown contact first if not a friend; otherwise an SMS chat opens for a
     * non-null number.
     */
    public final void messageContact(ContactListItemModel contact) {
        if (contact.getUserId() != 0) {
            DTFriend dtFriend = ContactDataManager.getInstance().getFriendById(contact.getUserId());
            if (dtFriend == null) {
                // is not your friend, just add the contact
                final ContactListItemModel friend = ToolsForContact.createUnknowContact(contact);
                TZLog.d("ContactGroupEditAdapter", "onClickMessageItem is known user " + friend.getDisplayName());

            }
            String userId = String.valueOf(contact.getUserId());
            ChatMgr.getInstance().changeViewToChat(userId, activity);
        } else {
            final String contactNum = contact.getContactNum();
            if (contactNum != null) {
                SmsUtil.startSmsChatWithPhoneNumber(activity, contactNum);
            }
        }
    }

    /**
     * Menu positions match the switch below: 0 calls, 1 messages, 2 deletes. Delete is listed only
     * when editable and the member is not the owner, so index 2 can only be chosen then.
     */
    public final void showContextMenu(View view, final ContactListItemModel contact) {
        // No menu opens for the current user's own row.
        if (contact.getUserId() == DtAppInfo.getInstance().getUserIdLong()) {
            return;
        }

        String[] items;
        if (editable) {
            if (ownerId == contact.getUserId()) {
                items = new String[]{activity.getString(R.string.menu_call),
                        activity.getResources().getString(R.string.menu_msg)};
            } else {
                items = new String[]{activity.getString(R.string.menu_call),
                        activity.getResources().getString(R.string.menu_msg),
                        activity.getString(R.string.group_delete_member)};
            }
        } else {
            items = new String[]{activity.getString(R.string.menu_call),
                    activity.getString(R.string.menu_msg)};
        }

        final CustomDialog.Builder builder = new CustomDialog.Builder(activity).setTitle(contact.getDisplayName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                callContact(contact);
                                break;
                            }
                            case 1: {
                                messageContact(contact);
                                break;
                            }
                            case 2: {
                                confirmDeleteMember(contact);
                            }
                            default:
                                break;
                        }
                    }
                });
        CustomDialog cd = builder.createAndShow();
        // The menu closes when the user touches outside it.
        cd.setCanceledOnTouchOutside(true);
    }
    
    // The first item stays at the top; the rest are ordered by the favorite manager.
    public void setItems(List itemList){
        if(null != itemList){
            if(itemList.size() > 0){
                ContactListItemModel owner = (ContactListItemModel) itemList.get(0);
                ArrayList temp = new ArrayList();
                for(int i=1; i<itemList.size(); i++){
                    temp.add((ContactListItemModel) itemList.get(i));
                }
                FavoriteManager.getInstance().partitionFavoritesFirst(temp, items);    
                items.add(0, owner);
            }
        }
    }
    
    /**
     * Enables or disables the long-click context menu on members.
     */
    public void setLongClickEnabled(boolean enabled){
    	this.longClickEnabled = enabled;
    }
    /**
     * @param listener the listener to set
     */
    public void setListener(GroupEditListener listener) {
        this.listener = listener;
    }
}
