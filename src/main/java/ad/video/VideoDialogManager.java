/*
 * Holds the two video-related dialogs in a singleton so other code, such as
 * VideoAdManager.isCacheVideoCanPlay, can ask whether either is on screen and can dismiss both.
 */
package ad.video;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.video.VideoAfterInterstitialDialog;
import me.core.app.im.ad.video.VideoHasCacheVideoDialog;
import me.syvovik.app.im.log.TZLog;

public class VideoDialogManager {


    public VideoHasCacheVideoDialog cacheVideoDialog = null;
    public VideoAfterInterstitialDialog afterInterstitialDialog = null;

    public static VideoDialogManager getInstance() {
        return VideoDialogManagerHolder.getInstance();
    }

    /**
     * Dismisses only the dialogs that are still showing, but drops both references either way.
     * isDialogShowing therefore returns false until new dialogs are assigned.
     */
    public void dismissDialogs() {
        if (cacheVideoDialog != null) {
            if (cacheVideoDialog.isShowing()) {
                cacheVideoDialog.dismiss();
            }
            cacheVideoDialog = null;
        }

        if (afterInterstitialDialog != null) {
            if (afterInterstitialDialog.isShowing()) {
                afterInterstitialDialog.dismiss();
            }
            afterInterstitialDialog = null;
        }
    }

    public boolean isDialogShowing() {
        // A null or hidden dialog counts as not showing; the first dialog found showing returns
        // true without checking the other.
        if(cacheVideoDialog != null && cacheVideoDialog.isShowing()){
            TZLog.i("VideoDialogManager","isDialogShow new1 is showing");
            return true;
        }

        if(afterInterstitialDialog != null && afterInterstitialDialog.isShowing()){
            TZLog.i("VideoDialogManager","isDialogShow new2 is showing");
            return true;
        }

        TZLog.i("VideoDialogManager","isDialogShow not showing new1 or new2");
        return false;
    }

    public void loadIfAllowed() {
        TZLog.i("VideoDialogManager","loadFNV");
        // Only logs, in either branch, whether ad type 33 is in AdConfig's black list.
        if (!AdConfig.getInstance().isAdInBlackList(33)) {
            TZLog.i("VideoDialogManager","loadFNV start load");
        } else {
            TZLog.i("VideoDialogManager","loadFNV is inblack list");
        }
    }

    public static abstract class VideoDialogManagerHolder {
        public static VideoDialogManager INSTANCE = new VideoDialogManager();

        public static VideoDialogManager getInstance() {
            return INSTANCE;
        }
    }
}
