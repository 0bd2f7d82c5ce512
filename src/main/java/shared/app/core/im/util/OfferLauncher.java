package shared.app.core.im.util;

import android.app.Activity;

import me.core.app.im.activity.SuperofferwallActivity;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;

/**
 * Opens the offer the user tapped before the location check stopped it.
 */
public class OfferLauncher {

    public static void launchPendingOffer(Activity activity) {
        if (!(activity instanceof SuperofferwallActivity)) {
            return;
        }
        SuperofferwallActivity wall = (SuperofferwallActivity) activity;
        int index = wall.pendingOfferIndex;
        wall.pendingOfferIndex = -1;
        if (index >= 0 && wall.offerAdapter != null && index < wall.offerAdapter.getCount()) {
            Object offer = wall.offerAdapter.getItem(index);
            if (offer instanceof DTSuperOfferWallObject) {
                SuperOfferwallMgr.getInstance().handleUserClickedOffer(wall, (DTSuperOfferWallObject) offer);
            }
        }
    }
}
