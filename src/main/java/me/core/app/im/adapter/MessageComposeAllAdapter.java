/*
 * Lists contacts for a compose screen and marks each row whose contact also appears in a second
 * list. loadContacts fills the shown list through FavoriteManager, so favorites come first, and
 * then drops entries with no display name. loadAllContacts fills allContacts, which getView scans
 * through isSameContact to set each row's radio button. Section titles come from FavoriteManager's
 * catalog for each position; they drive the row headers, the side bar while scrolling, and the
 * first-letter jump in getPositionForSection.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.callhistory.db.FavoriteManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.entity.HilightType;
import me.syvovik.app.im.log.TZLog;

public class MessageComposeAllAdapter extends BaseAdapter implements ContactSectionAdapter, SectionIndexer, OnScrollListener {
	public Activity activity;
	/**
	 * Rows actually shown; count, items and section titles all read from this list.
	 */
	public ArrayList contacts = new ArrayList();
	/**
	 * Compared against each shown row to decide its radio state; not shown directly.
	 */
	public ArrayList allContacts = new ArrayList();
	public NewContactsSideBar sideBar;
	
	public MessageComposeAllAdapter(Activity activity, ArrayList<ContactListItemModel> contacts) {
		this.activity = activity;
		loadContacts(contacts);
	}
	
	/**
	 * A match needs equal contact ids, equal non-null numbers and equal names, where two null
	 * names also count as equal. So a contact with id 5, number "123" and name "Ann" matches only
	 * an entry with all three the same; a null number never matches. The scan is linear and runs
	 * on every row bind.
	 */
	public final boolean isSameContact(ContactListItemModel localModel) {
		for(Iterator iter = allContacts.iterator(); iter.hasNext(); ) {
			ContactListItemModel model = (ContactListItemModel)iter.next();
			TZLog.d("MessageComposeAllAdapter", "model = " + model + " localModel = " + localModel );
			
			boolean result = false;
			boolean equalContactId = false;
			boolean equalPhone = false;
			boolean equalName = false;

			
			if (model.getContactId() == localModel.getContactId()) {
				equalContactId = true;
			}
			
			if (model.getContactNum() != null && localModel.getContactNum() != null
					&& model.getContactNum().equals(localModel.getContactNum())) {
				equalPhone = true;
			}
			
			String modelName = model.getContactNameForUI();
			String localModelName = localModel.getContactNameForUI();
			
			if ((modelName == null && localModelName == null) 
					|| modelName != null && localModelName != null && modelName.equals(localModelName)) {
				equalName = true;
			}
			
			if (equalContactId && equalPhone && equalName) {
				result = true;
			}
			
			if (result) {
				return true;
			}
		}
		
		return false;
	}
	
	public void loadContacts(ArrayList<ContactListItemModel> src) {
        if (src != null) {
        	FavoriteManager.getInstance().groupFavoritesFirst(src, contacts);
        	
            int size = contacts.size();
            // Removing an item shifts the later ones left, so i and size are both decremented to
            // re-check the same index. For example, names [null, null, "Bo"]: index 0 is removed
            // twice, and "Bo" is kept with size 1.
            for(int i = 0; i < size; i ++) {
            	if (((ContactListItemModel)contacts.get(i)).getContactNameForUI() == null) {
            		contacts.remove(i);
            		i--;
            		size--;
            	}
            }
        }	        
	}
	
	/**
	 * Fills only the comparison list; the shown rows and their sections are unchanged.
	 */
	public void loadAllContacts(ArrayList<ContactListItemModel> src) {
		FavoriteManager.getInstance().groupFavoritesFirst(src, allContacts);
	}
	
	@Override
	public String getSectionTitle(int position) {
		return FavoriteManager.getInstance().getCatalogAt(contacts, position);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void setSideBar(NewContactsSideBar sideBar) {
		this.sideBar = sideBar;
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The side bar follows the section title of the first visible row.
		if(sideBar != null && sideBar.isShown())
			sideBar.showCatalog(getSectionTitle(firstVisibleItem));
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public String getSectionTag(int position) {
		return null;
	}
	
	public static class ContactViewHolder {
		public ImageView photo;
		public ImageView facebookBadge;
		public TextView nameView;
		public TextView phoneView;
		public RadioButton radioButton;
		public TextView headerView;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * The section value is compared with the first character of each title as a char code, so
	 * section 66 finds the first title starting with 'B'. Favorites titles are skipped, titles
	 * must be non-empty because charAt(0) is read, and -1 is returned when nothing matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		final int count = getCount();
        for (int i = 0; i < count; ++i) {
            final String catalog = getSectionTitle(i);
            if (FavoriteManager.isFavoritesCatalog(catalog)) {
                continue;
            }
            if (catalog.charAt(0) == section) {
                return i;
            }
        }
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	@Override
	public View getView(int id, View convertView, ViewGroup parent) {
		ContactViewHolder holder = null;
		
    	// Inflates and caches child views only for new rows; recycled rows reuse their tagged
    	// holder.
    	if (convertView == null) {
    		convertView = LayoutInflater.from(activity).inflate(R.layout.messages_compose_all_item, null);    		
    		holder = new ContactViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.compose_all_item_photo);
            holder.facebookBadge = (ImageView) convertView.findViewById(R.id.compose_all_item_photo_iv_fb);        
            holder.nameView = (TextView) convertView.findViewById(R.id.compose_all_item_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.compose_all_item_phone_number);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.compose_sms_item_radio);
            holder.headerView = (TextView) convertView.findViewById(R.id.contact_header_text);
            
            convertView.setTag(holder);
    	} else {
    		holder = (ContactViewHolder)convertView.getTag();
    	}
    	
		ContactListItemModel model = (ContactListItemModel) contacts.get(id);

		HeadImgMgr.getInstance().displayContactHead(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), holder.photo);
			
		if (model.getSocialID() > 0) {
			holder.facebookBadge.setVisibility(View.VISIBLE);
		} else {
			holder.facebookBadge.setVisibility(View.GONE);
		}
		
		// The header shows on row 0 and wherever a row's title differs from the previous row's, so
		// each section is labelled once.
		String currentSectionTitle = getSectionTitle(id);
		if (id == 0) {
			holder.headerView.setVisibility(View.VISIBLE);
			holder.headerView.setText(currentSectionTitle);
		} else {
			String preSectionTitle = getSectionTitle(id - 1);
			if (currentSectionTitle.equals(preSectionTitle)) {
				holder.headerView.setVisibility(View.GONE);
			} else {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.headerView.setText(currentSectionTitle);
			}
		}
		
		holder.nameView.setText(model.getContactNameForUI());
		holder.nameView.setTextColor(activity.getResources().getColor(R.color.black));
        holder.nameView.setTextColor(activity.getResources().getColor(R.color.black));
        
        // The highlighted text is built from the plain name set just above, and it replaces that
        // name only when the highlight type returns letters for the argument 1.
        HilightType hilightType = model.getHilightType();
        if (hilightType != null && hilightType.getHilightLetters((byte) 1) != null) {
       		String nameHilightText = holder.nameView.getText().toString();
       		holder.nameView.setText(HilightType.getHilightText(nameHilightText, hilightType));
        }
		
		// Prefixes the number with the string resource for its phone type.
		int dispNameId = GlobalForContactType.getResourceIdByPhoneType(model.getDataDesc());
		String dispName = activity.getResources().getString(dispNameId);
		String strnum = dispName + ": " + model.getContactNum();
		
		holder.phoneView.setText(strnum);	
			
		TZLog.d("MessageComposeAllAdapter", "getView model name = " + model.getContactNameForUI() + " number = " + model.getContactNum());
		holder.radioButton.setVisibility(View.VISIBLE);
		// Checked only when the row's contact matches an allContacts entry on id, number and name.
		if (isSameContact(model)) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}

		return convertView;
	}
}
