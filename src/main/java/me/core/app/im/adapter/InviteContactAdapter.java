/*
 * Backs an invite picker list and works in one of two modes fixed by the InviteActivity type given
 * at construction. FACEBOOK reads social contacts and their selected set; every other type reads
 * InviteContactListItemModel rows and their own selected set. loadData fills the active list,
 * setFacebookSelected and setOtherSelected fill the selection lists, and getView draws each row
 * with a catalog header shown only where the title changes from the row above, and a radio checked
 * when the row is selected. The section methods read the same lists, so they follow the same mode
 * switch.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.activity.InviteActivity;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.view.NewContactsSideBar;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.entity.HilightType;
import me.syvovik.app.im.log.TZLog;
import app.callhistory.db.FavoriteManager;

public class InviteContactAdapter extends AbstractSectionAdapter {
    public Activity activity;
    /**
     * Rows shown in FACEBOOK mode; getCount, getItem and getView index into it by list position.
     */
    public ArrayList<DTSocialContactElement> facebookContacts;
    /**
     * Facebook rows that are checked; membership is tested with equals on the element.
     */
    public ArrayList<DTSocialContactElement> facebookSelected;
    /**
     * Checked rows for the non-Facebook modes; membership is tested with isSameModel, not equals.
     */
    public ArrayList<InviteContactListItemModel> mOtnerSelec;
    /**
     * Chooses which pair of lists every method reads; refresh keeps using this value.
     */
    public InviteActivity.Type type;
    public final String tag = InviteContactAdapter.class.getSimpleName();
    /**
     * Rows shown in every mode other than FACEBOOK.
     */
    public ArrayList<InviteContactListItemModel> contacts = new ArrayList<>();

    /**
     * The three lists are created before loadData runs because loadData clears or fills them; a
     * null contacts argument leaves every list empty.
     */
    public InviteContactAdapter(Activity activity, Object contacts, InviteActivity.Type type) {
        this.mOtnerSelec = new ArrayList<>();
        this.facebookContacts = new ArrayList<>();
        this.facebookSelected = new ArrayList<>();
        this.activity = activity;
        this.type = type;
        loadData(contacts, type);
    }

    /**
     * Returns an identity string rather than a display title: the userID in FACEBOOK mode,
     * otherwise the contact id followed directly by the raw data, so id 12 with raw data "x" gives
     * "12x".
     */
    @Override
    public String getSectionHeader(int position) {
        if (this.type == InviteActivity.Type.FACEBOOK) {
            return String.valueOf(this.facebookContacts.get(position).userID);
        }
        return String.valueOf(this.contacts.get(position).getContactId()) + this.contacts.get(position).getRawData();
    }

    /**
     * The side bar is ignored; nothing is stored or updated.
     */
    @Override
    public void setSideBar(NewContactsSideBar barView) {
    }

    /**
     * Counts the selected items of the active mode, not the number of catalogs.
     */
    @Override
    public int getSectionCount() {
        if (this.type == InviteActivity.Type.FACEBOOK) {
            return this.facebookSelected.size();
        }
        return this.mOtnerSelec.size();
    }

    @Override
    public String getSectionSubtitle(int position) {
        if (this.type == InviteActivity.Type.FACEBOOK) {
            return this.facebookContacts.get(position).displayName;
        }
        return this.contacts.get(position).getContactName();
    }

    // True when the item at this position is among the selected ones.
    @Override
    public boolean isSectionHeader(int position) {
        if (this.type == InviteActivity.Type.FACEBOOK) {
            if (this.facebookContacts != null && this.facebookContacts.size() > 0) {
                DTSocialContactElement facebookItem = this.facebookContacts.get(position);
                for (int i = 0; i < this.facebookSelected.size(); i++) {
                    if (facebookItem.equals(this.facebookSelected.get(i))) {
                        return true;
                    }
                }
            }
        } else {
            InviteContactListItemModel inviteItem = this.contacts.get(position);
            for (int i = 0; i < this.mOtnerSelec.size(); i++) {
                if (isSameModel(this.mOtnerSelec.get(i), inviteItem)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two rows match only when contact id, data type and raw data all agree; a null raw data on
     * the first model never matches, even against another null.
     */
    public final boolean isSameModel(InviteContactListItemModel model1, InviteContactListItemModel model2) {
        return model1.getContactId() == model2.getContactId() && model1.getRawData() != null && model1.getRawData().equals(model2.getRawData()) && model1.getDataType() == model2.getDataType();
    }

    /**
     * Outside FACEBOOK mode a local favorite gets the favorites label ahead of its normal catalog;
     * Facebook rows take their catalog from the display name.
     */
    @Override
    public String getSectionTitle(int position) {
        if (this.type != InviteActivity.Type.FACEBOOK) {
            InviteContactListItemModel contact = this.contacts.get(position);
            if (FavoriteManager.getInstance().isLocalFavorite(contact.getContactId())) {
                return DTApplication.getInstance().getResources().getString(R.string.catalog_name_favorites);
            }
            String catalog = ToolsForListView.getCatalog(contact);
            return catalog;
        }
        return ToolsForListView.getCatalog(getSectionSubtitle(position));
    }

    @Override
    public String getSectionTag(int position) {
        return null;
    }

    @Override
    public int getCount() {
        if (this.type == InviteActivity.Type.FACEBOOK) {
            return this.facebookContacts.size();
        }
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.type == InviteActivity.Type.FACEBOOK) {
            return this.facebookContacts.get(position);
        }
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Scans rows in order and returns the first whose catalog is not the favorites one and whose
     * first character equals the section code, so favorite rows at the top are skipped; returns -1
     * when none matches.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            String catalog = getSectionTitle(i);
            if (!FavoriteManager.isFavoritesCatalog(catalog) && catalog.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every position reports section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TZLog.d(this.tag, "getView()");
        InviteItemViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.invite_item, null);
            holder = new InviteItemViewHolder();
            holder.photo = (RecyclingImageView) convertView.findViewById(R.id.invite_item_photo);
            holder.name = (TextView) convertView.findViewById(R.id.invite_item_name);
            holder.phoneType = (TextView) convertView.findViewById(R.id.invite_item_phone_type);
            holder.phoneNumber = (TextView) convertView.findViewById(R.id.invite_item_phone_num);
            holder.radio = (RadioButton) convertView.findViewById(R.id.invite_item_radio);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.invite_info);
            holder.header = (TextView) convertView.findViewById(R.id.contact_header_text);
            convertView.setTag(holder);
        } else {
            holder = (InviteItemViewHolder) convertView.getTag();
        }
        // Recycled views keep their old header state, so every branch below sets visibility
        // explicitly.
        String catalog = getSectionTitle(position);
        // The header shows only where the title differs from the row above: titles "A", "A", "B"
        // show "A" on row 0, nothing on row 1 and "B" on row 2.
        if (position == 0) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(catalog);
        } else if (catalog.equals(getSectionTitle(position - 1))) {
            holder.header.setVisibility(View.GONE);
        } else {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(catalog);
        }
        // An empty Facebook list falls through to the contacts branch below.
        if (this.type == InviteActivity.Type.FACEBOOK && this.facebookContacts != null && this.facebookContacts.size() > 0) {
            // Facebook rows have no type or number to show, so the info block is hidden.
            holder.infoLayout.setVisibility(View.GONE);
            DTSocialContactElement facebookContact = this.facebookContacts.get(position);
            if (facebookContact != null) {
                // Cleared first because a recycled view may still be checked from an earlier row.
                holder.radio.setChecked(false);
                // Only a positive social id gets a fetched photo; the stored URL is preferred and
                // the data manager supplies one when it is null.
                if (facebookContact.socialID > 0) {
                    String headImg = facebookContact.photoUrl;
                    if (headImg == null) {
                        headImg = ContactDataManager.getInstance().getSocialPhotoUrl(facebookContact.socialID);
                    }
                    FacebookHeadImageFetcher.displayImage(headImg, holder.photo);
                } else {
                    holder.photo.setImageResource(R.drawable.img_head);
                }
                holder.name.setText(facebookContact.displayName);
                HilightType hilightType = facebookContact.hilightType;
                // The name is rewrapped as highlighted text only when the highlight has letters
                // for kind 1.
                if (hilightType != null && hilightType.getHilightLetters((byte) 1) != null) {
                    String name = holder.name.getText().toString();
                    CharSequence spannable = HilightType.getHilightText(name, hilightType);
                    holder.name.setText(spannable);
                }
                // The first match checks the radio and returns at once, ending the scan.
                for (int i = 0; i < this.facebookSelected.size(); i++) {
                    if (facebookContact.equals(this.facebookSelected.get(i))) {
                        holder.radio.setChecked(true);
                        return convertView;
                    }
                }
            }
            return convertView;
        }
        InviteContactListItemModel inviteItem = this.contacts.get(position);
        // Reset so a recycled view does not keep a check from another row; the loop below sets it
        // again on the first match in mOtnerSelec.
        holder.radio.setChecked(false);
        TZLog.d(this.tag, "mOtnerSelected size:" + this.mOtnerSelec.size());
        int i = 0;
        while (true) {
            if (i < this.mOtnerSelec.size()) {
                if (!isSameModel(this.mOtnerSelec.get(i), inviteItem)) {
                    i++;
                } else {
                    holder.radio.setChecked(true);
                    break;
                }
            } else {
                break;
            }
        }
        HeadImgMgr.getInstance().displayHeadById(inviteItem.getContactId(), HeadImgMgr.HeaderType.Local, holder.photo);
        holder.name.setText(inviteItem.getContactName());
        HilightType hilightType = inviteItem.getmHilightType();
        if (hilightType != null && hilightType.getHilightLetters((byte) 1) != null) {
            String name = holder.name.getText().toString();
            CharSequence spannable = HilightType.getHilightText(name, hilightType);
            holder.name.setText(spannable);
        }
        // Data types below 1 are raised to 1 so the lookups below never get zero or a negative
        // value.
        int phoneType = inviteItem.getDataType();
        if (phoneType < 1) {
            phoneType = 1;
        }
        // For email the type is also capped at the table length and used one-based: with four
        // entries, 0 becomes 1 and reads entry 0, and 7 becomes 4 and reads entry 3.
        if (this.type == InviteActivity.Type.EMAIL) {
            int[] emailTypes = GlobalForContactType.EmailTypes;
            if (phoneType > emailTypes.length) {
                phoneType = emailTypes.length;
            }
            holder.phoneType.setText(emailTypes[phoneType - 1]);
        } else if (this.type == InviteActivity.Type.SMS) {
            holder.phoneType.setText(GlobalForContactType.getResourceIdByPhoneType(phoneType));
        }
        holder.phoneNumber.setText(inviteItem.getRawData());
        return convertView;
    }

    /**
     * Reloads with the mode set at construction; a null argument keeps the current rows.
     */
    public void refresh(Object contacts) {
        loadData(contacts, this.type);
    }

    /**
     * Copies the given friends into the adapter's own list, so later changes to the caller's list
     * object do not reach it.
     */
    public void setFacebookSelected(ArrayList<DTSocialContactElement> selectedFriends) {
        this.facebookSelected.clear();
        this.facebookSelected.addAll(selectedFriends);
    }

    public void loadData(Object contacts, InviteActivity.Type type) {
        if (contacts == null) {
            return;
        }
        if (type == InviteActivity.Type.FACEBOOK) {
            // In FACEBOOK mode the argument is read as a list of social contacts; the old rows are
            // cleared before the copy, so if addAll throws, the error is logged and the list stays
            // empty.
            ArrayList<DTSocialContactElement> list = (ArrayList) contacts;
            this.facebookContacts.clear();
            try {
                TZLog.d(this.tag, "list size= " + list.size());
                this.facebookContacts.addAll(list);
                return;
            } catch (Exception e) {
                TZLog.e(this.tag, "mInviteFacebook.addAll exception");
                return;
            }
        }
        ArrayList<InviteContactListItemModel> inviteContacts = (ArrayList) contacts;
        // The incoming list and the adapter's own list are both handed to FavoriteManager;
        // whatever that call leaves in this.contacts is what getCount and getView read.
        FavoriteManager.getInstance().partitionInviteFavoritesFirst(inviteContacts, this.contacts);
    }

    public void setOtherSelected(ArrayList<InviteContactListItemModel> selectedOthers) {
        // Fills mOtnerSelec through the same FavoriteManager call used for the rows.
        FavoriteManager.getInstance().partitionInviteFavoritesFirst(selectedOthers, this.mOtnerSelec);
    }

    /**
     * Caches the row's child views in the view tag so getView skips findViewById on recycled rows.
     */
    public class InviteItemViewHolder {
        public RecyclingImageView photo;
        public TextView name = null;
        public TextView phoneType = null;
        public TextView phoneNumber = null;
        public RadioButton radio = null;
        public LinearLayout infoLayout = null;
        public TextView header = null;

        public InviteItemViewHolder() {
        }
    }
}
