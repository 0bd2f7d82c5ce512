package app.main.core.base.mvp.libs.ad.consent;

import com.flurry.android.FlurryConsent;

import java.util.HashMap;

import app.consent.RequestConsentManager;

/**
 * The user's ad consent for the Flurry SDK: whether the user is in a consent region.
 */
public class ConsentProvider {

    public static FlurryConsent getConsent() {
        return new FlurryConsent(RequestConsentManager.getInstance().isConsentRequired(), new HashMap<String, String>());
    }
}
