/*
 * Keeps a consent flag, false until setConsentGranted changes it, on one instance shared through a
 * holder class. The two provider-specific methods have empty bodies and change no state.
 */
package com.core.adlibrary.ad.tool;

public class GdprManager {
    public static final String TAG = "GdprManager";

    private boolean isConsentGranted = false;

    public GdprManager() {
    }

    public static GdprManager getInstance() {
        return GdprManagerHolder.sInstance;
    }

    public boolean isConsentGranted() {
        return isConsentGranted;
    }

    public void setConsentGranted(boolean granted) {
        isConsentGranted = granted;
    }

    public void setGdprForVungle() {
    }

    public void setMopubGdprEnable() {
    }

    public static class GdprManagerHolder {
        public static GdprManager sInstance = new GdprManager();

        private GdprManagerHolder() {
        }
    }
}
