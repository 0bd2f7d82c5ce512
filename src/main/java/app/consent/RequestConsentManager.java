package app.consent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.core.adlibrary.ad.tool.GdprManager;

import java.util.Arrays;
import java.util.List;

import app.settings.ConsentPrefs;
import apptype.UrlConstants;
import me.core.app.im.activity.WebViewActivity;
import me.core.app.im.consent.dialog.RequestConsentDialog;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.TelephonyUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

/**
 * Singleton that holds the stored consent flag and the country used to decide whether the consent
 * dialog is shown.
 */
public class RequestConsentManager {

    /**
     * whether the user has given consent
     */
    public boolean inEurope;
    public List<String> europeanCountries;
    public String simCountry;

    /**
     * The holder class delays creation, and with it the resource and telephony reads in init,
     * until the first getInstance call.
     */
    public static RequestConsentManager getInstance() {
        return SingletonHolder.instance;
    }

    public abstract static class SingletonHolder {
        public static final RequestConsentManager instance = new RequestConsentManager();
    }

    public RequestConsentManager() {
        //Initialization
        init();
    }

    public final void init() {

        //Initialize the stored consent value
        inEurope = ConsentPrefs.isConsentGiven();

        //Initialize the list of European countries
        europeanCountries = Arrays.asList(DTApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.european));

        // The SIM country is tried first. When StringUtils.isEmpty(simCountry) holds, the device locale's
        // country takes its place.
        simCountry = TelephonyUtil.getRawSimCountryIso();
        TZLog.i("RequestConsentManager", "SIM isoCountryCode: " + simCountry);
        if (StringUtils.isEmpty(simCountry)) {
            simCountry = DTApplication.getInstance().getResources().getConfiguration().locale.getCountry();
            TZLog.i("RequestConsentManager", "Locale isoCountryCode: " + simCountry);
        }
    }

    /**
     * @brief Whether the consent dialog can be skipped
     */
    public boolean isConsentRequired() {
        // True means the dialog is skipped. That is always the case outside Europe, and in Europe
        // once consent has been stored. Only a European SIM without stored consent sees the
        // dialog.
        if(!isEuropeanCountry()) {        	
        	// If user's sim isn't in europe, we don't show consent dialog
        	return true;
        } else {
        	// Show consent dialog only if user hasn't given consent previously
            return inEurope;
        }
    }

    /**
     * @brief judge the simCountry is european country or not
     */
    public boolean isEuropeanCountry() {
        // The country is upper-cased before lookup, so a SIM value of "de" matches an entry "DE".
        // An empty list never counts as European.
        return StrUtils.size(europeanCountries) != 0 && !StringUtils.isEmpty(simCountry) && europeanCountries.contains(simCountry.toUpperCase());
    }

    /**
     * Memory, prefs and the ad library are updated together so all three agree.
     */
    public void setConsentGiven(boolean inEurope) {
        this.inEurope = inEurope;
        ConsentPrefs.setConsentGiven(inEurope);
        GdprManager.getInstance().setConsentGranted(inEurope);
    }

    public void showPolicy(Activity context) {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("Title", R.string.welcome_first_policy);
        bundle.putString("URL", UrlConstants.POLICY_URL);

        Intent intent = new Intent(context,WebViewActivity.class);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    public void showConsentDialog(Activity context, boolean totalGranted) {
        showConsentDialogInternal(context, totalGranted, null);
    }

    public void showConsentDialogWithListener(Activity context, RequestConsentDialog.ConsentCallback cb) {
        showConsentDialogInternal(context, false, cb);
    }

    
    /**
     * Does nothing when isConsentRequired returns true.
     */
    public void showConsentDialogInternal(Activity context, boolean totalGranted, RequestConsentDialog.ConsentCallback cb) {
        if (isConsentRequired()) {
            return;
        }
        new RequestConsentDialog(context, totalGranted, cb).show();
    }
}
