/*
 * Decides when and how to show a pushed or discovered app offer, as a system notification or a
 * floating popup. Offers enter through handleNewOfferPush, handleCachedNewOffer, the screen and
 * network receivers, the alarm handlers or the second-offer search in the super offer wall. Each
 * entry builds one NewOfferAction held in currentAction. That action checks the offer either
 * against locally known ad providers or by asking the server for offer detail and conversion
 * rates. The server replies arrive at onNewOfferDetailReceived and
 * onOfferConversationRateReceived. Offers that pass the rate and reward checks go to
 * ShowNewOfferRunnable on the main thread. Showing is limited to a daily 8:00–22:00 window, and
 * alarms, broadcast receivers and timers resume or abandon the flow later; offers outside the
 * window wait in NewOfferStorage.
 */
package me.core.app.im.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.floatwindow.FloatWindowBigViewNewOffer;
import app.floatwindow.FloatWindowManager;
import app.stats.GaTracker;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.secretary.OfferData;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForNotification;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.DTAdOfferInfo;
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateCmd;
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferDetailInfoResponse;
import me.syvovik.app.im.datatype.DTNewOfferConversationRate;
import me.syvovik.app.im.datatype.DTNewOfferInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.im.core.connect.Connector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Most handlers read or replace the single currentAction, and a non-null
 * currentAction means an offer check is in flight. Methods run on the main thread, on
 * SuperOfferwallMgr's background thread and from timer callbacks, so anything that replaces or
 * clears currentAction affects whichever path is waiting on it.
 */
public class NewOfferManager {
    private static final String TAG = "NewOfferManager";

    /**
     * Alarm target for the queued-offer service action. The push and cached-offer paths always
     * reuse this one PendingIntent, so each new schedule replaces the previous alarm instead of
     * adding a second one.
     */
    private PendingIntent alarmPendingIntent = null;
    private BroadcastReceiver screenActionReceiver;
    private BroadcastReceiver launchAppReceiver;
    private BroadcastReceiver superOfferwallRefreshReceiver;
    /**
     * Monitor for the reactivate offer only. The popup and handling offers are guarded by
     * synchronizing on the manager itself instead.
     */
    private Object lock = new Object();
    private BroadcastReceiver screenOnReceiver;
    private BroadcastReceiver screenOnReactivateReceiver;
    /**
     * Three one-shot timers: 120 s for the super offer wall refresh, 30 s for the conversion-rate
     * reply and 30 s for the offer-detail reply. Each create method stops the previous instance
     * before starting a new one.
     */
    private DTTimer refreshTimer;
    private DTTimer conversionRateTimer;
    private DTTimer offerDetailTimer;

    /**
     * The offer check in progress. It is set by every entry point and cleared when a result is
     * shown, rejected or times out; several entry points reschedule instead of starting when it is
     * non-null.
     */
    private NewOfferAction currentAction;
    private Context appContext;
    /**
     * Maps an offer name to the number of vibrating notifications shown for it.
     * ShowNewOfferRunnable stops vibrating after three, and handleCachedNewOffer clears the map.
     */
    private HashMap offerRetryCounts = new HashMap();
    private List offerListA = null;
    private List offerListB = null;
    private List offerListC = null;
    private List offerListD = null;
    /**
     * Offer whose floating popup is currently on screen, or null. It is read and written under the
     * manager's own monitor.
     */
    private NewOfferRecord popupOffer = null;
    private NotificationManagerCompat notificationManager;
    private int pendingPushCount = 0;

    /**
     * conversionRetryCount and maxConversionRetries limit how often a conversion-rate timeout
     * re-runs the popup validity check; a received reply resets the count to zero. pendingRateCmd
     * holds a rate request built while offline, so onConnectedWithServer can send it after the
     * connection comes up.
     */
    private int conversionRetryCount = 0;
    private int maxConversionRetries = 1;
    private DTGetNewOfferConversationRateCmd pendingRateCmd;

    /**
     * Holder idiom: the JVM initialises the nested class on the first getInstance call, so the
     * manager is built lazily and only once.
     */
    public abstract static class NewOfferManagerHolder {
        public static final NewOfferManager instance = new NewOfferManager();
    }

    public static NewOfferManager getInstance() {
        return NewOfferManagerHolder.instance;
    }

    /**
     * Uses the application context so the manager never holds an activity. It also prepares the
     * shared alarm intent and the notification manager that later calls use to cancel notification
     * id 100.
     */
    private NewOfferManager() {
        appContext = DTApplication.getInstance().getApplicationContext();

        // An explicit component plus a distinct action string keeps this PendingIntent apart from
        // the "valid" and "reactivate" alarms, which target the same service with request code 0.
        Intent intent = new Intent(appContext, HandleCachedNewOfferService.class);
        intent.setAction("newoff.handle.cached.newoffer");
        alarmPendingIntent = createServicePendingIntent(intent);

        notificationManager = NotificationManagerCompat.from(appContext);
    }

    /**
     * Restores a record from the JSON produced by NewOfferRecord.toJsonString.
     */
    public NewOfferRecord createCachedOffer(String data) {
        return new NewOfferRecord(data);
    }

    /**
     * Records built here always carry message id 0.
     */
    public NewOfferRecord createOfferRecord(int offerType, OfferData offerData, long pushTime) {
        return new NewOfferRecord(0, offerType, offerData, pushTime);
    }

    /**
     * Converts a super offer wall entry into a record stamped with the current time. It copies
     * provider type, reward, name and md5, and returns null for a null entry, which lets
     * processNewOffer later skip it.
     */
    public NewOfferRecord createOfferFromWall(DTSuperOfferWallObject superOfferWallObject) {
        if (superOfferWallObject == null) {
            return null;
        }
        NewOfferRecord newOfferAction;
        OfferData offerData = new OfferData();
        offerData.setAdType(superOfferWallObject.getAdProviderType());
        offerData.setCredits(superOfferWallObject.getReward());
        offerData.setOfferName(superOfferWallObject.getName());
        offerData.setMd5(superOfferWallObject.getMd5Name());

        newOfferAction = createOfferRecord(superOfferWallObject.getOffertype(), offerData, System.currentTimeMillis());
        return newOfferAction;
    }

    private PendingIntent createServicePendingIntent(Intent intent) {
        // Request code 0 for every alarm, so two calls produce the same PendingIntent only when
        // the intents also have the same action.
        PendingIntent pendingIntent = PendingIntent.getService(appContext, 0, intent, Android12ToolsKt.getPendingIntentFlags());
        return pendingIntent;
    }

    /**
     * Resumes an offer that was shown earlier but not acted on. It runs from the screen-off and
     * Wi-Fi receivers on the background thread. With no stored handling offer, both receivers are
     * removed, because nothing remains for them to wake.
     */
    public void handleScreenActionOffer(Context context) {
        NewOfferRecord offerRecord = getHandlingOffer();
        if (offerRecord == null) {
            unregisterScreenActionReceiver(context);
            unregisterLaunchAppReceiver(context);
            TZLog.d(TAG, "screenActionReceiver, onReceive, handling new offer is removed");
            return;
        }
        // A check already in flight wins; this event is dropped rather than queued.
        if(currentAction != null) {
            TZLog.i(TAG, "handleHandlingNewOffer current new offer action is not null");
            return;
        }

        // Popups are disabled for this resume, so OfferProviderAction.handleInvalidOffer skips the
        // search in other providers. HandlingOfferAction replaces that method in any case.
        currentAction = new HandlingOfferAction(offerRecord);
        currentAction.setAllowPopup(false);
        currentAction.beginCheckOffer();
    }

    /**
     * Called when the server connection comes up. It stops the five-minute reconnect timer, then,
     * after a 3 s delay on the background thread, resumes whatever the current action was waiting
     * for.
     */
    public void onConnectedWithServer() {
        if(currentAction != null) {
            currentAction.destroyReconnectTimer();
        }

        SuperOfferwallMgr.getInstance().postDelayedOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if(currentAction == null) {
                    TZLog.i(TAG, "onConnectedWithServer, mCurrentNewOfferAction is null");
                    return;
                }
                // A second-offer search refreshes the wall list first when the manager says it is
                // stale. The refresh broadcast then re-enters handleSecondOfferInSuperOfferWall,
                // and the 120 s refresh timer drops the action if no broadcast arrives.
                if(currentAction.isFindingSecondOffer()) {
                    if(SuperOfferwallMgr.getInstance().needRefreshSuperOfferwallList()) {
                        createRefreshTimer();
                        registerSuperRefreshReceiver();
                        SuperOfferwallMgr.getInstance().prepareSuperofferwallList();
                    } else {
                        handleSecondOfferInSuperOfferWall();
                    }
                } else {
                    NewOfferRecord offer = currentAction.getOfferData();
                    if(offer != null) {
                        // For providers where isGrowAdProvider is true, the check waits only on a
                        // conversion-rate request queued while offline. Other providers need the
                        // detail request, and requestedFromServer stops it from being sent twice.
                        if (SuperOfferwallUtils.isGrowAdProvider(offer.getAdType())) {
                            if(pendingRateCmd != null){
                                requestOfferConversionRate(pendingRateCmd);
                            }
                        } else {
                            if(!currentAction.isRequestedFromServer()) {
                                notifyAdServerPrepareOfferData(offer);
                            }
                        }
                    }
                }
            }
        }, 3000L);
    }

    /**
     * Starts a search for a fallback offer in the super offer wall. The finding flag on the new
     * FindSecondOfferAction is what lets onConnectedWithServer and the refresh broadcast resume
     * the search later. Its record is null, so beginCheckOffer would do nothing with it.
     */
    public void findSecondOfferInSuperOfferWall() {
        TZLog.i(TAG, "findSecondOfferInSuperOfferWall");

        currentAction = new FindSecondOfferAction(null);
        currentAction.setCachedFlag(false);
        currentAction.setFindingSecondOffer(true);
        // Offline, the method only starts a connection. When the app is in the background it first
        // sets needLogin to false, the state that checkIfNeedDisconnectWithServer later treats as
        // a connection opened just for this check and closes again.
        if(AppConnectionManager.getInstance().isOnline()) {
            TZLog.i(TAG, "findSecondOfferInSuperOfferWall, connected with server");
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    if(SuperOfferwallMgr.getInstance().needRefreshSuperOfferwallList()) {
                        createRefreshTimer();
                        registerSuperRefreshReceiver();
                        SuperOfferwallMgr.getInstance().prepareSuperofferwallList();
                    } else {
                        handleSecondOfferInSuperOfferWall();
                    }
                }
            });
        } else {
            TZLog.i(TAG, "findSecondOfferInSuperOfferWall, not connected with server");
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    if (DTApplication.getInstance().isAppInBackground()) {
                        AppConnectionManager.getInstance().setNeedLogin(false);
                    }
                    DTApplication.startConnect();
                }
            });
        }
    }

    /**
     * Picks the second unclicked download offer from the wall list and shows it if it passes the
     * stricter rules. A failed pick clears currentAction and removes the refresh receiver, so
     * nothing waits for another refresh.
     */
    public void handleSecondOfferInSuperOfferWall() {
        TZLog.i(TAG, "handleSecondOfferInSuperOfferWall");
        if (currentAction == null) {
            TZLog.i(TAG, "handleSecondOfferInSuperOfferWall, mCurrentNewOfferAction is null, return");
            return;
        }

        if (!currentAction.isFindingSecondOffer()) {
            TZLog.i(TAG, "handleSecondOfferInSuperOfferWall, not in finding second super offer wall, return");
            return;
        }

        ArrayList superOfferList = SuperOfferwallMgr.getInstance().getShownOfferList();
        if (superOfferList == null || superOfferList.size() == 0) {
            TZLog.i(TAG, "handleSecondOfferInSuperOfferWall, super offer wall list is null, return");
            currentAction = null;
            unregisterSuperRefreshReceiver();
            return;
        }

        TZLog.i(TAG, "handleSecondOfferInSuperOfferWall, super offer wall list size:" + superOfferList.size());

        ArrayList downloadOfferList = new ArrayList();
        for (Object item : superOfferList) {
            DTSuperOfferWallObject superOfferItem = (DTSuperOfferWallObject) item;
            TZLog.d(TAG, "handleSecondOfferInSuperOfferWall, offerType:" + superOfferItem.getOffertype() + "; adType:" + superOfferItem.getAdProviderType() + "; offerName:" + superOfferItem.getName() + "; reward:" + superOfferItem.getReward() + "; conversationRate:" + superOfferItem.getConverationRate() + "; clickTime:" + superOfferItem.getClickedTime() + "; md5:" + superOfferItem.getMd5Name());
            // Only offer type 1 entries with a click time of 0 are candidates; anything already
            // clicked is skipped.
            if (superOfferItem.getOffertype() == 1 && superOfferItem.getClickedTime() == 0) {
                downloadOfferList.add(superOfferItem);
            }
        }

        TZLog.i(TAG, "handleSecondOfferInSuperOfferWall, downloadOfferList size:" + downloadOfferList.size());

        DTSuperOfferWallObject secondOfferItem = null;
        // The second candidate is taken, never the first. Example: unclicked type-1 offers A, B
        // and C give B; with only A there is no target.
        if (downloadOfferList.size() > 1) {
            secondOfferItem = (DTSuperOfferWallObject) downloadOfferList.get(1);
            TZLog.d(TAG, "handleSecondOfferInSuperOfferWall, secondOffer name:" + secondOfferItem.getName() + "; adType:" + secondOfferItem.getAdProviderType() + "; reward:" + secondOfferItem.getReward() + "; conversationRate:" + secondOfferItem.getConverationRate());
            // The second offer needs a conversion rate of at least 0.25 and a reward of at least
            // 9, which is stricter than the 6 that isRewardValid requires elsewhere. Example: rate
            // 0.3 with reward 8 is rejected.
            if(!isConversionRateValid(secondOfferItem.getConverationRate())
                    || !isRewardAtLeast(Float.valueOf(secondOfferItem.getReward()), 9.0F)) {
                secondOfferItem = null;
            }
        }

        if (secondOfferItem == null) {
            TZLog.i(TAG, "handleSecondOfferInSuperOfferWall, no target offer, return");
            currentAction = null;
            unregisterSuperRefreshReceiver();
            return;
        }

        // The show goes straight through processNewOffer, with no rate request. It only posts the
        // display to the main thread, so currentAction can be cleared right after it.
        NewOfferRecord offerAction = createOfferFromWall(secondOfferItem);
        NewOfferAction newOfferAction = new OfferProviderAction(offerAction);
        currentAction = newOfferAction;
        newOfferAction.setSuperOfferWallObject(secondOfferItem);
        newOfferAction.processNewOffer(newOfferAction.getOfferData(), newOfferAction.getSuperOfferWallObject());

        currentAction = null;
    }

    /**
     * Builds a single-entry rate request for the pushed offer itself. Records without an md5 are
     * skipped, because the request identifies offers by md5.
     */
    private void requestPushedOfferRate(NewOfferRecord offerData) {
        TZLog.i(TAG, "getPushedOfferConversionRate");
        if (offerData == null || offerData.getMd5() == null || offerData.getMd5().isEmpty())
            return;
        TZLog.i(TAG, "getPushedOfferConversionRate offerName:" + offerData.getOfferName() + " adProviderType:" + offerData.getAdType());

        ArrayList offerInfoList = new ArrayList();
        DTNewOfferInfo newOfferInfo = toNewOfferInfo(offerData);
        offerInfoList.add(newOfferInfo);

        // true marks the request as self-provider (command tag 1100). A reply with that tag calls
        // handleInvalidOffer on failure instead of handleInvalidOfferAndFallback.
        requestOfferConversionRateList(true, offerInfoList);
    }

    /**
     * Asks for rates of the offer found in another provider. When the wall entry's md5 differs
     * from the pushed record's, a first entry is added with the wall data but the pushed md5, so
     * rates for both identities come back in one reply.
     */
    private void requestFindOfferConversionRate(NewOfferRecord offerData, DTSuperOfferWallObject superOfferItem) {
        TZLog.i(TAG, "getFindOfferConversionRate");
        if (offerData == null || offerData.getMd5() == null || offerData.getMd5().isEmpty() || superOfferItem == null) {
            return;
        }
        TZLog.i(TAG, "getFindOfferConversionRate offerName:" + superOfferItem.getName() + " adProviderType:" + superOfferItem.getAdProviderType());

        ArrayList offerInfoList = new ArrayList();
        DTNewOfferInfo newOfferInfo1 = toNewOfferInfoFromWall(superOfferItem);
        // getMd5Name must be non-null here, because equals is called on it.
        if (!superOfferItem.getMd5Name().equals(offerData.getMd5())) {
            DTNewOfferInfo newOfferInfo = toNewOfferInfoFromWall(superOfferItem);
            newOfferInfo.md5Name = offerData.getMd5();
            offerInfoList.add(newOfferInfo);
        }
        // The wall entry itself always goes last. Example: different md5 values give two entries,
        // equal values give one.
        offerInfoList.add(newOfferInfo1);

        requestOfferConversionRateList(false, offerInfoList);
    }

    /**
     * Sends or queues a conversion-rate request. An empty list is dropped without any callback, so
     * the current action then waits only on its other timers.
     */
    private void requestOfferConversionRateList(boolean isSelfOffer, ArrayList offerInfoList) {
        TZLog.i(TAG, "getOfferConversionRate");
        if (offerInfoList == null || offerInfoList.size() == 0) {
            return;
        }

        TZLog.i(TAG, "getOfferConversionRate, request offerInfoList size:" + offerInfoList.size());

        DTGetNewOfferConversationRateCmd getNewOfferConversatingionRateCmd = new DTGetNewOfferConversationRateCmd();
        getNewOfferConversatingionRateCmd.offerInfoList = offerInfoList;
        // The tag travels with the command and comes back in the response. That is how
        // onOfferConversationRateReceived tells the self-provider reply (1100) from the
        // other-provider reply (1101).
        getNewOfferConversatingionRateCmd.setCommandTag((isSelfOffer) ? 1100 : 1101);

        boolean appConnectedWithServer = AppConnectionManager.getInstance().isOnline();
        TZLog.i(TAG, "getOfferConversionRate, appConnectedWithServer:" + appConnectedWithServer);
        // Any older queued request is discarded; only the newest one is kept for sending after
        // reconnect.
        pendingRateCmd = null;
        // Offline, the command is kept in pendingRateCmd and a connection is started.
        // onConnectedWithServer resends it only while the current action's offer is a provider for
        // which isGrowAdProvider is true.
        if(!appConnectedWithServer) {
            pendingRateCmd = getNewOfferConversatingionRateCmd;
            TZLog.i(TAG, "getOfferConversionRate, try to connected with edge server, connect status:" + AppConnectionManager.getInstance().getConnectionStatus());
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    TZLog.i(TAG, "getOfferConversionRate, app is in background:" + DTApplication.getInstance().isAppInBackground());
                    if (DTApplication.getInstance().isAppInBackground()) {
                        AppConnectionManager.getInstance().setNeedLogin(false);
                    }
                    DTApplication.startConnect();
                }
            });
        } else {
            requestOfferConversionRate(getNewOfferConversatingionRateCmd);
        }
    }

    /**
     * Maps a pushed record onto the server's offer info. The country code comes from the value
     * stored by the server, unlike the wall variant below, which reads the device context.
     */
    private DTNewOfferInfo toNewOfferInfo(NewOfferRecord OfferData) {
        DTNewOfferInfo newOfferInfo = new DTNewOfferInfo();

        newOfferInfo.adProviderId = OfferData.getAdType();
        String countryCode = String.valueOf(SharedPreferencesUtil.getCountryCodeFromServer());
        newOfferInfo.countryCode = countryCode;
        newOfferInfo.md5Name = OfferData.getMd5();
        newOfferInfo.offerName = OfferData.getOfferName();
        newOfferInfo.offerType = OfferData.getOfferType();
        return newOfferInfo;
    }

    /**
     * Maps a wall entry onto the server's offer info. The country code comes from DTSystemContext
     * here, not from the server-stored value used for pushed records.
     */
    private DTNewOfferInfo toNewOfferInfoFromWall(DTSuperOfferWallObject superOfferItem) {
        DTNewOfferInfo dtNewOfferInfo = new DTNewOfferInfo();

        dtNewOfferInfo.adProviderId = superOfferItem.getAdProviderType();
        dtNewOfferInfo.countryCode = String.valueOf(DTSystemContext.getCountryCode());
        String md5Name = superOfferItem.getMd5Name();
        // When the wall entry has no md5, one is computed from its normalised name, so the server
        // always receives an md5.
        dtNewOfferInfo.md5Name = (md5Name == null || md5Name.isEmpty()) ? SuperOfferwallUtils.computeMd5(SuperOfferwallUtils.normalizeOfferName(superOfferItem.getName())) : md5Name;
        dtNewOfferInfo.offerName = superOfferItem.getName();
        dtNewOfferInfo.offerType = superOfferItem.getOffertype();
        return dtNewOfferInfo;
    }

    /**
     * Starts the 30 s reply timer before sending, so a reply that never comes still ends the check
     * through the timeout path.
     */
    private void requestOfferConversionRate(DTGetNewOfferConversationRateCmd getNewOfferConversatingionRateCmd) {
        TZLog.i(TAG, "getOfferConversionRate, cmd info:" + getNewOfferConversatingionRateCmd.toString());
        createConversionRateTimer();
        TpClient.getInstance().getNewOfferConversationRate(getNewOfferConversatingionRateCmd);
    }

    /**
     * Handles the conversion-rate reply. It stops the timeout, resets the retry count and the
     * queued request, then either shows the offer or rejects it according to the returned rates.
     */
    public void onOfferConversationRateReceived(DTGetNewOfferConversationRateResponse response) {
        destroyConversionRateTimer();
        TZLog.i(TAG, "onGetOfferConversationRate, response:" + response.toString());
        conversionRetryCount = 0;
        pendingRateCmd = null;
        int errCode = response.getErrCode();
        // Tag 1100 means the rates were asked for the pushed offer in its own provider. Any other
        // tag is treated as the other-provider lookup, whose failure also falls back to queued or
        // super offer wall offers.
        boolean selfProviderRate = response.getCommandTag() == 1100;
        TZLog.i(TAG, "onGetOfferConversationRate, selfProviderRate:" + selfProviderRate);
        if(errCode == 0) {
            ArrayList offerConversationRateList = response.offerConversationRateList;
            // An empty successful reply counts as an invalid offer, and the action is dropped
            // after its invalid handler runs.
            if(offerConversationRateList == null || offerConversationRateList.size() == 0) {
                TZLog.i(TAG, "onGetOfferConversationRate, return offer list is null, return");
                if (currentAction != null) {
                    if(selfProviderRate) {
                        currentAction.handleInvalidOffer();
                    } else {
                        currentAction.handleInvalidOfferAndFallback();
                    }
                    currentAction = null;
                }
                return;
            }

            // Chooses the entry with a positive rate and the latest last-click time. The
            // comparison is strict and starts from 0, so entries never clicked are never chosen
            // and ties keep the earlier entry. Example: (0.3, 100), (0.5, 200), (0, 300) picks the
            // 0.5 entry.
            long lastClickTime = 0;
            DTNewOfferConversationRate bestOfferInfo = null;
            for (Object item : offerConversationRateList) {
                DTNewOfferConversationRate offerInfo = (DTNewOfferConversationRate) item;
                float conversationRate = offerInfo.conversationRate;
                long clickTime = offerInfo.lastClickTime;
                TZLog.i(TAG, "onGetOfferConversationRate, adType:" + offerInfo.adProviderId + "; offerName:" + offerInfo.offerName + "; rate:" + offerInfo.conversationRate + "; lastClickTime:" + offerInfo.lastClickTime + "; md5:" + offerInfo.md5Name);
                if(conversationRate > 0.0F && clickTime > lastClickTime) {
                    lastClickTime = clickTime;
                    bestOfferInfo = offerInfo;
                }
            }
            DTNewOfferConversationRate targetOfferInfo = bestOfferInfo;
            TZLog.d(TAG, "onGetOfferConversationRate, targetOfferInfo:" + targetOfferInfo);
            TZLog.d(TAG, "onGetOfferConversationRate, mCurrentNewOfferAction:" + currentAction);
            if (targetOfferInfo == null) {
                if (currentAction != null) {
                    if(selfProviderRate) {
                        currentAction.handleInvalidOffer();
                        GaTracker.getInstance().sendRoutedEvent("new_offer_push", "new_offer_self_provider_invalid_rate", null, 0L);
                    } else {
                        currentAction.handleInvalidOfferAndFallback();
                    }
                    currentAction = null;
                }
            } else {
                if (currentAction != null) {
                    // The chosen entry's rate must still be at least 0.25. The offer shown is
                    // rebuilt from the action's stored wall entry, not from the reply, so its push
                    // time becomes the current time and its message id 0.
                    if(isConversionRateValid(targetOfferInfo.conversationRate)) {
                        TZLog.d(TAG, "onGetOfferConversationRate, conversionRate is valid, continue");
                        DTSuperOfferWallObject targetOffer = currentAction.getSuperOfferWallObject();
                        NewOfferRecord offerData = createOfferFromWall(targetOffer);
                        currentAction.processNewOffer(offerData, targetOffer);

                        currentAction = null;
                    } else {
                        TZLog.d(TAG, "onGetOfferConversationRate, conversionRate is invalid, cancel");
                        if(selfProviderRate) {
                            currentAction.handleInvalidOffer();
                        } else {
                            currentAction.handleInvalidOfferAndFallback();
                        }
                    }
                }
            }

        } else if(errCode == 1) {
            // Error codes 1 and 3 drop the action without calling its invalid handler. Other
            // non-zero codes leave currentAction and its timers as they are.
            TZLog.i(TAG, "onGetOfferVonversionRate, Parameters Invalid, errorCode:" + errCode);
            currentAction = null;
        } else if(errCode == 3) {
            TZLog.i(TAG, "onGetOfferVonversionRate, Invalid Token, errorCode:" + errCode);
            currentAction = null;
        }
    }

    /**
     * Posts the offer-detail request for the current action on the background thread. It runs only
     * for providers where isGrowAdProvider is false and only once per action. The 2 s delay
     * rechecks currentAction, so an action that ended meanwhile sends nothing.
     */
    public void notifyAdServerPrepareAd() {
        TZLog.i(TAG, "onNotifyAdServerPrepareAd");

        SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "onNotifyAdServerPrepareAd run in runnalbe");
                NewOfferAction offer = currentAction;
                if(offer == null) {
                    TZLog.i(TAG, "onNotifyAdServerPrepareAd, new offer action is null, return");
                    return;
                }

                NewOfferRecord offerData = offer.getOfferData();
                if (offerData != null) {
                    TZLog.i(TAG, "onNotifyAdServerPrepareAd, offerName:" + offerData.getOfferName() + ", adProviderType:" + offerData.getAdType() + ", requestFromServer:" + offer.isRequestedFromServer());
                    // Setting requestedFromServer and the retry count here means
                    // onConnectedWithServer will not ask again. It also means
                    // handleNewOfferResponse will not retry after a failed reply, because its
                    // retry needs a count below 1.
                    if(!SuperOfferwallUtils.isGrowAdProvider(offerData.getAdType())
                            && !offer.isRequestedFromServer()) {
                        offer.setRequestedFromServer(true);
                        offer.incrementRetryCount();
                        SuperOfferwallMgr.getInstance().postDelayedOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                if(currentAction != null){
                                    SuperOfferwallMgr.getInstance().getNewOfferDetailInfo(offerData.getAdType(), offerData.getOfferName(), offerData.getOfferType(), 0, 0);
                                }
                            }
                        }, 2000L);
                    }
                }
            }
        });
    }

    /**
     * Arms the 30 s detail timer before asking SuperOfferwallMgr to prepare the offer wall, so a
     * missing reply falls back to the local-provider check.
     */
    private void notifyAdServerPrepareOfferData(NewOfferRecord offerData) {
        if(offerData == null) {
            return;
        }
        TZLog.i(TAG, "notifyAdServerPrepardOfferData");
        createOfferDetailTimer(offerData);
        SuperOfferwallMgr.getInstance().notifyAdServerPrepareOfferwall();
    }

    /**
     * Moves the detail reply onto the background thread, where the other offer checks run.
     */
    public void onNewOfferDetailReceived(DTGetNewOfferDetailInfoResponse newOfferDetailInfoResponse) {
        SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                handleNewOfferResponse(newOfferDetailInfoResponse);
            }
        });
    }

    /**
     * Handles the offer-detail reply. It stops the detail timer and may close a connection opened
     * only for this check. Then it retries, falls back to local providers, or shows or rejects the
     * offer by its rate and reward.
     */
    private void handleNewOfferResponse(DTGetNewOfferDetailInfoResponse newOfferDetailInfoResponse) {
        if (newOfferDetailInfoResponse == null) {
            return;
        }

        TZLog.i(TAG, "handleNewOfferResponse, response:" + newOfferDetailInfoResponse.toString());

        destroyDetailTimer();
        checkIfNeedDisconnectWithServer();

        int errorCode = newOfferDetailInfoResponse.getErrCode();

        DTAdOfferInfo adOfferInfo = newOfferDetailInfoResponse.adOfferInfo;
        // A non-zero error, a missing offer or a provider id of 0 or less counts as a failed
        // fetch.
        if(errorCode != 0
            || adOfferInfo == null
            || adOfferInfo.adProviderId <= 0) {
            TZLog.e(TAG, "handleNewOfferResponse new offer info can't fetched retry times ");
            if (currentAction != null) {
                TZLog.i(TAG, "handleNewOfferResponse try get new offer tiems " + currentAction.getRetryCount());
                // Only one retry, and only while the retry count is 0. After the increment the
                // delay is 1 × 2000 ms. The retry always asks with offer type 1 rather than the
                // record's own type.
                if (currentAction.getRetryCount() < 1) {
                    currentAction.incrementRetryCount();
                    SuperOfferwallMgr.getInstance().postDelayedOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            if(currentAction != null && currentAction.getOfferData() != null) {
                                SuperOfferwallMgr.getInstance().getNewOfferDetailInfo(currentAction.getOfferData().getAdType(), currentAction.getOfferData().getOfferName(), 1, 0, 0);
                            }
                        }
                    }, currentAction.getRetryCount() * 2000);
                } else {
                    TZLog.i(TAG, "handleNewOfferResponse try to find it in local ad provider");
                    destroyDetailTimer();
                    // After the retry is used up, the offer is looked up in locally known
                    // providers, the action is cleared and the connection may be closed.
                    currentAction.handleLocalOffer();
                    currentAction = null;
                    checkIfNeedDisconnectWithServer();
                }
            } else {
                TZLog.i(TAG, "handleNewOfferResponse current processing new offer data is null");
            }
        } else {
            NewOfferAction offer = currentAction;
            if(offer == null) {
                return;
            }
            NewOfferRecord OfferData = offer.getOfferData();
            // With no record on the action, offer type 1 is assumed when building the wall entry.
            int offerType = (OfferData == null) ? 1 : OfferData.getOfferType();

            TZLog.i(TAG, "handleNewOfferResponse, offer info, name:" + adOfferInfo.offerName + "; rate:" + adOfferInfo.cRate + "; reward:" + adOfferInfo.amount);
            // Needs a rate of at least 0.25 and a reward of at least 6. Example: rate 0.25 with
            // reward 5.9 is rejected, and the action's invalid handler decides what happens next.
            if (isConversionRateValid(adOfferInfo.cRate)
                    && isRewardValid(adOfferInfo.amount)) {
                TZLog.i(TAG, "handleNewOfferResponse, valid offer");
                DTSuperOfferWallObject superOfferWallObject = SuperOfferwallUtils.createSuperOfferWallObject(adOfferInfo, offerType);
                offer.processNewOffer(offer.getOfferData(), superOfferWallObject);
                currentAction = null;
            } else {
                TZLog.i(TAG, "handleNewOfferResponse, invalid offer");
                offer.handleInvalidOffer();
            }
        }
    }

    /**
     * Schedules the popup revalidation alarm five minutes out, plus a per-user offset of 0–299 s
     * so devices don't all fire together. Example: a user id of 123456 gives 123456 % 300 = 156 s,
     * so the alarm fires 7 min 36 s from now.
     */
    public void createAlarmForCheckOfferValid(Context context) {
        TZLog.i(TAG, "createAlarmForCheckOfferValid start");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 5);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(calendar.getTime());
        TZLog.i(TAG, "createAlarmForCheckOfferValid, standard time:" + dateString);

        String userId = DtAppInfo.getInstance().getUserIdValue();
        int randomSeconds = randomSecondsWithinFiveMinutes(userId);
        calendar.add(Calendar.SECOND, randomSeconds);

        TZLog.i(TAG, "createAlarmForCheckOfferValid, randomSecond:" + randomSeconds);

        dateString = formatter.format(calendar.getTime());
        TZLog.i(TAG, "createAlarmForCheckOfferValid, next time:" + dateString);

        // The "valid" action gives this alarm its own PendingIntent, separate from the
        // cached-offer alarm.
        Intent intent = new Intent(context, HandleCachedNewOfferService.class);
        intent.setAction("newoff.handle.valid");
        PendingIntent pendingIntent = createServicePendingIntent(intent);

        boolean isNextTimeIntoToday = isInTodayTimeZone(calendar.getTimeInMillis());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first makes sure only one revalidation alarm is pending.
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        TZLog.i(TAG, "createAlarmForCheckOfferValid end");
    }

    /**
     * Schedules the reactivation check ten minutes out, but only while a reactivate offer is
     * stored. Example: called at 21:55, the target 22:05 falls outside the 8:00–22:00 window, so
     * no alarm is set and the offer waits for another trigger.
     */
    public void createAlarmForCheckOfferReactivate(Context context) {
        NewOfferRecord newOffer = getReactivateOffer();
        if(newOffer == null) {
            return;
        }
        TZLog.i(TAG, "createAlarmForCheckOfferReactivate start");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 10);

        long nextTime = calendar.getTimeInMillis();
        boolean isNextTimeIntoToday = isInTodayTimeZone(nextTime);
        if(isNextTimeIntoToday) {
            Intent intent = new Intent(context, HandleCachedNewOfferService.class);
            intent.setAction("newoff.handle.reactivate");
            PendingIntent pendingIntent = createServicePendingIntent(intent);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            TZLog.i(TAG, "createAlarmForCheckOfferReactivate end");
        }
    }

    /**
     * All three popup accessors lock the manager itself, the same monitor used for the handling
     * offer.
     */
    public void setPopupOffer(final NewOfferRecord offerData) {
        synchronized (this) {
            popupOffer = offerData;
        }
    }

    public NewOfferRecord getPopupOffer() {
        synchronized (this) {
            return popupOffer;
        }
    }

    public void resetPopupNewOfferData() {
        synchronized (this) {
            TZLog.i(TAG, "resetPopupNewOfferData");
            popupOffer = null;
        }
    }

    /**
     * Alarm and screen-on handler that rechecks the offer in the visible popup. Without a network
     * connection, or while another check runs, it reschedules itself five minutes out. With no
     * popup it ends.
     */
    public void handlePopupNewOfferValid() {
        TZLog.i(TAG, "handlePopopNewOfferValid");
        if(!DTApplication.getInstance().getNetworkMonitor().isNetworkConnected()) {
            createAlarmForCheckOfferValid(appContext);
            return;
        }

        NewOfferRecord offer = null;
        synchronized (this) {
            offer = popupOffer;
            if(offer == null) {
                return;
            }
        }

        if(currentAction != null) {
            createAlarmForCheckOfferValid(appContext);
            return;
        }

        // The cached flag lets a failed recheck store the offer for reactivation when no other
        // provider has it.
        currentAction =
            new PopupOfferAction(offer);
        currentAction.setCachedFlag(true);
        TZLog.i(TAG, "handlePopopNewOfferValid, offerName:" + offer.getOfferName() + ", adProviderType:" + offer.getAdType());
        currentAction.beginCheckOffer();
    }

    /**
     * Alarm handler for an offer that earlier failed in every provider. With none stored, the
     * screen-on reactivation receiver is removed. While another check runs, it reschedules for ten
     * minutes later.
     */
    public void handleReactivateOffer() {
        TZLog.d(TAG, "handleReactivateOffer");
        NewOfferRecord offer = getReactivateOffer();
        if(offer == null) {
            TZLog.i(TAG, "handleReactiveOffer, no offer which warting for reactivating");
            unregisterScreenOnReactivateReceiver(appContext);
            return;
        }

        if(currentAction != null) {
            TZLog.d(TAG, "handleReactivateOffer, has new offer action, waiting for next choice.");
            createAlarmForCheckOfferReactivate(appContext);
            return;
        }

        currentAction = new ReactivateOfferAction(offer);
        currentAction.beginCheckOffer();
    }

    /**
     * Listens for the super offer wall refresh broadcast that completes a second-offer search. A
     * new receiver is created on each call.
     */
    private void registerSuperRefreshReceiver() {
        TZLog.i(TAG, "registerSuperofferwallRefreshReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.REFRESH_SUPEROFFERWALL);
        superOfferwallRefreshReceiver = new SuperOfferwallRefreshReceiver();
        DTApplication.getInstance().registerReceiver(superOfferwallRefreshReceiver, filter);
    }

    /**
     * Failures from unregistering are swallowed; the field is cleared only after a successful
     * unregister.
     */
    private void unregisterSuperRefreshReceiver() {
        TZLog.i(TAG, "unRegisterSuperofferwallRefreshReceiver");
        try {
            if (superOfferwallRefreshReceiver != null) {
                DTApplication.getInstance().unregisterReceiver(superOfferwallRefreshReceiver);
                superOfferwallRefreshReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The handling offer is the one last shown, persisted in NewOfferStorage so the screen and
     * launch receivers can resume it; passing null clears it.
     */
    public void setCachedHandlingOffer(final NewOfferRecord offerData) {
        synchronized (this) {
            NewOfferStorage.getInstance().updateHandlingNewOffer(offerData);
        }
    }

    /**
     * Stores or clears (with null) the offer awaiting reactivation, under the lock monitor.
     */
    public void addReactivateOffer(NewOfferRecord offerData) {
        synchronized (lock) {
            NewOfferStorage.getInstance().setReactivateNewOffer(offerData);
        }
    }

    public NewOfferRecord getHandlingOffer() {
        synchronized (this) {
            NewOfferRecord offerData = NewOfferStorage.getInstance().getHandlingNewOffer();
            return offerData;
        }
    }

    public NewOfferRecord getReactivateOffer() {
        synchronized (lock) {
            return NewOfferStorage.getInstance().getReactivateNewOffer();
        }
    }

    // Derives a per-user offset in seconds within the given number of minutes from a numeric seed.
    private int computeRandomSeconds(String seedValue, int unitMinutes) {
        int unitSeconds = unitMinutes * 60;
        int randomSeconds = 0;
        try {
            // A null or non-numeric seed throws inside the try and yields 0. Example: seed
            // "123456" with 60 minutes gives 123456 % 3600 = 1056 s; a negative number gives a
            // negative offset.
            long longUserId = Long.valueOf(seedValue) % unitSeconds;
            randomSeconds = (int)longUserId;
        } catch(Exception exp) {
            randomSeconds = 0;
        }
        return randomSeconds;
    }

    /**
     * Range 0–299 s for numeric non-negative seeds.
     */
    private int randomSecondsWithinFiveMinutes(String seedValue) {
        return computeRandomSeconds(seedValue, 5);
    }

    /**
     * Range 0–3599 s for numeric non-negative seeds, added to the 8:00 start times.
     */
    private int randomSecondsWithinHour(String seedValue) {
        return computeRandomSeconds(seedValue, 60);
    }

    /**
     * Closes a connection opened only for an offer check. The check is online, with needLogin
     * false and the app in the background. It sets needLogin back to true, undoing the
     * setNeedLogin(false) done before startConnect in the background paths.
     */
    private void checkIfNeedDisconnectWithServer() {
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                AppConnectionManager.ConnectionStatus status = AppConnectionManager.getInstance().getConnectionStatus();
                boolean isNeedLogin = AppConnectionManager.getInstance().isNeedLogin();
                boolean isBackground = DTApplication.getInstance().isAppInBackground();
                TZLog.i(TAG, "checkIfNeedDisconnectedWithServer, state:" + status + ", needLogin:" + isNeedLogin + ", isBackground:" + isBackground);
                if(AppConnectionManager.getInstance().isOnline() && !AppConnectionManager.getInstance().isNeedLogin() && DTApplication.getInstance().isAppInBackground()) {
                    Connector.INSTANCE.disconnect();
                    AppConnectionManager.getInstance().setNeedLogin(true);
                }
            }
        });
    }

    /**
     * Registered after an offer was shown but the user could not see a popup. It retries the
     * handling offer on the next screen-off while on Wi-Fi, or when Wi-Fi arrives while the phone
     * is idle, and only inside today's window.
     */
    public class ScreenActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            TZLog.i(TAG, "screenActionReceiver, onReceive");
            if (intent == null || intent.getAction() == null) {
                return;
            }

            // Outside 8:00–22:00 the receiver removes itself; the next day's flow has to register
            // it again.
            boolean inTimezone = isInTodayTimeZone(System.currentTimeMillis());
            if(!inTimezone) {
                TZLog.i(TAG, "screenActionReceiver, onReceive, not in timezone");
                unregisterScreenActionReceiver(context);
                return;
            }

            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                TZLog.i(TAG, "ScreenActionReceiver, screen off");
                boolean isWifi = isWifiNetwork();
                if (isWifi) {
                    TZLog.i(TAG, "screenActionReceiver, onReceive, screen changed to off, and in Wifi NetWork");
                    // A popup already on screen means the offer is visible, so no recheck is
                    // started.
                    if (getPopupOffer() != null) {
                        TZLog.i(TAG, "screenActionReceiver, onReceive, popup dialog is showing");
                        return;
                    }
                    SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            handleScreenActionOffer(context);
                        }
                    });
                }
            } else if (BroadcastAction.NETWORK_CHANGED_TO_WIFI.equals(intent.getAction())) {
                TZLog.i(TAG, "ScreenActionReceiver, network change to wifi");
                // The Wi-Fi branch acts only when the phone is not in use. A foreground Wi-Fi
                // change is handled by LaunchAppReceiver instead.
                boolean isUsingPhone = ToolsForAll.isUsingPhone(context);
                if (!isUsingPhone) {
                    TZLog.i(TAG, "screenActionReceiver, onReceive, changed to Wifi NetWork, and screen is off");
                    SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            handleScreenActionOffer(context);
                        }
                    });
                }
            }
        }
    }

    /**
     * Schedules the given alarm for today's 8:00 plus a per-user offset within an hour. Example:
     * seed 123456 gives 1056 s, so the alarm is at 08:17:36. Callers use it when a push arrives
     * before the window opens.
     */
    private void startAlarmForTodayTimeZone(Context context, PendingIntent pendingIntent) {
        TZLog.i(TAG, "startAlarmForTodayTimeZone");
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 8, 0, 0);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(calendar.getTime());
        TZLog.i(TAG, "startAlarmForTodayTimeZone, standard time:" + dateString);

        String userId = DtAppInfo.getInstance().getUserIdValue();
        int randomSeconds = randomSecondsWithinHour(userId);
        calendar.add(Calendar.SECOND, randomSeconds);

        TZLog.i(TAG, "startAlarmForTodayTimeZone, randomSecond:" + randomSeconds);

        dateString = formatter.format(calendar.getTime());
        TZLog.i(TAG, "startAlarmForTodayTimeZone, next time:" + dateString);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Reschedules the given alarm ten minutes out, moving it to the next day's window when that
     * time would fall outside today's. Example: called at 06:00, 06:10 is before 8:00 and not
     * inside the window, so the alarm goes to tomorrow 8:00 plus the offset, not today's.
     */
    public void startRepeatAlarmForTodayTimeZone(Context context, PendingIntent pendingIntence) {
        TZLog.d(TAG, "startRepeatAlarmForTodayTimeZone");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 10);

        long nextTime = calendar.getTimeInMillis();
        boolean isNextTimeInTimezone = isInTodayTimeZone(nextTime);
        if(!isNextTimeInTimezone) {
            startAlarmForNextTimeZone(context, pendingIntence);
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntence);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntence);
    }

    /**
     * Always targets tomorrow's 8:00 plus the per-user offset within an hour, even when called
     * before today's window has opened.
     */
    private void startAlarmForNextTimeZone(Context context, PendingIntent pendingIntent) {
        TZLog.i(TAG, "startAlarmForNextTimeZone");
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 8, 0, 0);

        // Adding to DAY_OF_YEAR rolls the month and year correctly, so 31 December becomes 1
        // January.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(calendar.getTime());
        TZLog.i(TAG, "startAlarmForNextTimeZone, standard time:" + dateString);

        String userId = DtAppInfo.getInstance().getUserIdValue();
        int randomSeconds = randomSecondsWithinHour(userId);
        calendar.add(Calendar.SECOND, randomSeconds);

        TZLog.i(TAG, "startAlarmForNextTimeZone, randomSecond:" + randomSeconds);

        dateString = formatter.format(calendar.getTime());
        TZLog.i(TAG, "startAlarmForNextTimeZone, next time:" + dateString);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Unregisters any earlier instance first, so repeated calls never leave two receivers alive.
     * One receiver object is registered for two filters, and one unregister removes both.
     */
    private void registerLaunchAppReceiver(Context context) {
        TZLog.d(TAG, "registerLaunchAppReceiver");
        unregisterLaunchAppReceiver(context);
        launchAppReceiver = new LaunchAppReceiver();
        IntentFilter screenOffIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        Android13ToolsKt.registerReceiver(context, launchAppReceiver, screenOffIntentFilter);
        IntentFilter networkChangeIntentFilter = new IntentFilter(BroadcastAction.NETWORK_CHANGED_TO_WIFI);
        Android13ToolsKt.registerReceiver(context, launchAppReceiver, networkChangeIntentFilter);
    }

    /**
     * Same replace-then-register pattern as the launch receiver, for screen-off and Wi-Fi changes.
     */
    private void registerScreenActionReceiver(Context context) {
        TZLog.d(TAG, "registerScreenActionReceiver");
        unregisterScreenActionReceiver(context);
        screenActionReceiver = new ScreenActionReceiver();
        IntentFilter screenOffIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        Android13ToolsKt.registerReceiver(context, screenActionReceiver, screenOffIntentFilter);
        IntentFilter networkChangeIntentFilter = new IntentFilter(BroadcastAction.NETWORK_CHANGED_TO_WIFI);
        Android13ToolsKt.registerReceiver(context, screenActionReceiver, networkChangeIntentFilter);
    }

    /**
     * Removal is best effort: an exception, for example when the receiver was already
     * unregistered, is ignored.
     */
    private void unregisterLaunchAppReceiver(Context context) {
        TZLog.d(TAG, "unregisterLaunchAppReceiver");
        try {
            if(launchAppReceiver != null) {
                context.unregisterReceiver(launchAppReceiver);
                launchAppReceiver = null;
            }
        } catch (Exception exp) {

        }
    }

    private void unregisterScreenActionReceiver(Context context) {
        TZLog.d(TAG, "unregisterScreenActionReceiver");
        try {
            if(screenActionReceiver != null) {
                context.unregisterReceiver(screenActionReceiver);
                screenActionReceiver = null;
            }
        } catch (Exception exp) {

        }
    }

    private void unregisterScreenOnReceiver(Context context) {
        TZLog.d(TAG, "unregisterScreenOnReceiver");
        try {
            if(screenOnReceiver != null) {
                context.unregisterReceiver(screenOnReceiver);
                screenOnReceiver = null;
            }
        } catch (Exception exp) {

        }
    }

    private void unregisterScreenOnReactivateReceiver(Context context) {
        TZLog.d(TAG, "unregisterScreenOnReceiverForNewOfferReactivate");
        try {
            if(screenOnReactivateReceiver != null) {
                context.unregisterReceiver(screenOnReactivateReceiver);
                screenOnReactivateReceiver = null;
            }
        } catch (Exception exp) {

        }
    }

    /**
     * Registers a fresh screen-on receiver that revalidates the visible popup.
     */
    private void registerScreenOnReceiver(Context context) {
        TZLog.d(TAG, "registerScreenOnReceiver");
        unregisterScreenOnReceiver(context);
        screenOnReceiver = new ScreenOnReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        Android13ToolsKt.registerReceiver(context, screenOnReceiver, intentFilter);
    }

    /**
     * Registers the screen-on receiver that ends the reactivation wait for the stored offer.
     */
    private void registerScreenOnReceiverForNewOfferReactivate(Context context) {
        TZLog.d(TAG, "registerScreenOnReceiverForNewOfferReactivate");
        unregisterScreenOnReactivateReceiver(context);
        screenOnReactivateReceiver = new ScreenOnReactivateReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        Android13ToolsKt.registerReceiver(context, screenOnReactivateReceiver, intentFilter);
    }


    /**
     * True only in state 2, between today's 8:00 and 22:00.
     */
    private boolean isInTodayTimeZone(long timeMillis) {
        int state = getTimeZonePeriod(timeMillis);
        return state == 2;
    }

    private boolean isAfterTimeZone(long timeMillis) {
        int state = getTimeZonePeriod(timeMillis);
        return state == 3;
    }

    private boolean isBeforeTimeZone(long timeMillis) {
        int state = getTimeZonePeriod(timeMillis);
        return state == 1;
    }

    // Returns 1 before today's 8:00, 2 between 8:00 and 22:00, 3 otherwise.
    private int getTimeZonePeriod(long timeMillis) {
        // Both bounds are built from today's date, not from the date of timeMillis. A time on any
        // other day is therefore compared with today's window: yesterday at noon returns 1,
        // tomorrow at noon returns 3.
        Calendar beginCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        int year = beginCalendar.get(Calendar.YEAR);
        int month = beginCalendar.get(Calendar.MONTH);
        int day = beginCalendar.get(Calendar.DATE);
        beginCalendar.set(year,
                month,
                day,
                8,
                0,
                0);

        endCalendar.set(endCalendar.get(Calendar.YEAR),
                endCalendar.get(Calendar.MONTH),
                endCalendar.get(Calendar.DATE),
                22,
                0,
                0);

        // Example for today: 07:30 → 1, 15:00 → 2, 23:00 → 3.
        Date nowTime = new Date(timeMillis);
        Date startTime = new Date(beginCalendar.getTimeInMillis());
        Date endTime = new Date(endCalendar.getTimeInMillis());

        boolean isBefore = startTime.after(nowTime);
        if (isBefore) {
            return 1;
        }

        // Both comparisons are strict, so a time exactly equal to either bound returns 3.
        boolean isBetween = startTime.before(nowTime) && endTime.after(nowTime);
        if (isBetween) {
            return 2;
        }
        return 3;
    }

    /**
     * Compares against the exact string "WIFI" returned by DTSystemContext.
     */
    private boolean isWifiNetwork() {
        String networkTypeDesc = DTSystemContext.getNetworkTypeDesc();
        return "WIFI".equals(networkTypeDesc);
    }

    /**
     * Reads the session start time, which showNotification sets when a notification is posted. A
     * notification today inside the window therefore blocks a second pushed offer until tomorrow.
     */
    private boolean isNewOfferPushShowedToday() {
        long lastNewOfferPushShowTime = DtAppInfo.getInstance().getSessionStartTime();
        return isInTodayTimeZone(lastNewOfferPushShowTime);
    }

    /**
     * Runs synchronously on the caller's thread. The new offer is placed ahead of the stored ones,
     * so handleCachedNewOffer, which takes index 0, processes the newest push first. Duplicate
     * names are not filtered.
     */
    private void cacheNewOfferInBackground(final Context context, final NewOfferRecord offerData) {
        TZLog.i(TAG, "cacheNewOfferInBackgroud, cache new offer");
        ArrayList newOfferList = new ArrayList();
        newOfferList.add(offerData);

        ArrayList cachedNewOfferList = NewOfferStorage.getInstance().getCachedNewOfferList();
        if (cachedNewOfferList != null && cachedNewOfferList.size() > 0) {
            newOfferList.addAll(cachedNewOfferList);
        }
        NewOfferStorage.getInstance().updateCachedNewOfferList(newOfferList);
    }

    /**
     * Launch-time recheck of the handling offer. It shows at most one in-app popup per window,
     * judged by the last poll time that a shown popup records. Any Throwable is swallowed, so a
     * launch never fails here.
     */
    public void handleNewOfferAfterLaunchApp() {
        TZLog.d(TAG, "handleNewOfferAfterLaunchApp");
        try {
            // An action in flight is kept, unless its record is null, in which case it is dropped
            // and the launch still does nothing else.
            if(currentAction != null) {
                if(currentAction.getOfferData() != null) {
                    TZLog.i(TAG, "handleNewOfferAfterLaunchApp, current new offer action is not null, offerName:" + currentAction.getOfferData().getOfferName() + ", adType:" + currentAction.getOfferData().getAdType());
                } else {
                    TZLog.i(TAG, "handleNewOfferAfterLaunchApp, current new offer action is not null, handlingOfferData is null");
                    currentAction = null;
                }
                return;
            }

            NewOfferRecord offerRecord = getHandlingOffer();
            if (offerRecord == null) {
                unregisterLaunchAppReceiver(appContext);
                TZLog.d(TAG, "handleNewOfferAfterLaunchApp, handlingNewOffer is null");
                return;
            }

            // The stale notification is cancelled before the offer is rechecked; a successful
            // recheck posts a fresh one.
            if (notificationManager != null) {
                notificationManager.cancel(100);
            }

            String lastPollString = ToolsForTime.getTimeAsString(DtAppInfo.getInstance().getLastPollTime());
            TZLog.d(TAG, "last show time:" + lastPollString);

            // Runs only when no popup was recorded inside today's window and the current time is
            // inside it. Otherwise the handling offer is forgotten and the launch receiver
            // removed.
            if (!isInTodayTimeZone(DtAppInfo.getInstance().getLastPollTime()) && isInTodayTimeZone(System.currentTimeMillis())) {
                TZLog.i(TAG, "handleNewOfferAfterLaunchApp, offerName:" + offerRecord.getOfferName() + ", adProviderType:" + offerRecord.getAdType());

                currentAction = new AfterLaunchOfferAction(offerRecord);
                currentAction.beginCheckOffer();
            } else {
                TZLog.d(TAG, "handleNewOfferAfterLaunchApp, is showd in today timezone");
                unregisterLaunchAppReceiver(appContext);
                setCachedHandlingOffer(null);
            }
        } catch (Throwable e) {
            
        }
    }

    /**
     * Posts cancelNewOffer onto the background thread.
     */
    public void cancelNewOfferInBackground(final String offerName) {
        TZLog.i(TAG, "cancelNewOfferInBackgroud, offerName:" + offerName);
        SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                cancelNewOffer(offerName);
            }
        });
    }

    /**
     * Removes every trace of the named offer: the popup and its notification, the handling offer,
     * and matching entries in the cached list. offerName must be non-null, because equals is
     * called on it.
     */
    public void cancelNewOffer(String offerName) {
        TZLog.i(TAG, "cancelNewOffer, offerName:" + offerName);
        NewOfferManager manager = NewOfferManager.getInstance();
        OfferData popupOfferData = manager.getPopupOffer();
        // A popup match also clears the handling offer and the notification, since they describe
        // the same shown offer.
        if(popupOfferData != null && offerName.equals(popupOfferData.getOfferName())) {
            FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigViewNewOffer");
            resetPopupNewOfferData();
            setCachedHandlingOffer(null);

            if (notificationManager != null) {
                notificationManager.cancel(100);
            }
        }
        OfferData handlingOfferData = NewOfferStorage.getInstance().getHandlingNewOffer();
        if(handlingOfferData != null && offerName.equals(handlingOfferData.getOfferName())) {
            setCachedHandlingOffer(null);
            if (notificationManager != null) {
                notificationManager.cancel(100);
            }
        }

        // All cached entries with the given name are dropped, not just the first.
        ArrayList<NewOfferRecord> cachedNewOfferList = NewOfferStorage.getInstance().getCachedNewOfferList();
        if (cachedNewOfferList == null || cachedNewOfferList.size() == 0) {
            TZLog.d(TAG, "cancelNewOffer, no cached new offer");
            return;
        }

        TZLog.d(TAG, "cancelNewOffer, old cached new offer list size:" + cachedNewOfferList.size());
        ArrayList newCachedNewOfferList = new ArrayList();
        for (NewOfferRecord offerData : cachedNewOfferList) {
            TZLog.d(TAG, "cancelNewOffer, old cached offer name:" + offerData.getOfferName());
            if (offerName.equals(offerData.getOfferName())) {
                TZLog.d(TAG, "cancelNewOffer, matched:" + offerData.getOfferName());
            } else {
                newCachedNewOfferList.add(offerData);
            }
        }
        TZLog.d(TAG, "cancelNewOffer, new cached new offer list size:" + newCachedNewOfferList.size());

        // Storage is rewritten only when at least one entry was removed.
        if (newCachedNewOfferList.size() < cachedNewOfferList.size()) {
            NewOfferStorage.getInstance().updateCachedNewOfferList(newCachedNewOfferList);
        }
    }

    /**
     * Takes the newest queued offer and checks it. shouldVibrate becomes the action's flag, which
     * ShowNewOfferRunnable receives as showPopup, so false also suppresses the popup.
     * currentAction is replaced without checking whether another action is in flight.
     */
    public void handleCachedNewOffer(final boolean shouldVibrate) {
        TZLog.i(TAG, "handleCachedNewOffer, should showDialog:" + shouldVibrate);

        // The reset is posted to the main thread, the thread where ShowNewOfferRunnable reads and
        // updates the counts.
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                offerRetryCounts.clear();
            }
        });

        final ArrayList<NewOfferRecord> cachedNewOfferList = NewOfferStorage.getInstance().getCachedNewOfferList();
        if (cachedNewOfferList == null || cachedNewOfferList.size() == 0) {
            TZLog.d(TAG, "handleCachedNewOffer, cachedNewOfferList is null, return");
            return;
        }

        TZLog.d(TAG, "handleCachedNewOffer, cachedNewOfferList size:" + cachedNewOfferList.size());

        // Index 0 is the most recently cached offer. The shortened list is written back before the
        // check starts, so a failed check moves on to the next entry instead of repeating this
        // one.
        final NewOfferRecord offerRecord = cachedNewOfferList.get(0);
        cachedNewOfferList.remove(offerRecord);

        SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                NewOfferStorage.getInstance().updateCachedNewOfferList(cachedNewOfferList);

                TZLog.d(TAG, "handleCachedNewOffer, will handle adType:" + offerRecord.getAdType() + "; offerName:" + offerRecord.getOfferName());
                // Cached offers run with the cached flag false, so a failure never adds them to
                // the reactivation store.
                currentAction = new CachedOfferAction(offerRecord);
                currentAction.setShouldVibrate(shouldVibrate);
                currentAction.setCachedFlag(false);
                currentAction.beginCheckOffer();
            }
        });
    }

    /**
     * Entry point for a pushed offer; the push time selects the path. Inside the window it is
     * shown, or queued for tomorrow if a notification was already shown today or a check is
     * running. Before the window it is queued for today's 8:00 alarm, and after it for tomorrow's.
     */
    public void handleNewOfferPush(Context context, NewOfferRecord offerRecord) {
        if (offerRecord != null) {
            String offerName = offerRecord.getOfferName();
            TZLog.i(TAG, "handleNewOfferPush, offerName:" + offerRecord.getOfferName() + "; offer provider:" + offerRecord.getAdType() + "; offerType:" + offerRecord.getOfferType());

            // The push time is compared with today's window. A push stamped yesterday therefore
            // counts as before the window and is queued for today's 8:00 alarm.
            boolean inTimezone = isInTodayTimeZone(offerRecord.getPushTime());
            if (inTimezone) {
                GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_in_timezone", offerName, 0L);

                boolean isToday = isNewOfferPushShowedToday();
                TZLog.i(TAG, "handleNewOfferPush, isNewOfferPushShowedToday:" + isToday);

                boolean showedFlag = currentAction != null;
                TZLog.i(TAG, "handleNewOfferPush, mCurrentNewOfferAction is not null:" + showedFlag);

                if (isToday || showedFlag) {
                    TZLog.i(TAG, "handleNewOfferPush, in time zone, but has showed, or currentNewOfferAction is not null, cache new offer");
                    cacheNewOfferInBackground(context, offerRecord);
                    GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_today_has_showed", offerName, 0L);

                    // Scheduling always replaces the single shared alarm, so only the latest
                    // schedule survives.
                    startAlarmForNextTimeZone(context, alarmPendingIntent);
                } else {
                    TZLog.i(TAG, "handleNewOfferPush, in time zone, has not showed, offerName:" + offerRecord.getOfferName() + ", adProviderType:" + offerRecord.getAdType());
                    // Popups are allowed for a live push, and the cached flag set in dealNewOffer
                    // lets a failed check store it for reactivation.
                    pendingPushCount = 0;
                    dealNewOffer(context, offerRecord, true);
                }
            } else {
                boolean beforTimeZone = isBeforeTimeZone(offerRecord.getPushTime());
                if (beforTimeZone) {
                    TZLog.i(TAG, "handleNewOfferPush, befor in time zone");
                    GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_befor_timezone", offerName, 0L);

                    cacheNewOfferInBackground(context, offerRecord);
                    startAlarmForTodayTimeZone(context, alarmPendingIntent);
                } else {
                    boolean afterTimezone = isAfterTimeZone(offerRecord.getPushTime());
                    if (afterTimezone) {
                        TZLog.i(TAG, "handleNewOfferPush, after in time zone");
                        GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_after_timezone", offerName, 0L);

                        cacheNewOfferInBackground(context, offerRecord);
                        startAlarmForNextTimeZone(context, alarmPendingIntent);
                    }
                }
            }
        }
    }

    /**
     * Posts handleNewOfferPush onto the background thread.
     */
    public void handleNewOfferPushAsync(final Context context, final NewOfferRecord offerRecord) {
        SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                handleNewOfferPush(context, offerRecord);
            }
        });
    }

    /**
     * Starts a check for one offer, replacing currentAction without checking whether another check
     * is in flight.
     */
    public void dealNewOffer(Context context, NewOfferRecord offerData, boolean showPopup) {
        TZLog.i(TAG, "dealNewOffer, offerName:" + offerData.getOfferName() + "; adProviderType:" + offerData.getAdType());
        currentAction = new OfferProviderAction(offerData);
        currentAction.setCachedFlag(true);
        currentAction.setAllowPopup(showPopup);
        currentAction.beginCheckOffer();
    }

    /**
     * 30 s guard for the conversion-rate reply. On timeout the offer is shown anyway with the
     * action's current record and wall entry; processNewOffer skips it when the wall entry is
     * null. The action is then cleared.
     */
    private void createConversionRateTimer() {
        destroyConversionRateTimer();
        conversionRateTimer = new DTTimer(30000L, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.i(TAG, "get conversion rate timer timeout");
                destroyConversionRateTimer();
                if (currentAction != null) {
                    NewOfferRecord offerData = currentAction.getOfferData();
                    if(offerData != null) {
                        final DTSuperOfferWallObject targetOffer = currentAction.getSuperOfferWallObject();
                        TZLog.i(TAG, "get conversion rate timer timeout " + offerData.getOfferName());
                        currentAction.processNewOffer(offerData, targetOffer);
                    }
                    currentAction = null;
                }
                // With the maximum of 1, only the first timeout after a reply resets the count
                // re-runs the popup revalidation.
                if(conversionRetryCount < maxConversionRetries) {
                    handlePopupNewOfferValid();
                    conversionRetryCount++;
                }
            }
        });
        conversionRateTimer.start();
        TZLog.i(TAG, "createGetConversionRateTimer");
    }

    private void destroyConversionRateTimer() {
        if (conversionRateTimer != null) {
            TZLog.i(TAG, "destroyGetConversionRateTimer ");
            conversionRateTimer.stop();
            conversionRateTimer = null;
        }
    }

    /**
     * Bounds the wait for a super offer wall refresh broadcast; after 120 s the second-offer
     * search is abandoned by clearing currentAction.
     */
    private void createRefreshTimer() {
        destroyRefreshTimer();
        refreshTimer = new DTTimer(120000L, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.i(TAG, "receiver refresh super offer wall timeout");
                destroyRefreshTimer();
                currentAction = null;
            }
        });
        refreshTimer.start();
        TZLog.i(TAG, "createRefreshSuperOfferWallTimer");
    }

    private void destroyRefreshTimer() {
        if (refreshTimer != null) {
            TZLog.i(TAG, "destroyRefreshSuperOfferWallTimer");
            refreshTimer.stop();
            refreshTimer = null;
        }
    }

    /**
     * On a detail-reply timeout, the check falls back to locally known providers, just as it does
     * after the failed retry in handleNewOfferResponse.
     */
    private void createOfferDetailTimer(final NewOfferRecord offerData) {
        destroyDetailTimer();
        offerDetailTimer = new DTTimer(30000L, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.i(TAG, " get new offer detail timer timeout, " + offerData.getOfferName());
                if (currentAction != null) {
                    currentAction.handleLocalOffer();
                    currentAction = null;
                    checkIfNeedDisconnectWithServer();
                }
                destroyDetailTimer();
            }
        });

        offerDetailTimer.start();
        TZLog.i(TAG, "createGetNewOfferDetailTimer, " + offerDetailTimer);
    }

    private void destroyDetailTimer() {
        if (offerDetailTimer != null) {
            TZLog.i(TAG, "destroyGetNewOfferDetailTimer");
            offerDetailTimer.stop();
            offerDetailTimer = null;
        }
    }

    /**
     * Rates from 0.25 upward pass, 0.25 included.
     */
    public boolean isConversionRateValid(float rate) {
        return isAtLeast(rate, 0.25F);
    }

    public boolean isRewardValid(float reward) {
        return isRewardAtLeast(reward, 6.0F);
    }

    /**
     * Float.compare orders NaN above every value, so a NaN value always passes this check.
     */
    public boolean isAtLeast(float value, float floor) {
        return Float.compare(value, floor) >= 0;
    }

    public boolean isRewardAtLeast(float reward, float floor) {
        return Float.compare(reward, floor) >= 0;
    }

    /**
     * Shows the floating offer popup unless there is no offer or wall entry, a call is active, or
     * the chat screen is in front. fromWhere 0 marks a popup shown while the phone was idle; 1
     * marks one shown in the foreground app.
     */
    private boolean showPopupDialog(Context context, NewOfferRecord offerData, DTSuperOfferWallObject superOfferItem, int fromWhere) {
        if (offerData == null || superOfferItem == null) {
            return false;
        }

        if (CallManager.getInstance().getCurrentCall() != null) {
            TZLog.i(TAG, "showPopUpDialog current call is not null");
            return false;
        }

        DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof MessageChatActivity) {
            TZLog.i(TAG, "showPopupDialog current activity is chat");
            return false;
        }

        final String offerName = superOfferItem.getName();
        TZLog.i(TAG, "showPopUpDialog");
        final int dialogType = fromWhere;
        // Start Now dismisses everything for this offer and moves straight on to the next queued
        // offer, without vibration.
        View.OnClickListener startNowClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TZLog.i(TAG, "showPopUpDialog, click StartNow");
                resetPopupNewOfferData();
                setCachedHandlingOffer(null);
                FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigViewNewOffer");

                if (notificationManager != null) {
                    notificationManager.cancel(100);
                }
                SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCachedNewOffer(false);
                    }
                });

                GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_popup_dialog_start_now", offerName, 0L);
            }
        };

        View.OnClickListener remindMeClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TZLog.i(TAG, "showPopUpDialog, click RemindMe");
                FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigViewNewOffer");
                resetPopupNewOfferData();

                GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_popup_dialog_remind_me", offerName, 0L);

                // Remind Me after an idle-phone popup keeps the handling offer and waits for the
                // next screen-off or Wi-Fi change. After a foreground popup it forgets the offer.
                if(dialogType == 0) {
                    registerScreenActionReceiver(context);
                } else {
                    setCachedHandlingOffer(null);
                }
            }
        };

        View.OnClickListener closeClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TZLog.i(TAG, "showPopUpDialog, click Close");
                FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigViewNewOffer");
                resetPopupNewOfferData();

                // Close after a foreground popup also clears the notification and the handling
                // offer. After an idle-phone popup they stay, so the receivers can still resume
                // the offer.
                if (dialogType == 1) {
                    if (notificationManager != null) {
                        notificationManager.cancel(100);
                    }
                    setCachedHandlingOffer(null);
                }

                GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_popup_dialog_close", offerName, 0L);
            }
        };
        // The popup shows the wall entry's reward and name, while the offer type comes from the
        // record.
        FloatWindowBigViewNewOffer bigView = new FloatWindowBigViewNewOffer(superOfferItem.getReward(), superOfferItem.getName(), offerData.getOfferType(), startNowClick, remindMeClick, closeClick);
        FloatWindowManager.getInstance().showWindow(bigView);

        // The popup offer is recorded only after the window is shown, so a refused popup leaves
        // getPopupOffer unchanged.
        setPopupOffer(offerData);
        GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_show_popup_dialog", offerName, 0L);
        return true;
    }

    /**
     * Posts the offer notification under id 100 and stamps the session start time.
     * isNewOfferPushShowedToday reads that stamp to queue later pushes for the next day.
     */
    private void showNotification(Context context, boolean shouldVibrate, int offerType, DTSuperOfferWallObject item) {
        TZLog.i(TAG, "showNotification");
        if (item == null) {
            return;
        }

        // Cancelling first means only one offer notification is visible at a time.
        if (notificationManager != null) {
            notificationManager.cancel(100);
        }

        ToolsForNotification.generateNewOfferRemotePushNotification(context, shouldVibrate, offerType, item);
        DtAppInfo.getInstance().setSessionStartTime(System.currentTimeMillis());
        SharedPreferencesUtil.saveNewOfferPushShowTime();

        String offerName = item.getName();
        GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_show_notification", offerName, 0L);
    }
    
    public class ReactivateOfferAction extends OfferProviderAction {
        public ReactivateOfferAction(NewOfferRecord offerData) {
            super(offerData);
        }

        /**
         * Replaces the base handling entirely, so the popup and notification are not removed.
         * While a reactivate offer is still stored, the next ten-minute check is scheduled.
         */
        @Override
        public void handleInvalidOffer() {
            TZLog.d(TAG, "ReactivateOfferAction, handleInValidOffer, create next alarm.");
            NewOfferRecord newOffer = getReactivateOffer();
            if(newOffer != null) {
                createAlarmForCheckOfferReactivate(appContext);
            }
        }
    }

    /**
     * Action used to resume the stored handling offer from the screen and network receivers.
     */
    public class HandlingOfferAction extends OfferProviderAction {
        public HandlingOfferAction(NewOfferRecord offerData) {
            super(offerData);
        }

        /**
         * Does not call the base handling, so the popup window stays as it is. The notification is
         * cancelled, the stale handling offer is dropped, and the next queued offer is checked
         * with vibration.
         */
        @Override
        public void handleInvalidOffer() {
            TZLog.i(TAG, "handleHandlingNewOffer, not find in ad list");
            if (notificationManager != null) {
                notificationManager.cancel(100);
            }
            setCachedHandlingOffer(null);
            handleCachedNewOffer(true);
        }
    }

    /**
     * Revalidates the offer in the visible popup; it keeps the inherited invalid handling.
     */
    public class PopupOfferAction extends OfferProviderAction {
        public PopupOfferAction(NewOfferRecord offerData) {
            super(offerData);
        }

        @Override
        public void handleInvalidOffer() {
            super.handleInvalidOffer();
        }
    }

    /**
     * Default check: look up the offer in locally known providers, confirm its conversion rate,
     * and on failure try other providers before falling back to queued offers or the second-offer
     * search.
     */
    public class OfferProviderAction extends NewOfferAction {
        public OfferProviderAction(NewOfferRecord offerData) {
            super(offerData);
        }

        /**
         * Calls the base method first so the action stops counting as a second-offer search.
         */
        @Override
        public void handleLocalOffer() {
            super.handleLocalOffer();
            TZLog.i(TAG, "HanldeNewOfferAction, begin handle local ad");
            // Needs a reward of at least 6 in a locally known provider. A record without an md5 is
            // shown at once; otherwise the pushed offer's own rate is asked for with the
            // self-provider tag.
            DTSuperOfferWallObject superOfferItem = SuperOfferwallMgr.getInstance().getNewOfferInSelfAdProviders(offerData);
            if (superOfferItem != null) {
                TZLog.i(TAG, "HanldeNewOfferAction, offer find in self ad provider, reward:" + superOfferItem.getReward());
                if (isRewardValid(Float.valueOf(superOfferItem.getReward()))) {
                    TZLog.i(TAG, "HanldeNewOfferAction, offer find in self ad provider, reward is valid.");
                    final DTSuperOfferWallObject processedSuperOwaItem = superOfferItem;
                    setSuperOfferWallObject(processedSuperOwaItem);

                    if(offerData.getMd5() == null || offerData.getMd5().isEmpty()) {
                        processNewOffer(offerData, processedSuperOwaItem);
                    } else {
                        dispatchOffer(true, superOfferItem);
                    }
                } else {
                    TZLog.i(TAG, "HanldeNewOfferAction, offer find in self ad provider, buu reward is invalid.");
                    handleInvalidOffer();
                }
            } else {
                TZLog.i(TAG, "HanldeNewOfferAction, offer not find in self ad provider");
                handleInvalidOffer();
            }
        }

        /**
         * true sends a single-entry request for the pushed offer (tag 1100); false asks about the
         * other-provider entry (tag 1101).
         */
        public void dispatchOffer(boolean selfOffer, final DTSuperOfferWallObject superOfferItem) {
            if (selfOffer) {
                requestPushedOfferRate(offerData);
            } else {
                requestFindOfferConversionRate(offerData, superOfferItem);
            }
        }

        /**
         * First dismisses the popup and notification on the main thread, then tries the same offer
         * name in other providers when popups are allowed.
         */
        @Override
        public void handleInvalidOffer() {
            TZLog.i(TAG, "HanldeNewOfferAction, handleInValidOffer");
            super.handleInvalidOffer();
            if (allowPopup) {
                TZLog.i(TAG, "HanldeNewOfferAction, handleInValidOffer, begin to handle same offer name in other provider.");
                // A match with a reward of at least 6 becomes the action's wall entry and returns
                // early; the fallback below runs only when no match is shown or rate-checked.
                final DTSuperOfferWallObject superOfferItem = SuperOfferwallMgr.getInstance().getNewOfferInOtherAdProviders(offerData);
                if (superOfferItem != null) {
                    TZLog.i(TAG, "HanldeNewOfferAction, handleInValidOffer, find in other ad provider, reward:" + superOfferItem.getReward());
                    if (isRewardValid(Float.valueOf(superOfferItem.getReward()))) {
                        TZLog.i(TAG, "HanldeNewOfferAction, handleInValidOffer, find in other ad provider, reward is valid.");
                        final DTSuperOfferWallObject processedSuperOwaItem = superOfferItem;
                        TZLog.d(TAG, "HanldeNewOfferAction, new offer info, adType:" + superOfferItem.getAdProviderType() + "; offerName:" + superOfferItem.getName() + "; reward:" + superOfferItem.getReward() + "; conversationRate:" + superOfferItem.getConverationRate() + "; md5:" + superOfferItem.getMd5Name());
                        setSuperOfferWallObject(processedSuperOwaItem);

                        if(offerData.getMd5() == null || offerData.getMd5().isEmpty()) {
                            processNewOffer(offerData, superOfferItem);
                        } else {
                            dispatchOffer(false, superOfferItem);
                        }
                        return;
                    } else {
                        TZLog.i(TAG, "HanldeNewOfferAction, handleInValidOffer, find in other ad provider, but reward is invalid.");
                    }
                } else {
                    TZLog.i(TAG, "HanldeNewOfferAction, handleInValidOffer, not find in other ad provider.");
                    // Only when no other provider has the offer at all and it came from a push or
                    // popup is it stored for a ten-minute reactivation check. The screen-on
                    // receiver ends that wait at the next screen-on.
                    if (cachedFlag) {
                        final String offerName = offerData.getOfferName();
                        TZLog.i(TAG, "HanldeNewOfferAction, offer name:" + offerName + ", add offer to reactivate.");
                        addReactivateOffer(offerData);
                        createAlarmForCheckOfferReactivate(appContext);
                        registerScreenOnReceiverForNewOfferReactivate(appContext);
                    }
                }
                // Continues with the newest queued offer if any, otherwise with a second-offer
                // search.
                handleCachedOrSuperOfferWallOffer();
            }
        }
    }

    /**
     * Holder action for the second-offer search; it has no record of its own.
     */
    public class FindSecondOfferAction extends OfferProviderAction {
        public FindSecondOfferAction(NewOfferRecord offerData) {
            super(offerData);
        }

        /**
         * Empty, so a failed check here stops the chain of fallbacks instead of starting another
         * search.
         */
        @Override
        public void handleInvalidOffer() {
        }
    }

    /**
     * Action for the launch-time recheck. It never posts a notification, only an in-app popup or a
     * deferred retry.
     */
    public class AfterLaunchOfferAction extends OfferProviderAction {
        public AfterLaunchOfferAction(NewOfferRecord offerData) {
            super(offerData);
        }

        /**
         * Replaces the base method, so no notification is posted and the handling offer is not
         * rewritten. On Wi-Fi a foreground popup is tried and its time recorded; otherwise the
         * launch receiver waits for a screen-off or Wi-Fi change.
         */
        @Override
        public void processNewOffer(NewOfferRecord offerData, DTSuperOfferWallObject superOfferItem) {
            boolean isWifiNetwork = isWifiNetwork();
            if (isWifiNetwork) {
                TZLog.d(TAG, "handleNewOfferAfterLaunchApp, inWifiNetWork");
                boolean isShowed = showPopupDialog(appContext, offerData, superOfferItem, 1);
                if(isShowed) {
                    DtAppInfo.getInstance().setLastPollTimeValue(System.currentTimeMillis());
                    SharedPreferencesUtil.saveNewOfferDialogShowTimeInApp();
                }
            } else {
                TZLog.d(TAG, "handleNewOfferAfterLaunchApp, not inWifiNetWork, register receiver");
                registerLaunchAppReceiver(appContext);
            }
        }

        /**
         * Does not call the base handling; it drops the stored handling offer and stops waiting
         * for launch events.
         */
        @Override
        public void handleInvalidOffer() {
            setCachedHandlingOffer(null);
            unregisterLaunchAppReceiver(appContext);
        }
    }

    /**
     * Base of every offer check; the manager keeps exactly one instance in currentAction.
     * Subclasses override handleInvalidOffer, processNewOffer and handleLocalOffer to choose what
     * a failure or success does next.
     */
    public abstract class NewOfferAction {
        protected boolean handled = false;
        protected boolean requestedFromServer = false;
        /**
         * Counts detail requests. handleNewOfferResponse retries only while the count is 0, with
         * the delay scaled by the count.
         */
        protected int retryCount = 0;
        protected boolean allowPopup = true;
        /**
         * findingSecondOffer routes onConnectedWithServer to the wall search. handleLocalOffer and
         * requestNewOfferFromServer clear it.
         */
        protected boolean findingSecondOffer = false;
        protected boolean invalidOffer = false;
        protected boolean shouldVibrate = true;
        /**
         * True for pushed and popup offers; it allows storing the offer for reactivation when no
         * provider has it.
         */
        protected boolean cachedFlag = false;
        protected NewOfferRecord offerData;
        /**
         * The wall entry chosen by a lookup. The conversion-rate reply and timeout show this entry
         * rather than data from the reply.
         */
        private DTSuperOfferWallObject superOfferWallObject;

        /**
         * Five-minute connection timer started while offline; onConnectedWithServer stops it.
         */
        protected DTTimer reconnectTimer;

        public NewOfferAction(NewOfferRecord offerData) {
            this.offerData = offerData;
        }

        /**
         * Does nothing without a record. Providers for which isGrowAdProvider is true are checked
         * locally; any other provider is asked about through the server.
         */
        public void beginCheckOffer() {
            TZLog.i(TAG, "beginCheckOffer");
            if(offerData == null) {
                return;
            }
            boolean isLocalOffer = SuperOfferwallUtils.isGrowAdProvider(offerData.getAdType());
            TZLog.i(TAG, "beginCheckOffer, offer name:" + offerData.getOfferName() + ", provider:" + offerData.getAdType() + ", reward:" + offerData.getCredits() + ", isLocalOffer:" + isLocalOffer);
            if(isLocalOffer) {
                handleLocalOffer();
            } else {
                requestNewOfferFromServer();
            }
        }

        public void destroyReconnectTimer() {
            TZLog.i(TAG, "destoryReConnectTimer");
            if(reconnectTimer != null) {
                reconnectTimer.stop();
                reconnectTimer = null;
            }
        }

        /**
         * If no connection comes up within five minutes, the action is dropped so new offers are
         * no longer blocked.
         */
        public void startReconnectTimer() {
            reconnectTimer = new DTTimer(300000L, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    TZLog.i(TAG, "checkAndRequestNewOfferFromServer, connect server timeout.");
                    currentAction = null;
                    destroyReconnectTimer();
                }
            });
            reconnectTimer.start();
        }

        /**
         * Fallback after a failed check. A second-offer search is started only when the queue is
         * empty, so queued pushes always come first.
         */
        public void handleCachedOrSuperOfferWallOffer() {
            TZLog.i(TAG, "handleCachedOrSuperOfferWallOffer, begin to handle cached new offer.");
            ArrayList cachedNewOfferList = NewOfferStorage.getInstance().getCachedNewOfferList();
            if(cachedNewOfferList != null && cachedNewOfferList.size() > 0) {
                TZLog.i(TAG, "handleCachedOrSuperOfferWallOffer, cached new offer list size:" + cachedNewOfferList.size());
                handleCachedNewOffer(true);
            } else {
                TZLog.i(TAG, "handleCachedOrSuperOfferWallOffer, no cached new offer, begin to find second offer in super offer wall.");

                findSecondOfferInSuperOfferWall();
            }
        }

        /**
         * Removes the popup, clears the popup offer and cancels notification id 100 on the main
         * thread. Subclasses that don't call this leave them in place.
         */
        public void handleInvalidOffer() {
            invalidOffer = false;
            Runnable runable = new Runnable() {
                @Override
                public void run() {
                    TZLog.i(TAG, "handleInValidOffer, dismiss dialog, dismiss notification bar");
                    FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigViewNewOffer");
                    setPopupOffer(null);
                    if (notificationManager != null) {
                        notificationManager.cancel(100);
                    }
                }
            };
            DTApplication.getInstance().executeInMainthread(runable);
        }

        /**
         * Used for other-provider rate failures: dismiss, then continue with queued offers or the
         * second-offer search.
         */
        public void handleInvalidOfferAndFallback() {
            handleInvalidOffer();
            handleCachedOrSuperOfferWallOffer();
        }

        public void setFindingSecondOffer(boolean isFind) {
            this.findingSecondOffer = isFind;
        }

        public void setRequestedFromServer(boolean requestedFromServer) {
            this.requestedFromServer = requestedFromServer;
        }

        public void setAllowPopup(boolean allowPopup) {
            this.allowPopup = allowPopup;
        }

        public void setCachedFlag(boolean isCachedNewOffer) {
            this.cachedFlag = isCachedNewOffer;
        }

        /**
         * Does nothing if the record or wall entry is null. Otherwise it posts the display to the
         * main thread and returns at once, which is why callers can clear currentAction right
         * afterwards.
         */
        public void processNewOffer(NewOfferRecord offerData, DTSuperOfferWallObject superOfferItem) {
            if (offerData == null || superOfferItem == null)
                return;
            invalidOffer = true;
            TZLog.i(TAG, "processNewOffer, find new offer");
            GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_find_in_ad_list", offerData.getOfferName(), 0L);

            // The action's shouldVibrate fills the runnable's showPopup slot; notification
            // vibration is decided separately by the per-name counts.
            ShowNewOfferRunnable showOffer = new ShowNewOfferRunnable(appContext, true, true, shouldVibrate, offerData, superOfferItem);
            DTApplication.getInstance().executeInMainthread(showOffer);
        }

        /**
         * Subclasses extend this with the actual lookup.
         */
        public void handleLocalOffer() {
            findingSecondOffer = false;
        }

        public void setSuperOfferWallObject(DTSuperOfferWallObject superOfferWallObject) {
            this.superOfferWallObject = superOfferWallObject;
        }

        public void incrementRetryCount() {
            this.retryCount++;
        }

        public void setShouldVibrate(boolean shouldVibrate) {
            this.shouldVibrate = shouldVibrate;
        }

        public int getRetryCount() {
            return retryCount;
        }

        /**
         * Online, arms the detail timer and asks the server to prepare the offer. Offline, the
         * connection is started on the main thread with the reconnect timer, and
         * onConnectedWithServer sends the request later.
         */
        public void requestNewOfferFromServer() {
            findingSecondOffer = false;

            boolean appConnectedWithServer = AppConnectionManager.getInstance().isOnline();
            if(!appConnectedWithServer) {
                TZLog.i(TAG, "checkAndRequestNewOfferFromServer, app has not connected server, connect status:" + AppConnectionManager.getInstance().getConnectionStatus());
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        TZLog.i(TAG, " checkAndRequestNewOfferFromServer, app is in background:"+DTApplication.getInstance().isAppInBackground());
                        if(DTApplication.getInstance().isAppInBackground())
                            AppConnectionManager.getInstance().setNeedLogin(false);
                        startReconnectTimer();
                        DTApplication.startConnect();
                    }
                });
            } else {
                TZLog.i(TAG, "checkAndRequestNewOfferFromServer, app has connected server.");
                notifyAdServerPrepareOfferData(offerData);
            }
        }

        public NewOfferRecord getOfferData() {
            return offerData;
        }

        public DTSuperOfferWallObject getSuperOfferWallObject() {
            return superOfferWallObject;
        }

        public boolean isFindingSecondOffer() {
            return findingSecondOffer;
        }

        public boolean isRequestedFromServer() {
            return requestedFromServer;
        }
    }

    /**
     * Main-thread display step for an offer that passed every check. It records the handling
     * offer, posts the notification, then either shows a popup or registers a receiver to retry
     * when the phone is idle or on Wi-Fi.
     */
    public class ShowNewOfferRunnable implements Runnable {
        private Context context;
        private boolean fromPush;
        private boolean showNotification;
        private boolean showPopup;
        private NewOfferRecord record;
        private DTSuperOfferWallObject offer;

        public ShowNewOfferRunnable(Context context, boolean fromPush, boolean showNotification, boolean showPopup, NewOfferRecord record, DTSuperOfferWallObject offer) {
            this.context = context;
            this.fromPush = fromPush;
            this.showNotification = showNotification;
            this.showPopup = showPopup;
            this.record = record;
            this.offer = offer;
        }

        @Override
        public void run() {
            TZLog.d(TAG, "ShowNewOfferRunnable run");

            if (record == null || offer == null) {
                TZLog.i(TAG, "ShowNewOfferRunnable run, pushedOfferData or offerItem is null");
                return;
            }

            // Persisting the offer first is what lets the screen and launch receivers resume it if
            // no popup can be shown now.
            setCachedHandlingOffer(record);

            if(showNotification) {
                boolean shouldVibrate = true;
                    int retryTimes = 0;
                    final String offerName = offer.getName();
                    // Example: the fourth display of the same name finds a count of 3, so it posts
                    // without vibration and the count stays at 3.
                    if(offerRetryCounts.containsKey(offerName)) {
                        retryTimes = (Integer)offerRetryCounts.get(offerName);
                        if(retryTimes >= 3) {
                            shouldVibrate = false;
                        }
                    }
                    showNotification(context, shouldVibrate, record.getOfferType(), offer);
                    if(shouldVibrate) {
                        retryTimes++;
                        offerRetryCounts.put(offerName, retryTimes);
                    }
                    TZLog.i(TAG, "ShowNewOfferRunnable, shouldVibreate:"+shouldVibrate);
            }

            // While the phone is in use, a background app waits for screen-off, and a foreground
            // app without Wi-Fi waits for Wi-Fi or screen-off. A foreground app on Wi-Fi shows the
            // popup.
            boolean isUsingPhone = ToolsForAll.isUsingPhone(context);
            if (isUsingPhone) {
                boolean inBackground = DTApplication.getInstance().isAppInBackground();
                if (inBackground) {
                    TZLog.i(TAG, "ShowNewOfferRunnable run, is using phone, app in background");
                    registerScreenActionReceiver(context);
                } else {
                    boolean inWifiNetWork = isWifiNetwork();
                    if (!inWifiNetWork) {
                        TZLog.i(TAG, "ShowNewOfferRunnable run, is using phone, app in forceground, not in wifi network");
                        registerLaunchAppReceiver(context);
                    } else {
                        TZLog.i(TAG, "ShowNewOfferRunnable run, is using phone, app in forceground, in wifi network");
                        if(showPopup) {
                            boolean isShowed = showPopupDialog(context, record, offer, 1);
                            if (isShowed) {
                                DtAppInfo.getInstance().setLastPollTimeValue(System.currentTimeMillis());
                                SharedPreferencesUtil.saveNewOfferDialogShowTimeInApp();
                            }
                        }
                    }

                }
            } else {
                boolean isWifi = isWifiNetwork();
                if (!isWifi) {
                    TZLog.i(TAG, "ShowNewOfferRunnable run, not using phone, not in wifi network");
                    registerScreenActionReceiver(context);
                } else {
                    TZLog.i(TAG, "ShowNewOfferRunnable run, not using phone, in wifi network");
                    if(showPopup) {
                        // An idle phone on Wi-Fi gets the popup immediately. Its push time is
                        // reset to now, which ScreenOnReceiver uses for its ten-minute grace, and
                        // a five-minute revalidation alarm is set.
                        boolean isShowed = showPopupDialog(context, record, offer, 0);
                        if (isShowed) {
                            record.setPushTime(System.currentTimeMillis());
                            registerScreenOnReceiver(context);
                            createAlarmForCheckOfferValid(appContext);
                        }
                    }
                }
            }
        }
    }

    /**
     * Revalidates the idle-phone popup when the screen turns on, unless it was shown less than ten
     * minutes ago. Example: popup at 12:00 and screen on at 12:07 gives 420000 ms < 600000 ms, so
     * it is ignored; at 12:11 it is rechecked.
     */
    public class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                TZLog.i(TAG, "ScreenOnReceiver, screen on");
                // Reads the field directly, without the monitor, only for the grace-period test;
                // the null test below goes through the locked getter.
                NewOfferRecord shownOffer = popupOffer;
                if(shownOffer != null && System.currentTimeMillis() - shownOffer.getPushTime() < 600000L) {
                    TZLog.i(TAG, "action screen on, show time less than 10 min");
                    return;
                }

                if (getPopupOffer() == null) {
                    TZLog.i(TAG, "ScreenOnReceiver, popupOfferData == null");
                    unregisterScreenOnReceiver(context);
                    return;
                }
                handlePopupNewOfferValid();
            }
        }
    }

    /**
     * The first screen-on after a failed offer ends its reactivation: the stored offer is cleared
     * and the receiver removes itself.
     */
    public class ScreenOnReactivateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                TZLog.i(TAG, "ScreenOnReceiver, screen on");
                addReactivateOffer(null);
                unregisterScreenOnReactivateReceiver(appContext);
            }
        }
    }

    /**
     * Check for an offer taken from the queue. Failures move on to the next queued offer or the
     * second-offer search, and success keeps the rest of the queue scheduled.
     */
    public class CachedOfferAction extends OfferProviderAction {
        public CachedOfferAction(NewOfferRecord offerData) {
            super(offerData);
        }

        /**
         * Does not call the base method, so the popup and notification are left as they are.
         */
        @Override
        public void handleInvalidOffer() {
            TZLog.i(TAG, "handleCachedNewOffer, handleInValidOffer");
            invalidOffer = false;
            ArrayList<NewOfferRecord> leftNewOfferList = NewOfferStorage.getInstance().getCachedNewOfferList();
            if (leftNewOfferList != null && leftNewOfferList.size() > 0) {
                handleCachedNewOffer(shouldVibrate);//keep the shouldVibrate.
            } else {
                findSecondOfferInSuperOfferWall();
            }
        }

        /**
         * After showing, a non-empty queue re-arms the shared alarm for tomorrow's window.
         */
        @Override
        public void processNewOffer(NewOfferRecord offerData, DTSuperOfferWallObject superOfferItem) {
            super.processNewOffer(offerData, superOfferItem);
            ArrayList<NewOfferRecord> leftNewOfferList = NewOfferStorage.getInstance().getCachedNewOfferList();
            if (leftNewOfferList != null && leftNewOfferList.size() > 0) {
                TZLog.i(TAG, "handleCachedNewOffer, cachedNewOfferList size:" + leftNewOfferList.size());
                startAlarmForNextTimeZone(appContext, alarmPendingIntent);
            }
        }

        /**
         * Rate requests are posted to the background thread instead of being sent from the calling
         * thread.
         */
        @Override
        public void dispatchOffer(final boolean selfOffer, final DTSuperOfferWallObject superOfferItem) {
            SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    if (selfOffer) {
                        requestPushedOfferRate(offerData);
                    } else {
                        requestFindOfferConversionRate(offerData, superOfferItem);
                    }
                }
            });
        }
    }

    /**
     * Registered when a foreground offer could not be shown. It resumes the handling offer on
     * screen-off while on Wi-Fi, or on a switch to Wi-Fi while the app is in the foreground,
     * inside today's window only.
     */
    public class LaunchAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            TZLog.d(TAG, "launchAppReceiver, onReceive");

            if (intent == null || intent.getAction() == null) {
                return;
            }

            // Outside the window the receiver removes itself.
            boolean inTimezone = isInTodayTimeZone(System.currentTimeMillis());
            if(!inTimezone) {
                TZLog.d(TAG, "launchAppReceiver, onReceive, not in timezone or handling new offer is removed");
                unregisterLaunchAppReceiver(context);
                return;
            }

            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                boolean isWifi = isWifiNetwork();
                if (isWifi) {
                    TZLog.d(TAG, "launchAppReceiver, onReceive, in Wifi NetWork, screen changed to off");
                    SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            handleScreenActionOffer(context);
                        }
                    });
                }
            } else if (BroadcastAction.NETWORK_CHANGED_TO_WIFI.equals(intent.getAction())) {
                // The Wi-Fi branch acts only with the app in the foreground; background Wi-Fi
                // changes are left to ScreenActionReceiver.
                boolean inBackground = DTApplication.getInstance().isAppInBackground();
                if (!inBackground) {
                    SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            handleScreenActionOffer(context);
                        }
                    });
                }
            }
        }
    }

    /**
     * Completes a pending second-offer search when the super offer wall list has been refreshed.
     */
    public class SuperOfferwallRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TZLog.i(TAG, "onReceive, action:" + action);

            if (BroadcastAction.REFRESH_SUPEROFFERWALL.equals(action)) {
                handleSecondOfferInSuperOfferWall();
            }
        }
    }

    // A pushed or found offer together with its message id, offer type and push time.
    public static class NewOfferRecord extends OfferData {
        /**
         * msgId is 0 for offers built in this manager. offerType 1 marks download offers in the
         * second-offer search. pushTime is compared with the daily window and reset when an
         * idle-phone popup is shown.
         */
        public int msgId;
        public int offerType;
        public long pushTime;

        /**
         * Copies provider type, credits, name and md5 from the given offer data; offerData must be
         * non-null.
         */
        public NewOfferRecord(int msgId, int offerType, OfferData offerData, long pushTime) {
            this.msgId = msgId;
            this.offerType = offerType;
            setAdType(offerData.getAdType());
            setCredits(offerData.getCredits());
            setOfferName(offerData.getOfferName());
            setMd5(offerData.getMd5());
            this.pushTime = pushTime;
        }

        public int getOfferType() {
            return offerType;
        }

        public long getPushTime() {
            return pushTime;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public void setOfferType(int offerType) {
            this.offerType = offerType;
        }

        public void setPushTime(long pushTime) {
            this.pushTime = pushTime;
        }

        /**
         * Stores all seven fields; returns null if the JSON library throws.
         */
        public String toJsonString() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgId", msgId);
                jsonObject.put("offerType", offerType);
                jsonObject.put("offerName", getOfferName());
                jsonObject.put("credits", getCredits());
                jsonObject.put("adType", getAdType());
                jsonObject.put("pushTime", getPushTime());
                jsonObject.put("md5", getMd5());
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Fields are read in order, and the first missing required key (offerType, pushTime,
         * msgId) throws. The exception is caught, so fields after it keep their defaults; for
         * example, a missing pushTime also leaves msgId and md5 unset.
         */
        public NewOfferRecord(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setOfferName(jsonObject.optString("offerName"));
                setCredits(jsonObject.optString("credits"));
                setAdType(jsonObject.optInt("adType"));
                setOfferType(jsonObject.getInt("offerType"));
                setPushTime(jsonObject.getLong("pushTime"));
                setMsgId(jsonObject.getInt("msgId"));
                setMd5(jsonObject.optString("md5"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
