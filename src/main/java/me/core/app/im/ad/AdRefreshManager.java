package me.core.app.im.ad;

/**
 * Holds how often (seconds) ads refresh, and the refresh config, as the last ad list answer set
 * them.
 */
public class AdRefreshManager {
    private static final AdRefreshManager instance = new AdRefreshManager();
    private int refreshSeconds;
    private String refreshConfig;

    public static AdRefreshManager getInstance() {
        return instance;
    }

    public void setRefreshSeconds(int refreshSeconds) {
        this.refreshSeconds = refreshSeconds;
    }

    public void setRefreshConfig(String refreshConfig) {
        this.refreshConfig = refreshConfig;
    }
}
