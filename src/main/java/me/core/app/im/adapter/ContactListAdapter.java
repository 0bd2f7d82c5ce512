/*
 * Backs a contact picker list: it keeps its own list of ContactListItemModel entries, groups them
 * under section titles from FavoriteManager and returns the tapped contact to the hosting
 * activity. updateContacts passes the incoming list and its own list to
 * FavoriteManager.partitionFavoritesFirst and then drops entries without a UI name; every position
 * lookup reads that filtered list. getView shows a section header only where the title changes
 * from the row above, and onScroll sends the first visible row's title to the attached
 * NewContactsSideBar. Tapping a row sets RESULT_OK with the contact under the extra "ContactModel"
 * and finishes the activity.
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

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.view.NewContactsSideBar;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import app.callhistory.db.FavoriteManager;

public class ContactListAdapter extends BaseAdapter implements ContactSectionAdapter, SectionIndexer, AbsListView.OnScrollListener
{
    /**
     * Caches a row's views so a recycled row skips the findViewById lookups.
     */
    public class ContactViewHolder
    {
        public TextView headerView;
        public RecyclingImageView photoView;
        public ImageView fbIcon;
        public TextView nameView;
        public TextView numView;
    }

    public Activity activity;
    /**
     * Rows shown, in the order updateContacts leaves them; every position given to the section,
     * scroll and view methods indexes this list.
     */
    public ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();

    public ContactListAdapter(Activity act, ArrayList<ContactListItemModel> ctts)
    {
        activity = act;
        updateContacts(ctts);
    }

    /**
     * Same as updateContacts; neither one notifies observers.
     */
    public void setContacts(ArrayList<ContactListItemModel> contacts) {
        updateContacts(contacts);
    }

    public void updateContacts(ArrayList<ContactListItemModel> ctts) {
        FavoriteManager.getInstance().partitionFavoritesFirst(ctts, contacts);

        // drop contacts that have no name to show
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getContactNameForUI() == null) {
                contacts.remove(i);
                // Steps back so the element that shifted into index i is checked too: with
                // nameless entries at 2 and 3, removing 2 moves the other one to 2, and the loop
                // looks at 2 again.
                i--;
            }
        }
    }

    @Override
    public String getSectionTitle(int position) {
        // getView, onScroll and getPositionForSection all take their titles from here.
        return FavoriteManager.getInstance().getContactCatalog(contacts, position);
    }

    @Override
    public String getSectionTag(int position) {
        return null;
    }

    @Override
    public int getCount()
    {
        return contacts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Linear scan returning the first row whose title FavoriteManager.isFavoritesCatalog rejects
     * and whose first character equals section as a char code, so section 66 matches a title
     * starting with 'B'; -1 if no row matches. Each title checked must be non-empty for charAt(0).
     */
    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        for (int i=0; i<count; i++) {
            String name = getSectionTitle(i);
            if (!FavoriteManager.isFavoritesCatalog(name) && (name.charAt(0) == section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0 and getSections returns null, so only
        // getPositionForSection carries section data.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Null until setSideBar is called; while null, onScroll does nothing.
     */
    public NewContactsSideBar sideBar;

    @Override
    public void setSideBar(NewContactsSideBar sidebar) {
        sideBar = sidebar;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //Only show when sidebar is shown.
        if (null != sideBar && sideBar.isShown()) {
            sideBar.showCatalog(getSectionTitle(firstVisibleItem));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ContactViewHolder viewHolder = null;
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.activity_select_elrania_users_item, null);

            viewHolder = new ContactViewHolder();
            viewHolder.photoView = (RecyclingImageView) convertView.findViewById(R.id.item_photo);
            viewHolder.fbIcon = (ImageView) convertView.findViewById(R.id.item_photo_iv_fb);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.numView = (TextView) convertView.findViewById(R.id.item_num);
            viewHolder.headerView = (TextView) convertView.findViewById(R.id.contact_header_text);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ContactViewHolder)convertView.getTag();
        }

        final ContactListItemModel item = (ContactListItemModel) contacts.get(position);
        // A header shows at row 0 and wherever the title differs from the row above, so titles A,
        // A, B give headers at rows 0 and 2. Each path sets visibility because a recycled view
        // keeps its old state.
        String catalog = getSectionTitle(position);

        if(position == 0) {
            viewHolder.headerView.setVisibility(View.VISIBLE);
            viewHolder.headerView.setText(catalog);
        } else {
            if(catalog.equals(getSectionTitle(position - 1))) {
                viewHolder.headerView.setVisibility(View.GONE);
            } else {
                viewHolder.headerView.setVisibility(View.VISIBLE);
                viewHolder.headerView.setText(catalog);
            }
        }
        HeadImgMgr.getInstance().displayContactHead(item.getContactId(), item.getUserId(),
                item.getSocialID(), item.getPhotoUrl(), viewHolder.photoView);
        // The fbIcon badge shows only for a positive social id.
        if(item.getSocialID() > 0) {
            viewHolder.fbIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fbIcon.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(item.getDisplayName());
        if(item.isNeedShowNum()) {
            viewHolder.numView.setVisibility(View.VISIBLE);
            viewHolder.numView.setText(item.getContactShowNumString());
        } else {
            viewHolder.numView.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind and captures this position's item, so a recycled
        // view never returns the contact it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("ContactModel", item);
                getActivity(ContactListAdapter.this).setResult(Activity.RESULT_OK,data);
                getActivity(ContactListAdapter.this).finish();
            }
        });

        return convertView;
    }

    /**
     * Static accessor the click listener uses to reach the hosting activity.
     */
    public static Activity getActivity(ContactListAdapter contactListAdapter) {
        return contactListAdapter.activity;
    }
}
