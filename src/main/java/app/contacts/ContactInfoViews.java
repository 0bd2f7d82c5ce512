/*
 * Loads and shows the details of one raw contact. startContactQueries starts ten asynchronous
 * queries on the contacts Data table, each filtered by raw contact id and MIME type and tagged
 * with a token from 1 to 10: organization, phone, email, website, postal address, birthday, other
 * events, relations, instant messaging and note. The handler's completion callback tells the
 * results apart by that token. The other methods build the screen: each inflates a row, fills its
 * type and value views, makes the target container visible and appends the row. hideDeliverView
 * hides the deviler_view of a section's last row.
 */
package app.contacts;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.elrania.app.im.core.R;

import app.sms.SmsUtil;

public abstract class ContactInfoViews {
    /**
     * The contactId argument is compared with RAW_CONTACT_ID in every query. No cookie and no sort
     * order are passed, so rows come in the provider's order and only the token identifies each
     * result.
     */
    public static void startContactQueries(String contactId, AsyncQueryHandler queryHandler){       
        // Token 1 returns title, company and department, three columns in the shape
        // appendCursorText reads (indexes 0 to 2).
        queryHandler.startQuery(1, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Organization.TITLE,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.DEPARTMENT
        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
        }, null);
        queryHandler.startQuery(2, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        }, null);
        queryHandler.startQuery(3, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        }, null);
        queryHandler.startQuery(4, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Website.TYPE,
                ContactsContract.CommonDataKinds.Website.URL,
        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
        }, null);
        // Token 5 returns the type plus five address parts in the order country, region, city,
        // street, postcode. That is the order addAddressView takes them after its label.
        queryHandler.startQuery(5, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE

        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
        }, null);
        // Tokens 6 and 7 split the event rows. Token 6 keeps only rows whose TYPE equals
        // TYPE_BIRTHDAY; token 7 keeps every other type through <>, so no event appears in both
        // results.
        queryHandler.startQuery(6, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Event.START_DATE,
        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
        }, null);
        queryHandler.startQuery(7, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Event.TYPE,
                ContactsContract.CommonDataKinds.Event.START_DATE,
        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.CommonDataKinds.Event.TYPE + "<>?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
        }, null);
        queryHandler.startQuery(8, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Relation.TYPE,
                ContactsContract.CommonDataKinds.Relation.NAME,
        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE
        }, null);
        queryHandler.startQuery(9, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Im.TYPE,
                ContactsContract.CommonDataKinds.Im.DATA,
        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
        }, null);
        queryHandler.startQuery(10, null,
                ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Note.NOTE
        }, ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =?",
        new String[] {
                contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
        }, null);
    }
    /**
     * The label is a string resource id, passed to setText(int). Each address part is shown only
     * when it differs from the empty string. A null part is not equal to "", so its view is made
     * visible with empty text.
     */
    public static void addAddressView(ViewGroup addressLayout,Context context, int label, String country, String state, String city, String streeet, String zip){
        addressLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout's root layout params; addView at the end
        // attaches the row with the container's default params.
        View view = inflater.inflate(R.layout.contacts_info_item_address, null);
        TextView addressType = (TextView) view.findViewById(R.id.contacts_info_item_address_type);
        TextView addressCountry = (TextView) view.findViewById(R.id.contacts_info_item_address_country);
        TextView addressState = (TextView) view.findViewById(R.id.contacts_info_item_address_province);
        TextView addressCity = (TextView) view.findViewById(R.id.contacts_info_item_address_city);
        TextView addressStreet = (TextView) view.findViewById(R.id.contacts_info_item_address_street);
        TextView addressPostCode = (TextView) view.findViewById(R.id.contacts_info_item_address_code);
        addressType.setText(label);
        if (!"".equals(country)) {
            addressCountry.setVisibility(View.VISIBLE);
            addressCountry.setText(country);
        }
        
        if (!"".equals(state)) {
            addressState.setVisibility(View.VISIBLE);
            addressState.setText(state);
        }
        if (!"".equals(city)) {
            addressCity.setVisibility(View.VISIBLE);
            addressCity.setText(city);
        }
        
        if (!"".equals(streeet)) {
            addressStreet.setVisibility(View.VISIBLE);
            addressStreet.setText(streeet);
        }
        
        if (!"".equals(zip)) {
            addressPostCode.setVisibility(View.VISIBLE);
            addressPostCode.setText(zip);
        }
      
        addressLayout.addView(view);
    }
    /**
     * Walks every remaining row, and each row overwrites the text and visibility of the same view,
     * so only the last row decides what is shown. Columns 0 and 1 are followed by a space and
     * column 2 is not: a row ("Engineer", "Acme", null) gives "Engineer Acme ", while three nulls
     * trim to "" and hide the view. The cursor is neither reset nor closed here.
     */
    public static void appendCursorText(Cursor cursor, TextView textView) {
        while (cursor.moveToNext()) {
            String addressString = "";
            if (cursor.getString(0) != null) addressString += cursor.getString(0) + " ";
            if (cursor.getString(1) != null) addressString += cursor.getString(1) + " ";
            if (cursor.getString(2) != null) addressString += cursor.getString(2);
            if (!addressString.trim().equals("")) { // check if the address has any info
                textView.setText(addressString);
                textView.setVisibility(View.VISIBLE);
            } else textView.setVisibility(View.GONE);
        }
    }
    /**
     * Plain label and value row: the label is a string resource id and the value is shown as
     * given, even when empty.
     */
    public static void addInfoItem(LinearLayout organizationLayout,Context context,  int label, String itemInfo){
    	organizationLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contacts_info_item, null);
        TextView orgtype =(TextView) view.findViewById(R.id.contacts_info_item_type);
        TextView orgvalue = (TextView) view.findViewById(R.id.contacts_info_item_value); 
        orgtype.setText(label);
        orgvalue.setText(itemInfo);
        organizationLayout.addView(view);
    }
    /**
     * Adds an email row and checks whether the address belongs to a known friend through its MD5
     * hex digest.
     */
    public static void addEmailItem(LinearLayout emailLayout,Context context, int label, String emailStr){
    	emailLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contacts_info_item, null);
        LinearLayout callLayout = (LinearLayout) view.findViewById(R.id.contacts_info_item_call_layout);
        TextView typeView = (TextView) view.findViewById(R.id.contacts_info_item_type);
        TextView valueView = (TextView) view.findViewById(R.id.contacts_info_item_value); 
        final ImageView emaillogo = (ImageView) view.findViewById(R.id.contacts_info_item_img);
        typeView.setText(label);
        valueView.setText(emailStr);
        // The digest is taken of the string exactly as given, so a difference in case or
        // surrounding spaces gives a different key and no friend match.
        String md5Email = DtUtil.md5HexDigest(emailStr);
        if(ContactDataManager.getInstance().getFriendByMd5Email(md5Email) != null){
        	// For a friend, the call layout is shown only to display the email logo. Its call and
        	// SMS icons stay hidden and no click listener is set, so the row offers no action.
        	callLayout.setVisibility(View.VISIBLE); 
        	emaillogo.setVisibility(View.VISIBLE);
        	emaillogo.setImageResource(R.drawable.icon_email_logo);
	        ImageView callImg =(ImageView)view.findViewById(R.id.contacts_info_item_call);
	        ImageView smsImg = (ImageView)view.findViewById(R.id.contacts_info_item_sms);
	        callImg.setVisibility(View.GONE);
	        smsImg.setVisibility(View.GONE);
        }

        emailLayout.addView(view);
    }
    public static void addOptionalItem(LinearLayout optionalitemLayout,Context context, String labelitem, String content){
        // Unlike the other row builders, the label here is plain text. A null or empty content
        // returns before the container is made visible, so a section holding only empty items
        // keeps its current visibility.
        if (content == null || content.isEmpty()) return;
        optionalitemLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contacts_info_item, null);
        TextView orgtype =(TextView) view.findViewById(R.id.contacts_info_item_type);
        TextView orgvalue = (TextView) view.findViewById(R.id.contacts_info_item_value); 
        orgtype.setText(labelitem);
        orgvalue.setText(content);
        optionalitemLayout.addView(view);
    }
    /**
     * Builds a phone-style row with call and SMS actions. The row and the call icon share
     * callListener, so a tap anywhere on the row acts as a call. smsAble only toggles the
     * contacts_info_item_img image; the SMS icon is shown either way.
     */
    public static void addCallableItem(ViewGroup layout, final Activity activity, int label, final String itemData, final long contactId,final boolean smsAble, View.OnClickListener callListener){
        layout.setVisibility(View.VISIBLE);
        LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contacts_info_item, null);
        LinearLayout callLayout = (LinearLayout) view.findViewById(R.id.contacts_info_item_call_layout);
        TextView typeView = (TextView) view.findViewById(R.id.contacts_info_item_type);
        TextView valueView = (TextView) view.findViewById(R.id.contacts_info_item_value); 
        ImageView wechatLogo = (ImageView) view.findViewById(R.id.contacts_info_item_img);
        ImageView callImg = (ImageView) view.findViewById(R.id.contacts_info_item_call);
        ImageView smsImg = (ImageView) view.findViewById(R.id.contacts_info_item_sms);
        typeView.setText(label);
        valueView.setText(itemData);
        wechatLogo.setVisibility(smsAble?View.VISIBLE:View.GONE); 
        callImg.setVisibility(View.VISIBLE);
        smsImg.setVisibility(View.VISIBLE);
        callLayout.setVisibility(View.VISIBLE);
        callImg.setOnClickListener(callListener);
        view.setOnClickListener(callListener);

        smsImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A contactId of 0 means no app contact: the number is normalized with
				// PhoneNumberParser and an SMS chat is opened for it. Any other id opens the app
				// chat for that contact instead.
				if(contactId == 0) {
					String nationalNumber = PhoneNumberParser.parserPhoneNumber(itemData);
					// If parsing yields null, the raw item text is used, so the SMS chat still
					// opens with the number as displayed.
					if(nationalNumber== null){
						nationalNumber = itemData;
					}
					SmsUtil.startSmsChatWithPhoneNumber(activity, nationalNumber);
					return;
				}
				ChatMgr.getInstance().changeViewToChat(String.valueOf(contactId), activity);
			}
		});

		layout.addView(view);
    }
    /**
     * Acts only on a visible section with at least one row and hides the deviler_view of its last
     * row. That row must contain a view with this id, or findViewById returns null and the call
     * throws.
     */
    public static void hideDeliverView(ViewGroup layout){
        if (layout.getVisibility() == View.VISIBLE) {
            int childCount = layout.getChildCount();
            if (childCount > 0) {
                View view = layout.getChildAt(childCount - 1);
                view.findViewById(R.id.deviler_view).setVisibility(View.GONE);
            }
        }
    }
}
