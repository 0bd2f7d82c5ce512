/*
 * Binds a flat list of AppWallContactsModel rows into one list view, where each row is a group
 * entry, a type 1 contact or a type 2 contact, and keeps a side bar in step with scrolling.
 * getView compares each row with the row above it. A type header shows only where the type
 * changes, and a catalog header only where the type or the FavoriteManager catalog string changes.
 * setData supplies the rows and a selected count. setSideBar and onScroll move the side bar letter
 * as the first visible row changes. setData keeps the row list by reference and does not copy it.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.datatype.AppWallContactsModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;

/**
 * Mixed list of group rows, Elrania contacts and phone contacts with type and catalog headers.
 * contactList must be set through setData before getCount runs. catalogList is optional.
 */
public class AppWallContactsAdapter extends BaseAdapter implements SideBarCatalogAdapter, AbsListView.OnScrollListener {
    /**
     * Rows bound by getView, kept by reference from setData; each element is cast to
     * AppWallContactsModel, so any other element type throws a ClassCastException there.
     */
    public ArrayList contactList;
    /**
     * Read only by getCatalog and getCatalogCount, which serve the side bar; it is a separate list
     * from contactList, and null makes those two return an empty string and 0.
     */
    public ArrayList catalogList;
    public NewContactsSideBar sideBar;
    /**
     * Only stored by setData and returned by getSelectedCount; nothing here recounts it from the
     * rows' bSelected flags.
     */
    public int selectedCount = 0;
    public Context context;

    public AppWallContactsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads the field into a local once, so the null check and size() apply to the same list
     * reference.
     */
    public int getCatalogCount() {
        ArrayList catalogList = this.catalogList;
        if (catalogList != null) {
            return catalogList.size();
        }
        return 0;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setCatalogList(ArrayList catalogList) {
        this.catalogList = catalogList;
    }

    /**
     * Same effect as setCatalogList: the side bar contacts and the catalog list are one field.
     */
    public void setSideBarContacts(ArrayList sideBarContacts) {
        setCatalogList(sideBarContacts);
    }

    /**
     * Replaces the count and the row list together; the list view only sees the new rows when it
     * next asks the adapter for them, for example after notifyDataSetChanged.
     */
    public void setData(int selectedCount, ArrayList contactList) {
        this.selectedCount = selectedCount;
        this.contactList = contactList;
    }

    /**
     * Looks up in catalogList rather than contactList, so side bar catalogs and row headers can
     * come from different lists.
     */
    @Override
    public String getCatalog(int position) {
        if (catalogList == null) {
            return "";
        }
        return app.callhistory.db.FavoriteManager.getInstance().getAppWallCatalog(catalogList, position);
    }

    /**
     * There is no second catalog level here, so the result is always null.
     */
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
     * A new row is inflated only when convertView is null, and its child views are cached in a
     * ViewHolder set as the view's tag. Group rows (type 0) hide the contact part and both headers
     * and return at once, so none of the code below runs for them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String previousCatalog = null;
        View itemView;
        ViewHolder holder;
        // A recycled view keeps whatever its previous row set, so every visibility, text and check
        // state below has to be set again on each bind.
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.app_wall_contacts_list_item, null);
            holder = new ViewHolder();
            holder.photo = (ImageView) itemView.findViewById(R.id.compose_all_item_photo);
            holder.facebookIcon = (ImageView) itemView.findViewById(R.id.compose_all_item_photo_iv_fb);
            holder.name = (TextView) itemView.findViewById(R.id.compose_all_item_name);
            holder.phoneNumber = (TextView) itemView.findViewById(R.id.compose_all_item_phone_number);
            holder.radio = (RadioButton) itemView.findViewById(R.id.compose_sms_item_radio);
            holder.typeText = (TextView) itemView.findViewById(R.id.contact_type_text);
            holder.catalogText = (TextView) itemView.findViewById(R.id.contact_catalog_text);
            holder.contactPart = (RelativeLayout) itemView.findViewById(R.id.contact_part);
            holder.groupPart = (LinearLayout) itemView.findViewById(R.id.group_part);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }
        AppWallContactsModel model = (AppWallContactsModel) contactList.get(position);
        // The row above decides header visibility. At position 0 previousModel stays null and both
        // headers are shown.
        int previousPosition = position - 1;
        AppWallContactsModel previousModel;
        if (previousPosition >= 0) {
            previousModel = (AppWallContactsModel) contactList.get(previousPosition);
        } else {
            previousModel = null;
        }
        // Type 0 is a group row, 1 a Elrania contact, 2 a phone contact.
        int contactType = model.contactType;
        if (contactType == 0) {
            holder.contactPart.setVisibility(View.GONE);
            holder.groupPart.setVisibility(View.VISIBLE);
            holder.typeText.setVisibility(View.GONE);
            holder.catalogText.setVisibility(View.GONE);
            return itemView;
        }
        // Type header is hidden when the row above is also type 1. The catalog header is hidden
        // only when the row above is type 1 with an equal catalog. For example, above type 1 "B"
        // and here type 1 "B" hides both headers; above type 2 "B" shows both.
        if (contactType == 1) {
            String typeTitle = context.getResources().getString(R.string.elrania);
            String catalog = app.callhistory.db.FavoriteManager.getInstance().getAppWallCatalog(contactList, position);
            if (previousPosition >= 0) {
                previousCatalog = app.callhistory.db.FavoriteManager.getInstance().getAppWallCatalog(contactList, previousPosition);
            }
            holder.typeText.setText(typeTitle);
            holder.catalogText.setText(catalog);
            if (previousModel != null) {
                if (previousModel.contactType == 1) {
                    holder.typeText.setVisibility(View.GONE);
                } else {
                    holder.typeText.setVisibility(View.VISIBLE);
                }
                // A null catalog for the row above shows the header instead of comparing, which
                // also avoids calling equals on null.
                if (previousCatalog == null) {
                    holder.catalogText.setVisibility(View.VISIBLE);
                } else if (previousModel.contactType == 1 && previousCatalog.equals(catalog)) {
                    holder.catalogText.setVisibility(View.GONE);
                } else {
                    holder.catalogText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.catalogText.setVisibility(View.VISIBLE);
            }
        } else if (contactType == 2) {
            // Mirrors the type 1 branch with type 2 and the R.string.all title. Types other than
            // 0, 1 and 2 skip both branches and leave the header views as the recycled row set
            // them.
            String typeTitle = context.getResources().getString(R.string.all);
            String catalog = app.callhistory.db.FavoriteManager.getInstance().getAppWallCatalog(contactList, position);
            if (previousPosition >= 0) {
                previousCatalog = app.callhistory.db.FavoriteManager.getInstance().getAppWallCatalog(contactList, previousPosition);
            }
            holder.typeText.setText(typeTitle);
            holder.catalogText.setText(catalog);
            if (previousModel != null) {
                if (previousModel.contactType == 2) {
                    holder.typeText.setVisibility(View.GONE);
                } else {
                    holder.typeText.setVisibility(View.VISIBLE);
                }
                if (previousCatalog == null) {
                    holder.catalogText.setVisibility(View.VISIBLE);
                } else if (previousModel.contactType == 2 && previousCatalog.equals(catalog)) {
                    holder.catalogText.setVisibility(View.GONE);
                } else {
                    holder.catalogText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.catalogText.setVisibility(View.VISIBLE);
            }
        }
        // Reached only for non-group rows, because type 0 returned above; the two parts are
        // swapped back in case this view last showed a group.
        holder.contactPart.setVisibility(View.VISIBLE);
        holder.groupPart.setVisibility(View.GONE);
        // When both the contact ID and the user ID are 0, the head is drawn by
        // displayHeadImgWithName using ID 0, the Local header type and the contact name. Otherwise
        // displayContactHead gets both IDs, the social ID and the photo URL.
        if (model.contactListItemModel.getContactId() == 0L && model.contactListItemModel.getUserId() == 0L) {
            HeadImgMgr.getInstance().displayHeadImgWithName(0L, HeadImgMgr.HeaderType.Local, holder.photo, model.contactListItemModel.getContactName());
        } else {
            HeadImgMgr.getInstance()
                    .displayContactHead(model.contactListItemModel.getContactId(), model.contactListItemModel.getUserId(),
                    model.contactListItemModel.getSocialID(), model.contactListItemModel.getPhotoUrl(), holder.photo);
        }
        holder.name.setText(model.contactListItemModel.getContactNameForUI());
        int currentType = model.contactType;
        // Elrania rows show the Elrania ID. Phone rows show the number stored on the wrapper
        // model.
        if (currentType == 1) {
            holder.phoneNumber.setText(context.getString(R.string.conference_call_contact_list_elrania_id)
                    + String.valueOf(model.contactListItemModel.getElraniaId()));
        } else if (currentType == 2) {
            holder.phoneNumber.setText(context.getString(R.string.conference_call_contact_list_phone) + model.phoneNumber);
        }
        // The check state is set in both outcomes, so a recycled row never keeps the previous
        // row's check.
        if (model.bSelected) {
            holder.radio.setChecked(true);
            return itemView;
        }
        holder.radio.setChecked(false);
        return itemView;
    }

    @Override
    public void setSideBar(NewContactsSideBar sideBar) {
        this.sideBar = sideBar;
    }

    /**
     * The side bar letter is the catalog of the first visible row of contactList.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs only while the side bar exists and is shown. The lookup uses contactList by index,
        // not catalogList as getCatalog does, so firstVisibleItem must be a valid contactList
        // index.
        View sideBar = this.sideBar;
        if (sideBar != null && sideBar.isShown()) {
            this.sideBar.showCatalog(app.callhistory.db.FavoriteManager.getInstance().getAppWallCatalog(contactList, firstVisibleItem));
        }
    }

    /**
     * Every row reports ID 0, so item IDs cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Scroll state changes need no work; only onScroll updates the side bar.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Child views of one inflated row, stored as its tag so a rebind skips findViewById;
     * contactPart and groupPart are toggled so only one of them shows per row.
     */
    public static class ViewHolder {
        public ImageView photo;
        public ImageView facebookIcon;
        public TextView name;
        public TextView phoneNumber;
        public RadioButton radio;
        public TextView typeText;
        public TextView catalogText;
        public RelativeLayout contactPart;
        public LinearLayout groupPart;
    }
}
