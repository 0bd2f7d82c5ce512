/*
 * Keeps one shared GDPR consent flag in a single instance held by a nested holder class, and
 * passes it on to MoPub when asked. setConsentGranted only records the value; MoPub is told only
 * when setMopubGdprEnable runs afterwards.
 */
package com.elrania.adlibrary.ad.tool;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;

public class GdprManager {
    public static final String TAG = "GdprManager";
    /**
     * Starts false, so setMopubGdprEnable revokes consent until setConsentGranted(true) has been
     * called.
     */
    private boolean isConsentGranted = false;

    public static class GdprManagerHolder {
        public static GdprManager sInstance = new GdprManager();

        private GdprManagerHolder() {
        }
    }

    public static GdprManager getInstance() {
        return GdprManagerHolder.sInstance;
    }

    public void setConsentGranted(boolean result) {
        isConsentGranted = result;
    }

    public void setMopubGdprEnable() {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        // Nothing is granted or revoked if MoPub hands back no manager.
        if(manager == null) return;
        if(isConsentGranted) {
            manager.grantConsent();
        } else {
            manager.revokeConsent();
        }
    }
}
