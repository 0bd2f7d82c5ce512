package me.core.app.im.ad.configs;

import me.core.app.im.util.SPUtils;

/**
 * Daily show limits per ad type, kept in the "AdCountLimitManager" preferences file.
 */
public class AdCountLimitManager {
    private static final String FILE = "AdCountLimitManager";
    private static final AdCountLimitManager instance = new AdCountLimitManager();

    public static AdCountLimitManager getInstance() {
        return instance;
    }

    public void setAdCountLimit(int adType, int limitPerDay) {
        SPUtils.put(FILE, "limit_" + adType, limitPerDay);
    }
}
