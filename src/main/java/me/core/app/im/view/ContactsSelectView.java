/*
 * Builds a contact-selection screen from one inflated layout: a picker input at the top, a
 * sectioned list with an alphabet side bar, and empty-state, invite and contacts-permission panels
 * that take the list's place. The host supplies the adapter and listeners; row clicks add or
 * remove entries in the picker and can show a toast with the running selection count. Side bar
 * touches move the list, and scrolling the list updates the side bar's highlighted catalog. When
 * contacts access is denied, the permission panel's link drives a request flow that, once access
 * is granted, swaps in a progress bar and reloads contacts on a background thread. onResumeRefresh
 * lets the host pick up a grant made while the screen was away.
 */
package me.core.app.im.view;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import guide.ContactsPermissionHelper;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.adapter.AbstractSectionAdapter;
import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.adapter.GroupAddSystemAdapter;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.event.RefreshContactEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.core.app.im.view.contactpicker.ContactPickerView;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;

/**
 * The view registers itself as the list's scroll listener, which is how onScroll keeps the side
 * bar in step with the list.
 */
public class ContactsSelectView extends FrameLayout implements AbsListView.OnScrollListener {
    public ContactPickerView contactPicker;
    public TextView tipView;
    public ListView listView;
    public NewContactsSideBar sideBar;
    public View noSearchResultView;

    public View inviteNoContactsView;
    public View permissionView;
    public ProgressBar permissionProgress;
    public TextView inviteSearchInfo;
    public View inviteButton;
    public View noResultView;

    /**
     * Set through setAdapter. The item click handler calls it without a null check, so it must be
     * set before the list can receive clicks.
     */
    public AbstractSectionAdapter adapter;
    /**
     * Optional host listener, called before the built-in add/remove logic on every row click.
     */
    public AdapterView.OnItemClickListener onItemClickListener;

    public Context context;
    public String activityName;

    /**
     * Records whether the last setSideBar call found enough contacts and index letters.
     * setSideBarVisibility reads it so that a bar that did not qualify is never made visible.
     */
    public boolean sideBarShown;
    public String[] sideBarCatalogs;

    public SizeChangedListener sizeChangedListener;

    public void setOnSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener !=null){
            sizeChangedListener.onSizeChanged2(w,h,oldw,oldh);
        }
    }

    public NewContactsSideBar getSideBar() {
        return sideBar;
    }

    public interface SizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    /**
     * When false, row clicks still add contacts but no selected-count toast appears.
     */
    public boolean showSelectTip = true;

    public void setShowSelectTip(boolean showSelectTip) {
        this.showSelectTip = showSelectTip;
    }

    /**
     * Passed to the permission manager both for the settings screen and for runtime requests.
     * setPageLabel ignores null, so the field never becomes null.
     */
    public String pageLabel = "";

    public void setPageLabel(String pageLabel) {
        if (pageLabel == null) {
            return;
        }
        this.pageLabel = pageLabel;
    }

    public ContactsSelectView(Context context) {
        super(context);
        initView(context);
    }

    public ContactsSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactsSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors. It inflates the layout into this frame and binds every
     * child by id. Each looked-up id must exist in contacts_select_view, because the results are
     * used without null checks.
     */
    private void initView(Context context) {
        this.context = context;
        activityName = context.getClass().getSimpleName();

        LayoutInflater.from(context).inflate(R.layout.contacts_select_view, this);

        tipView = (TextView) findViewById(R.id.contact_pick_input_to_tv);
        contactPicker = (ContactPickerView) findViewById(R.id.view_contact_picker);
        listView = (ListView) findViewById(R.id.listview);
        // Removes the ListView's default divider.
        listView.setDivider(null);
        sideBar = (NewContactsSideBar) findViewById(R.id.v_sidebar);
        noSearchResultView = findViewById(R.id.tv_search_null);
        inviteNoContactsView = findViewById(R.id.invite_no_contacts);
        inviteButton = findViewById(R.id.invite_button);
        inviteSearchInfo = (TextView) findViewById(R.id.invite_search_info);
        noResultView = findViewById(R.id.ll_no_result);
        permissionProgress = (ProgressBar) findViewById(R.id.contact_select_permission_prgressbar);
        permissionView = findViewById(R.id.v_content_select_permission);

        sideBar.setOnTouchingLetterChangedListener(sideBarListener);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(this);

        // This must run after permissionView and inviteNoContactsView are bound, because it reads
        // and toggles both.
        initUiForPermission();

        // Created on the constructing thread. It is used only to post scrollToEndTask after a row
        // click.
        handler = new Handler();
    }

    /**
     * Shows the bar only for 15 or more rows whose catalogs give an index bar number of at least
     * 3. For example, 40 rows with 5 index letters show the bar, 40 rows with 2 letters hide it,
     * and 12 rows hide it without computing catalogs. The adapter is handed the bar in every case.
     */
    public void setSideBar(ContactSectionAdapter adapter, NewContactsSideBar sideBar, String[] currentCatalogs) {
        int contactNum = adapter.getCount();
        if (contactNum >= 15) {
            String[] sections = DtUtil.getCatalogForSideBar(adapter);
            // The catalogs are stored on the bar even when the next check ends up hiding it.
            sideBar.setCatalogs(sections);
            int indexBarNumber = DtUtil.getIndexBarNumber(sections);
            if (indexBarNumber >= 3) {
                sideBarShown = true;
                sideBar.setVisibility(View.VISIBLE);
            } else {
                sideBarShown = false;
                sideBar.setVisibility(View.GONE);
            }
        } else {
            sideBarShown = false;
            sideBar.setVisibility(View.GONE);
        }

        adapter.setSideBar(sideBar);
    }

    /**
     * Wires the permission link and decides at construction whether the permission panel replaces
     * the invite-empty panel.
     */
    private void initUiForPermission() {
        TextView link = (TextView) permissionView.findViewById(R.id.id_contact_openpermission);
        link.setText(context.getString(R.string.permission_content_link) + ">>");
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsPermissionHelper.requestContacts(ContactsScene.Invite, new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        // The helper's callback receives a Boolean. Only true continues into the
                        // grant flow; anything else leaves the panel unchanged.
                        if ((Boolean) o) {
                            gotoOpenpermission();
                        }
                        return null;
                    }
                });
            }
        });

        // READ_CONTACTS is already denied when the view is built, so the permission panel takes
        // the place of the invite-empty panel.
        if (CommonUtil.checkPermissionDeniedByContext(context, Manifest.permission.READ_CONTACTS)) {
            inviteNoContactsView.setVisibility(GONE);
            permissionView.setVisibility(VISIBLE);
        }
    }

    /**
     * A permission denied forever cannot be prompted in-app, so the user is sent to the system
     * settings. A plain denial, or no denial at all, goes straight to a runtime request.
     */
    private void gotoOpenpermission() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        boolean denied = activity.isPermissionDanied(Manifest.permission.READ_CONTACTS);
        if (denied) {
            boolean deniedForever = activity.isPermissionDaniedForever(Manifest.permission.READ_CONTACTS);
            if (deniedForever) {
                PermissionManager.getInstance().openSettings(activity, pageLabel);
            } else {
                openPermissionForRefresh();
            }
        } else {
            openPermissionForRefresh();
        }
    }

    /**
     * A single Toast is reused, so repeated clicks update its text instead of stacking new toasts.
     * It is cancelled on detach.
     */
    public Toast toast;


    /**
     * refresh the UI when the permission view is shown.
     *
     * @return true, if the permission view is shown.
     */
    public boolean onResumeRefresh() {
        DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
        // There is no foreground activity to query, so nothing is refreshed and the panel is
        // treated as not shown.
        if (currentActivity == null) {
            return false;
        }

        // when the permission is open, then refresh UI.
        if (this.permissionView.getVisibility() == View.VISIBLE) {
            // Covers the case where the panel is still up but the permission was granted
            // meanwhile, for example in system settings. The request flow then runs and the
            // contacts reload.
            boolean danied = currentActivity.isPermissionDanied(Manifest.permission.READ_CONTACTS);
            if (!danied) {
                openPermissionForRefresh();
            }
            // Returns true whenever the panel was visible, even if the permission is still denied
            // and nothing was refreshed.
            return true;
        }
        return false;
    }

    /**
     * runWithPermission asks for both read and write contacts and returns true only when they are
     * already held. If they are not, its onSuccess callback re-enters this method, which then
     * passes the check and refreshes. onFail leaves the panel as it is.
     */
    private void openPermissionForRefresh() {
        DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
        boolean haveContactPermission = currentActivity.runWithPermission(pageLabel, true, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        }, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                openPermissionForRefresh();
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean permissionDenied) {
            }
        });

        // When the permission is not held yet, nothing in the UI changes until the callback above
        // runs again.
        if (!haveContactPermission) {
            return;
        }

        // The progress bar is made visible here, and showNoContact checks it. The invite-empty
        // panel therefore stays hidden while contacts are loading.
        permissionView.setVisibility(GONE);
        permissionProgress.setVisibility(VISIBLE);
        inviteNoContactsView.setVisibility(GONE);
        noSearchResultView.setVisibility(GONE);

        // Posts the type-1 refresh event and the contacts reload off the main thread. Listeners of
        // RefreshContactEvent receive it on whatever thread EventBus uses for them.
        DTBackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RefreshContactEvent().setType(1));
                DTApplication.getInstance().reloadContacts();
            }
        });
    }

    public Handler handler;

    public NewContactsSideBar.OnTouchingLetterChangedListener sideBarListener = new NewContactsSideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // For a GroupAddSystemAdapter, pos becomes the favorite count, unless every row is a
            // favorite. For example, 3 favorites out of 50 rows give pos 3, and 5 favorites out of
            // 5 rows leave pos at 0.
            int pos = 0;
            AbstractSectionAdapter currAdapter = adapter;
            if(currAdapter instanceof GroupAddSystemAdapter){
                GroupAddSystemAdapter gAdapter = (GroupAddSystemAdapter)currAdapter;
                int fCount = gAdapter.getFavoriteCount();
                if(fCount != adapter.getCount()){
                    pos = fCount;
                }
            }
            if (adapter != null) {
                if (s.equals("DT")) {
                    listView.setSelection(0);
                } else if (s.equals("\u2729")){
                    listView.setSelection(pos);
                }else {
                    // getPositionForSection returns -1 when no section exists for the letter. The
                    // list then stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        }
    };

    public void setTextWatcher(ContactPickerView.PickerTextWatcher textWatcher) {
        contactPicker.setPickerTextWatcher(textWatcher);
    }

    public void setOnContactAddListener(ContactPickerView.OnContactAddListener listener) {
        contactPicker.setOnContactAddListener(listener);
    }

    public void setOnContactDelListener(ContactPickerView.OnContactDelListener listener) {
        contactPicker.setOnContactDelListener(listener);
    }

    public void addContact(String name, String number) {
        contactPicker.addContact(name, number);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The host listener runs first, before the selection logic, and it runs for both add
            // and remove clicks.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, view, position, id);
            }
            // A row the adapter reports as a section header is added to the picker, using its
            // header text as the name and its subtitle as the id.
            if (adapter.isSectionHeader(position)) {
                String currName = adapter.getSectionHeader(position);
                String userId = adapter.getSectionSubtitle(position);
                contactPicker.addContact(currName, userId);

                // The toast appears only when the adapter reports a positive section count and
                // showSelectTip is on. The count from getSectionCount is filled into the string.
                if (adapter.getSectionCount() > 0) {
                    if (showSelectTip) {
                        if (toast == null) {
                            toast = Toast.makeText(getContext(), getContext().getString(R.string.contact_selected_tip, adapter.getSectionCount()), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            toast.setText(getContext().getString(R.string.contact_selected_tip, adapter.getSectionCount()));
                            toast.show();
                        }
                    }

                }
                // Posted rather than called directly, so the picker scrolls after the current
                // click handling has finished adding the new entry.
                handler.post(scrollToEndTask);
            } else {
                // Any other row removes the picker entry whose name matches that row's header
                // text.
                contactPicker.removeContact(adapter.getSectionHeader(position));
            }
        }
    };

    public Runnable scrollToEndTask = new Runnable() {
        public void run() {
            contactPicker.scrollToEnd();
        }
    };

    @Override
    public void onDetachedFromWindow() {
        // Cancels a pending or showing toast so it does not outlive the screen.
        if (toast != null) {
            toast.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bar is updated only while it is visible and an adapter is set. It highlights the
        // section title of the first visible row.
        if (sideBar != null && adapter != null && sideBar.getVisibility() == View.VISIBLE) {
            sideBar.showCatalog(adapter.getSectionTitle(firstVisibleItem));
        }
    }

    /**
     * get Invite view id.
     *
     * @return invite view id.
     */
    public int getInviteViewId() {
        // Returns the invite button's resource id, not the view itself.
        return R.id.invite_button;
    }

    /**
     * The same adapter backs both the list display and the click and side bar logic. The side bar
     * catalogs are not recomputed here; that happens only when setSideBar runs.
     */
    public void setAdapter(AbstractSectionAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public AbstractSectionAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSearchBarTipVisibility(int visibility) {
        tipView.setVisibility(visibility);
    }

    public void setSearchBarTip(String tip) {
        tipView.setText(tip);
    }

    public void setSearchBarHint(String hint) {
        contactPicker.setHint(hint);
    }

    public void setSideBarVisibility(int visibility) {
        // A request to show the bar is ignored unless the last setSideBar qualified it. Requests
        // to hide it always apply.
        if (visibility == View.VISIBLE) {
            if(sideBarShown){
                sideBar.setVisibility(visibility);
            }
        }else{
            sideBar.setVisibility(visibility);
        }

    }

    public void setSideBar() {
        // Recomputes the side bar from the current adapter, using the sideBar field.
        setSideBar(adapter, sideBar, sideBarCatalogs);
    }

    /**
     * 设置contact picker是否自动添加到列表中
     */
    public void setAutoAddEnable(boolean enable) {
        contactPicker.setAutoAddEnable(enable);
    }

    /**
     * 设置contact picker过滤带@符号的search
     */
    public void setContactPickerViewFilterEmail() {
        contactPicker.setmFilterEmail(true);
    }

    /**
     * 设置no result info文字
     */
    public void setInviteText(String text) {
        inviteSearchInfo.setText(text);
    }
    
    public void setInviteViewClickListener(OnClickListener listener) {
        inviteButton.setOnClickListener(listener);
    }
    
    public void setInviteViewVisibility(int visibility) {
        inviteButton.setVisibility(visibility);
    }

    /**
     * The list always takes the opposite visibility, and the invite-empty panel is always hidden.
     * With VISIBLE, the no-result panels show and the list and progress bar go away. With GONE,
     * the list returns and the progress bar keeps whatever state it had.
     */
    public void setNoResultVisibility(int visibility) {
        noResultView.setVisibility(visibility);
        noSearchResultView.setVisibility(visibility);
        inviteNoContactsView.setVisibility(GONE);
        if(visibility == VISIBLE){
            listView.setVisibility(GONE);
            permissionProgress.setVisibility(GONE);
        }else{
            listView.setVisibility(VISIBLE);
        }
    }

    /**
     * The invite-empty panel appears only when neither the permission panel nor the loading
     * progress is showing.
     */
    private void showNoContact() {
        if (permissionView.getVisibility() != View.VISIBLE) {
            if (permissionProgress.getVisibility() != View.VISIBLE) {
                inviteNoContactsView.setVisibility(VISIBLE);
            }
        }
    }

    public void showNoContacts() {
        noResultView.setVisibility(View.VISIBLE);

        // This is called before the progress bar is hidden. If a load was still showing progress,
        // the invite-empty panel stays hidden this time.
        showNoContact();

        permissionProgress.setVisibility(GONE);

        noSearchResultView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Uses INVISIBLE, not GONE, so the no-result container keeps its layout space while the list
     * shows.
     */
    public void hideNoContacts() {
        noResultView.setVisibility(View.INVISIBLE);
        inviteNoContactsView.setVisibility(View.GONE);
        noResultView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }
}
