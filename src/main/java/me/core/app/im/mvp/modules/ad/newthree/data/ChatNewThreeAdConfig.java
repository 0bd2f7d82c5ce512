package me.core.app.im.mvp.modules.ad.newthree.data;

/**
 * The "chatNewAd3Config" part of the ad config: the loading times of the new-3 native ad dialog,
 * in seconds.
 */
public class ChatNewThreeAdConfig {
    public int minTime = 3;
    public int defaultTime = 15;

    public int getMinTime() {
        return minTime;
    }

    public int getDefaultTime() {
        return defaultTime;
    }

    @Override
    public String toString() {
        return "minTime=" + minTime + " defaultTime=" + defaultTime;
    }
}
