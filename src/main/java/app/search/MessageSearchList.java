/*
 * Searches text messages inside one scope, which is set by the string passed to the constructor
 * and sent to both database queries, for the typed text. It uses the same scheme as the
 * conversation search: one active task and one pending task, with paging in steps of 100 while
 * rows keep coming. Every row returned is kept unless it contains one of three excluded phrases.
 * Snapshots of the results are posted to the adapter through a Handler, and a tap jumps to the
 * message in its chat.
 */
package app.search;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import app.callhistory.db.MessageDbQuery;
import me.core.app.im.adapter.MessageSearchListAdapter;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.util.DTBackgroundThread;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageSearchList implements SearchView {

    private MessageSearchListAdapter adapter;
    /**
     * Accumulates rows across pages; cleared only when reloadResults finds a non-zero count.
     */
    ArrayList<DTMessage> results = new ArrayList<>();
    private Activity activity;
    private int offset = 0;
    /**
     * Fixed at construction and used as the query scope, not the search term; the keyword
     * parameters of loadResults and reloadResults shadow it, so this.keyword is this field.
     */
    private String keyword = "";

    private Runnable activeTask;
    private Runnable pendingTask;
    private String keyEn;
    private String keyCn;
    private String keyHkTw;
    private int totalCount;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = adapter.getItem(position);
            if (item !=null && item instanceof DTMessage){
                DTMessage message = (DTMessage)item;
                ChatUtil.startChatAtMessage(message.getConversationId(), message.getMsgSqlId(), activity);
            }
        }
    };
    private Handler handler = new Handler();

  /**
   * The Handler field is created here too, so construction needs a thread with a Looper.
   */
  public MessageSearchList(Activity activity, String keyword){
      this.activity = activity;
      adapter = new MessageSearchListAdapter(this.activity, null);
      this.keyword = keyword;

      String keyword1 = activity.getString(R.string.message_list_search_without_key_en);
      keyEn = keyword1.toLowerCase(Locale.US);

      String keyword2 = activity.getString(R.string.message_list_search_without_key_cn);
      keyCn = keyword2.toLowerCase(Locale.US);

      String keyword3 = activity.getString(R.string.message_list_search_without_key_hk_tw);
      keyHkTw = keyword3.toLowerCase(Locale.US);
  }


    @Override
    public void bindList(ListView listView) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public synchronized void search(String keywoard) {
        if (null != keywoard && keywoard.length() > 0) {
            pendingTask = new ImmediateSearchTask(keywoard);
            if (null == activeTask) {
                activeTask = pendingTask;
                pendingTask = null;
                DTBackgroundThread.getInstance().post(activeTask);
            }
        } else {
            pendingTask = null;
        }
    }

    private class ImmediateSearchTask implements  Runnable {

        String keyword;
        ImmediateSearchTask(String text) {
            keyword = text.trim().toLowerCase(Locale.US);
        }

        @Override
        public void run() {
            filterByKeyword(keyword);
            synchronized (MessageSearchList.this) {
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
    private void loadResults(String keyword) {
        // The typed term comes first and the scope string second; up to 100 rows starting at
        // offset.
        ArrayList<DTMessage> resultsList = MessageDbQuery.searchTextMessagesInConversation(keyword,this.keyword, 100, offset);
        if (null != resultsList && resultsList.size() > 0) {
            boolean containsAsciiOnly = keyword.matches("[a-zA-Z_ ]*");

            for (DTMessage message : resultsList) {
                String messageLowercase = message.getContent().toLowerCase(Locale.US);
                // messages containing one of the excluded phrases are left out
                boolean result = messageLowercase.contains(keyEn);
                boolean resultcn = messageLowercase.contains(keyCn);

                boolean resulthktw = messageLowercase.contains(keyHkTw);
                // The only filter here: every other returned row is kept, with no word-boundary
                // check.
                if(result || resultcn || resulthktw){
                    continue;
                }
                results.add(message);
            }
        }
        updateAdapter(keyword);
        // queue the next page while more messages remain
        if (100 < totalCount && offset < totalCount) {
            int bHasNext = 0;
            if (null != resultsList) {
                bHasNext  = resultsList.size();
            }
            if (bHasNext>0){
                offset += 100;
                synchronized (this) {
                    // Leaves a newer keyword from search() in place; that search resets offset
                    // itself.
                    if (null == pendingTask) {
                        pendingTask = new DelayedSearchTask(keyword);
                    }
                }
            }
        }

    }

    private class DelayedSearchTask implements Runnable {

        String keyword;

        DelayedSearchTask(String text) {
            keyword = text.trim().toLowerCase(Locale.US);
        }

        @Override
        public void run() {
            loadResults(keyword);
            synchronized (MessageSearchList.this) {
                Runnable task = pendingTask;
                if (null != task) {
                    activeTask = task;
                    pendingTask = null;
                    // 5000 / 1000 is 5, so the next page is posted with a 5 ms delay.
                    DTBackgroundThread.getInstance().postDelayed(activeTask, 5000 / 1000);
                } else {
                    activeTask = null;
                }
            }
        }
    }

    private void reloadResults(String keyword) {
        // When the scope has no type-1 messages, results are not cleared and no update is posted,
        // so earlier rows stay visible.
        this.totalCount = MessageDbQuery.countMessagesByTypeAndConversation(this.keyword, 1);
        if (this.totalCount > 0) {
            results.clear();
            offset = 0;
            loadResults(keyword);
        }
    }

    /**
     * Runs on the Looper of the thread that created handler. It shows a copy of results taken at
     * the time of the post.
     */
    private void updateAdapter(final String keyword) {
        final ArrayList<DTMessage> snapshot = new ArrayList<>(results);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.clearItems();
                adapter.setKeyword(keyword);
                adapter.addItems(snapshot);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void filterByKeyword(String keyword) {
        // With a null or empty scope, the search does nothing at all.
        if (null != this.keyword && !this.keyword.isEmpty()) {
            reloadResults(keyword);
        }
    }


}
