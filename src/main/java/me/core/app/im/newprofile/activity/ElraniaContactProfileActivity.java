/*
 * Shows the profile screen of one other user, who is either a friend (a ContactListItemModel) or a
 * non-friend known through a DTContact, a follower record or a ContactBean. onCreate works out
 * which one from the launching intent and sets mUserId, init wires the views and fills them from a
 * cached or stored profile, and then a fresh profile download is requested. Results come back
 * through handleEvent (event 276) and through broadcasts, and both paths redraw the views. A
 * pull-to-refresh on the scroll view restarts both loads, and two flags make sure it is reset only
 * after both have finished. Friends get phone numbers, calling, chat, edit, block and delete;
 * non-friends get add-friend or unblock, and report.
 */
package me.core.app.im.newprofile.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import profile.ProfileCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.FavoriteManager;
import app.contacts.ContactInfoViews;
import app.dateutil.DateUtils2;
import app.dialog.CustomDialog;
import app.dialog3.DialogFactory;
import app.profile.ContactNumberAdapter;
import app.profile.ProfileInfoAdapter;
import app.profile2.CoverManager;
import app.profile2.ProfileToast;
import app.stats.GaTracker;
import follow.FollowListManager;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.activity.PhotoLookImageActivity;
import me.core.app.im.call.CallStarter;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.datatype.DTGetUserHdImageCmd;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.newprofile.view.ChooseNumberView;
import me.core.app.im.newprofile.view.CircleImageView;
import me.core.app.im.newprofile.view.CommonTitleView;
import me.core.app.im.newprofile.view.ProfileBottomButtons;
import me.core.app.im.newprofile.view.ProfileCoverScrollView;
import me.core.app.im.newprofile.view.ProfileCoverViewFlipper;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.CenterAlignImageSpan;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PhoneNumberUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

/**
 * One instance handles every entry point: view clicks, menu dialog picks, bottom buttons and the
 * scroll view's load callbacks. When the screen is opened by user id alone, mDTContact and
 * mDTFollowerInfo can both be set at once; otherwise at most one identity field is non-null.
 */
public class ElraniaContactProfileActivity extends DTActivity
        implements View.OnClickListener, UiEventListener, ProfileBottomButtons.ButtonClickListener, ProfileCoverScrollView.LoadListener, DialogFactory.ItemClickListener {
    private static final String TAG = "ElraniaContactProfileActivity";
    private CommonTitleView mTitleView;
    private ProfileCoverScrollView mScrollView;
    private ImageView mCoverImg;
    private ImageView mCoverGuideArrow;
    private ImageView mHeadImage;
    private TextView mNameTextView;
    private TextView mFeeling;
    private ListView mOtherInfoListView;
    private ListView mBaseInfoListView;
    private ProfileInfoAdapter mBaseInfoAdapter;
    private ListView mPhoneNumberListView;
    private ContactNumberAdapter mPhoneNumberAdapter;
    private ProfileCoverViewFlipper mCoverFlipper;
    private View mActiveTimeLayout;
    private TextView mActiveTimeTextView;

    /**
     * Non-null only on the friend path, and every place that sets it also sets mIsFriend to true.
     */
    private ContactListItemModel mContactModel;       // isFriend = true
    private DTContact mDTContact;                     // isFriend = false;
    private DTFollowerInfo mDTFollowerInfo;
    private ContactBean mContactBean;                 // isFriend = false

    /**
     * Chooses the menu items, the bottom-button actions and the name priority. Friend-only paths
     * dereference mContactModel without a null check, so it must be non-null whenever this flag is
     * true.
     */
    private boolean mIsFriend = false;
    /**
     * Stays 0 when no id is known, for example when a ContactBean's user id is not a number.
     */
    private long mUserId = 0;
    /**
     * Both flags start true so that a response arriving before any pull refresh can reset the
     * scroll view. startLoad clears both, and each completion path sets its own flag back. The
     * scroll view is reset only when the other flag is already true.
     */
    private boolean mDownloadHdImgFinish = true;
    private boolean mDownloadProfileInfoFinish = true;
    /**
     * Request code for AliasEditActivity; onActivityResult acts only on this code.
     */
    private final static int REQUEST_ALIAS = 1;
    /**
     * The friend's nickname. A non-empty alias takes priority over the profile's full name
     * wherever the name is shown.
     */
    private String mAlias;
    private ChooseNumberView mChooseNumberView;

    private DTUserProfileInfo mProfileInfo;
    /**
     * The bgPhotoList that was last bound to the cover flipper. refreshProfileInfo rebuilds the
     * covers only when the new list differs. The initial null forces a build on the first call.
     */
    private String mLastBgPhotoList = null;

    /**
     * Built in init. onClick(int) matches the chosen entry's text against the same string
     * resources, so entries must be exactly those strings.
     */
    private String[] mMenuItems;

    /**
     * Time of the last cover click that was accepted; used to ignore a second click within 500 ms.
     */
    private long mLastClickCoverTime;

    /**
     * Reacts to three outcomes: a friend deletion finishing, a block or unblock finishing, and a
     * head image being refreshed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE.equals(action)) {
                // Defaults to -1 so that a missing extra counts as a failure.
                int errorCode = intent.getIntExtra("errorCode", -1);
                dismissWaitingDialog();
                // Only a friend screen closes on deletion, and only when the deleted id matches
                // the friend being shown.
                if (mContactModel != null && errorCode == 0) {
                    long deletedUserId = intent.getLongExtra("extra_userid", 0);
                    if (deletedUserId > 0) {
                        if (mContactModel.getUserId() == deletedUserId) {
                            DtAppInfo.getInstance().setLimited(true);
                            DtAppInfo.getInstance().setLastSetupTime(deletedUserId);
                            finish();
                        }
                    }
                }
            } else if (BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE.equals(action)) {
                // Finds the shown user's id from whichever identity field is set, checking friend,
                // then contact, then follower. It stays 0 when none is set, and 0 never matches
                // because only positive ids are compared.
                long userId = intent.getLongExtra("extra_userid", 0);
                long loginUserId = 0;
                if (mContactModel != null) {
                    loginUserId = mContactModel.getUserId();
                } else if (mDTContact != null) {
                    loginUserId = mDTContact.getUserId();
                } else if (mDTFollowerInfo != null) {
                    loginUserId = mDTFollowerInfo.userID;
                }


                // The waiting dialog is dismissed for any block result, even one for another user.
                dismissWaitingDialog();
                if (userId > 0) {
                    if (loginUserId == userId) {
                        DtAppInfo.getInstance().setLimited(true);
                        DtAppInfo.getInstance().setLastSetupTime(userId);
                        finish();
                    }
                }
            } else if (BroadcastAction.REFRESH_FOLLOWLIST_HEADIMG.equals(action)
                    || BroadcastAction.REFRESH_FRIENDLIST_HEADIMG.equals(action)) {
                // Both head-image broadcasts carry the id in "userOrGroupId". Only a broadcast for
                // the shown user redraws the head.
                long loginUserId = intent.getLongExtra("userOrGroupId", 0);
                if (loginUserId == mUserId) {
                    showHeadImg();
                    // Marks the head-image half of a refresh as done. The scroll view is reset
                    // only if the profile half has also finished.
                    mDownloadHdImgFinish = true;
                    if (mDownloadProfileInfoFinish) {
                        mScrollView.reset();
                    }
                }
            }
        }
    };

    /**
     * Asks for confirmation with a one-item menu. On a pick, it blocks the friend, removes them
     * from favorites and shows a waiting dialog. The receiver's block/unblock branch dismisses
     * that dialog; if it times out, a network error dialog appears instead. This is reachable only
     * from the friend menu, so mContactModel is non-null here.
     */
    private void blockDTFriend() {
        String[] menus = new String[1];
        menus[0] = getString(R.string.menu_block);
        DialogFactory.showMenuDialog(this,
                getString(R.string.block_friend_alert_dialog_content), null,
                menus,
                null,
                getString(R.string.cancel),
                new DialogFactory.ItemClickListener() {
                    @Override
                    public void onClick(int index) {
                        // The index is not checked because the menu holds only the block entry.
                        BlockListManager.getInstance().blockUser2(mContactModel.getUserId());
                        FavoriteManager.getInstance().removeDtFavorite(mContactModel.getUserId());
                        showWaitingDialog(R.string.wait, new TimeoutCallback() {
                            @Override
                            public void onTimeout() {
                                DialogUtil.ShowDialogForNetworkException();
                            }
                        });
                    }
                }, null, null);
    }

    /**
     * Same confirm-then-wait flow as blocking. The dialog is closed by the receiver's deletion
     * branch, which also finishes the screen on success.
     */
    private void deleteDTFriend() {
        String[] menus = new String[1];
        menus[0] = getString(R.string.delete);
        DialogFactory.showMenuDialog(this,
                getString(R.string.delete_friend_alert_dialog_content), null,
                menus,
                null,
                getString(R.string.cancel),
                new DialogFactory.ItemClickListener() {
                    @Override
                    public void onClick(int index) {
                        ContactManager.lastSentMessageTime = mContactModel.getUserId();
                        // The server request names only the friend's user id. Its outcome comes
                        // back as a broadcast handled by mReceiver.
                        TpClient.getInstance().deleteFriendRelationship(0, 0, mContactModel.getUserId());
                        FavoriteManager.getInstance().removeDtFavorite(mContactModel.getUserId());
                        // Any pending friend request for this user is dropped too; the key is the
                        // id written as a decimal string.
                        InviteFriendMgr.getInstance().removeFriendRequest(String.valueOf(mContactModel.getUserId()), false);
                        showWaitingDialog(R.string.wait, new TimeoutCallback() {
                            @Override
                            public void onTimeout() {
                                DialogUtil.ShowDialogForNetworkException();
                            }
                        });
                    }
                }, null, null);
    }

    /**
     * Needs onCreate to have set the identity fields, mUserId and mIsFriend first, because it
     * reads all of them.
     */
    private void init() {
        mTitleView = (CommonTitleView) findViewById(R.id.title_view);
        mTitleView.setOnRightClick(this);
        mTitleView.setLeftImage(R.drawable.bg_profile_navigation_back);
        mTitleView.setRightImage(R.drawable.more_profile);
        mScrollView = (ProfileCoverScrollView) findViewById(R.id.scroll_view);
        FrameLayout coverShowLayout = (FrameLayout) findViewById(R.id.cover_show_layout);
        mScrollView.setZoomView(coverShowLayout);
        // The title bar's right image also serves as the scroll view's refresh indicator.
        mScrollView.setRefreshButton((ImageView) mTitleView.getRightView());
        mScrollView.setLoadListener(this);
        mCoverFlipper = (ProfileCoverViewFlipper) findViewById(R.id.cover_flipper);
        mCoverImg = (ImageView) findViewById(R.id.cover_img);
        mCoverGuideArrow = (ImageView) findViewById(R.id.cover_img_guide_arrow);
        mCoverGuideArrow.setOnClickListener(null);
        mHeadImage = (ImageView) findViewById(R.id.contact_head_img);
        mNameTextView = (TextView) findViewById(R.id.name_text_view);
        mNameTextView.setOnClickListener(this);
        // Limits the name to three quarters of the screen width; a 1080 px wide screen gives 810
        // px.
        mNameTextView.setMaxWidth((int) (Global.WidthPixels * 0.75));
        ImageView arrowView = (ImageView) findViewById(R.id.name_text_view_arrow);
        arrowView.setOnClickListener(this);
        // The alias is read before refreshProfileInfo runs so that the name priority already sees
        // it.
        if (mContactModel != null) {
            mAlias = mContactModel.getNickName();
        }
        mFeeling = (TextView) findViewById(R.id.feeling);
        mBaseInfoListView = (ListView) findViewById(R.id.profile_base_info_list);
        ProfileBottomButtons buttons = (ProfileBottomButtons) findViewById(R.id.buttons);

        mChooseNumberView = (ChooseNumberView)findViewById(R.id.choose_phone_number_view);

        mOtherInfoListView = (ListView) findViewById(R.id.profile_other_info_list);
        mPhoneNumberListView = (ListView) findViewById(R.id.phone_number_list);
        mActiveTimeLayout = findViewById(R.id.active_time_layout);
        mActiveTimeTextView = (TextView) findViewById(R.id.active_time_text);


        // Tries the memory cache first and then the database. If both are empty, the profile stays
        // null: refreshProfileInfo shows the default cover, and the later download fills the
        // screen through handleEvent.
        mProfileInfo = ProfileCache.getInstance().getProfile(mUserId);
        if (mProfileInfo == null) {
            mProfileInfo = ContactDbManager.getDtUserProfile(mUserId);
        }

        refreshProfileInfo();
        showHeadImg();

        // The friend menu includes Edit only when the friend is linked to a system contact
        // (contact id greater than 0), giving four entries; otherwise it has three.
        if (mIsFriend) {
            if (mContactModel.getContactId() > 0) {
                mMenuItems = new String[]{getString(R.string.edit), getString(R.string.menu_block), getString(R.string.menu_delete), getString(R.string.report_title)};
            } else {
                mMenuItems = new String[]{getString(R.string.menu_block), getString(R.string.menu_delete), getString(R.string.report_title)};
            }
            mChooseNumberView.onBindActivity(mContactModel);
            buttons.onBindActivity(this);
        } else {
            // A non-friend's right button shows Unblock if the user is blocked, otherwise Add
            // Friend with an icon.
            if (BlockListManager.getInstance().isBlocked(mUserId)) {
                buttons.setRightText(R.string.unblock);
            } else {
                // The icon is sized relative to the button text: 14 px text gives a 21 px square
                // icon.
                int iconSize = (int) (1.5 * buttons.getRightBtn().getTextSize());
                Drawable icon = getResources().getDrawable(R.drawable.profile_add_friend_icon);
                icon.setBounds(0, 0, iconSize, iconSize);
                CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(icon, 0);
                // The leading space is a placeholder character; the image span covers index 0 to 1
                // and draws the icon in its place.
                String text = " " + getString(R.string.add_friend);
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                ssb.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                buttons.setRightText(ssb);
            }
            buttons.hideLeftBtn();
            buttons.onBindActivity(this);
            // Non-friends get only the report entry. The name click and its arrow are switched
            // off, because alias editing uses mContactModel.
            mMenuItems = new String[]{getString(R.string.report_title)};
            mNameTextView.setOnClickListener(null);
            arrowView.setVisibility(View.GONE);

            // This runs after refreshProfileInfo, so for these two sources the local name replaces
            // the profile name. Follower-only screens keep the profile name.
            if (mDTContact != null) {
                // Falls back to the Elrania id when the display name is empty.
                mNameTextView.setText(!TextUtils.isEmpty(mDTContact.getDisplayName()) ? mDTContact.getDisplayName() : String.valueOf(mDTContact.getElraniaId()));
            } else if (mContactBean != null) {
                mNameTextView.setText(mContactBean.getDisplayName());
            }

        }
    }

    /**
     * onCreate recognises four serializable types. Any other type leaves mUserId at 0 with no
     * identity set.
     */
    public static void start(Activity activity, Serializable contact) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ElraniaContactProfileActivity.class);
        intent.putExtra("ContactModel", contact);
        activity.startActivity(intent);
    }

    /**
     * onCreate resolves this id against the friend list first, then against unknown users and
     * followers.
     */
    public static void start(Activity activity, long userId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ElraniaContactProfileActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * Starts a download of the size-1 HD head image only when that size is not cached and stored
     * HD info exists for the user. The stored info object is changed to request that size and
     * header type before it is passed on.
     */
    private void preLoadBigHeadImage() {
        DTHdImageInfo hdImageInfo = ContactDbManager.getHdImageInfo(mUserId);
        if ((!HdImageManager.getInstance().isImageSizeCached(mUserId, 1)) && (hdImageInfo != null)) {
            hdImageInfo.imageSize = 1;
            hdImageInfo.headerType = HeadImgMgr.HeaderType.Elrania;
            HdImageManager.getInstance().downloadHdImage(hdImageInfo, null);
        }
    }

    /**
     * The order matters: identity, then views, then the image preload and phone query, then the
     * receivers. The profile download is requested last, after the event 276 listener is
     * registered, so its response is handled here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elrania_contact_profile);


        Intent intent = this.getIntent();
        Serializable s = intent.getSerializableExtra("ContactModel");
        if (s instanceof ContactListItemModel) {
            mContactModel = (ContactListItemModel) s;
            mUserId = mContactModel.getUserId();
            mIsFriend = true;
        } else if (s instanceof DTContact) {
            mDTContact = (DTContact) s;
            mUserId = mDTContact.getUserId();
        } else if (s instanceof DTFollowerInfo) {
            mDTFollowerInfo = (DTFollowerInfo) s;
            mUserId = mDTFollowerInfo.userID;
        } else if (s instanceof ContactBean) {
            mContactBean = (ContactBean) s;
            // A non-numeric id falls back to 0.
            try {
                mUserId = Long.parseLong(mContactBean.getUserId());
            } catch (Exception e) {
                mUserId = 0;
            }
        }
        // Opened by user id: a friend-list match makes this a friend screen. Otherwise both the
        // unknown-user lookup and the follower lookup run, and either may come back null.
        if (s == null) {
            mUserId = intent.getLongExtra("userId", 0);
            mContactModel = ContactDataManager.getInstance().getContactById(mUserId);
            if (mContactModel != null) {
                mIsFriend = true;
            } else {
                mDTContact = UnknownUserManager.getInstance().getContact(mUserId);
                mDTFollowerInfo = FollowListManager.getInstance().findFollower(mUserId);
            }
        }
        init();
        preLoadBigHeadImage();

        if (mIsFriend) {
            // The phone-number query runs asynchronously. Only results with token 2 are used by
            // PhoneNumberQueryHandler.
            PhoneNumberQueryHandler phoneNumberQueryHandler = new PhoneNumberQueryHandler(this);
            ContactInfoViews.startContactQueries(String.valueOf(mContactModel.getContactId()), phoneNumberQueryHandler);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE);
        intentFilter.addAction(BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE);
        intentFilter.addAction(BroadcastAction.REFRESH_FOLLOWLIST_HEADIMG);
        intentFilter.addAction(BroadcastAction.REFRESH_FRIENDLIST_HEADIMG);
        registerReceiver(mReceiver, intentFilter);
        // Event 276 carries profile download responses, which handleEvent applies.
        UiEventDispatcher.getInstance().registerListener(276, this);
        ContactManager.downloadUserProfile(mUserId);
    }



    /**
     * Removes both registrations made in onCreate so that no broadcast or event reaches a
     * destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        UiEventDispatcher.getInstance().unregisterListener(this);
    }

    /**
     * Handles three views: the title's more button opens the menu, the name or its arrow opens
     * alias editing, and the cover flipper opens the cover viewer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mTitleView.getRightView().getId()) {
            DialogFactory.showMenuDialog(this, null, null, mMenuItems, null, getString(R.string.cancel), this, null, null);
        } else if (id == R.id.name_text_view || id == R.id.name_text_view_arrow) {
            // The request code routes the returned alias to onActivityResult.
            AliasEditActivity.start(this, REQUEST_ALIAS, mAlias);
        } else if (id == R.id.cover_flipper) {
            if (mProfileInfo != null && !TextUtils.isEmpty(mProfileInfo.bgPhotoList)) {
                long now = System.currentTimeMillis();
                // A 500 ms debounce: clicks at 1000 ms and 1400 ms open the viewer once, and a
                // click at 1600 ms opens it again.
                if (now - mLastClickCoverTime > 500) {
                    mLastClickCoverTime = now;
                    // Passes the index of the cover currently shown so the viewer opens at the
                    // same photo.
                    CoverEditActivity.start(this, mProfileInfo.bgPhotoList, mCoverFlipper.getDisplayedChild());
                }
            }
        }

    }


    /**
     * A static class with an explicit activity reference. Before updating the screen it checks
     * that the activity is neither finishing nor destroyed.
     */
    public static class PhoneNumberQueryHandler extends AsyncQueryHandler {
        public ElraniaContactProfileActivity activity;

        public PhoneNumberQueryHandler(ElraniaContactProfileActivity context) {
            super(context.getContentResolver());

            activity = context;
        }


        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            TZLog.d(TAG, "onQueryComplete, token:" + token);
            // Only token 2 with a non-null cursor is processed; any other token is ignored.
            if (token == 2 && cursor != null) {
                ArrayList<ContactNumberAdapter.NumberItem> nums = new ArrayList<>();

                while (cursor.moveToNext()) {
                    // Column 0 is the phone type and column 1 is the number; rows with no number
                    // are skipped.
                    int type = cursor.getInt(0);
                    String num = cursor.getString(1);
                    if (num == null)
                        continue;
                    TZLog.d(TAG, "num:" + num);

                    // Normalises the type: 0 or below becomes 1, above 20 becomes 6. For example,
                    // 0 becomes 1, 25 becomes 6, and 3 stays 3.
                    if (type <= 0) type = 1;
                    if (type > 20) {
                        type = 6;
                    }
                    String parsedString;
                    // Numbers with a recognised international prefix are kept as they are. Numbers
                    // starting with "+" are processed, and all others are parsed. If parsing
                    // returns null, the raw number is used instead.
                    if (PhoneNumberUtils.hasIntePrefix(num) != null) {
                        parsedString = num;
                    } else if (num.startsWith("+")) {
                        parsedString = PhoneNumberParser.getProcessedString(num);
                    } else {
                        parsedString = PhoneNumberParser.parserPhoneNumber(num);
                    }

                    ContactNumberAdapter.NumberItem item = new ContactNumberAdapter.NumberItem();
                    item.label = GlobalForContactType.getResourceIdByPhoneType(type);
                    item.number = parsedString != null ? parsedString : num;
                    // The user-id lookup uses the raw number, not the parsed one.
                    item.numberId = ContactDbManager.getUserIdByPhoneNumber(num);
                    nums.add(item);
                }

                cursor.close();
                // When no rows are found, the phone list stays hidden.
                if (nums.size() > 0 && !activity.isFinishing() && !activity.isDestoryed()) {
                    activity.showPhoneNumberList(nums);
                }
            }
        }

    }


    /**
     * Opens the system contact editor. The menu offers this only when the friend has a contact id.
     */
    private void onClickMenuEdit() {
        ContactManager.editSystemContact(this, mContactModel);
    }


    /**
     * A local contact photo comes first. If one exists, its size-2 file is shown, or nothing
     * happens when that file is missing. Otherwise the remote head is shown if HD info or a size-1
     * file exists, using the info's id when available and mUserId otherwise.
     */
    public void onClickHeadImage(View view) {
        if (mContactModel != null &&
                HeadImgMgr.getInstance().hasHeadImg(mContactModel.getContactId(), HeadImgMgr.HeaderType.Local)) {
            if (HeadImgMgr.getInstance().hasHeadFile(mContactModel.getContactId(), HeadImgMgr.HeaderType.Local, 2)) {
                PhotoLookImageActivity.startLocal(this, HeadImgMgr.getInstance().getHeadFilePath(HeadImgMgr.HeaderType.Local, mContactModel.getContactId(), 2));
            } else {
                // A local head without a size-2 file shows nothing, even if a remote image exists.
                return;
            }
        } else {
            boolean hasHeadFile = HeadImgMgr.getInstance().hasHeadFile(mUserId, HeadImgMgr.HeaderType.Elrania, 1);
            DTHdImageInfo info = ContactDbManager.getHdImageInfo(mUserId);
            if (info == null && hasHeadFile == false) {
                return;
            } else {
                PhotoLookImageActivity.start(this, info != null ? info.userOrGroupId : mUserId);
            }
        }
    }


    /**
     * Acts only on RESULT_OK for REQUEST_ALIAS. Alias editing can be opened only from a friend
     * screen, so mContactModel is non-null here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ALIAS:
                    String alias = data.getStringExtra("alias");
                    // The model is updated before the name cache is written, so
                    // getContactNameForUI already reflects the new alias. The data manager and
                    // server are updated with the same value.
                    mContactModel.setNickName(alias);
                    ContactDataManager.getInstance().updateNickName(mContactModel.getUserId(), alias);
                    TpClient.getInstance().changeFriendNickname(0, 0, mContactModel.getUserId(), alias);
                    ContactNameCache.getInstance().putName(mContactModel.getUserId(), mContactModel.getContactNameForUI());
                    mAlias = alias;
                    if (!TextUtils.isEmpty(mAlias)) {                                             //alias > elrania name > elrania id
                        mNameTextView.setText(alias);
                        mNameTextView.setTextColor(Color.BLACK);
                    } else if (mProfileInfo != null) {
                        if (!TextUtils.isEmpty(mProfileInfo.fullName)) {
                            mNameTextView.setText(mProfileInfo.fullName);
                            mNameTextView.setTextColor(Color.BLACK);
                        } else {
                            // With no alias and no full name, the Elrania id is shown in grey.
                            mNameTextView.setText(String.valueOf(mProfileInfo.elraniaID));
                            mNameTextView.setTextColor(Color.parseColor("#AAAAAA"));
                        }
                    } else {
                        // Without any profile, an empty alias leaves the name blank.
                        mNameTextView.setText(null);
                        mNameTextView.setTextColor(Color.BLACK);
                    }
                    // The base-info adapter is told whether an alias now exists and is then
                    // redrawn.
                    if (mBaseInfoAdapter != null) {
                        mBaseInfoAdapter.updateSelfItem(!TextUtils.isEmpty(mAlias));
                        mBaseInfoAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the pending state of both loads so that a late completion resets the scroll view at
     * once, and shows a toast saying the server was unreachable.
     */
    @Override
    public void onLoadTimeout() {
        mDownloadHdImgFinish = true;
        mDownloadProfileInfoFinish = true;
        ProfileToast.getInstance().showNormalToastRes(this, R.string.server_response_unreached);
    }

    /**
     * When not logged in, it shows an error and resets the scroll view to end the refresh.
     * Otherwise it marks both loads pending and requests the profile and the HD image; the task id
     * is used as the command cookie. handleEvent and the receiver's head-image branch set the two
     * flags back.
     */
    @Override
    public void startLoad() {
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            DialogUtil.ShowDialogForNetworkError(this);
            mScrollView.reset();
            return;
        }

        mDownloadHdImgFinish = false;
        mDownloadProfileInfoFinish = false;
        ContactManager.downloadUserProfile(mUserId);

        DTGetUserHdImageCmd cmd = new DTGetUserHdImageCmd();
        cmd.setCommandCookie(getTaskId());
        cmd.targetUserId = String.valueOf(mUserId);
        TpClient.getInstance().getUserHdImage(cmd);
    }

    /**
     * Calling is only for friends; non-friend screens hide the left button.
     */
    @Override
    public void onClickLeft(Button button) {
        if (mIsFriend) {
            CallStarter.startFreeCallAfterCheck(this, mUserId);
        }
    }

    /**
     * Friends open chat. For non-friends the action matches the label init chose: unblock with a
     * waiting dialog, or an invite to add the user.
     */
    @Override
    public void onClickRight(Button button) {
        if (mIsFriend) {
            ChatMgr.getInstance().changeViewToChat(String.valueOf(mUserId), this);
        } else {
            if (BlockListManager.getInstance().isBlocked(mUserId)) {
                BlockListManager.getInstance().unBlockFriend(mUserId);
                showWaitingDialog(R.string.wait, new TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        DialogUtil.ShowDialogForNetworkException();
                    }
                });
            } else {
                InviteFriendUtil.openInviteElraniaUser(this, mUserId, false);
            }
        }
    }

    /**
     * Called from init and after each profile download. With no profile it shows only the default
     * cover. Otherwise it sets the name, feeling, covers, both info lists and join date. The two
     * list adapters are rebuilt on every call.
     */
    private void refreshProfileInfo() {
        TZLog.i(TAG, "info = " + mProfileInfo);
        if (mProfileInfo == null) {
            mCoverFlipper.setVisibility(View.GONE);
            mCoverImg.setImageResource(R.drawable.profile_cover_default);
            mCoverImg.setVisibility(View.VISIBLE);
            mCoverGuideArrow.setVisibility(View.GONE);
        } else {
            // name
            if (mIsFriend) {
                if (!TextUtils.isEmpty(mAlias)) {                                             //alias > elrania name > elrania id
                    mNameTextView.setText(mAlias);
                    mNameTextView.setTextColor(Color.BLACK);
                } else if (!TextUtils.isEmpty(mProfileInfo.fullName)) {
                    mNameTextView.setText(mProfileInfo.fullName);
                    mNameTextView.setTextColor(Color.BLACK);
                } else {
                    mNameTextView.setText(String.valueOf(mProfileInfo.elraniaID));
                    mNameTextView.setTextColor(Color.parseColor("#AAAAAA"));
                }
            } else {
                if (!TextUtils.isEmpty(mProfileInfo.fullName)) {
                    mNameTextView.setText(mProfileInfo.fullName);
                    mNameTextView.setTextColor(Color.BLACK);
                } else {
                    mNameTextView.setText(String.valueOf(mProfileInfo.elraniaID));
                    mNameTextView.setTextColor(Color.parseColor("#AAAAAA"));
                }
            }
            // feeling
            if (!TextUtils.isEmpty(mProfileInfo.feeling)) {
                String feeling = mProfileInfo.feeling;
                // Line breaks become spaces, so "a\r\nb" is shown as "a  b" with two spaces.
                feeling = feeling.replace("\n", " ");
                feeling = feeling.replace("\r", " ");
                mFeeling.setText(feeling);
            } else {
                mFeeling.setText(R.string.no_feeling);
            }
            // cover
            if (mLastBgPhotoList == null || !mLastBgPhotoList.equals(mProfileInfo.bgPhotoList)) {
                List coverCells = CoverManager.getInstance().buildCoversFrom(mProfileInfo.bgPhotoList);
                if (coverCells != null && coverCells.size() > 0) {
                    // With one cover there is nothing to swipe to, so the guide arrow is hidden.
                    if (coverCells.size() == 1) {
                        mCoverGuideArrow.setVisibility(View.GONE);
                    } else {
                        mCoverGuideArrow.setVisibility(View.VISIBLE);
                    }
                    mCoverFlipper.onBindActivity(coverCells);
                    mCoverImg.setVisibility(View.GONE);
                } else {
                    mCoverFlipper.setVisibility(View.GONE);
                    mCoverGuideArrow.setVisibility(View.GONE);
                    mCoverImg.setImageResource(R.drawable.profile_cover_default);
                    mCoverImg.setVisibility(View.VISIBLE);
                }
                // The click listener is set in both branches; onClick still requires a non-empty
                // bgPhotoList before opening the viewer.
                mCoverFlipper.setOnClickListener(this);
                mLastBgPhotoList = mProfileInfo.bgPhotoList;
            }
            // base info
            mBaseInfoAdapter = new ProfileInfoAdapter(this, mProfileInfo, true, mIsFriend);
            mBaseInfoAdapter.updateSelfItem(!TextUtils.isEmpty(mAlias));
            ProfileInfoAdapter otherInfoAdapter = new ProfileInfoAdapter(this, mProfileInfo, false, mIsFriend);
            // A list with no rows is hidden rather than left empty.
            if (mBaseInfoAdapter.getCount() > 0) {
                mBaseInfoListView.setAdapter(mBaseInfoAdapter);
                mBaseInfoListView.setVisibility(View.VISIBLE);
            } else {
                mBaseInfoListView.setVisibility(View.GONE);
            }
            // other info
            if (otherInfoAdapter.getCount() > 0) {
                mOtherInfoListView.setAdapter(otherInfoAdapter);
                mOtherInfoListView.setVisibility(View.VISIBLE);
            } else {
                mOtherInfoListView.setVisibility(View.GONE);
            }

            setActiveTime();

        }

    }

    /**
     * Shows the join date only when activeTime is positive and the formatted date is not empty;
     * otherwise the row is hidden.
     */
    private void setActiveTime() {
        if (mProfileInfo != null && mProfileInfo.activeTime > 0) {

            String dateString = DateUtils2.formatDateUs(mProfileInfo.activeTime);
            if (!TextUtils.isEmpty(dateString)) {
                mActiveTimeTextView.setText(getString(R.string.profile_join_date, dateString));
                mActiveTimeLayout.setVisibility(View.VISIBLE);
            } else {
                mActiveTimeLayout.setVisibility(View.GONE);
            }
        } else {
            mActiveTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the gender on the head view first, which requires the layout's head view to be a
     * CircleImageView. It then draws from the first identity source that is set: friend, contact,
     * follower, then ContactBean.
     */
    private void showHeadImg() {
        if (mProfileInfo != null) {
            ((CircleImageView) mHeadImage).setGender(mProfileInfo.gender);
        }
        if (mContactModel != null) {
            HeadImgMgr.getInstance().displayContactHead(mContactModel.getContactId(), mContactModel.getUserId(), mContactModel.getSocialID(), null, mHeadImage);
        } else if (mDTContact != null) {
            HeadImgMgr.getInstance().displayHead(mDTContact.getContactId(), mDTContact.getUserId(), 0, null, null, mDTContact.getDisplayName(), mHeadImage);
        } else if (mDTFollowerInfo != null) {
            HeadImgMgr.getInstance().displayHeadFile(mDTFollowerInfo.userID, HeadImgMgr.HeaderType.Elrania, mHeadImage, mDTFollowerInfo.displayName);
        } else if (mContactBean != null) {
            if (mContactBean.getImage() != null) {
                // The ContactBean image is Base64 text. The decoded bytes are saved under the user
                // id when one is known, then shown as a bitmap. If the bytes are not a valid
                // image, a default head is drawn from the name.
                byte[] bytes = TZBase64.decode(mContactBean.getImage(), 0);
                if (mUserId != 0) {
                    //save photo here
                    HeadImgMgr.getInstance().saveHeadImg(mUserId, HeadImgMgr.HeaderType.Elrania, bytes);
                }
                Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (photo != null) {
                    mHeadImage.setImageBitmap(photo);
                } else {
                    HeadImgMgr.getInstance().displayHead(0, mUserId, 0, null, null, mContactBean.getDisplayName(), mHeadImage);
                }
            } else {
                // With no image, the head is drawn from the first phone number and the display
                // name.
                HeadImgMgr.getInstance().displayHead(0, mUserId, 0, null, mContactBean.getPhoneNumberAt(0), mContactBean.getDisplayName(), mHeadImage);
            }
        }
    }

    /**
     * Creates the adapter once and reuses it for later results, only swapping in the new numbers.
     */
    private void showPhoneNumberList(ArrayList<ContactNumberAdapter.NumberItem> nums) {
        mChooseNumberView.onBindActivity(mContactModel);
        mPhoneNumberListView.setVisibility(View.VISIBLE);
        if (mPhoneNumberAdapter == null) {
            mPhoneNumberAdapter = new ContactNumberAdapter(this, mContactModel, nums);
            mPhoneNumberListView.setAdapter(mPhoneNumberAdapter);
        } else {
            mPhoneNumberAdapter.setNumbers(nums);
            mPhoneNumberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleRefreshUI(int eventId, Object object) {

    }

    /**
     * Applies only event 276 with error code 0 whose profile matches mUserId. The dispatcher is
     * shared, so responses for other users are ignored.
     */
    @Override
    public void handleEvent(int eventId, Object object) {
        if (eventId == 276) {
            DTDownloadProfileResponse response = (DTDownloadProfileResponse) object;
            if (response.getErrCode() == 0) {
                DTUserProfileInfo info = response.profileInfo;
                if (info != null) {
                    TZLog.i(TAG, "mUserId = " + mUserId + " info.getUserID() = " + info.getUserID());
                    if (info.getUserID() == mUserId) {
                        mProfileInfo = info;
                        refreshProfileInfo();
                        mDownloadProfileInfoFinish = true;
                        // Resets the scroll view only if the head-image half of the refresh has
                        // also finished.
                        if (mDownloadHdImgFinish) {
                            mScrollView.reset();
                        }
                    }
                }
            }
        }
    }


    /**
     * Out-of-range indexes are ignored. The choice is matched by text against the string resources
     * used to build mMenuItems.
     */
    @Override
    public void onClick(int index) {
        if (index < 0 || index >= mMenuItems.length) {
            return;
        }
        String button = mMenuItems[index];
        if (button.equals(getString(R.string.edit))) {
            onClickMenuEdit();
        } else if (button.equals(getString(R.string.menu_block))) {
            blockDTFriend();
        } else if (button.equals(getString(R.string.menu_delete))) {
            deleteDTFriend();
        } else if (button.equals(getString(R.string.report_title))) {
            reportUser();
        }
    }

    /**
     * Logs one analytics event when the dialog opens and another when the user confirms.
     * Confirming opens the report screen for mUserId.
     */
    private void reportUser() {
        GaTracker.getInstance().sendRoutedEvent("ContactInfoView", "click_report", null, 0);
        CustomDialog.createTwoButtonDialog(this,
                getString(R.string.report_title),
                getString(R.string.report_alert),
                null,
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        FeedbackForMoreActivity.launchReportUser(ElraniaContactProfileActivity.this, getString(R.string.report_user), mUserId);
                        GaTracker.getInstance().sendRoutedEvent("ContactInfoView", "choose_to_report", null, 0);
                    }
                },
                getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
    }

}
