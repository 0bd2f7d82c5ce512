/*
 * Searches conversation titles and stored text messages for a keyword on a background thread, and
 * shows both kinds of hit in one list. search() queues a task, and at most one task is posted at a
 * time. When a task ends, it starts whatever task is pending, so keystrokes typed during a search
 * collapse into one follow-up search. Each search first matches titles, then reads messages from
 * the database in pages of 100, queuing each next page as the pending task. Results are copied and
 * handed to the adapter on the handler's thread, and a tap opens the chat or jumps to the message.
 */
package app.search;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import comparators.ConversationComparator;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.callhistory.db.MessageDbQuery;
import me.core.app.im.adapter.ContactSearchAdapter;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class ConversationSearchList implements SearchView {

    /**
     * Holds both Conversation and DTMessage items, so the click listener checks each item's class.
     */
    private ContactSearchAdapter adapter;
    private Activity activity;
    /**
     * Filled lazily by loadConversations and only refilled while empty, so the first non-empty
     * load is reused by every later search.
     */
    ArrayList<Conversation> allConversations = new ArrayList<>();
    ArrayList<Conversation> matchedConversations = new ArrayList<>();
    ArrayList<DTMessage> matchedMessages = new ArrayList<>();
    /**
     * Database offset of the next message page; reset to 0 by reloadMessages and advanced by 100
     * per page.
     */
    private int offset = 0;

    /**
     * Non-null while a task is posted or running; it and pendingTask are read and written only
     * while holding this object's monitor.
     */
    private Runnable activeTask;
    private Runnable pendingTask;
    /**
     * keyEn, keyCn and keyHkTw are lowercased resource strings; any message whose content contains
     * one of them is skipped.
     */
    private String keyEn;
    private String keyCn;
    private String keyHkTw;
    /**
     * Row count from countMessagesByType(1); it bounds how many pages searchMessages will queue.
     */
    private int totalCount;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = adapter.getItem(position);
            if (null != item) {
                if (item instanceof Conversation) {
                    Conversation conversation = (Conversation) item;
                    ChatUtil.startChatFromActivity(conversation, activity);
                } else if (item instanceof DTMessage) {
                    DTMessage message = (DTMessage) item;
                    ChatUtil.startChatAtMessage(message.getConversationId(), message.getMsgSqlId(), activity);
                }
            }
        }
    };
    /**
     * Bound to the Looper of the constructing thread, so the object must be built on a thread that
     * has one; updateAdapter posts all adapter changes here.
     */
    private Handler handler = new Handler();

    public ConversationSearchList(Activity activity){
        this.activity = activity;
        adapter = new ContactSearchAdapter(this.activity, null);

        // Lowercased with Locale.US, the same way message content is lowercased before the
        // contains checks, so both sides compare alike.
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
            pendingTask = new ConversationSearchTask(keywoard);
            if (null == activeTask) {
                activeTask = pendingTask;
                pendingTask = null;
                DTBackgroundThread.getInstance().post(activeTask);
            }
        } else {
            pendingTask = null;
        }
    }

    private class ConversationSearchTask implements Runnable {

        String keyword;
        ConversationSearchTask(String  text) {
            // Trimmed and lowercased once here, so every later match compares against lowercase
            // titles and content.
            keyword = text.trim().toLowerCase(Locale.US);
        }

        @Override
        public void run() {
            searchAll(keyword);
            // Checking pendingTask and clearing activeTask under the same lock as search()
            // prevents a task queued in between from being left unposted.
            synchronized (ConversationSearchList.this) {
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

    /**
     * Appends without clearing, and only keeps conversations that have a last message or a
     * non-empty extra. The sort runs on the list returned by the manager.
     */
    private void loadConversations() {
        ArrayList<Conversation> tmp = ConversationMgr.getInstance().getConversationList();
        if (null != tmp && tmp.size() > 0) {
            Collections.sort(tmp, new ConversationComparator());
            for (Conversation conversation : tmp) {
                if (null!=conversation&&(conversation.getLastMessage() != null || (conversation.getExtra()!=null && !"".equals(conversation.getExtra())) ) ) {
                    allConversations.add(conversation);
                }
            }
        }
    }

    private void searchConversations(String strMatched) {
        if (null == allConversations || 0 == allConversations.size()) {
            loadConversations();
        }
        if (null != allConversations && allConversations.size() > 0) {
            matchedConversations.clear();
            // Only letters and underscores count here, so "john smith" takes the substring branch
            // while "john" must match as a whole word: "john" matches "john lee" but not "johnny".
            boolean containsAsciiOnly = strMatched.matches("[a-zA-Z_]*");
            String pattern = ".*\\b" + strMatched + "\\b.*";
            for (Conversation conversation : allConversations) {
                // these conversation types are never offered as results
                if (conversation.getType() == 8
                        || conversation.getType() == 9
                        || conversation.getType() == 4
                        || conversation.getType() == 11) {
                    continue;
                }

                String name = ToolsForMessage.GetTitleNameForMessage(conversation);
                name = name.toLowerCase(Locale.US);
                TZLog.d("SearchMessages", "searchConversations name: " + name + ", strMatched = " + strMatched);
                if (containsAsciiOnly) {
                    if (name.matches(pattern)) {
                        matchedConversations.add(conversation);
                    }
                } else {
                    if (name.contains(strMatched)) {
                        matchedConversations.add(conversation);
                    }
                }
            }
            // Clearing messages here makes this adapter update show title hits only until
            // reloadMessages posts message pages.
            matchedMessages.clear();
            updateAdapter(strMatched);
        }
    }

    private void searchMessages(String query) {
        // Up to 100 rows starting at offset; matches from every page accumulate in
        // matchedMessages.
        ArrayList<DTMessage> messages = MessageDbQuery.searchTextMessages(query, 100, offset);
        if (null != messages && messages.size() > 0) {
            // Unlike the title check, spaces are allowed, so multi-word ASCII queries still go
            // through the regex.
            boolean containsAsciiOnly = query.matches("[a-zA-Z_ ]*");
            // Requires the query to be bounded on each side by a non-letter or a word boundary.
            // Non-ASCII queries skip this and keep every row the database returned.
            String pattern = ".*[^a-zA-z]" + query + "[^a-zA-z]+.*|.*[^a-zA-z]"
                    + query + "\\b.*|.*\\b" + query + "[^a-zA-z]+.*|.*\\b"
                    + query + "\\b.*";
            for (DTMessage message : messages) {
                Conversation conversation = ConversationMgr.getInstance().getConversation(message.getConversationId());
                // Messages whose conversation the manager does not know are dropped.
                if (null == conversation) {
                    continue;
                }
                String messageLowercase = message.getContent().toLowerCase(Locale.US);
                // messages containing one of the excluded phrases are left out
                boolean result = messageLowercase.contains(keyEn);
                boolean resultcn = messageLowercase.contains(keyCn);
                boolean resulthktw = messageLowercase.contains(keyHkTw);
                if(result || resultcn || resulthktw){
                    continue;
                }

                if (containsAsciiOnly) {
                    if (messageLowercase.matches(pattern)) {
                        matchedMessages.add(message);
                    }
                } else {
                    matchedMessages.add(message);
                }
            }
        }

        // Posted after every page, so the list grows page by page.
        updateAdapter(query);

        // queue the next page while more messages remain
        if (100 < totalCount && offset < totalCount) {
            int  bHasNext = 0;
            if (null != messages) {
                bHasNext = messages.size();
            }
            if (bHasNext>0){
                offset += 100;
                synchronized (this) {
                    // A keyword queued by search() in the meantime is not overwritten; that newer
                    // search resets offset itself.
                    if (null == pendingTask) {
                        pendingTask = new DelayedConversationSearchTask(query);
                    }
                }
            }
        }
    }

    /**
     * Reads one more message page for the same query without redoing the title match.
     */
    private class DelayedConversationSearchTask implements Runnable {

        String keyword;
        DelayedConversationSearchTask(String text) {
            keyword = text.trim().toLowerCase(Locale.US);
        }

        @Override
        public void run() {
            searchMessages(keyword);
            synchronized (ConversationSearchList.this) {
                Runnable task = pendingTask;
                if (null != task) {
                    activeTask = task;
                    pendingTask = null;
                    // 5000 / 1000 is integer division giving 5, so the next page is posted with a
                    // 5 ms delay.
                    DTBackgroundThread.getInstance().postDelayed(activeTask, 5000 / 1000);
                } else {
                    activeTask = null;
                }
            }
        }
    }

    private void reloadMessages(String query) {
        // When the count is zero, nothing is cleared and no update is posted, so the list keeps
        // what searchConversations posted.
        totalCount = MessageDbQuery.countMessagesByType(1);
        if (totalCount > 0) {
            matchedMessages.clear();
            offset = 0;
            searchMessages(query);
        }
    }

    private void searchAll(String query) {
        searchConversations(query);
        reloadMessages(query);
    }
    /**
     * Copies both lists on the worker thread, so the handler's thread reads snapshots while later
     * pages keep appending; conversations are listed before messages.
     */
    private void updateAdapter(final String keyword) {
        final ArrayList<Conversation> conversations = new ArrayList<>(matchedConversations);
        final ArrayList<DTMessage> messages = new ArrayList<>(matchedMessages);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.clearItems();
                adapter.setQuery(keyword);
                adapter.addItems(conversations);
                adapter.addItems(messages);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
