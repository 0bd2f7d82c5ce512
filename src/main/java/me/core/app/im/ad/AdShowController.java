/*
 * Ad source contract: set a result listener and a placement, then show the ad in an activity.
 */
package me.core.app.im.ad;

import android.app.Activity;

public interface AdShowController {
    void setAdListener(AdRequestCallback listener);

    void setPlacement(int placement);

    void showAd(Activity activity);

}
