package ad.download.callback;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;

/**
 * Receives download progress and state changes for a downloadable native ad.
 */
public interface DownloadAdCallback {
    /**
     * 下载进度回调
     */
    void onDownloadProgress(DownloadNativeAdInfo downloadNativeAdInfo, int progress);

    /**
     * 状态更改回调
     */
    void onDownloadStateChanged(DownloadNativeAdInfo downloadNativeAdInfo, int status);
}
