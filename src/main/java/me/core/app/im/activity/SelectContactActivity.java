/*
 * Shows the device's contacts as a scrollable, letter-indexed list with a live search, and returns
 * the contact the user picks to the screen that opened it. Contacts come from a shared list held
 * by ContactDataManager; when that list is empty, a LoadContactEvent is handled on a background
 * thread, which reads the cache and posts a RefreshContactEvent back to the main thread to install
 * the list and build the UI. While contacts permission is denied, a permission panel is inflated,
 * and granting it reloads contacts and runs the load path again. Each search keystroke queues a
 * SearchThread, and at most one runs at a time.
 */
package me.core.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import guide.ContactsPermissionHelper;

import java.util.ArrayList;

import me.core.app.im.adapter.ComposeContactAdapter;
import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.LoadContactEvent;
import me.core.app.im.event.RefreshContactEvent;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;

import org.greenrobot.eventbus.ThreadMode;

import app.callhistory.db.ContactDbManager;

public class SelectContactActivity extends DTActivity implements View.OnClickListener {
    /**
     * Optional int extra that is passed to both list adapters as their selected index; -1 means it
     * is absent.
     */
    public static final String TAG_FROM_WHICH_ACTIVITY = "from_which_activity";
    public static final String TAG_TITLE = "title";
    private static final int SHOW_INPUT_METHOD = 1;
    private static final String screenTag = "SelectContactActivity";
    private LinearLayout mBackLayout;
    private LinearLayout mPhoneBookContentLayout;
    private FrameLayout mPhoneBookDisplayLayout;
    private NewContactsSideBar mPhoneBookDisplaySideBar;
    private ListView mPhoneBookDisplayListView;
    private ProgressBar mPhoneBookDisplayProgressBar;
    private ComposeContactAdapter mPhoneBookDisplayAdapter;
    private View mPhoneBookNoContactTip;
    private EditText mPhoneBookSearchEdit;
    private TextWatcher mPhoneBookSearchTextWatch;
    private ImageView mPhoneBookSearchClear;
    private ListView mPhoneBookSearchListView;
    private FrameLayout mPhoneBookSearchResultLayout;
    private View mPhoneBookSearchResultNull;
    private ComposeContactAdapter mPhoneBookSerchResultAdapter;
    private String mTitle = null;
    private Activity mActivity;
    private LinearLayout rootView;
    private boolean isSideBarNeedToShow;
    private String[] catalogs;
    /**
     * Created on the main thread, so its messages and posted runnables run there; SearchThread and
     * the empty-search path use it to touch views after background work.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_INPUT_METHOD:
                    ToolsForAll.ShowInputMethod(mActivity);
                    break;
            }
        }
    };
    private ViewStub mPermissionContent;
    /**
     * Search being run on the background thread; null when idle. Only read and written on the main
     * thread, in afterTextChanged and in the result runnable.
     */
    SearchThread handlingPhoneBookSearchThread = null;
    /**
     * Latest keystroke's search waiting for the running one to finish. A newer keystroke
     * overwrites it, so skipped keywords are never searched.
     */
    SearchThread pendingPhoneBookSearchThread = null;
    /**
     * Written by the background load handler and read by the main-thread refresh handler, which
     * runs after the refresh event is posted.
     */
    public ArrayList<ContactListItemModel> mSmsContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_all);
        GaTracker.getInstance().trackScreen(screenTag);
        mTitle = getIntent().getStringExtra(TAG_TITLE);
        EventBus.getDefault().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mActivity = this;
        // Views must be bound before initData, which toggles the progress bar and side bar.
        findView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Emptying the shared list means the next time this screen opens, initData finds it empty
        // and loads from the cache again.
        ContactDataManager.getInstance().clearExtraContacts();
    }

    private void findView() {
        mBackLayout = (LinearLayout) findViewById(R.id.sel_contact_all_back);
        mPhoneBookSearchEdit = (EditText) findViewById(R.id.search_contact_edit);
        mPhoneBookSearchTextWatch = new SearchTextWatcher();
        mPhoneBookSearchEdit.addTextChangedListener(mPhoneBookSearchTextWatch);
        mPhoneBookNoContactTip = findViewById(R.id.phonebook_no_contacts);
        mPhoneBookSearchResultNull = findViewById(R.id.phonebook_search_null);
        mPhoneBookSearchClear = (ImageView) findViewById(R.id.iv_search_clear);
        mPhoneBookContentLayout = (LinearLayout) findViewById(R.id.phonebook_content_layout);
        mPhoneBookDisplayLayout = (FrameLayout) findViewById(R.id.phonebook_content);
        mPhoneBookSearchResultLayout = (FrameLayout) findViewById(R.id.phonebook_search);
        mPhoneBookDisplayListView = (ListView) findViewById(R.id.phonebook_content_list);
        mPhoneBookDisplaySideBar = (NewContactsSideBar)findViewById(R.id.phonebook_content_sidebar);
        mPhoneBookSearchListView = (ListView) findViewById(R.id.phonebook_search_list);
        mPhoneBookDisplayProgressBar = (ProgressBar) findViewById(R.id.phonebook_progressBar);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        mBackLayout.setOnClickListener(this);
        initUiForPermission();
    }

    private void gotoOpenpermission() {
        // Works on the application's current foreground activity, not necessarily this instance.
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity.isPermissionDanied(Manifest.permission.READ_CONTACTS)) {
            boolean isPermissionForever = activity.isPermissionDaniedForever(Manifest.permission.READ_CONTACTS);
            // Only a permanent denial leads to system settings. Every other case asks for the
            // permission in the app.
            if (isPermissionForever) {
                PermissionManager.getInstance().openSettings(activity, "pick_contact");
            } else {
                openPermissionForRefresh();
            }
        } else {
            openPermissionForRefresh();
        }
    }

    private void initData() {
        // A non-empty shared list is shown at once. An empty one starts the background load, and
        // setListenerForAll runs later from the refresh handler.
        if (ContactDataManager.getInstance().getExtraContacts().size() == 0) {
            mPhoneBookDisplayProgressBar.setVisibility(View.VISIBLE);
            mPhoneBookDisplaySideBar.setVisibility(View.GONE);
            EventBus.getDefault().post(new LoadContactEvent());
        } else {
            setListenerForAll();
        }
    }

    private void initUiForPermission() {
        // The stub is inflated at most once, and only if contacts permission is denied when the
        // views are bound. Later calls do nothing once it exists.
        if (mPermissionContent == null) {
            boolean isPermissionDanied = isPermissionDanied(Manifest.permission.READ_CONTACTS);
            if (isPermissionDanied) {
                mPermissionContent = (ViewStub) findViewById(R.id.select_contact_permission);
                View permissionView = mPermissionContent.inflate();
                TextView mContactOpenpermission = permissionView.findViewById(R.id.id_contact_openpermission);
                String content = getString(R.string.permission_content_link);
                mContactOpenpermission.setText(content + ">>");
                mContactOpenpermission.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactsPermissionHelper.INSTANCE.requestContacts(
                                ContactsScene.Companion.fromIntent(getIntent()),
                                granted -> {
                                    if (granted) {
                                        // After the helper reports a grant, the runtime permission
                                        // flow or settings still run before contacts are reloaded.
                                        gotoOpenpermission();
                                    }
                                    return null;
                                });
                    }
                });
            }
        }
    }

    private void openPermissionForRefresh() {
        // Asks for both read and write contacts access. If they are not yet held, this returns
        // false and onSuccess later calls this method again, which then goes past the check.
        boolean isPermissionAllow = runWithPermission("select_contact", true, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                openPermissionForRefresh();
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean showGoSetting) {

            }
        });
        if (!isPermissionAllow) return;
        // Hides the permission panel and shows progress until the reload's refresh event comes
        // back through the load path.
        mPermissionContent.setVisibility(View.GONE);
        if (mPhoneBookDisplayProgressBar != null) {
            mPhoneBookDisplayProgressBar.setVisibility(View.VISIBLE);
        }
        // Contacts are reloaded off the main thread. A type 1 refresh event then starts the load
        // path again from the main thread.
        DTBackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DTApplication.getInstance().reloadContacts();
                EventBus.getDefault().post(new RefreshContactEvent().setType(1));
            }
        });
    }

    @SuppressWarnings("IncompatibleApi")
    private void setListenerForAll() {
        // Runs on every refresh, so it also handles a list that is still empty after loading: it
        // shows the no-contacts or permission tip instead of the list.
        if (ContactDataManager.getInstance().getExtraContacts().size() == 0) {
            showNoContactTip();
            mPhoneBookContentLayout.setVisibility(View.GONE);
            return;
        }
        mPhoneBookNoContactTip.setVisibility(View.GONE);
        mPhoneBookContentLayout.setVisibility(View.VISIBLE);
        mPhoneBookDisplayLayout.setVisibility(View.VISIBLE);
        mPhoneBookSearchResultLayout.setVisibility(View.GONE);
        //set contacts adapter
        if (mPhoneBookDisplayAdapter == null) {
            mPhoneBookDisplayAdapter = new ComposeContactAdapter(mActivity, ContactDataManager.getInstance().getExtraContacts());
            mPhoneBookDisplayAdapter.setKeyword(mTitle);
            mPhoneBookDisplayAdapter.setSideBar(mPhoneBookDisplaySideBar);
            mPhoneBookDisplayListView.setAdapter(mPhoneBookDisplayAdapter);
            mPhoneBookDisplayListView.setOnScrollListener(mPhoneBookDisplayAdapter);
            setFromWhichActivityForAdapter(mPhoneBookDisplayAdapter);
        }
        setSideBar(mPhoneBookDisplayAdapter, mPhoneBookDisplaySideBar, catalogs);
        // Clearing the box fires afterTextChanged with an empty keyword, which hides any old
        // search results and the clear button.
        mPhoneBookSearchEdit.setText("");
        mPhoneBookSearchEdit.setFocusable(true);            //enable getFocus for search edit
        mPhoneBookSearchEdit.setFocusableInTouchMode(true);
        mPhoneBookSearchEdit.requestFocus();
        mPhoneBookSearchEdit.requestFocusFromTouch();

        // Focus is given to the search box, but the keyboard is collapsed, so it only opens when
        // the box is tapped.
        ToolsForAll.CollapseSoftInputMethod(mActivity, mPhoneBookSearchEdit);

        mPhoneBookSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsForAll.showSoftInputMethod(mActivity, mPhoneBookSearchEdit);
            }
        });

        mPhoneBookSearchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ToolsForAll.hideSoftInputMethod(mActivity);
                    return true;
                }
                return false;
            }
        });

        mPhoneBookSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneBookSearchEdit.setText("");
                // The keyboard is shown 100 ms after the text is cleared, through the
                // SHOW_INPUT_METHOD message.
                mHandler.sendEmptyMessageDelayed(SHOW_INPUT_METHOD, 100);
            }
        });
        mPhoneBookDisplaySideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {

            public void onTouchingLetterChanged(String s) {
                // The star entry jumps to the top of the list instead of looking up a section.
                if (s.equals("✩")) {
                    mPhoneBookDisplayListView.setSelection(0);
                    return;
                }
                //该字母首次出现的位置
                int position = mPhoneBookDisplayAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mPhoneBookDisplayListView.setSelection(position);
                }

            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference between the window's root height and this layout's height is used
                // to detect the on-screen keyboard. For example, a root of 2000 and a layout of
                // 1300 give 700, over 100, so the side bar is hidden.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) { // Value should be less than keyboard's height
                    // INVISIBLE keeps the side bar's space in the layout while the keyboard is
                    // open.
                    mPhoneBookDisplaySideBar.setVisibility(View.INVISIBLE);
                } else {
                    // When the keyboard closes, the side bar comes back only if setSideBar decided
                    // it should be shown, so a short list never gets it.
                    if (isSideBarNeedToShow) {
                        mPhoneBookDisplaySideBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Shows the index side bar only for lists of at least 15 items whose catalog gives at least 3
     * index entries. For example, 14 contacts always hide it, and 40 contacts giving 2 index
     * entries also hide it. The choice is stored in isSideBarNeedToShow for the keyboard listener.
     */
    private void setSideBar(ContactSectionAdapter mAdapter, NewContactsSideBar mNewContactSideBar, String[] catalogs) {
        if (mAdapter.getCount() >= 15) {
            // This assigns the parameter, not the catalogs field.
            catalogs = DtUtil.getCatalogForSideBar(mAdapter);
            mNewContactSideBar.setCatalogs(catalogs);
            int indexBarNumber = DtUtil.getIndexBarNumber(catalogs);
            if (indexBarNumber >= 3) {
                mNewContactSideBar.setVisibility(View.VISIBLE);
                isSideBarNeedToShow = true;
            } else {
                mNewContactSideBar.setVisibility(View.GONE);
                isSideBarNeedToShow = false;
            }
        } else {
            mNewContactSideBar.setVisibility(View.GONE);
            isSideBarNeedToShow = false;
        }
    }


    private void showNoContactTip() {
        boolean isPermissionDanied = isPermissionDanied(Manifest.permission.READ_CONTACTS);
        // A denied permission shows the permission panel instead of the plain no-contacts tip.
        // That panel is the stub inflated by initUiForPermission.
        if (isPermissionDanied) {
            mPermissionContent.setVisibility(View.VISIBLE);
            mPhoneBookNoContactTip.setVisibility(View.GONE);
        } else {
            if (mPhoneBookNoContactTip.getVisibility() != View.VISIBLE) {
                mPhoneBookNoContactTip.setVisibility(View.VISIBLE);
            }
            // the permission stub is only inflated when the permission was denied
            if (mPermissionContent != null) {
                mPermissionContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs off the main thread because reading the cache may be slow. It hands the result to the
     * main-thread handler through mSmsContact.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleLoadContactEvent(LoadContactEvent event) {
        mSmsContact = ContactDbManager.loadMsgComposeSmsListFromCache();
        EventBus.getDefault().post(new RefreshContactEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshContactEvent(RefreshContactEvent event) {
        // Type 1 is posted after a permission grant and contact reload. It starts the load path
        // again, whatever the cache holds. Any other type comes from the load path and installs
        // the loaded list.
        if (event.getType() == 1) {
            EventBus.getDefault().post(new LoadContactEvent());
        } else {
            // The loaded list replaces the shared list, and the existing adapter, if any, is
            // pointed at it before the views are rebuilt.
            ContactDataManager.getInstance().replaceExtraContacts(mSmsContact);
            if (mPhoneBookDisplayAdapter != null) {
                mPhoneBookDisplayAdapter.setContactList(ContactDataManager.getInstance().getExtraContacts());
                mPhoneBookDisplayAdapter.notifyDataSetChanged();
            }
            setListenerForAll();
            // Hidden only here, after setListenerForAll, so the spinner stays up through the whole
            // load.
            mPhoneBookDisplayProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked contact is passed back to this screen's caller, and this screen closes.
        if (resultCode == RESULT_OK) {
            ContactListItemModel model = (ContactListItemModel) data.getSerializableExtra("ContactModel");
            Intent intent = new Intent();
            intent.putExtra("ContactModel", model);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sel_contact_all_back) {
            finish();
        }
    }

    /**
     * Turns each text change into a search request. It keeps one search running and one pending,
     * so fast typing does not queue a background job per key.
     */
    public class SearchTextWatcher implements TextWatcher {
        public String keyword;
        /**
         * Captured once when the watcher is created in findView. Every search runs against this
         * list reference, not against a later call to getExtraContacts.
         */
        public ArrayList<ContactListItemModel> contacts = ContactDataManager.getInstance().getExtraContacts();

        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString().trim();
            // An empty keyword cancels the pending search. The result layout is hidden by a
            // runnable that goes through the background thread and back to the main handler.
            if (keyword == null || keyword.length() == 0) {
                pendingPhoneBookSearchThread = null;
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPhoneBookSearchResultLayout.setVisibility(View.GONE);
                                mPhoneBookSearchClear.setVisibility(View.GONE);
                                mPhoneBookDisplayLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            } else {
                // Example: typing "a", "ab", "abc" quickly starts "a", makes "ab" pending, then
                // replaces it with "abc". When "a" finishes, "abc" runs, and "ab" is never
                // searched.
                pendingPhoneBookSearchThread = new SearchThread(keyword, contacts);

                // Starts right away only when no search is running. Otherwise the running search's
                // result runnable starts the pending one.
                if (handlingPhoneBookSearchThread == null) {
                    handlingPhoneBookSearchThread = pendingPhoneBookSearchThread;
                    pendingPhoneBookSearchThread = null;
                    DTBackgroundThread.getInstance().post(handlingPhoneBookSearchThread);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * A single search job: matching runs on the background thread, then the results are shown on
     * the main thread. That main-thread step also starts the next pending search.
     */
    public class SearchThread implements Runnable {
        public String keyword;
        public ArrayList<ContactListItemModel> contacts;

        public SearchThread(String keyword, ArrayList<ContactListItemModel> contacts) {
            this.keyword = keyword;
            this.contacts = contacts;
        }

        public ArrayList<ContactListItemModel> results;

        @Override
        public void run() {
            // Matching runs on the background thread. All view changes below are posted to the
            // main thread.
            results = ContactDbManager.getMatchedContactList(contacts, keyword);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPhoneBookSearchClear.setVisibility(View.VISIBLE);
                    mPhoneBookDisplayLayout.setVisibility(View.GONE);
                    mPhoneBookSearchResultLayout.setVisibility(View.VISIBLE);
                    // An empty result shows the no-results view instead of an empty list.
                    if (results.size() == 0) {
                        mPhoneBookSearchListView.setVisibility(View.GONE);
                        mPhoneBookSearchResultNull.setVisibility(View.VISIBLE);
                    } else {
                        mPhoneBookSearchResultNull.setVisibility(View.GONE);
                        mPhoneBookSearchListView.setVisibility(View.VISIBLE);
                        // The result adapter is created from the first non-empty result and reused
                        // after that with each new list.
                        if (mPhoneBookSerchResultAdapter == null) {
                            mPhoneBookSerchResultAdapter = new ComposeContactAdapter(mActivity, results);
                            mPhoneBookSerchResultAdapter.setKeyword(mTitle);
                            mPhoneBookSearchListView.setAdapter(mPhoneBookSerchResultAdapter);
                            setFromWhichActivityForAdapter(mPhoneBookSerchResultAdapter);
                        } else {
                            mPhoneBookSerchResultAdapter.setContactList(results);
                            mPhoneBookSerchResultAdapter.notifyDataSetChanged();
                        }
                    }
                    // This handoff runs on the main thread, the same thread as afterTextChanged,
                    // so the two search fields are never changed at the same time. Without it, a
                    // pending search would never start.
                    if (pendingPhoneBookSearchThread != null) {
                        handlingPhoneBookSearchThread = pendingPhoneBookSearchThread;
                        pendingPhoneBookSearchThread = null;
                        DTBackgroundThread.getInstance().post(handlingPhoneBookSearchThread);
                    } else {
                        handlingPhoneBookSearchThread = null;
                    }
                }
            });
        }
    }

    private void setFromWhichActivityForAdapter(ComposeContactAdapter mAdapter) {
        // The -1 default means no extra was given, and the adapter's selected index is then left
        // alone.
        int formWhichActivity = getIntent().getIntExtra(TAG_FROM_WHICH_ACTIVITY, -1);
        if (formWhichActivity != -1) {
            mAdapter.setSelectedIndex(formWhichActivity);
        }
    }
}
