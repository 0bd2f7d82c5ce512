package shared.app.core.im.callback;

import android.content.DialogInterface;

import me.core.app.im.activity.SuperofferwallActivity;

/**
 * Closes the offer-unavailable dialog.
 */
public class OfferUnavailableOkListener implements DialogInterface.OnClickListener {

	public OfferUnavailableOkListener(SuperofferwallActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
