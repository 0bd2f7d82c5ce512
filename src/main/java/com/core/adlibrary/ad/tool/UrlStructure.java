/*
 * Splits a URL into its path and an ordered list of query key/value pairs, and then finds the
 * first value for a given key.
 */
package com.core.adlibrary.ad.tool;

import java.util.ArrayList;
import java.util.List;

public class UrlStructure {
    List<KeyValue> keyValueArray = new ArrayList();

    String urlPath;

    /**
     * Example: "/p?id=5&t=2" gives path "/p" and the pairs (id, 5) and (t, 2). The url must
     * contain "?" and each pair must have a non-empty value after "=", or indexing the split
     * result throws ArrayIndexOutOfBoundsException. Text after a second "?" and after a second "="
     * in a pair is dropped.
     */
    public UrlStructure(String url) {
        String[] ars = url.split("\\?");
        urlPath = ars[0];

        String suffix = ars[1];
        String[] keyValuePairs = suffix.split("&");
        for (String keyValue : keyValuePairs) {
            String[] components = keyValue.split("=");
            KeyValue keyValue1 = new KeyValue(components[0], components[1]);
            keyValueArray.add(keyValue1);
        }
    }

    public List<KeyValue> getKeyValues() {
        return keyValueArray;
    }

    /**
     * Keys are compared case-sensitively; with duplicate keys the first pair wins, and an absent
     * key gives null.
     */
    public String getValueWithKey(String key) {
        for (KeyValue keyValue : keyValueArray) {
            if (keyValue.key.equals(key)) {
                return keyValue.value;
            }
        }
        return null;
    }

    public class KeyValue {
        String key;
        String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
