/*
 * Holds display names in a process-wide singleton, keyed by boxed Long user id. Names are added in
 * bulk or per user and read back by getName, which substitutes an id-based label for empty names.
 */
package me.core.app.im.manager;

import java.util.HashMap;
import java.util.Map;

import me.core.app.im.entity.ContactListItemModel;
import me.elrania.app.im.core.R;

public class ContactNameCache {
    public static volatile ContactNameCache INSTANCE = null;
    /**
     * Maps passed to putAllNames or replaceAllNames need Long keys, because every lookup boxes the
     * id with Long.valueOf.
     */
    public Map nameCache = new HashMap();

    public static ContactNameCache getInstance() {
        if (INSTANCE == null) {
            synchronized (ContactNameCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ContactNameCache();
                }
            }
        }
        return INSTANCE;
    }

    public void putAllNames(Map contactsMap) {
        this.nameCache.putAll(contactsMap);
    }

    public void putName(long userId, String name) {
        this.nameCache.put(Long.valueOf(userId), name);
    }

    public void clearNames() {
        if (this.nameCache != null) {
            this.nameCache.clear();
        }
    }

    /**
     * An empty cached name is replaced by the elrania_id string plus the contact's id when the
     * contact is known. Returns null when there is no entry.
     */
    public String getName(long userId) {
        String name = (String) this.nameCache.get(Long.valueOf(userId));
        // A null from a missing entry fails this test and is returned unchanged; only an exact
        // empty string triggers the contact lookup.
        if ("".equals(name)) {
            ContactListItemModel contactModel = ContactDataManager.getInstance().getContactByUserId(userId);
            if (contactModel != null) {
                return DTApplication.getInstance().getResources().getString(R.string.elrania_id) + contactModel.getElraniaId();
            }
            return name;
        }
        return name;
    }

    public boolean containsName(long userId) {
        // An empty-string name still counts as present.
        return this.nameCache != null && this.nameCache.get(Long.valueOf(userId)) != null;
    }

    public void removeName(long userId) {
        this.nameCache.remove(Long.valueOf(userId));
    }

    public void replaceAllNames(Map newMap) {
        // Clearing first means that ids absent from newMap lose their cached names.
        clearNames();
        this.nameCache.putAll(newMap);
    }
}
