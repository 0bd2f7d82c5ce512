/*
 * Lets the user pick a country or number type for a new private phone number from a list and
 * routes the pick to the matching search screen. onCreate sets a title based on whether numbers
 * are owned or were held before, loads the country items from the number manager into ccRessList,
 * and wires an adapter and an item click listener that both index that same list by position. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy closes the screen when
 * the get-phone-success action arrives. Two static starters log an event and launch the screen,
 * one also tagging the Intent with an entry key that the help button forwards.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

/**
 * 国外地区选择界面
 */

public class PrivatePhoneGetActivity extends DTActivity implements View.OnClickListener{
    private static String tag = "PrivatePhoneGetActivity";
    /**
     * Shared by the adapter and the click listener; the position given to onItemClick is used
     * directly as an index into this list.
     */
    private ArrayList<PrivatePhoneNumberManager.CountryItem> ccRessList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(tag, "onCreate...");
        setContentView(R.layout.activity_private_phone_welcome);

        GaTracker.getInstance().trackScreen(tag);
        // Registered before any view setup; onDestroy unregisters it, so the two calls must stay
        // paired.
        registerReceiver(mReceiver, new IntentFilter(BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY));

        TextView tv = findViewById(R.id.blocked_calls_title);
        // Owning any number shows the manage title; otherwise a previously held number picks the
        // other-add title and a first-time user the first-add title. For example, an owned count
        // of 0 with a past number gives numbers_main_other_add_title.
        boolean hasOwnedNumber = PrivatePhoneDataManager.getInstance().getOwnedCount() > 0;
        boolean hasUsedNumber = SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).isHadPrivatePhoneNumber();
        int title = R.string.private_phone_mgr_new;
        if (!hasOwnedNumber) {
            title = hasUsedNumber ? R.string.numbers_main_other_add_title : R.string.numbers_main_first_add_title;
        }
        tv.setText(title);

        ccRessList = PrivatePhoneNumberManager.getInstance().copyCountryItems();
        ListView lv = (ListView) findViewById(R.id.lv_private_phone_choice);
        PrivatePhoneChoiceAdapter privatePhoneChoiceAdapter = new PrivatePhoneChoiceAdapter();
        lv.setAdapter(privatePhoneChoiceAdapter);
        lv.setOnItemClickListener(new PrivatePhoneTypeClickListener());

        findViewById(R.id.private_gv_back).setOnClickListener(this);
        findViewById(R.id.apply_private_phone_help).setOnClickListener(this);

        FrameLayout mFlFeedback = findViewById(R.id.fl_number_assistance);
        assistance.AssistanceManager.getInstance().showNumberAssistance(this, mFlFeedback);

        // A back press simply finishes the screen, like the back button.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.i(tag, "onDestory...");
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Records the caller's event tag and launches with no extras, so the help button later
     * forwards entry key 0.
     */
    public static  void startActivity(Context context, String eventActionTag){
        final String page = "PrivatePhoneGetActivity";
        GaTracker.getInstance().trackEvent(page, eventActionTag);
        Intent intent = new Intent(context, PrivatePhoneGetActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as startActivity but logs event "1" and puts enter_key 1 in the Intent.
     */
    public static void startEndCallActivity(Activity context){
        final String page = "PrivatePhoneGetActivity";
        GaTracker.getInstance().trackEvent(page, "1");
        Intent  intent  = new Intent(context, PrivatePhoneGetActivity.class);
        intent.putExtra("enter_key",1);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.private_gv_back) {
            finish();
            GaTracker.getInstance().trackClickAction(tag, "Back");
        }else if(id == R.id.apply_private_phone_help){
            // The entry key defaults to 0 unless the screen was opened through
            // startEndCallActivity.
            int EnterKey = getIntent().getIntExtra("enter_key",0);
            IntroducingPrivatePhoneGetActivity.startActivity(this,EnterKey);
            GaTracker.getInstance().trackClickAction(tag, "help");
        }

    }


    /**
     * Checks the action against the single filtered action and finishes the screen on a match.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY.equals(intent.getAction())){
                finish();
            }
        }
    };


    public class PrivatePhoneTypeClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // When the network check for a logged-in session fails, the click is ignored and no
            // screen opens.
            if (!ToolsForConnect.CheckNetworkStatusForLogined(PrivatePhoneGetActivity.this)) {
                return;
            }

            int applyPhoneType = ccRessList.get(position).typeId;
            GaTracker.getInstance().trackClickAction(tag, String.valueOf(applyPhoneType));

            // types 1 and 2 are picked by area code
            if (applyPhoneType == 1 || applyPhoneType == 2) {
                Intent intent = new Intent(PrivatePhoneGetActivity.this, PrivatePhoneAreaCodeSearchActivity.class);
                intent.putExtra("applyPhoneType", applyPhoneType);
                startActivity(intent);
            } else {
                // Both branches pass the chosen type under the same applyPhoneType extra key; only
                // the target activity differs.
                Intent intent = new Intent(PrivatePhoneGetActivity.this, PrivatePhoneSearchActivity.class);
                intent.putExtra("applyPhoneType", applyPhoneType);
                startActivity(intent);
            }
        }
    }

    public class PrivatePhoneChoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list makes the ListView show no rows instead of failing.
            if (ccRessList == null) {
                return 0;
            }

            return ccRessList.size();
        }

        @Override
        public Object getItem(int position) {
            if (ccRessList == null) {
                return null;
            }

            return ccRessList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused and only a missing one is inflated; both the icon and
            // the text are reset on every call so a reused row shows the current item.
            if (null == convertView) {
                convertView = View.inflate(PrivatePhoneGetActivity.this, R.layout.item_private_phone_choice, null);
            }

            ImageView flag = (ImageView) convertView.findViewById(R.id.item_number_icon);
            TextView city = (TextView) convertView.findViewById(R.id.item_number_text);

            flag.setImageResource(ccRessList.get(position).flagRes);
            city.setText(ccRessList.get(position).nameRes);

            return convertView;
        }
    }

    /**
     * Static accessor returning the activity's own list field, so changes through it affect the
     * adapter's data.
     */
    public static ArrayList getCcRessList(PrivatePhoneGetActivity activity) {
        return activity.ccRessList;
    }
}
