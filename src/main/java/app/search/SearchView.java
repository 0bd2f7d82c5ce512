/*
 * Contract for search lists: bindList attaches the adapter and click handling to a ListView, and
 * search starts a query for the given text.
 */
package app.search;

import android.widget.ListView;

public interface SearchView {

    void bindList(ListView listView);

    void search(String keywoard);

}
