/*
 * Runs a find-friends screen: the typed query becomes one or more typed search items, the items go
 * out through ContactManager.searchUsers2, and the reply comes back as UI event 516. On success
 * the reply list is kept in a cache, cleared of duplicate users, turned into one result row per
 * user and handed to the list adapter. Head images reach the screen through UI event 275 or the HD
 * image download listener. Both are routed through mHandler and matched by user id against
 * m_list_search_photo, which holds the photo views of the rows built by the latest rebuild.
 * Listeners, the receiver and the EventBus are registered in onCreate and released in onDestroy,
 * and invite status broadcasts drive a toast timer.
 */
package me.core.app.im.activity;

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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import profile.IntBits;
import profile.ProfileCache;

import app.headimage.DownloadHeadImageTask;
import app.sms.SmsManager;
import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import me.core.app.im.adapter.SearchContactAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.DTCall;
import me.core.app.im.datatype.DTHdImageVer;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.UpdateUIAfterInviteElraniaUserEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.task.DTTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.EmailUtil;
import me.core.app.im.util.SharedPreferencesUtilForCountryCode;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.view.CustomProgressDialog;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTSearchItem;
import me.syvovik.app.im.datatype.DTSearchItemReponse;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTUserInfo;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.TZBase64;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides its own view clicks, the activity receives search and head image events from
 * UiEventDispatcher (handleEvent) and IME search actions from the query field (onEditorAction).
 */
public class ContactsFindFriends extends DTActivity implements OnClickListener, UiEventListener, OnEditorActionListener {

    /**
     * Intent extra read in onCreate into mNoAnim; start() sets it, and it only changes how the
     * screen closes.
     */
    public static String EXTRA_NO_ANIM = "extra_no_anim";

    private static final String TAG = "ContactsFindFriends";

    /**
     * Pairs each result row's photo view with its user id. initFindAddResult clears it before
     * every rebuild, so an image that arrives for a user who is no longer shown finds no entry and
     * is dropped.
     */
    private ArrayList<SearchPhoto> m_list_search_photo = new ArrayList<SearchPhoto>();

    /**
     * Entry of m_list_search_photo; lookups scan for the first entry whose userId matches.
     */
    public class SearchPhoto {
        public ImageView photoView;
        public long userId;
    };

    /**
     * Last successful, non-null result list from event 516. filterrepeat edits this same list in
     * place, and refreshSearchResultListUI rebuilds the rows from it when a friend relation is
     * deleted.
     */
    private ArrayList<DTSearchItemReponse> mDtSearchItemReponsesCache;
    private LinearLayout mBackLayout;
    private EditText mSearchEditText;
    private SearchContactAdapter mAdapter;
    private View mSearchResultLayout;
    private CustomProgressDialog mProgressDialog;
    private Activity mActivity;

    /**
     * what codes for mHandler messages; both are removed in onDestroy so no message is handled
     * after the screen is gone.
     */
    private final int TIME_OUT = 1;
    private final int DOWNLOAD_SEARCH_HEAD_IMG = 2;
    /**
     * Bundle key under which handleEvent passes the user id of a downloaded head image to
     * mHandler.
     */
    private final String TAG_RESULT_HEAD_USERID = "tag_result_head_userid";
    /**
     * Running invite timeout timer, or null; startTimer and stopTimer are the only writers.
     */
    private DTTimer isSuccessTimer = null;
    private View mSearchClear;
    /**
     * Copied from EXTRA_NO_ANIM; when true, onLocalBackPressed turns off the exit transition.
     */
    private boolean mNoAnim = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters only in that the views must be found before setListenerForFindAdd
        // attaches listeners to them.
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen("ContactsFindFriends");
        setContentView(R.layout.contacts_find_add);
        mActivity = this;
        mNoAnim = getIntent().getBooleanExtra(EXTRA_NO_ANIM, false);
        mBackLayout = (LinearLayout) findViewById(R.id.contacts_find_add_back);
        findViewById(R.id.cancel_text).setOnClickListener(this);
        mSearchEditText = (EditText) findViewById(R.id.search_contact_edit);
        // Making the field focusable in touch mode and requesting focus puts the cursor in the
        // query box as soon as the screen opens.
        mSearchEditText.setFocusable(true);
        mSearchEditText.setFocusableInTouchMode(true);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.requestFocus();

        mSearchClear = findViewById(R.id.iv_search_clear);
        mSearchResultLayout = findViewById(R.id.search_result_layout);
        ListView listview = (ListView) findViewById(R.id.list);
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_mating_user_found);
        // With the empty view set, the ListView shows the no-matching-user text by itself whenever
        // the adapter has no rows.
        listview.setEmptyView(emptyView);
        mAdapter = new SearchContactAdapter(this);
        listview.setAdapter(mAdapter);

        setCountryAndCode();

        setListenerForFindAdd();

        mProgressDialog = new CustomProgressDialog(this);

        // 516: search users result
        UiEventDispatcher.getInstance().registerListener(516, this);

        // 275: head image download result
        UiEventDispatcher.getInstance().registerListener(275, this);

        // Every action added here is handled by a branch of mBroadcastReceiver; an action added
        // without a branch would be received and ignored.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BroadcastAction.ELRANIA_REFRESH_COMPLETE);
        intentFilter.addAction(BroadcastAction.CALL_ENDED);
        intentFilter.addAction(BroadcastAction.ACCEPT_YOUR_INVIT);
        intentFilter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS);
        intentFilter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_FAILED);
        intentFilter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_TIMER);
        intentFilter.addAction(BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE);
        intentFilter.addAction(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_MESSAGE_RECEIVED);
        intentFilter.addAction(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE);

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);

        DtUtil.preSaveCountryCode();
        // Subscribes handleUpdateUIAfterInviteElraniaUserEvent; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);

        // Back presses, including those sent through dispatchBackPressed by the back and cancel
        // views, end in onLocalBackPressed.
        registerBackPressedCallback(true, new Runnable() {

            @Override
            public void run() {
                onLocalBackPressed();
            }
        });
    }

    /**
     * Reacts to app-wide broadcasts while the activity exists; it stays registered from onCreate
     * to onDestroy, so it also runs while the screen is in the background.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.ELRANIA_REFRESH_COMPLETE) || intent.getAction().equals(BroadcastAction.CALL_ENDED) ||
                    intent.getAction().equals(BroadcastAction.ACCEPT_YOUR_INVIT)) {
                ChangeAddResultItem();
            } else if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS)) {
                Toast.makeText(ContactsFindFriends.this, context.getResources().getString(R.string.invite_user_success), Toast.LENGTH_SHORT).show();
                stopTimer();
            } else if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_FAILED)) {
                Toast.makeText(ContactsFindFriends.this, context.getResources().getString(R.string.invite_user_failed), Toast.LENGTH_SHORT).show();
                stopTimer();
            } else if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_TIMER)) {
                startTimer();
            } else if (intent.getAction().equals(BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE)) {
                dismissWaitingDialog();
            } else if (intent.getAction().equals(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_MESSAGE_RECEIVED) || intent.getAction().equals(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE)) {
                refreshSearchResultListUI();
            }
        }
    };

    public void ChangeAddResultItem() {
    }

    /**
     * Wires the back layout and clear icon to onClick and keeps the clear icon in step with the
     * query text.
     */
    private void setListenerForFindAdd() {
        mBackLayout.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Clear icon visible only while the field holds text; setting the text to "" from the
            // clear handler also lands here and hides it.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().isEmpty()) {
                    mSearchClear.setVisibility(View.VISIBLE);
                } else {
                    mSearchClear.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showNoMatchingLayout(boolean show) {
    }

    /**
     * Rebuilds the photo list and per-user rows from a search result; both handleEvent and
     * refreshSearchResultListUI call it with the cached list.
     */
    private void initFindAddResult(ArrayList<DTSearchItemReponse> dtSearchItemList) {
        mBackLayout.setOnClickListener(this);
        getResources().getString(R.string.contacts_find_add_result_notice);

        // A result made of only the signed-in user, matched on userId, skips the duplicate filter.
        // Long.parseLong needs the account user id to be numeric text, or it throws
        // NumberFormatException.
        if (dtSearchItemList.size() == 1 && dtSearchItemList.get(0).searchedUser.userId == Long.parseLong(AccountManager2.getInstance().getUserIdValue())) {

        } else {
            dtSearchItemList = filterrepeat(dtSearchItemList);
        }
        // Cleared before rebuilding so head images are matched only against the rows built now.
        m_list_search_photo.clear();
        for (DTSearchItemReponse item : dtSearchItemList) {
            initAddResultItem(item);
        }
    }

    /**
     * Removes later entries whose publicUserId equals an earlier one, keeping the first, and
     * changes the passed list itself. Example: ids [5, 7, 5, 5]: at i=0, j=2 removes a 5 and j
     * steps back so the shifted 5 at index 2 is checked too and removed, leaving [5, 7]. The
     * nested scan is quadratic in list length.
     */
    private ArrayList<DTSearchItemReponse> filterrepeat(ArrayList<DTSearchItemReponse> dtSearchItemList) {
        for (int i = 0; i < dtSearchItemList.size(); i++) {
            for (int j = i + 1; j < dtSearchItemList.size(); j++) {
                // Stepping j back after remove is what keeps the element that shifted into slot j
                // from being skipped.
                if (dtSearchItemList.get(i).searchedUser.publicUserId == dtSearchItemList.get(j).searchedUser.publicUserId) {
                    if (i != j) {
                        dtSearchItemList.remove(j);
                        j--;
                    }
                }
            }
        }
        return dtSearchItemList;
    }

    /**
     * Builds one result row. It first starts any head image download the user needs, then fills
     * name, buttons and photo by whether the user is the account owner, a stranger or an existing
     * contact, and finally attaches click handlers.
     */
    private void initAddResultItem(DTSearchItemReponse item) {
        DTUserInfo dtUserInfo = item.searchedUser;
        final long userId = dtUserInfo.userId;
        String userName = dtUserInfo.displayName;
        long publicUserId = dtUserInfo.publicUserId;
        int searchType = item.searchItem.searchType;
        boolean isDowningHeadImage = false;
        // Holds an ISO code derived from the numeric country code; it is turned into a country
        // name only for the ID and country fields at the end.
        String countryName = ToolsForCountryCode.GetIsoCodeForCountryCode(String.valueOf(dtUserInfo.countryCode));
        TZLog.d(TAG, "user " + dtUserInfo.userId + " hdimage version " + dtUserInfo.hdHeadImageVersion);
        // Version of the user's HD head image recorded locally, or null when none has been
        // recorded.
        DTHdImageVer curVersion = HdImageManager.getInstance().getVersion(userId);
        if (dtUserInfo.hdHeadImageVersion > 0) {
            // Example: server version 5, recorded 4: the new version is recorded and the HD image
            // URL is requested, and the photo becomes clickable only once the listener reports
            // success. Server 4, recorded 4: no request, and the photo is made clickable right
            // away.
            if ((curVersion == null) || ((curVersion != null) && (dtUserInfo.hdHeadImageVersion > curVersion.hdVer))) {
                HdImageManager.getInstance().setVersion(userId, dtUserInfo.hdHeadImageVersion, dtUserInfo.hdHeadImageVersion);
                HdImageManager.getInstance().requestHdImageUrl(userId, 3, new HeadImageDownloadListener());
            } else {
                // The recorded HD version is current, so the photo view is tagged below and a tap
                // opens the image viewer.
                isDowningHeadImage = true;
            }
        } else {
            // Without an HD image, a plain head image is downloaded only when no bytes are cached
            // for the user.
            if (HeadImgMgr.getInstance().getElraniaPhotoBytes(userId) == null) {
                TZLog.i(TAG, "no cache head image");
                // Looking up a pending task by user id and type keeps a second download for the
                // same user from being queued when results are rebuilt.
                if (TaskManager.getInstance().findByTag(userId, DTTask.TaskType.DOWNLOAD_HEADIMG) == null) {
                    int profileVersionCode = dtUserInfo.profileVersionCode;
                    // The download task is given the value IntBits.getThirdByte extracts from the
                    // user's profileVersionCode.
                    int elraniaPhoneVersion = IntBits.getThirdByte(profileVersionCode);

                    DownloadHeadImageTask task = new DownloadHeadImageTask(userId, elraniaPhoneVersion);
                    TaskManager.getInstance().enqueue(task);
                } else {
                    TZLog.d(TAG, "User userId " + dtUserInfo.userId + " userName = " + userName + " has download head image already");
                }
            }
        }

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent. The row is built here, and its photo view is recorded in
        // m_list_search_photo so later image arrivals can update it.
        final View addResultItem = mInflater.inflate(R.layout.find_result_item, null);
        ImageView photoView = (ImageView) addResultItem.findViewById(R.id.find_result_photo);

        SearchPhoto sPhoto = new SearchPhoto();
        sPhoto.userId = userId;
        sPhoto.photoView = photoView;
        m_list_search_photo.add(sPhoto);

        TextView nameTextView = (TextView) addResultItem.findViewById(R.id.find_result_name);
        LinearLayout nameIdLayout = (LinearLayout) addResultItem.findViewById(R.id.find_result_name_id_layout);

        TextView key = (TextView) addResultItem.findViewById(R.id.find_result_key);
        TextView value = (TextView) addResultItem.findViewById(R.id.find_result_value);
        TextView countrykey = (TextView) addResultItem.findViewById(R.id.find_result_country_key);
        TextView countryvalue = (TextView) addResultItem.findViewById(R.id.find_result_country_value);

        LinearLayout actionLayout = (LinearLayout) addResultItem.findViewById(R.id.find_result_btn_layout);
        RelativeLayout inviteLLayout = (RelativeLayout) addResultItem.findViewById(R.id.find_result_phone_layout);
        RelativeLayout smsLLayout = (RelativeLayout) addResultItem.findViewById(R.id.find_result_msg_layout);
        ImageView inviteIv = (ImageView) addResultItem.findViewById(R.id.find_result_phone);
        ImageView smsIv = (ImageView) addResultItem.findViewById(R.id.find_result_msg);
        Button invite = (Button) addResultItem.findViewById(R.id.find_result_invite);

        TextView userID = (TextView) addResultItem.findViewById(R.id.find_Userid);
        final TextView nameIdText = (TextView) addResultItem.findViewById(R.id.find_result_name_id_text);
        nameIdText.setText(DTApplication.getInstance().getString(R.string.elrania_id));

        // The account owner's own entry shows "me", hides every invite, call and chat control and
        // shows the owner's own head image. parseLong throws on a non-numeric account ID.
        if (dtUserInfo.publicUserId == Long.parseLong(AccountManager2.getInstance().getElraniaId())) {
            nameTextView.setText(R.string.me);
            nameTextView.setVisibility(View.VISIBLE);
            invite.setVisibility(View.GONE);
            inviteLLayout.setVisibility(View.GONE);
            smsLLayout.setVisibility(View.GONE);
            userID.setText("" + userId);
            HeadImgMgr.getInstance().displayHeadFile(MyProfileManager.getProfile().getUserID(), HeadImgMgr.HeaderType.Elrania, photoView, MyProfileManager.getProfile().getFullName());
        } else {
            userID.setText("" + userId);
            ContactListItemModel model = ContactUtil.getLatestContactModel(userId);
            // No contact record for this user: show the display name, or the ID label plus the
            // public ID when the name is empty, and offer the invite button.
            if (model == null) {
                // With no name, the ID text takes over and the separate key/value pair is hidden
                // so the ID is not shown twice.
                if ("".equals(userName)) {
                    nameIdText.setText(nameIdText.getText().toString() + " " + publicUserId);
                    key.setVisibility(View.GONE);
                    value.setVisibility(View.GONE);
                    nameIdLayout.setVisibility(View.VISIBLE);
                } else {
                    nameTextView.setText(userName);
                    nameTextView.setVisibility(View.VISIBLE);
                }
                invite.setVisibility(View.VISIBLE);
                HeadImgMgr.getInstance().displayHeadFile(userId, HeadImgMgr.HeaderType.Elrania, photoView, userName);
            } else {
                // Existing contacts show their contact name and the call and chat actions instead
                // of the invite button.
                final String callName = model.getContactNameForUI();
                nameTextView.setText(callName);
                nameTextView.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                // The call icon switches to its in-call image when the current call's peer is this
                // contact and the call is active or still calling.
                DTCall currentCall = CallManager.getInstance().getCurrentCall();
                if(currentCall != null
                        && Long.valueOf(currentCall.getPeerId()) == model.getUserId()
                        && (currentCall.isCallActive() || currentCall.getCallState() == DTCall.CallState.CALLING)) {
                    inviteIv.setImageResource(R.drawable.contacts_calling);
                }
                HeadImgMgr.getInstance().displayContactHead(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), photoView);
            }
        }

        // Tags set here or by HeadImageDownloadListener are what the photo click handler needs; an
        // untagged photo ignores taps.
        if (isDowningHeadImage) {
            photoView.setTag(userId);
        }

        // The tag is read at click time, not captured now, so a tag added later by a finished HD
        // download takes effect without rebuilding the row.
        photoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null) {
                    TZLog.d(TAG, "tag object is " + tag);
                    showImageInGalley((Long) tag);
                } else {
                    TZLog.d(TAG, "tag object is null!");
                }
            }
        });

        // Call button: CallStarter runs its checks before any free call to this user.
        inviteLLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CallStarter.startFreeCallAfterCheck(ContactsFindFriends.this, userId);
            }
        });

        // Chat button opens the chat with this user, passing the user id as text.
        smsLLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMgr.getInstance().changeViewToChat(String.valueOf(userId), ContactsFindFriends.this);
            }
        });

        // Invite button passes the searched user's ids, country code and display name to the
        // invite flow.
        invite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteFriendUtil.startInviteElraniaUserActivity(ContactsFindFriends.this, dtUserInfo.userId, false, dtUserInfo.publicUserId, dtUserInfo.countryCode, dtUserInfo.displayName);
            }
        });

        // Tapping the row opens contact info from the cached full profile when ProfileCache has
        // one, else from the summary returned by the search.
        addResultItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DTUserProfileInfo profileInfo = ProfileCache.getInstance().getProfile(userId);
                if(profileInfo != null){
                    ToolsForContact.navigateToContactInfoActivity(mActivity,profileInfo);
                }else {
                    ToolsForContact.navigateToContactInfoActivity(mActivity, dtUserInfo);
                }
            }
        });

        addResultItem.setTag(dtUserInfo.userId);

        // All five types this screen sends (1, 2, 3, 6, 7) show the Elrania ID and country, so
        // any other type leaves those fields empty.
        if (searchType == 1 || searchType == 2 || searchType == 3
        	|| searchType == 6 || searchType == 7) {
            key.setText(DTApplication.getInstance().getString(R.string.elrania_id));
            value.setText(String.valueOf(publicUserId));
            countrykey.setText(DTApplication.getInstance().getString(R.string.country_code));
            countryvalue.setText(ToolsForCountryCode.GetCountryNameForIsoCode(countryName));
        }
    }

    /**
     * Linear scan returning the first entry for the user id, or null when the user is not among
     * the rows currently built.
     */
    private SearchPhoto findResutlHeadImageByUserid(long userid) {
        SearchPhoto iphoto = null;
        for (int i = 0; i < m_list_search_photo.size(); i++) {
            SearchPhoto sPhoto = m_list_search_photo.get(i);
            if (userid == sPhoto.userId) {
                iphoto = sPhoto;
                break;
            }
        }
        return iphoto;
    }

    /**
     * Opens the image viewer for this user id; reached only from tagged photo views.
     */
    private void showImageInGalley(Long userId) {
        TZLog.d(TAG, "showImageInGalley:" + userId);
        PhotoLookImageActivity.start(ContactsFindFriends.this, userId);
    }

    @Override
    public void handleRefreshUI(int msgCode, Object data) {

    }

    /**
     * Runs for the two event ids registered in onCreate; any other id falls through the switch
     * unhandled.
     */
    @Override
    public void handleEvent(int msgId, Object object) {
        switch (msgId) {
            case 516:
                dismissWaitingDialog();
                DTSearchUserResponse response = (DTSearchUserResponse) object;
                // A reply has arrived, so any pending TIME_OUT message is dropped before it can
                // show the network error dialog.
                mHandler.removeMessages(TIME_OUT);
                // On a non-zero error code the previous results stay on screen as they were; only
                // the dialogs are closed.
                if (response.getErrCode() == 0) {
                    if (response.searchResult != null) {
                        showNoMatchingLayout(false);

                        // The cache, the rows and the adapter share one list instance, so the
                        // duplicate removal done in initFindAddResult is also what the adapter
                        // receives.
                        mDtSearchItemReponsesCache = response.searchResult;

                        initFindAddResult(mDtSearchItemReponsesCache);

                        // Done after initFindAddResult, so the adapter receives the list with
                        // duplicate public ids already removed.
                        mAdapter.setResults(response.searchResult);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.clearResults();
                        mAdapter.notifyDataSetChanged();
                    }
                    // The result area is shown for any successful reply, empty or not, which lets
                    // the list's empty view show the no-match text.
                    mSearchResultLayout.setVisibility(View.VISIBLE);
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                break;
            case 275: // add the head photo
                // Head photo payload arrives as Base64 text; only replies with error code 0 are
                // used.
                DTDownloadHeadImgResponse downloadmage = (DTDownloadHeadImgResponse) object;
                if (downloadmage.getErrCode() == 0) {
                    long searchuserID = downloadmage.uesrID;
                    byte[] headBytes = TZBase64.decode(downloadmage.headPhoto, 0);
                    // Saving and displaying happen in mHandler on the thread that created the
                    // activity, and the user id rides in the message Bundle.
                    Message msg = Message.obtain();
                    msg.what = DOWNLOAD_SEARCH_HEAD_IMG;
                    msg.obj = headBytes;
                    Bundle data = new Bundle();
                    data.putLong(TAG_RESULT_HEAD_USERID, searchuserID);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateUIAfterInviteElraniaUserEvent(UpdateUIAfterInviteElraniaUserEvent event) {
        event.getUserId();
    }

    /**
     * Back and cancel both go through dispatchBackPressed so they take the same path as the system
     * back key.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contacts_find_add_back || id == R.id.cancel_text) {
            dispatchBackPressed();
        } else if (id == R.id.iv_search_clear) {
            // Clearing the text also hides the clear icon through the TextWatcher; the keyboard is
            // reopened for a new query and old results are hidden.
            mSearchEditText.setText("");
            ToolsForAll.showSoftInputMethod(this, mSearchEditText);
            mSearchResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the screen; when opened with no animation, the exit transition is also turned off.
     */
    private void onLocalBackPressed() {
        finish();
        // overridePendingTransition(0, 0) has to follow finish() to turn off the exit transition.
        if(mNoAnim){
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Undoes every registration made in onCreate and drops pending handler messages and the invite
     * timer, so no callback touches views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Would throw IllegalArgumentException if the receiver had not been registered; onCreate
        // always registers it.
        unregisterReceiver(mBroadcastReceiver);
        stopTimer();
        mHandler.removeMessages(TIME_OUT);
        mHandler.removeMessages(DOWNLOAD_SEARCH_HEAD_IMG);
        UiEventDispatcher.getInstance().unregisterListener(this);
        SmsManager.getInstance().dismissIndicator();
        SmsManager.getInstance().setListener(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the keyboard's search action starts a search, and returning true consumes it; other
     * editor actions pass through.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            findFriendsByUserInput(mSearchEditText.getText().toString().trim());
            handled = true;
        }

        return handled;
    }

    /**
     * Rebuilds rows only when a successful search has filled the cache; before any search it does
     * nothing.
     */
    private void refreshSearchResultListUI() {
        if (mDtSearchItemReponsesCache != null) {
            initFindAddResult(mDtSearchItemReponsesCache);
        }
    }

    /**
     * Appends one search item; a single request can carry several, as the numeric case that sends
     * types 3 and 6 together shows.
     */
    private void setSearchType(ArrayList<DTSearchItem> dtSearchItemLists, int type, String key) {
        DTSearchItem item = new DTSearchItem();
        item.searchType = type;
        item.searchKey = key;
        dtSearchItemLists.add(item);
    }

    /**
     * Maps the trimmed query to search items by its shape, then fires the request; the reply comes
     * back asynchronously as event 516. Empty input only shows a toast and sends nothing.
     */
    private void findFriendsByUserInput(String input) {
        if (input == null || input.isEmpty()) {
            Toast.makeText(ContactsFindFriends.this, R.string.input_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // The keyboard is hidden and the waiting dialog shown before the request goes out;
        // handleEvent closes the dialog when the reply arrives.
        ToolsForAll.hideSoftInputMethod(this);

        showWaitingDialog(R.string.wait);

        // search types: 1 email hash, 2 phone hash, 3 phone, 6 phone hash list, 7 plain text
        ArrayList<DTSearchItem> dtSearchItemList = new ArrayList<DTSearchItem>();
        // All numeric cases depend on ToolsForAll.isNumberWithPlus accepting the input; anything
        // else is treated as email or plain text below.
        if (ToolsForAll.isNumberWithPlus(input)) {
            if (input.startsWith("+")) {
                // A leading "+" with at most 10 characters, such as "+12345", is sent as plain
                // text type 7 unchanged.
                if (input.length() <= 10) {
                    setSearchType(dtSearchItemList, 7, input);
                } else {
                    // Only the first "+" is removed. Example: "+8613800000000" becomes
                    // "8613800000000", has no other "+", and is sent as the type 2 MD5 hex digest.
                    String inputWOPlus = input.replaceFirst("[+]", "");
                    TZLog.i(TAG, "input" + inputWOPlus);
                    // A second "+" remaining after the first is removed marks the input as not a
                    // plain number, so the original text is rebuilt and sent as type 7.
                    if (inputWOPlus.contains("+")) {
                        setSearchType(dtSearchItemList, 7, "+" + inputWOPlus);
                    } else {
                        setSearchType(dtSearchItemList, 2, DtUtil.md5HexDigest(inputWOPlus));
                    }
                }
            } else {
                if (input.contains("+")) {
                    setSearchType(dtSearchItemList, 7, input);
                } else {
                    // Length without a plus picks the search: 8 or more digits sends type 3 plus a
                    // type 6 hash list, exactly 7 sends type 3 alone, and fewer is plain text.
                    // Example: "12345678" sends both items; "1234567" only type 3.
                    if (input.length() >= 7) {
                        if (input.length() >= 8) {
                            setSearchType(dtSearchItemList, 3, input);
                            // May be null or empty, in which case no country-prefixed hash of that
                            // code is added.
                            String countryCode = DtUtil.getCountryCodeByPhoneNumber(input);

                            // Comma-separated MD5 digests: the bare number, then country code plus
                            // number when one was found, then each stored country code key plus
                            // number. Every digest, the last one included, is followed by a comma.
                            StringBuilder socialEncoded = new StringBuilder();
                            socialEncoded.append(DtUtil.md5HexDigest(input));
                            socialEncoded.append(",");

                            if (countryCode != null && !countryCode.isEmpty()) {
                                socialEncoded.append(DtUtil.md5HexDigest(countryCode + input));
                                socialEncoded.append(",");
                            }

                            // Each key stored through SharedPreferencesUtilForCountryCode adds one
                            // more prefixed digest, so the list grows with the number of stored
                            // codes.
                            Map<String, ?> allCountryCode = SharedPreferencesUtilForCountryCode.getAll();
                            for (Map.Entry<String, ?> entry : allCountryCode.entrySet()) {
                                TZLog.d(TAG, "countryCode " + entry.getKey());

                                socialEncoded.append(DtUtil.md5HexDigest(entry.getKey() + input));
                                socialEncoded.append(",");
                            }
                            setSearchType(dtSearchItemList, 6, socialEncoded.toString());
                        } else {
                            setSearchType(dtSearchItemList, 3, input);
                        }
                    } else {
                        // Numbers of six or fewer digits are sent as plain text type 7.
                        setSearchType(dtSearchItemList, 7, input);
                    }
                }
            }
        } else {
            TZLog.i(TAG, "input without plus" + input);
            // Input with "@" is hashed as an email only if EmailUtil accepts it; other text, with
            // or without "@", is sent as plain text type 7.
            if (input.contains("@")) {
                if (EmailUtil.isValidateEmail(input)) {
                    // Lowercasing with Locale.US gives the same digest for any capitalisation of
                    // the address, whatever the device locale.
                    setSearchType(dtSearchItemList, 1, DtUtil.md5HexDigest(input.toLowerCase(Locale.US)));
                } else {
                    setSearchType(dtSearchItemList, 7, input);
                }
            } else {
                setSearchType(dtSearchItemList, 7, input);
            }
        }

        // Sends every item built above in one request.
        ContactManager.searchUsers2(dtSearchItemList);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so its
     * messages and posted Runnables run where views may be touched.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    // The error dialog shows only if the progress dialog is still up, so a timeout
                    // that arrives after the reply has closed it does nothing.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        DialogUtil.ShowDialogForNetworkError(ContactsFindFriends.this);
                    }
                    break;
                case DOWNLOAD_SEARCH_HEAD_IMG:
                    byte[] photoBuffer = (byte[]) msg.obj;
                    long userId = msg.getData().getLong(TAG_RESULT_HEAD_USERID);
                    SearchPhoto sphoto = null;
                    // Bytes are saved and shown only for a user who still has a row, so images for
                    // users from an older search are thrown away without being saved.
                    if (photoBuffer != null) {
                        sphoto = findResutlHeadImageByUserid(userId);
                        if (sphoto != null) {
                            HeadImgMgr.getInstance().saveHeadImg(userId, HeadImgMgr.HeaderType.Elrania, photoBuffer);
                            HeadImgMgr.getInstance().displayHeadById(userId, HeadImgMgr.HeaderType.Elrania, sphoto.photoView);
                        }
                    }
                    break;
            }
        }
    };

    public void setCountryAndCode() {
        DTApplication.getInstance().getResources().getString(R.string.default_country_name);
        short mDefaultIsoCode = DTSystemContext.getCountryCode();
        ToolsForCountryCode.getCountryNameForCountryCode(mDefaultIsoCode);
    }

    /**
     * Triggered by the SEND_INVITE_MESSAGE_TIMER broadcast; when the timer fires before a success
     * or failure broadcast stops it, the invite is reported as failed.
     */
    public void startTimer() {
        TZLog.i(TAG, "invite creidt start timer");
        // Calling stopTimer first discards any running timer, so a repeated timer broadcast
        // restarts the countdown instead of leaving two running.
        stopTimer();
        if (isSuccessTimer == null) {
            isSuccessTimer = new DTTimer(10000, false, new DTTimer.TimerListener() {

                @Override
                public void onTimer(DTTimer timer) {
                    Toast.makeText(ContactsFindFriends.this, ContactsFindFriends.this.getResources().getString(R.string.invite_user_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
        isSuccessTimer.start();
    }

    /**
     * Stops and drops the timer; safe to call when none is running, as onDestroy does.
     */
    public void stopTimer() {
        TZLog.i(TAG, "invite creidt stop timer");
        if (isSuccessTimer != null) {
            isSuccessTimer.stop();
            isSuccessTimer = null;
        }
    }
    
    /**
     * Receives the result of the HD image URL request made in initAddResultItem.
     */
    public class HeadImageDownloadListener implements HdImageManager.DownloadListener2 {
        @Override
        public void onDownloadSuccess(final long userId) {
            // The display work is posted to mHandler so the photo view is updated on the handler's
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Looked up at run time, so a download that finishes after the results were
                    // rebuilt still updates the current row, or is ignored when the user is gone.
                    SearchPhoto photo = findResutlHeadImageByUserid(userId);
                    if (photo != null) {
                        TZLog.d(TAG, "user  small image download finish!" + userId);
                        HeadImgMgr.getInstance().displayHeadById(userId, HeadImgMgr.HeaderType.Elrania, photo.photoView);
                        // Tagging the view here makes the photo clickable into the image viewer
                        // from now on.
                        photo.photoView.setTag(userId);
                    }
                }
            });
        }
        
        @Override
        public void onDownloadFailed(long userId) {
        }
    }

	/**
	 * Opens the screen with the entry transition turned off; noAnim decides only whether closing
	 * it is animated too.
	 */
	public static void start(Activity context, boolean noAnim) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_NO_ANIM, noAnim);
		intent.setClass(context, ContactsFindFriends.class);
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}


}
