/*
 * Lists friend requests copied from InviteFriendMgr. Each row shows a head image, a name, a public
 * ID line and a gender icon, plus two buttons whose meaning depends on inviteStatus. refreshData
 * copies the manager's list into requestList; the constructor calls it once, and the ignore action
 * calls it again before notifyDataSetChanged. For a pending request, accept sends the agreement
 * and sets up the buddy pair for a non-contact, first asking for the user's own name if it is
 * empty. Ignore removes the request, broadcasts a follow-list refresh and cancels the
 * notification. Accepted rows turn the buttons into call and chat, and tapping a handled row opens
 * a profile.
 */
package me.core.app.im.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.FriendRequestData;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendMgr;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

public class FriendRequestAdapter extends BaseAdapter {
    public long publicId;
    public String displayName = "";
    /**
     * Owned by the adapter; refreshData clears and refills it in place, so the same list object is
     * kept and getCount reflects the latest refresh.
     */
    public ArrayList requestList = new ArrayList<>();
    public DTActivity activity;
    /**
     * Text placed before publicId on each row's ID line, read once from resources in the
     * constructor.
     */
    public String elraniaIdPrefix;
    public Drawable maleIcon;
    public Drawable femaleIcon;

    public FriendRequestAdapter(DTActivity activity) {
        this.activity = activity;
        elraniaIdPrefix = activity.getResources().getString(R.string.elrania_id_id);
        // Bounds are set here because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws a drawable only if its bounds are already set.
        Drawable maleDrawable = activity.getResources().getDrawable(R.drawable.contact_male_icon);
        maleIcon = maleDrawable;
        maleDrawable.setBounds(0, 0, maleDrawable.getIntrinsicWidth(), maleIcon.getIntrinsicHeight());
        Drawable femaleDrawable = activity.getResources().getDrawable(R.drawable.contact_female_icon);
        femaleIcon = femaleDrawable;
        femaleDrawable.setBounds(0, 0, femaleDrawable.getIntrinsicWidth(), femaleIcon.getIntrinsicHeight());
        // Fills requestList immediately, so getCount is valid before the first bind.
        refreshData();
    }

    // Accessors used by the anonymous listeners.
    public static DTActivity getActivity(FriendRequestAdapter adapter) {
        return adapter.activity;
    }

    public static long getPublicId(FriendRequestAdapter adapter) {
        return adapter.publicId;
    }

    public static String getDisplayName(FriendRequestAdapter adapter) {
        return adapter.displayName;
    }

    /**
     * Replaces the row's click listener on every bind with one that captures this row's user ID.
     * On click it opens a known contact's profile first, then a cached profile, and otherwise the
     * profile screen with only the user ID. Each branch returns, so only one screen opens.
     */
    public final void setProfileClickListener(View view, long userId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                ContactListItemModel model = me.core.app.im.manager.ContactDataManager.getInstance().getContactByUserId(userId);
                if (model != null) {
                    ElraniaContactProfileActivity.start(FriendRequestAdapter.getActivity(FriendRequestAdapter.this), model);
                    return;
                }
                DTUserProfileInfo info = profile.ProfileCache.getInstance().getProfile(userId);
                if (info != null) {
                    ToolsForContact.navigateToContactInfoActivity(FriendRequestAdapter.getActivity(FriendRequestAdapter.this), info);
                    return;
                }
                ElraniaContactProfileActivity.start(FriendRequestAdapter.getActivity(FriendRequestAdapter.this), userId);
            }
        });
    }

    /**
     * Clear-then-addAll keeps the same list object; the list view redraws only after
     * notifyDataSetChanged, as the ignore handler calls next.
     */
    public void refreshData() {
        requestList.clear();
        requestList.addAll(InviteFriendMgr.getInstance().getFriendRequestList());
    }

    @Override
    public int getCount() {
        return requestList.size();
    }

    @Override
    public Object getItem(int position) {
        return requestList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.contacts_elrania_friend_request_list_item, null);
            holder = new ViewHolder(null);
            holder.photo = (ImageView) convertView.findViewById(R.id.friend_request_item_photo);
            holder.name = (TextView) convertView.findViewById(R.id.friend_request_item_name);
            holder.elraniaId = (TextView) convertView.findViewById(R.id.friend_request_item_id);
            holder.acceptButton = (ImageView) convertView.findViewById(R.id.friend_request_item_accept);
            holder.ignoreButton = (ImageView) convertView.findViewById(R.id.friend_request_item_ignore);
            // The layout's own accept and ignore images are saved here, because accepted rows
            // replace them with call and message icons and a recycled view later used for a
            // pending row must get them back.
            holder.acceptIcon = holder.acceptButton.getDrawable();
            holder.ignoreIcon = holder.ignoreButton.getDrawable();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendRequestData data = (FriendRequestData) requestList.get(position);
        // A null entry skips all binding and returns the recycled view as it was.
        if (data != null) {
            String name = data.name;
            // displayName and publicId are fields overwritten on every bind. The accept listener
            // uses the copies of them taken below at bind time.
            displayName = name;
            long userId = data.userId;
            publicId = data.publicId;
            // A null or empty name falls back to the Elrania ID label plus publicId, for example
            // the label followed by "12345".
            if (name == null || name.equals("")) {
                displayName = DTApplication.getInstance().getResources().getString(R.string.elrania_id) + publicId;
            }
            final long rowPublicId = publicId;
            final String rowDisplayName = displayName;
            HeadImgMgr.getInstance().displayHeadImgWithName(userId, HeadImgMgr.HeaderType.Elrania, holder.photo, displayName);
            holder.name.setText(displayName);
            holder.elraniaId.setText(elraniaIdPrefix + publicId);
            // 0: pending request, 2: accepted friend, 3: no actions shown.
            int inviteStatus = data.inviteStatus;
            // Statuses other than 0, 2 and 3 change neither the buttons nor the row's click
            // listener, so a recycled view keeps its previous ones.
            if (inviteStatus == 0) {
                holder.acceptButton.setImageDrawable(holder.acceptIcon);
                holder.ignoreButton.setImageDrawable(holder.ignoreIcon);
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // With no network the tap does nothing here; the event, the dialog and the
                        // agreement are all skipped.
                        if (ToolsForConnect.CheckHasNetwork(FriendRequestAdapter.getActivity(FriendRequestAdapter.this))) {
                            app.analytics.core.base.tracker.EventTracker.getInstance().sendEvent("friend", "add_friend_agree", null, 0L);
                            String fullName = me.core.app.im.manager.MyProfileManager.getProfile().getFullName();
                            // Accepting requires the user's own full name to be set. The friend is
                            // added only if the user is not already a contact.
                            if (fullName != null && !fullName.isEmpty()) {
                                // The wait dialog times out after 15000 ms. On timeout it is dismissed
                                // and a short toast is shown.
                                FriendRequestAdapter.getActivity(FriendRequestAdapter.this).showWaitingDialog(15000, R.string.wait, new DTActivity.TimeoutCallback() {
                                    @Override
                                    public void onTimeout() {
                                        FriendRequestAdapter.getActivity(FriendRequestAdapter.this).dismissWaitingDialog();
                                        Toast.makeText(FriendRequestAdapter.getActivity(FriendRequestAdapter.this), R.string.server_response_unreached, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // The agreement is sent right after the wait dialog opens; within
                                // this adapter the dialog is dismissed only by the timeout
                                // callback.
                                me.core.app.im.invite.InviteFriendUtil.sendAgreeToBeFriend(String.valueOf(userId), false);
                                // A user who is already a contact gets only the agreement;
                                // setupBuddyPair2 runs for non-contacts with this row's captured
                                // public ID and display name.
                                if (me.core.app.im.manager.ContactDataManager.getInstance().getContactByUserId(userId) == null) {
                                    me.core.app.im.invite.InviteFriendUtil.setupBuddyPair2(new DTUserItem(userId, rowPublicId, rowDisplayName));
                                    return;
                                }
                            } else if (FriendRequestAdapter.getActivity(FriendRequestAdapter.this) != null && !DTApplication.getInstance().isAppInBackground()) {
                                // The user has no name yet; ask for one, then accept.
                                final long pubId = rowPublicId;
                                final String name = rowDisplayName;
                                // The callback runs after the name dialog and sends the agreement
                                // and the buddy pair setup, without the wait dialog or the
                                // existing-contact check used above. If the activity is null or
                                // the app is in the background, neither branch runs and the tap is
                                // dropped.
                                me.core.app.im.invite.InviteFriendUtil.showAddNameDialogWithCallback(FriendRequestAdapter.getActivity(FriendRequestAdapter.this), () -> {
                                    me.core.app.im.invite.InviteFriendUtil.sendAgreeToBeFriend(String.valueOf(userId), false);
                                    me.core.app.im.invite.InviteFriendUtil.setupBuddyPair2(new DTUserItem(userId, pubId, name));
                                });
                            }
                        }
                    }
                });
                holder.ignoreButton.setVisibility(View.VISIBLE);
                holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (ToolsForConnect.CheckHasNetwork(FriendRequestAdapter.getActivity(FriendRequestAdapter.this))) {
                            app.analytics.core.base.tracker.EventTracker.getInstance().sendEvent("friend", "add_friend_reject", null, 0L);
                            // The request is removed, the follow-list refresh is broadcast and the
                            // notification is cancelled first; then refreshData re-reads the
                            // manager's list and notifyDataSetChanged redraws the rows.
                            InviteFriendMgr.getInstance().removeFriendRequest(String.valueOf(userId), false);
                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_FOLLOWLIST));
                            ToolsForNotification.cancelFriendRequestNotification();
                            FriendRequestAdapter.this.refreshData();
                            FriendRequestAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                // Set in each handled status, so a recycled row's click always opens this row's
                // user and not the previous one.
                setProfileClickListener(convertView, data.userId);
            } else if (inviteStatus == 2) {
                // Accepted rows reuse both buttons: the first starts a free call and the second
                // opens a chat, with their images swapped to call and message icons.
                holder.acceptButton.setImageResource(R.drawable.contacts_calls);
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        me.core.app.im.call.CallStarter.startFreeCall(FriendRequestAdapter.getActivity(FriendRequestAdapter.this), data.userId, false);
                    }
                });
                holder.ignoreButton.setImageResource(R.drawable.contacts_messages);
                holder.ignoreButton.setVisibility(View.VISIBLE);
                holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        ChatMgr.getInstance().startChat(String.valueOf(data.userId), FriendRequestAdapter.getActivity(FriendRequestAdapter.this));
                    }
                });
                setProfileClickListener(convertView, data.userId);
            } else if (inviteStatus == 3) {
                // Both buttons are hidden, and only the row click for the profile remains.
                holder.acceptButton.setVisibility(View.GONE);
                holder.ignoreButton.setVisibility(View.GONE);
                setProfileClickListener(convertView, data.userId);
            }
            // Runs for every non-null entry, whatever its status.
            updateGenderIcon(holder.name, data.userId);
        }
        return convertView;
    }

    /**
     * Tries ProfileCache first and falls back to the request's own profile info. Gender 0 puts
     * maleIcon and 1 puts femaleIcon to the right of the name. Any other value, or no profile at
     * all, clears the drawables, which also removes a recycled row's old icon.
     */
    public final void updateGenderIcon(TextView view, long userId) {
        DTUserProfileInfo info = profile.ProfileCache.getInstance().getProfile(userId);
        if (info == null) {
            info = InviteFriendMgr.getInstance().getRequestProfileInfo(userId);
        }
        if (info != null) {
            int gender = info.gender;
            if (gender == 0) {
                view.setCompoundDrawables(null, null, maleIcon, null);
                return;
            }
            if (gender == 1) {
                view.setCompoundDrawables(null, null, femaleIcon, null);
                return;
            }
            view.setCompoundDrawables(null, null, null, null);
            return;
        }
        view.setCompoundDrawables(null, null, null, null);
    }

    /**
     * IDs are row positions, so an item's ID shifts when rows before it are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An inner class; the one-argument constructor ignores its argument, and getView passes null.
     */
    public class ViewHolder {
        public ImageView photo;
        public TextView name;
        public TextView elraniaId;
        public ImageView acceptButton;
        public ImageView ignoreButton;
        public Drawable acceptIcon;
        public Drawable ignoreIcon;

        public ViewHolder(FriendRequestAdapterAccess access) {
            this();
        }

        public ViewHolder() {}
    }
}
