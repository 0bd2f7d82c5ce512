/*
 * Shows one contact's details from a serialized model passed in the launching intent, and lets the
 * user pick one of its phone numbers, returning that choice as the activity result. onCreate fills
 * the name, photo and id row from the model. initUIBaseOnID then starts two asynchronous queries
 * on the contacts Data table, keyed by the model's contact id. ContactQueryHandler receives both
 * results, sets the company line, and inflates one row per phone number through the static
 * helpers. Tapping a row hands a copy of the model, narrowed to that number, to returnData, which
 * sets RESULT_OK and finishes.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.VersionConstants;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.PhoneNumberParser;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class KeypadSelectContactInfoActivity extends DTActivity implements View.OnClickListener {
    private static final String screenTag = "KeypadSelectContactInfoActivity";
    private LinearLayout mBackLayout;
    private ImageView mPhotoImageView;
    private TextView mNameTextView;
    private TextView mCompanyTextView;
    private LinearLayout mElraniaIdLayout;
    private TextView mElraniaIdTextView;
    private LinearLayout mPhoneLayout;
    /**
     * Deserialized from the "ContactModel" extra in onCreate; each phone row builds its own copy
     * from it, so row taps work on that copy rather than on this field.
     */
    private ContactListItemModel mContactListItemModel;
    private KeypadSelectContactInfoActivity mActivity;
    /**
     * Holds the parsed numbers from the latest phone query; it is cleared at the start of each
     * GET_PHONE result before being refilled.
     */
    private ArrayList<String> mPhoneNumList = new ArrayList<String>();
    private AsyncQueryHandler mAsyncQueryHandler;
    /**
     * Tokens passed to startQuery and switched on in onQueryComplete, so the organization result
     * can be told apart from the phone result.
     */
    private final int GET_COMPANY = 1;
    private final int GET_PHONE = 2;
    public static final String TAG_TITLE = "title";
    private String mTitle = null;
    private TextView mTitleTextView = null;



    private void findView(){
        mBackLayout = (LinearLayout) this.findViewById(R.id.keypad_select_contact_all_info_back);
        mPhotoImageView = (ImageView) this.findViewById(R.id.keypad_select_contact_all_info_photo);
        mNameTextView = (TextView) this.findViewById(R.id.keypad_select_contact_all_info_name);
        mCompanyTextView = (TextView) this.findViewById(R.id.keypad_select_contact_all_info_company);
        mElraniaIdLayout = (LinearLayout) this.findViewById(R.id.keypad_select_contact_all_info_id_layout);
        mElraniaIdTextView = (TextView) this.findViewById(R.id.keypad_select_contact_all_info_id);
        mPhoneLayout = (LinearLayout) this.findViewById(R.id.keypad_select_contact_all_info_phone_layout);
        mTitleTextView = (TextView) this.findViewById(R.id.keypad_select_contact_all_info_title);
    }

    /**
     * Inflates one phone row and appends it to mPhoneLayout. The type argument is a string
     * resource id, shown through setText(int). needDivide controls the row's divider, so the
     * caller can leave it off the last row.
     */
    private void initPhoneLayout(int type, String phoneNum, long userID,boolean needDivide) {
        mPhoneLayout.setVisibility(View.VISIBLE);


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.keypad_select_contact_all_info_item, null);

        LinearLayout mPhoneLinearLayout = (LinearLayout) view.findViewById(R.id.keypad_select_info_item_bg_layout);
        TextView mPhoneTypeTextView = (TextView) view.findViewById(R.id.keypad_select_info_item_type);
        TextView mPhoneNumTextView = (TextView) view.findViewById(R.id.keypad_select_info_item_value);
        View divideLineView = (View) view.findViewById(R.id.item_divide_line);
        LinearLayout imageCallLayout = (LinearLayout) view.findViewById(R.id.keypad_select_info_item_call_layout);
        // The per-row call button is hidden, so a tap anywhere on the row selects the number
        // instead.
        imageCallLayout.setVisibility(View.GONE);
        mPhoneTypeTextView.setText(type);
        mPhoneNumTextView.setText(phoneNum);

        // The row's model is a copy of the screen's contact with its phone list emptied and only
        // this number and its user id set, so the result carries exactly the chosen number.
        final ContactListItemModel contactItem = new ContactListItemModel();
        contactItem.copy(mContactListItemModel);
        contactItem.setPhoneNumberArray(new ArrayList<>());
        contactItem.setContactNum(phoneNum);
        contactItem.setUserId(userID);

        contactItem.setDataType(VersionConstants.defaultVersion);

        mPhoneLayout.getChildCount();

        divideLineView.setVisibility(needDivide ? View.VISIBLE : View.GONE);

        mPhoneLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnContactData(KeypadSelectContactInfoActivity.this,contactItem);
            }
        });



        mPhoneLayout.addView(view);
    }

    public class ContactQueryHandler extends AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * The handler is built in initUIBaseOnID, called from onCreate on the main thread, so
         * results arrive on that thread and views can be updated directly.
         */
        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                // Columns are read by position in projection order: 0 = title, 1 = company, 2 =
                // department.
                case GET_COMPANY:
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Non-null columns are joined with single spaces; for example, null,
                            // "Lab", "Dev" gives "Lab Dev". Each row with non-blank text
                            // overwrites the view, so the last such row is the one shown.
                            String company_dept = "";
                            if (cursor.getString(0) != null) {
                                company_dept += cursor.getString(0) + " ";
                            }
                            if (cursor.getString(1) != null) {
                                company_dept += cursor.getString(1) + " ";
                            }
                            if (cursor.getString(2) != null) {
                                company_dept += cursor.getString(2);
                            }
                            // If no row yields non-blank text, the company line keeps the
                            // visibility the layout gives it.
                            if (!company_dept.trim().equals("")) {
                                getCompanyTextView(KeypadSelectContactInfoActivity.this).setText(company_dept);
                                getCompanyTextView(KeypadSelectContactInfoActivity.this).setVisibility(View.VISIBLE);
                            }
                        }
                        cursor.close();
                    }
                    break;
                case GET_PHONE:
                    getPhoneNumList(KeypadSelectContactInfoActivity.this).clear();
                    if (cursor != null) {
                        try {
                            // recordSize and index detect the last cursor row so that its item
                            // gets no divider. index also counts rows skipped for a null number,
                            // so if the final row is skipped, the row before it keeps its divider.
                            int recordSize = cursor.getCount();
                            int index = 0;

                            while (cursor.moveToNext()) {
                                index++;

                                int phoneType = cursor.getInt(0);
                                String phoneNum = cursor.getString(1);

                                if (phoneNum == null) {
                                    continue;
                                }

                                // Type codes are clamped into 1..20 before the resource lookup:
                                // values below 1 become 1 and values above 20 become 6. For
                                // example, 0 becomes 1 and 25 becomes 6.
                                if (phoneType < 1) {
                                    phoneType = 1;
                                }
                                if (phoneType > 20) {
                                    phoneType = 6;
                                }

                                // Falls back to the raw number when the parser returns null. The
                                // parsed form is what is listed, displayed and returned, while the
                                // user id lookup uses the raw number.
                                String tmpPhoneNum = PhoneNumberParser.parserPhoneNumber(phoneNum);
                                if (tmpPhoneNum == null) {
                                    tmpPhoneNum = phoneNum;
                                }
                                getPhoneNumList(KeypadSelectContactInfoActivity.this).add(tmpPhoneNum);


                                    if (index == recordSize) {
                                        addPhoneItem(KeypadSelectContactInfoActivity.this,GlobalForContactType.getResourceIdByPhoneType(
                                                phoneType), tmpPhoneNum, ContactDbManager.getUserIdByPhoneNumber(phoneNum), false);
                                    } else {
                                        addPhoneItem(KeypadSelectContactInfoActivity.this,GlobalForContactType.getResourceIdByPhoneType(phoneType), tmpPhoneNum, ContactDbManager.getUserIdByPhoneNumber(phoneNum), true);
                                    }

                                }

                        } catch (Exception e) {
                            TZLog.e(screenTag, "onQueryComplete GET_PHONE error: " + e.getMessage());
                        } finally {
                            cursor.close();
                        }

                    }
                    break;
            }

        }
    }

    /**
     * Strips one leading "+" from the chosen number, so "+4412345" becomes "4412345". It then puts
     * the model back under "ContactModel" with RESULT_OK and finishes. The number is non-null here
     * because initPhoneLayout sets it from a non-null value.
     */
    private void returnData(ContactListItemModel model){
        String contactNum = model.getContactNum();
        DtUtil.isPureDigitalOrStartWithPlus(contactNum);

        if (contactNum.startsWith("+")) {
            contactNum = contactNum.substring(1);
        }
        model.setContactNum(contactNum);

        Intent intent = new Intent();
        intent.putExtra("ContactModel", model);
        mActivity.setResult(RESULT_OK, intent);
        mActivity.finish();
    }

    private void setListener(){
        mBackLayout.setOnClickListener(this);
    }

    /**
     * Opens this screen for a result, passing the model, the header title and requestCode as
     * extras.
     */
    public static void  start(Activity context, ContactListItemModel model,String title, int requestCode){
        Intent intent = new Intent(context, KeypadSelectContactInfoActivity.class);
        intent.putExtra("ContactModel",model);
        intent.putExtra("Contact_multi_phone_number_select_one",requestCode);
        intent.putExtra(TAG_TITLE,title);
        context.startActivityForResult(intent, 0);
    }

    /**
     * These static accessors let the inner query handler reach the private state of the given
     * activity instance.
     */
    public static TextView getCompanyTextView(KeypadSelectContactInfoActivity act){
        return act.mCompanyTextView;
    }

    public static ArrayList getPhoneNumList(KeypadSelectContactInfoActivity act){
        return act.mPhoneNumList;
    }

    public static void addPhoneItem(KeypadSelectContactInfoActivity act, int type, String phoneNum, long userID,boolean needDivide){
        act.initPhoneLayout(type, phoneNum, userID,needDivide);
    }

    public static void returnContactData(KeypadSelectContactInfoActivity act,ContactListItemModel model){
        act.returnData(model);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keypad_select_contact_all_info);

        //tracker
        GaTracker tracker = GaTracker.getInstance();
        tracker.trackScreen(screenTag);

        mActivity = this;

        findView();
        setListener();

        Intent intent = getIntent();
        mContactListItemModel = (ContactListItemModel) intent.getSerializableExtra("ContactModel");
        // When the model asks for it, the number string is appended directly after the display
        // name, with no separator.
        if(mContactListItemModel.isNeedShowNum()){
            mNameTextView.setText(mContactListItemModel.getContactNameForUI()+mContactListItemModel.getContactShowNumString());
        }else{
            mNameTextView.setText(mContactListItemModel.getContactNameForUI());
        }
        HeadImgMgr.getInstance().displayContactHead(mContactListItemModel.getContactId(), mContactListItemModel.getUserId(), mContactListItemModel.getSocialID(), mContactListItemModel.getPhotoUrl(), mPhotoImageView);

        // The id row is shown only for a non-zero user id; otherwise it is hidden.
        if(mContactListItemModel.getUserId()!=0){
            mElraniaIdTextView.setText(mContactListItemModel.getElraniaId()+"");
        }else{
            mElraniaIdLayout.setVisibility(View.GONE);
        }

        // The contact id is turned into a string with +"", so it is never null; the check in
        // initUIBaseOnID can only reject blank text.
        initUIBaseOnID(mContactListItemModel.getContactId()+"");
        mTitle = intent.getStringExtra(TAG_TITLE);
        if (null != mTitle){
            mTitleTextView.setText(mTitle);
        }
    }

    @Override
    public void onClick(View v) {
        //back
        if (v.getId() == R.id.keypad_select_contact_all_info_back) {
            finish();
        }
    }

    //---------------------------- query contact information start  ----------------------------
    private void initUIBaseOnID(String contactIdString) {
        try {
            if (contactIdString == null || contactIdString.trim().isEmpty()) {
                TZLog.w(screenTag, "initUIBaseOnID: contactIdString is null or empty");
                return;
            }

            // Both queries share one handler but run independently, so the company and phone
            // results may arrive in either order.
            mAsyncQueryHandler = new ContactQueryHandler(DTApplication.getInstance().getContentResolver());

            String[] projection = {
                    ContactsContract.CommonDataKinds.Organization.TITLE,
                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                    ContactsContract.CommonDataKinds.Organization.DEPARTMENT
            };
            // Data rows are matched on RAW_CONTACT_ID against the model's contact id and limited
            // to the organization MIME type.
            String selection = ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?";
            String[] selectionArgs = new String[] {contactIdString, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
            mAsyncQueryHandler.startQuery(GET_COMPANY,
                    null, ContactsContract.Data.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);

            String[] projection1 = {
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };
            // Same key, limited to phone rows. onQueryComplete reads column 0 as TYPE and column 1
            // as NUMBER, so this projection order must stay in step with it.
            String selection1 = ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?";
            String[] selectionArgs1 = new String[] {contactIdString, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
            mAsyncQueryHandler.startQuery(GET_PHONE,
                    null, ContactsContract.Data.CONTENT_URI,
                    projection1,
                    selection1,
                    selectionArgs1,
                    null);

        } catch (Exception e) {
            TZLog.e(screenTag, "initUIBaseOnID error: " + e.getMessage());
        }

    }

}
