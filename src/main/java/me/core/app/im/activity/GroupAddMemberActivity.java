/*
 * Lets the user add or invite members to one group passed in the launching intent. The label and
 * icon of the single action row, and the screen it opens, depend on the group's type, whether the
 * caller owns the group, and whether members may add users. Owners and permitted members open the
 * member editor, and members barred from adding open it in invite mode. Groups of type 7 or 9 open
 * the phone contact picker instead. Results from those screens come back through onActivityResult,
 * which closes this screen on success. An InviteFriendsView is bound to the same group id and
 * name.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;

import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.view.InviteFriendsView;
import me.elrania.app.im.core.R;

public class GroupAddMemberActivity extends DTActivity implements View.OnClickListener{
	
	private static final String screenTag = "GroupAddMemberActivity";
	
	static final String LOG_TAG = "GroupAddMemberActivity";
	private LinearLayout mBackLayout;
	private GroupModel mGroupModel;
	private LinearLayout mAddElraniaFriendsLayout;
	/**
	 * Read from the "isGroupOwner" extra, defaulting to false when the extra is absent.
	 */
	private boolean mIsGroupOwner = false;
	/**
	 * Passed unchanged to the invite view in initUI.
	 */
	private boolean isReward = false;
	
	private InviteFriendsView mInviteFriendView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add_member);
		GaTracker.getInstance().trackScreen(screenTag);
		// Must run before initUI, which reads mGroupModel and mIsGroupOwner to choose the icon and
		// label.
		getIntentData();
		initUI();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results act; a cancelled child screen leaves this one open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 5010 (member editor) and 5011 (phone contact picker) forward their result code and
			// data to this activity's caller before closing.
			case 5010:
			case 5011: 
				setResult(resultCode, data); 
				finish(); 
				break;
			// 5012, the invite-to-join request, closes without forwarding any result.
			case 5012:
				finish();
				break;
			} 
		} 
	}

	private void initUI() {
		mBackLayout = (LinearLayout) this.findViewById(R.id.group_edit_back);
		mAddElraniaFriendsLayout = (LinearLayout) this.findViewById(R.id.group_add_member_add_elrania_friends_layout);
		
		ImageView iconFriendsImg = (ImageView) findViewById(R.id.group_add_member_add_elrania_friends_img);
		TextView iconFriendsText = (TextView) findViewById(R.id.group_add_member_add_elrania_friends_tv);
		
		// group types 7 and 9 hold phone contacts
		if (mIsGroupOwner) {
			if(mGroupModel.getGroupType() == 7 
					|| mGroupModel.getGroupType() == 9) {
				iconFriendsImg.setImageResource(R.drawable.icon_invite_contact);
				iconFriendsText.setText(getString(R.string.group_add_member_add_contact_friends));
			} else {
				iconFriendsImg.setImageResource(R.drawable.icon);
				iconFriendsText.setText(getString(R.string.group_add_member_add_elrania_friends));
			}
		} else {
			// Non-owners barred from adding users see invite wording. Other non-owners get the
			// same add wording as the owner. For example, type 9 with adding disabled shows
			// icon_invite_contact with the invite-contact-friends text.
			if(mGroupModel.isMemberAddUserDisabled()) {
				if(mGroupModel.getGroupType() == 7 
						|| mGroupModel.getGroupType() == 9) {
					iconFriendsImg.setImageResource(R.drawable.icon_invite_contact);
					iconFriendsText.setText(getString(R.string.group_add_member_invite_contact_friends));
				} else {
					iconFriendsImg.setImageResource(R.drawable.icon);
					iconFriendsText.setText(getString(R.string.group_add_member_invite_dingone_friends));
				}
			} else {
				if(mGroupModel.getGroupType() == 7 
						|| mGroupModel.getGroupType() == 9) {
					iconFriendsImg.setImageResource(R.drawable.icon_invite_contact);
					iconFriendsText.setText(getString(R.string.group_add_member_add_contact_friends));
				} else {
					iconFriendsImg.setImageResource(R.drawable.icon);
					iconFriendsText.setText(getString(R.string.group_add_member_add_elrania_friends));
				}
			}
		}
		
		// The view's header is hidden, and its group id and name are set only when a group model
		// was supplied.
		mInviteFriendView = (InviteFriendsView) findViewById(R.id.group_add_member_add_elrania_friends_invite_friends_view);
		mInviteFriendView.setHeadVisible(false);
		mInviteFriendView.setIsReward(isReward);
		if (mGroupModel != null) {
			mInviteFriendView.setGroupIdForInvite(mGroupModel.getGroupId()); 
			mInviteFriendView.setGroupNameForInvite(mGroupModel.getGroupName());
		}
		mBackLayout.setOnClickListener(this);
		mAddElraniaFriendsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.group_edit_back) {
			finish();
		} else if (id == R.id.group_add_member_add_elrania_friends_layout) {
			onClickAddElraniaFriendsLayout();
		}
	}
	
	/**
	 * Does nothing when GroupMgr.checkNetworkAndConnection returns false.
	 */
	private void onClickAddElraniaFriendsLayout(){
		if (!GroupMgr.checkNetworkAndConnection(this)) {
			return;
		}
		
		// Routing examples: an owner of a type 8 group opens the editor in INAPP_BROADCAST mode
		// with code 5010. An owner of any other non-contact type opens it in EDIT mode with 5010.
		// A non-owner with member adding disabled opens it in INVITE_TO_JOIN_GROUP mode with 5012.
		// Type 7 or 9 goes to the picker with 5011 whatever the ownership.
		if(mGroupModel.getGroupType() != 7
				&& mGroupModel.getGroupType() != 9) {
			if (mIsGroupOwner) {
				Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
				intent.putExtra("GroupModel", mGroupModel);
				if(mGroupModel.getGroupType() == 8) {
					intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.INAPP_BROADCAST);
				} else {
					intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.EDIT);
				}
				startActivityForResult(intent, 5010);
			} else {
				if (mGroupModel.isMemberAddUserDisabled()) {
					Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
					intent.putExtra("GroupModel", mGroupModel);
					intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.INVITE_TO_JOIN_GROUP);
					startActivityForResult(intent, 5012);
				} else {
					Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
					intent.putExtra("GroupModel", mGroupModel);
					intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.EDIT);
					startActivityForResult(intent, 5010);
				}
			}
		} else {
			PhoneContactsPickerActivity.startActivityForAddPhoneContacts(
					GroupAddMemberActivity.this, mGroupModel, 5011, true);
		}
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// The group arrives as a Serializable under the key "contact group add member". initUI and
		// the click handler dereference it, so the launcher must supply it.
		mGroupModel = (GroupModel) intent.getSerializableExtra("contact group add member");
		mIsGroupOwner = intent.getBooleanExtra("isGroupOwner", false);
	}
}
