/*
 * Holds one search implementation, chosen by mode, and forwards list binding and searches to it.
 * It remembers the ListView, so a strategy created later by setMode is attached to the same list.
 */
package app.search;

import android.app.Activity;
import android.widget.ListView;

public class SearchController {

    private SearchView strategy;
    private Activity activity;
    private int mode;
    private String keyword;
    private ListView listView;

    public SearchController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Mode 4, 5 or 6 builds a new strategy; any other value leaves the previous strategy in place.
     */
    public final void createStrategy() {
        switch (mode) {
            case 4:
                strategy = new ConversationSearchList(activity);
                break;
            case 5:
                strategy = new FavoriteSearchList(activity);
                break;
            case 6:
                // The keyword is read now, so setKeyword must be called before setMode(6).
                strategy = new MessageSearchList(activity, keyword);
                break;
            default:
                break;
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void bindList(ListView listView) {
        this.listView = listView;
        if (null != strategy) {
            strategy.bindList(listView);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Recreates the strategy on every call, even for the same mode, and rebinds it so its
        // adapter replaces the old one.
        createStrategy();
        if (null != listView && null != strategy) {
            strategy.bindList(listView);
        }
    }

    public void search(String query) {
        // Before a strategy exists, searches are ignored.
        if (null != strategy) {
            strategy.search(query);
        }
    }
}
