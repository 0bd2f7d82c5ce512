package me.core.app.im.consent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.consent.RequestConsentManager;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.consent.dialog.RequestConsentDialog;

/** Lets the user give or withdraw the ad consent from the privacy settings. */
public class RequestConsentActivity extends DTActivity {
	public static void startActivity(Activity activity) {
		activity.startActivity(new Intent(activity, RequestConsentActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RequestConsentDialog dialog = new RequestConsentDialog(this, RequestConsentManager.getInstance().inEurope, null);
		dialog.setOnDismissListener(d -> finish());
		dialog.show();
	}
}
