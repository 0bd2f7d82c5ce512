/*
 * Shows one contact's details, passed in by start(). The name, photo and account id come from the
 * serialized ContactListItemModel. Title, company, department and phone numbers are read
 * asynchronously from the contacts provider, using the model's contact id as a raw contact id.
 * Each phone number becomes an inflated row in mPhoneLayout. That row's button opens an in-app
 * chat when the number maps to a positive user id, and otherwise opens an SMS dialog through
 * SmsDialogClickListener. The query callbacks run on the thread that created the handler, here the
 * main thread from onCreate, so they update views directly.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.PhoneNumberParser;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.util.PhoneNumberParserForJNI;
import app.stats.GaTracker;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.FavoriteManager;

public class MessageComposeInfoActivity extends DTActivity implements
		View.OnClickListener {
	/**
	 * Dispatches results by the token given to startQuery. GET_COMPANY fills the company line and
	 * GET_PHONE appends one phone row per number. Each cursor is closed once its rows are read.
	 */
	public class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		public void onQueryComplete(int token, Object cookie,
				final Cursor cursor) {
			switch (token) {

			case GET_COMPANY:
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Null columns become empty strings, and title and company each get a
						// trailing space. For example, title T, company C and a null department
						// give "T C ".
						String position = cursor.getString(0) == null ? ""
								: cursor.getString(0) + " ";
						String company = cursor.getString(1) == null ? ""
								: cursor.getString(1) + " ";
						String department = cursor.getString(2) == null ? ""
								: cursor.getString(2);
						String totalString = position + company + department;
						// A row whose three fields are all null or blank leaves the view
						// untouched. With several organization rows, each non-blank one overwrites
						// the text, so the last one is shown.
						if (!totalString.trim().equals("")) {
							MessageComposeInfoActivity.this.mCompanyTextView
									.setText(totalString);
							MessageComposeInfoActivity.this.mCompanyTextView
									.setVisibility(View.VISIBLE);
						}
					}
					cursor.close();
				}
				break;
			case GET_PHONE:
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int deviceType = cursor.getInt(0);
						String phoneNumber = cursor.getString(1);
						// Rows with a null number are skipped. The favorite flag is looked up per
						// number for this contact. The user id from the local contact DB decides
						// which message button the row gets.
						if (phoneNumber != null) {
							boolean isFavorite = FavoriteManager
									.isFavoriteNumber(
											MessageComposeInfoActivity.this.mContactListItemModel
													.getContactId(),
											phoneNumber);
							MessageComposeInfoActivity.this
									.initPhoneLayout(
											GlobalForContactType
													.getResourceIdByPhoneType(deviceType),
											phoneNumber, ContactDbManager
													.getUserIdByPhoneNumber(phoneNumber),
											isFavorite);
						}
					}
					cursor.close();
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * logic
	 */
	public static final String PHONE_NUM = "phoneNum";
	public static final String PHONE_TYPE = "phoneType";
	public static final String USER_ID = "userId";

	/**
	 * Intent extra key under which start() stores the contact model that onCreate reads back.
	 */
	public static final String CONTACT_MODEL = "contactModel";
	private static final String screenTag = "MessageComposeInfoActivity";

	/**
	 * ui
	 */
	private LinearLayout mBackLayout;
	private ImageView mPhotoImageView;
	private TextView mNameTextView;
	private TextView mCompanyTextView;
	private LinearLayout mElraniaIdLayout;
	private TextView mElraniaIdTextView;
	/**
	 * Holds one inflated row per phone number, appended in cursor order by initPhoneLayout.
	 */
	private LinearLayout mPhoneLayout;
	/**
	 * data
	 */
	private ContactListItemModel mContactListItemModel;
	/**
	 * Query tokens passed to startQuery and matched in onQueryComplete.
	 */
	private final int GET_COMPANY = 1;
	private final int GET_PHONE = 2;
	private AsyncQueryHandler mAsyncQueryHandler;

	/**
	 * Must run after setContentView and before setListener, which uses mBackLayout.
	 */
	private void findView() {
		this.mBackLayout = (LinearLayout) this
				.findViewById(R.id.messages_compose_all_info_back);
		this.mPhotoImageView = (ImageView) this
				.findViewById(R.id.messages_compose_all_info_photo);
		this.mNameTextView = (TextView) this
				.findViewById(R.id.messages_compose_all_info_name);
		this.mCompanyTextView = (TextView) this
				.findViewById(R.id.messages_compose_all_info_company);
		this.mElraniaIdLayout = (LinearLayout) this
				.findViewById(R.id.messages_compose_all_info_id_layout);
		this.mElraniaIdTextView = (TextView) this
				.findViewById(R.id.messages_compose_all_info_id);
		this.mPhoneLayout = (LinearLayout) this
				.findViewById(R.id.messages_compose_all_info_phone_layout);
	}

	/**
	 * Builds one phone row and appends it, restyling the rows already present so the stack reads
	 * as one grouped table.
	 */
	private void initPhoneLayout(int phoneTypeId, String phoneNum, long userId,
			boolean isFavorite) {
		this.mPhoneLayout.setVisibility(View.VISIBLE);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View tmpView = mInflater.inflate(R.layout.messages_compose_all_info_item, null);
		RelativeLayout infoBGLayout = (RelativeLayout) tmpView.findViewById(R.id.messages_compose_add_info_item_bg_layout);
		TextView phoneType = (TextView) tmpView
				.findViewById(R.id.messages_compose_add_info_item_type);
		TextView phoneNumber = (TextView) tmpView
				.findViewById(R.id.messages_compose_add_info_item_value);
		Button messageButton = (Button) tmpView
				.findViewById(R.id.messages_compose_add_info_item_msg);
		Button elraniaMessageButton = (Button) tmpView
				.findViewById(R.id.messages_compose_add_info_item_elrania_msg);
		ImageView favoriteImageView = (ImageView) tmpView
				.findViewById(R.id.messages_compose_add_info_item_call_favorite);
		phoneType.setText(phoneTypeId);
		PhoneNumberParser.getInstance();
		PhoneNumberParserForJNI phoneNumberParserForJni = new PhoneNumberParserForJNI();
		PhoneNumberParserForJNI.DTPhoneNumber dtPhoneNumber1 = phoneNumberParserForJni.new DTPhoneNumber();
		dtPhoneNumber1.areaCode = AccountManager2.getInstance()
				.getPollIndex();
		dtPhoneNumber1.countryCode = AccountManager2.getInstance()
				.getRingState();
		dtPhoneNumber1.localNumLen = AccountManager2.getInstance()
				.getAdState();
		dtPhoneNumber1.wholePhoneNumber = AccountManager2.getInstance()
				.getPendingAdInfo();
		// Non-digits are stripped before parsing, so "+1 (650) 555-0100" is parsed as
		// "16505550100". When the parser returns null, the raw number is shown instead, and both
		// forms go to the SMS listener.
		String phoneNumberparsedString = PhoneNumberParser
				.parserPhoneNumber(phoneNum.replaceAll("[^\\d]*", ""));
		final String parsedPhoneNumber = phoneNumberparsedString;
		if (parsedPhoneNumber == null) {
			phoneNumber.setText(phoneNum);
		} else {
			phoneNumber.setText(parsedPhoneNumber);
		}
		// Exactly one message button is made visible: chat for a positive user id, SMS for zero or
		// a negative id.
		if (userId > 0) {
			elraniaMessageButton.setVisibility(View.VISIBLE);
			elraniaMessageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatMgr.getInstance().changeViewToChat(
							String.valueOf(userId),
							MessageComposeInfoActivity.this);
				}
			});
		} else {
			messageButton.setVisibility(View.VISIBLE);
			messageButton.setOnClickListener(new SmsDialogClickListener(
					MessageComposeInfoActivity.this, parsedPhoneNumber, phoneNum));
		}

		if (isFavorite) {
			favoriteImageView.setVisibility(View.VISIBLE);
		}
		// A lone first row uses ele_table. Once rows exist, the new row becomes the footer, the
		// first existing row the top, and the rest middles. Adding a third row gives child 0
		// ele_listtop, child 1 ele_listmid and the new row ele_listfoot.
		if (this.mPhoneLayout.getChildCount() == 0) {
			infoBGLayout.setBackgroundResource(R.drawable.ele_table);
		} else {
			infoBGLayout.setBackgroundResource(R.drawable.ele_listfoot);

			for (int i = 0, count = this.mPhoneLayout.getChildCount(); i < count; i++) {
				View chilview = this.mPhoneLayout.getChildAt(i);
				infoBGLayout = (RelativeLayout) chilview
						.findViewById(R.id.messages_compose_add_info_item_bg_layout);
				if (i == 0) {
					infoBGLayout.setBackgroundResource(R.drawable.ele_listtop);
				} else {
					infoBGLayout.setBackgroundResource(R.drawable.ele_listmid);
				}
			}
		}
		this.mPhoneLayout.addView(tmpView);
	}

	/**
	 * Starts both provider queries on one handler, with the tokens telling the results apart. The
	 * selection matches rows of the given raw contact id with the organization or phone MIME type.
	 * Results arrive later, so onCreate returns before the company line and phone rows appear.
	 */
	private void initUIBaseOnID(String contactID) {
		try {

			mAsyncQueryHandler = new ContactQueryHandler(
					getContentResolver());
			// ID 为整型id
			mAsyncQueryHandler.startQuery(
					GET_COMPANY,
					null,
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Organization.TITLE,
							ContactsContract.CommonDataKinds.Organization.COMPANY,
							ContactsContract.CommonDataKinds.Organization.DEPARTMENT },
					ContactsContract.Data.RAW_CONTACT_ID + "=? and "
							+ ContactsContract.Data.MIMETYPE + " =?",
					new String[] {
							contactID,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
					null);
			// ID为整型id
			mAsyncQueryHandler.startQuery(GET_PHONE, null,
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.Data.RAW_CONTACT_ID + "=? and "
							+ ContactsContract.Data.MIMETYPE + " =?",
					new String[] {
							contactID,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
					null);
		} catch (Exception e) {
			// query failures are ignored
		}
	}

	private void setListener() {
		this.mBackLayout.setOnClickListener(this);
	}

	/**
	 * Launcher for this screen. The model travels as a Serializable extra, which onCreate casts
	 * back.
	 */
	public static void start(Activity activity,
			ContactListItemModel contactListItemModel) {
		Intent intent = new Intent(activity,
				MessageComposeInfoActivity.class);
		intent.putExtra(CONTACT_MODEL, contactListItemModel);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is registered with this listener, so other ids are ignored.
		if (v.getId() == R.id.messages_compose_all_info_back) {
			MessageComposeInfoActivity.this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.messages_compose_all_info);
		GaTracker.getInstance().trackScreen(screenTag);
		this.findView();
		this.setListener();
		Intent intent = this.getIntent();
		// The model is dereferenced right away, so the activity must be started with the
		// CONTACT_MODEL extra, as start() does.
		this.mContactListItemModel = (ContactListItemModel) intent
				.getSerializableExtra(CONTACT_MODEL);
		// The show-number string is appended straight after the name, with no separator.
		if (this.mContactListItemModel.isNeedShowNum()) {
			this.mNameTextView
					.setText(this.mContactListItemModel.getContactNameForUI()
							+ mContactListItemModel.getContactShowNumString());
		} else {
			this.mNameTextView.setText(this.mContactListItemModel
					.getContactNameForUI());
		}
		if (this.mContactListItemModel.getPhoto() != null) {
			this.mPhotoImageView.setImageBitmap(BitmapFactory.decodeByteArray(
					this.mContactListItemModel.getPhoto(), 0,
					this.mContactListItemModel.getPhoto().length));
		}
		// A zero user id hides the whole id row; any other value shows the model's id.
		if (this.mContactListItemModel.getUserId() != 0) {
			this.mElraniaIdTextView.setText(this.mContactListItemModel
					.getElraniaId()
					+ "");
		} else {
			this.mElraniaIdLayout.setVisibility(View.GONE);
		}
		// The contact id is turned into a string because it is used as a query selection argument.
		initUIBaseOnID(this.mContactListItemModel.getContactId() + "");
	}
}
