/*
 * Backs the list of a contact's phone numbers. Each row shows a label and a number, a message icon
 * that opens an SMS chat, and a call icon that starts the call flow; tapping the rest of the row
 * does the same as the call icon. Calls first pass CallPurchaseHelper.ensureCallPrivilege.
 * callNumberDelayed then normalizes the number and chooses a direct call, a credit-call popup
 * wired to a CallFlowListener, or a hand-off to the dialer screen. CallFlowListener and
 * CallRunnable reach back into the adapter through the static getActivity and getContact
 * accessors.
 */
package app.profile;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.sms.SmsUtil;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.FreeCallPolicyManager;
import me.core.app.im.dialog.CreditCallPopupWindow;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * 联系人电话号码信息适配器
 */

public class ContactNumberAdapter extends BaseAdapter {
    /**
     * Created on first use only; its listener is set again on every use, so it acts on the number
     * and contactId last tapped.
     */
    public CreditCallPopupWindow callPopup;
    public DTActivity mActivity;
    /**
     * May be null, in which case getCount reports zero rows; setNumbers replaces it without
     * refreshing the list.
     */
    public ArrayList<NumberItem> numbers;
    /**
     * Contact handed to every CallActionHelper.startCall made from this adapter, and to the one in
     * CallRunnable through getContact.
     */
    public ContactListItemModel contact;
    
    public ContactNumberAdapter(DTActivity activity, ContactListItemModel contact,
            ArrayList<NumberItem> numbers) {
        super();
        mActivity = activity;
        this.contact = contact;
        this.numbers = numbers;
    }

    public static DTActivity getActivity(ContactNumberAdapter adapter) {
        return adapter.mActivity;
    }

    public static ContactListItemModel getContact(ContactNumberAdapter adapter) {
        return adapter.contact;
    }
    
    @Override
    public int getCount() {
        return (numbers != null ? numbers.size() : 0);
    }

    @Override
    public Object getItem(int pos) {
        if (pos >= 0 && pos < getCount()) {
            return numbers.get(pos);
        }
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        NumberViewHolder holder;
        // The list view asks only for positions below getCount, which getItem accepts, so a row
        // always has an item here.
        final NumberItem numberItem = (NumberItem) getItem(pos);
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.profile_contact_number_item, null);
            holder = new NumberViewHolder();
            holder.typeView = (TextView) convertView.findViewById(R.id.item_type);
            holder.valueView = (TextView) convertView.findViewById(R.id.item_value);
            holder.msgView = (ImageView) convertView.findViewById(R.id.msg);
            holder.callView = (ImageView) convertView.findViewById(R.id.call);
            convertView.setTag(holder);
        } else {
            holder = (NumberViewHolder) convertView.getTag();
        }
        holder.typeView.setText(numberItem.label);
        holder.valueView.setText(numberItem.number);
        // Listeners are set again on every bind because a recycled row view must act on the item
        // it now shows, not the one it was created for.
        holder.msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessaging(numberItem.number);
            }
        });
        holder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumber(numberItem.number, numberItem.numberId, v);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumber(numberItem.number, numberItem.numberId, v);
            }
        });
        return convertView;
    }
    
    /**
     * Only creates the popup and sets its listener; the caller configures the popup and shows it,
     * as callNumberDelayed does.
     */
    public final void showCreditPopup(String number, long contactId) {
        if (callPopup == null) {
            callPopup = new CreditCallPopupWindow(mActivity);
        }
        callPopup.setCallActionListener(new CallFlowListener(this, number, contactId));
    }
    
    public final void redirectToDialer(String number) {
        TZLog.d("PhoneNumberAdapter", "no country code for this phone number=" + number);
        // Broadcasts a request for the main UI to switch to layout index 2, carrying the number,
        // then closes this activity.
        Intent djustnStartIntent = new Intent(BroadcastAction.SWITCH_LAYOUT_OF_MAIN_UI);
        djustnStartIntent.putExtra("layout_index", 2);
        djustnStartIntent.putExtra("phone_number", number);
        mActivity.sendBroadcast(djustnStartIntent);
        mActivity.finish();
    }
    
    public final void dialNumber(final String number, final long contactId, final View v) {
        // The call runs only inside this callback, so nothing is dialed unless the privilege check
        // invokes it.
        CallPurchaseHelper.ensureCallPrivilege(mActivity, new Runnable() {
            @Override
            public void run() {
                callNumberDelayed(number, contactId, v);
            }
        });
    }
    
    public final void callNumberDelayed(String number, long contactId, View locationView) {
        // When parsing returns null, the raw number is kept only if a country code is found for it
        // and it is longer than 10 characters. For example, a 12-character number with a known
        // code passes through unchanged, while a 7-digit local number stays null.
        String formatedNumber = PhoneNumberParser.parserPhoneNumber(number);
        TZLog.d("PhoneNumberAdapter", "Parsed number " + formatedNumber);

        if (formatedNumber == null) {
            String contryCode = DtUtil.getCountryCodeByPhoneNumber(number);
            if (!"".equals(contryCode) && number.length() > 10) {
                formatedNumber = number;
            }
        }
        
        // A number that is not purely digits or '+'-prefixed is sent to the dialer screen instead
        // of being called.
        if (!DtUtil.isPureDigitalOrStartWithPlus(formatedNumber)) {
            redirectToDialer(number);
            return;
        }

        // If the policy manager reports free-call support for the number, it is called directly
        // and no popup is shown.
        boolean ret = FreeCallPolicyManager.getInstance().updateFreeCallSupport(formatedNumber);
        if (ret) {
            CallActionHelper.startCall(mActivity, formatedNumber, contact, true);
            return;
        }
        // Only a positive contact id leads to the credit-call popup; showCreditPopup has to run
        // first so callPopup exists before showCallOptions and show use it.
        if (contactId > 0) {
            showCreditPopup(formatedNumber, contactId);
            callPopup.showCallOptions(true, formatedNumber);
            callPopup.show(locationView);
        } else {
            CallActionHelper.startCall(mActivity, formatedNumber, contact, true);
        }
    }
    
    public final void openMessaging(String number) {
        // deal with mexico number
        String mexicoNumber = PhoneNumberParser.isMexicoNumber(number);
        if (mexicoNumber != null) {
            if (number.startsWith("521")) {
                number = "52" + number.substring(3);
            } else if (number.startsWith("+521")) {
                number = "+52" + number.substring(4);
            } else if (number.startsWith("5201")) {
                number = "52" + number.substring(4);
            } else if (number.startsWith("+5201")) {
                number = "+52" + number.substring(5);
            }
        }
        String parsedNumber = PhoneNumberParser.parserPhoneNumber(number);
        // If parsing fails, the adjusted raw number is used, so the SMS chat is still started.
        if (parsedNumber == null) {
            parsedNumber = number;
        }
        SmsUtil.startSmsChatWithPhoneNumber(mActivity, parsedNumber);
    }
    
    public static class NumberViewHolder {
        public TextView typeView;
        public TextView valueView;
        public ImageView msgView;
        public ImageView callView;
    }
    
    /**
     * One phone row. label goes to TextView.setText as an int, so it is a string resource id.
     * numberId goes to dialNumber as the contact id that decides whether the popup may appear.
     */
    public static class NumberItem {
        public int label;
        public String number;
        public long numberId;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the list.
     */
    public void setNumbers(ArrayList<NumberItem> numbers) {
        this.numbers = numbers;
    }
}
