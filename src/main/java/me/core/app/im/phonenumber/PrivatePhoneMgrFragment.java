/*
 * Shows the user's private phone numbers in a list with an add-number footer, and sends each
 * tapped number to a buy, transfer-state or settings screen depending on its state. onCreateView
 * builds the views, registers with EventBus and for three broadcasts, fills the list from cached
 * data, and then asks the server for a fresh list. Each of those broadcasts is turned into a
 * handler message that calls refreshList. The handler also runs the suspend-or-unsuspend step that
 * onStart posts, chosen by bind state. onResume uploads the list when the fragment is visible and
 * refreshes again, and onDestroy removes pending refreshes and unregisters the receiver and
 * EventBus.
 */
package me.core.app.im.phonenumber;

import app.dialog.CustomDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.activity.PrivatePhoneBuyActivity;
import me.core.app.im.activity.PrivatePhoneSettingActivity;
import me.core.app.im.activity.TransferGVNumberStateActivity;
import me.core.app.im.adapter.PrivatePhoneListAdapter;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.googleplay.burn.SubsBurnHelper;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneFreeUtil;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumberadbuy.event.PackageNumberForNotUSTracker;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.model.PackagePurchaseForNotUSHelper;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.util.FreeTryUpdateEvent;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class PrivatePhoneMgrFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the context, so it stays null until the fragment is attached. It
     * is used for strings, dialogs, receiver registration and starting screens.
     */
    public DTActivity activity = null;
    /**
     * Created empty in onCreateView. refreshList replaces its data on every call.
     */
    public PrivatePhoneListAdapter adapter;
    /**
     * addNumberText, addAlertImage and freeTryText come from the inflated footer, not the fragment
     * layout, so they exist only after onCreateView.
     */
    public TextView addNumberText;
    public ImageView addAlertImage;
    public TextView freeTryText;
    /**
     * Count header above the list. It is shown when numbers exist and hidden when the list is
     * empty.
     */
    public RelativeLayout hintLayout;
    public TextView hintText;
    public ListView listView;
    /**
     * Handler message codes. Their values only need to differ from each other.
     */
    public final int refreshListMessage = 3;
    public final int autoSuspendMessage = 8;
    /**
     * Registered on the host activity in onCreateView, once for each of the three actions it
     * checks.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three actions only post refreshListMessage, so the refresh runs later through the handler
            // instead of inside onReceive.
            if (intent.getAction().equals(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS) || intent.getAction().equals(BroadcastAction.UPLOAD_PRIVATE_PHONE_LIST_OK) || intent.getAction().equals(BroadcastAction.PORT_GOOGLE_VOICE_FAIL)) {
                TZLog.d("PrivatePhoneMgrFragment", "onReceive, intent action:" + intent.getAction());
                PrivatePhoneMgrFragment.this.handler.sendEmptyMessage(PrivatePhoneMgrFragment.this.refreshListMessage);
            }
        }
    };
    // refreshListMessage refreshes the number list, autoSuspendMessage suspends or unsuspends numbers by bind state
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Any message code other than the two fields is ignored.
            if (what != PrivatePhoneMgrFragment.this.refreshListMessage) {
                if (what == PrivatePhoneMgrFragment.this.autoSuspendMessage) {
                    // When getSendCount equals BindType.BINDED, numbers are unsuspended and the
                    // method returns before the suspend call. Any other value goes to
                    // suspendPrivateNumberWhenNotBind.
                    if (DtAppInfo.getInstance().getSendCount() == BindType.BINDED) {
                        TZLog.i("PrivatePhoneMgrFragment", "bind REFRESH_LIST_AUTOSUSPEND");
                        DtUtil.unSuspendAllPrivateNumberWhenBinded();
                        return;
                    }
                    TZLog.i("PrivatePhoneMgrFragment", "unbind REFRESH_LIST_AUTOSUSPEND");
                    DtUtil.suspendPrivateNumberWhenNotBind(PrivatePhoneMgrFragment.this.activity);
                }
            } else {
                PrivatePhoneMgrFragment.this.refreshList();
            }
        }
    };

    /**
     * Static accessors that take the fragment explicitly. The item-click and dialog listeners read
     * the adapter and host through these at click time, so they see the current fields.
     */
    public static PrivatePhoneListAdapter getAdapter(PrivatePhoneMgrFragment $this) {
        return $this.adapter;
    }

    public static DTActivity getHostActivity(PrivatePhoneMgrFragment $this) {
        return $this.activity;
    }

    public static boolean checkTransferGVNumber(PrivatePhoneMgrFragment $this, PrivatePhoneItemOfMine item) {
        return $this.isTransferGVNumber(item);
    }

    /**
     * Factory with no arguments; all state is set up later in onAttach and onCreateView.
     */
    public static PrivatePhoneMgrFragment newInstance() {
        return new PrivatePhoneMgrFragment();
    }

    /**
     * Called from onResume after the optional upload.
     */
    private void initRefreshList() {
        TZLog.i("PrivatePhoneMgrFragment", "setListener -> refreshList");
        refreshList();
    }

    /**
     * Runs on the main thread for each posted FreeTryUpdateEvent, and once directly with null from
     * onCreateView. The event's contents are never read, so null works.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFreeTryUpdateEvent(FreeTryUpdateEvent event) {
        TZLog.d("PrivatePhoneMgrFragment", "handleFreeTryUpdateEvent");
        // the bind chance is queried but does not affect the visibility
        if (!PackagePurchaseForNotUSHelper.INSTANCE.showFreeTryFlag()) {
            SubsBurnHelper.INSTANCE.hasBindNumberChance();
        }
        // The free label shows for a package-purchase US user who holds a burn bind item.
        // Otherwise it falls back to whether a free number chance exists.
        boolean showFreeText = AdBuyPhoneNumberManager.getInstance().isPackagePurchaseUSUser() && SubsBurnHelper.INSTANCE.getBurnBindItem() != null;
        if (!showFreeText) {
            showFreeText = PrivatePhoneNumberManager.getInstance().hasFreeNumberChance();
        }
        // 0 and 8 are View.VISIBLE and View.GONE.
        this.freeTryText.setVisibility(showFreeText ? 0 : 8);
    }

    /**
     * The logged isAudible value does not affect the result; only the item decides. For example,
     * pay type 7 with port status 0 or 2 returns true and opens the transfer-state screen, while
     * pay type 7 with port status 1 returns false and opens settings.
     */
    public final boolean isTransferGVNumber(PrivatePhoneItemOfMine item) {
        boolean isGoogleVoicePort = DtAppInfo.getInstance().isAudible();
        TZLog.d("PrivatePhoneMgrFragment", "enterGVState, isShowedPortSucceed:" + isGoogleVoicePort);
        return item.getPayType() == 7 && (item.getPortStatus() == 2 || item.getPortStatus() == 0);
    }

    /**
     * Sends the request only if the logged-in network check passes, without showing a dialog. The
     * reply is not handled here: the list is redrawn when the receiver gets
     * GET_PRIVATE_NUMBER_LIST_SUCCESS.
     */
    public final void requestPrivateNumberList() {
        if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
            TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        }
    }

    /**
     * Rebuilds the list from PrivatePhoneDataManager's cached items. It returns early while
     * listView is null, because onResume and the handler can call it before onCreateView has run.
     */
    public void refreshList() {
        if (this.listView == null) {
            TZLog.e("PrivatePhoneMgrFragment", "refreshList skipped: mListView == null, isAdded=" + isAdded() + ", fragmentView=" + (getView() != null));
            return;
        }
        ArrayList<PrivatePhoneItemOfMine> privatePhoneItems = PrivatePhoneDataManager.getInstance().getAllItems();
        TZLog.i("PrivatePhoneMgrFragment", "refreshList listSize=" + (privatePhoneItems == null ? -1 : privatePhoneItems.size()) + ", listViewVisibility=" + this.listView.getVisibility() + ", rootVisibility=" + (getView() != null ? getView().getVisibility() : -1));
        // The list is made visible in both branches, so the footer with the add button stays
        // reachable even with no numbers.
        this.listView.setVisibility(View.VISIBLE);
        if (privatePhoneItems != null && privatePhoneItems.size() > 0) {
            TZLog.i("PrivatePhoneMgrFragment", "refreshList branch=HAS_NUMBER");
            // The count string takes the item count; for example, three numbers format it with 3.
            this.hintText.setText(getString(R.string.phone_number_count, privatePhoneItems.size()));
            this.hintLayout.setVisibility(View.VISIBLE);
            this.addNumberText.setText(this.activity.getString(R.string.private_phone_mgr_new));
            this.addAlertImage.setVisibility(View.GONE);
            this.adapter.setListData(privatePhoneItems);
            this.adapter.notifyDataSetChanged();
            // A fresh click listener is set on every non-empty refresh. It reads the item from the
            // adapter at click time, not from the list captured here.
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                    // The footer row's position equals the adapter count because no header is
                    // added, so footer taps are ignored here. The footer's button is handled in
                    // onClick instead.
                    if (pos < PrivatePhoneMgrFragment.getAdapter(PrivatePhoneMgrFragment.this).getCount()) {
                        PrivatePhoneItemOfMine item = PrivatePhoneMgrFragment.getAdapter(PrivatePhoneMgrFragment.this).getItem(pos);
                        if (item != null) {
                            // Checks run in order, and the first match wins: unsupported number,
                            // ported out, expired, then transfer state, else settings.
                            if (!PrivatePhoneNumberManager.getInstance().isSupportedPrivatePhone(item)) {
                                DialogUtil.showUnsupportPrivatePhone(PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this), item.getPhoneNumber());
                            } else if (item.portouted) {
                                Intent payIntent = new Intent(PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this), PrivatePhoneBuyActivity.class);
                                payIntent.putExtra("TypeUI", 14);
                                payIntent.putExtra("PrivatePhoneItemOfMine", item);
                                PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this).startActivity(payIntent);
                            } else if (item.getIsExpire() == 1) {
                                // Expired numbers default to TypeUI 12.
                                // getUiTypeForExpiredPrivateNum can override it based on the pay
                                // type, and a return of 0 keeps 12.
                                int typeUI = 12;
                                int paymentTypeExpire = PrivatePhoneHelper.getUiTypeForExpiredPrivateNum(item.getPayType());
                                if (paymentTypeExpire != 0) {
                                    typeUI = paymentTypeExpire;
                                }
                                Intent payIntent2 = new Intent(PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this), PrivatePhoneBuyActivity.class);
                                payIntent2.putExtra("TypeUI", typeUI);
                                payIntent2.putExtra("PrivatePhoneItemOfMine", item);
                                PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this).startActivity(payIntent2);
                            } else {
                                TZLog.d("PrivatePhoneMgrFragment", "getPortStatus:" + item.getPortStatus());
                                if (PrivatePhoneMgrFragment.checkTransferGVNumber(PrivatePhoneMgrFragment.this, item)) {
                                    Intent transferIntent = new Intent(PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this), TransferGVNumberStateActivity.class);
                                    transferIntent.putExtra("PrivatePhoneItemOfMine", item);
                                    PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this).startActivity(transferIntent);
                                    return;
                                }
                                Intent settingIntent = new Intent(PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this), PrivatePhoneSettingActivity.class);
                                // The list position matches the adapter index because the list has
                                // only a footer and no header.
                                settingIntent.putExtra("position", pos);
                                settingIntent.putExtra("PrivatePhoneItemOfMine", item);
                                PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this).startActivity(settingIntent);
                            }
                        }
                    }
                }
            });
            return;
        }
        TZLog.i("PrivatePhoneMgrFragment", "refreshList branch=EMPTY_NUMBER_LIST, keeping add-number footer visible");
        // Reached when the cache is null or empty. The adapter is given null and redrawn, the
        // count header is hidden, and the footer switches to the add-number prompt.
        this.adapter.setListData(null);
        this.adapter.notifyDataSetChanged();
        this.hintLayout.setVisibility(View.GONE);
        this.addNumberText.setText(this.activity.getString(R.string.not_us_user_add_new_phone_number_and_ads_free));
        // The footer alert icon shows only while a free chance is available.
        this.addAlertImage.setVisibility(PrivatePhoneFreeUtil.isFreeChanceAvailable() ? 0 : 8);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a DTActivity.
        this.activity = (DTActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Only the footer's add button is handled, and only after the logged-in network check
        // passes.
        if (v.getId() == R.id.more_private_phone_new && ToolsForConnect.CheckNetworkStatusForLogined(this.activity)) {
            if (!PrivatePhoneNumberManager.getInstance().canApplyNewNumber()) {
                // When no new number can be applied, a two-button dialog shows the owned count,
                // converted to a string for the format argument. Cancel only dismisses the dialog;
                // Report opens feedback prefilled with the number-limit text.
                CustomDialog.createTwoButtonDialog(this.activity, this.activity.getString(R.string.tips), this.activity.getString(R.string.unable_to_apply_for_a_new_number_key, PrivatePhoneDataManager.getInstance().getOwnedCount() + ""), null, this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, this.activity.getString(R.string.report), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = PrivatePhoneMgrFragment.getHostActivity(PrivatePhoneMgrFragment.this);
                        FeedbackForMoreActivity.launch(context, context.getString(R.string.number_limit_twenty_feedback), "");
                    }
                });
                return;
            }
            // The click is tracked before the country list opens.
            PackageNumberForNotUSTracker.INSTANCE.trackClickPhoneEntrance();
            CountryListOfPhoneNumberActivity.start(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_private_phone_mgr, container, false);
        // EventBus throws if a subscriber registers twice. onCreateView can run again for the same
        // instance before onDestroy, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The same receiver is registered once per action, on the host activity.
        Android13ToolsKt.registerReceiver(this.activity, this.receiver, new IntentFilter(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS));
        Android13ToolsKt.registerReceiver(this.activity, this.receiver, new IntentFilter(BroadcastAction.UPLOAD_PRIVATE_PHONE_LIST_OK));
        Android13ToolsKt.registerReceiver(this.activity, this.receiver, new IntentFilter(BroadcastAction.PORT_GOOGLE_VOICE_FAIL));
        this.hintLayout = (RelativeLayout) view.findViewById(R.id.private_mgr_hint_layout);
        this.hintText = (TextView) view.findViewById(R.id.private_mgr_hint_text);
        this.listView = (ListView) view.findViewById(R.id.private_mgr_listview);
        // Inflated with a null parent, then added as the list footer.
        View footerView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_layout_choose_country, null, false);
        footerView.findViewById(R.id.more_private_phone_new).setOnClickListener(this);
        this.listView.addFooterView(footerView);
        this.addNumberText = (TextView) footerView.findViewById(R.id.tv_phone_number_add);
        this.addAlertImage = (ImageView) footerView.findViewById(R.id.more_private_phone_new_alert);
        this.freeTryText = (TextView) footerView.findViewById(R.id.tv_free);
        // Must run after freeTryText is found, since the method writes its visibility. This sets
        // the free label before any event arrives.
        handleFreeTryUpdateEvent((FreeTryUpdateEvent) null);
        // The adapter must be set before refreshList, which reads and updates it.
        this.adapter = new PrivatePhoneListAdapter(this.activity, new ArrayList());
        this.listView.setAdapter(this.adapter);
        TZLog.i("PrivatePhoneMgrFragment", "onCreateView list view initialized, refreshing cached number list before server request");
        // Cached numbers are shown at once; the server request afterwards leads to another refresh
        // through the receiver.
        refreshList();
        requestPrivateNumberList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only pending refresh messages are removed; a queued autoSuspendMessage can still run.
        this.handler.removeMessages(this.refreshListMessage);
        // Exceptions from unregisterReceiver are swallowed, such as the IllegalArgumentException
        // Android throws for a receiver that is not registered.
        if (this.receiver != null) {
            try {
                this.activity.unregisterReceiver(this.receiver);
            } catch (Exception e) {
            }
        }
        // Unregistered here rather than in onDestroyView, so the subscription lasts for the
        // fragment's whole life.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TZLog.i("PrivatePhoneMgrFragment", "onResume isAdded=" + isAdded() + ", userVisibleHint=" + getUserVisibleHint() + ", listViewReady=" + (this.listView != null));
        // The upload runs only when the fragment is added and marked visible to the user. The
        // refresh below runs every time.
        if (isAdded() && getUserVisibleHint()) {
            PrivatePhoneDataManager.getInstance().uploadPrivatePhoneList();
        }
        initRefreshList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start posts one suspend check, which runs on the handler's looper after onStart
        // returns.
        this.handler.sendEmptyMessage(this.autoSuspendMessage);
    }
}
