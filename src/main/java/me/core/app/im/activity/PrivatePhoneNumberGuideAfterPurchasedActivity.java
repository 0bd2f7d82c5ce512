/*
 * Shows a just-bought private number with Continue and Back controls, then routes the user onward.
 * onCreate reads the number and related items from the intent and may first launch
 * YearPayEnterActivity for year or credit purchases. It then inflates the view, or falls back to
 * the main screen when no number arrived. Continue runs checkPrivatePhoneItem, which opens that
 * number's settings or the main screen, while Back hands off to the keypad helper. A
 * GET_PHONE_SUCCESS_GOTOCHAT broadcast, registered in onCreate and unregistered in onDestroy,
 * closes the screen through mHandler.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.call.CallManager;
import me.core.app.im.event.ExtendOneYearEvent;
import me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class PrivatePhoneNumberGuideAfterPurchasedActivity extends DTActivity {
    private static String tag = "PrivatePhoneNumberGuideAfterPurchasedActivity";
    private BroadcastReceiver mReceiver;
    /**
     * Set from the from_phone_expired_dialog extra in onCreate and forwarded to the settings
     * screen; it stays false until then.
     */
    private boolean mIsfromExpiedDialog;
    private LinearLayout mBackLayout;
    private Button mContinueBtn;
    /**
     * Number from the PrivatePhoneNum extra. When it is null, onCreate takes the main-screen
     * fallback, and checkPrivatePhoneItem matches owned items against it.
     */
    private String privatePhoneNum;
    private PrivatePhoneInfoCanApply itemApply;
    private PrivatePhoneItemOfMine itemOfMine;

    /**
     * Message code that mHandler turns into finish(); the broadcast receiver posts this code
     * instead of finishing directly.
     */
    private final int FINISH_ACTIVITY = 9;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity, and finish() runs there.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FINISH_ACTIVITY:
                    PrivatePhoneNumberGuideAfterPurchasedActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    public static final String INTENT_PRIVATE_PHONE_NUM = "PrivatePhoneNum";

    /**
     * The receiver is created here, before onCreate, so it already exists when onCreate registers
     * it. It acts only on GET_PHONE_SUCCESS_GOTOCHAT.
     */
    public PrivatePhoneNumberGuideAfterPurchasedActivity() {
        this.mIsfromExpiedDialog = false;
        this.mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BroadcastAction.GET_PHONE_SUCCESS_GOTOCHAT)) {
                    PrivatePhoneNumberGuideAfterPurchasedActivity.this.mHandler.sendEmptyMessage(FINISH_ACTIVITY);
                }

            }
        };
    }

    private void checkPrivatePhoneItem() {
        // A call that is dialing, with a pending number for which the StringUtils.isEmpty check fails, takes the
        // keypad route instead of opening settings.
        if (CallManager.getInstance().isDialingInProgress() && !org.apache.commons.lang.StringUtils.isEmpty(CallManager.getInstance().getPendingPhoneNumber())) {
            DialogUtil.gotoKeyPadForUnbindUserIfNeed(this);
            finish();
            return;
        }

        // Owned numbers in sorted order. The index of the match is sent as position, so a number
        // third in the list gives the settings screen 2. A null list, or one with no match, leads
        // to the main screen instead.
        ArrayList items = PrivatePhoneDataManager.getInstance().getSortedOwnedItems();
        if (items != null) {
            int size = items.size();

            for (int i = 0; i < size; ++i) {
                PrivatePhoneItemOfMine item = (PrivatePhoneItemOfMine) items.get(i);
                if (item != null && item.getPhoneNumber().equals(this.privatePhoneNum)) {
                    this.gotoPrivatePhoneSettingActivity(item, i);
                    return;
                }
            }
        }

        this.gotoPrivatePhoneMgrView();

    }

    /**
     * Opens the settings screen for one owned number, flagged as coming from this flow and
     * carrying the expired-dialog flag. It then closes this screen so that Back does not return
     * here.
     */
    private void gotoPrivatePhoneSettingActivity(PrivatePhoneItemOfMine item, int position) {
        Intent intent = new Intent(this, PrivatePhoneSettingActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", item);
        intent.putExtra("position", position);
        intent.putExtra("FromManagerGetView", true);
        intent.putExtra("from_phone_expired_dialog", this.mIsfromExpiedDialog);
        this.startActivity(intent);
        this.finish();
    }

    private void initView() {
        TextView textView = (TextView) this.findViewById(me.elrania.app.im.core.R.id.tv_title_phone_number);
        // The title string is formatted with the app name.
        textView.setText(this.getString(R.string.private_number_optimize_number, this.getString(R.string.app_name)));
        textView = (TextView) this.findViewById(me.elrania.app.im.core.R.id.tv_phone_number);
        textView.setText(DtUtil.getFormatedPrivatePhoneNumber(this.privatePhoneNum));
        this.mBackLayout = (LinearLayout) this.findViewById(me.elrania.app.im.core.R.id.private_mgr_get_back);
        this.mContinueBtn = (Button) this.findViewById(me.elrania.app.im.core.R.id.private_mgr_get_continue_btn);
    }

    /**
     * Both controls log the click first. Continue then resolves where to go, and Back goes through
     * the keypad helper before closing.
     */
    private void setListener() {
        this.mContinueBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GaTracker.getInstance().trackClickAction("PrivatePhoneNumberGuideAfterPurchasedActivity", "Continue");
                PrivatePhoneNumberGuideAfterPurchasedActivity.this.checkPrivatePhoneItem();
            }
        });
        this.mBackLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GaTracker.getInstance().trackClickAction("PrivatePhoneNumberGuideAfterPurchasedActivity", "Back");
                DialogUtil.gotoKeyPadForUnbindUserIfNeed(PrivatePhoneNumberGuideAfterPurchasedActivity.this);
                PrivatePhoneNumberGuideAfterPurchasedActivity.this.finish();
            }
        });
    }

    /**
     * Opens MainElrania with FindLayout selected and closes this screen. It is also the fallback
     * when the intent has no number.
     */
    public void gotoPrivatePhoneMgrView() {
        MainElrania.launch(this, me.elrania.app.im.core.R.id.FindLayout);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(tag, "onCreate...");
        GaTracker.getInstance().trackScreen(tag);
        // Defaults that hold when the intent is null: neither a year nor a credit purchase, and a
        // credit value of 0.
        boolean fromYearPay = false;
        boolean fromCreditPay = false;
        int creditValue = 0;
        Intent it = this.getIntent();
        if (it != null) {
            fromYearPay = it.getBooleanExtra("start_pay_year_enter_activity", false);
            fromCreditPay = it.getBooleanExtra("start_pay_credit_enter_activity", false);
            creditValue = it.getIntExtra("start_pay_credit_value", 0);
            // Year or credit purchases go to YearPayEnterActivity only while the new buy method is
            // disabled, and every purchase extra is forwarded. This activity still goes on to
            // build its own view beneath the new screen.
            if ((fromYearPay || fromCreditPay) && !PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber()) {
                // 获取数据
                this.privatePhoneNum = it.getStringExtra("PrivatePhoneNum");
                this.itemApply = (PrivatePhoneInfoCanApply) it.getSerializableExtra("PrivatePhoneInfoCanApply");
                Intent intent = new Intent(this, YearPayEnterActivity.class);
                intent.putExtra("PrivatePhoneInfoCanApply", this.itemApply);
                intent.putExtra("PrivatePhoneNum", this.privatePhoneNum);
                intent.putExtra("start_pay_credit_value", creditValue);
                intent.putExtra("start_pay_year_enter_activity", fromYearPay);
                intent.putExtra("start_pay_credit_enter_activity", fromCreditPay);
                startActivity(intent);
            }

        }

        this.setContentView(me.elrania.app.im.core.R.layout.activity_private_phone_mgr_get);
        // The receiver is registered on every path, including the fallbacks that call finish(),
        // and onDestroy unregisters it without any condition.
        this.registerReceiver(this.mReceiver, new IntentFilter(BroadcastAction.GET_PHONE_SUCCESS_GOTOCHAT));
        GaTracker tracker = GaTracker.getInstance();
        tracker.sendEvent("private_phone", "private_phone_get_view", null, 0L);
        // The extras are read again here because the purchase branch above runs only for some
        // intents.
        if (it != null) {
            this.privatePhoneNum = it.getStringExtra("PrivatePhoneNum");
            this.itemOfMine = (PrivatePhoneItemOfMine) it.getSerializableExtra("PrivatePhoneItemOfMine");
            this.itemApply = (PrivatePhoneInfoCanApply) it.getSerializableExtra("PrivatePhoneInfoCanApply");
            this.mIsfromExpiedDialog = it.getBooleanExtra("from_phone_expired_dialog", false);
            // Only the number is required to build the view; itemOfMine and itemApply may be null.
            if (this.privatePhoneNum != null) {
                this.initView();
                this.setListener();
            } else {
                TZLog.e(tag, "onCreate PrivatePhoneItemOfMine == null");
                this.gotoPrivatePhoneMgrView();
            }
        } else {
            TZLog.e(tag, "onCreate intent == null");
            this.gotoPrivatePhoneMgrView();
        }
        // Registers this activity so that handleExtendOneYearEvent gets ExtendOneYearEvent on the
        // main thread; onDestroy unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.i(tag, "onDestory...");
        if (this.mReceiver != null) {
            this.unregisterReceiver(this.mReceiver);
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    public void onStart() {
        super.onStart();
        TZLog.i(tag, "onStart...");
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtendOneYearEvent(ExtendOneYearEvent event) {
    }
}
