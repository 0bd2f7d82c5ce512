/*
 * Cache-filling counterpart of DownloadNativeAdLoaderListener: success carries no ad list, and
 * failure reports only a string.
 */
package com.core.adlibrary.ad.loader.flurry;

import com.core.adlibrary.ad.loader.base.INativeAdLoaderListenerBase;

public interface FNNativeAdLoaderForCacheListener extends
		INativeAdLoaderListenerBase {

	/**
	 * 加载成功
	 * 
	 */
	void onAdLoadSuccess();

	/**
	 * 加载失败
	 * 
	 * @param errorString
	 */
	void onAdLoadError(String errorString);
}
