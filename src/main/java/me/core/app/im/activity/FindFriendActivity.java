/*
 * Shows the phone's contacts in a list topped by header views: a search entry, a row of invite
 * buttons and, while contact permissions are missing, a tip asking for them. onResume syncs the
 * tip header and the adapter with a fresh contact copy, then decides whether to show the letter
 * side bar. Starting a search passes two permission checks and then reloads contacts on a
 * background thread. The CONTACT_REFRESH_COMPLETE broadcast, registered in onCreate and
 * unregistered in onDestroy, refreshes the list and closes the waiting dialog. Every invite button
 * except an installed WhatsApp uses the system share chooser.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.stats.GaTracker;
import kotlin.jvm.functions.Function1;
import guide.ContactsPermissionHelper;

import java.util.ArrayList;

import kotlin.Unit;
import me.core.app.im.adapter.ContactFindFriendsAdapter;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.log.TZLog;
import org.apache.commons.lang.StringUtils;

public class FindFriendActivity extends DTActivity implements View.OnClickListener,
        NewContactsSideBar.OnTouchingLetterChangedListener{
    private static final String screenTag = "FindFriendActivity";
    private boolean isTwitterComposerReceived = false;
    private ListView mContactList;
    private NewContactsSideBar mSideBar;
    private View mSearchLayout;
    private ContactFindFriendsAdapter mPhoneBookAdapter;
    /**
     * Pending share keys; socialPostSuccessUpdate saves them to preferences and clears them once a
     * post succeeds.
     */
    private String twitterRetweetKey;
    private String facebookReFacebookKey;
    /**
     * Read from the invite bonus config in onCreate and passed to the WhatsApp share as its reward
     * flag.
     */
    private boolean isReward = true;
    /**
     * Read and write access are both checked; the tip header shows if either one is missing.
     */
    private String[] mContactPermissions = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    private View mInviteLayout;
    /**
     * Inflated lazily by checkContactPermission, at most once per activity.
     */
    private View mPermissionTipLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_find);
        GaTracker.getInstance().trackScreen(screenTag);

        // Set before the views exist, so it is ready before any click can reach onClickWhatsApp.
        isReward = AppConfig.getInstance().getInviteInterfaceBonus().EntranceFindFriend;
        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.CONTACT_REFRESH_COMPLETE);
        registerReceiver(mReceiver, filter);
    }
    
    /**
     * The search header is added before the invite header, so the search box sits at list position
     * 0; the permission tip, added later from onResume, comes after both.
     */
    private void initView(){
        findViewById(R.id.contacts_find_back).setOnClickListener(this);

        mContactList = (ListView)findViewById(R.id.system_contact_list);
        mSideBar = (NewContactsSideBar) findViewById(R.id.side_bar);
        mSideBar.setOnTouchingLetterChangedListener(this);

        mSearchLayout = View.inflate(this, R.layout.add_friend_search_layout, null);
        mSearchLayout.findViewById(R.id.search_contact_edit).setOnClickListener(this);
        mContactList.addHeaderView(mSearchLayout);

        mInviteLayout = View.inflate(this, R.layout.add_friend_invite_layout, null);
        mInviteLayout.findViewById(R.id.facebook).setOnClickListener(this);
        mInviteLayout.findViewById(R.id.whatsapp).setOnClickListener(this);
        mInviteLayout.findViewById(R.id.twitter).setOnClickListener(this);
        mInviteLayout.findViewById(R.id.more).setOnClickListener(this);
        mContactList.addHeaderView(mInviteLayout);
    }
    
    /**
     * Static accessors used by the anonymous callbacks; getPhoneBookAdapter returns null until the
     * first onResume has run.
     */
    public static boolean isRewardEnabled(FindFriendActivity activity) {
        return activity.isReward;
    }

    public static ContactFindFriendsAdapter getPhoneBookAdapter(FindFriendActivity activity) {
        return activity.mPhoneBookAdapter;
    }
    
    public static void start(Context context){
        Intent intent = new Intent(context, FindFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TZLog.i(screenTag, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.contacts_find_back) {
            finish();
        } else if (id == R.id.search_contact_edit) {
            ContactsFindFriends.start(this, true);
        } else if (id == R.id.facebook) {
            onClickFacebook();
        } else if (id == R.id.whatsapp) {
            onClickWhatsApp();
        } else if (id == R.id.twitter) {
            onClickTwitter();
        } else if (id == R.id.more) {
            onClickMore();
        } else if (id == R.id.start_search) {
            // The helper's callback goes on only when access is granted; onClickStartSearch then
            // runs its own runtime permission check.
            ContactsPermissionHelper.requestContacts(ContactsScene.DefaultPhoneBook, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean granted) {
                    if (granted) {
                        onClickStartSearch();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Facebook and Twitter both fall through to the generic share chooser.
     */
    public void onClickFacebook() {
        onClickMore();
    }
    
    public void onClickWhatsApp(){
        String type = "com.whatsapp";
        // The WhatsApp invite needs the package installed; completing the pre-fill dialog triggers
        // the share, and without the package the generic chooser is used instead.
        if (DtUtil.isPackageInstalled(type, this)) {
            InviteUtil.showPreFillDialog(this, type, new InviteUtil.FeedbackCallback() {
                @Override
                public void onComplete() {
                    InviteUtil.shareWhatsApp(FindFriendActivity.this, isRewardEnabled(FindFriendActivity.this), 0L, null);
                }
            });
        }else{
            onClickMore();
        }
    }

    public void onClickTwitter(){
        onClickMore();
    }

    public void onClickMore(){
        // The activated device id is appended straight onto the invite URL, and the result fills
        // the invite text resource.
        String url = AccountManager2.getInstance().getInviteUrlFromReplace(102);
        String msg = getString(R.string.invite_sms_content, url+AccountManager2.getInstance().getActivatedDeviceId());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(intent, getString(R.string.info_btn_invite_all)));
    }

    public void onClickStartSearch() {
        // If runWithPermission returns false the method stops here. On success the callback calls
        // this method again, and that second pass goes on with the permissions held; a denial does
        // nothing.
        if (!runWithPermission("maincontent_contact", true, mContactPermissions, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                onClickStartSearch();
            }

            @Override
            public void onFail(PermissionManager.PermissionResult permissionResult, boolean permissionDenied) {
            }
        })) {
            return;
        }

        // Stays up until the refresh broadcast arrives, when the receiver dismisses it.
        showWaitingDialog(R.string.wait);

        DTBackgroundThread.getInstance()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // The reload runs off the main thread and reports completion through
                        // CONTACT_REFRESH_COMPLETE, not through a return value.
                        DTApplication.getInstance().reloadContacts();
                    }
                });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // checkContactPermission must run first: it creates mPhoneBookAdapter on the first resume,
        // and setSideBar reads that adapter's count.
        checkContactPermission();
        setSideBar();
    }

    private void checkContactPermission() {
        // The tip header is added only when the field is still null, so repeated resumes never
        // stack copies of it.
        if (PermissionManager.isAnyPermissionMissing(this, mContactPermissions)) {
            if (mPermissionTipLayout == null) {
                mPermissionTipLayout = View.inflate(this, R.layout.find_friend_permission_tip_layout, null);
                mPermissionTipLayout.findViewById(R.id.start_search).setOnClickListener(this);
                mContactList.addHeaderView(mPermissionTipLayout);
            }
        } else {
            if (mPermissionTipLayout != null) {
                mContactList.removeHeaderView(mPermissionTipLayout);
            }
        }
        // Each resume takes a fresh copy of the contacts; later resumes update the existing
        // adapter instead of replacing it.
        ArrayList contacts = ContactDataManager.getInstance().copyContacts();
        if (mPhoneBookAdapter == null) {
            mPhoneBookAdapter = new ContactFindFriendsAdapter(this, contacts);
            mContactList.setAdapter(mPhoneBookAdapter);
            // The adapter also serves as the list's scroll listener and receives the side bar.
            mContactList.setOnScrollListener(mPhoneBookAdapter);
            mPhoneBookAdapter.setSideBar(mSideBar);
        } else {
            mPhoneBookAdapter.updateList(contacts);
            mPhoneBookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
    
    private void setSideBar() {
        // Fewer than 15 rows hide the side bar. Otherwise the bar gets the adapter's catalogs and
        // shows only when getIndexBarNumber reports at least 3. Example: 40 rows for which
        // getIndexBarNumber returns 2 keep the bar hidden.
        if (mPhoneBookAdapter.getCount() < 15) {
            mSideBar.setVisibility(View.GONE);
            return;
        }
        String[] catalogs = DtUtil.getCatalogForSideBar(mPhoneBookAdapter);
        mSideBar.setCatalogs(catalogs, true);
        int number = DtUtil.getIndexBarNumber(catalogs);
        if (number >= 3) {
            mSideBar.setVisibility(View.VISIBLE);
        } else {
            mSideBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Takes the name of a post-time array. For the Twitter or Facebook name it saves the pending
     * key once and clears it, so a later success does not save it again. Empty input returns
     * early, and the WeChat name or any other name changes nothing.
     */
    private void socialPostSuccessUpdate(String socialKey) {
        TZLog.i(screenTag, "Invite optimize, socialPostSuccessUpdate socialKey:" + socialKey);
        if (StringUtils.isEmpty(socialKey)) {
            return;
        }
        
        if (socialKey.equals("lastPostTwitterTimeArray")) {
            if (!StringUtils.isEmpty(twitterRetweetKey)) {
                SharedPreferencesUtil.saveTwitterRetweetedKey(twitterRetweetKey);
                twitterRetweetKey = "";
            }
        } else if (socialKey.equals("lastPostFacebookTimeArray")) {
            if (!StringUtils.isEmpty(facebookReFacebookKey)) {
                SharedPreferencesUtil.saveFacebookReFacebookKey(facebookReFacebookKey);
                facebookReFacebookKey = "";
            }
        } else if (socialKey.equals("lastPostWechatTimeArray")) {
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // Only this action is handled; it refreshes the existing adapter from a new contact
            // copy.
            if (BroadcastAction.CONTACT_REFRESH_COMPLETE.equals(strAction)) {
                ArrayList list = ContactDataManager.getInstance().copyContacts();
                getPhoneBookAdapter(FindFriendActivity.this).updateList(list);
                getPhoneBookAdapter(FindFriendActivity.this).notifyDataSetChanged();
                dismissWaitingDialog();
            }
        }
    };

    @Override
    public void onTouchingLetterChanged(String key) {
        // The first special key scrolls to the very top, search header included. The second jumps
        // just past the header views.
        if (key.equals("\uD83D\uDD0D")) {
            mContactList.setSelection(0);
            return;
        }
        if (key.equals("\u2729")) {
            mContactList.setSelection(mContactList.getHeaderViewsCount());
            return;
        }
        // getPositionForSection takes the key's first character and returns -1 when no row
        // matches, and then the list stays where it is. Example: with the search, invite and
        // permission-tip headers present, adapter position 10 becomes list selection 13.
        int position = mPhoneBookAdapter.getPositionForSection(key.charAt(0));
        if (position != -1) {
            mContactList.setSelection(position + mContactList.getHeaderViewsCount());// skip the list header views
        }
    }
}
