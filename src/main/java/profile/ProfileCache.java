/*
 * In-memory map from user ID to downloaded profile, shared through one lazily created instance.
 * UserProfileManager writes a profile into it after each successful download.
 */
package profile;

import java.util.HashMap;

import me.syvovik.app.im.datatype.DTUserProfileInfo;

public class ProfileCache {
    public HashMap profiles = new HashMap();

    public static ProfileCache getInstance() {
        return InstanceHolder.getInstance();
    }

    public DTUserProfileInfo getProfile(long userId) {
        return (DTUserProfileInfo) this.profiles.get(userId);
    }

    public void putProfile(DTUserProfileInfo profile) {
        // A later profile with an equal user ID replaces the stored one. The profile must not be
        // null, because its ID is read to form the key.
        this.profiles.put(profile.getUserID(), profile);
    }

    public abstract static class InstanceHolder {
        public static final ProfileCache INSTANCE = new ProfileCache();

        public static ProfileCache getInstance() {
            return INSTANCE;
        }
    }
}
