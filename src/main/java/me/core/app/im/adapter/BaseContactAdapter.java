/*
 * Backs a list of contacts and groups, each wrapped in a ContactAndGroupModel, and keeps a second
 * list of the entries the user has picked. Lookups by position read the items list, while
 * selectItem, deselectItem, addSelected and removeSelected change the selected list.
 * isSectionHeader reports whether the row at a position matches any selected entry. Section titles
 * come from the kind of model and its favorite status, and getPositionForSection scans those
 * titles so a side bar letter can be mapped to the first matching contact row.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.widget.AbsListView;

import java.util.ArrayList;

import me.core.app.im.datatype.ContactAndGroupModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import app.callhistory.db.FavoriteManager;

public abstract class BaseContactAdapter extends AbstractSectionAdapter implements AbsListView.OnScrollListener {

    public Context context;
    /**
     * Picked entries. addSelected appends without checking, so the same model can appear more than
     * once, and removeSelected drops only the first match.
     */
    public ArrayList selected = new ArrayList();
    /**
     * Held by reference as passed to the constructor and may be null; every element is cast to
     * ContactAndGroupModel, so any other element type throws ClassCastException.
     */
    public ArrayList items;
    public NewContactsSideBar sideBar;

    public BaseContactAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public String getSectionHeader(int position) {
        // Only null or empty lists are guarded; a position past the end still throws. The returned
        // key comes from getModelKey, so it is a user, contact or group id as text.
        if (null == items || items.isEmpty()) {
            return null;
        } else {
            ContactAndGroupModel model = (ContactAndGroupModel) items.get(position);
            return getModelKey(model);
        }
    }

    @Override
    public int getSectionCount() {
        // Counts the selected entries rather than alphabetic sections, and gives zero when
        // selected is null.
        return (selected != null ? selected.size() : 0);
    }

    @Override
    public String getSectionSubtitle(int position) {
        if (null == items || items.isEmpty()) {
            return null;
        } else {
            ContactAndGroupModel model = (ContactAndGroupModel) items.get(position);
            return getModelName(model);
        }
    }

    @Override
    public boolean isSectionHeader(int position) {
        // Contacts match through equals on contactModel, and groups match by group id only when
        // both sides carry a group. A selected entry holding a contact never reaches the group
        // test, even if it also holds a group.
        if (null != items && !items.isEmpty()) {
            if (false == selected.isEmpty()) {
                ContactAndGroupModel model = (ContactAndGroupModel) items.get(position);

                for (Object obj : selected) {
                    ContactAndGroupModel selectedModel = (ContactAndGroupModel) obj;

                    if (selectedModel.contactModel != null) {
                        if (selectedModel.contactModel.equals(model.contactModel)) {
                            return true;
                        }
                    } else if (selectedModel.groupModel != null && model.groupModel != null) {
                        if (selectedModel.groupModel.getGroupId() == model.groupModel.getGroupId()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void selectItem(int position) {
        if (null != items && !items.isEmpty()) {
            ContactAndGroupModel model = (ContactAndGroupModel) items.get(position);
            addSelected(model);
        }
    }

    @Override
    public String getSectionTitle(int position) {
        // Group type 8 or 9 gets the broadcast list title and other groups get the plain group
        // title. A contact counts as a favorite when either its user id or its local contact id is
        // marked in FavoriteManager; otherwise its catalog letter comes from ToolsForListView. A
        // null list, an out-of-range position, or a model with neither part gives an empty string.
        if (null != items && !items.isEmpty()) {
            if (position < items.size()) {
                ContactAndGroupModel model = (ContactAndGroupModel) items.get(position);
                if (model.groupModel != null) {
                    if (model.groupModel.getGroupType() == 8 || model.groupModel.getGroupType() == 9) {
                        return context.getString(R.string.broadcast_list);
                    } else {
                        return context.getString(R.string.group);
                    }
                } else if (model.contactModel != null) {
                    // The user id is checked first, and the local contact id is only looked up
                    // when that check fails.
                    boolean isFavorite = FavoriteManager.getInstance().isDtFavorite(model.contactModel.getUserId());
                    if (!isFavorite) {
                        isFavorite = FavoriteManager.getInstance().isLocalFavorite(model.contactModel.getContactId());
                    }
                    if (isFavorite) {
                        return context.getString(R.string.catalog_name_favorites);
                    } else {
                        return ToolsForListView.getCatalog(model.contactModel);
                    }
                }
            }
        }
        return "";
    }

    @Override
    public int getCount() {
        if (null != items) {
            int size = items.size();
            return size;

        } else {
            int size = 0;
            return size;
        }
    }

    @Override
    public Object getItem(int position) {
        Object o = null;

        if (null != items) {
            o = items.get(position);

        }

        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose title is not the favorites catalog, starts
        // with the char equal to section, and belongs to a contact. Example: for section 'B' with
        // rows favorite, group, and a contact titled B at index 5, the result is 5. If nothing
        // matches the result is -1. Each call runs getSectionTitle, with its favorite lookups, for
        // every row up to the match.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            String o = getSectionTitle(i);
            if (!FavoriteManager.isFavoritesCatalog(o)) {
                // The empty check keeps charAt(0) from throwing on rows that got the empty
                // fallback title.
                if (!o.isEmpty() && o.charAt(0) == section) {
                    ContactAndGroupModel model = (ContactAndGroupModel) items.get(i);
                    if (model.groupModel == null) {
                        return i;
                    }
                }
            }

        }
        return -1;
    }

    @Override
    public void setSideBar(NewContactsSideBar sideBar) {
        this.sideBar = sideBar;
    }

    public void addSelected(ContactAndGroupModel contactAndGroupModel) {
        selected.add(contactAndGroupModel);
    }

    public void clearSelected() {
        selected.clear();
    }

    public String getModelKey(ContactAndGroupModel model) {

        // A contact uses its user id, falling back to the contact id when the user id is 0; for
        // example, user id 0 with contact id 42 gives "42". A group uses its group id, and a model
        // with neither part gives null.
        if (model.contactModel != null) {
            ContactListItemModel tempModel = model.contactModel;
            long number = tempModel.getUserId();

            String key;
            if (number == 0) {
                key = "" + model.contactModel.getContactId();
            } else {
                key = String.format("%s", number);
            }
            return key;
        } else if (model.groupModel != null) {
            GroupModel tempModel = model.groupModel;
            long number = tempModel.getGroupId();
            String key = String.format("%s", number);
            return key;
        } else {
            return null;
        }
    }

    public int getSectionPosition(String catalog) {
        // The catalog "GP" maps straight to -1 without scanning. Any other value uses only its
        // first character, so an empty string throws StringIndexOutOfBoundsException and null
        // throws NullPointerException.
        if ("GP".equals(catalog)) {
            return -1;
        }
        char firstChar = catalog.charAt(0);
        int sectionPosition = getPositionForSection(firstChar);
        return sectionPosition;
    }

    public ArrayList getSelectedItems() {
        // Returns the live list rather than a copy, so a caller that changes it changes the
        // selection.
        return selected;
    }

    public String getModelName(ContactAndGroupModel model) {

        // A group's name wins. For a contact, getContactNameForUI is used when the display name is
        // null or empty; a model with neither part gives null.
        if (model.groupModel != null) {
            GroupModel groupModel = model.groupModel;
            return groupModel.getGroupName();
        } else if (model.contactModel != null) {
            String displayName = model.contactModel.getDisplayName();
            if (displayName == null || displayName.isEmpty()) {
                displayName = model.contactModel.getContactNameForUI();
            }
            return displayName;
        } else {
            return null;
        }
    }

    public void deselectItem(int position) {
        if (null != items && !items.isEmpty()) {
            ContactAndGroupModel model = (ContactAndGroupModel) items.get(position);
            removeSelected(model);
        }
    }

    public void removeSelected(ContactAndGroupModel model) {
        // Entries are matched by the kind of model passed in: groups by id, contacts by equals.
        // The method returns right after the first removal, so the index shift caused by remove
        // never skips an element.
        if (null != selected && !selected.isEmpty()) {

            for (int i = 0; i < selected.size(); i++) {
                ContactAndGroupModel anotherModel = (ContactAndGroupModel) selected.get(i);

                if (model.groupModel != null) {
                    if (anotherModel.groupModel != null) {
                        if (anotherModel.groupModel.getGroupId() == model.groupModel.getGroupId()) {
                            selected.remove(i);

                            return;
                        }
                    }
                } else if (model.contactModel != null) {
                    if (anotherModel.contactModel != null) {
                        if (model.contactModel.equals(anotherModel.contactModel)) {
                            selected.remove(i);
                            return;
                        }
                    }
                }
            }
        }
    }


}
