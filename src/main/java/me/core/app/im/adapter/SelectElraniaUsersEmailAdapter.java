/*
 * Lists contacts with email addresses for selection, grouped into sections with favorites on top.
 * setContacts copies the input into the adapter's list through partitionFavorites. getCatalogAt
 * then derives each position's section title: the favorites title for local favorites, and the
 * contact's catalog otherwise. getView shows a section header on a row only when its title differs
 * from the previous row's, and onScroll keeps an attached side bar in step with the first visible
 * row. Each row shows the head image, name, email type, address, and a radio button that mirrors
 * the item's selected flag.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.callhistory.db.FavoriteManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.view.NewContactsSideBar;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class SelectElraniaUsersEmailAdapter extends BaseAdapter implements SectionIndexer, ContactSectionAdapter, AbsListView.OnScrollListener{
	
	public final String tag = "SelectElraniaUsersEmailAdapter";
	public Activity activity;
	/**
	 * Adapter-owned list of InviteContactListItemModel elements, rebuilt by setContacts.
	 */
	public ArrayList items = new ArrayList();
	public NewContactsSideBar sideBar;
	
	public SelectElraniaUsersEmailAdapter(Activity activity, ArrayList data) {
		this.activity = activity;
		setContacts(data);
	}
	
	// Favorites first, then the remaining contacts in their original order
	public final void partitionFavorites(ArrayList src,ArrayList dst){
		// If either list is null, nothing changes. Otherwise dst is cleared first, so passing the
		// same list as src and dst leaves it empty.
		if (dst != null && src != null) {
			dst.clear();
			ArrayList notFavorite = new ArrayList();
			for (Object obj : src) {
				InviteContactListItemModel model = (InviteContactListItemModel)obj;
				long contactId = model.getContactId();
				if (FavoriteManager.getInstance().isLocalFavorite(contactId)) {
					dst.add(model);
				}else{
					notFavorite.add(model);
				}
			}
			dst.addAll(notFavorite);
			notFavorite.clear();
		}
	}	
	
	public final String getCatalogAt(ArrayList contacts, int position){
		InviteContactListItemModel model = (InviteContactListItemModel)contacts.get(position);
		// All favorites share one title, and partitionFavorites places them first, so they form a
		// single section.
		if (FavoriteManager.getInstance().isLocalFavorite(model.getContactId())) {
			return DTApplication.getInstance().getResources().getString(R.string.catalog_name_favorites);
		}
		return ToolsForListView.getCatalog(model);
	}
	
	/**
	 * The caller's list is only read; later changes to it do not reach the adapter until
	 * setContacts runs again.
	 */
	public void setContacts(ArrayList items){
		partitionFavorites(items,this.items);
	}
	
	@Override
	public String getSectionTitle(int position) {
		return getCatalogAt(items, position);
	}

	@Override
	public String getSectionTag(int position) {
		return null;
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
	public int getPositionForSection(int sectionIndex) {
		// Scans rows in order and returns the first whose catalog, computed from the contact name,
		// starts with the character whose code equals sectionIndex; for example, 65 matches a
		// catalog starting with 'A'. Returns -1 when none match. Favorites are matched by their
		// name's catalog, not by the favorites title.
		int length = items.size();
		for (int i = 0; i < length; i++) {
			// toCharArray()[0] throws if the catalog is an empty string.
			char ch = ToolsForListView.getCatalog(((InviteContactListItemModel)items.get(i)).getContactName()).toCharArray()[0];
			if (ch == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, and getSections returns null, so no section array is
		// supplied.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs only while the side bar is set and visible and the first visible row exists.
		if (null != sideBar && sideBar.isShown() && firstVisibleItem < items.size()) {
			sideBar.showCatalog(getSectionTitle(firstVisibleItem));
		}
	}
	
	public class EmailViewHolder{
		public TextView catalogView;
		public RecyclingImageView photoView;
		public ImageView socialIconView;
		public TextView nameView;
		public TextView typeView;
		public TextView emailView;
		public RadioButton radioView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EmailViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_select_elrania_users_email_item, null);
			viewHolder = new EmailViewHolder();
			viewHolder.catalogView = (TextView)convertView.findViewById(R.id.email_item_catalog);
			viewHolder.photoView = (RecyclingImageView)convertView.findViewById(R.id.email_item_photo);
			viewHolder.socialIconView = (ImageView)convertView.findViewById(R.id.email_item_photo_iv_fb);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.email_item_name);
			viewHolder.typeView = (TextView)convertView.findViewById(R.id.email_item_type);
			viewHolder.emailView = (TextView)convertView.findViewById(R.id.email_item_email);
			viewHolder.radioView = (RadioButton)convertView.findViewById(R.id.email_item_radio);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (EmailViewHolder) convertView.getTag();
		}
		
		InviteContactListItemModel item = (InviteContactListItemModel) items.get(position);
		
		String catalog = getCatalogAt(items, position);
		// Worked example: titles Favorites, Favorites, B give headers on rows 0 and 2 only, since
		// row 1 repeats the title above it.
		if (position == 0) {
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(catalog);
		}else{
			String lastCatalog = getCatalogAt(items, position - 1);
			if (catalog.equals(lastCatalog)){
				viewHolder.catalogView.setVisibility(View.GONE);
			}else{
				viewHolder.catalogView.setVisibility(View.VISIBLE);
				viewHolder.catalogView.setText(catalog);
			}
		}
		
		ContactListItemModel localContact = ContactDataManager.getInstance().findPendingContactByContactId(item.getContactId());
		if (localContact != null) {
			HeadImgMgr.getInstance().displayContactHead(localContact.getContactId(), localContact.getUserId(), localContact.getSocialID(), localContact.getPhotoUrl(), viewHolder.photoView);
			long socialid = localContact.getSocialID();
			// The social icon shows only for a positive social id; hiding it otherwise also resets
			// recycled rows.
			if (socialid > 0) {
				viewHolder.socialIconView.setVisibility(View.VISIBLE);
			}else {
				viewHolder.socialIconView.setVisibility(View.GONE);
			}
		}else{
            HeadImgMgr.getInstance().displayHeadById((item.getContactId()), HeadImgMgr.HeaderType.Local, viewHolder.photoView);
			viewHolder.socialIconView.setVisibility(View.GONE);
		}
		
		viewHolder.nameView.setText(item.getContactName());
		
		int type = item.getDataType();
		int size = GlobalForContactType.EmailTypes.length;
		TZLog.i(tag, "type="+type+"; size="+size);
		// Worked example: with n email types, a type of 0 or less becomes 1 (index 0), a type
		// above n becomes n (index n-1), and types 1 to n map to index type-1.
		if (type < 1) {
			type = 1;
		}else if(type > size){
			type = size;
		}
		viewHolder.typeView.setText(GlobalForContactType.EmailTypes[type - 1]);
		viewHolder.emailView.setText(item.getRawData());
		// The radio only mirrors the model's selected flag; nothing in this adapter changes that
		// flag.
		viewHolder.radioView.setChecked(item.isSelected());
		return convertView;
	}
	
	@Override
	public void setSideBar(NewContactsSideBar sideBar){
		this.sideBar = sideBar;
	}

}
