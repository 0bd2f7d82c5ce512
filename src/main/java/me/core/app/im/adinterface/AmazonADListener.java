/*
 * A load callback for the Amazon ad wrapper. Success hands over the loaded View, and failure
 * carries no detail.
 */
package me.core.app.im.adinterface;

import android.view.View;

public interface AmazonADListener {
    void onAdLoaded(View v);

    void onAdFailedToLoad();
}
