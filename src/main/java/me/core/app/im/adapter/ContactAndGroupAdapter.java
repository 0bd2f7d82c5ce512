/*
 * Binds a mixed list of contacts and groups into compose rows, using the inherited context, items
 * list and sideBar. getView reuses a view holder, shows a header text only on the first row of
 * each section title, and then fills the row from whichever of the model's contact or group parts
 * is set. The radio button's checked state comes from isSectionHeader for that position. While the
 * list scrolls, the side bar shows the section title of the first visible row.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.datatype.ContactAndGroupModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.util.GlobalForContactType;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ContactAndGroupAdapter extends BaseContactAdapter
{
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	public static class ContactAndGroupViewHolder
	{
		public ImageView photo;
		public ImageView facebookBadge;
		public TextView nameView;
		public TextView phoneView;
		public RadioButton radioButton;
		public TextView headerView;
	}
	
	public ContactAndGroupAdapter(Context context, ArrayList items) {
		super(context, items);
	}

	@Override
	public String getSectionTag(int position) {
		return null;
	}

	@Override
	public View getView(int id, View convertView, ViewGroup parent) {    	
		ContactAndGroupViewHolder holder;
		View view;
		
		// A new row is inflated only when no recycled view is offered; a recycled view already
		// carries its holder as its tag.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.messages_compose_all_item, null);
    		holder = new ContactAndGroupViewHolder();
            holder.photo = (ImageView) view.findViewById(R.id.compose_all_item_photo);
            holder.facebookBadge = (ImageView) view.findViewById(R.id.compose_all_item_photo_iv_fb);
            holder.nameView = (TextView) view.findViewById(R.id.compose_all_item_name);
            holder.phoneView = (TextView) view.findViewById(R.id.compose_all_item_phone_number);
            holder.radioButton = (RadioButton) view.findViewById(R.id.compose_sms_item_radio);
            holder.headerView = (TextView) view.findViewById(R.id.contact_header_text);
            
            view.setTag(holder);
    	} else {
    		view = convertView;
    		holder = (ContactAndGroupViewHolder)convertView.getTag();
    	}
    	
		ContactAndGroupModel model = (ContactAndGroupModel) items.get(id);
		String currentSectionTitle = getSectionTitle(id); 
		
		// The header appears when a row's title differs from the row above it. For example, titles
		// "A", "A", "B" show a header on rows 0 and 2 and hide it on row 1.
		if (id == 0) {
			holder.headerView.setVisibility(View.VISIBLE);
			holder.headerView.setText(currentSectionTitle);
		} else {
			String preSectionTitle = getSectionTitle(id - 1); 
			// getSectionTitle must not return null for a shown row, since equals is called on the
			// current title.
			if (currentSectionTitle.equals(preSectionTitle)) {
				holder.headerView.setVisibility(View.GONE);
			} else {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.headerView.setText(currentSectionTitle);
			}
		}
		
		// Rows with a contact part take the contact branch even if a group part is also set.
		if (model.contactModel != null) {
			HeadImgMgr.getInstance().displayContactHead(model.contactModel.getContactId(), model.contactModel.getUserId(), model.contactModel.getSocialID(), model.contactModel.getPhotoUrl(), holder.photo);

			// The badge shows only for a positive social id; any other value hides it, so a
			// recycled row never keeps a stale badge.
			if (model.contactModel.getSocialID() > 0) {
				holder.facebookBadge.setVisibility(View.VISIBLE);
			} else {
				holder.facebookBadge.setVisibility(View.GONE);
			}
			
			holder.nameView.setText(model.contactModel.getContactNameForUI());
			// The phone-type description is turned into a string resource, giving text such as
			// "<label>: <number>".
			int dispNameId = GlobalForContactType.getResourceIdByPhoneType(model.contactModel.getDataDesc());
			String dispName = context.getResources().getString(dispNameId);
			String strnum = dispName + ": " + model.contactModel.getContactNum();
			holder.phoneView.setText(strnum);
			// a recycled group row may have hidden the number view
			holder.phoneView.setVisibility(View.VISIBLE);
			
			TZLog.d("ContactSystemListAdapter", "getView model name = " + model.contactModel.getContactNameForUI() + " number = " + model.contactModel.getContactNum());
		} else if (model.groupModel != null) {
			HeadImgMgr.getInstance().displayHeadImg(model.groupModel.getGroupId(), HeadImgMgr.HeaderType.Elrania, holder.photo);
			holder.nameView.setText(model.groupModel.getGroupName());
			holder.phoneView.setVisibility(View.GONE);
			holder.facebookBadge.setVisibility(View.GONE);
		}
		
		// Color and radio visibility are reset on every bind because recycled rows may carry other
		// states.
		holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
		holder.radioButton.setVisibility(View.VISIBLE);
		if (isSectionHeader(id)) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}

		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The catalog is updated only while the side bar is attached and visible.
		if(sideBar != null && sideBar.isShown()) {
			sideBar.showCatalog(getSectionTitle(firstVisibleItem));
        }
	}
}
