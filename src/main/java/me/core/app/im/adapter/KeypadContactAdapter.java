/*
 * Shows contacts to pick from. Each row has a head image, a name with optional highlighted
 * letters, an optional number, a catalog header at the start of each catalog, and a favourite
 * icon. setData hands the incoming list to FavoriteManager, which fills contactList. Row headers,
 * section lookup and the side bar all take catalogs from FavoriteManager.getContactCatalog on that
 * list. Tapping a row returns its ContactListItemModel to the hosting activity as an OK result and
 * finishes that activity.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import me.elrania.app.im.core.R;
import me.syvovik.app.im.entity.HilightType;

public class KeypadContactAdapter extends BaseAdapter implements SideBarCatalogAdapter, SectionIndexer, AbsListView.OnScrollListener {
    public NewContactsSideBar sideBar;
    /**
     * Owned by the adapter and filled by FavoriteManager in setData; the list object itself is
     * never replaced.
     */
    public ArrayList contactList = new ArrayList<>();
    public Activity activity;

    public KeypadContactAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        setData(list);
    }

    // Accessor used by the anonymous click listener.
    public static Activity getActivity(KeypadContactAdapter adapter) {
        return adapter.activity;
    }

    /**
     * A null list leaves contactList as it is. Otherwise FavoriteManager writes the entries
     * of list into contactList.
     */
    public void setData(ArrayList list) {
        if (list != null) {
            app.callhistory.db.FavoriteManager.getInstance().partitionFavoritesFirst(list, contactList);
        }
    }

    /**
     * Same as setData; the list view shows the change only when it next asks the adapter for rows.
     */
    public void updateData(ArrayList list) {
        setData(list);
    }

    @Override
    public String getCatalog(int position) {
        return app.callhistory.db.FavoriteManager.getInstance().getContactCatalog(contactList, position);
    }

    @Override
    public String getSubCatalog(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    /**
     * Treats section as a character code and scans rows in order, returning the first row whose
     * catalog starts with that character. For example, section 'C' (67) matches the first catalog
     * beginning with "C". No match, or only null or empty catalogs, gives -1. The cost is one
     * catalog lookup per row scanned.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        for (int position = 0; position < count; position++) {
            String catalog = getCatalog(position);
            if (catalog != null && !catalog.isEmpty() && catalog.charAt(0) == section) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.keypad_contact_item, null);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.keypad_contact_item_photo);
            holder.name = (TextView) convertView.findViewById(R.id.keypad_contact_item_name);
            holder.number = (TextView) convertView.findViewById(R.id.keypad_contact_item_num);
            holder.header = (TextView) convertView.findViewById(R.id.contact_header_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactListItemModel model = (ContactListItemModel) contactList.get(position);
        HeadImgMgr.getInstance().displayHeadByIds(model.getContactId(), model.getUserId(), holder.photo);
        holder.name.setText(model.getDisplayName());
        HilightType hilightType = model.getHilightType();
        // Highlighting applies only when the model has letters for the type code passed. The text
        // is read back from the view, so getHilightText works on the display name set just above.
        if (hilightType != null && hilightType.getHilightLetters((byte) 1) != null) {
            String text = holder.name.getText().toString();
            holder.name.setText(HilightType.getHilightText(text, hilightType));
        }
        if (model.isNeedShowNum()) {
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setText(model.getContactShowNumString());
        } else {
            holder.number.setVisibility(View.GONE);
        }
        // Show the catalog header only on the first item of each catalog.
        String catalog = getCatalog(position);
        // For catalogs "A", "A", "B", headers show on rows 0 and 2 only; past row 0, catalog must
        // be non-null for equals to run.
        if (position == 0) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(catalog);
        } else if (catalog.equals(getCatalog(position - 1))) {
            holder.header.setVisibility(View.GONE);
        } else {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(catalog);
        }
        // A new listener is set on every bind, capturing this row's model, so a recycled view
        // never returns the previous row's model.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                Intent intent = new Intent();
                intent.putExtra("ContactModel", model);
                // The chosen model travels in the "ContactModel" extra.
                KeypadContactAdapter.getActivity(KeypadContactAdapter.this).setResult(Activity.RESULT_OK, intent);
                KeypadContactAdapter.getActivity(KeypadContactAdapter.this).finish();
                // The event is still sent, because finish() only schedules closing the activity
                // and execution goes on.
                app.analytics.core.base.tracker.EventTracker.getInstance().sendEvent("keypad", "keypad_contact_free", null, 0L);
            }
        });
        // Favourite status is checked by user ID. The icon is loaded on each bind and given bounds
        // so setCompoundDrawables will draw it. Non-favourites clear the drawables, so a recycled
        // row loses any old icon.
        if (app.callhistory.db.FavoriteManager.getInstance().isDtFavorite(model.getUserId())) {
            Drawable favIcon = this.activity.getResources().getDrawable(R.drawable.profile_fav_icon);
            favIcon.setBounds(0, 0, favIcon.getIntrinsicWidth(), favIcon.getIntrinsicHeight());
            holder.name.setCompoundDrawables(null, null, favIcon, null);
            holder.name.setCompoundDrawablePadding(10);
            return convertView;
        }
        holder.name.setCompoundDrawables(null, null, null, null);
        return convertView;
    }

    @Override
    public void setSideBar(NewContactsSideBar sideBar) {
        this.sideBar = sideBar;
    }

    /**
     * The first visible row's catalog drives the side bar, but only while the side
     * bar is on screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View sideBar = this.sideBar;
        if (sideBar != null && sideBar.isShown()) {
            this.sideBar.showCatalog(getCatalog(firstVisibleItem));
        }
    }

    /**
     * IDs are row positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position maps to section 0 and getSections returns null, so getPositionForSection is
     * the only indexing logic.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Scroll state changes need no work; only onScroll updates the side bar.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Child views of one row, stored as its tag so a rebind skips findViewById.
     */
    public class ViewHolder {
        public ImageView photo;
        public TextView name;
        public TextView number;
        public TextView header;
    }
}
