/*
 * Backs a compose-screen contact list in which each row binds one ContactListItemModel from the
 * shared contacts list. A catalog header appears only where a row's catalog differs from the row
 * above. Catalog strings come from FavoriteManager, picked by listType, and feed three places: row
 * headers in getView, section lookup in getPositionForSection, and the side bar letter pushed from
 * onScroll. Rows whose user id is 1 or 2 skip the contact layout and are drawn by bindSpecialRow.
 * The side bar follows scrolling only once setSideBar has been called and this adapter receives
 * the list's scroll callbacks.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import app.callhistory.db.FavoriteManager;

public class ComposeAllContactAdapter extends AbstractSectionAdapter implements AbsListView.OnScrollListener {
    /**
     * Raw list whose elements are cast to ContactListItemModel in every accessor, so it must hold
     * only that type; the constructor keeps the caller's list reference instead of copying it.
     */
    public ArrayList contacts;
    public Context context;
    /**
     * Null until setSideBar is called; onScroll does nothing while it is null or not shown.
     */
    public NewContactsSideBar sideBar;
    /**
     * Values 1 and 2 select the name and phone format in getView; value 1 also selects
     * getContactCatalog over getCatalogAt for section titles.
     */
    public int listType;

    public ComposeAllContactAdapter(Context context, ArrayList contacts, int listType) {
        this.contacts = contacts;
        this.context = context;
        this.listType = listType;
    }

    /**
     * view holder for a compose list row
     */
    public static class ComposeAllViewHolder {
        public TextView nameText;
        public TextView phoneText;
        public TextView headerText;
        public ImageView photo;
        public ImageView fbIcon;
        public ImageView arrow;
    }

    @Override
    public String getSectionTag(int section) {
        return null;
    }
    
    @Override
    public String getSectionHeader(int section) {
        return null;
    }

    @Override
    public int getSectionCount() {
        return 0;
    }

    /**
     * Uses the row's display name, so position must be a valid index into contacts.
     */
    @Override
    public String getSectionSubtitle(int position) {
        return ((ContactListItemModel) contacts.get(position)).getDisplayName();
    }

    @Override
    public boolean isSectionHeader(int position) {
        return false;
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

    /**
     * Scans rows in order and returns the first whose catalog's first character equals section as
     * a char code; for example section 65 matches a title starting with 'A'. Returns -1 when
     * nothing matches, and rows 0 and 1 are never returned because their titles are empty.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        for (int position = 0; position < count; position++) {
            String catalog = getSectionTitle(position);
            if (catalog != null && !catalog.isEmpty() && catalog.charAt(0) == section) {
                return position;
            }
        }
        return -1;
    }

    /**
     * The first two positions always get an empty catalog, so they never start a lettered section;
     * later rows take their catalog from FavoriteManager using the whole list and the position.
     */
    @Override
    public String getSectionTitle(int position) {
        String value = "";

        if (position < 2) {
            return value;
        }

        if (listType == 1) {
            return FavoriteManager.getInstance().getContactCatalog(contacts, position);
        }

        return FavoriteManager.getInstance().getCatalogAt(contacts, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ComposeAllViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.messages_compose_all_item, null);
            holder = new ComposeAllViewHolder();
            holder.photo = (ImageView) view.findViewById(R.id.compose_all_item_photo);
            holder.nameText = (TextView) view.findViewById(R.id.compose_all_item_name);
            holder.phoneText = (TextView) view.findViewById(R.id.compose_all_item_phone_number);
            holder.headerText = (TextView) view.findViewById(R.id.contact_header_text);
            holder.fbIcon = (ImageView) view.findViewById(R.id.compose_all_item_photo_iv_fb);
            holder.arrow = (ImageView) view.findViewById(R.id.compose_all_item_arrow);
            view.setTag(holder);
        } else {
            holder = (ComposeAllViewHolder) view.getTag();
        }

        // Shortcut rows are bound separately and return before the header, avatar and name logic
        // runs.
        ContactListItemModel item = (ContactListItemModel) contacts.get(position);
        if (item.getUserId() == 1 || item.getUserId() == 2) {
            bindSpecialRow( item, holder );
            return view;
        }

        // A header is shown at row 0 and wherever the catalog changes from the previous row;
        // titles "", "", "A", "A", "B" give headers at rows 0, 2 and 4, with row 0's header text
        // empty.
        String catalog = getSectionTitle(position);
        if (position == 0) {
            //Display ListView header.
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(catalog);
        } else if (catalog.equals(getSectionTitle(position - 1))) {
            holder.headerText.setVisibility(View.GONE);
        } else {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(catalog);
        }

        HeadImgMgr.getInstance().displayContactHead(item.getContactId(), item.getUserId(), item.getSocialID(), item.getPhotoUrl(), holder.photo);

        //set FB icon
        if (item.getSocialID() > 0) {
            holder.fbIcon.setVisibility(View.VISIBLE);
        } else {
            holder.fbIcon.setVisibility(View.GONE);
        }

        if (listType == 1) {
            holder.nameText.setText(item.getDisplayName());
            holder.phoneText.setVisibility(View.GONE);
        } else if (listType == 2) {
            holder.nameText.setText(item.getContactNameForUI());
            // The contact's data description is mapped to a phone-type string resource, giving
            // text such as "<type>: <number>".
            int typeId = GlobalForContactType.getResourceIdByPhoneType(item.getDataDesc());
            String type = context.getResources().getString(typeId);
            String phoneText = type + ": " + item.getContactNum();
            holder.phoneText.setText(phoneText);
            holder.phoneText.setVisibility(View.VISIBLE);
        }
        // Special rows show the arrow and a themed name colour, so both are reset here for a
        // recycled view that was last a special row.
        holder.arrow.setVisibility(View.GONE);
        holder.nameText.setTextColor(Color.BLACK);

        return view;
    }

    @Override
    public void setSideBar(NewContactsSideBar sideBar) {
        this.sideBar = sideBar;
    }

    // rows with user id 1 (group) and 2 (broadcast) are shortcut entries, not contacts
    public final void bindSpecialRow(ContactListItemModel model, ComposeAllViewHolder holder) {
        if (model.getUserId() == 1) {
            holder.photo.setImageResource(R.drawable.icon_group_circle);
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText("");
            holder.headerText.setVisibility(View.GONE);
        } else if (model.getUserId() == 2) {
            // The broadcast row picks the SMS icon only when its contact name equals the localized
            // SMS-broadcast string exactly.
            if (context.getString(R.string.message_compose_sms_broadcast).equals(model.getContactName())) {
                holder.photo.setImageResource(R.drawable.icon_broadcast_sms_circle);
            } else {
                holder.photo.setImageResource(R.drawable.icon_broadcast_circle);
            }
            holder.headerText.setVisibility(View.GONE);
        }

        holder.nameText.setText(model.getContactName());
        holder.nameText.setTextColor(context.getResources().getColor(R.color.contact_item_title_text_color));
        holder.phoneText.setVisibility(View.GONE);
        holder.fbIcon.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (sideBar != null && sideBar.isShown()) {
            // Pushes the catalog of the first visible row to the side bar; this is empty while one
            // of the top two rows is first.
            sideBar.showCatalog(getSectionTitle(firstVisibleItem));
        }
    }

}
