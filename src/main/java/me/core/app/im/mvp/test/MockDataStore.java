package me.core.app.im.mvp.test;

import me.core.app.im.util.SPUtils;

/**
 * Keeps the QA test data (JSON or plain text per key) in the "sp_mock_data_manager" preferences.
 */
public class MockDataStore {
    private static final String FILE = "sp_mock_data_manager";

    public String getMockData(String key) {
        return SPUtils.getString(FILE, key, null);
    }

    public void putMockData(String key, String value) {
        SPUtils.put(FILE, key, value);
    }
}
