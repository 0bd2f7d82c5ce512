/*
 * Shows a toggle for standard call quality above a list of supported countries, and each country
 * opens its calling rates. The saved toggle value is read from preferences in onCreate, and the
 * toggle's live value is tracked apart from it. A change is sent to the server and saved only when
 * the user leaves through back. The country list is filled from MultiRateSupportManager at once,
 * and again each time an area-read-complete event arrives.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import me.core.app.im.adapter.MultiRatesCountryAdapter;
import me.core.app.im.datatype.MultiRatesAreaItem;
import me.core.app.im.event.MultiRatesAreaReadCompleteEvent;
import me.core.app.im.event.MultiRatesSetUserSettingSuccessEvent;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.MultiRateSupportManager;
import me.core.app.im.manager.UserSettingManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForCountryCode;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class StandardCallQualityActivity extends DTActivity implements View.OnClickListener {
    private static final String TAG = "StandardCallQualityActivity";

    private ListView listView;
    private LinearLayout backButton;
    private ToggleButton standarCallQualityButton;
    /**
     * Preference value as read in onCreate. It stays fixed for the activity's life and is the
     * baseline that back press and item clicks compare against.
     */
    private boolean callQualityButtonOpenStatus = true;
    /**
     * Live toggle state, kept up to date by the check listener. It differs from
     * callQualityButtonOpenStatus only while a change is pending.
     */
    private boolean cachedButtonStatus = true;


    private Activity mActivity;
    private MultiRatesCountryAdapter mAdapter;

    /**
     * Read by the success handler, which finishes only while this is false. Back press sets it to
     * false before sending the setting.
     */
    private boolean IsClickItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_standard_call_quality);
        GaTracker.getInstance().trackScreen("StandardCallQualityActivity");

        GaTracker.getInstance().sendEvent("multi_rate", "check_rate_standard_call_quality", null, 0l);

        mActivity = this;
        listView = (ListView) this.findViewById(R.id.support_country_list);
        standarCallQualityButton = (ToggleButton) this.findViewById(R.id.standard_call_quality_button);
        backButton = (LinearLayout) this.findViewById(R.id.standard_call_quality_back);

        this.callQualityButtonOpenStatus = SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus();
        this.cachedButtonStatus = callQualityButtonOpenStatus;
        standarCallQualityButton.setChecked(callQualityButtonOpenStatus);
        // The setChecked call above runs before this listener is attached, so the initial value
        // does not pass through it. Later setChecked calls in onResume do pass through it when
        // they change the state.
        standarCallQualityButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cachedButtonStatus = isChecked;
            }
        });
        backButton.setOnClickListener(this);

        mAdapter = new MultiRatesCountryAdapter(this);
        ArrayList<MultiRatesAreaItem> areaList = MultiRateSupportManager.getInstance().getAreaList();
        for (int i = 0; i < areaList.size(); i++) {
            // Each country code goes through its decimal string into a short, so it must lie in
            // -32768..32767 or Short.parseShort throws. For example, code 86 becomes (short) 86
            // before the name lookup.
            String tmpCountryName = ToolsForCountryCode.getCountryNameForCountryCode(Short.parseShort("" + areaList.get(i).countryCode));
            areaList.get(i).countryName = tmpCountryName;
        }
        mAdapter.setCountries(areaList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Saving the pending choice here matters because onResume resets the toggle from
                // preferences when the user comes back. The saved value then returns in place of
                // the old one. callQualityButtonOpenStatus still holds the onCreate value, so back
                // press still sees the change and sends it.
                if(cachedButtonStatus != callQualityButtonOpenStatus) {
                    SharedPreferenceUtilVariousStatus.setStandardCallQualityButtonStatus(cachedButtonStatus);
                }

                MultiRatesAreaItem item = mAdapter.getItem(position);
                int countryCode = item.countryCode;
                String countryName = item.countryName;
                    Intent intent = new Intent(mActivity, CallingRatesActivity.class);
                    intent.putExtra("countryName", countryName);
                    intent.putExtra("countryCode", countryCode);
                    mActivity.startActivity(intent);
            }
        });
        // Registered before loadAreaList starts, so the read-complete event can reach
        // handleMultiRatesAreaReadCompleteEvent.
        EventBus.getDefault().register(this);
        MultiRateSupportManager.getInstance().loadAreaList();

        this.registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                IsClickItem = false;

                // There are three outcomes. If the toggle is unchanged, the activity finishes at
                // once. If it changed while logged out, the network error dialog shows and the
                // screen stays open. If it changed while logged in, the setting is sent, a waiting
                // dialog shows, and finishing is left to the success event.
                if(cachedButtonStatus != callQualityButtonOpenStatus) {
                    if(!AppConnectionManager.getInstance().isLoggedIn()) {
                        DialogUtil.ShowDialogForNetworkError(mActivity);
                    }
                    else {
                        UserSettingManager.getInstance().setUserSetting(cachedButtonStatus);
                        showWaitingDialog(R.string.wait);
                    }
                }
                else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        TZLog.d(TAG, "ondestroy..");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any change of state here fires the check listener, so cachedButtonStatus follows the
        // stored preference again.
        standarCallQualityButton.setChecked(SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to this screen requests the area list again. Results
        // arrive through the read-complete event.
        MultiRateSupportManager.getInstance().requestAreaList();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiRatesAreaReadCompleteEvent(MultiRatesAreaReadCompleteEvent event) {
        TZLog.d(TAG, "onEventMainThread MultiRatesAreaReadCompleteEvent");
        // Fills country names the same way onCreate does, because the list is read from the
        // manager again, and then redraws the adapter.
        ArrayList<MultiRatesAreaItem> areaList = MultiRateSupportManager.getInstance().getAreaList();
        for (int i = 0; i < areaList.size(); i++) {
            areaList.get(i).countryName = ToolsForCountryCode.getCountryNameForCountryCode(Short.parseShort("" + areaList.get(i).countryCode));
        }
        mAdapter.setCountries(areaList);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiRatesSetUserSettingSuccessEvent(MultiRatesSetUserSettingSuccessEvent event) {
        TZLog.d(TAG, "onEventMainThread MultiRatesSetUserSettingSuccessEvent");
        // Only after the server reports success does the new value become the stored preference.
        SharedPreferenceUtilVariousStatus.setStandardCallQualityButtonStatus(cachedButtonStatus);
        this.dismissWaitingDialog();
        if(!IsClickItem) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Leaves through dispatchBackPressed rather than finish, so the callback registered in
        // onCreate decides whether a pending toggle change must be sent first.
        if(v.getId() == R.id.standard_call_quality_back) {
            this.dispatchBackPressed();
        }
    }
}
