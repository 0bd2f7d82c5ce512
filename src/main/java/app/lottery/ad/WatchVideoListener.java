/*
 * Marks listeners that receive watch-video strategy callbacks, adding no methods.
 */
package app.lottery.ad;

import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListener;

public interface WatchVideoListener extends VideoInterstitialStategyListener {
}
