/*
 * Searches conversation titles and text-message bodies as the user types, and shows both kinds of
 * result in one list that replaces the full conversation list. Each changed query becomes a
 * ConversationSearchTask. Two slots guarded by the activity's monitor, mSearchThreadRunnable for
 * the posted task and mPenddingSearchRunnable for the next one, keep at most one task on
 * DTBackgroundThread and only the newest one waiting. A conversation search is followed by the
 * first page of database messages, and each further page is parked as a DbSearchTask in the
 * pending slot, so a new keystroke replaces the remaining pages of the old query. Results are
 * copied and posted to the UI thread through mHandler.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.callhistory.db.MessageDbQuery;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.stats.GaTracker;
import comparators.ConversationComparator;

import me.core.app.im.adapter.MessageFirstListAdapter;
import me.core.app.im.adapter.ContactSearchAdapter;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageSearchActivity extends DTActivity implements View.OnClickListener {
    private static final String TAG = "MessageSearchActivity";
    
    /**
     * Trimmed text from the previous afterTextChanged call; a search is skipped when only
     * surrounding whitespace changed.
     */
    String lastInputText = "";
    EditText searchEdit;
    ImageView ivClear;
    ListView searchListView;
    ContactSearchAdapter searchAdapter;
    
    ListView conversationListView;
    MessageFirstListAdapter conversationAdapter;

    /**
     * Search candidates built by initConversationSearchList and reused for every query; it is also
     * the list searchAdapter is constructed with.
     */
    ArrayList<Conversation> conversationList = new ArrayList<Conversation>();
    
    /**
     * Results for the current query, filled on the background thread and copied by
     * showSearchResult before the UI thread sees them.
     */
    ArrayList<Conversation> searchConversationList = new ArrayList<Conversation>();
    ArrayList<DTMessage> searchMessageList = new ArrayList<DTMessage>();

    Handler mHandler;
    /**
     * Next task to run; it holds one task only, so newer input overwrites an older waiting task.
     * Every read and write happens inside a block synchronized on the activity.
     */
    Runnable mPenddingSearchRunnable;
    /**
     * Task currently posted or running; null means the worker is idle, so the next keystroke may
     * post its task directly.
     */
    Runnable mSearchThreadRunnable;
    /**
     * Count of type-1 messages from MessageDbQuery, used as the upper bound for paging.
     */
    int mMessagesTotalCount;
    /**
     * Offset of the next page read by searchMessageFromDB; reset to 0 for each new query.
     */
    int mDBMessageOffset = 0;
    private static final int DB_MESSAGE_LIMIT = 100;
    
    private AdapterView.OnItemClickListener onSearchItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Object searchItem = searchAdapter.getItem(position);
            if (searchItem != null) {
                if (searchItem instanceof Conversation) {
                    // If click on conversation, start a new chat page.
                    Conversation conversation = (Conversation) searchItem;
                    ChatUtil.startChatFromActivity(conversation, MessageSearchActivity.this);
                } else if (searchItem instanceof DTMessage) {
                    // If click on message, open the conversation details and come to the
                    // message position.
                    DTMessage message = (DTMessage) searchItem;
                    ChatUtil.startChatAtMessage(message.getConversationId(),
                            message.getMsgSqlId(), MessageSearchActivity.this);
                }
            }
        }
    };
    
    private AdapterView.OnItemClickListener onConversationItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Conversation cover = conversationAdapter.getItem(position);
            if(cover != null) {
                ChatUtil.startChatFromActivity(cover, MessageSearchActivity.this);
            }
            
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_search);
        GaTracker.getInstance().trackScreen(TAG);

        initView();
        
        // The handler is created on the main thread, so every Runnable posted to it updates views
        // there.
        mHandler = new Handler();
    }


    private void initView() {
        searchListView = (ListView) findViewById(R.id.search_listview);
        searchAdapter = new ContactSearchAdapter(this, conversationList);
        searchListView.setAdapter(searchAdapter);
        
        conversationListView = (ListView) findViewById(R.id.con_listview);
        conversationAdapter = new MessageFirstListAdapter(this, ConversationMgr.getInstance().getConversationList());
        conversationListView.setAdapter(conversationAdapter);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        findViewById(R.id.search_head_back).setOnClickListener(this);
        ivClear = (ImageView) findViewById(R.id.iv_search_clear);
        ivClear.setOnClickListener(this);
        ivClear.setVisibility(View.GONE);
        searchListView.setOnItemClickListener(onSearchItemClick);
        conversationListView.setOnItemClickListener(onConversationItemClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The conversation list is refreshed only while it is shown; during a search it is
        // refreshed when the query is cleared.
        if (conversationListView.getVisibility() == View.VISIBLE) {
            conversationAdapter.setListData(ConversationMgr.getInstance().getConversationList());
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.search_head_back) {
            finish();
        } else if (viewId == R.id.iv_search_clear) {
            // Empty text goes through SearchTextWatcher, which drops the pending search and
            // restores the conversation list.
            searchEdit.setText("");
        }
    }

    /**
     * Sorts the manager's list with ConversationComparator, then keeps only conversations that
     * have a last message or a non-empty extra. It is called only while conversationList is empty,
     * so once filled the candidate set stays the same for the activity's life.
     */
    private void initConversationSearchList() {
        ArrayList<Conversation> conversations = ConversationMgr.getInstance().getConversationList();
        if (conversations != null && conversations.size() > 0) {
            Collections.sort(conversations, new ConversationComparator());
            for (Conversation conversation : conversations) {
                if (conversation != null) {
                    if (conversation.getLastMessage() != null
                            || (conversation.getExtra() != null && (!"".equals(conversation.getExtra())))) {
                        conversationList.add(conversation);
                    }
                }
            }
        }
    }

    /**
     * Runs on DTBackgroundThread: conversation results are posted first, then the first page of
     * messages.
     */
    private void startSearch(String query) {
        searchConversations(query);
        searchMessages(query);
    }

    /**
     * Search all conversation by inputText.
     */
    private void searchConversations(String keywords) {
        if (conversationList == null || conversationList.size() == 0) {
            initConversationSearchList();
        }

        if (conversationList != null && conversationList.size() > 0) {
            searchConversationList.clear();
            // Keywords made only of letters and underscores must match a whole word of the
            // lower-cased title; others match any substring. Example: "ann" matches "ann lee" but
            // not "anna lee".
            boolean englishWords = keywords.matches("[a-zA-Z_]*");
            String regex = ".*\\b" + keywords + "\\b.*";
            for (Conversation conversation : conversationList) {
                String handleConName = ToolsForMessage.GetTitleNameForMessage(conversation).toLowerCase(Locale.US);
                // For type-4 conversations, a query containing the lower-cased app name is matched
                // against the secretary title string instead of the conversation's own title.
                if (conversation.getType() == 4) {
                    if (keywords.contains(getString(R.string.app_name).toLowerCase(Locale.US))) {
                        handleConName = getString(R.string.secretary_title);
                    }
                }
                TZLog.d(TAG, "searchConversations name: " + handleConName + ", strMatched = " + keywords);
                if (englishWords) {
                    if (handleConName.matches(regex)) {
                        searchConversationList.add(conversation);
                    }
                } else if (handleConName.contains(keywords)) {
                    searchConversationList.add(conversation);
                }
            }
            // Put the conversation search result into UI.
            showSearchResult();
        }
    }

    private void searchMessages(String keywords) {
        // Message search runs only when there are type-1 messages; each query resets the offset
        // and the message results, then reads the first page.
        mMessagesTotalCount = MessageDbQuery.countMessagesByType(1);
        if (mMessagesTotalCount > 0) {
            searchMessageList.clear();
            mDBMessageOffset = 0;
            searchMessageFromDB(keywords);
        }
        
    }
    
    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on the UI thread. A non-empty, changed query shows the search list and posts
            // its task at once if the worker is idle; otherwise it parks the task as pending and
            // replaces any older pending task, including queued DB pages. Example: typing "a",
            // "an", "ann" quickly while "a" runs leaves only "ann" pending, so "an" is never
            // searched.
            String strMatched = s.toString().trim();
            if (strMatched.length() > 0 && !strMatched.equals(lastInputText)) {
                if (ivClear.getVisibility() != View.VISIBLE) {
                    ivClear.setVisibility(View.VISIBLE);
                }
                
                if (searchListView.getVisibility() != View.VISIBLE) {
                    conversationListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                }
                
                // The adapter gets the trimmed text as typed, while the task lower-cases its own
                // copy.
                searchAdapter.setQuery(strMatched);
                // This case both search conversation and message.
                synchronized (MessageSearchActivity.this) {
                    mPenddingSearchRunnable = new ConversationSearchTask(strMatched);

                    if (null == mSearchThreadRunnable) {
                        mSearchThreadRunnable = mPenddingSearchRunnable;
                        mPenddingSearchRunnable = null;
                        DTBackgroundThread.getInstance().post(mSearchThreadRunnable);
                    }
                }
                
            } else if (strMatched.length() == 0) {
                // Stop search and show the all conversation.
                synchronized (MessageSearchActivity.this) {
                    // With the pending slot empty, the running task ends the chain, but it still
                    // finishes and may still post results.
                    mPenddingSearchRunnable = null;
                }
                // Because this goes through mHandler, it runs after any result updates already
                // queued there.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        ivClear.setVisibility(View.GONE);
                        conversationListView.setVisibility(View.VISIBLE);
                        conversationListView.setSelection(0);
                        conversationAdapter.setListData(ConversationMgr.getInstance().getConversationList());
                        conversationAdapter.notifyDataSetChanged();
                        searchListView.setVisibility(View.GONE);
                    }
                });

            }

            // Updated on every call, including the empty case, so typing the same text again after
            // clearing searches again.
            lastInputText = strMatched;
        }

    }
    
    public class ConversationSearchTask implements Runnable {
        public String query;

        public ConversationSearchTask(String q) {
            // The keyword is trimmed and lower-cased with Locale.US here, so all matching
            // downstream compares lower-case text.
            query = q.trim().toLowerCase(Locale.US);
        }

        @Override
        public void run() {
            runSearch(MessageSearchActivity.this, query);

            // After its own search it hands the worker to whatever is pending, either a newer
            // keystroke's task or the next DB page queued by searchMessageFromDB; with nothing
            // pending it marks the worker idle.
            synchronized (MessageSearchActivity.this) {
                if (mPenddingSearchRunnable != null) {
                    mSearchThreadRunnable = mPenddingSearchRunnable;
                    mPenddingSearchRunnable = null;
                    DTBackgroundThread.getInstance().post(mSearchThreadRunnable);
                } else {
                    mSearchThreadRunnable = null;
                }
            }
        }
    }
    
    static void runSearch(MessageSearchActivity activity, String query) {
        activity.startSearch(query);
    }

    /**
     * Reads one more page of message results for the same query; it only runs after being taken
     * from the pending slot.
     */
    public class DbSearchTask implements Runnable {
        public String query;

        public DbSearchTask(String q) {
            query = q.trim().toLowerCase(Locale.US);
        }

        @Override
        public void run() {
            runDbSearch(MessageSearchActivity.this, query);

            synchronized (MessageSearchActivity.this) {
                if (mPenddingSearchRunnable != null) {
                    mSearchThreadRunnable = mPenddingSearchRunnable;
                    mPenddingSearchRunnable = null;
                    // Unlike the immediate post after a conversation search, the next task is
                    // posted with a 5 ms delay.
                    DTBackgroundThread.getInstance().postDelayed(mSearchThreadRunnable, 5);
                } else {
                    mSearchThreadRunnable = null;
                }
            }
        }
    }
    
    /**
     * Reads one page of up to DB_MESSAGE_LIMIT text messages at mDBMessageOffset and appends the
     * matches to searchMessageList, so results grow page by page and are posted again after each
     * page.
     */
    private void searchMessageFromDB(String keywords) {
        ArrayList<DTMessage> messageList = MessageDbQuery.searchTextMessages(keywords, DB_MESSAGE_LIMIT, mDBMessageOffset);
        if (null != messageList && messageList.size() > 0) {
            // Keywords made only of letters and spaces must sit at word or non-letter edges in the
            // body; example: "hi" matches "oh, hi!" but not "this". Any other keyword accepts
            // every row the query returned.
            boolean englishWords = keywords.matches("[a-zA-Z_ ]*");
            String regex1 = ".*[^a-zA-z]" + keywords + "[^a-zA-z]+.*|.*[^a-zA-z]" + keywords + "\\b.*|.*\\b" + keywords + "[^a-zA-z]+.*|.*\\b" + keywords + "\\b.*";
            if (englishWords) {
                for (DTMessage m : messageList) {
                    String msgBody = m.getContent().toLowerCase(Locale.US);
                    if (englishWords) {
                        if (msgBody.matches(regex1)) {
                            searchMessageList.add(m);
                        }
                    } 
                }
            } else {
                // Keywords that are not plain letters are taken without regex filtering.
                searchMessageList.addAll(messageList);
            }
        }
        showSearchResult();
        
        // Another page is queued only when the total exceeds one page, the current offset is below
        // the total and this page had rows. It waits as pending, so it never replaces a newer
        // query's task. Example: with a count of 250, pages are read at offsets 0, 100, 200 and
        // 300, and the check at 300 ends the chain.
        if (DB_MESSAGE_LIMIT < mMessagesTotalCount && mDBMessageOffset < mMessagesTotalCount && messageList.size() > 0) {
            mDBMessageOffset += DB_MESSAGE_LIMIT;
            synchronized (this) {
                if (null == mPenddingSearchRunnable) {
                    mPenddingSearchRunnable = new DbSearchTask(keywords);
                }
            }
        }

    }
    
    private void showSearchResult() {
        // The snapshots are taken on the calling thread, so the posted Runnable reads copies
        // rather than the lists the background thread keeps changing.
        final ArrayList<Conversation> conversations = new ArrayList<Conversation>(searchConversationList);
        final ArrayList<DTMessage> messages = new ArrayList<DTMessage>(searchMessageList);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                searchAdapter.clearItems();
                searchAdapter.addItems(conversations);
                searchAdapter.addItems(messages);
                searchAdapter.notifyDataSetChanged();
            }
        });
    }
    
    static void runDbSearch(MessageSearchActivity activity, String query) {
        activity.searchMessageFromDB(query);
    }
}
