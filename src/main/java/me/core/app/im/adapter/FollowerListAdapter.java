/*
 * Shows the followers from FollowListManager's valid follow list, each row with an avatar, a
 * prefixed id, a gender icon and an invite button. The constructor and loadFollowers take a
 * snapshot of that list. Gender comes from ProfileCache, with a lookup in the contact database
 * when the cache has no profile. Tapping a row opens the contact profile. Tapping invite, when the
 * device has a network, shows a waiting dialog with a 15-second timeout and starts a buddy pairing
 * request.
 */
package me.core.app.im.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.callhistory.db.ContactDbManager;
import follow.FollowListManager;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import profile.ProfileCache;

public class FollowerListAdapter extends BaseAdapter {
    public DTActivity activity;
    public Drawable femaleIcon;
    /**
     * Raw list of DTFollowerInfo, replaced as a whole by loadFollowers.
     */
    public ArrayList followers = new ArrayList();
    public String elraniaIdPrefix;
    public Drawable maleIcon;

    public class FollowerViewHolder {
        public Button inviteButton;
        public TextView nameView;
        public ImageView photo;
        public TextView elraniaIdView;

        public FollowerViewHolder() {
        }
    }

    public FollowerListAdapter(DTActivity context) {
        this.activity = context;
        // Built once with a trailing space, so getView only appends the id.
        this.elraniaIdPrefix = context.getResources().getString(R.string.elrania_followlist_dingtoneid) + " ";
        loadFollowers();
        this.maleIcon = context.getResources().getDrawable(R.drawable.contact_male_icon);
        // Explicit bounds are needed because setCompoundDrawables draws with the bounds the
        // drawable already has; without them the icon would have zero size.
        this.maleIcon.setBounds(0, 0, this.maleIcon.getIntrinsicWidth(), this.maleIcon.getIntrinsicHeight());
        this.femaleIcon = context.getResources().getDrawable(R.drawable.contact_female_icon);
        this.femaleIcon.setBounds(0, 0, this.femaleIcon.getIntrinsicWidth(), this.femaleIcon.getIntrinsicHeight());
    }

    /**
     * Replaces the whole snapshot; rows already shown change only after the list rebinds them.
     */
    public void loadFollowers() {
        this.followers.clear();
        this.followers.addAll(FollowListManager.getInstance().getValidFollowList());
    }

    // Shows the gender icon to the right of the name when the profile is known.
    public final void setGenderDrawable(TextView nameView, long userId) {
        // Every path sets the right-hand drawable, including clearing it for gender values other
        // than 0 or 1 and for unknown profiles, so a recycled row never keeps the previous
        // follower's icon.
        DTUserProfileInfo profileInfo = ProfileCache.getInstance().getProfile(userId);
        if (profileInfo == null) {
            profileInfo = ContactDbManager.getDtUserProfile(userId);
        }
        if (profileInfo != null) {
            int gender = profileInfo.gender;
            switch (gender) {
                case 0:
                    nameView.setCompoundDrawables(null, null, this.maleIcon, null);
                    return;
                case 1:
                    nameView.setCompoundDrawables(null, null, this.femaleIcon, null);
                    return;
                default:
                    nameView.setCompoundDrawables(null, null, null, null);
                    return;
            }
        }
        nameView.setCompoundDrawables(null, null, null, null);
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.followers.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.followers.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(final int position, View convertView, ViewGroup parent) {
        FollowerViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.contacts_elrania_followlist_item, null);
            viewHolder = new FollowerViewHolder();
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_follow_item_photo);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_follower_name);
            viewHolder.elraniaIdView = (TextView) convertView.findViewById(R.id.tv_follower_elrania_id);
            viewHolder.inviteButton = (Button) convertView.findViewById(R.id.btn_follow_invite);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FollowerViewHolder) convertView.getTag();
        }
        final DTFollowerInfo follower = (DTFollowerInfo) this.followers.get(position);
        if (follower != null) {
            viewHolder.nameView.setText(follower.displayName);
            viewHolder.elraniaIdView.setText(this.elraniaIdPrefix + follower.elraniaID);
            HeadImgMgr.getInstance().displayHeadFile(follower.userID, HeadImgMgr.HeaderType.Elrania, viewHolder.photo, follower.displayName);
            // An inviteStatus of 2 hides the button; every other value shows it.
            if (follower.inviteStatus == 2) {
                viewHolder.inviteButton.setVisibility(View.GONE);
            } else {
                viewHolder.inviteButton.setVisibility(View.VISIBLE);
                // The listener is set again on each bind, so it uses this row's final follower and
                // not the one from a recycled view.
                viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        // With no network the tap does nothing.
                        if (ToolsForConnect.CheckHasNetwork(FollowerListAdapter.this.activity)) {
                            // If nothing dismisses the dialog within 15000 ms, the callback
                            // dismisses it and shows a "server unreached" toast.
                            FollowerListAdapter.this.activity.showWaitingDialog(15000, R.string.wait, new DTActivity.TimeoutCallback() {
                                @Override // me.core.app.im.activity.DTActivity.TimeoutCallback
                                public void onTimeout() {
                                    FollowerListAdapter.this.activity.dismissWaitingDialog();
                                    Toast.makeText(FollowerListAdapter.this.activity, R.string.server_response_unreached, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The pairing request is built from the follower's userID, elraniaID
                            // and displayName.
                            InviteFriendUtil.setupBuddyPair2(new DTUserItem(follower.userID, follower.elraniaID, follower.displayName));
                        }
                    }
                });
            }
            setGenderDrawable(viewHolder.nameView, follower.userID);
            // Set again on every bind for the same recycling reason as the invite listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ElraniaContactProfileActivity.start(FollowerListAdapter.this.activity, follower);
                }
            });
            // The label is set on every bind, even when the button is hidden.
            viewHolder.inviteButton.setText("+ " + this.activity.getString(R.string.people_you_may_know_add));
        }
        return convertView;
    }

    /**
     * Static accessor that returns the activity the adapter was created with.
     */
    public static DTActivity getActivity(FollowerListAdapter adapter) {
        return adapter.activity;
    }
}
