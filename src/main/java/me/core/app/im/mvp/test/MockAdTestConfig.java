package me.core.app.im.mvp.test;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * QA settings for the chat surprise ads, kept as JSON: while mockActive they replace the server's
 * choices (which corner ads show, forcing the surprise, the reward and credit the server should
 * give back, the lottery, the loading time limit, the free chat time, the bottom surprise's
 * auto-close time and the end ad list).
 */
public class MockAdTestConfig {
    private static final String KEY = "key_mock_ad_test_config";
    private static MockAdTestConfig instance;

    public boolean mockActive;
    public boolean rightDownEnabled;
    public boolean bottomSurpriseEnabled;
    public boolean forceShow;
    public boolean preloadEnabled;
    public int displayMode;
    public int showRatio;
    /** Seconds the surprise loading may take. */
    public int countLimit = 10;
    /** Seconds of free chat after an ad. */
    public int mockChatSessionFreeTime = 60;
    /** Seconds before the bottom surprise closes by itself. */
    public int autoDismissTime = 5;
    public List<Integer> adPositionList = new ArrayList<>();

    public static synchronized MockAdTestConfig getInstance() {
        if (instance == null) {
            String json = new MockDataStore().getMockData(KEY);
            try {
                instance = json == null ? null : new Gson().fromJson(json, MockAdTestConfig.class);
            } catch (Exception ignored) {
                instance = null;
            }
            if (instance == null) {
                instance = new MockAdTestConfig();
            }
        }
        return instance;
    }

    public void save() {
        new MockDataStore().putMockData(KEY, new Gson().toJson(this));
    }

    public boolean isMockActive() {
        return mockActive;
    }

    public boolean isRightDownEnabled() {
        return rightDownEnabled;
    }

    public boolean isBottomSurpriseEnabled() {
        return bottomSurpriseEnabled;
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getShowRatio() {
        return showRatio;
    }

    public int getCountLimit() {
        return countLimit;
    }

    public int getMockChatSessionFreeTime() {
        return mockChatSessionFreeTime;
    }

    public int getAutoDismissTime2() {
        return autoDismissTime;
    }

    public List<Integer> getAdPositionList() {
        return adPositionList;
    }
}
