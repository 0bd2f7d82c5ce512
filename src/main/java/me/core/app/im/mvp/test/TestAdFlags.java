package me.core.app.im.mvp.test;

import me.core.app.im.util.SPUtils;

/**
 * The QA ad test switches, kept in the "sp_test_ad" preferences: the test mode itself and, under
 * it, forcing Facebook test ads, MoPub native tests, the recent-list banner test and the offer
 * wall (SOW) install-limit test. All are off until a tester turns them on.
 */
public class TestAdFlags {
    private static final String FILE = "sp_test_ad";
    public static final String TEST_MODE = "test_mode";
    public static final String FB_TEST_MODE = "fb_test_mode";
    public static final String MOPUB_NATIVE_TEST = "mopub_native_test";
    public static final String RECENT_BANNER_TEST = "recent_banner_test";
    public static final String SOW_APPWALL_TEST = "sow_appwall_test";
    private static final TestAdFlags instance = new TestAdFlags();

    public static TestAdFlags getInstance() {
        return instance;
    }

    public boolean get(String flag) {
        return SPUtils.getBoolean(FILE, flag, false);
    }

    public void set(String flag, boolean on) {
        SPUtils.put(FILE, flag, on);
    }

    public boolean isTestModeActive() {
        return get(TEST_MODE);
    }

    public boolean isFbTestMode() {
        return get(FB_TEST_MODE);
    }

    public boolean isMopubNativeTestActive() {
        return isTestModeActive() && get(MOPUB_NATIVE_TEST);
    }

    public boolean isRecentBannerTestActive() {
        return isTestModeActive() && get(RECENT_BANNER_TEST);
    }

    public boolean isSowAppwallTestActive() {
        return isTestModeActive() && get(SOW_APPWALL_TEST);
    }
}
