/*
 * Lists contacts for a compose screen, each with a photo, an optional social badge, a name and, in
 * mode 2, a labelled phone number, plus a radio button that reflects selection. Contacts and the
 * selection are plain lists set by the caller and stored by reference. isSelected compares by
 * equals, so the radio state follows whatever the selection list holds at bind time. Only
 * removeSelected changes the selection here, and no setter calls notifyDataSetChanged.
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
import me.core.app.im.util.GlobalForContactType;
import me.elrania.app.im.core.R;

public class ComposeAllAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Raw list whose elements are cast to ContactListItemModel in getItemId and getView.
	 */
	private ArrayList contacts;

	private ArrayList	selectedContacts;
	/**
	 * Applied to every row's radio button, e.g. View.GONE hides selection entirely.
	 */
	private int checkVisibility=View.VISIBLE;
	private int mode=1;  //1 name only, 2 name and phone number
	

	public ComposeAllAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	/**
	 * A null or empty selection means nothing is selected; otherwise it scans linearly using
	 * ContactListItemModel.equals.
	 */
	public boolean isSelected(ContactListItemModel item) {
		if (selectedContacts == null || selectedContacts.isEmpty()) {
			return false;
		}
		for (Object obj : selectedContacts) {
			ContactListItemModel model = (ContactListItemModel) obj;
			if (model.equals(item)) {
				return true;
			}
		}
		return false;
	}
	
	public void removeSelected(ContactListItemModel item)
	{
		// Removes the first equal element from the list given to setSelectedContacts, so that
		// setter has to be called first; the caller's list changes too because it is held by
		// reference.
		selectedContacts.remove(item);
	}
	
	public void setContacts(ArrayList contacts)
	{
		this.contacts = contacts;
	}
	
	public void setCheckVisibility(int visibility)
	{
		this.checkVisibility = visibility;
	}

	public void setSelectedContacts(ArrayList selectedContacts) {
		this.selectedContacts = selectedContacts;
	}
	
	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts != null ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Prefers the user id and falls back to the contact id when the user id is 0, e.g. userId
		// 0 with contactId 42 gives id 42.
		if (contacts == null || contacts.isEmpty()) {
			return position;
		} else {
			ContactListItemModel item = (ContactListItemModel) contacts.get(position);
			long userId = item.getUserId();
			if (userId == 0) {
				return item.getContactId();
			} else {
				return userId;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComposeAllViewHolder viewHodler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.messages_compose_all_item, null);
			viewHodler = new ComposeAllViewHolder();
			viewHodler.photoView = (ImageView) convertView.findViewById(R.id.compose_all_item_photo);
			viewHodler.facebookBadge = (ImageView) convertView.findViewById(R.id.compose_all_item_photo_iv_fb);
			viewHodler.nameText = (TextView) convertView.findViewById(R.id.compose_all_item_name);
			viewHodler.phoneText = (TextView) convertView.findViewById(R.id.compose_all_item_phone_number);
			viewHodler.radioButton = (RadioButton) convertView.findViewById(R.id.compose_sms_item_radio);
			viewHodler.headerText = (TextView) convertView.findViewById(R.id.contact_header_text);
			
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ComposeAllViewHolder) convertView.getTag();
		}
		
		// This adapter never shows the section header.
		viewHodler.headerText.setVisibility(View.GONE);
		
		// getCount returns 0 when contacts is null, so getView runs only once a list is set.
		ContactListItemModel item = (ContactListItemModel) contacts.get(position);
		HeadImgMgr.getInstance().displayContactHead(item.getContactId(), item.getUserId(), item.getSocialID(), item.getPhotoUrl(), viewHodler.photoView);
		long socailId = item.getSocialID();
		// Any positive social id shows the badge; the else branch resets recycled rows.
		if (socailId > 0) {
			viewHodler.facebookBadge.setVisibility(View.VISIBLE);
		} else {
			viewHodler.facebookBadge.setVisibility(View.GONE);
		}
		if (mode==1){

			String displayName = item.getDisplayName();
			viewHodler.nameText.setText(displayName);
			viewHodler.phoneText.setVisibility(View.GONE);
			
		}else if (mode==2){
			
			String contactName = item.getContactNameForUI();
			viewHodler.nameText.setText(contactName);	
			
			// Mode 2 builds the label text from the phone type resource, then appends ": " and the
			// number.
			int resourceId = GlobalForContactType.getResourceIdByPhoneType(item.getDataDesc());
			String scName = context.getResources().getString(resourceId);
			scName += ": " + item.getContactNum();
			viewHodler.phoneText.setText(scName);
			
		}
		viewHodler.radioButton.setVisibility(checkVisibility);
		// The checked state is set both ways on every bind so a recycled row does not keep another
		// contact's selection.
		if (isSelected(item)){
			viewHodler.radioButton.setChecked(true);
		}else{
			viewHodler.radioButton.setChecked(false);
		}
		return convertView;
	}

	static class ComposeAllViewHolder {
	    ImageView photoView;
	    ImageView facebookBadge;
	    TextView nameText;
	    TextView phoneText;
	    RadioButton radioButton;
	    TextView headerText;
	}
}
