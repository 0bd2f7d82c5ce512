package me.core.app.im.mvp.test;

/**
 * The ad types a tester blocks while the ad test mode is on, kept as comma separated ids.
 */
public class BlackAdList {
    private static final String KEY = "key_test_black_ad_list";
    private static final BlackAdList instance = new BlackAdList();
    private final MockDataStore store = new MockDataStore();

    public static BlackAdList getInstance() {
        return instance;
    }

    public String getText() {
        String text = store.getMockData(KEY);
        return text == null ? "" : text;
    }

    public void setText(String text) {
        store.putMockData(KEY, text);
    }

    /** The blocked ad types; ids that are not numbers are skipped. */
    public int[] toIntArray() {
        String[] parts = getText().split(",");
        int[] types = new int[parts.length];
        int n = 0;
        for (String part : parts) {
            try {
                types[n] = Integer.parseInt(part.trim());
                n++;
            } catch (NumberFormatException ignored) {
                // not an ad type id
            }
        }
        int[] result = new int[n];
        System.arraycopy(types, 0, result, 0, n);
        return result;
    }
}
