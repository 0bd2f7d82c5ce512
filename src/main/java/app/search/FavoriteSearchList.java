/*
 * Filters saved favorite messages by keyword on a background thread and shows the hits; a tap
 * opens a detail screen and closes the current activity. search() and the task use the same scheme
 * as the other search lists: one task posted at a time, and the newest keyword kept as the one
 * pending follow-up, started when the running task ends.
 */
package app.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import me.core.app.im.activity.FavoriteMessageDetailActivity;
import me.core.app.im.adapter.FavoriteMessageAdapter;
import me.core.app.im.datatype.FavoriteMessage;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.FavoriteMessageManager;
import me.core.app.im.util.DTBackgroundThread;

public class FavoriteSearchList  implements SearchView {

    private FavoriteMessageAdapter adapter;
    private Activity activity;
    /**
     * Replaced, not appended, on the main thread by each run that finds favorites.
     */
    ArrayList<FavoriteMessage> results = new ArrayList<>();
    private ListView listView;
    private Runnable activeTask;
    private Runnable pendingTask;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on the adapter holding only FavoriteMessage items; the extra is the
            // message id and sender id joined by a colon.
            FavoriteMessage favoriteMessage = (FavoriteMessage) adapter.getItem(position);
            Intent detailIntent = new Intent(activity, FavoriteMessageDetailActivity.class);
            detailIntent.putExtra("message", favoriteMessage.msg.getMsgId() + ":" + favoriteMessage.msg.getSenderId());
            activity.startActivity(detailIntent);
            // Finishing removes this screen, so going back from the detail screen does not return
            // to the search.
            activity.finish();
        }
    };

    public FavoriteSearchList(Activity activity) {
        this.activity = activity;
        adapter = new FavoriteMessageAdapter(this.activity, null);
    }


    @Override
    public void bindList(ListView listView) {
        this.listView = listView;
        listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(itemClickListener);
        this.listView.setDivider(null);
    }

    @Override
    public synchronized void search(String keywoard) {
        if (null != keywoard && keywoard.length() > 0) {
            pendingTask = new FavoriteSearchTask(keywoard);
            if (null == activeTask) {
                activeTask = pendingTask;
                pendingTask = null;
                DTBackgroundThread.getInstance().post(activeTask);
            }
        } else {
            pendingTask = null;
        }
    }

    private class FavoriteSearchTask implements Runnable {
        String keyword;

        FavoriteSearchTask(String keyword) {
            this.keyword = keyword.trim().toLowerCase(Locale.US);
        }

        @Override
        public void run() {
            ArrayList<FavoriteMessage> list = FavoriteMessageManager.getInstance().getFavorites();
            // With no favorites, no update is posted and the previous results stay on screen.
            if (null != list && !list.isEmpty()) {
                // Spaces are not allowed in this class, so a multi-word keyword falls through to a
                // plain substring check.
                boolean containsAsciiOnly = keyword.matches("[a-zA-Z_]*");
                // whole-word match for plain ASCII keywords
                String pattern = ".*[^a-zA-z]" + keyword + "[^a-zA-z]+.*|.*[^a-zA-z]"
                        + keyword + "\\b.*|.*\\b" + keyword + "[^a-zA-z]+.*|.*\\b"
                        + keyword + "\\b.*";
                final ArrayList<FavoriteMessage> found = new ArrayList<>();
                for (FavoriteMessage message : list) {
                    // Only messages whose type is 1 are searched.
                    if (message.msg.getMsgType() != 1) {
                        continue;
                    }
                    String messageLowercase = message.msg.getContent().toLowerCase(Locale.US);

                    if (containsAsciiOnly) {
                        if (messageLowercase.matches(pattern)) {
                            found.add(message);
                        }
                    } else {
                        if (messageLowercase.contains(keyword)) {
                            found.add(message);
                        }
                    }
                }
                // The adapter is updated on the main thread. Each run fills its own list.
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        results = found;
                        adapter.setMessages(results);
                        adapter.setSearchKeyword(keyword);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // The hand-off runs whether or not favorites existed, so a queued keyword is never
            // stranded.
            synchronized (FavoriteSearchList.this) {
                Runnable task = pendingTask;
                if (null != task) {
                    activeTask = task;
                    pendingTask = null;
                    DTBackgroundThread.getInstance().post(activeTask);
                } else {
                    activeTask = null;
                }
            }
        }
    }
}
