/*
 * Runs a two-page contact picker in a ViewPager: page 0 shows contacts from
 * ContactDataManager.getAllContacts, and page 1 shows phone-book contacts read from the
 * ContactDbManager cache. Phone-book loading is event driven. loadData posts LoadContactEvent.
 * handleLoadContactEvent fills mSystemContactList on an EventBus background thread and posts
 * RefreshContactEvent. handleRefreshContactEvent then hands that list to ContactDataManager and
 * rebuilds the page on the main thread. When the manager has not finished reading system contacts,
 * a broadcast receiver waits for CONTACT_REFRESH_COMPLETE before calling loadData. Each page has a
 * search box whose TextWatcher runs at most one background search at a time, keeping only the
 * newest keyword pending, and posts results back through mHandler.
 */
package me.core.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.functions.Function1;
import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import guide.ContactsPermissionHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.core.app.im.adapter.ComposeContactAdapter;
import me.core.app.im.adapter.ContactPickerAdapter;
import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.LoadContactEvent;
import me.core.app.im.event.RefreshContactEvent;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

import app.callhistory.db.ContactDbManager;

/**
 * Two-page contact picker: page 0 lists Elrania contacts (ElraniaTab), page 1 lists phone-book
 * contacts (AllTab). Each page has its own list, search box, search results and side index.
 */
public class KeypadSelectContactActivity extends DTActivity implements View.OnClickListener {
    private final String tag = "KeypadSelectContactActivity";
    /**
     * Tab identifiers stored in tabStatus; the only reader is handleRefreshContactEvent, which
     * rebuilds the phone-book list only while tabStatus equals AllTab.
     */
    private static int ElraniaTab = 1;
    private static int AllTab = 2;

    /**
     * Starts as AllTab, matching the page that onCreate selects first; switchToElraniaTab and
     * switchToPhoneBookTab overwrite it.
     */
    private int tabStatus = AllTab;

    /**
     * Set by setSideBar to record whether each side index qualified for display; the keyboard
     * layout listener reads them to decide which index bars to show again once the keyboard
     * closes.
     */
    private boolean isElraniaListNeedToShow;
    private boolean isPhonebookListNeedToShow;

    private EditText mElraniaSearchEdit;
    /**
     * One list instance reused for the lifetime of the activity: setListenerForElraniaTab clears
     * and refills it, then hands it to mElraniaDisplayAdapter.
     */
    private ArrayList<ContactListItemModel> mElraniaContactList = new ArrayList<ContactListItemModel>();
    private ContactPickerAdapter mElraniaDisplayAdapter;
    private LinearLayout mElraniaLayout;

    private ListView mElraniaDisplayListView;
    private ListView mPhoneBookDisplayListView;
    private View mElraniaNoContact;
    private View mPhoneBookNoContact;
    private View mElraniaSearchResultNull;
    private View mPhoneBookSearchResultNull;
    private View mPermissionContent;

    private LinearLayout mElraniaContentLayout;
    private FrameLayout mElraniaDisplayLayout;
    private FrameLayout mElraniaSearchResultLayout;
    private NewContactsSideBar mElraniaDisplaySideBar;
    private ImageView mElraniaSearchClear;
    private String[] catalogsElrania;

    private Button mBackBtn;
    private RadioButton mElraniaTagTv;
    private RadioButton mPhoneBookTagTv;

    private ViewPager mViewPager;
    private InnerPageAdapter mInnerPageAdapter;
    private List<LinearLayout> mLayoutList;
    private LinearLayout mPhoneBookLayout;

    private EditText mPhoneBookSearchEdit;
    private ProgressBar mPhoneBookDisplayProgressBar;
    private LinearLayout mPhoneBookContentLayout;
    private FrameLayout mPhoneBookDisplayLayout;
    private FrameLayout mPhoneBookSearchResultLayout;
    private NewContactsSideBar mPhoneBookDisplaySideBar;
    private String[] catalogsPhoneBook;
    private ImageView mPhoneBookSearchClear;
    /**
     * Written on an EventBus background thread by handleLoadContactEvent and read on the main
     * thread by handleRefreshContactEvent and setListenerForPhoneBookTab; onDestroy clears it and
     * sets it to null.
     */
    private ArrayList<ContactListItemModel> mSystemContactList;
    private ContactPickerAdapter mElraniaSerchResultAdapter;
    private ComposeContactAdapter mPhoneBookSerchResultAdapter;
    private ComposeContactAdapter mPhoneBookDisplayAdapter;
    private Activity mActivity;
    private TextWatcher mElraniaSearchTextWatch;
    private TextWatcher mPhoneBookSearchTextWatch;
    private View blueLine1;
    private View blueLine2;


    /**
     * Non-null only while registered; registerSystemLoadCompleteReceiver creates it on demand and
     * unregisterSystemLoadCompleteReceiver nulls it, so onDestroy can call the unregister method
     * without checking.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Message code the search-clear buttons send with a 100 or 200 ms delay, so the keyboard
     * reopens after the emptied text has been handled.
     */
    private static final int SHOW_INPUT_METHOD = 1;

    public KeypadSelectContactActivity() {
        super();
    }


    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, the
     * main thread, so every Runnable posted here from search threads runs where views may be
     * touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_INPUT_METHOD:
                    ToolsForAll.ShowInputMethod(KeypadSelectContactActivity.this);
                    break;
            }
        }
    };

    /**
     * Inflates page 0 detached from any parent (root null) because InnerPageAdapter adds it to the
     * ViewPager later; the search watcher is attached here, before any list has been loaded.
     */
    private void initUiForElraniaTab() {
        mElraniaLayout = (LinearLayout) LayoutInflater.from(KeypadSelectContactActivity.this).inflate(R.layout.keypad_contacts_call_elrania_content_layout, null);
        mElraniaNoContact = mElraniaLayout.findViewById(R.id.messages_compose_no_contacts);

        mElraniaContentLayout = (LinearLayout) mElraniaLayout.findViewById(R.id.call_elrania_content_layout);
        mElraniaSearchEdit = (EditText) mElraniaContentLayout.findViewById(R.id.search_contact_edit);
        mElraniaSearchTextWatch = new ElraniaSearchWatcher();
        mElraniaSearchEdit.addTextChangedListener(mElraniaSearchTextWatch);

        mElraniaSearchResultNull = mElraniaContentLayout.findViewById(R.id.call_elrania_search_null);
        mElraniaSearchClear = (ImageView) mElraniaContentLayout.findViewById(R.id.iv_search_clear);

        mElraniaDisplayLayout = (FrameLayout) mElraniaContentLayout.findViewById(R.id.call_elrania_content);
        mElraniaSearchResultLayout = (FrameLayout) mElraniaContentLayout.findViewById(R.id.call_elrania_search);
        mElraniaDisplayListView = (ListView) mElraniaContentLayout.findViewById(R.id.call_elrania_content_list);
        mElraniaDisplaySideBar = (NewContactsSideBar) mElraniaContentLayout.findViewById(R.id.call_elrania_content_sidebar);
        mElraniaSearchListView = (ListView) mElraniaContentLayout.findViewById(R.id.call_elrania_search_list);
    }

    /**
     * Inflates page 1 the same way and then wires the permission link, which lives in this page's
     * layout, so initUiForPermission must run after mPermissionContent has been found.
     */
    private void initUiForPhoneBookTab() {
        mPhoneBookLayout = (LinearLayout) LayoutInflater.from(KeypadSelectContactActivity.this).inflate(R.layout.keypad_contacts_call_phonebook_content_layout, null);
        mPhoneBookNoContact = mPhoneBookLayout.findViewById(R.id.messages_compose_no_contacts);
        mPermissionContent = mPhoneBookLayout.findViewById(R.id.contacts_main_number_permissionforbid);

        mPhoneBookContentLayout = (LinearLayout) mPhoneBookLayout.findViewById(R.id.call_phonebook_content_layout);
        mPhoneBookSearchEdit = (EditText) mPhoneBookContentLayout.findViewById(R.id.search_contact_edit);
        mPhoneBookSearchTextWatch = new PhoneBookSearchWatcher();
        mPhoneBookSearchEdit.addTextChangedListener(mPhoneBookSearchTextWatch);

        mPhoneBookDisplayProgressBar = (ProgressBar) mPhoneBookContentLayout.findViewById(R.id.call_phonebook_progressBar);
        mPhoneBookSearchResultNull = mPhoneBookContentLayout.findViewById(R.id.call_phonebook_search_null);
        mPhoneBookSearchClear = (ImageView) mPhoneBookContentLayout.findViewById(R.id.iv_search_clear);

        mPhoneBookDisplayLayout = (FrameLayout) mPhoneBookContentLayout.findViewById(R.id.call_phonebook_content);
        mPhoneBookSearchResultLayout = (FrameLayout) mPhoneBookContentLayout.findViewById(R.id.call_phonebook_search);
        mPhoneBookDisplayListView = (ListView) mPhoneBookContentLayout.findViewById(R.id.call_phonebook_content_list);
        mPhoneBookDisplaySideBar = (NewContactsSideBar) mPhoneBookContentLayout.findViewById(R.id.call_phonebook_content_sidebar);
        mPhoneBookSearchListView = (ListView) mPhoneBookContentLayout.findViewById(R.id.call_phonebook_search_list);
        mPhoneBookSearchResultNull = (TextView) mPhoneBookContentLayout.findViewById(R.id.call_phonebook_search_null);
        initUiForPermission();
    }

    /**
     * The link text is the permission string resource followed by ">>".
     */
    private void initUiForPermission() {
        TextView openPermission = (TextView) mPermissionContent.findViewById(R.id.id_contact_openpermission);
        openPermission.setText(getString(R.string.permission_content_link) + ">>");
        openPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback must return a Unit for the Kotlin function type; only a true result
                // goes on to gotoOpenpermission.
                ContactsPermissionHelper.requestContacts(ContactsScene.Call, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean) {
                        if (aBoolean) {
                            gotoOpenpermission();
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Checks READ_CONTACTS on whatever activity DTApplication reports as current, not on this
     * instance.
     */
    private void gotoOpenpermission() {
        // 检测联系人权限
        DTActivity dtActivity = DTApplication.getInstance().getCurrentActivity();
        // Three outcomes: permission not denied, go straight to refresh; denied forever, the
        // system dialog can no longer appear, so app settings are opened; denied but still
        // askable, openPermissionForRefresh asks again.
        if (!dtActivity.isPermissionDanied(Manifest.permission.READ_CONTACTS)) {
            openPermissionForRefresh();
        } else {
            if (dtActivity.isPermissionDaniedForever(Manifest.permission.READ_CONTACTS)) {
                PermissionManager.getInstance().openSettings(dtActivity, "main_dail");
            } else {
                openPermissionForRefresh();
            }
        }
    }

    private void openPermissionForRefresh() {
        // When runWithPermission returns false the method stops here; the success callback calls
        // this method again, and the UI reset and reload below run only on a pass where
        // runWithPermission returned true.
        if (!DTApplication.getInstance().getCurrentActivity().runWithPermission("maincontent_contact", true, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                openPermissionForRefresh();
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean flag) {

            }
        })) {
            return;
        }
        // Hides the permission panel and shows both content areas plus the phone-book spinner;
        // handleRefreshContactEvent hides the spinner again once data arrives.
        mPermissionContent.setVisibility(View.GONE);
        mElraniaContentLayout.setVisibility(View.VISIBLE);
        mPhoneBookContentLayout.setVisibility(View.VISIBLE);
        mPhoneBookNoContact.setVisibility(View.GONE);
        if (null != mPhoneBookDisplayProgressBar) {
            mPhoneBookDisplayProgressBar.setVisibility(View.VISIBLE);
        }
        // The contact reload runs on DTBackgroundThread, and loadData follows it on that thread,
        // so the event chain starts only after reloadContacts returns.
        DTBackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DTApplication.getInstance().reloadContacts();
                loadData();
            }
        });
    }

    /**
     * Starts the two-event chain; no data is read here, so it may be called from any thread,
     * including the receiver and background runnables.
     */
    private void loadData() {
        //刷新系统通讯录
        EventBus.getDefault().post(new LoadContactEvent());
        TZLog.i(tag, "loadData===");
    }

    /**
     * BACKGROUND mode keeps the cache read off the main thread; the loaded list is kept in a field
     * because the next handler runs on another thread and takes no payload from
     * RefreshContactEvent.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleLoadContactEvent(LoadContactEvent loadContactEvent) {
        mSystemContactList = ContactDbManager.loadMsgComposeSmsListFromCache();
        EventBus.getDefault().post(new RefreshContactEvent());
        TZLog.i(tag, "onEventBackgroundThread===");
    }

    /**
     * Runs on the main thread because it changes views; it is the only place the phone-book
     * spinner is hidden after a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshContactEvent(RefreshContactEvent refreshContactEvent) {
        TZLog.i(tag, "onEventMainThread===");
        // Makes the freshly loaded list the manager's extra contacts, which switchToPhoneBookTab
        // checks for size and the phone-book search copies through copyContacts.
        ContactDataManager.getInstance().replaceExtraContacts(mSystemContactList);

        if (tabStatus == AllTab) {
            setListenerForPhoneBookTab(true);
        }
        // Hidden even when page 0 is showing, so the spinner does not stay on for a later switch
        // to page 1.
        mPhoneBookDisplayProgressBar.setVisibility(View.GONE);
    }


    /**
     * Looks up the header controls in the activity layout; the two radio buttons and the back
     * button share this activity's onClick.
     */
    private void findView() {
        mBackBtn = (Button) findViewById(R.id.keypad_select_contact_back_btn);
        mElraniaTagTv = (RadioButton) findViewById(R.id.keypad_select_contact_elrania_tv);
        mPhoneBookTagTv = (RadioButton) findViewById(R.id.keypad_select_contact_phonebook_tv);

        mElraniaTagTv.setOnClickListener(this);
        mPhoneBookTagTv.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        blueLine1 = findViewById(R.id.blue_line_1);
        blueLine2 = findViewById(R.id.blue_line_2);
    }


    /**
     * Order matters: EventBus registration comes first so no contact event is missed, both pages
     * are inflated before being added to mLayoutList, whose order fixes page 0 and page 1, and the
     * adapter is both the pager's adapter and its page listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_contact);
        GaTracker.getInstance().trackScreen("KeypadSelectContactActivity");
        mActivity =KeypadSelectContactActivity.this;

        findView();

        mViewPager = (ViewPager) findViewById(R.id.keypad_contact_viewpager);
        mLayoutList = new ArrayList<LinearLayout>();
        initUiForElraniaTab();
        initUiForPhoneBookTab();
        mLayoutList.add(mElraniaLayout);
        mLayoutList.add(mPhoneBookLayout);
        mInnerPageAdapter = new InnerPageAdapter(mLayoutList);
        mViewPager.setAdapter(mInnerPageAdapter);
        mViewPager.setOnPageChangeListener(mInnerPageAdapter);
        // The page-change listener is already attached, so moving from page 0 to page 1 before the
        // first layout fires onPageSelected(1) and loads the phone-book tab at start-up. The
        // Elrania tab is only filled when page 0 is selected.
        mViewPager.setCurrentItem(1, false);
        // ADJUST_RESIZE makes the content view shrink when the keyboard opens, which
        // setKeyboardListener relies on to detect the keyboard; STATE_ALWAYS_HIDDEN keeps it
        // closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setKeyboardListener();
    }

    /**
     * Undoes what onCreate and the loaders set up: the EventBus registration, the loaded
     * phone-book list, the extra contacts handed to ContactDataManager, and any receiver still
     * waiting for the load-complete broadcast.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != mSystemContactList) {
            mSystemContactList.clear();
            mSystemContactList = null;
        }
        ContactDataManager.getInstance().clearExtraContacts();
        unregisterSystemLoadCompleteReceiver();
    }

    /**
     * When a child activity returns RESULT_OK, its "ContactModel" extra is copied into a fresh
     * Intent and returned to this activity's caller, and the picker closes; any other result
     * leaves the picker open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ContactListItemModel contactModel = (ContactListItemModel) data.getSerializableExtra("ContactModel");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ContactModel", contactModel);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Used when ContactDataManager has not yet read system contacts; the receiver is registered on
     * the application context, which is why onDestroy must unregister it.
     */
    private void registerSystemLoadCompleteReceiver() {
        TZLog.i(tag, "registerSystemLoadCompleteReceiver");
        if (null == mReceiver) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver is one-shot: it unregisters itself before starting loadData, so
                    // repeated broadcasts do not reload again.
                    if (BroadcastAction.CONTACT_REFRESH_COMPLETE.equals(intent.getAction())) {
                        TZLog.i(tag, " system contacts load complete");
                        unregisterSystemLoadCompleteReceiver();
                        loadData();
                    }
                }
            };
        }
        DTApplication.getInstance().registerReceiver(mReceiver, new IntentFilter(BroadcastAction.CONTACT_REFRESH_COMPLETE));
    }

    /**
     * Safe to call repeatedly: after the first call mReceiver is null and later calls only log.
     */
    private void unregisterSystemLoadCompleteReceiver() {
        TZLog.i(tag, "unregisterSystemLoadCompleteReceiver");
        if (null != mReceiver) {
            DTApplication.getInstance().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Called from onResume, so it also runs when the user comes back from system settings.
     */
    private void checkPermission() {
        //如果没有权限去开启
        if (isPermissionDanied(Manifest.permission.READ_CONTACTS)) {
            //显示提示信息
            mPermissionContent.setVisibility(View.VISIBLE);
            //隐藏无数据提示
            mPhoneBookNoContact.setVisibility(View.GONE);
        } else {
            // The permission panel being visible means the list was previously blocked; now that
            // permission is granted, the panel is hidden and a full reload starts.
            if (mPermissionContent.getVisibility() == View.VISIBLE) {
                mPermissionContent.setVisibility(View.GONE);
                openPermissionForRefresh();
            }
        }
    }

    /**
     * Treats the root view's height gap as keyboard state: with a 1920-pixel window and a
     * 1200-pixel activity root the gap is 720, above 100, so both side indexes hide; when the gap
     * drops back, each index reappears only if its NeedToShow flag is set.
     */
    private void setKeyboardListener() {
        final View activityRootView = findViewById(R.id.view_root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                        if (heightDiff > 100) {
                            // 键盘弹出
                            mElraniaDisplaySideBar.setVisibility(View.INVISIBLE);
                            mPhoneBookDisplaySideBar.setVisibility(View.INVISIBLE);
                        } else {
                            // 键盘收起
                            if (isElraniaListNeedToShow) {
                                mElraniaDisplaySideBar.setVisibility(View.VISIBLE);
                            }
                            if (isPhonebookListNeedToShow) {
                                mPhoneBookDisplaySideBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Decides index-bar visibility from the adapter's item count and records the outcome in the
     * flag for that adapter's page; the catalogs argument is not read.
     */
    private void setSideBar(ContactSectionAdapter contactSectionAdapter, NewContactsSideBar newContactsSideBar, String[] catalogs) {
        boolean needShowIndexBar;
        // listView的item数量如果大于等于15项才显示索引栏
        if (contactSectionAdapter.getCount() >= 15) {
            // Reached only with 15 or more items; the catalog tags are set on the bar even when
            // the bar then stays hidden.
            String[] insertTags = DtUtil.getCatalogForSideBar(contactSectionAdapter);
            newContactsSideBar.setCatalogs(insertTags);
            // For example, 20 contacts whose tags give DtUtil.getIndexBarNumber a value of 2 keep
            // the bar GONE; a value of 3 or more shows it.
            if (DtUtil.getIndexBarNumber(insertTags) >= 3) {
                newContactsSideBar.setVisibility(View.VISIBLE);
                needShowIndexBar = true;
            } else {
                needShowIndexBar = false;
                newContactsSideBar.setVisibility(View.GONE);
            }
        } else {
            needShowIndexBar = false;
            newContactsSideBar.setVisibility(View.GONE);
        }

        // The adapter's type selects which flag is written: ContactPickerAdapter is page 0,
        // ComposeContactAdapter is page 1.
        if (contactSectionAdapter instanceof ContactPickerAdapter) {
            isElraniaListNeedToShow = needShowIndexBar;

        } else if (contactSectionAdapter instanceof ComposeContactAdapter) {
            isPhonebookListNeedToShow = needShowIndexBar;
        }
    }


    /**
     * Rebuilds page 0 from the manager's current contacts each time the page is selected,
     * resetting the search box and reattaching all listeners.
     */
    private void setListenerForElraniaTab() {
        TZLog.d(tag, "setListenerForElraniaTab");
        // Clear and copy rather than reassign, because mElraniaDisplayAdapter may already hold
        // this list instance.
        mElraniaContactList.clear();
        ArrayList<ContactListItemModel> tmpModels = ContactDataManager.getInstance().getAllContacts();
        for (ContactListItemModel contactListItemModel : tmpModels) {
            mElraniaContactList.add(contactListItemModel);
        }

        // With no contacts the method returns before any adapter or listener is set, so the search
        // box and side bar stay unwired until a later call finds contacts.
        if (mElraniaContactList.size() == 0) {
            mElraniaContentLayout.setVisibility(View.GONE);
            mElraniaNoContact.setVisibility(View.VISIBLE);
            return;
        } else {
            mElraniaNoContact.setVisibility(View.GONE);
            mElraniaContentLayout.setVisibility(View.VISIBLE);
            mElraniaDisplayLayout.setVisibility(View.VISIBLE);
            mElraniaSearchResultLayout.setVisibility(View.GONE);

            // Clearing the text fires ElraniaSearchWatcher with an empty keyword, which restores
            // the full-list layout; focus is then taken and the keyboard collapsed so it does not
            // pop up on a tab switch.
            mElraniaSearchEdit.setText("");
            mElraniaSearchEdit.setFocusable(true);
            mElraniaSearchEdit.setFocusableInTouchMode(true);
            mElraniaSearchEdit.requestFocus();
            mElraniaSearchEdit.requestFocusFromTouch();
            ToolsForAll.CollapseSoftInputMethod(this, mElraniaSearchEdit);
            TZLog.d(tag, "setListenerForElraniaTab, mElraniaDisplayAdapter:" + mElraniaDisplayAdapter);
            // The adapter is created once and then only given the refilled list, so scroll
            // listener and side bar are bound a single time.
            if (null == mElraniaDisplayAdapter) {
                mElraniaDisplayAdapter = new ContactPickerAdapter(mActivity, mElraniaContactList);
                mElraniaDisplayAdapter.setSideBar(mElraniaDisplaySideBar);
                mElraniaDisplayListView.setAdapter(mElraniaDisplayAdapter);
                mElraniaDisplayListView.setOnScrollListener(mElraniaDisplayAdapter);
                mElraniaDisplayAdapter.notifyDataSetChanged();
            } else {
                mElraniaDisplayAdapter.updateContacts(mElraniaContactList);
                mElraniaDisplayAdapter.notifyDataSetChanged();
            }

            setSideBar(mElraniaDisplayAdapter, mElraniaDisplaySideBar, catalogsElrania);

            // These listeners are set again on every call; each setter replaces the previous
            // listener rather than adding one.
            mElraniaSearchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToolsForAll.showSoftInputMethod(mActivity, mElraniaSearchEdit);
                }
            });

            mElraniaSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ToolsForAll.hideSoftInputMethod(mActivity);
                        return true;
                    }
                    return false;
                }
            });


            // Clearing the text restores the full list through the watcher; the delayed message
            // then reopens the keyboard 100 ms later.
            mElraniaSearchClear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mElraniaSearchEdit.setText("");
                    mHandler.sendEmptyMessageDelayed(SHOW_INPUT_METHOD, 100);
                }
            });

            // The star entry jumps to the top; any other entry's first character is looked up as a
            // section, and -1 means no matching section, so the list does not move.
            mElraniaDisplaySideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    if (s.equals("✩")) {
                        mElraniaDisplayListView.setSelection(0);
                        return;
                    }
                    int position = mElraniaDisplayAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mElraniaDisplayListView.setSelection(position);
                    }
                }
            });
        }
    }

    /**
     * The two tab buttons only move the pager; the tab contents are switched by onPageSelected, so
     * swiping and tapping share one path.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.keypad_select_contact_back_btn) {
            finish();
        } else if (viewId == R.id.keypad_select_contact_elrania_tv) {
            mViewPager.setCurrentItem(0, true);
        } else if (viewId == R.id.keypad_select_contact_phonebook_tv) {
            mViewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Builds page 1 from mSystemContactList; forceRefresh true always creates a new adapter, which
     * handleRefreshContactEvent needs because a reload replaces the list object, while false keeps
     * an existing adapter.
     */
    private void setListenerForPhoneBookTab(boolean forceRefresh) {
        // Once system contacts are read, an empty or missing list means no contacts: the content
        // hides and the no-contact view appears unless the permission panel already explains why.
        if (ContactDataManager.getInstance().isSystemContactsRead()) {
            if (null == mSystemContactList || mSystemContactList.size() == 0) {
                mPhoneBookContentLayout.setVisibility(View.GONE);
                if (mPermissionContent.getVisibility() != View.VISIBLE) {
                    mPhoneBookNoContact.setVisibility(View.VISIBLE);
                    TZLog.i(tag, "setListenerForPhoneBookTab" + "==VISIBLE");
                }
                return;
            }
        } else {
            // While the manager is still reading, the spinner shows only if there is nothing to
            // display yet.
            if (null != mSystemContactList && mSystemContactList.size() > 0) {
                mPhoneBookDisplayProgressBar.setVisibility(View.GONE);
                TZLog.i(tag, "mPhoneBookDisplayProgressBar＝＝visible");
            } else {
                mPhoneBookDisplayProgressBar.setVisibility(View.VISIBLE);
            }
        }

        mPhoneBookNoContact.setVisibility(View.GONE);
        mPhoneBookContentLayout.setVisibility(View.VISIBLE);
        mPhoneBookDisplayLayout.setVisibility(View.VISIBLE);
        mPhoneBookSearchResultLayout.setVisibility(View.GONE);
        // Clearing the text fires PhoneBookSearchWatcher with an empty keyword, which switches
        // back from search results to the full list.
        mPhoneBookSearchEdit.setText("");
        mPhoneBookSearchEdit.setFocusable(true);
        mPhoneBookSearchEdit.setFocusableInTouchMode(true);
        mPhoneBookSearchEdit.requestFocus();
        mPhoneBookSearchEdit.requestFocusFromTouch();
        ToolsForAll.CollapseSoftInputMethod(this, mPhoneBookSearchEdit);

        // Example: after a reload, handleRefreshContactEvent passes true, so a new
        // ComposeContactAdapter wraps the new list; a plain tab switch passes false and reuses the
        // adapter if one exists.
        if (forceRefresh) {
            mPhoneBookDisplayAdapter = new ComposeContactAdapter(mActivity, mSystemContactList);
            mPhoneBookDisplayListView.setAdapter(mPhoneBookDisplayAdapter);
        } else {
            if (null == mPhoneBookDisplayAdapter) {
                mPhoneBookDisplayAdapter = new ComposeContactAdapter(mActivity, mSystemContactList);
                mPhoneBookDisplayListView.setAdapter(mPhoneBookDisplayAdapter);
            }
        }

        // Side bar and scroll listener are rebound on every call because the adapter may have just
        // been replaced.
        mPhoneBookDisplayAdapter.setSideBar(mPhoneBookDisplaySideBar);
        mPhoneBookDisplayListView.setOnScrollListener(mPhoneBookDisplayAdapter);

        setSideBar(mPhoneBookDisplayAdapter, mPhoneBookDisplaySideBar, catalogsPhoneBook);

        // Same listener set as page 0, replaced on each call; the clear button's keyboard delay
        // here is 200 ms.
        mPhoneBookSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolsForAll.showSoftInputMethod(mActivity, mPhoneBookSearchEdit);
            }
        });

        mPhoneBookSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
            public void onClick(View v) {
                mPhoneBookSearchEdit.setText("");
                mHandler.sendEmptyMessageDelayed(SHOW_INPUT_METHOD, 200);


            }
        });
        // Star jumps to the top; other letters map through the adapter's sections, and -1 leaves
        // the position unchanged.
        mPhoneBookDisplaySideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (s.equals("✩")) {
                    mPhoneBookDisplayListView.setSelection(0);
                    return;
                }
                int position = mPhoneBookDisplayAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mPhoneBookDisplayListView.setSelection(position);
                }
            }
        });
    }

    /**
     * Result lists for each page's search, found during page inflation and filled only by the
     * search threads.
     */
    private ListView mElraniaSearchListView;
    private ListView mPhoneBookSearchListView;

    /**
     * Serves the two inflated page layouts and also listens for page changes, turning a selected
     * index into a tab switch.
     */
    public class InnerPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public List pageViews;

        public InnerPageAdapter(List pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's view is its own key object, which is why isViewFromObject compares by
            // identity.
            View view = (View) pageViews.get(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageSelected(int position) {
            // Index 0 is the Elrania page and 1 the phone-book page, following the order in which
            // onCreate filled mLayoutList.
            if (position == 0) {
                switchToElraniaTab();
            } else if (position == 1) {
                switchToPhoneBookTab();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }


        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Hides the keyboard, marks page 0 active, refills its list and updates the radio buttons and
     * the blue indicator line.
     */
    private void switchToElraniaTab() {
        // 切换界面 隐藏软件盘
        ToolsForAll.hideSoftInputMethod(this.mActivity);
        tabStatus = ElraniaTab;
        // The content layout is set in initUiForElraniaTab, so a null value means the page has not
        // been inflated yet.
        if (mElraniaContentLayout == null) {
            initUiForElraniaTab();
        }
        setListenerForElraniaTab();

        mElraniaTagTv.setChecked(true);
        mPhoneBookTagTv.setChecked(false);
        blueLine1.setVisibility(View.VISIBLE);
        blueLine2.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks page 1 active and either shows existing data or starts or awaits a load; the header
     * state is updated either way.
     */
    private void switchToPhoneBookTab() {
        // 切换界面 隐藏软件盘
        ToolsForAll.hideSoftInputMethod(this.mActivity);
        tabStatus = AllTab;
        if (mPhoneBookContentLayout == null) {
            initUiForPhoneBookTab();
        }
        TZLog.d(tag, "switchToPhoneBookTab, size:" + ContactDataManager.getInstance().getExtraContacts().size());
        // No extra contacts in the manager means this activity has not loaded a list yet, so the
        // spinner is shown and loading begins.
        if (ContactDataManager.getInstance().getExtraContacts().size() == 0) {
            TZLog.d(tag, " set progress bar to visible");
            mPhoneBookDisplayProgressBar.setVisibility(View.VISIBLE);
            // If the manager has already read system contacts, the cache can be loaded now;
            // otherwise the receiver waits for CONTACT_REFRESH_COMPLETE and calls loadData then.
            if (ContactDataManager.getInstance().isSystemContactsRead()) {
                loadData();
            } else {
                registerSystemLoadCompleteReceiver();
            }
        } else {
            // Data already exists, so the page is redrawn without replacing an existing adapter.
            setListenerForPhoneBookTab(false);
        }
        mElraniaTagTv.setChecked(false);
        mPhoneBookTagTv.setChecked(true);
        blueLine1.setVisibility(View.INVISIBLE);
        blueLine2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume so that a permission granted or revoked outside the activity
        // updates the phone-book page.
        checkPermission();
    }

    /**
     * Watches page 0's search box and feeds keywords into the single-flight search scheme shared
     * with ElraniaSearchThread.
     */
    public class ElraniaSearchWatcher implements TextWatcher {
        public ArrayList matches = new ArrayList<ContactListItemModel>();
        /**
         * Captured once, when initUiForElraniaTab builds the watcher in onCreate; every Elrania
         * search runs against this list.
         */
        public ArrayList contactList = ContactDataManager.getInstance().getAllContacts();
        public String keyword;

        public ElraniaSearchWatcher() {
        }

        public void afterTextChanged(Editable s) {
            // Trimming means input of only spaces counts as empty and restores the full list.
            keyword = s.toString().trim();

            if (keyword != null && keyword.length() != 0) {
                // Only one Elrania search runs at a time. A new keyword becomes pending and
                // replaces any earlier pending one; it starts at once only when no search is in
                // flight, otherwise the running search starts it when it finishes.
                mPendingElraniaSearchThread = new ElraniaSearchThread(keyword, contactList);
                // Example: typing "a", "ab", "abc" quickly starts "a", makes "ab" pending, then
                // "abc" replaces "ab"; when "a" finishes it starts "abc", and "ab" never runs.
                if (mHandlingElraniaSearchThread == null) {
                    mHandlingElraniaSearchThread = mPendingElraniaSearchThread;
                    mPendingElraniaSearchThread = null;
                    DTBackgroundThread.getInstance().post(mHandlingElraniaSearchThread);
                }
            } else {
                // Dropping the pending search stops the running search from starting another one
                // when it finishes; the layout reset reaches the main thread via
                // DTBackgroundThread and then mHandler.
                mPendingElraniaSearchThread = null;
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // empty keyword: go back to the full list
                                mElraniaSearchResultLayout.setVisibility(View.GONE);
                                mElraniaSearchClear.setVisibility(View.GONE);
                                mElraniaDisplayLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public class PhoneBookSearchWatcher implements TextWatcher {
        /**
         * Taken again from the manager for each search, so contacts loaded after onCreate are
         * searched too.
         */
        public ArrayList contactList = ContactDataManager.getInstance().copyContacts();
        public String keyword;

        public PhoneBookSearchWatcher() {
        }

        public void afterTextChanged(Editable s) {
            // Both watchers and the completion handlers read and write the handling and pending
            // fields only on the main thread, afterTextChanged directly and the handoff inside
            // mHandler posts.
            keyword = s.toString().trim();

            if (keyword != null && keyword.length() != 0) {
                // Same single-flight scheme as the Elrania search: at most one search in flight,
                // and only the newest keyword waits as pending.
                contactList = ContactDataManager.getInstance().copyContacts();
                pendingPhoneBookSearchThread = new PhoneBookSearchThread(keyword, contactList);
                if (handlingPhoneBookSearchThread == null) {
                    handlingPhoneBookSearchThread = pendingPhoneBookSearchThread;
                    pendingPhoneBookSearchThread = null;
                    DTBackgroundThread.getInstance().post(handlingPhoneBookSearchThread);
                }
            } else {
                // Any waiting phone-book search is discarded, and the full list is restored on the
                // main thread after a pass through DTBackgroundThread.
                pendingPhoneBookSearchThread = null;
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // empty keyword: go back to the full list
                                mPhoneBookSearchResultLayout.setVisibility(View.GONE);
                                mPhoneBookSearchClear.setVisibility(View.GONE);
                                mPhoneBookDisplayLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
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
     * The search currently running and the newest keyword waiting; both are written only on the
     * main thread, in afterTextChanged and in the completion Runnable.
     */
    private ElraniaSearchThread mHandlingElraniaSearchThread = null;
    private ElraniaSearchThread mPendingElraniaSearchThread = null;

    /**
     * Runs one keyword match on DTBackgroundThread, then shows the results on the main thread and
     * starts the pending search, if any.
     */
    public class ElraniaSearchThread implements Runnable {
        public String keyword;
        public ArrayList contactList;
        public ArrayList searchResult;

        public ElraniaSearchThread(String keyword, ArrayList contactList) {
            this.keyword = keyword;
            this.contactList = contactList;
        }

        @Override
        public void run() {
            // Matching runs off the main thread; searchResult is then read only inside the
            // Runnable posted to mHandler.
            searchResult = ContactDbManager.getMatchedContactList(contactList, keyword);
            // Display and handoff happen in the same main-thread Runnable, so the next search
            // starts only after this result is on screen.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    {
                        mElraniaSearchClear.setVisibility(View.VISIBLE);
                        mElraniaDisplayLayout.setVisibility(View.GONE);
                        mElraniaSearchResultLayout.setVisibility(View.VISIBLE);

                        // An empty result hides the list and shows the no-result view; otherwise
                        // the result adapter is created on first use and updated after.
                        if (searchResult.size() == 0) {
                            mElraniaSearchListView.setVisibility(View.GONE);
                            mElraniaSearchResultNull.setVisibility(View.VISIBLE);
                        } else if (searchResult.size() > 0) {
                            mElraniaSearchResultNull.setVisibility(View.GONE);
                            mElraniaSearchListView.setVisibility(View.VISIBLE);

                            if (mElraniaSerchResultAdapter == null) {
                                mElraniaSerchResultAdapter = new ContactPickerAdapter(mActivity, searchResult);

                                mElraniaSearchListView.setAdapter(mElraniaSerchResultAdapter);
                            } else {
                                mElraniaSerchResultAdapter.updateContacts(searchResult);
                                mElraniaSerchResultAdapter.notifyDataSetChanged();
                            }
                        }


                    }
                    // Hands over to the pending search if one exists; otherwise clearing the
                    // handling field lets the next keystroke start a search immediately.
                    if (mPendingElraniaSearchThread != null) {
                        mHandlingElraniaSearchThread = mPendingElraniaSearchThread;
                        mPendingElraniaSearchThread = null;
                        DTBackgroundThread.getInstance().post(mHandlingElraniaSearchThread);
                    } else {
                        mHandlingElraniaSearchThread = null;
                    }
                }
            });
        }
    }

    /**
     * Package-private counterparts of the Elrania handling and pending fields, with the same
     * main-thread-only access.
     */
    PhoneBookSearchThread handlingPhoneBookSearchThread = null;
    PhoneBookSearchThread pendingPhoneBookSearchThread = null;

    /**
     * Phone-book twin of ElraniaSearchThread, matching against the contacts copied when the
     * keyword was typed and filling the ComposeContactAdapter result list.
     */
    public class PhoneBookSearchThread implements Runnable {

        public String keyword;
        public ArrayList contactList;
        public ArrayList searchResult;

        public PhoneBookSearchThread(String keyword, ArrayList contactList) {
            this.keyword = keyword;
            this.contactList = contactList;
        }

        @Override
        public void run() {
            // Runs on DTBackgroundThread; the list it searches is the one copyContacts returned
            // when the search was queued.
            searchResult = ContactDbManager.getMatchedContactList(contactList, keyword);
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    {
                        mPhoneBookSearchClear.setVisibility(View.VISIBLE);
                        mPhoneBookDisplayLayout.setVisibility(View.GONE);
                        mPhoneBookSearchResultLayout.setVisibility(View.VISIBLE);

                        // Zero matches show the no-result view; one or more fill the result list,
                        // reusing its adapter after the first search.
                        if (searchResult.size() == 0) {
                            mPhoneBookSearchListView.setVisibility(View.GONE);
                            mPhoneBookSearchResultNull.setVisibility(View.VISIBLE);
                        } else if (searchResult.size() > 0) {
                            mPhoneBookSearchResultNull.setVisibility(View.GONE);
                            mPhoneBookSearchListView.setVisibility(View.VISIBLE);
                            if (mPhoneBookSerchResultAdapter == null) {
                                mPhoneBookSerchResultAdapter = new ComposeContactAdapter(mActivity, searchResult);
                                mPhoneBookSearchListView.setAdapter(mPhoneBookSerchResultAdapter);
                            } else {
                                mPhoneBookSerchResultAdapter.updateContacts(searchResult);
                                mPhoneBookSerchResultAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                    // Chains to the newest pending keyword or marks the phone-book search idle,
                    // keeping at most one search in flight.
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

}
