package me.elrania.baseadlibrary.config.data;

import android.app.Activity;

import java.util.Map;

import me.elrania.baseadlibrary.ad.data.EnumAdType;

/**
 * Settings of one ad instance: which provider and placement it loads, which class implements it,
 * and how the proxy manager treats it after a load or a play. Built with {@link Builder}.
 */
public class AdInstanceConfiguration {
    public Activity activity;
    public String adPlacementId;
    public String key;
    public String userId;
    public int adProviderType;
    public EnumAdType adType = EnumAdType.AD_TYPE_VIDEO;
    public int position;
    public Class clazz;
    public boolean debug;
    /** Reload this instance after it was played and closed. */
    public boolean playSuccessReloadSelf;
    /** Start loading the next instance after this one was played. */
    public boolean playSuccessPreloadNext;
    /** Load this instance once more after a failed load. */
    public boolean loadErrorReloadSelf;
    /** Plays allowed for this provider type; 0 or less means no limit. */
    public int playTimesByAdProviderType;
    /** Plays allowed for this placement id; 0 or less means no limit. */
    public int playTimesByAdPlacementId;
    public boolean addPlayTimesByAdProviderType = true;
    public boolean addPlayTimesByAdPlacementId = true;
    public long loadTimeoutMilliseconds;
    public long preLoadNextAdDelayMilliseconds;
    public final AdInstanceStatus adInstanceStatus = new AdInstanceStatus();
    private Map<String, Object> extraCallBackMapData;

    public void setExtraCallBackMapData(Map<String, Object> extraCallBackMapData) {
        this.extraCallBackMapData = extraCallBackMapData;
    }

    @Override
    public String toString() {
        return "AdInstanceConfiguration{adProviderType=" + adProviderType + ", adPlacementId=" + adPlacementId
                + ", adType=" + adType + ", position=" + position + ", key=" + key + ", extra=" + extraCallBackMapData + "}";
    }

    public static class Builder {
        private final AdInstanceConfiguration c = new AdInstanceConfiguration();

        public Builder setActivity(Activity activity) {
            c.activity = activity;
            return this;
        }

        public Builder setAdPlacementId(String adPlacementId) {
            c.adPlacementId = adPlacementId;
            return this;
        }

        public Builder setKey(String key) {
            c.key = key;
            return this;
        }

        public Builder setUserId(String userId) {
            c.userId = userId;
            return this;
        }

        public Builder setAdProviderType(int adProviderType) {
            c.adProviderType = adProviderType;
            return this;
        }

        public Builder setAdType(EnumAdType adType) {
            c.adType = adType;
            return this;
        }

        public Builder setPosition(int position) {
            c.position = position;
            return this;
        }

        public Builder setClazz(Class clazz) {
            c.clazz = clazz;
            return this;
        }

        public Builder setDebug(boolean debug) {
            c.debug = debug;
            return this;
        }

        public Builder setPlaySuccessReloadSelf(boolean playSuccessReloadSelf) {
            c.playSuccessReloadSelf = playSuccessReloadSelf;
            return this;
        }

        public Builder setPlaySuccessPreloadNext(boolean playSuccessPreloadNext) {
            c.playSuccessPreloadNext = playSuccessPreloadNext;
            return this;
        }

        public Builder setLoadErrorReloadSelf(boolean loadErrorReloadSelf) {
            c.loadErrorReloadSelf = loadErrorReloadSelf;
            return this;
        }

        public Builder setPlayTimesByAdProviderType(int playTimesByAdProviderType) {
            c.playTimesByAdProviderType = playTimesByAdProviderType;
            return this;
        }

        public Builder setPlayTimesByAdPlacementId(int playTimesByAdPlacementId) {
            c.playTimesByAdPlacementId = playTimesByAdPlacementId;
            return this;
        }

        public Builder setAddPlayTimesByAdProviderType(boolean addPlayTimesByAdProviderType) {
            c.addPlayTimesByAdProviderType = addPlayTimesByAdProviderType;
            return this;
        }

        public Builder setAddPlayTimesByAdPlacementId(boolean addPlayTimesByAdPlacementId) {
            c.addPlayTimesByAdPlacementId = addPlayTimesByAdPlacementId;
            return this;
        }

        public Builder setLoadTimeoutMilliseconds(long loadTimeoutMilliseconds) {
            c.loadTimeoutMilliseconds = loadTimeoutMilliseconds;
            return this;
        }

        public Builder setPreLoadNextAdDelayMilliseconds(long preLoadNextAdDelayMilliseconds) {
            c.preLoadNextAdDelayMilliseconds = preLoadNextAdDelayMilliseconds;
            return this;
        }

        public AdInstanceConfiguration build() {
            return c;
        }
    }
}
