/*
 * Fetch result for native ads: success or error, with no payload.
 */
package me.core.app.im.adinterface;

public interface NativeAdFetchListener {

    void onFetch();

    void onError();
}
