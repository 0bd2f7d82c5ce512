/*
 * Stores whether the contacts guide has been shown as a boolean in a shared preferences file that
 * is opened when the class loads; an absent key reads as false.
 */
package guide;

import android.content.SharedPreferences;

import me.core.app.im.util.SPUtils;

public final class ContactsGuidePrefs {
    public static final ContactsGuidePrefs instance = new ContactsGuidePrefs();
    public static final SharedPreferences preferences = SPUtils.getSharedPreferences("permission.PermissionRequestHelper");

    public final boolean isContactsGuideShown() {
        return preferences.getBoolean("isContactsGuideInMainShow", false);
    }

    public final void setContactsGuideShown(boolean isContactsGuideInMainShow) {
        // apply() writes to disk in the background, but a read right after it already sees the new
        // value.
        preferences
                .edit()
                .putBoolean("isContactsGuideInMainShow", isContactsGuideInMainShow)
                .apply();
    }
}
