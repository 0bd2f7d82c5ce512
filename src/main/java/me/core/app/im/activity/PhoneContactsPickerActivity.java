/*
 * Lets the user pick phone contacts, or type one number, and returns the picked contacts to the
 * calling activity as the activity result. The selection is held by a ContactSelectView that
 * initUI builds. Its add and remove callbacks refresh the title, but only when the screen was
 * opened in group mode. On Done, the picked list plus any valid typed number is checked one entry
 * at a time. Numbers that fail parsing are gathered into one warning dialog, whose Continue
 * finishes with the collected list; with no failures the list is returned at once. The static
 * starter fills the exclude list and group flag, and onCreate reads both before initUI so the
 * picker is built with them.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import app.dialog.CustomDialog;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.view.ContactSelectView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class PhoneContactsPickerActivity extends DTActivity implements View.OnClickListener {
    private static final String tag = "PhoneContactsPickerActivity";
    private Button mBtnCancel;
    private Button mBtnDone;
    private TextView tvTitle;
    private FrameLayout vContainer;
    private ContactSelectView vContactsPicker;

    private long newContactId = -1;

    private ArrayList<String> mExcludeNumberList;// 需要排除的联系人列表
    /**
     * Comes from the IS_TO_GROUP extra and defaults to false. When false, showTitle returns at
     * once and the title keeps the layout's own text.
     */
    private boolean mIsToGroup;

    /**
     * Result extra key. Its value is the ArrayList of ContactListItemModel that the caller
     * receives.
     */
    public static final String PHONE_NUMBER_LIST = "pnlist";
    /**
     * Intent extra key for an ArrayList of raw ids, which is handed unchanged to the
     * ContactSelectView constructor.
     */
    public static final String EXCLUDE_NUMBER_LIST = "excludeNumberList";

    public static final String IS_TO_GROUP = "toGroup";

    /**
     * Both callbacks only recount the selection for the title, so adding or removing a contact
     * changes nothing else here.
     */
    ContactSelectView.SelectContactListener mContactSelectListener = new ContactSelectView.SelectContactListener() {

        @Override
        public void onContactRemoved(ContactListItemModel contact) {
            showTitle();
        }

        @Override
        public void onContactAdded(ContactListItemModel contact) {
            showTitle();
        }
    };

    /**
     * RESULT_OK and the list are set only when the list is non-empty. For a null or empty list no
     * result is set, so the caller gets Android's default RESULT_CANCELED.
     */
    private void handleFinishChoosePhoneContacts(ArrayList<ContactListItemModel> contacts) {
        if (contacts != null && contacts.size() > 0) {
            Intent data = new Intent();
            data.putExtra(PHONE_NUMBER_LIST, contacts);
            setResult(Activity.RESULT_OK, data);
        }

        finish();

    }

    private void onClickCancelButton() {
        finish();
    }

    /**
     * Builds the final list from a copy of the picked contacts plus whatever number is still typed
     * in the input box. Validates them all, then either returns them or shows a warning dialog.
     */
    private void onClickDoneButton() {
        // Works on a copy, so adding the typed number below leaves the view's own selection
        // unchanged.
        ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>(vContactsPicker.getSelectedList());
        TZLog.d(tag, "onClickDoneButton size = " + (contacts != null ? contacts.size() : 0));
        String lastInputText = vContactsPicker.getLastInputText();
        // Nothing picked and nothing typed still counts as success. The result is RESULT_OK with
        // no PHONE_NUMBER_LIST extra, so callers must handle the missing extra.
        if ((contacts == null || contacts.size() == 0) && (lastInputText == null || lastInputText.length() == 0)) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        String inputPhoneNumber = PhoneNumberParser.getProcessedString(lastInputText);
        int userCountryCode = DtUtil.getCountryCodeForSMS();
        TZLog.i(tag, "onClickForSystemDone process number = " + inputPhoneNumber + " userCountryCode = " + userCountryCode);
        // Typed text is used only if its length passes and it is either all digits or starts with
        // a plus. Otherwise it is dropped without a message, unless the list is also empty, which
        // leads to the dialog at the end.
        boolean isValidInputNumber = DtUtil.isPhoneNumberLengthValid(inputPhoneNumber)
                && (DtUtil.isPureDigital(inputPhoneNumber) || DtUtil.isPhoneNumberStartWithPlus(inputPhoneNumber));
        if (isValidInputNumber) {
            if (DtUtil.isPhoneNumberStartWithPlus(inputPhoneNumber)) {
                TZLog.d(tag, "inputPhoneNumber start with + = " + inputPhoneNumber);
                // The leading plus is stripped and the rest is kept as typed, so "+123456789" is
                // stored as "123456789" for both number and name.
                String parsedPhoneNumber = inputPhoneNumber.substring(1);
                ContactListItemModel item = new ContactListItemModel();
                item.setContactNum(parsedPhoneNumber);
                item.setContactName(parsedPhoneNumber);
                contacts.add(item);
            } else if (inputPhoneNumber.length() >= 4 && inputPhoneNumber.length() <= 6) {
                // 短号码处理
                TZLog.d(tag, "Add short code = " + inputPhoneNumber);
                ContactListItemModel item = new ContactListItemModel();
                item.setContactNum(inputPhoneNumber);
                item.setContactName(inputPhoneNumber);
                contacts.add(item);
            } else {
                // Typed numbers that are not short codes go through the parser. When it returns
                // null the raw text is kept, and it is parsed again in the check loop below, where
                // it can be reported.
                String finalNumber = PhoneNumberParser.parserPhoneNumber(inputPhoneNumber);
                if (finalNumber != null) {
                    TZLog.d(tag, "onClickForSystemDone add wholePhoneNumber = " + finalNumber + " into select list");
                    ContactListItemModel item = new ContactListItemModel();
                    item.setContactNum(finalNumber);
                    item.setContactName(finalNumber);
                    contacts.add(item);
                } else {
                    ContactListItemModel item = new ContactListItemModel();
                    item.setContactNum(inputPhoneNumber);
                    item.setContactName(inputPhoneNumber);
                    contacts.add(item);
                }
            }
        }

        // check phone number is correct.
        if (contacts.size() > 0) {
            // Final so the Continue runnable can capture it and finish with it after the dialog
            // closes.
            final ArrayList<ContactListItemModel> validList = new ArrayList<ContactListItemModel>();
            ArrayList<String> invalidList = new ArrayList<String>();
            for (ContactListItemModel model : contacts) {
                Preconditions.checkNotNull("phone number should not be null", model.getContactNum());
                String phoneNumber = model.getContactNum();
                TZLog.d(tag, "onClickForSystemDone phoneNumber = " + model.getContactNum());
                // Entries that fail the length check are left out of validList and are not
                // reported in the dialog.
                if (phoneNumber != null && DtUtil.isPhoneNumberLengthValid(phoneNumber)) {
                    String processedPhoneNumber = phoneNumber;
                    // Plus-prefixed numbers and 4 to 6 character short codes skip the parser, so
                    // they are never reported as invalid.
                    if (DtUtil.isPhoneNumberStartWithPlus(phoneNumber)) {
                        processedPhoneNumber = phoneNumber.substring(1);
                    } else {
                        if (phoneNumber.length() >= 4 && phoneNumber.length() <= 6) {
                            TZLog.i(tag, "short code = " + phoneNumber + " processedPhoneNumber " + processedPhoneNumber);
                        } else {
                            String parsedPhone = PhoneNumberParser.parserPhoneNumber(model.getContactNum());
                            TZLog.i(tag, "parsedPhone = " + parsedPhone);
                            // An unparsable number is reported in the dialog. It still reaches
                            // validList whenever its processed form below is non-empty.
                            if (parsedPhone == null) {
                                invalidList.add(model.getContactNum());
                            }
                            processedPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(model.getContactNum());
                        }
                    }

                    // An entry whose processed number ends up empty is dropped from the result.
                    if (!"".equals(processedPhoneNumber)) {
                        validList.add(model);
                    }
                }
            }

            // Finishing waits on the dialog. Continue returns validList, while Cancel only
            // dismisses, so the activity stays open with its selection.
            if (invalidList.size() > 0) {
                // for the whole batch of invalid
                // phone number, use one alert
                // dialog.
                showIncorrectPhoneNumberAndContinueDialog(invalidList, new Runnable() {

                    @Override
                    public void run() {
                        handleFinishChoosePhoneContacts(validList);
                    }
                });
                return;
            } else {
                handleFinishChoosePhoneContacts(validList);
            }
            return;

        } else {
            // Reached only when nothing was picked and the typed text failed the check above.
            // Since the empty case returned earlier, the text shown here is non-empty.
            showIncorrectPhoneNumberDialog(lastInputText);
        }
    }

    /**
     * While the app is in the background no dialog appears and the runnable never runs. The
     * activity then stays open and no result is set.
     */
    private void showIncorrectPhoneNumberAndContinueDialog(ArrayList<String> invalidListString, final Runnable continueRunnable) {
        final DTApplication application = DTApplication.getInstance();
        if (application.isAppInBackground()) {
            return;
        }
        String content;
        // One number uses the singular string. Several are joined with commas, so ["123", "456"]
        // becomes "123,456" in the plural string.
        if (invalidListString.size() == 1) {
            String invalidNumber = invalidListString.get(0);
            content = getString(R.string.sms_incorrect_format_phone_number_continue, invalidNumber);
        } else if (invalidListString.size() > 1) {
            String invalidPhoneString = invalidListString.get(0);
            for (int i = 1; i < invalidListString.size(); i++) {
                invalidPhoneString = invalidPhoneString + "," + invalidListString.get(i);
            }
            content = getString(R.string.sms_incorrect_format_phone_numbers_continue, invalidPhoneString);

        } else {
            content = "";
        }

        // The first null goes straight to CustomDialog. Only the Continue button runs the
        // runnable.
        CustomDialog.createTwoButtonDialog(PhoneContactsPickerActivity.this, getResources().getString(R.string.warning), content, null, getResources().getString(R.string.btn_continue),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (continueRunnable != null) {
                            continueRunnable.run();
                        }
                    }
                }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    private void showIncorrectPhoneNumberDialog(String invalidPhoneNumber) {
        // Null text or a backgrounded app shows nothing, which leaves the user on the picker.
        if (invalidPhoneNumber == null) {
            return;
        }

        DTApplication application = DTApplication.getInstance();
        if (application.isAppInBackground()) {
            return;
        }

        String content = getString(R.string.sms_incorrect_format_phone_number, invalidPhoneNumber);
        CustomDialog.createOneButtonDialog(PhoneContactsPickerActivity.this, getResources().getString(R.string.warning), content, null, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void showTitle() {
        if (!mIsToGroup) {
            return;
        }
        // The count comes from the view's live selection. For example, three picked contacts give
        // add_member_count formatted with 3.
        ArrayList<ContactListItemModel> list = vContactsPicker.getSelectedList();
        if (list != null && list.size() > 0) {
            tvTitle.setText(getString(R.string.add_member_count, list.size()));
        } else {
            tvTitle.setText(R.string.add_members_to_group);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_picker);
        GaTracker.getInstance().trackScreen(tag);

        // Unchecked cast. The list is null when the extra is absent, and it is passed to the
        // picker as it is.
        mExcludeNumberList = (ArrayList<String>) getIntent().getSerializableExtra(EXCLUDE_NUMBER_LIST);
        mIsToGroup = getIntent().getBooleanExtra(IS_TO_GROUP, false);
        // Must follow the extras reads, since initUI passes mExcludeNumberList to the
        // ContactSelectView constructor.
        initUI();

        if (mIsToGroup) {
            tvTitle.setText(R.string.add_members_to_group);
        }
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private View mTvNoContact;

    public void initUI() {
        mBtnCancel = (Button) findViewById(R.id.contacts_pick_cancel);
        mBtnDone = (Button) findViewById(R.id.contacts_pick_done);
        mBtnCancel.setOnClickListener(this);
        mBtnDone.setOnClickListener(this);

        mTvNoContact = findViewById(R.id.tv_empty);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        vContainer = (FrameLayout) findViewById(R.id.container);
        // The picker is created in code and added to the container; its selection changes reach
        // this activity only through the listener set below.
        vContactsPicker = new ContactSelectView(this, mExcludeNumberList);
        vContainer.addView(vContactsPicker);
        vContactsPicker.setShowSelectTip(false);
        vContactsPicker.setOnSelectContactChangedListener(mContactSelectListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every group member must be a HybridGroupMember or the cast throws. Their raw ids become the
     * exclude list. The result comes back with the caller's request code.
     */
    public static void startActivityForAddPhoneContacts(Activity activity, GroupModel groupModel, int requestCode, boolean isToGroup) {
        // The explicit null check below still skips the launch when either argument is null.
        Preconditions.checkNotNull("activity should not be null", activity);
        Preconditions.checkNotNull("groupModel should note be null", groupModel);
        if (activity != null && groupModel != null) {
            Intent intent = new Intent(activity, PhoneContactsPickerActivity.class);
            ArrayList<String> excludeList = new ArrayList<String>();
            for (ContactListItemModel model : groupModel.getAllUserList()) {
                excludeList.add(((HybridGroupMember) model).getRawId());
            }
            intent.putExtra(IS_TO_GROUP, isToGroup);
            intent.putExtra(EXCLUDE_NUMBER_LIST, excludeList);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        // After Done, the selection is cleared only if the activity is finishing.
        if (v.getId() == R.id.contacts_pick_cancel) {
            onClickCancelButton();
        } else if (v.getId() == R.id.contacts_pick_done) {
            onClickDoneButton();
            // The selection is cleared only when the picker closes. While the warning dialog is
            // pending it stays, so Cancel goes back to the same picks.
            if (isFinishing()) {
                vContactsPicker.clearSelectedList();
            }
        }
    }
}
