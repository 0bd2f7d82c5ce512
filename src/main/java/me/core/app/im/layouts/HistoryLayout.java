/*
 * Drives the call-history screen. A ViewPager holds two pages: one backed by a CallHistoryAdapter
 * and one by a ContactElraniaPstnCallAdapter. The tab labels are kept in step with the pager
 * through favoriteSelected. On the first page, a tap goes to placeCall, which branches on the
 * record's call type and ends in a screen change, a warning or a started call; a long press opens
 * a menu that leads to placeCall, sendSms, redialRecord or deleteRecord. EventBus events and
 * pull-up loads feed CallHistoryManager and then rebindListeners, which reloads each page, picks
 * list, empty hint or loading bar, and re-decides the bind-phone banner. The instance registers
 * itself on EventBus when built, so unregisterEventBus must be called when it is dropped.
 */
package me.core.app.im.layouts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callhistory.CallHistoryManager;
import app.callhistory.HistoryItem;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import app.dialog.CustomDialog;
import app.sms.SmsUtil;
import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import grouptype.GroupTypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.core.app.im.activity.BlockedCallsActivity;
import me.core.app.im.activity.InviteFirstActivity;
import me.core.app.im.activity.LinkSecondPhoneActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.MoreCallSettingActivity;
import me.core.app.im.adapter.CallHistoryAdapter;
import me.core.app.im.adapter.ContactElraniaPstnCallAdapter;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.dialog.PrivatePhoneExpiredDialog;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.FavoriteCallHistoryReadedEvent;
import me.core.app.im.event.UpdateCallHistoryEvent;
import me.core.app.im.history.CallRecord;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.BlockCallManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DeactiveUserMgr;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.manager.WalkieTalkieManager;
import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.pulltorefresh.PullToRefreshListView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.greenrobot.eventbus.ThreadMode;

import refresh.RefreshBase;

/**
 * Acts as its own click listener for the tab labels, the settings view and both pages' bind-phone
 * banners; onClick tells them apart by view id.
 */
public class HistoryLayout extends BaseLayout implements KeypadBarListener, View.OnClickListener {
    public String TAG = "LayoutHistory";
    public LinearLayout settingView;
    public TextView allTab, missedTab;
    public CallHistoryAdapter callHistoryAdapter;
    public ContactElraniaPstnCallAdapter favoriteHistoryAdapter;
    public ViewPager viewPager;
    public HistoryPagerAdapter pagerAdapter;
    /**
     * True while the second page is current. It is written by selectAllTab, selectMissedTab and
     * the pager's onPageSelected, and read by getCurrentAdapter and the long-click listener, so it
     * decides which adapter a menu position refers to.
     */
    public Boolean favoriteSelected = false;
    public View rootView;
    public HistoryPageView allPage, favoritePage;
    /**
     * Set by onShow and never cleared; until then showState keeps the empty-history hint hidden on
     * pages that have no items.
     */
    public boolean shown = false;

    /**
     * Builds all views at once from rootView, then asks for an unread-count refresh and a reload
     * of the call record list.
     */
    public HistoryLayout(MainElrania elrania, KeypadLayoutController mView, ViewGroup rootView) {
        super();
        // Registration happens before any view exists, which is why both event handlers check for
        // null adapters; delivery only stops through unregisterEventBus.
        EventBus.getDefault().register(this);
        TZLog.i(TAG, "LayoutHistory resetFlurryNativeAD");

        activity = elrania;

        initTabs(elrania, rootView);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
        CallHistoryManager.getInstance().reloadCallRecordList();
    }

    /**
     * Hiding the page forbids ads through AdControlManager. Showing it allows them, and preloads
     * one only when the common config's canOpenAdState is BOOL.TRUE and the user is a free-credit
     * user.
     */
    @Override
    public void setVisibility2(int visibility) {
        rootView.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            AdControlManager.getInstance().setCanOpenAd(false);
            return;
        }
        AdControlManager.getInstance().setCanOpenAd(true);
        if(AppConfig.getInstance().getAppCommonConfig().canOpenAdState == BOOL.TRUE && AdControlManager.isFreeCreditUser()){
            AdControlManager.getInstance().preloadAd();
        }
    }

    /**
     * Returns true to mark the back press as handled: the app is flagged as in background and the
     * task is moved back rather than the activity finished.
     */
    @Override
    public boolean onBackPressed() {
        DTApplication.getInstance().setAppInBackground(true);
        activity.moveTaskToBack(true);
        return true;
    }


    /**
     * Delivered on the main thread, so the favorite adapter can be reloaded and redrawn directly;
     * the event is ignored until initAdapters has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFavoriteCallHistoryReadedEvent(FavoriteCallHistoryReadedEvent event) {
        if (favoriteHistoryAdapter == null) return;
        favoriteHistoryAdapter.reload();
        favoriteHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Merges each delivered item into CallHistoryManager before loadCallRecords, so the adapter
     * reads the updated set. A null item list changes nothing, while an empty list still reloads
     * and redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateCallHistoryEvent(UpdateCallHistoryEvent event) {
        if (callHistoryAdapter == null) return;
        ArrayList<HistoryItem> items = event.getCallItems();
        if (items != null) {
            for (HistoryItem item : items) {
                CallHistoryManager.getInstance().putHistoryItem(item);
            }
            callHistoryAdapter.loadCallRecords();
            callHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Dispatches by view id; any id not listed here is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.history_first_setting) {
            Intent intent = new Intent(activity, MoreCallSettingActivity.class);
            activity.startActivity(intent);
        } else if (id == R.id.history_list_layout_bind_phone) {
            Bundle extras = new Bundle();
            extras.putInt("TypeLinkPhone", 1);
            Intent intent = new Intent(activity, LinkSecondPhoneActivity.class);
            intent.putExtras(extras);
            activity.startActivity(intent);
            if (allPage != null) {
                allPage.bindPhoneLayout.setVisibility(View.GONE);
            }
            if (favoritePage != null) {
                favoritePage.bindPhoneLayout.setVisibility(View.GONE);
            }
            AccountManager2.getInstance().saveFirstShowBindNeedToShow(false);
        } else if (id == R.id.histroy_list_layout_bind_phone_clear_layout) {
            if (allPage != null) {
                allPage.bindPhoneLayout.setVisibility(View.GONE);
            }
            if (favoritePage != null) {
                favoritePage.bindPhoneLayout.setVisibility(View.GONE);
            }
            AccountManager2.getInstance().saveFirstShowBindNeedToShow(false);
        } else if (id == R.id.history_first_all_tv) {
            selectAllTab(true);
        } else if (id == R.id.history_first_missed_tv) {
            selectMissedTab(true);
        }
    }

    public void refreshBindPhoneBanner() {
        if (favoritePage != null) {
            favoritePage.refreshBindPhone();
        }
        if (allPage != null) {
            allPage.refreshBindPhone();
        }
    }

    /**
     * Shows a menu titled with the item's title whose options depend on the record's call type;
     * position indexes whichever adapter getCurrentAdapter returns.
     */
    public final void showItemMenu(int position) {
        final HistoryItem chatitem = (HistoryItem) getCurrentAdapter().getItem(position);
        // Items with media type 1 are left before getCallRecord is read, so no menu appears for
        // them.
        if (chatitem.getMediaType() == 1) {
            TZLog.i(TAG, "checkIfToShowBind is AdBanner");
            return;
        }
        final CallRecord callRecord = chatitem.getCallRecord();
        final String title = chatitem.getTitle2();
        final String[] items;
        final String callKey = activity.getResources().getString(R.string.menu_call);
        final String smsKey = activity.getResources().getString(R.string.menu_msg);
        final String pushKey = activity.getResources().getString(R.string.menu_talk);
        final String delKey = activity.getResources().getString(R.string.menu_delete);

        // Call type 0 gets all four options, unless DeactiveUserMgr knows the call id, in which
        // case only delete remains. Type 2 gets call and delete, type 5 only delete, and any other
        // type gets call, message and delete.
        if (callRecord.getCallType() == 0) {
            if (DeactiveUserMgr.getSharedInstance().hasUser(callRecord.getCallId())) {
                items = new String[]{delKey};
            }else {
                items = new String[]{callKey, smsKey, pushKey, delKey};
            }
        } else if (callRecord.getCallType() == 2) {
            items = new String[]{callKey, delKey};
        } else if (callRecord.getCallType() == 5) {
            items = new String[]{delKey};
        } else {
            items = new String[]{callKey, smsKey, delKey};
        }

        // The choice is matched by label text rather than by index, because the items array
        // differs in length per call type. For example, index 1 means message in the four-option
        // menu but delete in the two-option one.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selected = items[which];
                if (selected.equals(callKey)) {
                    placeCall(chatitem);
                } else if (selected.equals(smsKey)) {
                    sendSms(chatitem);
                } else if (selected.equals(pushKey)) {
                    redialRecord(chatitem);
                } else if (selected.equals(delKey)) {
                    deleteRecord(chatitem, position);
                }
            }
        };
        CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                .setTitle(title).setItems(items, listener);
        CustomDialog customDialog = builder.createAndShow();
        // Tapping outside the dialog closes it without running any action.
        customDialog.setCanceledOnTouchOutside(true);

    }

    /**
     * Forwards the activity lifecycle to the history adapter's banner; both onPause and onResume
     * do nothing before initAdapters.
     */
    public void onPause() {
        if (callHistoryAdapter != null) {
            callHistoryAdapter.destroyBanner();
        }
    }

    public void onResume() {
        if (callHistoryAdapter != null) {
            callHistoryAdapter.resumeBanner();
        }
    }

    /**
     * Passes the flag to the history adapter as its from-call mode; does nothing before
     * initAdapters.
     */
    public void setCallAdapterEnabled(boolean enabled) {
        if (callHistoryAdapter != null) {
            callHistoryAdapter.setFromCall(enabled);
        }
    }

    /**
     * Shows a dialog with a single OK button that only dismisses it.
     */
    public final void showAlert(String title, String msg) {
        CustomDialog.createOneButtonDialog(activity, title, msg, null, activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Moves the pager to page 0 and styles the tabs. When the page really changes, the pager's
     * onPageSelected also runs and repeats the favoriteSelected and background updates.
     */
    public void selectAllTab(boolean anim) {
        favoriteSelected = false;
        viewPager.setCurrentItem(0, anim);
        allTab.setBackgroundResource(R.drawable.topbar_tag_bg_select);
        missedTab.setBackgroundResource(R.drawable.topbar_tag_bg_normal);
        allTab.setActivated(true);
        missedTab.setActivated(false);
    }

    /**
     * Sends the tab event, then moves to page 1 and styles the tabs as the mirror image of
     * selectAllTab.
     */
    public void selectMissedTab(boolean anim) {
        GaTracker.getInstance().sendRoutedEvent("historyTabView", "FavoriteBtn", null, 0);

        favoriteSelected = true;
        viewPager.setCurrentItem(1, anim);
        allTab.setBackgroundResource(R.drawable.topbar_tag_bg_normal);
        missedTab.setBackgroundResource(R.drawable.topbar_tag_bg_select);
        allTab.setActivated(false);
        missedTab.setActivated(true);
    }

    /**
     * Counterpart of the registration in the constructor; it stops EventBus from delivering events
     * to this layout.
     */
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Single tap on the first page: the item is looked up in callHistoryAdapter and handed to
     * placeCall.
     */
    public class AllHistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HistoryItem chatitem = (HistoryItem) callHistoryAdapter.getItem(position);
            placeCall(chatitem);
        }

    }

    /**
     * Consumes every long press, but opens the menu only while the first page is current.
     */
    public class AllHistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!favoriteSelected) {
                showItemMenu(position);
            }
            return true;
        }

    }

    /**
     * Picks the adapter of the current page from favoriteSelected; showItemMenu relies on this to
     * resolve positions.
     */
    public BaseAdapter getCurrentAdapter() {
        if (favoriteSelected) {
            return favoriteHistoryAdapter;
        }
        return callHistoryAdapter;
    }

    /**
     * rootView must be set first, because the settings view is looked up from it. The adapters
     * created here are the ones later passed to the two page views.
     */
    public void initAdapters() {
        settingView = (LinearLayout) rootView.findViewById(R.id.history_first_setting);
        callHistoryAdapter = new CallHistoryAdapter(activity, false, this);
        favoriteHistoryAdapter = new ContactElraniaPstnCallAdapter(activity);
        settingView.setOnClickListener(this);
    }

    /**
     * Order matters. rootView is resolved first, then initAdapters creates the adapters, and only
     * after that are the pages built around them and attached to the pager.
     */
    public final void initTabs(MainElrania activity, ViewGroup root) {
        rootView = root.findViewById(R.id.keypad_histroy_vg);
        initAdapters();

        allTab = (TextView) rootView.findViewById(R.id.history_first_all_tv);
        missedTab = (TextView) rootView.findViewById(R.id.history_first_missed_tv);
        // When called from the constructor, favoriteSelected is still false, so the first tab is
        // styled as selected.
        if (favoriteSelected) {
            allTab.setBackgroundResource(R.drawable.topbar_tag_bg_normal);
            missedTab.setBackgroundResource(R.drawable.topbar_tag_bg_select);
            missedTab.setActivated(true);
            allTab.setActivated(false);
        } else {
            allTab.setBackgroundResource(R.drawable.topbar_tag_bg_select);
            missedTab.setBackgroundResource(R.drawable.topbar_tag_bg_normal);
            allTab.setActivated(true);
            missedTab.setActivated(false);
        }
        allTab.setOnClickListener(this);
        missedTab.setOnClickListener(this);

        // Page 0 shows call history and page 1 the favorite adapter. The pager adapter also acts
        // as page-change listener, which keeps the tabs in step with swipes.
        viewPager = rootView.findViewById(R.id.history_viewpager);
        List<HistoryPageView> pages = new ArrayList<HistoryPageView>();
        allPage = new HistoryPageView(this, activity, callHistoryAdapter);
        favoritePage = new HistoryPageView(this, activity, favoriteHistoryAdapter);
        pages.add(allPage);
        pages.add(favoritePage);
        pagerAdapter = new HistoryPagerAdapter(activity, pages, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);
    }

    /**
     * Starts the action for a history item. After the null and media-type-1 guards, it branches on
     * call type and on whether the item is a message. Each branch ends in a warning dialog, a
     * screen change, or the start of a call.
     */
    public final void placeCall(HistoryItem item) {
        if (item == null) {
            return;
        }

        if (item.getMediaType() == 1) {
            TZLog.i(TAG, "checkIfToShowBind is AdBanner");
            return;
        }

        // The start event is sent before any check, so it is logged even when a later branch only
        // shows a warning.
        GaTracker.getInstance().sendWatchVideo("sno", "call_recent_start_call", null, 0);

        // Call type 5 opens the blocked calls screen instead of calling.
        if (item.getCallRecord().getCallType() == 5) {
            Intent intent = new Intent(activity, BlockedCallsActivity.class);
            activity.startActivity(intent);
            return;
        }
        String calledId;
        boolean isGroupItem = false;
        // isGroupItem is true for every call-record item, not only for group calls. Message items
        // take their id from the conversation and end up in chat.
        if (!item.isMessageItem()) {
            calledId = item.getCallRecord().getCallId();
            isGroupItem = true;
        }else {
            calledId = item.getMessage().getConversationUserId();
        }
        // Types 1, 4 and 6 take the private-number path below; every other call-record type goes
        // to the next branch.
        if (isGroupItem && (item.getCallRecord().getCallType() == 1 || item.getCallRecord().getCallType() == 4 || item.getCallRecord().getCallType() == 6)) {
            TZLog.i(TAG, "CALL_RECORD_PHONE_TYPE_PSTN************************");
            // "99999999999" stands for an anonymous caller
            if (!calledId.equals("99999999999")) {
                // The local contact is looked up once here and passed to whichever call is finally
                // started.
                final ContactListItemModel contactItem = ContactDbManager.getLocalContactByPhoneNumber(calledId);
                boolean isFreePhoneExpired = false;
                boolean isHaveFreeNumber = false;
                String fromPhoneNumber = item.getCallRecord().getToPrivatePhoneNumber();
                String address = AccountManager2.getInstance().getPendingAdInfo();
                String subAddress = AccountManager2.getInstance().getAdwordsCampaign();
                PrivatePhoneItemOfMine number = PrivatePhoneNumberManager.getInstance().findNumber(item.getCallRecord().getToPrivatePhoneNumber());
                // The number the record was received on counts as free when it equals the pending
                // ad info or the campaign value. A free number is never treated as expired or
                // suspended.
                if (null != address && address.equals(fromPhoneNumber)) {
                    isHaveFreeNumber = true;
                }
                if (null != subAddress && subAddress.equals(fromPhoneNumber)) {
                    isHaveFreeNumber = true;
                }
                // number is null when PrivatePhoneNumberManager does not know the record's private
                // number; then neither expiry nor suspension applies and the call goes ahead.
                if (number != null && number.getIsExpire() == 1 && !isHaveFreeNumber) {
                    isFreePhoneExpired = true;
                }
                // A known number that is not expired but is suspended blocks the call with a
                // warning that shows the formatted number.
                if (number != null && number.getIsExpire() == 0 && number.isSuspendFlag() && isHaveFreeNumber != true) {// number suspended
                    Object[] formatArgs = {
                            DtUtil.getFormatedPrivatePhoneNumber(number.getPhoneNumber())
                    };
                    CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.cannot_make_phone_call_cause_phone_number_suspend, formatArgs), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    return;
                } else if (isFreePhoneExpired) {
                    // Expired number: the dialog lists the user's numbers with the same country
                    // code so one can be picked as caller id. With no such number, the text and
                    // button instead offer to get a new number.
                    final PrivatePhoneExpiredDialog callUseFreeNumDialog = new PrivatePhoneExpiredDialog(activity, R.style.KeyPadWarningDialog);
                    String usedPhoneNumber = DtUtil.getFormatedPhoneNumber(item.getCallRecord().getToPrivatePhoneNumber());
                    int countryCode = number.getCountryCode();
                    String expiredText;
                    String buttonText;
                    List<PrivatePhoneItemOfMine> phoneNumberList = PrivatePhoneNumberManager.getInstance().filterPhoneList(countryCode);
                    if (phoneNumberList != null && phoneNumberList.size() > 0) {
                        expiredText = activity.getResources().getString(R.string.private_phone_expired_when_call_another, usedPhoneNumber);
                        buttonText = activity.getResources().getString(R.string.get_new_private_phone_number);
                    } else {
                        expiredText = activity.getResources().getString(R.string.private_phone_expired_when_call_new, usedPhoneNumber);
                        buttonText = activity.getResources().getString(R.string.btn_continue);
                    }

                    // Only the number strings are kept; a row's position in this list is what
                    // PhoneNumberItemClickListener uses to choose the caller id.
                    final ArrayList<String> numbers = new ArrayList<String>();
                    for (PrivatePhoneItemOfMine m : phoneNumberList) {
                        numbers.add(m.getPhoneNumber());
                    }

                    callUseFreeNumDialog.setNumbers(numbers);
                    callUseFreeNumDialog.setExpiredText(expiredText);
                    callUseFreeNumDialog.show();

                    callUseFreeNumDialog.getCloseView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callUseFreeNumDialog.dismiss();
                        }
                    });

                    callUseFreeNumDialog.getContinueButton().setText(buttonText);
                    callUseFreeNumDialog.getContinueButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The number purchase screen opens only when the network check for a
                            // logged-in user passes; the dialog is dismissed either way.
                            if (ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
                                CountryListOfPhoneNumberActivity.start(activity);
                            }
                            callUseFreeNumDialog.dismiss();
                        }
                    });

                    // Picking a listed number calls calledId with that number as caller id,
                    // through the same privilege check as below.
                    callUseFreeNumDialog.getNumberList().setOnItemClickListener(new PhoneNumberItemClickListener(this, numbers, calledId, contactItem, callUseFreeNumDialog));
                    return;
                }

                // this number is not expired
                final String privateNumber = item.getCallRecord().getToPrivatePhoneNumber();

                final String number2 = calledId;
                // ensureCallPrivilege runs the runnable once calling is allowed. The caller id is
                // set to the record's private number only around startCheapCall and is reset to
                // null right after, so the setting ends with this call.
                CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                    @Override
                    public void run() {
                        PSTNCallManager.getInstance().setCallerId(privateNumber);
                        GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_history", null, 0);
                        CallStarter.startCheapCall(activity, number2, contactItem);
                        PSTNCallManager.getInstance().setCallerId(null);
                    }
                });
            } else {
                // Reached when calledId is the anonymous marker; the call is refused with an
                // alert.
                showAlert(activity.getResources().getString(R.string.call_failed), activity.getResources().getString(R.string.call_failed_invalid_number));
            }
        } else if (!calledId.isEmpty() && isGroupItem) {
            // A group call whose group type is not 2 and whose member count is 0 stops with a
            // warning, or stops silently while the app is in background.
            if(item.getCallRecord().isGroupCall()){
                String groupId = item.getCallRecord().getCallId();
                int groupType = GroupTypeUtil.getGroupType(Long.valueOf(groupId));
                if(groupType != 2){
                    int groupMemberCount = ContactDataManager.getInstance().getGroupMemberCount(Long.valueOf(groupId));
                    if(groupMemberCount == 0){
                        if (DTApplication.getInstance().isAppInBackground()) {
                            return;
                        }
                        CustomDialog.createOneButtonDialog(activity, activity.getResources().getString(R.string.warning), activity.getResources().getString(R.string.history_warning_nogroup_member), null, activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        return;
                    }
                }
            }
            // A one-to-one record whose user DeactiveUserMgr lists cannot be called; the warning
            // is skipped while the app is in background.
            if (!item.getCallRecord().isGroupCall() && DeactiveUserMgr.getSharedInstance().hasUser(calledId)) {
                if (DTApplication.getInstance().isAppInBackground()) {
                    return;
                }
                CustomDialog.createOneButtonDialog(activity, activity.getResources().getString(R.string.warning), activity.getResources().getString(R.string.history_item_warning_no_elrania), null, activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return;
            } else if (item.getCallRecord().getCallType() == 2) {
                // Type 2 calls the record's call id, with its private number as caller id, once
                // privilege is ensured.
                final String privateNumber = item.getCallRecord().getCallId();
                String callerId = item.getCallRecord().getToPrivatePhoneNumber();
                CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                    @Override
                    public void run() {
                        CallActionHelper.startCallAction(privateNumber, null, callerId);
                    }
                });

                return;
            } else if (item.getCallRecord().getCallType() == 3) {
                TZLog.i(TAG, "CALL_RECORD_PHONE_TYPE_CALLBACK************************");
                // Type 3 starts a callback to the record's call id, again with its private number
                // as caller id.
                final String phoneNumber = item.getCallRecord().getCallId();
                final String callerId = item.getCallRecord().getToPrivatePhoneNumber();
                CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                    @Override
                    public void run() {
                        CallActionHelper.startCallbackAction(phoneNumber, callerId);
                    }
                });
                return;
            } else {
                // The remaining types need a numeric user id. Only strings of 1 to 19 digits are
                // parsed, and canCallUser must allow the call; otherwise nothing happens.
                if (calledId.matches("^\\d{1,19}$") && CallManager.getInstance().canCallUser(Long.valueOf(calledId))) {
                    TZLog.i(TAG, "canCallUser(dtUser)-------" + calledId);
                    CallStarter.startFreeCallAfterCheck(activity, Long.valueOf(calledId));
                    // After the free call starts, the record is marked read in memory and in the
                    // database, and the item's duration is set to its count.
                    CallRecord callRecord = item.getCallRecord();
                    callRecord.setIsRead(1);
                    item.setDuration(item.getCount());
                    DatabaseHelper.getInstance().updateCallIsRead(callRecord);
                }
                return;
            }
        } else if (!calledId.isEmpty() && !isGroupItem) {
            // Message items open the chat for their conversation user id; an empty id falls
            // through with no action.
            ChatMgr.getInstance().changeViewToChat(calledId, activity);
            return;
        }
    }

    /**
     * Call type 0 opens a chat for the call id. Types 1, 2, 3 and 4 open an SMS chat with the
     * number unless it is the anonymous marker. Any other type does nothing.
     */
    public final void sendSms(HistoryItem item) {
        CallRecord callRecord = item.getCallRecord();
        if (callRecord.getCallType() == 0) {
            ChatMgr.getInstance().changeViewToChat(callRecord.getCallId(), activity);
        } else if (callRecord.getCallType() == 1 || callRecord.getCallType() == 4 || callRecord.getCallType() == 2 || callRecord.getCallType() == 3) {
            if (!callRecord.getCallId().equals("99999999999")) {
                SmsUtil.startSmsChatWithPhoneNumber(activity, callRecord.getCallId());
            } else {
                showAlert(activity.getResources().getString(R.string.send_failed), activity.getResources().getString(R.string.sms_failed_sms_provider_number_anonymous));
            }
        }
    }

    /**
     * Types 0 to 4 and 6 delete the item's day of records through CallHistoryManager, refresh the
     * unread count and reload both pages. Type 5 clears every blocked call and, like any other
     * unlisted type, returns without reloading.
     */
    public final void deleteRecord(HistoryItem item, int position) {
        CallRecord callRecord = item.getCallRecord();
        if (callRecord.getCallType() == 0
                || callRecord.getCallType() == 1
                || callRecord.getCallType() == 2
                || callRecord.getCallType() == 3
                || callRecord.getCallType() == 4
                || callRecord.getCallType() == 6) {
            try {
                CallHistoryManager.getInstance().deleteOneDayCallRecord(item, false);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
            } catch (IndexOutOfBoundsException ex) {
                // An index error during deletion is not rethrown; its stack trace is passed to
                // Preconditions.checkState with a false condition, and the pages are still
                // reloaded.
                String msg = "onClickForMenuDelete exceptoin = " + ExceptionUtils.getStackTrace(ex);
                Preconditions.checkState(msg, false);
            }
        } else {
            if (callRecord.getCallType() == 5) {
                GaTracker.getInstance().sendRoutedEvent("blocked_calls", "blocked_calls_item_delete", null, 0);
                BlockCallManager.getInstance().clearAllBlockedCalls();
            }
            return;
        }
        // Runs after the deletion attempt, so both pages redraw from the updated data.
        rebindListeners();
    }

    /**
     * Only call type 0 does anything. When logged in, it starts a walkie-talkie session with the
     * numeric call id and group flag; otherwise it shows a network error dialog on the current
     * activity, if the app is in foreground.
     */
    public final void redialRecord(HistoryItem item) {
        CallRecord callRecord = item.getCallRecord();
        if (callRecord.getCallType() == 0) {
            if (AppConnectionManager.getInstance().isLoggedIn()) {
                WalkieTalkieManager.getInstance().startWalkieTalkie(Long.valueOf(callRecord.getCallId()), callRecord.isGroupCall(), activity);
            } else {
                if (!DTApplication.getInstance().isAppInBackground() && DTApplication.getInstance().getCurrentActivity() != null) {
                    DialogUtil.ShowDialogForNetworkError(DTApplication.getInstance().getCurrentActivity());
                }
                return;
            }
        }
    }

    /**
     * With an empty profile name, the user is first asked for a name and the invite screen opens
     * once that dialog is hidden; otherwise it opens straight away.
     */
    public final void inviteFriends() {
        if (MyProfileManager.getProfile().getFullName().isEmpty()) {
            InviteFriendUtil.showAddNameDialogWithCallback(activity, new LayoutVisibilityListener() {
                @Override
                public void onHidden() {
                    GaTracker.getInstance().trackLoadView("InviteFirstActivity", "[6]", "[NoBonus]");
                    InviteFirstActivity.start(activity, false);
                }
            });
        } else {
            GaTracker.getInstance().trackLoadView("InviteFirstActivity", "[6]", "[NoBonus]");
            InviteFirstActivity.start(activity, false);
        }
    }

    /**
     * Reloads both pages; each page sets its own listeners, state and banner in
     * HistoryPageView.rebindListeners.
     */
    @Override
    public void rebindListeners() {
        if (favoritePage != null) {
            favoritePage.rebindListeners();
        }
        if (allPage != null) {
            allPage.rebindListeners();
        }
    }

    public int getVisibility() {
        return rootView.getVisibility();
    }

    /**
     * Marks the layout shown before rebinding, so showState can reveal the empty hint. It then
     * turns off pull-up on both lists when CallHistoryManager reports all history loaded.
     */
    public void onShow() {
        shown = true;
        rebindListeners();
        if (CallHistoryManager.getInstance().isLoadCompleted()) {
            if (favoritePage != null) {
                favoritePage.listView.setPullUpEnable(false);
            }
            if (allPage != null) {
                allPage.listView.setPullUpEnable(false);
            }
        }
    }

    /**
     * Serves the fixed list of HistoryPageView objects to the pager and reacts to page changes by
     * updating the owner's tab state.
     */
    public static class HistoryPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public List pages;
        public HistoryLayout owner;

        public HistoryPagerAdapter(Context context, List pages, HistoryLayout owner) {
            this.pages = pages;
            this.owner = owner;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Adds the page's FrameLayout to the pager and returns that same view as the key, which
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HistoryPageView page = (HistoryPageView) pages.get(position);
            ViewPager pager = (ViewPager) container;
            pager.addView(page.pageView, 0);
            return page.pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Keeps owner.favoriteSelected and the tab backgrounds in step with swipes, and reloads
         * the page that became current; page 1 also sends the tab event.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                owner.favoriteSelected = false;
                ((HistoryPageView) pages.get(0)).rebindListeners();
                owner.allTab.setBackgroundResource(R.drawable.topbar_tag_bg_select);
                owner.missedTab.setBackgroundResource(R.drawable.topbar_tag_bg_normal);
            } else if (position == 1) {
                GaTracker.getInstance().sendRoutedEvent("historyTabView", "FavoriteBtn", null, 0);

                owner.favoriteSelected = true;
                ((HistoryPageView) pages.get(1)).rebindListeners();
                owner.allTab.setBackgroundResource(R.drawable.topbar_tag_bg_normal);
                owner.missedTab.setBackgroundResource(R.drawable.topbar_tag_bg_select);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * One pager page: a pull-to-refresh list over the given adapter, plus a loading bar, an
     * empty-history hint and a bind-phone banner whose clicks go to the owner.
     */
    public static class HistoryPageView implements KeypadBarListener {
        public BaseAdapter adapter;
        public PullToRefreshListView listView;
        public ListView innerListView;
        public Context context;
        public HistoryLayout owner;
        public LinearLayout noHistoryLayout, bindPhoneLayout, bindPhoneClearLayout, listLayout;
        public ProgressBar loadingBar;
        public FrameLayout pageView;
        public ViewTreeObserver treeObserver;
        /**
         * Receives the delayed message sent in onRefresh; it runs on the thread that created the
         * page view.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The pull offset is read before onRefreshComplete and then applied to the inner
                // list with smoothScrollBy.
                final int scrollY = listView.getScrollY();

                listView.onRefreshComplete();
                innerListView.smoothScrollBy(scrollY, 0);
                super.handleMessage(msg);
            }
        };

        /**
         * Inflates the page layout without a parent and then wires its views; the adapter may be
         * either history adapter type.
         */
        public HistoryPageView(HistoryLayout owner, Context context, BaseAdapter adapter) {
            this.owner = owner;
            this.context = context;
            this.adapter = adapter;
            final LayoutInflater inflater = LayoutInflater.from(context);
            pageView = (FrameLayout) inflater.inflate(R.layout.history_viewpager_layout, null);
            initViews();
        }

        /**
         * Starts with the loading bar visible and both the list and the empty hint hidden;
         * showState replaces this once rebindListeners runs.
         */
        private void initViews() {
            loadingBar = pageView.findViewById(R.id.history_loading);
            loadingBar.setVisibility(View.VISIBLE);
            bindPhoneLayout = (LinearLayout)pageView.findViewById(R.id.history_list_layout_bind_phone);
            bindPhoneClearLayout = (LinearLayout)pageView.findViewById(R.id.histroy_list_layout_bind_phone_clear_layout);
            listLayout = (LinearLayout) pageView.findViewById(R.id.history_list_layout);
            listView = (PullToRefreshListView) pageView.findViewById(R.id.history_all_listview);
            LinearLayout bottomLayout= (LinearLayout) listView.findViewById(R.id.refresh_loading_bottom);
            // On every layout pass, the bottom loading view's height is copied into the list as
            // its refreshing height; the listener is never removed.
            if (bottomLayout != null) {
                treeObserver = bottomLayout.getViewTreeObserver();
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = bottomLayout.getHeight();
                        listView.setRefreshingHeight(height);
                    }
                });
            }

            listLayout.setVisibility(View.GONE);
            noHistoryLayout = (LinearLayout) pageView.findViewById(R.id.ll_no_history);
            noHistoryLayout.setVisibility(View.GONE);
            TextView tipsView = (TextView) pageView.findViewById(R.id.no_history_tips);
            String tips1 = pageView.getResources().getString(R.string.no_history_title);
            String tips2 = pageView.getResources().getString(R.string.no_history_tips);
            String tips3 = pageView.getResources().getString(R.string.no_history_bottom_text);
            // The invite link covers only the third string. For example, with lengths 5, 10 and 8
            // the span runs from 15 to 23, so only tips3 is colored, underlined and calls
            // owner.inviteFriends.
            String tipsString = tips1 + tips2 + tips3;
            SpannableString spannableString = new SpannableString(tipsString);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    owner.inviteFriends();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(tipsView.getResources().getColor(R.color.color03AF87));
                    ds.setUnderlineText(true);
                }
            }, tips1.length() + tips2.length(), tipsString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the clickable span receive taps.
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
            tipsView.setText(spannableString);

            // The adapter is set on the ListView wrapped by the pull-to-refresh view, so item
            // listeners are also attached to innerListView.
            innerListView = (ListView) listView.getRefreshableView();
            innerListView.setAdapter(adapter);
            // A pull-up loads more history off this thread and merges it back through handler. The
            // refresh indicator is closed after 500 ms, whether or not that load has finished.
            listView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
					Runnable loadHistoryRunnable = new Runnable() {
						@Override
						public void run(){
							 // Runs on MainLooperThread; the loaded map is merged into
							 // CallHistoryManager only inside the handler post.
							 HashMap<Long, ArrayList<HistoryItem>> pullUpMessages = CallHistoryManager.getInstance().loadHistoryFromDb();
							 // Once everything has been loaded, further pull-ups are turned off.
							 if (CallHistoryManager.getInstance().isLoadCompleted()) {
                                listView.setPullUpEnable(false);
							 }
							 handler.post(new Runnable(){
								@Override
								public void run(){
                                    CallHistoryManager.getInstance().putAllHistoryItems(pullUpMessages);
		                            rebindListeners();
		                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
	                            }
							});
                        }
					};
                    // The delayed empty message triggers handleMessage above, independently of the
                    // load's progress.
                    MainLooperThread.getInstance().post(loadHistoryRunnable);
		            handler.sendEmptyMessageDelayed(0, 500);

                }

            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

        /**
         * Only the call-history page runs this. The first item with call type 1 or 4 (media type 1
         * skipped) decides the banner from pending ad info, activation time, bind time and the
         * show-notice flag. When no such item exists, the banner is hidden.
         */
        public void refreshBindPhone() {
            if (adapter == null || !(adapter instanceof CallHistoryAdapter) || bindPhoneLayout == null) {
                return;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                HistoryItem item = (HistoryItem) adapter.getItem(i);
                if (item.getMediaType() == 1) {
                    TZLog.i("", "checkIfToShowBind is AdBanner");
                    continue;
                }

                // Other call types are passed over, so a list holding only type-0 records, for
                // example, reaches the final hide.
                if (item.getCallRecord().getCallType() == 1 || item.getCallRecord().getCallType() == 4) {
                    TZLog.i(owner.TAG, "HAVE_CALL_RECORD_PHONE_TYPE_PSTN************************");
                    // Non-empty pending ad info always hides the banner.
                    if (AccountManager2.getInstance().getPendingAdInfo() != null && !AccountManager2.getInstance().getPendingAdInfo().isEmpty()) {
                        bindPhoneLayout.setVisibility(View.GONE);
                        return;
                    } else {
                        // Activation time 0: the first show time is saved as now and the banner is
                        // shown.
                        if (AccountManager2.getInstance().getActivateTime() == 0) {
                            AccountManager2.getInstance().saveHistoryFirstShowBindTime(System.currentTimeMillis());
                            bindPhoneLayout.setVisibility(View.VISIBLE);
                            return;
                        } else if (DtUtil.daysBetween(System.currentTimeMillis(), AccountManager2.getInstance().getActivateTime()) != 0 && System.currentTimeMillis() > (AccountManager2.getInstance().getActivateTime())) {
                            // Activation on an earlier, different day with no bind time yet: the
                            // second show time is saved, need-to-show is set, and the banner is
                            // shown.
                            if (AccountManager2.getInstance().getBindTime() == 0) {
                                AccountManager2.getInstance().saveHistorySecondShowBindTime(System.currentTimeMillis());
                                AccountManager2.getInstance().saveFirstShowBindNeedToShow(true);
                                bindPhoneLayout.setVisibility(View.VISIBLE);
                                return;
                            } else if (DtUtil.daysBetween(System.currentTimeMillis(), AccountManager2.getInstance().getBindTime()) == 0) {
                                // Bind time within the same day by daysBetween: visibility follows
                                // isShowBindNotice; a bind time on another day hides the banner.
                                if (AccountManager2.getInstance().isShowBindNotice()) {
                                    bindPhoneLayout.setVisibility(View.VISIBLE);
                                    return;
                                } else {
                                    bindPhoneLayout.setVisibility(View.GONE);
                                    return;
                                }
                            } else {
                                bindPhoneLayout.setVisibility(View.GONE);
                                return;
                            }
                        } else if (DtUtil.daysBetween(System.currentTimeMillis(), AccountManager2.getInstance().getActivateTime()) == 0) {
                            // Activation within the same day: visibility follows isShowBindNotice.
                            if (AccountManager2.getInstance().isShowBindNotice()) {
                                bindPhoneLayout.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                bindPhoneLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    // When none of the time cases match, the banner is left as it was.
                    return;
                }
            }
            // No qualifying item was found, so the banner is hidden.
            bindPhoneLayout.setVisibility(View.GONE);
        }

        /**
         * With no history before onShow, the empty hint stays hidden and the loading bar keeps its
         * state; after onShow the loading bar gives way to the hint. With items, the list is shown
         * and the other two are hidden.
         */
        public final void showState(boolean noHistory) {
            if (noHistory) {
                if (!owner.shown) {
                    noHistoryLayout.setVisibility(View.GONE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                    noHistoryLayout.setVisibility(View.VISIBLE);
                }
                listLayout.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                noHistoryLayout.setVisibility(View.GONE);
            }
        }

        /**
         * The favorite page reloads and clears its item listeners, so its rows react to neither
         * taps nor long presses. The history page reloads its records and attaches the owner's
         * click and long-click listeners. Both pages then update their state, the banner, the item
         * titles and the banner click targets.
         */
        @Override
        public void rebindListeners() {
            if (adapter instanceof ContactElraniaPstnCallAdapter) {
                ContactElraniaPstnCallAdapter aadapter = (ContactElraniaPstnCallAdapter) adapter;
                aadapter.reload();
                adapter.notifyDataSetChanged();
                innerListView.setOnItemClickListener(null);
                innerListView.setOnItemLongClickListener(null);
                showState(adapter.getCount() == 0);
            } else if (adapter instanceof CallHistoryAdapter) {
                CallHistoryAdapter aadapter = (CallHistoryAdapter) adapter;
                aadapter.loadCallRecords();
                adapter.notifyDataSetChanged();
                showState(adapter.getCount() == 0);
                innerListView.setOnItemClickListener(owner.new AllHistoryItemClickListener());
                innerListView.setOnItemLongClickListener(owner.new AllHistoryItemLongClickListener());
            }
            refreshBindPhone();
            // Item titles are refreshed in CallHistoryManager after this page has redrawn.
            CallHistoryManager.getInstance().refreshItemTitles();
            bindPhoneLayout.setOnClickListener(owner);
            bindPhoneClearLayout.setOnClickListener(owner);
        }

        /**
         * Pages never consume back presses, and setVisibility2 below does nothing.
         */
        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void setVisibility2(int visibility) {

        }
    }

}
