package app.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.stats.GaTracker;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

/**
 * Float window that reminds the user to open (openRemind) or to install the offer app, as the
 * offer requires. Its button opens the app or its store page. Analytics actions start with
 * gaPrefix, under the super offer wall or the app wall.
 */
public class ServiceEvent extends FloatWindowBigView {

	public ServiceEvent(final String packageName, final boolean openRemind, String gaPrefix, boolean isSuperOfferWall) {
		super(null, DTApplication.getInstance().getString(R.string.complete_offer_condition_first_words) + " "
						+ DTApplication.getInstance().getString(R.string.complete_offer_condition_default),
				DTApplication.getInstance().getString(R.string.ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigView");
						Context context = v.getContext();
						Intent intent = openRemind ? context.getPackageManager().getLaunchIntentForPackage(packageName)
								: new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
						if (intent != null) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								context.startActivity(intent);
							} catch (Exception e) {
								// no app can open the store page
							}
						}
					}
				});
		GaTracker.getInstance().sendRoutedEvent(isSuperOfferWall ? "super_offerwall" : "appwall",
				gaPrefix + (openRemind ? "remind_open_show" : "remind_install_show"), packageName, 0);
	}
}
