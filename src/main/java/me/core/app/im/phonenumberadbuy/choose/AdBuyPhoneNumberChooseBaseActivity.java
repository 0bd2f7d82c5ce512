/*
 * Lets the user pick a phone number from a server list for one area code and hands the choice to
 * the purchase screen. onCreate works out whether the paged "unlock more" footer applies, builds
 * the list, then initData sends the number request and starts a billing-history query. The reply
 * comes back through handleEvent as event type 2048 and showCanApplyPhoneNumberList, which
 * filters, caps and shows the numbers. When paging is on, every further page of ten is unlocked
 * only after an interstitial or, failing that, a video ad completes. The shared page counters,
 * phoneList and MAX_COUNT tie these steps together.
 */
package me.core.app.im.phonenumberadbuy.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.googleplay.GooglePlayBillingClient;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.PackageNumberForNotUSTracker;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.pay.AdBuyPhoneNumberPayActivity;
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToastUtil;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.dt.gpsub.GPManager;
import me.dt.gpsub.GpServiceConnectListener;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.log.TZLog;

import app.lottery.ad.WatchVideoListener;
import app.lottery.ad.WatchVideoManager;

/**
 * Subclasses supply the header layout and may override updateTitle, updateHeader and
 * shouldHandleBackNavigation; the list logic itself stays here.
 */
public abstract class AdBuyPhoneNumberChooseBaseActivity extends DTActivity implements UiEventListener {

    private static final String TAG = "AdBuyPhoneNumberChooseBaseActivity";

    public static final String INTENT_KEY_AREA_CODE = "area_code";

    protected Activity activity;
    /**
     * Read once in onCreate from AdBuyPhoneNumberManager; it turns off footer paging and turns on
     * the good-number filter.
     */
    protected boolean isFromAdGuide;
    /**
     * Never reassigned in this class, so requests, events and the chosen number all use "US"
     * unless a subclass changes it before initData.
     */
    protected String isoCC = "US";
    /**
     * Holds the full code from the intent; requestPhoneNumberListByAreaCode shortens only its own
     * parameter copy, so events still log all digits.
     */
    protected String areaCode = "";
    protected ListView listView;
    protected AdBuyPhoneNumberChooseAdapter listAdapter;
    /**
     * Set on item click and read by gotoPayPhoneNumber, which does nothing while it is null.
     */
    protected PrivatePhoneInfoCanApply currentPhoneInfoCanApply;
    protected static final String DEFAULT_ISO_CC = "US";
    private LinearLayout llNoMatched;
    private GPManager gpManager;
    /**
     * Static and rewritten on each response: 40 when paging has at least one extra page, otherwise
     * 10, and it caps how many numbers go into phoneList.
     */
    protected static int MAX_COUNT = 10;
    /**
     * True only for a non-US user who did not come from the ad guide and owns no numbers, and
     * forced false by the campaign check in onCreate.
     */
    private boolean showFooterNeeded;
    private View footerView;
    private TextView tvUnlockMoreNumber;
    /**
     * Page size used both to cap the list and to cut it into footer-unlocked segments.
     */
    protected static final int PAGE_COUNT = 10;
    /**
     * Zero-based index of the last page added to the adapter; it is advanced only after an ad
     * completes.
     */
    private int currentPage;
    /**
     * Number of pages beyond the first that can be unlocked, from 0 to 3; it stays 0 when paging
     * is off, so the whole list goes to the adapter at once.
     */
    private int totalPage;
    private GooglePlayBillingClient gpBillingManager = new GooglePlayBillingClient();
    /**
     * The capped numbers for this screen; getSegmentList returns views into it, so it must not be
     * cleared while those pages are still shown.
     */
    private ArrayList<PrivatePhoneInfoCanApply> phoneList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the system back action and the back view in the layout end in handleBackNavigation,
        // so a subclass veto covers both.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                handleBackNavigation();
            }
        });
        setContentView(R.layout.activity_ad_buy_phone_number_choose_base);
        activity = this;

        // Registered before the request is sent in initData so the reply cannot be missed;
        // onDestroy removes the listener.
        UiEventDispatcher.getInstance().registerListener(2048, this);

        isFromAdGuide = AdBuyPhoneNumberManager.getInstance().isFromAdGuide();
        ArrayList<?> ownedPhones = PrivatePhoneDataManager.getInstance().getOwnedItems();
        // Must be settled before initView, because addFooterView reads it to decide whether the
        // footer exists at all.
        showFooterNeeded = !isFromAdGuide && !DtUtil.isUSUser() && StrUtils.size(ownedPhones) == 0;
        if (CampaignConfigMgr.getInstance().isNotUSUserWithAdBuyNotFinished()) {
            showFooterNeeded = false;
        }
        PackageNumberForNotUSTracker.INSTANCE.trackShowChoosePhone(isFromAdGuide);
        // The view comes first because initData can fail at once or get a reply that needs
        // listView, listAdapter and the footer already built.
        initView();
        initData();

        // Runs after initData, so subclass hooks see areaCode already read, or the activity
        // already finishing.
        updateTitle();
        updateHeader();
    }

    /**
     * Empty hook; subclasses can fill the inflated header once data has been set up.
     */
    public void updateHeader() {

    }

    public void updateTitle() {

    }

    /**
     * The footer is added hidden; updateSegmentView shows it only while pages are left to unlock.
     */
    private void addFooterView() {
        if (!showFooterNeeded) return;
        footerView = View.inflate(activity, R.layout.item_unlock_more_number, null);
        listView.addFooterView(footerView);
        FrameLayout fl = footerView.findViewById(R.id.fl_unlock_more_number_container);
        tvUnlockMoreNumber = footerView.findViewById(R.id.tv_unlock_more_number);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageNumberForNotUSTracker.INSTANCE.trackClickUnlockMorePhone();
                showAdForUnlockMoreNumber();
            }
        });
        footerView.setVisibility(View.GONE);
    }

    /**
     * For ad-guide users with more than ten numbers, keeps the eight lowest goodNumberLevel values
     * plus the two highest, then shuffles them. For example, twelve numbers with levels 0 to 11
     * leave levels 0 to 7, 10 and 11 in random order. Lists of ten or fewer are left as they are.
     */
    private void filterGoodNumberForAdGuide(ArrayList<PrivatePhoneInfoCanApply> phoneList) {
        if (isFromAdGuide) {
            if (CommonUtil.isDevMode()) {
                for (PrivatePhoneInfoCanApply infoCanApply : phoneList) {
                    TZLog.d(TAG, "filter before phoneNumber = " + infoCanApply.phoneNumber + ", goodNumberLevel = " + infoCanApply.goodNumberLevel);
                }
            }
            int size = StrUtils.size(phoneList);
            if (size > 10) {
                Collections.sort(phoneList, new Comparator<PrivatePhoneInfoCanApply>() {
                    @Override
                    public int compare(PrivatePhoneInfoCanApply privatePhoneInfoCanApply, PrivatePhoneInfoCanApply t1) {
                        // Ascending by level, so the list head holds the lowest levels and the
                        // tail the highest.
                        return privatePhoneInfoCanApply.goodNumberLevel - t1.goodNumberLevel;
                    }
                });
                ArrayList<PrivatePhoneInfoCanApply> newList = new ArrayList<>();
                // Both copies are taken before phoneList is cleared, because subList is a view
                // backed by that same list.
                newList.addAll(phoneList.subList(0, 8));
                newList.addAll(phoneList.subList(size - 2, size));
                Collections.shuffle(newList);
                phoneList.clear();
                phoneList.addAll(newList);
                if (CommonUtil.isDevMode()) {
                    for (PrivatePhoneInfoCanApply infoCanApply : phoneList) {
                        TZLog.d(TAG, "filter after phoneNumber = " + infoCanApply.phoneNumber + ", goodNumberLevel = " + infoCanApply.goodNumberLevel);
                    }
                }
            }
        }
    }

    /**
     * Returns a view of at most PAGE_COUNT items for currentPage; for example page 2 of 25 items
     * gives indices 20 to 25.
     */
    private List<PrivatePhoneInfoCanApply> getSegmentList() {
        int totalSize = phoneList.size();
        int fromIndex = currentPage * PAGE_COUNT;
        int toIndex = fromIndex + PAGE_COUNT;
        if (toIndex > totalSize) toIndex = totalSize;
        TZLog.i(TAG, "ADBuy, getSegmentList totalSize=" + totalSize + " totalPage=" + totalPage + " currentPage=" + currentPage + " fromIndex=" + fromIndex + " toIndex=" + toIndex);
        return phoneList.subList(fromIndex, toIndex);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so the dispatcher keeps no reference to a destroyed
        // activity.
        UiEventDispatcher.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Needs an area_code extra; without one the activity finishes before anything is requested.
     */
    public void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            areaCode = intent.getExtras().getString(INTENT_KEY_AREA_CODE, "");
        }

        if (TextUtils.isEmpty(areaCode)) {
            TZLog.e(TAG, "ADBuy, areaCode is empty!");
            finish();
            return;
        }

        FBEventForAdBuy.getInstance().sendShowSelectPhonePageEvent(isoCC);
        TZLog.i(TAG, "ADBuy, initData isoCC=" + isoCC);

        // If no reply arrives within 20 seconds the empty state is shown, and for US requests a
        // timeout event is logged; handleEvent dismisses the dialog on a reply.
        showWaitingDialog(20 * 1000, R.string.wait, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout() {
                requestPhoneNumberListFailedOrEmpty();
                if (DEFAULT_ISO_CC.equals(isoCC)) {
                    TZEventForAdBuy.eventForAdBuyChooseWithUSFailInfo("adbuy_us_request_timeout", areaCode);
                }
            }
        });
        requestPhoneNumberListByAreaCode(areaCode);
        // Runs alongside the number request and does not depend on it.
        gpinitToQueryHistoryProduct();
    }

    public void initView() {
        findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchBackPressed();
            }
        });
        llNoMatched = (LinearLayout) findViewById(R.id.ll_no_matched);
        listView = (ListView) findViewById(R.id.list_view);
        // Passing true makes the header selectable, so list positions count it, and the click
        // handler offsets by the header count.
        listView.addHeaderView(View.inflate(activity, getHeaderLayoutResID(), null), null, true);

        addFooterView();
        listAdapter = new AdBuyPhoneNumberChooseAdapter(this, isFromAdGuide);
        listView.setAdapter(listAdapter);
    }

    /**
     * Finishes first, then logs the back-click event; a subclass returning false from
     * shouldHandleBackNavigation suppresses both.
     */
    public void handleBackNavigation() {
        if (!shouldHandleBackNavigation()) return;
        finish();
        FBEventForAdBuy.getInstance().sendClickBackInPhoneListPageEvent();
    }

    /**
     * Layout for the list header, inflated once in initView.
     */
    public abstract int getHeaderLayoutResID();

    public boolean shouldHandleBackNavigation() {
        return true;
    }

    @Override
    public void handleEvent(int eventType, Object data) {
        switch (eventType) {
            case 2048:
                TZLog.i(TAG, "ADBuy, requestPhoneNumberList response");
                dismissWaitingDialog();
                showCanApplyPhoneNumberList((DTRequestPrivateNumberResponse) data);
                break;
        }
    }

    @Override
    public void handleRefreshUI(int resultType, Object object) {
    }

    /**
     * Shows the list and hides the no-match view, the reverse of the failed or empty state below.
     */
    public void requestPhoneNumberListSucceed() {
        llNoMatched.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Also used by the waiting-dialog timeout, so a timed-out request looks the same as an empty
     * one.
     */
    public void requestPhoneNumberListFailedOrEmpty() {
        llNoMatched.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        ToastUtil.showMessage(activity, R.string.privatenumber_advertisingvolume_order_countrychoosevoidtips);
    }

    /**
     * A six-character code is sent whole as npanxx and its first three characters as the numeric
     * npa; for example "415555" gives npanxx "415555" and npa 415. A two-character code is passed
     * unshortened, and any non-digit makes Integer.parseInt throw NumberFormatException.
     */
    public void requestPhoneNumberListByAreaCode(String areaCode) {
        String npanxx = "";
        if (areaCode.length() == 6) {
            npanxx = areaCode;
        }
        if (areaCode.length() > 2) {
            areaCode = areaCode.substring(0, 3);
        }
        TZLog.i(TAG, "ADBuy, requestPhoneNumberListByAreaCode request npanxx=" + npanxx + " npa=" + areaCode + " isoCC=" + isoCC);
        PrivatePhoneNumberManager.getInstance().requestPrivateNumber2(1, isoCC, Integer.parseInt(areaCode), npanxx, null, null, null);
    }

    protected static final int REQUEST_CODE_FOR_AD_BUY_PAY = 100;

    private void showCanApplyPhoneNumberList(DTRequestPrivateNumberResponse response) {
        // A null reply, a non-zero error code or an empty list all lead to the same empty state
        // and a zero-count event.
        if (response == null || response.getErrCode() != 0 || StrUtils.size(response.phones) == 0) {
            TZLog.i(TAG, "ADBuy, showCanApplyPhoneNumberList response empty");
            requestPhoneNumberListFailedOrEmpty();
            // fb for ad buy
            FBEventForAdBuy.getInstance().sendPhoneNumberListInfoEvent(0, areaCode, isoCC);
            if (DEFAULT_ISO_CC.equals(isoCC)) {
                TZEventForAdBuy.eventForAdBuyChooseWithUSFailInfo("adbuy_us_number_empty", areaCode);
            }
            return;
        }

        Iterator<PrivatePhoneInfoCanApply> iterator = response.phones.iterator();
        while (iterator.hasNext()) {
            PrivatePhoneInfoCanApply canApply = iterator.next();
            // Numbers with providerId 2300 are dropped in place through the iterator, so the reply
            // list itself shrinks.
            if(canApply.providerId == 2300) {
                iterator.remove();
            }
        }
        // Checked again because filtering can empty a list that was not empty on arrival.
        if (StrUtils.size(response.phones) == 0) {
            TZLog.i(TAG, "ADBuy, showCanApplyPhoneNumberList response filter empty");
            requestPhoneNumberListFailedOrEmpty();
            return;
        }

        ArrayList<PrivatePhoneInfoCanApply> phones = response.phones;
        TZLog.i(TAG, "ADBuy, showCanApplyPhoneNumberList response phones size=" + phones.size());
        requestPhoneNumberListSucceed();

        if (showFooterNeeded) {
            // One page is shown for free, so extra pages are size divided by ten minus one, capped
            // at 3. For example 45 numbers give 4 - 1 = 3 extra pages and MAX_COUNT 40, while 15
            // numbers give 0 and paging stays off.
            totalPage = (phones.size() / PAGE_COUNT) - 1;
            totalPage = Math.min(totalPage, 3);
            currentPage = 0;
            if (totalPage >= 1) {
                // The interstitial is preloaded only when at least one page will need unlocking.
                MAX_COUNT = PAGE_COUNT * 4;
                preLoadInterstitialAd();
            } else {
                MAX_COUNT = PAGE_COUNT;
            }
        } else {
            MAX_COUNT = PAGE_COUNT;
        }

        // Runs on the whole reply before the MAX_COUNT cap, so the ad-guide picks come from every
        // returned number.
        filterGoodNumberForAdGuide(phones);

        phoneList.clear();
        // Copies at most MAX_COUNT numbers in reply order into phoneList.
        for (PrivatePhoneInfoCanApply phone : phones) {
            if (phoneList.size() >= MAX_COUNT) {
                break;
            }
            phoneList.add(phone);
        }

        int goodNum = 0;
        // Counts numbers with a positive goodNumberLevel for the list-info event.
        for (PrivatePhoneInfoCanApply privatePhoneInfoCanApply : phoneList) {
            if (privatePhoneInfoCanApply.goodNumberLevel > 0) goodNum++;
        }
        FBEventForAdBuy.getInstance().sendPhoneNumberListInfoEvent(phoneList.size(), areaCode, isoCC, goodNum);

        // Paging appends the first segment and sets the footer; otherwise the adapter gets every
        // number at once.
        if (!isFromAdGuide && totalPage >= 1) {
            // not from the ad guide and more than one page: show the list page by page
            updateSegmentView();
        } else {
            listAdapter.setListData(phoneList);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TZLog.d(TAG, "ADBuy, onItemClick, position=" + position);
                // Position 0 is the header, and footer positions fall past the adapter count, so
                // neither opens the purchase screen.
                if (position != 0 && position <= listAdapter.getCount()) {
                    // Header positions are subtracted to get the adapter index; with one header,
                    // list position 3 maps to item 2.
                    int clickPosition = position - listView.getHeaderViewsCount();
                    currentPhoneInfoCanApply = listAdapter.getItem(clickPosition);
                    if (currentPhoneInfoCanApply != null) {
                        TZLog.i(TAG, "ADBuy, onItemClick and gotoPayPhoneNumber, clickPosition=" + clickPosition
                                + " phoneNumber=" + currentPhoneInfoCanApply.phoneNumber
                                + " phoneType=" + currentPhoneInfoCanApply.phoneType
                                + " isoCountryCode=" + currentPhoneInfoCanApply.isoCountryCode);
                        FBEventForAdBuy.getInstance().sendClickSelectPhoneNumberEvent(currentPhoneInfoCanApply.goodNumberLevel);
                        gotoPayPhoneNumber();
                    }
                }
            }
        });
    }

    /**
     * Prepares ad placement 1047 so it is ready when the footer is clicked.
     */
    private void preLoadInterstitialAd() {
        InterstitialStrategyManager.getInstance().init(this, 1047);
        InterstitialStrategyManager.getInstance().load(1047);
    }

    /**
     * The waiting dialog stays up until an ad completes, or until both ad kinds fail while the
     * footer is visible.
     */
    private void showAdForUnlockMoreNumber() {
        // show ad
        showWaitingDialog(R.string.wait);
        showAdWithInterstitial();
    }

    /**
     * Placement 1047 is tried first; its listener unlocks the next page on completion and falls
     * back to a video ad when all sources fail.
     */
    private void showAdWithInterstitial() {
        InterstitialStrategyManager.getInstance().init(this, 1047);
        InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {

            @Override
            public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {
            }

            @Override
            public void onAdCached(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "showInterstitial onAdCached adProviderType = " + adInstanceConfiguration.adProviderType);
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "showInterstitial onAdShowing adProviderType = " + adInstanceConfiguration.adProviderType);
            }

            // Only completion unlocks a page; closing the ad early does not.
            @Override
            public void onAdComplete(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "showInterstitial onAdComplete adProviderType = " + adInstanceConfiguration.adProviderType);
                dismissWaitingDialog();
                showNextPageAfterAdComplete();
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "showInterstitial onAdClosed adProviderType = " + adInstanceConfiguration.adProviderType);
            }

            // Here the waiting dialog stays open, since showAdWithVideo may still unlock the page.
            @Override
            public void onAdAllFailed() {
                TZLog.i(TAG, "onAdAllFailed interstitial is not shown, showing next end ad");
                showAdWithVideo();
            }

            @Override
            public void onAdAllStartLoading() {
            }
        });
        InterstitialStrategyManager.getInstance().loadAndPlay(1047);
    }

    /**
     * The listener is set before init and loadAndPlay on placement 1048, so no callback from this
     * play is missed.
     */
    private void showAdWithVideo() {
        WatchVideoManager.getInstance().setListener(new WatchVideoListener() {

            @Override
            public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {

            }

            @Override
            public void onAdLoadError(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "registerVideoInterstitialListener onAdLoadError adProviderType = " + adInstanceConfiguration.adProviderType);
            }

            @Override
            public void onAdCached(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "registerVideoInterstitialListener onAdCached adType = " + adInstanceConfiguration.adProviderType);
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "registerVideoInterstitialListener startNewVideo onAdClosed adType = " + adInstanceConfiguration.adProviderType);
            }

            @Override
            public void onAdPlayError(AdInstanceConfiguration adInstanceConfiguration) {

            }

            @Override
            public void onAdAllFailed() {
                TZLog.i(TAG, "registerVideoInterstitialListener onAdAllFailed");
                // The dialog is dismissed and the failure toast shown only while the footer is
                // visible; otherwise the dialog is left open.
                if (footerView.getVisibility() == View.VISIBLE) {
                    dismissWaitingDialog();
                    ToastUtil.showMessage(activity, R.string.not_us_user_load_ad_failed);
                }
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "registerVideoInterstitialListener onAdShowing adType = " + adInstanceConfiguration.adProviderType);
            }

            // Same result as interstitial completion: dismiss the dialog and add the next page.
            @Override
            public void onAdComplete(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "registerVideoInterstitialListener onAdComplete adType = " + adInstanceConfiguration.adProviderType);
                dismissWaitingDialog();
                showNextPageAfterAdComplete();
            }

            @Override
            public void onAdAllStartLoading() {
                TZLog.i(TAG, "registerVideoInterstitialListener onAdAllStartLoading");
            }

        });
        WatchVideoManager.getInstance().init(this, 1048);
        WatchVideoManager.getInstance().loadAndPlay(this);
    }

    /**
     * Adds one segment if any numbers lie beyond the current page; for example with 30 numbers on
     * page 2, (2 + 1) * 10 = 30 is not below 30, so nothing changes.
     */
    private void showNextPageAfterAdComplete() {
        if ((currentPage + 1) * PAGE_COUNT >= phoneList.size()) {
            return;
        }
        currentPage++;
        updateSegmentView();
    }

    /**
     * Segments are appended, so earlier pages stay on screen while the footer shows progress.
     */
    private void updateSegmentView() {
        listAdapter.appendListData(getSegmentList());
        // Once the last unlockable page is shown, the footer is hidden and no further ad can be
        // started from it.
        if (currentPage >= totalPage) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            // The hint receives the current page index and the total number of extra pages as
            // strings.
            String tvHint = getString(R.string.not_us_user_unlock_more_numbers, "" + currentPage, "" + totalPage);
            tvUnlockMoreNumber.setText(tvHint);
        }
    }

    /**
     * Does nothing unless a number has been chosen by an item click.
     */
    public void gotoPayPhoneNumber() {
        if (currentPhoneInfoCanApply == null) return;
        // Stamps the chosen number with this screen's country code before it is passed on.
        currentPhoneInfoCanApply.isoCountryCode = isoCC;

        TZLog.i(TAG, "ADBuy, normal go to pay purchase page");
        // The pay activity is started for a result under request code 100.
        AdBuyPhoneNumberPayActivity.startForResult(this, currentPhoneInfoCanApply, REQUEST_CODE_FOR_AD_BUY_PAY);
    }

    /**
     * Builds a GPManager whose connection callback queries subscription purchase history through
     * gpBillingManager.
     */
    public void gpinitToQueryHistoryProduct() {
        gpManager = (new GPManager.Builder(activity))
                .setGpServiceConnectListener(new GpServiceConnectListener() {

                    @Override
                    public void onServiceConnectFinish(boolean success, int errOrCode, String msgOrErr) {
                        // The manager field is read again inside the callback, and the query is
                        // skipped if it is still null.
                        if (activity != null && success) {
                            GPManager manager = gpManager;
                            if (manager == null) {
                                return;
                            }
                            // Queries the "subs" product type using the connected manager.
                            gpBillingManager.queryPurchaseHistoryAsync("subs", manager);
                        }
                    }

                    @Override
                    public void onServiceDisConnect() {
                        if (activity != null) {
                        }
                    }
                })
                .build();
    }

}
