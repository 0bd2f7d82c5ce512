/*
 * Manager contract for video ads keyed by int ad types. It pairs setters and getters for a lock
 * flag and a show flag, the latter set together with an earned-video count. It tracks per-click
 * play state. It keeps a set of cached types that can be read as one int or as a List<Integer>.
 */
package me.core.app.im.adinterface;

import java.util.List;

public interface IVideoAdManager {
    void setCurrentVideoLock(boolean isLock);

    boolean isCurrentVideoLock();

    void setShowVideo(boolean show, int earnedVideo);

    boolean isShowVideo();

    boolean canPlayLastAd();

    void playLastAd();

    void videoPlayed(int providerType);

    void showVideoAfterVideoAd();

    boolean isCurrentClickVideoPlayed();

    boolean isVideoAfterVideoAdHadNotShowedForCurrentClick();

    void clickVideo();

    boolean isCacheVideoCanPlay(int adType);

    void cancelAutoPlay();

    void removeVideoAdType(int adType);

    void setVideoCached(int adType);

    boolean isCachedVideo();

    int getCachedVideo();

    List<Integer> getCachedAdList();
}
