/*
 * An Android screen that lists every stored contact and lets the user filter them by typing into a
 * search box, with an optional letter side bar for jumping through the full list. setListener
 * shows a placeholder when there are no contacts. Otherwise it attaches the search watcher and
 * clears the text, and that first empty keyword builds the full list. Each non-empty keyword runs
 * its match on DTBackgroundThread and shows the results on the UI thread through mHandler. One
 * search runs at a time, and one pending slot holds only the newest keyword. A successful result
 * for request 1001 is passed back to this activity's caller.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.adapter.ContactListAdapter;
import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import app.callhistory.db.ContactDbManager;

public class SelectElraniaUserActivity extends DTActivity implements View.OnClickListener{
    private static final String screenTag = "SelectElraniaUserActivity";
    /**
     * Set only by setSideBar. The keyboard layout listener reads it so that it restores only a
     * side bar that setSideBar had chosen to show.
     */
    private boolean isSideBarNeedToShow = false;
    private String[] catalogs;
    private Activity mActivity;
    private LinearLayout mContentLayout;
    private View mNoContacts;

    private FrameLayout mDisplayLayout;
    private NewContactsSideBar mSelectDisplaySideBar;
    private ContactListAdapter mSelectDisplayAdapter;
    private ListView mDisplayListView;

    private FrameLayout mSearchResultLayout;
    private ListView mSearchResultListView;
    private EditText mSearchEdit;
    private ContactListAdapter mSelectSearchAdapter;
    private ImageView mSearchClear;
    private TextWatcher mElraniaUserSearchTextWatch;

    private LinearLayout mBackLayout;
    private View mSearchNull;
    private LinearLayout rootView;
    private static final int SHOW_INPUT_METHOD = 1;
    /**
     * Created on the UI thread, so messages and posted runnables, including search results, run on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_INPUT_METHOD:
                    ToolsForAll.ShowInputMethod(SelectElraniaUserActivity.this);
                    break;
            }
        }
    };
    /**
     * The search currently running on the background thread, or null when none is running. Both
     * slots are read and written only on the UI thread, which keeps the hand-off between them free
     * of races.
     */
    private ElraniaUserSearchThread handlingElraniaUserSearchThread = null;
    /**
     * Holds the newest keyword typed while a search was running. Each new keyword overwrites it,
     * so intermediate keywords are dropped.
     */
    private ElraniaUserSearchThread pendingElraniaUserSearchThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_elrania_users);
        GaTracker.getInstance().trackScreen(screenTag);
        mActivity = this;
        // ADJUST_RESIZE lets the layout shrink when the keyboard opens, and the global layout
        // listener relies on that height change to detect the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initView();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.select_elrania_back);
        mSearchEdit = (EditText) findViewById(R.id.search_contact_edit);
        mSearchClear = (ImageView) findViewById(R.id.iv_search_clear);

        mContentLayout = (LinearLayout) findViewById(R.id.select_elrania_content_layout);
        mDisplayLayout = (FrameLayout) findViewById(R.id.select_elrania_content);
        mSearchResultLayout = (FrameLayout)  findViewById(R.id.select_elrania_search);
        mNoContacts = findViewById(R.id.select_elrania_no_contact);
        mDisplayListView = (ListView) findViewById(R.id.select_elrania_content_list);
        mSelectDisplaySideBar = (NewContactsSideBar) findViewById(R.id.select_elrania_content_sidebar);
        mSearchNull = findViewById(R.id.select_elrania_search_null);
        mSearchResultListView = (ListView) findViewById(R.id.select_elrania_search_list);
        rootView = (LinearLayout)findViewById(R.id.root_view);

        mElraniaUserSearchTextWatch = new ElraniaUserSearchTextWatcher();
    }

    private void setListener() {
        mBackLayout.setOnClickListener(this);
        ArrayList<ContactListItemModel> contacts = ContactDataManager.getInstance().getAllContacts();
        // With no contacts, the search, side bar and keyboard listeners are never wired, so no
        // list adapter is ever created.
        if (contacts.size() == 0) {
            mNoContacts.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        } else {
            mNoContacts.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);

            // The watcher must be attached before the setText("") below, because that call fires
            // afterTextChanged with an empty keyword, which builds and shows the full list.
            mSearchEdit.addTextChangedListener(mElraniaUserSearchTextWatch);
            mSearchEdit.setFocusable(true);
            mSearchEdit.setFocusableInTouchMode(true);
            mSearchEdit.requestFocus();
            mSearchEdit.requestFocusFromTouch();
            // Focus is requested above, but the keyboard is collapsed so the screen opens with the
            // list visible.
            ToolsForAll.CollapseSoftInputMethod(mActivity, mSearchEdit);
            mSearchEdit.setText("");
            mSearchClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchEdit.setText("");
                    // The 100 ms delay lets the clear-triggered watcher pass finish before
                    // SHOW_INPUT_METHOD reopens the keyboard.
                    mHandler.sendEmptyMessageDelayed(SHOW_INPUT_METHOD, 100);
                }
            });

            mSelectDisplaySideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    // The star entry jumps to the top. Other entries use the adapter's section
                    // lookup, and -1 means no row matches, so the list stays where it is.
                    if (s.equals("✩")) {
                        mDisplayListView.setSelection(0);
                    } else {
                        int position = mSelectDisplayAdapter.getPositionForSection((char) s.charAt(0));
                        if (position != -1) {
                            mDisplayListView.setSelection(position);
                        }
                    }
                }
            });

            // Hide the side bar while the soft keyboard is shown
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            // Height of the window's root view minus this layout's height. For
                            // example, with a 1920 px root and the layout resized to 1100 px, the
                            // difference is 820, which is over 100, so the keyboard counts as
                            // shown and the side bar is hidden.
                            int heightDiff = rootView.getRootView().getHeight()
                                    - rootView.getHeight();
                            if (heightDiff > 100) {
                                mSelectDisplaySideBar.setVisibility(View.INVISIBLE);
                            }else {
                                if (isSideBarNeedToShow) {
                                    mSelectDisplaySideBar.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    });

            mSearchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolsForAll.showSoftInputMethod(mActivity, mSearchEdit);
                }
            });

            mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                    // Only the search key is consumed, and it just hides the keyboard, because
                    // results already update on every text change.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ToolsForAll.hideSoftInputMethod(mActivity);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shows the side bar only when the adapter has at least 15 rows and DtUtil.getIndexBarNumber
     * reports at least 3 for the catalogs built from it. For example, 10 rows hide it at once
     * without computing catalogs. The chosen visibility is recorded in isSideBarNeedToShow.
     */
    private void setSideBar(ContactSectionAdapter adapter, NewContactsSideBar sideBar, String[] catalogs) {
        if (adapter.getCount() < 15) {
            sideBar.setVisibility(View.GONE);
            isSideBarNeedToShow = false;
            return;
        }

        catalogs = DtUtil.getCatalogForSideBar(adapter);

        sideBar.setCatalogs(catalogs);
        int indexBarNumber = DtUtil.getIndexBarNumber(catalogs);

        if (indexBarNumber >= 3) {
            sideBar.setVisibility(View.VISIBLE);
            isSideBarNeedToShow = true;
        }else {
            sideBar.setVisibility(View.GONE);
            isSideBarNeedToShow = false;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_elrania_back) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays the ContactModel extra from request 1001 to this activity's caller with RESULT_OK
        // and closes the screen. Other request codes, or a result other than OK, leave the screen
        // open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ContactListItemModel contact = (ContactListItemModel) data.getSerializableExtra("ContactModel");

            Intent backIntent = new Intent();
            backIntent.putExtra("ContactModel", contact);
            setResult(Activity.RESULT_OK, backIntent);
            finish();
        }

    }

    /**
     * A Runnable rather than a thread. Matching runs on DTBackgroundThread, and the result is
     * shown back on the UI thread. The result field is written in the background and read only
     * inside the runnable posted afterwards.
     */
    public class ElraniaUserSearchThread implements Runnable {
        public String keyword;
        public ArrayList contacts;
        public ArrayList result;

        public ElraniaUserSearchThread(String _keyword, ArrayList _contacts) {
            this.keyword = _keyword;
            this.contacts = _contacts;
        }

        @Override
        public void run() {
            this.result = ContactDbManager.getMatchedContactList(this.contacts, this.keyword);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSearchClear.setVisibility(View.VISIBLE);
                    mDisplayLayout.setVisibility(View.GONE);
                    mSearchResultLayout.setVisibility(View.VISIBLE);

                    // An empty match shows the "no result" view instead of the list and leaves the
                    // adapter untouched.
                    if (ElraniaUserSearchThread.this.result.size() == 0) {
                        mSearchResultListView.setVisibility(View.GONE);
                        mSearchNull.setVisibility(View.VISIBLE);
                    } else {
                        mSearchNull.setVisibility(View.GONE);
                        mSearchResultListView.setVisibility(View.VISIBLE);

                        // The search adapter is created on the first non-empty result and then
                        // reused with new contacts for later searches.
                        if (mSelectSearchAdapter == null) {
                            mSelectSearchAdapter = new ContactListAdapter(mActivity, ElraniaUserSearchThread.this.result);
                            mSearchResultListView.setAdapter(mSelectSearchAdapter);
                        } else {
                            mSelectSearchAdapter.setContacts(ElraniaUserSearchThread.this.result);
                            mSelectSearchAdapter.notifyDataSetChanged();
                        }
                    }

                    // Chains the newest waiting keyword. Typing "a", "ab", "abc" quickly runs "a",
                    // then "abc" replaces "ab" in the pending slot and runs next, so "ab" never
                    // runs. Clearing the running slot when nothing waits lets the next keystroke
                    // start a search at once.
                    if (SelectElraniaUserActivity.this.pendingElraniaUserSearchThread != null) {
                        SelectElraniaUserActivity.this.handlingElraniaUserSearchThread = SelectElraniaUserActivity.this.pendingElraniaUserSearchThread;
                        SelectElraniaUserActivity.this.pendingElraniaUserSearchThread = null;
                        DTBackgroundThread.getInstance().post(SelectElraniaUserActivity.this.handlingElraniaUserSearchThread);
                    } else {
                        SelectElraniaUserActivity.this.handlingElraniaUserSearchThread = null;
                    }
                }
            });
        }
    }

    public class ElraniaUserSearchTextWatcher implements TextWatcher {
        public long beforeChangeTime;
        public long afterChangeTime;
        public String keyword;
        /**
         * Fetched once, when the watcher is built in initView. Both the full list and every search
         * use this same reference.
         */
        public ArrayList contacts = ContactDataManager.getInstance().getAllContacts();


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeChangeTime = System.currentTimeMillis();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            afterChangeTime = System.currentTimeMillis();
            // The text is trimmed, so input of only spaces counts as an empty keyword and shows
            // the full list.
            keyword = s.toString().trim();
            mSearchEdit.requestFocus();

            if (this.keyword == null || this.keyword.length() == 0) {
                // Dropping the pending search stops a running search from chaining to an older
                // keyword once the box is cleared.
                SelectElraniaUserActivity.this.pendingElraniaUserSearchThread = null;
                // Goes to the background thread and back to the UI thread instead of updating the
                // views directly.
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSearchResultLayout.setVisibility(View.GONE);
                                mSearchClear.setVisibility(View.GONE);
                                mDisplayLayout.setVisibility(View.VISIBLE);

                                // The full-list adapter is created on the first empty keyword and
                                // kept. The side bar is re-evaluated every time the list is shown
                                // again.
                                if (mSelectDisplayAdapter == null) {
                                    mSelectDisplayAdapter = new ContactListAdapter(mActivity, contacts);
                                    mSelectDisplayAdapter.setSideBar(mSelectDisplaySideBar);
                                    mDisplayListView.setAdapter(mSelectDisplayAdapter);
                                    mDisplayListView.setOnScrollListener(mSelectDisplayAdapter);
                                }
                                setSideBar(mSelectDisplayAdapter, mSelectDisplaySideBar, catalogs);
                            }
                        });
                    }
                });
            } else {
                // A non-empty keyword always becomes the pending search, replacing any older one.
                // It starts immediately only when no search is running; otherwise the running
                // search's completion starts it.
                SelectElraniaUserActivity.this.pendingElraniaUserSearchThread = new ElraniaUserSearchThread(this.keyword, this.contacts);

                if (SelectElraniaUserActivity.this.handlingElraniaUserSearchThread == null) {
                    SelectElraniaUserActivity.this.handlingElraniaUserSearchThread = SelectElraniaUserActivity.this.pendingElraniaUserSearchThread;
                    SelectElraniaUserActivity.this.pendingElraniaUserSearchThread = null;
                    DTBackgroundThread.getInstance().post(SelectElraniaUserActivity.this.handlingElraniaUserSearchThread);
                }
            }
        }
    }
}
