/*
 * Lists credit cards whose verification is still pending, taken from the launching intent as an
 * array of encrypted strings. Each row decrypts its entry through CreditCardManager and shows a
 * masked card number inside a localized message, plus the verification time as a yyyy.MM.dd date.
 * The screen closes itself when the array is missing or empty. The back control and the system
 * back both go through onBackPressed so CreditCardManager.handleBackPressed runs, while the
 * continue button only finishes.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import me.core.app.im.util.ToolsForTime;
import me.core.app.im.manager.CreditCardManager;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;

import me.core.app.im.datatype.CreditCardInfo;
import me.syvovik.app.im.log.TZLog;

public class PayByCreditCardUnderVerifyActivity extends DTActivity implements View.OnClickListener {

    public final String TAG = "PayByCreditCardUnderVerifyActivity";

    public String[] cardInfoArray;
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_creditcard_under_verify);
        EventTracker.getInstance().trackPageView(TAG);

        Intent intent = getIntent();

        if(intent != null) {
            cardInfoArray = intent.getStringArrayExtra("card_info_array");
        }

        if(cardInfoArray == null || cardInfoArray.length == 0) {
            TZLog.i(TAG, "Credit Card Optimize, cardInfoArray empty");
            finish();
        } else {
            // Must be set before initViews, because the CardInfoAdapter constructor builds its
            // LayoutInflater from this field.
            activity = this;
            initViews();
        }
    }

    public final void initViews() {
        ((LinearLayout) findViewById(R.id.view_back)).setOnClickListener(this);
        ((ListView) findViewById(R.id.list_view)).setAdapter(new CardInfoAdapter());
        ((Button) findViewById(R.id.btn_continue)).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, on every system back press and also when the back
        // control calls this method.
        CreditCardManager.getInstance().handleBackPressed(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_back) {
            // Goes through onBackPressed rather than finish, so CreditCardManager is told just as
            // on a system back press.
            onBackPressed();
        } else if(id == R.id.btn_continue) {
            finish();
        }
    }

    public static void start(Activity activity, String[] cardInfoArray) {
        Intent intent = new Intent(activity, PayByCreditCardUnderVerifyActivity.class);
        intent.putExtra("card_info_array", cardInfoArray);
        activity.startActivity(intent);
    }

    private class CardInfoAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public CardInfoAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Needs no null check, because onCreate creates the adapter only when the array is
            // non-empty.
            return cardInfoArray.length;
        }

        @Override
        public Object getItem(int position) {
            return cardInfoArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent. The holder caches both text views in the tag so
                // recycled rows skip findViewById.
                convertView = inflater.inflate(R.layout.item_creditcard_under_verify, null);
                viewHolder.cardInfoView = (TextView) convertView.findViewById(R.id.tv_card_info);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Decryption runs on every getView call. A null result, an empty card number or an
            // empty verify time leaves both text views untouched.
            CreditCardInfo creditCardInfo = CreditCardManager.decryptCreditCardInfo(cardInfoArray[position]);
            if(creditCardInfo != null && !org.apache.commons.lang.StringUtils.isEmpty(creditCardInfo.mCardNumber) && !org.apache.commons.lang.StringUtils.isEmpty(creditCardInfo.cardVerifyTime)) {
                TZLog.i(TAG, "Credit Card Optimize, decryptCreditCardInfo and adapter show under verify card info");
                String encryptCardNumber = CreditCardManager.maskCardNumber(creditCardInfo.mCardNumber, "*");
                if(!org.apache.commons.lang.StringUtils.isEmpty(encryptCardNumber)) {
                    String text = activity.getString(R.string.credit_card_optimize_under_verification, encryptCardNumber);
                    viewHolder.cardInfoView.setText(text);
                }
                try {
                    // cardVerifyTime holds a number as text and is passed to formatDate as a long.
                    // A non-numeric value is logged, and the time view is left as it was while the
                    // card text above has already been set.
                    long cardVerifyTimeLong = Long.parseLong(creditCardInfo.cardVerifyTime);
                    String time = ToolsForTime.formatDate(cardVerifyTimeLong, "yyyy.MM.dd");
                    viewHolder.timeView.setText(time);
                } catch (NumberFormatException e) {
                    TZLog.e(TAG, "Credit Card Optimize, ex:" + e.getMessage());
                }
            }
            return convertView;
        }

        public final class ViewHolder {
            public TextView cardInfoView;
            public TextView timeView;
        }
    }
}
