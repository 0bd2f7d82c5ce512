/*
 * Lets the user pick a country and its dialling code from a list loaded from a string-array
 * resource, and returns the choice to the caller as result extras. onCreate parses the resource
 * into countryCodes and reads the preselected name and code from the launching intent. It then
 * binds views and wires listeners; setListener needs findView to have run, and findView needs
 * isForSendMoney already set. Typing in the search box posts a SearchTask to a background thread
 * that filters the list and posts the result back to mHandler for display, with at most one task
 * in flight. Tapping a row in either list stores the choice and sends FINISH_CHOOSE_COUNTRY_CODE,
 * whose handler sets RESULT_OK and finishes.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.adapter.CountryCodeAdapter;
import me.core.app.im.datatype.DTCountryCode;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

/**
 * The static accessors at the bottom take the activity explicitly, and the inner listener, watcher
 * and task classes use them to read and write its fields.
 */
public class SelectCountryActivity extends DTActivity {

    private static final String tag = "SelectCountryActivity";
    /**
     * Extra keys shared with callers: COUNTRY_NAME and COUNTRY_CODE are read from the launch
     * intent and written back on the result intent.
     */
    public static final String REQUEST_CODE = "RequestCode";
    public static final String COUNTRY_NAME = "CountryName";
    public static final String COUNTRY_CODE = "CountryCode";
    /**
     * Boolean extra, set only by the start overload that takes a boolean; it is read as false when
     * absent.
     */
    public static final String COUNTRY_NAME_ONLY = "countryNameOnly";

    private boolean mShowCountryNameOnly = false;

    /**
     * Handler message code that shows the soft keyboard; it must differ from
     * FINISH_CHOOSE_COUNTRY_CODE (1) so the handler's switch can tell them apart.
     */
    private static final int SHOW_INPUT_METHOD = 2;
    private Activity mActivity;
    /**
     * True only when setSideBar decided the index bar is worth showing; the layout listener reads
     * it so that a bar hidden for a short list stays hidden after the keyboard closes.
     */
    private boolean isSideBarNeedToShow = false;

    /**
     * One instance serves both the full list and the search-result list, so a pick from either one
     * records the choice and finishes the activity in the same way.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on both lists being bound to a CountryCodeAdapter, as setListener
            // and SearchTask do.
            CountryCodeAdapter adapter = (CountryCodeAdapter) parent.getAdapter();
            Object item = adapter.getItem(position);
            // Rows whose item is not a DTCountryCode are ignored, so tapping them neither selects
            // a country nor finishes the activity.
            if (!(item instanceof DTCountryCode)) {
                return;
            }
            DTCountryCode country = (DTCountryCode) item;
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.country_item_radio);
            // The adapter's selection is refreshed only when the row was not already checked; the
            // choice is stored and the finish message is sent either way.
            if (!radioButton.isChecked()) {
                radioButton.setChecked(true);
                adapter.setSelectedCountryName(country.countryName);
                adapter.setSelectedCountryCode(country.countryCode);
                adapter.notifyDataSetChanged();
            }
            setCountryName(SelectCountryActivity.this, country.countryName);
            setCountryCode(SelectCountryActivity.this, country.countryCode);
            // Finishing is queued as a message, so it runs on mHandler's thread after this click
            // callback returns.
            final Message msg = new Message();
            msg.what = FINISH_CHOOSE_COUNTRY_CODE;
            getHandler(SelectCountryActivity.this).sendMessage(msg);
        }

    }

    private String[] catalogs;
    private CountryCodeAdapter mSelectCountryDisplayAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Current selection. It is seeded from the launch intent, is null when that extra is absent,
     * is overwritten by taps, and is copied into the result intent.
     */
    private String mCountryName;
    private String mCountryCode;
    private TextWatcher mSelectCountrySearchTextWatch;
    private LinearLayout mBackLayout;
    private EditText mSelectCountrySearchEdit;
    private ImageView mSelectCountrySearchClear;
    private ListView mSelectCountryDisplayListView;
    private FrameLayout mSelectCountryDisplayLayout;
    private FrameLayout mSelectCountrySearchResultLayout;
    private NewContactsSideBar mSelectCountryDisplaySideBar;
    private ListView mSelectCountrySearchListView;
    /**
     * Search-result adapter, created lazily by the first search that has matches and reused
     * afterwards through setCountries.
     */
    private CountryCodeAdapter mSelectCountrySerchResultAdapter;

    private TextView mSelectCountrySearchResultNull;

    private final int FINISH_CHOOSE_COUNTRY_CODE = 1;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity; background search results reach the views only through this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_CHOOSE_COUNTRY_CODE:
                    Intent intent = new Intent();
                    intent.putExtra(COUNTRY_NAME, SelectCountryActivity.getCountryName(SelectCountryActivity.this));
                    intent.putExtra(COUNTRY_CODE, SelectCountryActivity.getCountryCode(SelectCountryActivity.this));
                    setResult(Activity.RESULT_OK, intent);
                    // The keyboard is collapsed before finishing, so it is not left open over the
                    // calling screen.
                    ToolsForAll.CollapseSoftInputMethod(SelectCountryActivity.this, SelectCountryActivity.getSearchEdit(SelectCountryActivity.this));
                    SelectCountryActivity.this.finish();
                    break;

                case SHOW_INPUT_METHOD:
                    ToolsForAll.ShowInputMethod(SelectCountryActivity.this);
                    break;
            }
        }
    };

    private LinearLayout rootView;
    private boolean isForSendMoney;
    private ArrayList<DTCountryCode> countryCodes;

    /**
     * Binds every view used later and attaches the shared item-click listener; setListener
     * dereferences these fields, so this must run first.
     */
    private void findView() {
        mBackLayout = (LinearLayout) this.findViewById(R.id.select_country_back);

        mSelectCountrySearchEdit = (EditText) this.findViewById(R.id.search_contact_edit);
        mSelectCountrySearchTextWatch = new SearchTextWatcher();
        mSelectCountrySearchEdit.addTextChangedListener(mSelectCountrySearchTextWatch);
        mSelectCountrySearchEdit.addTextChangedListener(new SearchTextWatcher());
        mSelectCountrySearchResultNull = (TextView) findViewById(R.id.select_country_search_null);
        mSelectCountrySearchClear = (ImageView) findViewById(R.id.iv_search_clear);

        mSelectCountryDisplayLayout = (FrameLayout) findViewById(R.id.select_country_content);
        mSelectCountrySearchResultLayout = (FrameLayout) findViewById(R.id.select_country_search);

        mSelectCountryDisplayListView = (ListView) findViewById(R.id.select_country_content_list);
        mSelectCountryDisplaySideBar = (NewContactsSideBar) findViewById(R.id.select_country_content_sidebar);
        // Overwrites the first entry of the side bar's catalog array: "*" when isForSendMoney is
        // set, "G20" otherwise.
        String[] cataLogs = mSelectCountryDisplaySideBar.getCataLogs();
        if (isForSendMoney) {
            cataLogs[0] = "*";
        } else {
            cataLogs[0] = "G20";
        }

        mSelectCountrySearchListView = (ListView) findViewById(R.id.select_country_search_list);
        mSelectCountrySearchResultNull = (TextView) findViewById(R.id.select_country_search_null);

        rootView = (LinearLayout) findViewById(R.id.root_view);

        mOnItemClickListener = new ItemClickListener();
        mSelectCountryDisplayListView.setOnItemClickListener(mOnItemClickListener);
        mSelectCountrySearchListView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Parses each resource entry of the form name#code into countryCodes; a leading "*" marks a
     * G20 entry. For example, "*France#33" gives isG20 true, name "France" and code "33", while
     * "Peru#51" gives false, "Peru" and "51".
     */
    private void initData() {
        countryCodes = new ArrayList<DTCountryCode>();
        String[] codeNameStrings = getResources().getStringArray(R.array.country_codes);

        for (int i = 0; i < codeNameStrings.length; i++) {
            String string = codeNameStrings[i];
            // Null and empty entries are skipped. Every other entry must contain "#", because
            // split("#")[1] is read unconditionally.
            if (string == null || string.isEmpty()) {
                continue;
            }
            DTCountryCode countryCode = new DTCountryCode();
            if (string.startsWith("*")) {
                countryCode.isG20 = true;
                countryCode.countryName = string.split("#")[0].substring(1);
            } else {
                countryCode.isG20 = false;
                countryCode.countryName = string.split("#")[0];
            }

            countryCode.countryCode = string.split("#")[1];
            countryCodes.add(countryCode);
        }

        for (DTCountryCode countryCode : countryCodes) {
            TZLog.d(tag, "name:" + countryCode.countryName);
        }

    }

    /**
     * Wires every listener and creates the full-list adapter, so it needs initData and findView to
     * have run already.
     */
    private void setListener() {
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsForAll.CollapseSoftInputMethod(mActivity, mSelectCountrySearchEdit);
                SelectCountryActivity.this.finish();
            }
        });

        // The field takes focus but the keyboard is collapsed straight away; the keyboard opens
        // only when the field is tapped.
        mSelectCountrySearchEdit.setFocusable(true);
        mSelectCountrySearchEdit.requestFocus();
        mSelectCountrySearchEdit.setFocusableInTouchMode(true);
        ToolsForAll.CollapseSoftInputMethod(mActivity, mSelectCountrySearchEdit);
        mSelectCountrySearchEdit.setHint(R.string.select_country_hint);

        mSelectCountrySearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsForAll.showSoftInputMethod(mActivity, mSelectCountrySearchEdit);
            }
        });

        // The full-list adapter is built once, over the complete list including G20 entries. It is
        // also the list's scroll listener and is handed the side bar.
        if (mSelectCountryDisplayAdapter == null) {
            TZLog.d(tag, "setListener, mSelectCountryDisplayAdapter == null");
            mSelectCountryDisplayAdapter = new CountryCodeAdapter(mActivity, countryCodes);
            mSelectCountryDisplayAdapter.setHighlightEnabled(isForSendMoney);
            mSelectCountryDisplayAdapter.setSelectedCountryName(mCountryName);
            mSelectCountryDisplayAdapter.setSelectedCountryCode(mCountryCode);
            mSelectCountryDisplayAdapter.setSideBar(mSelectCountryDisplaySideBar);
            mSelectCountryDisplayListView.setAdapter(mSelectCountryDisplayAdapter);
            mSelectCountryDisplayListView.setOnScrollListener(mSelectCountryDisplayAdapter);
        }

        // set side bar
        setSideBar(mSelectCountryDisplayAdapter, mSelectCountryDisplaySideBar, catalogs);

        mSelectCountrySearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search key only hides the keyboard; filtering already happens on every
                // text change through the watchers.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ToolsForAll.hideSoftInputMethod(mActivity);
                    return true;
                }
                return false;
            }
        });

        mSelectCountrySearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged with an empty string, which switches
                // back to the full list; the keyboard is shown again 100 ms later through
                // SHOW_INPUT_METHOD.
                mSelectCountrySearchEdit.setText("");
                mSelectCountrySearchEdit.setHint(R.string.select_country_hint);
                mHandler.sendEmptyMessageDelayed(SHOW_INPUT_METHOD, 100);
            }
        });

        mSelectCountrySearchEdit.addTextChangedListener(new SearchTextWatcher());
        mSelectCountryDisplaySideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps the full list to the first row of the touched section; -1 means the
                // adapter has no such section, and the list stays where it is.
                int position = getDisplayAdapter(SelectCountryActivity.this).getPositionForCatalog(s);
                if (position != -1) {
                    getDisplayListView(SelectCountryActivity.this).setSelection(position);
                }
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Detects the keyboard from the pixel gap between the window root and
                        // rootView, which shrinks under ADJUST_RESIZE. For example, a root of 1920
                        // and a rootView of 1100 give a gap of 820, which is over 100, so the bar
                        // is hidden. A gap of 100 or less restores the bar, but only if
                        // isSideBarNeedToShow.
                        int heightDiff = rootView.getRootView().getHeight()
                                - rootView.getHeight();

                        if (heightDiff > 100) {
                            // variable is greater than 100. Its a keyboard
                            // showing
                            getDisplaySideBar(SelectCountryActivity.this).setVisibility(View.INVISIBLE);
                        } else {
                            if (isSideBarNeedToShow) {
                                getDisplaySideBar(SelectCountryActivity.this).setVisibility(
                                        View.VISIBLE);
                            }

                        }

                    }

                });

    }

    /**
     * Decides whether the index bar appears. Lists with fewer than 15 rows never get one; for
     * example, 10 rows give GONE. Otherwise the catalogs are derived from the adapter, "G20" is
     * added as the first bar entry, and the bar is shown only when DtUtil.getIndexBarNumber counts
     * 3 or more.
     */
    private void setSideBar(ContactSectionAdapter adapter, NewContactsSideBar sideBar, String[] catalogs) {

        if (adapter.getCount() < 15) {
            sideBar.setVisibility(View.GONE);
            isSideBarNeedToShow = false;
            return;
        }
        
        catalogs = DtUtil.getCatalogForSideBar(adapter);
        sideBar.setCatalogs(catalogs);
        sideBar.addFirstCatalog("G20");
        int indexNumber = DtUtil.getIndexBarNumber(catalogs);

        if (indexNumber >= 3) {
            sideBar.setVisibility(View.VISIBLE);
            isSideBarNeedToShow = true;
        } else {
            sideBar.setVisibility(View.GONE);
            isSideBarNeedToShow = false;
        }
        
    }

    /**
     * handling is the task queued or running on the background thread, and pending is the newest
     * text still waiting. Both are only touched from afterTextChanged and from the runnable posted
     * to mHandler.
     */
    SearchTask handlingSelectCountrySearchThread = null;
    SearchTask pendingSelectCountrySearchThread = null;

    public class SearchTextWatcher implements TextWatcher {

        public String searchText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed, so input made only of whitespace counts as empty and shows the
            // full list.
            searchText = s.toString().trim();
            if (searchText == null || searchText.length() == 0) {
                // Discarding the waiting task means no further search is chained after the one
                // already in flight.
                pendingSelectCountrySearchThread = null;
                // should not show search result layout
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The views are changed only inside this runnable posted to mHandler,
                        // never on the background thread.
                        getHandler(SelectCountryActivity.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getSearchResultLayout(SelectCountryActivity.this).setVisibility(View.GONE);
                                getSearchClear(SelectCountryActivity.this).setVisibility(View.GONE);
                                getDisplayLayout(SelectCountryActivity.this).setVisibility(View.VISIBLE);

                                // Re-applies the current selection and highlight setting to the
                                // full-list adapter before it becomes visible again.
                                getDisplayAdapter(SelectCountryActivity.this).setHighlightEnabled(isForSendMoney);
                                getDisplayAdapter(SelectCountryActivity.this).setSelectedCountryName(getCountryName(SelectCountryActivity.this));
                                getDisplayAdapter(SelectCountryActivity.this).setSelectedCountryCode(getCountryCode(SelectCountryActivity.this));
                                getDisplayAdapter(SelectCountryActivity.this).notifyDataSetChanged();
                            }
                        });

                    }
                });
                return;
            }

            // show
            pendingSelectCountrySearchThread = new SearchTask(searchText, getCountryCodes(SelectCountryActivity.this));
            if (handlingSelectCountrySearchThread == null) {
                handlingSelectCountrySearchThread = pendingSelectCountrySearchThread;
                pendingSelectCountrySearchThread = null;
                DTBackgroundThread.getInstance().post(handlingSelectCountrySearchThread);
            }
        }
    }

    /**
     * Filters a snapshot keyword over the shared country list on the background thread, then
     * applies the results and chains the next search on mHandler's thread.
     */
    public class SearchTask implements Runnable {

        /**
         * A fresh list for each task; it is handed straight to the result adapter, so each search
         * gives the adapter a different list object.
         */
        public ArrayList<DTCountryCode> results = new ArrayList<DTCountryCode>();
        public String keyword;
        public ArrayList<DTCountryCode> countries;

        public SearchTask(String keyword, ArrayList<DTCountryCode> countries) {
            super();
            this.keyword = keyword;
            this.countries = countries;
        }

        @Override
        public void run() {
            results.clear();
            String reg = "\\d+";
            // A keyword made only of digits is matched against codes, and anything else against
            // names; both use a case-insensitive substring test. For example, "44" matches codes
            // containing 44, "an" matches names containing "an" or "AN", and "+44" is matched
            // against names.
            boolean isNum = Pattern.compile(reg).matcher(keyword).matches();

            for (DTCountryCode item : countries) {

                DTCountryCode country = (DTCountryCode) item.clone();
                String countryCode = country.countryCode;
                String countryName = country.countryName;
                boolean isG20 = country.isG20;
                // Entries parsed with the "*" prefix are left out of search results.
                if (isG20) {
                    continue;
                }

                if (isNum) {
                    if (countryCode.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                        results.add(country);
                    }
                } else {
                    if (countryName.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                        results.add(country);
                    }
                }
            }

            // Results are applied through mHandler because run executes on the background thread.
            getHandler(SelectCountryActivity.this).post(new Runnable() {

                @Override
                public void run() {
                    getSearchClear(SelectCountryActivity.this).setVisibility(View.VISIBLE);
                    getDisplayLayout(SelectCountryActivity.this).setVisibility(View.GONE);
                    getSearchResultLayout(SelectCountryActivity.this).setVisibility(View.VISIBLE);

                    // With no matches, the list is hidden and the empty-result text is shown
                    // instead.
                    if (results.size() == 0) {
                        getSearchListView(SelectCountryActivity.this).setVisibility(View.GONE);
                        getSearchResultNull(SelectCountryActivity.this).setVisibility(View.VISIBLE);
                    } else {
                        getSearchResultNull(SelectCountryActivity.this).setVisibility(View.GONE);
                        getSearchListView(SelectCountryActivity.this).setVisibility(View.VISIBLE);
                        // The first search with matches creates the adapter with its header hidden
                        // and binds it; later searches swap in the new results and refresh.
                        if (getSearchResultAdapter(SelectCountryActivity.this) == null) {
                            setSearchResultAdapter(SelectCountryActivity.this, new CountryCodeAdapter(getActivity(getOuterActivity()), results));
                            getSearchResultAdapter(SelectCountryActivity.this).setHighlightEnabled(isForSendMoney);
                            getSearchResultAdapter(SelectCountryActivity.this).setSelectedCountryName(getCountryName(SelectCountryActivity.this));
                            getSearchResultAdapter(SelectCountryActivity.this).setSelectedCountryCode(getCountryCode(SelectCountryActivity.this));
                            getSearchResultAdapter(SelectCountryActivity.this).setHeaderVisible(false);
                            getSearchListView(SelectCountryActivity.this).setAdapter(getSearchResultAdapter(SelectCountryActivity.this));
                        } else {
                            getSearchResultAdapter(SelectCountryActivity.this).setHighlightEnabled(isForSendMoney);
                            getSearchResultAdapter(SelectCountryActivity.this).setCountries(results);
                            getSearchResultAdapter(SelectCountryActivity.this).setSelectedCountryName(getCountryName(SelectCountryActivity.this));
                            getSearchResultAdapter(SelectCountryActivity.this).setSelectedCountryCode(getCountryCode(SelectCountryActivity.this));
                            getSearchResultAdapter(SelectCountryActivity.this).setHeaderVisible(false);
                            getSearchResultAdapter(SelectCountryActivity.this).notifyDataSetChanged();
                        }
                    }

                    // Starts the newest waiting search, or else clears handling so the next text
                    // change starts a task directly.
                    if (pendingSelectCountrySearchThread != null) {
                        handlingSelectCountrySearchThread = pendingSelectCountrySearchThread;
                        pendingSelectCountrySearchThread = null;
                        DTBackgroundThread.getInstance().post(handlingSelectCountrySearchThread);
                    } else {
                        handlingSelectCountrySearchThread = null;
                    }
                }
            });

        }

        private SelectCountryActivity getOuterActivity() {
            return SelectCountryActivity.this;
        }

    }

    /**
     * initData must precede setListener, which builds the adapter over countryCodes.
     * isForSendMoney must be set before findView, which reads it for the side bar's first label.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_country);

        // analytics screen tracking
        GaTracker.getInstance().trackScreen(tag);

        initData();

        Intent intent = this.getIntent();
        mCountryName = intent.getStringExtra(COUNTRY_NAME);
        mCountryCode = intent.getStringExtra(COUNTRY_CODE);
        intent.getIntExtra(REQUEST_CODE, -1);
        // Set to false here, so the "G20" label is chosen and adapter highlighting is turned off.
        isForSendMoney = false;

        mShowCountryNameOnly = intent.getBooleanExtra(COUNTRY_NAME_ONLY, false);

        // mActivity is used by the listeners and adapters in place of this, so it must be set
        // before findView and setListener.
        mActivity = this;

        findView();
        setListener();

        // ADJUST_RESIZE makes the layout shrink when the keyboard opens, which the height check in
        // the layout listener depends on; ALWAYS_HIDDEN keeps the keyboard closed on entry.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Launches for a result with only a name, so mCountryCode starts null until the user picks a
     * country.
     */
    public static void start(Activity activity, String countryName, int requestCode) {
        TZLog.d(tag, "SelectContryActivity start countryName = " + countryName);
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra(COUNTRY_NAME, countryName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Like the name-only overload, but it also passes the boolean under COUNTRY_NAME_ONLY.
     */
    public static void start(Activity activity, String countryName, int requestCode, boolean showCodeNameOnly) {
        TZLog.d(tag, "SelectContryActivity start countryName = " + countryName);
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra(COUNTRY_NAME, countryName);
        intent.putExtra(COUNTRY_NAME_ONLY, showCodeNameOnly);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The only overload that passes a code and also stores requestCode under REQUEST_CODE.
     */
    public static void start(Activity activity, String countryName, String countryCode, int requestCode) {
        TZLog.d(tag, "SelectContryActivity start countryName = " + countryName + " countryCode = " + countryCode);
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra(COUNTRY_NAME, countryName);
        intent.putExtra(COUNTRY_CODE, countryCode);
        intent.putExtra(REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * These accessors return the live fields, so they give null until findView, setListener or the
     * first search has assigned them.
     */
    public static NewContactsSideBar getDisplaySideBar(SelectCountryActivity activity) {
        return activity.mSelectCountryDisplaySideBar;
    }

    public static ImageView getSearchClear(SelectCountryActivity activity) {
        return activity.mSelectCountrySearchClear;
    }

    public static EditText getSearchEdit(SelectCountryActivity activity) {
        return activity.mSelectCountrySearchEdit;
    }

    public static ListView getSearchListView(SelectCountryActivity activity) {
        return activity.mSelectCountrySearchListView;
    }

    public static FrameLayout getSearchResultLayout(SelectCountryActivity activity) {
        return activity.mSelectCountrySearchResultLayout;
    }

    public static TextView getSearchResultNull(SelectCountryActivity activity) {
        return activity.mSelectCountrySearchResultNull;
    }

    /**
     * Returns null until a search first produces matches.
     */
    public static CountryCodeAdapter getSearchResultAdapter(SelectCountryActivity activity) {
        return activity.mSelectCountrySerchResultAdapter;
    }

    public static void setSearchResultAdapter(SelectCountryActivity activity, CountryCodeAdapter adapter) {
        activity.mSelectCountrySerchResultAdapter = adapter;
    }

    public static CountryCodeAdapter getDisplayAdapter(SelectCountryActivity activity) {
        return activity.mSelectCountryDisplayAdapter;
    }

    public static FrameLayout getDisplayLayout(SelectCountryActivity activity) {
        return activity.mSelectCountryDisplayLayout;
    }

    public static ListView getDisplayListView(SelectCountryActivity activity) {
        return activity.mSelectCountryDisplayListView;
    }

    public static LinearLayout getRootLayout(SelectCountryActivity activity) {
        return activity.rootView;
    }

    public static boolean isSideBarNeedToShow(SelectCountryActivity activity) {
        return activity.isSideBarNeedToShow;
    }

    public static Activity getActivity(SelectCountryActivity activity) {
        return activity.mActivity;
    }

    public static String getCountryCode(SelectCountryActivity activity) {
        return activity.mCountryCode;
    }

    /**
     * ItemClickListener calls these setters before sending the finish message, and mHandler reads
     * the values back into the result intent.
     */
    public static void setCountryCode(SelectCountryActivity activity, String countryCode) {
        activity.mCountryCode = countryCode;
    }

    public static String getCountryName(SelectCountryActivity activity) {
        return activity.mCountryName;
    }

    public static void setCountryName(SelectCountryActivity activity, String countryName) {
        activity.mCountryName = countryName;
    }

    public static Handler getHandler(SelectCountryActivity activity) {
        return activity.mHandler;
    }

    /**
     * Returns the master list itself rather than a copy, and each SearchTask iterates it on the
     * background thread.
     */
    public static ArrayList<DTCountryCode> getCountryCodes(SelectCountryActivity activity) {
        return activity.countryCodes;
    }

    public static boolean isForSendMoney(SelectCountryActivity activity) {
        return activity.isForSendMoney;
    }

}
