/*
 * Amazon ad wrapper with init and deinit, a load listener, and a show call that takes the
 * Activity.
 */
package me.core.app.im.adinterface;

import android.app.Activity;

public interface IAmazonAD {
    void deinit();

    void init();

    void setListener(AmazonADListener listener);

    void showAd(Activity act);
}
