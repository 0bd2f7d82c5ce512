package app.settings;

import me.core.app.im.util.SPUtils;

/** The stored consent answer. */
public class ConsentPrefs {
    public static boolean isConsentGiven() {
        return SPUtils.getBoolean("consent", "consent_given", false);
    }

    public static void setConsentGiven(boolean given) {
        SPUtils.put("consent", "consent_given", given);
    }
}
