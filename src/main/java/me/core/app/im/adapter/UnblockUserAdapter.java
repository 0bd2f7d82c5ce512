/*
 * Lists blocked user profiles sorted by full name, each row with an avatar, the name and an
 * unblock button. The list is the caller's own object: the constructor sorts it in place and the
 * button shrinks it, so the caller and getUsers see those changes. Unblocking calls
 * BlockListManager, removes the row and refreshes the view, then broadcasts unblockEmptyAction
 * once the list is empty. Last, it logs and records an analytics event.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import app.stats.GaTracker;
import comparators.UserFullNameComparator;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

public class UnblockUserAdapter extends BaseAdapter {
	public Context context;
	public ArrayList<DTUserProfileInfo> users;
	
	public UnblockUserAdapter(Context context, ArrayList<DTUserProfileInfo> users) {
		this.context = context;
		this.users=users;
		// Sets the JVM property requesting the legacy merge sort just before sorting, and any
		// exception thrown by the sort is swallowed so construction still completes.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		// 排序
		try {
			Collections.sort(this.users, new UserFullNameComparator());
		} catch (Exception e) {
		}
	}

	public static ArrayList<DTUserProfileInfo> getUsers(UnblockUserAdapter adapter) {
		return adapter.users;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class UnblockUserViewHolder {
		public RecyclingImageView avatar;
        public ImageView avatarBadge;
		public TextView nameText;
		public Button unblockButton;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UnblockUserViewHolder viewHolder;

		// Views are looked up only for new rows; recycled rows reuse the tagged holder, and the
		// avatar, name and click handler are bound again on every call.
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.unblock_user_item, null);
			viewHolder=new UnblockUserViewHolder();
			viewHolder.avatar = (RecyclingImageView) convertView.findViewById(R.id.unblock_users_img);
            viewHolder.avatarBadge = (ImageView)convertView.findViewById(R.id.unblock_users_img_iv_fb);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.unblock_users_name_text);
			viewHolder.unblockButton = (Button) convertView.findViewById(R.id.unblock_users_button_green);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(UnblockUserViewHolder) convertView.getTag();
		}
		
		final DTUserProfileInfo profile = users.get(position);
		// The avatar is looked up by the user id, and the full name is passed along with it.
		HeadImgMgr.getInstance().displayHeadFile(profile.getUserID(), 
				HeadImgMgr.HeaderType.Elrania, viewHolder.avatar, profile.getFullName());		
        viewHolder.nameText.setText(profile.getFullName());

		viewHolder.unblockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				BlockListManager.getInstance().unBlockFriend(profile.getUserID());
				// Removes the profile bound to this row rather than an index, since indexes go
				// stale until notifyDataSetChanged rebinds the rows.
				users.remove(profile);
				UnblockUserAdapter.this.notifyDataSetChanged();
				// The broadcast fires only when this click removed the last profile.
				if(users.size() == 0){
					DTApplication.getInstance().getApplicationContext().sendBroadcast(new Intent(BlockListManager.unblockEmptyAction));
				}
				// Logs the size of the manager's profile list after the unblock call.
				TZLog.d("UnblockUser", "unblock manager size= "+BlockListManager.getInstance().getProfileInfoList().size());
                GaTracker.getInstance().sendEvent("contact", "unblock_friend_relationship", null, 0L);
			}
		});
		return convertView;
	}
}
