/*
 * Shows a profile for one contact, passed in through the intent either as an address-book entry or
 * as a contact card. From it the user can favourite, edit, delete or invite the contact, or add a
 * card to the phone book. onCreate picks the mode and draws the head image. For address-book
 * entries it also starts async queries, and their PhoneQueryHandler callbacks fill the number list
 * and the email list. refreshUI draws the mode-dependent parts and runs again from the
 * CONTACT_REFRESH_COMPLETE receiver, which can switch a card to address-book mode. doInvite reads
 * the state these steps leave behind: the adapter's numbers first, then emails, then a copied
 * invite link.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.FavoriteManager;
import app.contacts.ContactFieldKeys;
import app.contacts.ContactInfoViews;
import app.dialog.CustomDialog;
import app.dialog3.DialogFactory;
import app.profile.ContactNumberAdapter;
import app.profile2.ProfileToast;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.datatype.DTGetInviteLinkCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.layouts.LayoutVisibilityListener;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.view.ChooseNumberView;
import me.core.app.im.newprofile.view.CommonTitleView;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.ToastUtil;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.util.ToolsForEmail;
import me.core.app.im.util.ToolsForSMS;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

/**
 * Both listener interfaces lead back into this activity: onClick handles the title icon and the
 * buttons, and onMenuItemClick handles the popup entries.
 */
public class SystemContactProfileActivity extends DTActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "SystemContactProfileActivity";

    /**
     * Mode values for mContactType. TYPE_SYSTEM also covers a card whose first number matches an
     * address-book contact.
     */
    private static final int TYPE_SYSTEM = 0;
    private static final int TYPE_CARD = 1;

    private CommonTitleView mTitleView;
    private TextView mContactName;
    private ImageView mFavouriteBtn;
    private ImageView mHeadImg;
    private Button mAddPhoneBookBtn;
    private Button mInviteBtn;
    private ListView mContactNumberListView;
    private ChooseNumberView mChooseNumberView;

    /**
     * Filled only by the email query result. It stays empty until that query finishes, so an early
     * invite in system mode sees no emails.
     */
    private ArrayList<String> mEmailList = new ArrayList<>();

    /**
     * Set directly in system mode. In card mode it holds the address-book match for the card's
     * first number, or null when there is none.
     */
    private ContactListItemModel mContactModel;
    /**
     * Set only when the intent carried a card; refreshUI, doInvite and the receiver read it in
     * card mode.
     */
    private ContactBean mContactBean;
    private int mContactType;

    /**
     * Created by the first non-empty number list; doInvite treats null as zero numbers.
     */
    private ContactNumberAdapter mProfilePhoneNumberAdapter;

    /**
     * A null activity makes this a no-op. The extra key must match the one onCreate reads.
     */
    public static void start(Activity activity, Serializable serializable) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SystemContactProfileActivity.class);
        intent.putExtra("ContactModel", serializable);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The title's right view is matched by its runtime id, checked before the fixed layout
        // ids.
        if (viewId == mTitleView.getRightView().getId()) {
            onClickMenu(mTitleView.getRightView());
        } else if (viewId == R.id.favourite_btn) {
            onClickFavoriteButton();
        } else if (viewId == R.id.add_phone_book_btn) {
            onClickCreateContact();
        } else if (viewId == R.id.invite) {
            onClickInviteButton();
        }
    }

    /**
     * A new popup is inflated on every tap, anchored to the given view; the choice comes back
     * through onMenuItemClick.
     */
    private void onClickMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        getMenuInflater().inflate(R.menu.profile_system_contact_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_contact_profile);
        // The runtime class of the extra selects the mode, and a ContactListItemModel is used as
        // it is.
        Serializable modelS = getIntent().getSerializableExtra("ContactModel");
        if (modelS instanceof ContactListItemModel) {
            mContactType = TYPE_SYSTEM;
            mContactModel = (ContactListItemModel) modelS;
            showHeadImage(TYPE_SYSTEM);
        } else if (modelS instanceof ContactBean) {
            mContactBean = (ContactBean) modelS;
            // A card is matched to the address book by its first number only: a match runs the
            // page in system mode, no match in card mode.
            String number = PhoneNumberParser.parserPhoneNumber(mContactBean.getPhoneNumberAt(0));
            mContactModel = ContactDataManager.getInstance().findContactByNumber(number);
            if (mContactModel == null) {
                mContactType = TYPE_CARD;
            } else {
                mContactType = TYPE_SYSTEM;
            }
            // The head image still comes from the card even when an address-book match was found.
            showHeadImage(TYPE_CARD);
        }
        // Queries run only in system mode, keyed by the contact id as a string. Their results
        // reach PhoneQueryHandler later, after init and refreshUI have run.
        if (mContactType == TYPE_SYSTEM) {
            PhoneQueryHandler phoneQueryHandler = new PhoneQueryHandler(this);
            ContactInfoViews.startContactQueries(String.valueOf(mContactModel.getContactId()), phoneQueryHandler);
        }
        // init must come before refreshUI, because refreshUI writes to the views that init looks
        // up.
        init();
        refreshUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.CONTACT_REFRESH_COMPLETE);
        // Registered after the views exist, so a refresh broadcast can only reach refreshUI once
        // init has run.
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(mReceiver);
    }

    private void init() {
        mTitleView = findViewById(R.id.title_view);
        mTitleView.setCenterText(R.string.profile_personal_data);
        mContactName = findViewById(R.id.contact_name);
        mFavouriteBtn = findViewById(R.id.favourite_btn);
        mFavouriteBtn.setOnClickListener(this);
        mAddPhoneBookBtn = findViewById(R.id.add_phone_book_btn);
        mAddPhoneBookBtn.setOnClickListener(this);
        mContactNumberListView = findViewById(R.id.contact_phone_numbers);
        mInviteBtn = findViewById(R.id.invite);
        // The invite button is shown in both modes.
        mInviteBtn.setVisibility(View.VISIBLE);
        mInviteBtn.setOnClickListener(this);
        mChooseNumberView = findViewById(R.id.choose_phone_number_view);
    }

    private void refreshUI() {
        // Each mode sets the visibility of both buttons, because the receiver can run this again
        // after a card becomes a system contact.
        if (mContactType == TYPE_SYSTEM) {
            mFavouriteBtn.setVisibility(View.VISIBLE);
            mAddPhoneBookBtn.setVisibility(View.GONE);

            mContactName.setText(mContactModel.getContactNameForUI());
            // Only system mode wires the title menu; card mode hides the right view instead.
            mTitleView.setOnRightClick(this);

            long contactId = mContactModel.getContactId();
            // The icon shows the stored favourite state for the contact id each time the UI
            // refreshes.
            boolean local = FavoriteManager.getInstance().isLocalFavorite(contactId);
            if (local) {
                mFavouriteBtn.setImageResource(R.drawable.profile_fav_icon);
            } else {
                mFavouriteBtn.setImageResource(R.drawable.profile_no_fav_icon);
            }
            // System mode builds no number list here; the list comes from the phone query
            // callback.
            mChooseNumberView.onBindActivity(mContactModel);
        } else if (mContactType == TYPE_CARD) {
            mFavouriteBtn.setVisibility(View.GONE);
            mAddPhoneBookBtn.setVisibility(View.VISIBLE);

            mContactName.setText(mContactBean.getDisplayName());
            mAddPhoneBookBtn.setText(R.string.profile_add_to_contact);

            mTitleView.getRightView().setVisibility(View.GONE);

            // Card numbers become adapter items directly. A null array, or maps that are all null,
            // leave the list view untouched.
            ArrayList<Map<String, String>> phones = mContactBean.getPhoneArray();
            if (phones != null) {
                ArrayList<ContactNumberAdapter.NumberItem> list = new ArrayList<>();
                for (int i = 0; i < phones.size(); i++) {
                    Map<String, String> phone = phones.get(i);
                    if (phone != null) {
                        ContactNumberAdapter.NumberItem item = new ContactNumberAdapter.NumberItem();
                        int type = ToolsForContact.getPhoneType(phone
                                .get(ContactFieldKeys.personPhoneLabelKey));
                        String number = phone.get(ContactFieldKeys.personPhoneKey);
                        // Types below 1 become 1, so a missing label still picks a label resource.
                        // Unlike the query path, there is no upper clamp here.
                        if (type < 1) {
                            type = 1;
                        }
                        // Only numbers for which hasIntePrefix returns null are rewritten: numbers
                        // starting with '+' go through getProcessedString, the rest through
                        // parserPhoneNumber.
                        if (PhoneNumberUtils.hasIntePrefix(number) == null) {
                            if (number.startsWith("+")) {
                                number = PhoneNumberParser.getProcessedString(number);
                            } else {
                                number = PhoneNumberParser.parserPhoneNumber(number);
                            }
                        }
                        // fall back to the raw number when parsing fails
                        if(number == null) {
                        	number = phone.get(ContactFieldKeys.personPhoneKey);                        	
                        }

                        item.number = number;
                        item.label = GlobalForContactType.getResourceIdByPhoneType(type);
                        // Card numbers get no user lookup, so each item has numberId 0.
                        long userId = 0;
                        item.numberId = userId;
                        list.add(item);
                    }
                }
                if (list.size() > 0) {
                    showPhoneNumberList(list);
                }
            }
        }
    }

    /**
     * Reads the stored state and toggles it. The icon switches before the manager call, and both
     * the user id and the contact id from the model are passed on.
     */
    private void onClickFavoriteButton() {
        long contactId = mContactModel.getContactId();
        long userId = mContactModel.getUserId();
        boolean local = FavoriteManager.getInstance().isLocalFavorite(contactId);
        if (local) {
            mFavouriteBtn.setImageResource(R.drawable.profile_no_fav_icon);
            FavoriteManager.getInstance().removeFavorite(userId, contactId);
            ProfileToast.getInstance().showNormalToastRes(this, R.string.remove_favorite);
        } else {
            mFavouriteBtn.setImageResource(R.drawable.profile_fav_icon);
            FavoriteManager.getInstance().addFavorite(userId, contactId);
            ProfileToast.getInstance().showIconToastRes(this, R.string.favorite_added);
        }
    }

    private void onClickCreateContact() {
        // Reachable only in card mode, where this button is visible; the card itself is handed
        // over for insertion.
        ContactManager.insertSystemContact(this, mContactBean);
    }

    private void onQueryEmailCompleted(ArrayList<String> emails) {
        // Replaces the list as a whole; only the email query callback calls this.
        mEmailList = emails;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            onClickMenuEdit();
        } else if (item.getItemId() == R.id.delete) {
            onClickMenuDelete();
        }
        // Returns false for every item, including the handled ones.
        return false;
    }

    private void onClickMenuEdit() {
        ContactManager.editSystemContact(this, mContactModel);
    }

    private void onClickMenuDelete() {
        deleteSystemContact();
    }

    private void deleteSystemContact() {
        // A missing model or a zero contact id means there is nothing to delete, so no dialog
        // appears.
        if (mContactModel == null || mContactModel.getContactId() == 0) {
            return;
        }
        TZLog.d(TAG, "deleteSystemContact contactid = " + mContactModel.getContactId());

        // The contact name fills two placeholders in the confirmation text; cancel only dismisses
        // the dialog.
        CustomDialog.createTwoButtonDialog(this, getString(R.string.delete),
                getString(R.string.delete_contact_confirm, mContactModel.getContactName(), mContactModel.getContactName()), null, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showWaitingDialog(R.string.wait);
                        // Deletion runs asynchronously behind a waiting dialog. The callback
                        // closes that dialog and finishes the page, since the contact is gone.
                        ContactDbManager.deletePhoneContactsAsync(mContactModel.getContactId(), new Runnable() {

                            @Override
                            public void run() {
                                dismissWaitingDialog();
                                finish();
                            }
                        });
                    }
                });
    }

    private void onClickInviteButton() {
        // A missing profile counts as an empty name. The user is then asked for a name first, and
        // doInvite runs once that layout hides.
        String myUserName = MyProfileManager.getProfile() != null ? MyProfileManager.getProfile().getFullName() : "";
        if (TextUtils.isEmpty(myUserName)) {
            InviteFriendUtil.showAddNameDialogWithCallback(this, new LayoutVisibilityListener() {

                @Override
                public void onHidden() {
                    doInvite();
                }
            });
        } else {
            doInvite();
        }
    }

    /**
     * Limits the invite-link refresh below to one request per activity instance.
     */
    private boolean isInviteLinkRefreshed = false;

    /**
     * Tries the channels in order: SMS to a listed number, then email to a known address, then a
     * copied share link. The number list wins whenever the adapter holds any items.
     */
    private void doInvite() {
        int totalCount = mProfilePhoneNumberAdapter != null ? mProfilePhoneNumberAdapter
                .getCount() : 0;
        if (totalCount > 0) {
            final String[] numbers = new String[totalCount];
            final String[] displayItems = new String[totalCount];
            for (int i = 0; i < totalCount; i++) {
                ContactNumberAdapter.NumberItem item = (ContactNumberAdapter.NumberItem) mProfilePhoneNumberAdapter
                        .getItem(i);
                // Each row reads as the label text, four spaces, then the number. numbers uses the
                // same index, so index i in displayItems and numbers always describes the same
                // item.
                displayItems[i] = getString(item.label) + "    " + item.number;
                numbers[i] = item.number;
            }
            DialogFactory.showDialog(this,
                    getString(R.string.info_btn_invite_all),
                    getString(R.string.info_btn_invite_all_tip),
                    displayItems, null, new DialogFactory.ItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Indexes outside the built rows are ignored.
                            if (which < displayItems.length) {
                                String number = numbers[which];
                                ToolsForSMS.SendContactInviteSMS(SystemContactProfileActivity.this, number, false);
                            }
                        }
                    });
        } else {
            final List<String> emails = new ArrayList<>();
            if (mContactType == TYPE_SYSTEM) {
                // System mode uses whatever the email query has delivered so far.
                emails.addAll(mEmailList);
            } else if (mContactType == TYPE_CARD) {
                // Card mode reads email content straight from the card's maps; a null array counts
                // as zero.
                ArrayList<Map<String, String>> emailMaps = mContactBean.getEmailArray();
                int count = emailMaps != null ? emailMaps.size() : 0;
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String content = emailMaps.get(i).get(ContactFieldKeys.emailContentKey);
                        emails.add(content);
                    }
                }
            }
            if (emails.size() > 0) {
                final String[] strEmails = new String[emails.size()];
                emails.toArray(strEmails);

                DialogFactory.showDialog(SystemContactProfileActivity.this, getString(R.string.info_btn_invite_all), getString(R.string.contact_info_invite_eamil), strEmails, null, new DialogFactory.ItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which < strEmails.length) {
                            String[] recipients = new String[]{strEmails[which]};
                            ToolsForEmail.sendEmailForInvite(SystemContactProfileActivity.this, recipients, false, false);
                        }
                    }
                });

            } else {
                // channel selects the invite text, and site is the value logged and reported to
                // sendToInvitee; both are passed through unchanged.
                int channel = 101;
                int site = 102;
                // The message is the channel's invite text followed by the current invite link.
                String content = AccountManager2.getInstance().getInviteContent(channel) + AccountManager2.getInstance().getInviteLink();
                if (!TextUtils.isEmpty(content)) {
                    // Sharing goes ahead only when the clipboard copy succeeds; a failed copy ends
                    // the invite without a message.
                    boolean isCopySuccess = CommonUtil.copy(content, this);
                    if (isCopySuccess) {
                        ToastUtil.showMessage(this,
                                getString(R.string.success_copy_to_clipboard));
                        TZLog.i(TAG, "invite type:" + site);
                        InviteUtil.sendToInvitee(site,
                                1, false, 0, content);
                        // The link is refreshed after it has been used, so this share still
                        // carries the link already held; later invites on this page skip the
                        // refresh.
                        if(!isInviteLinkRefreshed) {
                            TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
                            isInviteLinkRefreshed = true;
                        }
                        // Opens a share chooser with the copied content placed inside a localised
                        // message.
                        InviteUtil.shareTextChooser(SystemContactProfileActivity.this, "",
                                getString(R.string.top_invie_copy_link, content));
                    }
                }
            }
        }
    }

    private void showPhoneNumberList(ArrayList<ContactNumberAdapter.NumberItem> list) {
        mContactNumberListView.setVisibility(View.VISIBLE);
        // The first call creates the adapter with the current model, which is null in card mode
        // without a match. Later calls swap the numbers into the same adapter and notify it.
        if (mProfilePhoneNumberAdapter == null) {
            mProfilePhoneNumberAdapter = new ContactNumberAdapter(this, mContactModel, list);
            mContactNumberListView.setAdapter(mProfilePhoneNumberAdapter);
        } else {
            mProfilePhoneNumberAdapter.setNumbers(list);
            mProfilePhoneNumberAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastAction.CONTACT_REFRESH_COMPLETE.equals(action)) {
                // A system contact is looked up again by its id. If it has vanished the page
                // closes; otherwise the page redraws from the fresh model.
                if (mContactType == TYPE_SYSTEM && mContactModel != null) {
                    mContactModel = ContactDataManager.getInstance().findPendingContactByContactId(mContactModel.getContactId());
                    if (mContactModel != null) {
                        refreshUI();
                    } else {
                        finish();
                    }
                } else if (mContactType == TYPE_CARD) {
                    // A card is matched again by its first number. A match switches the page to
                    // system mode and redraws it; no match leaves the card view as it is.
                    String number = PhoneNumberParser.parserPhoneNumber(mContactBean.getPhoneNumberAt(0));
                    mContactModel = ContactDataManager.getInstance().findContactByNumber(number);
                    if (mContactModel != null) {
                        // Switching mode changes only what refreshUI draws; the phone and email
                        // queries from onCreate are not started here.
                        mContactType = TYPE_SYSTEM;
                        refreshUI();
                    }
                }
            }
        }
    };

    private void showHeadImage(int whichList) {
        // Looked up here rather than in init, because onCreate calls this before init.
        mHeadImg = (ImageView) findViewById(R.id.contact_head_img);
        if (whichList == TYPE_SYSTEM) {
            // When loadDefaultHead returns false, the static img_head drawable is shown. Otherwise
            // the full head display runs with the ids, social id and photo URL.
            boolean hasHeadImage = HeadImgMgr.getInstance().loadDefaultHead(mContactModel.getContactId(),
                    mContactModel.getUserId(), null,
                    mContactModel.getContactNameForUI());
            if (hasHeadImage) {
                HeadImgMgr.getInstance().displayHead(
                        mContactModel.getContactId(), mContactModel.getUserId(), mContactModel.getSocialID(), mContactModel.getPhotoUrl(),
                        null,
                        mContactModel.getContactNameForUI(), mHeadImg);
            } else {
                mHeadImg.setImageResource(R.drawable.img_head);
            }
        } else if (whichList == TYPE_CARD) {
            // A card image is Base64 text; it is decoded into bytes, turned into a bitmap and then
            // cropped to a circle.
            if (mContactBean.getImage() != null) {
                byte[] decodedString = TZBase64.decode(mContactBean.getImage(),
                        0);
                Bitmap icon = BitmapFactory.decodeByteArray(decodedString, 0,
                        decodedString.length);
                // decodeByteArray returns null for bytes that do not form an image, so a head
                // generated from the display name is used in that case.
                if (icon != null) {
                    mHeadImg.setImageBitmap(HeadImgMgr.getInstance().toCircleBitmap(icon));
                } else {
                    HeadImgMgr.getInstance().displayHead(0, 0, 0, null, null, mContactBean.getDisplayName(), mHeadImg);
                }
            } else {
                // With no image at all, the first number is passed as well as the display name.
                HeadImgMgr.getInstance().displayHead(0, 0, 0, null, mContactBean.getPhoneNumberAt(0), mContactBean.getDisplayName(), mHeadImg);
            }
        }
    }

    /**
     * Static, so it has no implicit outer reference; the activity is reached through the public
     * field instead.
     */
    public static class PhoneQueryHandler extends AsyncQueryHandler {
        public SystemContactProfileActivity activity;

        public PhoneQueryHandler(SystemContactProfileActivity act) {
            // Queries run against the activity's content resolver. Callbacks come back on the
            // thread that built the handler, which here is the main thread from onCreate.
            super(act.getContentResolver());
            activity = act;
        }

        // token 3 delivers the emails cursor, token 2 the phones cursor
        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            final SystemContactProfileActivity act1 = this.activity;
            TZLog.d(TAG, "onQueryComplete, token:" + token);
            switch (token) {
                case 3:
                    ArrayList<String> emails = new ArrayList<String>();
                    // A null cursor skips the callback and leaves mEmailList empty.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String email = cursor.getString(1);
                            if (email != null) {
                                // Addresses are lowercased with a fixed locale, so the result does
                                // not depend on the device language. Null addresses are still
                                // added as null entries.
                                email = email.toLowerCase(Locale.US);
                            }
                            emails.add(email);
                        }
                        cursor.close();
                        // The cursor is closed before the list is handed over.
                        act1.onQueryEmailCompleted(emails);
                    }
                    break;

                case 2:
                    if (cursor != null) {
                        ArrayList<ContactNumberAdapter.NumberItem> list = new ArrayList<ContactNumberAdapter.NumberItem>();
                        while (cursor.moveToNext()) {
                            // Column 0 is read as the phone type and column 1 as the number.
                            int type = cursor.getInt(0);
                            String number = cursor.getString(1);
                            if (number != null) {
                                TZLog.d(TAG, "num:" + number);
                                // Types are clamped: below 1 becomes 1 and above 20 becomes 6. For
                                // example, 0 gives 1, 25 gives 6, and 3 stays 3.
                                if (type < 1) {
                                    type = 1;
                                }
                                if (type > 20) {
                                    type = 6;
                                }
                                if (PhoneNumberUtils.hasIntePrefix(number) == null) {
                                    if (number.startsWith("+")) {
                                    	number = PhoneNumberParser.getProcessedString(number);
                                    } else {
                                    	number = PhoneNumberParser.parserPhoneNumber(number);
                                    }
                                }
                                ContactNumberAdapter.NumberItem item = new ContactNumberAdapter.NumberItem();
                                item.label = GlobalForContactType.getResourceIdByPhoneType(type);
                                // fall back to the raw number when parsing fails
                                if(number == null) {
                                	number = cursor.getString(1);                        	
                                }
                                item.number = number;
                                // The user id lookup uses the raw cursor value, not the parsed
                                // number, so the rewriting above does not affect it.
                                long userId = ContactDbManager.getUserIdByPhoneNumber(cursor.getString(1));
                                item.numberId = userId;
                                list.add(item);
                            }
                        }
                        // The cursor is closed before the UI update, and the results are dropped
                        // if the activity is finishing or destroyed by then.
                        cursor.close();
                        if (list.size() > 0) {
                            if (!act1.isFinishing() && !act1.isDestoryed()) {
                                act1.showPhoneNumberList(list);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
