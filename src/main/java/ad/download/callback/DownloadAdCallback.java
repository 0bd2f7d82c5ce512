package ad.download.callback;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;

/**
 * Receives download progress and state changes for a downloadable native ad. The native ad
 * loaders call onDownloadProgress when the ad makes an impression and onDownloadStateChanged when
 * it is clicked, passing the ad provider type as the int.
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
