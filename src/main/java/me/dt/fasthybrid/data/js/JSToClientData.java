package me.dt.fasthybrid.data.js;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * A message from the page's JavaScript to the app, parsed from its JSON: the action type and its
 * parameters.
 */
@Keep
public class JSToClientData {
    public String type;
    public Params params;

    @Keep
    public static class Params {
        /** 1: close the page once the action is done. */
        public int finishPage;
        public Map<String, Object> extendData;
        public Navigator navigator;

        /** The page's navigation bar: title, background gradient colours and right-hand button. */
        @Keep
        public static class Navigator {
            public String title;
            /** Colours as hex without '#', e.g. "ff8800". */
            public String[] gradient;
            public String imageUrl;
            public String text;
            /** 0 hides the right-hand button. */
            public int isShow;
            public int isOpenWithBrowserShow;
        }
    }
}
