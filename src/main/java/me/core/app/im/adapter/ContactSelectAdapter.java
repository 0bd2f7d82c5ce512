/*
 * Builds a pickable contact list for a ListView and hands the tapped contact back to the hosting
 * activity. The constructor has FavoriteManager fill contacts from the full list with favorites
 * grouped first, then removes entries that have no display name or whose number is in the
 * exclusion list. getView gives each row a catalog header only where the catalog changes from the
 * row above. A tap puts the contact in the activity's result and finishes the activity. While the
 * list scrolls, the top row's catalog goes to the attached side bar, and getPositionForSection
 * maps a letter back to a row.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.callhistory.db.FavoriteManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.util.Preconditions;

public class ContactSelectAdapter extends BaseAdapter implements  SectionIndexer,ContactSectionAdapter,AbsListView.OnScrollListener{
	/**
	 * Raw list of ContactListItemModel, filled by filterContacts; every reader casts its elements
	 * back to that type.
	 */
	public ArrayList contacts = new ArrayList();

	public  NewContactsSideBar m_sideBar;
	
	public Activity activity;
		
	/**
	 * myContacts holds contact numbers to leave out; null or empty keeps every contact that has a
	 * display name.
	 */
	public ContactSelectAdapter(Activity activity,ArrayList allContacts,ArrayList myContacts) {
		this.activity = activity;
		filterContacts(allContacts, myContacts);
	}

	/**
	 * A position at or past the end goes through the Preconditions.checkState call and then
	 * returns null; a negative position still reaches get and throws.
	 */
	public ContactListItemModel getContact(int position){
		
		Preconditions.checkState("position < "+contacts.size()+" actual position = "+position, position<contacts.size() );
		if (position >= contacts.size()) {
			return null;
		}
		return (ContactListItemModel)contacts.get(position);
	}

	public static class ContactViewHolder {
		public TextView catalogText;
		public ImageView photoView;
		public ImageView fbIconView;
		public TextView nameText;
		public TextView phoneText;
		
	}
		
	public void filterContacts(ArrayList allContacts,ArrayList myContacts){
		
		// groupFavoritesFirst fills contacts from allContacts with favorites grouped ahead, and
		// the loop below then prunes contacts in place.
		FavoriteManager.getInstance().groupFavoritesFirst(allContacts, contacts);
				
		for (int i = 0; i < contacts.size(); i++) {
			
			ContactListItemModel contactModel = (ContactListItemModel)contacts.get(i);
			String name = contactModel.getContactNameForUI();
			
			if(null==name){
				// Removing shifts later items left by one, so i-- makes the loop check the same
				// index again; removing index 2 of 5 moves the old index 3 to 2, which is checked
				// next.
				contacts.remove(i);
				i--;
				continue;
			}
			
			if(myContacts!=null && myContacts.size()>0){
				// contains compares the contact's number against the excluded entries with equals,
				// so only an exactly equal number causes removal.
				if(myContacts.contains(contactModel.getContactNum())){
					contacts.remove(i);
					i--;
					continue;
				}
			}
			
		}
	}
		
    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public Object[] getSections() {
	return null;
    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
		// sectionIndex is compared with the first char of each row's catalog as a char code, so 66
		// matches the first row whose catalog starts with 'B'. Favorites catalogs are skipped, and
		// -1 means no row matched.
		int count = getCount();
		for (int i = 0; i < count; i++) {
			String catalog = this.getSectionTitle(i);
			if(FavoriteManager.isFavoritesCatalog(catalog)){
				continue;
			}
			final char ch = catalog.toCharArray()[0];
			
			if (ch == sectionIndex) {
				return i;
			}
			
		}
		return -1;
    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public int getSectionForPosition(int position) {
	return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
	return contacts.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
	return contacts.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {	
	return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	View view;
        ContactViewHolder holder;
        if (convertView == null) {
        	
        	view = LayoutInflater.from(activity).inflate(R.layout.activity_select_users_for_filter_item, null);
			holder = new ContactViewHolder();				
			holder.catalogText = (TextView) view.findViewById(R.id.select_filter_item_catalog);
			holder.photoView = (ImageView) view.findViewById(R.id.select_filter_item_photo);
			holder.fbIconView = (ImageView)view.findViewById(R.id.select_filter_item_photo_iv_fb);
			holder.nameText = (TextView) view.findViewById(R.id.select_filter_item_name);
			holder.phoneText = (TextView) view.findViewById(R.id.select_filter_item_phone_number);
			view.setTag(holder);						
        }else {
			view = convertView;
			holder = (ContactViewHolder) view.getTag();						
		}
        final ContactListItemModel contact = (ContactListItemModel) contacts.get(position);
        String catalog = FavoriteManager.getInstance().getCatalogAt(contacts, position);

        // Row 0 always shows its header, and later rows show it only when their catalog differs
        // from the previous row's, so each group gets one header. Visibility is set on both
        // branches because recycled views keep the old state.
        if (position == 0) {
			holder.catalogText.setVisibility(View.VISIBLE);
			holder.catalogText.setText(catalog);						
		}else {
			String lastCatalog = FavoriteManager.getInstance().getCatalogAt(contacts, position - 1);
			if (catalog.equals(lastCatalog)) {
				holder.catalogText.setVisibility(View.GONE);						
			}else {
				holder.catalogText.setVisibility(View.VISIBLE);
				holder.catalogText.setText(catalog);					
			}						
		}

        // The head image is chosen from the contact id, user id, social id and photo URL and
        // loaded into the row's photo view.
        HeadImgMgr.getInstance().displayContactHead(contact.getContactId(),contact.getUserId(),contact.getSocialID(),contact.getPhotoUrl(), 
        		holder.photoView);
		// The extra icon appears only for a positive social ID and is hidden otherwise, so a
		// recycled row never keeps a stale icon.
		if(contact.getSocialID() > 0){
			holder.fbIconView.setVisibility(View.VISIBLE);			
		}else {
			holder.fbIconView.setVisibility(View.GONE);
		}

        holder .nameText.setText(contact.getContactNameForUI());
        // The contact's data description is mapped to a string resource for the phone type, giving
        // text such as "label:number".
        String dataDesc = activity.getResources().getString(GlobalForContactType.getResourceIdByPhoneType(contact.getDataDesc()));
        String phoneNumber = dataDesc + ":" + contact.getContactNum();
		holder.phoneText.setText(phoneNumber);
        
        // The listener captures this row's contact and is set again on each bind, so a recycled
        // view returns its current row. The result intent carries the contact under "ContactModel"
        // with RESULT_OK before the activity finishes.
        view .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra ("ContactModel",contact);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		});
        return view;
    }

	@Override
	public void setSideBar(NewContactsSideBar sideBar) {
		m_sideBar = sideBar;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The side bar is updated only when one was set and is on screen; firstVisibleItem is the
		// index of the top visible row.
		if(m_sideBar!=null && m_sideBar.isShown()){
			m_sideBar.showCatalog(getSectionTitle(firstVisibleItem));
		}
	}

	@Override
	public String getSectionTitle(int firstVisibleItem) {
		// The same catalog lookup drives the row headers, the side bar and getPositionForSection.
		return FavoriteManager.getInstance().getCatalogAt(contacts, firstVisibleItem);
	}
	
	 @Override
	    public String getSectionTag(int firstVisibleItem) {
	        return null;
	    }
}
