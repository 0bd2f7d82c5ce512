/*
 * Receives the result of a native ad request: either the list of loaded ads or an error message.
 */
package com.core.adlibrary.ad.loader.base;

import java.util.List;

public interface DownloadNativeAdLoaderListener {

    /**
     * 加载成功
     *
     * @param downloadNativeAdInfoList
     */
    void onAdLoadSuccess(List<DownloadNativeAdInfo> downloadNativeAdInfoList);

    /**
     * 加载失败
     *
     * @param errorString
     */
    void onAdLoadError(String errorString);
}
