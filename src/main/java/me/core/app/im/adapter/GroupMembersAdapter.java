/*
 * Shows group members as rows with avatar, social icon, name, optional number and a radio button.
 * The constructor fills the adapter's own items list through
 * FavoriteManager.partitionFavoritesFirst. Selection state lives in the checked array, indexed by
 * row position and sized to the input list, and getView reads it to set each radio.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import app.callhistory.db.FavoriteManager;

public class GroupMembersAdapter extends BaseAdapter {
	public ArrayList items = new ArrayList();
	public Context context;
	public boolean selectable;
	public boolean[] checked;
	
	public GroupMembersAdapter(Context context, ArrayList items, boolean selectable) {
		this.context = context;
		// The passed list is the source and this.items the destination, so reordering never
		// touches the caller's list.
		FavoriteManager.getInstance().partitionFavoritesFirst(items, this.items);
		this.selectable = selectable;
		// Sized to the input's length; getView indexes it by position, so items must not outgrow
		// that size.
		this.checked = new boolean[items.size()];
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
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder;
		View retView = convertView;
		if (convertView == null) {
			retView = LayoutInflater.from(context).inflate(R.layout.contacts_group_add_members_item, null);
			holder = new MemberViewHolder();
			holder.photo = (RecyclingImageView)retView.findViewById(R.id.add_members_item_photo);
			holder.fbIcon = (ImageView)retView.findViewById(R.id.add_members_item_photo_iv_fb);
			holder.name = (TextView)retView.findViewById(R.id.add_members_item_name);
			holder.number = (TextView)retView.findViewById(R.id.add_members_item_num);
			holder.checkBox = (RadioButton)retView.findViewById(R.id.add_members_item_radio);

			// Hidden once at inflation; since selectable never changes, recycled rows stay
			// consistent.
			if (!selectable) {
				holder.checkBox.setVisibility(View.GONE);
			}
			
			retView.setTag(holder);
		} else {
			holder = (MemberViewHolder) retView.getTag();
		}
		
		ContactListItemModel item = (ContactListItemModel) items.get(position);
		HeadImgMgr.getInstance().displayContactHead(item.getContactId(), item.getUserId(), item.getSocialID(), item.getPhotoUrl(), holder.photo);
		
		// The social badge appears only for a positive social id and is otherwise hidden, so
		// recycled rows don't keep it.
		if(item.getSocialID()>0){
			holder.fbIcon.setVisibility(View.VISIBLE);
		}else{
			holder.fbIcon.setVisibility(View.GONE);
		}

		holder.name.setText(item.getContactNameForUI());
		if(item.isNeedShowNum()){
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText(item.getContactShowNumString());
		}else{
			holder.number.setVisibility(View.GONE);
		}
		// Both branches set the state explicitly, because a recycled row would otherwise keep the
		// previous row's check.
		if (checked[position] == true)
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);
		
		return retView;
	}

	public class MemberViewHolder {
		public RecyclingImageView photo;
		public ImageView fbIcon;
		public TextView name;
		public TextView number;
		public RadioButton checkBox;
	}
}
