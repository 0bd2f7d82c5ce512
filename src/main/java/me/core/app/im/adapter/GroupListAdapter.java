package me.core.app.im.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.stats.GaTracker;
import app.callhistory.CallHistoryManager;
import app.dialog.CustomDialog;
import app.group.GroupServiceManager;
import me.core.app.im.activity.CreateGroupActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.DTCall;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.UnreadManager;
import me.elrania.app.im.core.R;
import grouptype.GroupTypeUtil;

/**
 * Row 0 is a fixed "create group" entry and group rows follow it. Adapter position p shows
 * groups[p-1], so 3 groups give 4 rows.
 */
public class GroupListAdapter extends BaseAdapter {
	public ArrayList groups = new ArrayList();
	public ArrayList otherGroups = new ArrayList();
	public DTActivity activity;
	public View functionEntranceView;		
	

	public class GroupItemHolder {
		public ImageView photoView;
		public TextView nameText;
		public TextView memberCountText;
		public ImageView callIcon;
		public Button callCountButton;
		public ImageView msgIcon;
		public Button msgCountButton;
		public RelativeLayout callLayout;
		public RelativeLayout msgLayout;
		public Button inviteButton;
		public TextView broadcastText;
	}
	
	public GroupListAdapter(Activity activity, ArrayList groups) {
		super();
		this.activity = (DTActivity) activity;
		setGroups(groups);
	}

	@Override
	public int getCount() {
		// Always at least 1, for the entrance row.
		return null != groups ? groups.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		if(position == 0){
			return functionEntranceView;
		}
		return null != groups ? groups.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupItemHolder holder = null;
		if (position == 0){
			// The entrance view is inflated once and cached. It is returned for row 0 whatever
			// convertView holds. Its click listener is set again on each bind.
			if (null == functionEntranceView) {
				functionEntranceView = View.inflate(activity, R.layout.contact_elrania_function_entrance_item, null);
				ImageView icon = (ImageView)functionEntranceView.findViewById(R.id.contact_elrania_function_entrance_item_icon);
				icon.setImageResource(R.drawable.icon_group_circle);
				
				TextView title = (TextView)functionEntranceView.findViewById(R.id.contact_elrania_function_entrance_item_title);
				title.setText(R.string.create_group);

				
			}
			functionEntranceView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(!GroupMgr.checkNetworkAndConnection(activity)){
						return;
					}
					GaTracker.getInstance().sendEvent("contact", "create_group", null, 0L);								
					// The result comes back to the activity under request code 5010.
					activity.startActivityForResult(new Intent(activity, CreateGroupActivity.class), 5010);
				}
			});
			return functionEntranceView;
		}
		View v = convertView;
		// A recycled view is reused only if it carries a GroupItemHolder tag. The entrance view
		// gets no such tag here, so it is never rebound as a group row.
		if (null != v && (v.getTag() instanceof GroupItemHolder)) {
			holder = (GroupItemHolder) v.getTag();
		} else {
			v = LayoutInflater.from(activity).inflate(R.layout.contacts_elrania_groups_item, null);
			holder = new GroupItemHolder();
			holder.photoView = (ImageView) v.findViewById(R.id.group_photo);
			holder.nameText = (TextView) v.findViewById(R.id.group_name);
			holder.memberCountText = (TextView) v.findViewById(R.id.group_child_num);
			holder.callIcon = (ImageView) v.findViewById(R.id.group_phone);
			holder.callCountButton = (Button) v.findViewById(R.id.group_phone_num);
			holder.msgIcon = (ImageView) v.findViewById(R.id.group_msg);
			holder.msgCountButton = (Button) v.findViewById(R.id.group_msg_num);
			holder.callLayout = (RelativeLayout) v.findViewById(R.id.group_item_call_layout);
			holder.msgLayout = (RelativeLayout) v.findViewById(R.id.group_item_msg_layout);
			holder.inviteButton = (Button) v.findViewById(R.id.group_new_user_invite);
			holder.broadcastText = (TextView) v.findViewById(R.id.tv_broadcast);
			v.setTag(holder);
		}
		
		convertView = v;
		
		// update UIs
		final GroupModel group = (GroupModel) groups.get(position - 1);
		// While SectionedScrollAdapter.enabled is set, an avatar that is not loaded yet shows the
		// placeholder instead of being loaded.
		if (SectionedScrollAdapter.enabled  && !HeadImgMgr.getInstance().hasHeadImg(group.getGroupId(), HeadImgMgr.HeaderType.Elrania)) {			
			holder.photoView.setImageResource(R.drawable.img_head);
		}else{
			HeadImgMgr.getInstance().displayHeadImg(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, holder.photoView);
		}
		holder.nameText.setText(group.getGroupName());
		
		int memberCount = 0;
		// Types 9 and 8 get the broadcast label and icon. In both branches a negative user count
		// is shown as 1.
		if (group.getGroupType()== 9 || group.getGroupType() == 8){
			memberCount = group.getGroupUserCount() >= 0 ? group.getGroupUserCount() : 1;
			holder.memberCountText.setText(activity.getString(R.string.member_count, memberCount));
			holder.broadcastText.setVisibility(View.VISIBLE);
			holder.msgIcon.setImageResource(R.drawable.bg_broadcast);
		} else {
			memberCount = group.getGroupUserCount() >= 0 ? group.getGroupUserCount() : 1;
			holder.broadcastText.setVisibility(View.GONE);
			holder.msgIcon.setImageResource(R.drawable.contacts_messages);
			holder.memberCountText.setText(activity.getString(R.string.member_count, memberCount));
		}

		// Writes the unread count into the model. A null or non-positive count is stored as 0.
		Integer msgCount = UnreadManager.getInstance().getUnreadCount(""+group.getGroupId());
		if (null != msgCount && 0 < msgCount) {
			group.setMsgCount(msgCount);
		}
		else {
			group.setMsgCount(0);
		}
		// check pending user
		if (GroupTypeUtil.isTalkGroup(group.getGroupType())) {
			holder.inviteButton.setVisibility(View.GONE);
		} else if (GroupMgr.getInstance().hasPendingAddUsers(group.getGroupId())) {
			 holder.inviteButton.setVisibility(View.VISIBLE);
		}else {
			holder.inviteButton.setVisibility(View.GONE);
		}
		
		
		if (!GroupTypeUtil.isTalkGroup(group.getGroupType()))
			{
			holder.callLayout.setVisibility(View.VISIBLE);
			int count = CallHistoryManager.getInstance().getCallCount(""+group.getGroupId());
			if (count > 0) {
				group.setCallCount(count);
			}else {
				group.setCallCount(0);
			}

			if (group.getCallCount() != 0) {
				holder.callCountButton.setVisibility(View.VISIBLE);		
				// Counts above 99 show the badge_max_num string: 150 shows that string, 42 shows
				// "42".
				if (group.getCallCount() > 99) {
					holder.callCountButton.setText(activity.getResources().getString(R.string.badge_max_num));
				} else {
					holder.callCountButton.setText("" + group.getCallCount());
				}
			}else {
				holder.callCountButton.setVisibility(View.GONE);
			}
			
			DTCall currentCall = CallManager.getInstance().getCurrentCall();
			// Shows the calling icon only when the current call is this group's call and is either
			// connected or still calling.
			if (currentCall != null && Long.valueOf(currentCall.getGroupCallId()) == group.getGroupId() && (currentCall.isConnected() || (currentCall.getCallState() == DTCall.CallState.CALLING))) {
				holder.callIcon.setImageResource(R.drawable.contacts_calling);
			}else {
				holder.callIcon.setImageResource(R.drawable.contacts_calls);
			}
			
			holder.callIcon.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					startCall(group);
				}
			});	
			
			holder.callLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCall(group);
					
				}
			});
		}
		else{
			// no group call entry for this group type
			holder.callLayout.setVisibility(View.GONE);
			holder.callCountButton.setVisibility(View.GONE);
		}

		
		if (group.getMsgCount() != 0) {
			if (group.getMsgCount() > 99) {
				holder.msgCountButton.setText(activity.getResources().getString(R.string.badge_max_num));
			} else {
				holder.msgCountButton.setText("" + group.getMsgCount());
			}
			holder.msgCountButton.setVisibility(View.VISIBLE);
		}else {
			holder.msgCountButton.setVisibility(View.GONE);
		}
		
		holder.msgIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Passes the group-list index, which is the adapter position minus the entrance
				// row.
				openGroupChat(group, position - 1 );				
			}
		});	
		
		holder.msgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGroupChat(group, position - 1 );				
			}
		});
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat(group, position - 1);
				
			}
		});
		
		// A new long-click listener is built on each bind so that it holds this row's group and
		// index.
		v.setOnLongClickListener(new GroupLongClickListener(v, holder, group, position - 1));

		return convertView;
	}

	/**
	 * Does not start a call when the group has no sub-users. It shows a toast instead.
	 */
	public final void startCall(GroupModel group){
		if(group.getSubUserList().size() == 0){
			Toast.makeText(DTApplication.getInstance().getApplicationContext(), DTApplication.getInstance().getString(R.string.group_no_member),Toast.LENGTH_LONG).show();
			return;
		}
		CallStarter.startFreeCall(activity, group.getGroupId(), false);
	}
	
	/**
	 * Passes groups[index] rather than the group argument, so index must still match the current
	 * list.
	 */
	public final void openChat(final GroupModel group, int index){
		if(!GroupMgr.checkNetworkAndConnection(activity)){
			return;
		}		
		String chatId = String.valueOf(group.getGroupId());
		final int groupIndex = index;		
		ChatMgr.getInstance().changeViewToChatForGroup(chatId, (GroupModel)groups.get(groupIndex), activity);
	}
	

	public final void openGroupChat(GroupModel group, int index){
		if(group.getSubUserList().size() == 0){
			Toast.makeText(DTApplication.getInstance().getApplicationContext(), DTApplication.getInstance().getString(R.string.group_no_member),Toast.LENGTH_LONG).show();
			return;
		}
		String chatId = String.valueOf(group.getGroupId());
		final int groupIndex = index;		
		ChatMgr.getInstance().changeViewToChatForGroup(chatId, (GroupModel)groups.get(groupIndex), activity);
		
	}
	
	/**
	 * Talk groups are quit at once with no confirmation. Other groups need a confirm dialog. If
	 * there is no current activity, nothing happens.
	 */
	public final void quitGroup(final GroupModel group){
		if (GroupTypeUtil.isTalkGroup(group.getGroupType())) {
			GroupServiceManager.getInstance().leaveGroup(group.getGroupId());
			return;
		}
		DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GroupMgr.getInstance().quitGroup2(group.getGroupId());			
				dialog.dismiss();
			}
		};
		DTActivity dtActivity = DTApplication.getInstance().getCurrentActivity();
		if (dtActivity != null) {
			GroupMgr.getInstance().exitGroup(group, dtActivity, quitListener);
		}
		

	}
	
	/**
	 * Called for the owner's delete item. Talk groups are deleted directly, while other groups go
	 * through confirmRemoveGroup with no listener.
	 */
	public final void enterGroup(GroupModel group){
		if (GroupTypeUtil.isTalkGroup(group.getGroupType())) {
			GroupServiceManager.getInstance().deleteGroup(GroupServiceManager.getInstance().getGroup(group.getGroupId()));
		} else {
			GroupMgr.getInstance().exitGroup(group,activity, null);
		}		
	}
	
	/**
	 * Rebuilds the list, keeping only groups the current user owns or that have sub-users. Groups
	 * with pending users come first, then the rest, each keeping input order. Example: input [A,
	 * B(pending), C] gives [B, A, C]. A null argument throws NullPointerException. The view is not
	 * refreshed here.
	 */
	public void setGroups(ArrayList groups) {
		this.groups.clear();
		this.otherGroups.clear();
		
		for (int i = 0; i < groups.size(); i++) {
			GroupModel group = (GroupModel) groups.get(i);
			if (group.getGroupOwnerId() == DtAppInfo.getInstance().getUserIdLong() || group.getSubUserList().size() != 0) {
				if (GroupMgr.getInstance().hasPendingAddUsers(group.getGroupId())) {
					this.groups.add(group);
				} else
					otherGroups.add(group);
			}
			
		}
		if(otherGroups.size() > 0){
			this.groups.addAll(otherGroups);			
		}
	}
	
	public class GroupLongClickListener implements View.OnLongClickListener {
		public GroupModel group;
		public int position;
		
		/**
		 * v and h are not kept; only group and position are stored.
		 */
		public GroupLongClickListener(View v, GroupItemHolder h, GroupModel group, int position){
			this.group = group;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			CustomDialog.Builder dialog = new CustomDialog.Builder(activity);
			dialog.setTitle(group.getGroupName());
			// The owner gets Edit and Delete. Anyone else gets Quit only. Item indexes follow the
			// order of the array.
			if (group.getGroupOwnerId() == DtAppInfo.getInstance().getUserIdLong()) {
				dialog.setItems(new String[] {
						activity.getString(R.string.edit),
						activity.getString(R.string.delete) }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							switch (which) {
							case 0:
								openChat(group, position);
								break;

							case 1:
								enterGroup(group);											
								break;

							default:
								break;
							}
						}
					});
			} else {
				dialog.setItems(new String[] {
						activity.getString(R.string.group_edit_btn_quit) }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							switch (which) {
							case 0:
								quitGroup(group);
								break;
						
							default:
								break;
							}
						}
					});
			}
			dialog.setCancelable(true);
			CustomDialog dialog2 = dialog.createAndShow();
			dialog2.setCanceledOnTouchOutside(true);
			// Returning true consumes the long press, so the row's click handler does not also
			// run.
			return true;
		}
		
	}

}
