/*
 * Shows user search results as rows with avatar, name, public id, country and an add button.
 * setResults replaces the list with the non-null entries of a response, and neither it nor
 * clearResults calls notifyDataSetChanged. getView splits each row three ways: the signed-in user,
 * a user who already has a contact model, and anyone else, who gets an add button that starts an
 * invite. Tapping the signed-in user's row opens the own profile screen, and tapping any other row
 * opens that user's contact profile.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.util.ToolsForCountryCode;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTSearchItemReponse;
import me.syvovik.app.im.datatype.DTUserInfo;

public class SearchContactAdapter extends BaseAdapter {
	public Activity activity;
	public ArrayList<DTSearchItemReponse> results = new ArrayList<DTSearchItemReponse>();
	public SearchContactAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Static accessor the anonymous click listeners use to reach the adapter's activity.
	 */
	public static Activity getActivity(SearchContactAdapter adapter) {
		return adapter.activity;
	}
	
	public void clearResults() {
		results.clear();
	}

	@Override
	public DTSearchItemReponse getItem(int position) {
		return results.get(position);
	}
	
	/**
	 * Null or empty responses leave the list empty, and null items are skipped, so getView never
	 * receives a null item.
	 */
	public void setResults(ArrayList<DTSearchItemReponse> response) {
		results.clear();
		if (response != null && response.size() > 0) {
			for (DTSearchItemReponse item : response) {
				if (item != null) {
					results.add(item);
				}
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchContactViewHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(activity, R.layout.search_contact_item, null);
			holder = new SearchContactViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.head_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.countryText = (TextView) convertView.findViewById(R.id.country);
			holder.addButton = (Button) convertView.findViewById(R.id.add_btn);
			convertView.setTag(holder);
		} else {
			holder = (SearchContactViewHolder) convertView.getTag();
		}

		final DTSearchItemReponse item = getItem(position);
		// searchedUser is read without a check, so each result must carry one.
		final DTUserInfo userInfo = item.searchedUser;
		
		long myUserId = DtAppInfo.getInstance().getUserIdLong();
		
		// Own account: the "me" label, own profile avatar, no add button, and a click that opens
		// NewProfileActivity with argument 0.
		if (myUserId == userInfo.userId) {
			holder.nameText.setText(activity.getString(R.string.me));
			holder.addButton.setVisibility(View.GONE);			
		    HeadImgMgr.getInstance().displayHeadFile(MyProfileManager.getProfile().getUserID(),
									                 HeadImgMgr.HeaderType.Elrania,
									                 holder.headImg,
									                 MyProfileManager.getProfile().getFullName());
			
			convertView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewProfileActivity.start(activity, 0);		
				}
			});
		} else {
			// A result that already maps to a contact model shows that contact's avatar and
			// display name and gets no add button.
			ContactListItemModel contactItem = ContactUtil.getLatestContactModel(userInfo.userId);
			if (contactItem != null) {
				holder.addButton.setVisibility(View.GONE);	
                HeadImgMgr.getInstance().displayContactHead(contactItem.getContactId(), contactItem.getUserId(), contactItem.getSocialID(), contactItem.getPhotoUrl(), holder.headImg);
				holder.nameText.setText(contactItem.getDisplayName());
			} else {
				HeadImgMgr.getInstance().displayHeadFile(userInfo.userId,
						HeadImgMgr.HeaderType.Elrania, 
						holder.headImg, 
						userInfo.displayName);
				
				// Only users without a contact model get a visible add button; its listener passes
				// the user id, public id, country code and display name to the invite screen, with
				// false as the third argument.
				holder.addButton.setVisibility(View.VISIBLE);
				holder.addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InviteFriendUtil.startInviteElraniaUserActivity(getActivity(SearchContactAdapter.this), 
								userInfo.userId, false, userInfo.publicUserId, 
								userInfo.countryCode, userInfo.displayName);
					}
				});
				
				// The name falls back to the public user id when the display name is empty or
				// null.
				if (!TextUtils.isEmpty(userInfo.displayName)) {
					holder.nameText.setText(userInfo.displayName);
				} else {
					holder.nameText.setText(String.valueOf(userInfo.publicUserId));
				}	
			}
					
			// Every row other than the signed-in user's, contact or not, opens the contact profile
			// for the searched user id.
			convertView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ElraniaContactProfileActivity.start(getActivity(SearchContactAdapter.this), 
							userInfo.userId);
				}
			});
		}	
		
		// These lines run for every branch, so the add label, id and country are set even when the
		// button is hidden.
		holder.addButton.setText("+ " + activity.getString(R.string.people_you_may_know_add));
		holder.idText.setText(activity.getString(R.string.elrania_id_id) + " " + userInfo.publicUserId);
		
		// The numeric country code is converted to an ISO code and then to a country name for
		// display.
		String isoCode = ToolsForCountryCode.GetIsoCodeForCountryCode(String.valueOf(userInfo.countryCode));
		String countryName = ToolsForCountryCode.GetCountryNameForIsoCode(isoCode);
		holder.countryText.setText(activity.getString(R.string.country_code) + " " + countryName);
		return convertView;
	}
	
	public class SearchContactViewHolder {
		public ImageView headImg;
		
		public TextView nameText;
		
		public TextView idText;
		
		public TextView countryText;
		
		public Button addButton;
	}
}
