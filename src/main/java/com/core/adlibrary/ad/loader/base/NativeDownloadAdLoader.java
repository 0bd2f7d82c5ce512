/*
 * Requests one ad for an index and a view type from INativeAdViewProducer, answering through the
 * given listener's success or error callback.
 */
package com.core.adlibrary.ad.loader.base;

public interface NativeDownloadAdLoader {
	/**
	 *
	 * @param type  TYPE_BANNER = 1; TYPE_LOADING = 2; TYPE_INTERSTIAL = 3;
	 *
	 */
    void getNextAdWithListener(
            DownloadNativeAdLoaderListener downloadNativeAdLoaderListener,
            int index, int type);
}
