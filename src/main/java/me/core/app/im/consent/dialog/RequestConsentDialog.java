package me.core.app.im.consent.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.consent.RequestConsentManager;
import me.elrania.app.im.core.R;

/** Asks for the ad consent; the answer is stored and handed to the callback. */
public class RequestConsentDialog extends AlertDialog {
	public interface ConsentCallback {
		void onRequestConsent(boolean isAgree);
	}

	public RequestConsentDialog(final Activity activity, boolean totalGranted, final ConsentCallback cb) {
		super(activity);
		setTitle(R.string.request_consent_title);
		setMessage(activity.getString(R.string.request_consent_content));
		DialogInterface.OnClickListener answer = (dialog, which) -> {
			boolean agree = which == BUTTON_POSITIVE;
			RequestConsentManager.getInstance().setConsentGiven(agree);
			if (cb != null) {
				cb.onRequestConsent(agree);
			}
		};
		setButton(BUTTON_POSITIVE, activity.getString(R.string.request_consent_agree), answer);
		setButton(BUTTON_NEGATIVE, activity.getString(R.string.request_consent_decline), answer);
		setButton(BUTTON_NEUTRAL, activity.getString(R.string.privacy_update_view_privacy),
				(dialog, which) -> RequestConsentManager.getInstance().showPolicy(activity));
	}
}
