/*
 * Boots and runs the app process. onCreate first sets up storage, tracking, ads and HTTP on the
 * main thread. It then starts a looper thread that runs loadCore, which waits for the main thread
 * to build TpClient, loads the native core, and starts the background threads, startup tasks and
 * server connector. Main-thread work that needs the core goes through
 * executeRunnableAfterLoadCoreInMainThread, which polls the volatile loadCoreOK flag. After
 * startup, setAppInBackground drives a ten-minute offline timer that can disconnect from the
 * server, and the next switch to the foreground reconnects. The class also keeps lock-screen state
 * (screen-off timer, password-wrong countdown) and limits broadcasts sent through it to its own
 * package.
 */
package me.core.app.im.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.ContactsContract;
import android.view.Choreographer;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import com.core.adlibrary.ad.tool.GdprManager;
import com.elrania.adlibrary.utils.VideoInterstitialConfigManager;
import com.dt.client.android.analytics.DTEventManager;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.LoadResActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdEventReporter;
import me.core.app.im.ad.AdmobAppOpenAdManager;
import me.core.app.im.ad.NewOfferManager;
import me.core.app.im.ad.ShowcaseAdDisplayManager;
import me.core.app.im.ad.NativeOfferManager;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.PreCallNetworkTest;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.event.ContactEvent;
import me.core.app.im.event.EnterForegroundEvent;
import me.core.app.im.event.PasswordWrongTimeEvent;
import me.core.app.im.event.ProfileEvent;
import me.core.app.im.event.ScreenOffEvent;
import me.core.app.im.googleplay.GooglePlayBillingLib;
import me.core.app.im.invite.InviteFriendMgr;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.notification.CustomNotificationSettingCache;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.push.CoreService;
import me.core.app.im.receiver.AppInstallReceiver;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.task.TaskManager;
import me.core.app.im.task.UpdateFacebookContactsTask;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.tracker.DtCampaignTrackingReceiver;
import me.core.app.im.util.ActivityThreadHelper;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.AntiClientInfoCollector;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DTClearCache;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.LocalDebugConfig;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferenceMigrateUtil;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilForDevice;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.VPNChecker;
import me.elrania.app.permission.PermissionManager;
import me.dt.fasthybrid.resource.PreLoadHelper;
import me.dt.fasthybrid.utils.LogMgr;
import me.dt.libbase.mmkv.MMKVManager;
import me.dt.libok.OkHttpManager;
import me.dt.libok.configdata.OKConfigData;
import me.dt.libok.interceptors.ClearInvalidResponseInterceptor;
import me.dt.libperformance.choreo.ChoreographerMonitor;
import me.dt.libperformance.choreo.FpsMonitor;
import me.dt.libperformance.choreo.data.FrameCut;
import me.dt.libperformance.choreo.data.StackInfo;
import me.dt.libperformance.leakcanary.LeakCanaryManager;
import me.dt.libperformance.strick.StrictModeManager;
import me.dt.nativeadlibary.config.NativeAdLibManager;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.ping.PingConfig;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;
import me.syvovik.app.im.util.SessionIdManager;
import me.syvovik.im.core.CacheStore;
import me.syvovik.im.core.connect.ConnectListener;
import me.syvovik.im.core.connect.ConnectReason;
import me.syvovik.im.core.connect.Connector;
import me.syvovik.im.core.connect.DisconnectedExtCode;
import me.syvovik.im.core.connect.NetworkChangeListener;
import me.syvovik.im.core.connect.NetworkMonitor;
import me.syvovik.im.core.connect.NetworkSnapshot;
import me.syvovik.im.core.connect.NetworkStatus;
import me.syvovik.im.core.connect.SignalLevelChangeType;
import me.syvovik.im.core.connect.SignalLevelListener;
import org.apache.commons.lang.exception.ExceptionUtils;
import ad.config.VideoAdConfigSetup;
import app.adreport.AdReportingManager;
import alarm.schedule.AutoDeleteAlarmManager;
import alarm.schedule.CreditsExpireAlarmManager;
import alarm.schedule.OpenElraniaAlarmManager;
import app.analytics3.AmplitudeTracker;
import app.analytics.AnalyticsHub;
import apptype.UrlConstants;
import app.areacode.AreaCodeManager;
import callback.BooleanCallback;
import app.consent.RequestConsentManager;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.MainLooperThread;
import app.contacts.ContactsChangeHandler;
import app.conversation.ConversationManager;
import app.conversation.ConversationPrivateNumberSMSCloseAdCache;
import app.credits.CreditsLowBalanceReminder;
import org.greenrobot.eventbus.EventBus;
import app.ad.facebook.FbNativeAdLoader;
import follow.FollowListManager;
import app.group.GroupServiceManager;
import app.hybrid.LogAdapter;
import netevent.DisconnectedEvent;
import netevent.NetworkChangedEvent;
import push.PushTokenManager;
import app.stats.GaTracker;
import app.talk.TalkManager;
import app.im.tp.DefaultTpEventHandlerFactory;
import app.im.tp.TpEventHandlerFactory;
import app.tracking.FirebaseTracker;
import app.voip.DeviceConfigManager;
import wakeup.WakeUpPushManager;

public class DTApplication extends Application implements DTTimer.TimerListener {
    /**
     * Name of the multi-process preferences file read by needWait; a true value under the current
     * version-code-with-build key marks the wait as finished.
     */
    public static final String DEX_SHA_VERSION_FILENAME = "dexsha.version";
    /**
     * 10 * 60 * 1000 = 600000 ms, the background time before onTimer considers disconnecting from
     * the server.
     */
    private static final int OFFLINE_TIME = 10 * 60 * 1000;
    /**
     * 3 * 60 * 1000 = 180000 ms the screen must stay off before the screen receiver requires the
     * lock again.
     */
    public static final int SCREEN_PROTECTION_DELAY_TIME = 3 * 60 * 1000;

    /**
     * Set at the very end of loadCore, so it reads 0 until startup has fully run.
     */
    private long appStartTime;
    /**
     * Captured when the class is loaded, before any lifecycle callback runs.
     */
    public static final long startTime = System.currentTimeMillis();
    /**
     * Filled in attachBaseContext; loadCore compares it with the package name so that only the
     * main process does the full core setup.
     */
    private String currentProcess;
    /**
     * Written by the loadCore thread and polled from the main thread by
     * executeRunnableAfterLoadCoreInMainThread, hence volatile.
     */
    public static volatile boolean loadCoreOK = false;
    private boolean mIsPasswordLoginShowing = false;
    private boolean mIsPassed = false;
    private boolean mIsRecoveringPassword = false;
    private boolean mIsCalling = false;
    /**
     * Starts true so the lock is required on first launch; the screen-off timer sets it back to
     * true later.
     */
    private boolean mIsNeedToLock = true;
    private boolean mIsSwitchLocal = false;
    private boolean mIsRefreshContact = false;
    /**
     * Becomes true in initFbAdSdk once the model and ad-placement checks pass; loadCore reads it
     * afterwards for a second SDK initialize.
     */
    private boolean mFbAdSdkAllowed = false;
    private String mPermissionLabel = "";
    /**
     * Opened lazily by saveRemainingTime on first use.
     */
    private SharedPreferences localInfo;
    private boolean mNeedShowChatGuide = false;

    /**
     * Created in initAdmobAd during onCreate and shared statically.
     */
    public static AdmobAppOpenAdManager appOpenManager;
    /**
     * Receivers added by registerAppInstallReceiver and registerDtCampaignTrackingReceiver,
     * unregistered together in onTerminate.
     */
    protected List<BroadcastReceiver> registeredReceivers = new ArrayList<>();

    /**
     * Set true early in loadCore, then updated by setAppInBackground; the connector callbacks,
     * offline timer and suspend checker read it.
     */
    private boolean mIsInBackground;
    private boolean mIsLocked;
    /**
     * System.nanoTime() at the last switch to the background; 0 means the app has not gone to the
     * background yet, so no stay time is reported.
     */
    private long mEnterBackgroundTime;
    private boolean mIsInBackgroundForProtection = true;
    /**
     * Present only while the app is in the background; createOfflineTimer and destroyOfflineTimer
     * keep at most one running.
     */
    private DTTimer mOfflineTimer = null;
    private DTTimer mScreenOffTimer = null;
    private DTTimer passwordWrongRemainingTimer;
    private static DTApplication sInstance;
    private Activity mMainActivity;
    /**
     * The Application is constructed on the main thread, so this Handler is bound to the main
     * looper and everything posted through it runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Set when the offline timer disconnects; the next switch to the foreground clears it and
     * calls redoConnect instead of startConnect.
     */
    private boolean needRedoConnectWithPreIpAndPort;
    /**
     * Last non-null activity handed to setCurrentActivity; getCurrentActivity hides it once it is
     * finishing.
     */
    private DTActivity mCurrentActivity;
    /**
     * Receives screen on/off and connectivity intents (registered in onCreate's deferred
     * runnable); connectivity intents match neither branch. A screen-off replaces any pending
     * timer with a fresh three-minute one, and a screen-on cancels it, so the lock is required
     * again only if the screen stays off for the full 180000 ms.
     */
    private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Drop any earlier timer first, so repeated screen-offs leave only one countdown
                // running.
                if (mScreenOffTimer != null) {
                    mScreenOffTimer.stop();
                    mScreenOffTimer = null;
                }
                mScreenOffTimer = (new DTTimer(SCREEN_PROTECTION_DELAY_TIME, false, new DTTimer.TimerListener() {
                    @Override
                    public void onTimer(DTTimer timer) {
                        // The lock flag is set even when the password screen is already up; only
                        // the event is skipped in that case.
                        setNeedToLock(true);
                        if (!isPasswordLoginShowing()) {
                            EventBus.getDefault().post(new ScreenOffEvent());
                        }
                    }
                }));
                mScreenOffTimer.start();
            } else if (data.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (mScreenOffTimer != null) {
                    mScreenOffTimer.stop();
                    mScreenOffTimer = null;
                }
            }
        }
    };

    /**
     * Set by createAppFactory from loadCore.
     */
    private TpEventHandlerFactory mAppFactory;

    private static String tag = DTApplication.class.getSimpleName();

    public DTApplication() {
    }

    /**
     * Set from the main thread after it creates TpClient; loadCore spins on it, so it must be
     * volatile.
     */
    private static volatile boolean tpClientInitOK = false;

    private boolean hasCheckConfirmDialog = false;
    private boolean isConfirmDialogExist = false;

    /**
     * Posts a frame monitor to the Choreographer of the calling thread. Each heartbeat shows a
     * toast graded by skipped frames: more than 40 gives the strongest message, 21–40 the middle
     * one, 11–20 the mildest. For example 25 skipped frames gives the middle message, and 10 or
     * fewer shows nothing.
     */
    private void addChoreographerMonitor() {
        ChoreographerMonitor choreographerMonitor = ChoreographerMonitor
                .newInstance()
                .addFpsMonitor(new FpsMonitor() {
                    @Override
                    public void fpsHeartbeat(FrameCut frameCut) {
                        int skippedFrames = frameCut.getSkippedFrames();
                        if (skippedFrames > 40) {
                            Toast.makeText(getApplicationContext(), "Boy, super super blocked ", Toast.LENGTH_LONG).show();
                        } else if (skippedFrames > 20) {
                            Toast.makeText(getApplicationContext(), "Boy, blocked very much ", Toast.LENGTH_LONG).show();
                        } else if (skippedFrames > 10) {
                            Toast.makeText(getApplicationContext(), "Boy,  a little blocked ", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onMainThreadBlock(StackInfo stackInfo) {
                    }
                }).setBlockDurationTimeThreshold(100);
        Choreographer.getInstance().postFrameCallback(choreographerMonitor);
    }

    /**
     * Called from loadCore, which runs on the loadCore thread after Looper.prepare, so this idle
     * handler sits on that thread's queue. It fires once, after loadCore returns and Looper.loop
     * starts and finds the queue idle, and then it sets up the hybrid log adapter and the preload
     * disk cache.
     */
    private void addOnceIdleHandler() {

        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                TZLog.d(tag, "addOnceIdleHandler, start queueIdle");
                initLibLog();


                initPreload();


                // 返回 false,  当此任务执行完就会移除 Handler，返回true，每次当 之前 ，队列中空闲时，都会执行
                return false;
            }
        });
    }

    /**
     * Does nothing on Android 13 and later. On older versions, a grant of either external-storage
     * permission re-reads the UUID and creates the SD-card folders that could not be made before.
     */
    private void dealPermissionWork(String permisson) {
        if (PermissionManager.isAndroid13OrLater()) {
            return;
        }
        if (permisson.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permisson.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            prepareStorageOperation();
        }
    }

    /**
     * Safe to call when no timer exists; it stops and forgets the current one.
     */
    private void destroyOfflineTimer() {
        if (mOfflineTimer == null) {
            return;
        }
        mOfflineTimer.stop();
        mOfflineTimer = null;
    }

    /**
     * The countdown value lives in NotificationSettings; saveRemainingTime writes it there and to
     * SharedPreferences together.
     */
    private long getRemainingTime() {
        return NotificationSettings.getInstance().getLastUpdateTime();
    }

    private void handlePush() {
        PushTokenManager.getInstance().handlePush();
    }

    /**
     * The initialization listener is empty, and the app-open manager is built right away without
     * waiting for the SDK to finish.
     */
    private void initAdmobAd() {
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        appOpenManager = new AdmobAppOpenAdManager(this);
    }

    /**
     * Wires the app into the shared Connector and NetworkMonitor. It defines the connect listener,
     * replays onConnected if a connection already exists, and installs the region and suspend
     * checkers. It also adds a signal listener that starts a pre-call test on large signal jumps,
     * and a network-state listener that pings and sets the data-usage network type.
     */
    private void initConnector() {
        ConnectListener connectListener = new ConnectListener() {
            @Override
            public void onDisconnected(int result, DisconnectedExtCode extCode) {
                // The logged background flag decides which branch follows: in the foreground a
                // reconnect is scheduled, in the background it is not.
                TZLog.i(tag, "onClientDisconnected result = " + result + " extCode = " + extCode + " inbackground = " + getInstance().isAppInBackground());
                AppConnectionManager.getInstance().onAppDisconnected();
                if(!getInstance().isAppInBackground()){
                    AppConnectionManager.getInstance().scheduleReconnect();
                }

                // Stop, reset and clear the pre-call test so that a later startPreCallTest begins
                // without stale quality data.
                PreCallNetworkTest.getInstance().stopPreCallTest();
                PreCallNetworkTest.getInstance().resetPreCallTest();
                PreCallNetworkTest.getInstance().clearQuality();

                TpClient.getInstance().getmMessageDeliverMgr().onClientDisconnected();
                getInstance().sendBroadcast(new Intent(BroadcastAction.APP_DISCONNECTED));
                EventBus.getDefault().post(new DisconnectedEvent());
                // Background only: with a private number or a non-zero caller type nothing more
                // happens. Otherwise an alarm is scheduled through OpenElraniaAlarmManager.
                if (getInstance() != null && getInstance().isAppInBackground()) {
                    if (PrivatePhoneNumberManager.getInstance().hasPrivatePhoneNumber()) {
                        TZLog.i(tag, "onClientDisconnected...hasPrivatePhoneNumber true");
                        return;
                    }
                    if (DtAppInfo.getInstance().getCallerType() != 0) {
                        TZLog.i(tag, "onClientDisconnected...caller type != 0");
                        return;
                    }

                    TZLog.i(tag, "onClientDisconnected...caller type = 0");
                    OpenElraniaAlarmManager.getInstance().scheduleAlarm(getInstance());
                } else {
                    TZLog.i(tag, "onClientDisconnected...null");
                }
            }

            @Override
            public void onConnectFailed(int result) {
                // For the region check, the failure is reported as address-antiDPI-secure-vpn with
                // 0/1 flags, e.g. "host-1-0-0" when only anti-DPI is enabled.
                if (DtUtil.isUAEuser()) {
                    int antiDpiFlag = DeviceConfigManager.getInstance().isAntiDPIEnabled() ? 1 : 0;
                    int connectFlag = DeviceConfigManager.getInstance().isSocketSecureEnabled() ? 1 : 0;
                    int vpnFlag = DtUtil.checkVPNConnectionByNetworkInterface() ? 1 : 0;
                    GaTracker.getInstance().sendEvent("connection", "uae_connection_failed", me.syvovik.im.core.connect.Connector.INSTANCE.getServerAddress() + "-" + antiDpiFlag + "-" + connectFlag + "-" + vpnFlag, 0L);
                }
                // The failure broadcast goes out before the connection manager is told about it.
                getInstance().sendBroadcast(new Intent(BroadcastAction.APP_CONNECT_FAILED));
                AppConnectionManager.getInstance().onConnectFailed();
                /*
                 * 判断连接失败的原因, 不能连接服务器
                 */
                if (result != 10 &&
                        result != 15 &&
                        result != 5) {
                    // Result codes 10, 15 and 5 end here without a scheduled reconnect; any other
                    // code schedules one.
                    AppConnectionManager.getInstance().scheduleReconnect();
                }
            }

            @Override
            public void onReconnecting() {
                AppConnectionManager.getInstance().onConnecting();
                getInstance().sendBroadcast(new Intent(BroadcastAction.APP_CONNECTING));
            }

            @Override
            public void onConnected() {
                AppConnectionManager.getInstance().onConnected();
                AppConnectionManager.getInstance().stopReconnecting();
                AppConnectionManager.getInstance().login2();
                PushTokenManager.getInstance().onServerConnected();
                // The first-connect flag is written false once, so this branch runs only on the
                // very first successful connection on the device.
                if (SharedPreferencesUtilNeverClear.getInstance(getInstance()).isFirstConnectToServer()) {
                    SharedPreferencesUtilNeverClear.getInstance(getInstance()).saveIsFirstConnectToServer(false);
                    TZLog.i(tag, "first connect to server");
                }
                // The offer manager hears about the connection only for activated accounts.
                if (DtAppInfo.getInstance().isActivated()) {
                    NewOfferManager.getInstance().onConnectedWithServer();
                }
                if (DtUtil.isUAEuser()) {
                    int antiDpiFlag = DeviceConfigManager.getInstance().isAntiDPIEnabled() ? 1 : 0;
                    int connectFlag = DeviceConfigManager.getInstance().isSocketSecureEnabled() ? 1 : 0;
                    int vpnFlag = DtUtil.checkVPNConnectionByNetworkInterface() ? 1 : 0;
                    // Same 0/1 flag string as the failure event, without the server address.
                    GaTracker.getInstance().sendEvent("connection", "uae_connect_success", antiDpiFlag + "-" + connectFlag + "-" + vpnFlag, 0L);
                }
                getInstance().sendBroadcast(new Intent(BroadcastAction.APP_CONNECTED_WITH_SERVER));
            }
        };


        me.syvovik.im.core.connect.Connector connector = me.syvovik.im.core.connect.Connector.INSTANCE;
        // A connection that already exists before the listener is added would never trigger
        // onConnected, so it is replayed here to run the login steps.
        if (connector.isConnected()) {
            connectListener.onConnected();
        }
        connector.addConnectListener(connectListener);

        // The Connector asks for the user's region through this callback each time it needs it
        // instead of holding a fixed value.
        connector.setUaeUserChecker(new BooleanCallback() {
            @Override
            public Boolean invoke() {
                return DtUtil.isUAEuser();
            }
        });
        // Lets the Connector ask whether to stay suspended: true only while the app is in the
        // background and shouldSuspendApp finds no call and no realtime push-to-talk playback.
        connector.setSuspendChecker(new BooleanCallback() {
            @Override
            public Boolean invoke() {
                Exception exception = new Exception("QIAQIAQIA!");
                TZLog.i(tag, ExceptionUtils.getStackTrace(exception));

                return isAppInBackground() && shouldSuspendApp();
            }
        });

        NetworkMonitor.Companion.getInstance().addNetworkStrengthListener(new SignalLevelListener() {
            @Override
            public void onSignalLevelChanged(@Nullable SignalLevelChangeType signalLevelChangeType, int old, int newLevel) {

                // Signal changes are ignored while the network is unreachable.
                if (!NetworkMonitor.Companion.getInstance().isReachable()) {
                    return;
                }

                // Only jumps of more than one level start a test: 4 to 2 (difference 2) does, 3 to
                // 2 does not.
                if (Math.abs(old - newLevel) > 1) {
                    tryToStartPreCallTest();
                }
            }

            // Needs a logged-in session and no test already running, so repeated jumps do not
            // stack tests.
            public void tryToStartPreCallTest() {
                TZLog.i(tag, "tryToStartPreCallTest bgn");
                if (!AppConnectionManager.getInstance().isLoggedIn()) {
                    return;
                }
                if (!PreCallNetworkTest.getInstance().isPrecallTestRunning()) {
                    TZLog.i(tag, "tryToStartPreCallTest call startPreCallTest");
                    PreCallNetworkTest.getInstance().startPreCallTest();
                }
                TZLog.i(tag, "tryToStartPreCallTest end");
            }
        });

        NetworkMonitor.Companion.getInstance().addNetworkStateListener(new NetworkChangeListener() {
            // previousStatus keeps the last status that was not NotReachable, because it is only
            // overwritten while the current value is reachable.
            public NetworkStatus previousStatus;
            public NetworkStatus currentStatus = null;
            @Override
            public void onNetworkChanged(NetworkSnapshot previous, NetworkSnapshot current) {

                if (currentStatus != NetworkStatus.NotReachable) previousStatus = currentStatus;
                currentStatus = NetworkMonitor.Companion.getInstance().getNetworkStatus();
                TZLog.i(tag, String.format("reachabilityChanged NetworkStatus(%s)", currentStatus.toString()));

                // An unreachable network stops here: no event, no ping and no change of the
                // data-usage type.
                if (currentStatus == NetworkStatus.NotReachable) return;

                EventBus.getDefault().post(new NetworkChangedEvent());
                // A missing or non-Long cache entry counts as 0, so the ping check below runs.
                final long lastPingServerTime = CacheStore.INSTANCE.get("LastPingServerTime") instanceof Long ? (long)CacheStore.INSTANCE.get("LastPingServerTime") : 0L;
                final long now = System.currentTimeMillis();

                TZLog.i(tag, "PingServerCheck now=" + now + " LastPingServerTime=" + lastPingServerTime);

                // 300 * 1000 = 5 minutes. A ping from 200 s ago is kept; one from 400 s ago, or
                // none at all, triggers a new ping.
                if (now - lastPingServerTime > 300 * 1000) {
                    DtUtil.getGADInfoAndPingTime();
                }

                // Wi-Fi sets type 1; every other reachable network sets 1 << 4 = 16.
                if(currentStatus == NetworkStatus.ReachableViaWifi)
                {
                    TpClient.getInstance().SetDataUsageMonitorNetworkType(1);
                }else
                {
                    TpClient.getInstance().SetDataUsageMonitorNetworkType(1<<4);
                }
            }
        });
    }

    /**
     * Registered from StartupTask.onPostExecute, after the first contact load. No Handler is
     * passed, so onChange runs on whatever thread delivers the change. Changes are ignored until
     * DtAppInfo reports connected. Registration errors, such as a missing contacts permission, are
     * caught and logged.
     */
    private void initContactsObserver() {

        try {
            this.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    TZLog.d(tag, "Contact change is detected, self change=" + selfChange);
                    if (!DtAppInfo.getInstance().isConnected()) {
                        TZLog.i(tag, "initContactsObserver not activate return");
                        return;
                    }
                    (new ContactsChangeHandler(true)).checkSystemContacts();
                    ContactDataManager.getInstance().refreshFriendContacts();
                    ContactDataManager.getInstance().buildContactList();
                }

                @Override
                public boolean deliverSelfNotifications() {
                    return true;
                }
            });
        } catch (Throwable th) {
            TZLog.i(tag, "permission_err" + "initContactsObserver:" + th.getMessage());
        }
    }

    /**
     * Starts the event reporter with the user's numeric ID. A user ID that does not parse as a
     * long throws NumberFormatException, which the empty catch swallows, so no reporter is
     * started.
     */
    private void initDTEvent() {
        try {
            new DTEventManager.Builder(this)
                    .setPushUrl(AdEventReporter.getReportUrl())
                    .setAppName(UrlConstants.APP_NAME)
                    .setDebug(TZLog.isDbg() || TestAdFlags.getInstance().isTestModeActive())
                    .setCountryCode(DtUtil.getAdCountryIso())
                    .setDeviceId(TpClient.getInstance().getDeviceId())
                    .setUserId(Long.parseLong(DtAppInfo.getInstance().getUserId()))
                    .setPushLimitNum(10)
                    .setPushTime(1)
                    .start();
        } catch (Exception e) {
        }
    }

    /**
     * Two gates come before the SDK init. When the remote fbInitControl flag is TRUE, devices
     * whose model matches the listed strings are skipped. Ad placement 39 must also be usable. The
     * allowed flag is set before the isInitialized check, so it stays true even when the SDK was
     * already initialized.
     */
    private void initFbAdSdk(Context context) {
        String model = Build.MODEL;
        if (model != null) {
            if (AppConfig.getInstance() != null && AppConfig.getInstance().getAppCommonConfig() != null && AppConfig.getInstance().getAppCommonConfig().fbInitControl == BOOL.TRUE) {
                TZLog.d(tag, "initFbAdSdk check device model");
                if (model.equalsIgnoreCase("A574BL") || model.equalsIgnoreCase("BUZZ6T4GTFUMTS") || model.contains("A574BL") || model.contains("BUZZ6T4GTFUMTS")) {
                    return;
                }
            }
        }

        if (!VideoInterstitialConfig.getInstance().canUseAd(39)) {
            TZLog.d(tag, "canUseAd false");
            return;
        }
        mFbAdSdkAllowed = true;
        if (!AudienceNetworkAds.isInitialized(context)) {
            // The SDK debugger is switched on only in debug builds.
            if (TZLog.DBG) {
                AdSettings.turnOnSDKDebugger(context);
            }
            AudienceNetworkAds.buildInitSettings(context).withInitListener(new AudienceNetworkAds.InitListener() {
                @Override
                public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                    TZLog.d("FBAudienceNetwork", initResult.getMessage());
                }
            }).initialize();
        }
    }

    private void initLeakCanary() {
        LeakCanaryManager.getInstance().init(this);
    }

    private void initLibLog() {
        LogMgr.getInstance().setLogInterface(new LogAdapter());
    }

    /**
     * Opens MMKV and then migrates the old preferences when the legacy "local_info" file still has
     * "is_first_in" or an earlier migration did not finish. It runs early in onCreate, before the
     * later setup steps read settings.
     */
    private void initMMKV() {
        MMKVManager.getInstance().init(this);

        if (getSharedPreferences("local_info", Context.MODE_PRIVATE).contains("is_first_in")
                || SharedPreferenceMigrateUtil.isMigrateNotFinish()) {
            SharedPreferenceMigrateUtil.migrateDataToMMKV(this);
        }
    }

    private void initOKHttp() {
        OKConfigData okConfigData = new OKConfigData();
        // The interceptor must be in the config before init, because init uses the config as it is
        // at that moment.
        okConfigData.getInterceptors().add(new ClearInvalidResponseInterceptor());
        OkHttpManager.getInstance().init(okConfigData);
    }

    private void initPerformanceMonitor() {
    }

    private void initPreload() {
        // 10 * 1024 * 1024 = 10485760 bytes of disk cache for hybrid resources.
        PreLoadHelper.getInstance().initDiskCache(getApplicationContext(), "hybrid_cache_resources", 10 * 1024 * 1024);
    }

    private void initStrictMode() {
        StrictModeManager.getInstance().monitorActivityLeaks();
        StrictModeManager.getInstance().monitorAllThreadPolicy();
        StrictModeManager.getInstance().monitorSqlLite();
    }

    private void initTracker() {
        AnalyticsHub.Companion.init(this);

        // Maps the activation type to an action prefix for analytics; any type not listed returns
        // null.
        GaTracker.getInstance().setActionPrefixProvider(new GaTracker.ActionPrefixProvider() {
            @Override
            public String getPrefix() {
                String prefix = null;
                ActivationManager.ActivationType type = ActivationManager.getInstance().getActivationType();
                switch (type) {
                    case FIRST_PHONENUMBER:
                        prefix = "activate_phone";
                        break;
                    case SECOND_PHONENUMBER:
                        prefix = "link_second_phone";
                        break;
                    case EMAIL:
                        prefix = "activate_email";
                        break;
                    case FISRT_PHONENUMBER_LATER:
                        prefix = "link_first_phone";
                        break;
                    case EMAIL_LATER:
                        prefix = "link_email";
                        break;
                }
                return prefix;
            }
        });
    }

    /**
     * True only for a non-null string containing "mini"; null gives false.
     */
    public boolean quickStart(String str) {

        return (str != null
                && str.contains("mini"));
    }


    private void registerAppInstallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added/removed intents carry a package: data URI, so the filter needs this scheme
        // or it would not match them.
        filter.addDataScheme("package");
        AppInstallReceiver receiver = new AppInstallReceiver();
        registerReceiver(receiver, filter);
        registeredReceivers.add(receiver);
        TZLog.i(tag, "complete AppInstallReceiver register");
    }

    /**
     * Called only on API 26 and above, from onCreate's deferred runnable.
     */
    private void registerBroadcastReceiversTarget26() {
        registerAppInstallReceiver();
        registerDtCampaignTrackingReceiver();
    }

    private void registerDtCampaignTrackingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.vending.INSTALL_REFERRER");
        DtCampaignTrackingReceiver receiver = new DtCampaignTrackingReceiver();
        registerReceiver(receiver, filter);
        registeredReceivers.add(receiver);
        TZLog.i(tag, "complete DtCampaignTrackingReceiver register");
    }

    /**
     * Writes the value both to SharedPreferences under "passwordWrongTimerRemainingTime" and to
     * NotificationSettings, which getRemainingTime reads. commit writes synchronously on the
     * calling thread.
     */
    private void saveRemainingTime(long time) {
        if (localInfo == null) {
            localInfo = SPUtils.getSharedPreferences("local_more_settings");
        }
        SharedPreferences.Editor editor = localInfo.edit();
        editor.putLong("passwordWrongTimerRemainingTime", time);
        NotificationSettings.getInstance().setLastUpdateTime(time);
        editor.commit();
    }

    /**
     * Pins implicit broadcasts to this package unless their action starts with
     * "android.intent.action.". For example an APP_CONNECTED intent with no package or component
     * gets this package, while an explicit intent or a platform action is left alone. A null
     * action is also pinned.
     */
    private void scopeBroadcastToApp(Intent data) {
        if (data != null && data.getPackage() == null && data.getComponent() == null) {
            String action = data.getAction();
            if (action == null || !action.startsWith("android.intent.action.")) {
                data.setPackage(getPackageName());
            }
        }
    }

    /**
     * The app may be suspended only when there is no current call and no realtime push-to-talk
     * playback.
     */
    private boolean shouldSuspendApp() {
        if (CallManager.getInstance().getCurrentCall() != null) {
            TZLog.i(tag, "DTCallManager has current call");
            return false;
        } else if (PushToTalkManager.getInstance().hasRealtimePlaying()) {
            TZLog.i(tag, "DTPttManager has RealtimePlayingVoiceMessage");
            return false;
        } else {
            return true;
        }
    }

    private void unRegisterAllReceivers() {
        for (BroadcastReceiver receiver : registeredReceivers) {
            unregisterReceiver(receiver);
        }
    }

    public boolean IsInBackgroundForProtection() {
        return mIsInBackgroundForProtection;
    }

    /**
     * Runs before onCreate. The singleton is set here so getInstance works from the earliest
     * callbacks. MultiDex.install must run before any class in a secondary dex is touched.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        sInstance = this;

        currentProcess = ToolsForAll.getCurProcessName(this);

        MultiDex.install(this);
    }

    public void createAppFactory() {
        this.setAppFactory(new DefaultTpEventHandlerFactory());
    }

    /**
     * Restarts the ten-minute countdown; this object is the listener, so expiry arrives in
     * onTimer.
     */
    public void createOfflineTimer() {
        destroyOfflineTimer();
        mOfflineTimer = (new DTTimer(OFFLINE_TIME, false, this));
        mOfflineTimer.start();
    }

    public void executeInMainThreadWithDelay(Runnable r, long delayMills) {
        mHandler.postDelayed(r, delayMills);
    }

    public void executeInMainthread(Runnable r) {
        mHandler.post(r);
    }

    /**
     * Posts the runnable to the main thread once loadCoreOK is true. Until then it re-checks every
     * 100 ms through a delayed self-call. For example, if the flag turns true at 350 ms, the run
     * is posted at the 400 ms check.
     */
    public void executeRunnableAfterLoadCoreInMainThread(final Runnable runnable) {
        if (loadCoreOK) {
            getHandler().post(runnable);
        } else {
            TZLog.i(tag, "delay 100 to execute runnable when invoke executeRunnableAfterLoadCoreInMainThread, runnable:  " + runnable);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeRunnableAfterLoadCoreInMainThread(runnable);
                }
            }, 100L);
        }
    }

    public void exit() {
        System.exit(0);
    }

    public TpEventHandlerFactory getAppFactory() {
        return this.mAppFactory;
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    /**
     * Loads contacts on the calling thread (StartupTask's background work). When DtAppInfo is not
     * connected it builds the list only from the database and marks the system contacts as read.
     * Otherwise it reloads friends, contacts, followers and blocked users, resumes HD images,
     * queues a Facebook contacts sync when an ID exists but has not been synced, and then re-reads
     * and diffs the phone contacts. Any exception is logged and reported to the tracker.
     */
    public void getContact() {
        try {
            if (!DtAppInfo.getInstance().isConnected()) {
                FollowListManager.getInstance().loadFollowersFromDb();
                ContactDbManager.saveAllPhoneContact();
                if (DtAppInfo.getInstance().isActivated()) {
                    ContactDbManager.initElraniaContactList();
                }
                ContactDataManager.getInstance().setSystemContactsRead(true);
                ContactDataManager.getInstance().buildContactList();
                return;
            }
            ContactDbManager.resetContactQueryState();
            ContactDbManager.initElraniaFriendList();
            ContactDbManager.initElraniaContactList();
            FollowListManager.getInstance().loadFollowersFromDb();
            BlockListManager.getInstance().loadBlockUsersFromDb();
            HdImageManager.getInstance().resume();
            // Enqueues the sync only when the Facebook user ID is non-empty and contacts have not
            // been synced yet.
            if (!(DtAppInfo.getInstance().hasSyncedFacebookContacts() || DtAppInfo.getInstance().getFacebookUserId().equals(""))) {
                TaskManager.getInstance().enqueue(new UpdateFacebookContactsTask());
            }

            ContactDbManager.readPhoneContacts();
            (new ContactsChangeHandler(false)).checkSystemContacts();
            ContactDataManager.getInstance().buildContactList();
        } catch (Exception e) {
            TZLog.e(tag, "exception e = " + ExceptionUtils.getStackTrace(e));
            String ex = ExceptionUtils.getStackTrace(e);
            GaTracker.getInstance().sendException(ex, false);
            Preconditions.assertFalse("exception occured e = " + ExceptionUtils.getStackTrace(e), true);
        }
    }

    /**
     * A finishing activity counts as absent, so callers get null instead of a closing screen.
     */
    public DTActivity getCurrentActivity() {
        if (mCurrentActivity != null && !mCurrentActivity.isFinishing()) {
            return mCurrentActivity;
        }
        return null;
    }

    @Nullable
    @Override
    public File getExternalFilesDir(@Nullable String type) {
        return super.getExternalFilesDir(type);
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    public Activity getMainActivity() {
        return mMainActivity;
    }

    public NetworkMonitor getNetworkMonitor() {
        return NetworkMonitor.Companion.getInstance();
    }

    /**
     * Idle here means no call is in progress, nothing more.
     */
    public boolean isAppIdle() {
        return CallManager.getInstance().getCurrentCall() == null;
    }

    public boolean isAppInBackground() {
        return mIsInBackground;
    }

    public boolean isAppLocked() {
        return mIsLocked;
    }

    public boolean isCalling() {
        return mIsCalling;
    }

    public boolean isNeedToLock() {
        return mIsNeedToLock;
    }

    public boolean isPassed() {
        return mIsPassed;
    }

    public boolean isPasswordLoginShowing() {
        return mIsPasswordLoginShowing;
    }

    public boolean isSwitchLocal() {
        return mIsSwitchLocal;
    }

    /**
     * Runs on the loadCore thread started in onCreate. The shared preferences, UUID and background
     * flag are set in every process. Everything after the process check runs only in the main
     * process. The order is: wait for TpClient on the main thread, init the native core, then
     * start threads, tasks and the connector.
     */
    public void loadCore() {
        mNeedShowChatGuide = true;

        SharedPreferencesUtil.init(this);
        DTSystemContext.readUuidFromKeyStore();
        mIsInBackground = true;

        // Secondary processes stop here, so loadCoreOK still becomes true without the core being
        // loaded.
        if (!currentProcess.equals(getPackageName())) {
            return;
        }

        createAppFactory();

        String version = "2.6.4".replaceAll("[^\\d]", "-");
        DtAppInfo.getInstance().setInviteUrl(version);

        SDCardUtil.createFile2SDCard();
        SharedPreferencesUtil.ReadLocalPropties();

        initTracker();
        // The country-code map is built only once and reused.
        if (ToolsForCountryCode.CountryCodeList == null) {
            ToolsForCountryCode.initCodeMap();
        }


        // The Crashlytics key is set only for a non-empty ID; a Crashlytics failure is logged so
        // startup continues.
        if (!"".equals(DtAppInfo.getInstance().getElraniaId())) {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("elrania_id", DtAppInfo.getInstance().getElraniaId());
            } catch (IllegalStateException e) {
                TZLog.e(tag, e.toString());
            } catch (NullPointerException e) {
                TZLog.e(tag, e.toString());
            }
        }

        // TpClient is created on the main thread; this thread waits until that is done
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TpClient.getInstance();
                setTpClientInitOK(true);
            }
        });
        // Polls every 10 ms; the loop exits only after the main looper has run the post above and
        // set the flag.
        while (!tpClientInitOK) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        TpClient.getInstance().init(DTSystemContext.getDocumentHomeFolder());
        // If the native library did not load, the rest of startup is skipped. The flag is still
        // set by the thread, but the deferred receivers in onCreate check TpClient.isLoaded and
        // stay unregistered.
        if (!TpClient.isLoaded()) {
            TZLog.e(tag, "so load failed");
            Preconditions.assertTrue("voxa so should not load failed", false);
            return;
        }

        // Registers itself for the profile upload and head image answers.
        new ProfileEvent();
        // Registers itself for the contact, friend-list, group download and login answers.
        new ContactEvent();

        // The ActivityThread hook is applied only when the remote cleanSPWaitQueue flag is 1.
        if (AppConfig.getInstance().getAppCommonConfig().cleanSPWaitQueue == 1) {
            ActivityThreadHelper.tryHackActivityThreadH();
        }

        SharedPreferenceUtilMoreSettings.ReadLocalPropties();
        if (SharedPreferencesUtilForDevice.isAgreeServiceAndPolicy()) {
            TZLog.d(tag, "Dtapplication isAgreeServiceAndPolicy true init FB");
        } else {
            TZLog.d(tag, "Dtapplication isAgreeServiceAndPolicy false not init FB");
        }

        // A Java thread can be started once only, and a second start throws
        // IllegalThreadStateException, so both shared threads are started only from the NEW state.
        if (DTBackgroundThread.getInstance().getState() == Thread.State.NEW) {
            DTBackgroundThread.getInstance().start();
        }

        if (MainLooperThread.getInstance().getState() == Thread.State.NEW) {
            MainLooperThread.getInstance().start();
        } else {
            TZLog.e(tag, "The DBThread already started state=" + MainLooperThread.getInstance().getState());
        }


        // Builds the conversation manager singleton off this thread so its first load does not
        // delay the rest of loadCore.
        Thread preloadDatathread = new Thread(new Runnable() {
            @Override
            public void run() {
                ConversationManager.getInstance();
            }
        }, "preload_conversation");
        preloadDatathread.start();

        loadInviteFriendRequest();
        // Runs area codes, contacts and cache loads in the background; see StartupTask.
        new StartupTask().execute(new Void[0]);
        handlePush();

        startCoreServcie();
        DeviceConfigManager.getInstance().initConfig();

        TpClient.getInstance().setDeviceAudioMode();

        GroupServiceManager.getInstance().loadGroupCache();

        AppContextManager.getInstance().init(getApplicationContext());
        FavoriteMessageManager.getInstance().reloadFavorites();
        DtUtil.getGADInfoAndPingTime();

        Thread vpnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                VPNChecker.getInsance().resetVPNConnectionStateWhenReConnect();
            }
        }, "VPNChecker");
        vpnThread.start();

        Thread permissionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PermissionManager.getInstance().init(DTApplication.this, new PermissionResultListener());
            }
        }, "PermissionMgr");

        permissionThread.start();

        FbNativeAdLoader.addTestDevices(this);
        VideoAdConfigSetup.initVideoAdConfig();

        AdControlManager.getInstance().registerAppLifeListener();
        GdprManager.getInstance().setConsentGranted(RequestConsentManager.getInstance().inEurope);
        // Added to this thread's queue; it fires once loadCore returns and the looper goes idle.
        addOnceIdleHandler();

        AdControlManager.getInstance().updateIndependenceAdConfig();
        // Facebook SDK init errors are logged instead of stopping startup.
        try {
            initFbAdSdk(DTApplication.getInstance());
        } catch (Exception e) {
            TZLog.i(tag, "fb init Exception  = " + e.getMessage());
        }
        initDTEvent();
        com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig.getInstance().setTrackUser(AdBuyPhoneNumberManager.getInstance().isAdBuyUser());
        VideoInterstitialConfigManager.initVideoInterstitialConfig(DtUtil.getAdCountryIso(), this, TZLog.isDbg());
        // The connector is wired after the ad and event setup, near the end of loadCore.
        initConnector();


        // A second SDK initialize, only when initFbAdSdk let it through.
        if (mFbAdSdkAllowed) {
            AudienceNetworkAds.initialize(this);
        }
        // Registers two fixed test device IDs with the ad settings.
        List<String> deviceIds = new ArrayList<>();
        deviceIds.add("f00263a7-d762-49e9-99e4-1333727ad8dd");
        deviceIds.add("b8333a6d-8be5-4afc-902a-508a199639f8");
        AdSettings.addTestDevices(deviceIds);

        FirebaseCrashlytics.getInstance().setUserId(TpClient.getInstance().getDeviceId());

        // Marks startup as complete for getAppStartTime.
        appStartTime = System.currentTimeMillis();
    }

    /**
     * Skips both uploads when DtAppInfo is not connected; otherwise uploads the private phone list
     * and then loads pending invite requests, off the main thread.
     */
    public void loadInviteFriendRequest() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (!DtAppInfo.getInstance().isConnected()) {
                    return null;
                }

                PrivatePhoneDataManager.getInstance().uploadPrivatePhoneList();
                InviteFriendMgr.getInstance().loadOlInviteFriendRequest();
                return null;
            }
        }.execute();
    }

    public void prepareRecoruces() {
    }

    public boolean needShowChatGuide() {
        return mNeedShowChatGuide;
    }


    /**
     * Returns true while the current version code is not yet marked as done in the dex version preferences.
     */
    public boolean needWait() {
        // An absent key reads as false, so the answer is true (keep waiting) until the version's
        // key is stored as true. MODE_MULTI_PROCESS makes a value written by another process
        // visible on this read.
        boolean needWait = false;
        SharedPreferences preferences = getSharedPreferences(DEX_SHA_VERSION_FILENAME, Context.MODE_MULTI_PROCESS);
        needWait = !preferences.getBoolean(DtUtil.getAppVersionCodeWithBuildNumber(), false);
        return needWait;
    }

    /**
     * Main-thread startup: the MMKV migration, trackers, AdMob, consent and OkHttp are set up
     * synchronously. loadCore then runs on its own looper thread. Receivers and the native ad
     * library are deferred until loadCoreOK is true.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        DTSystemContext.getInstance();
        LocalDebugConfig.isLocalDebug = false;

        prepareRecoruces();

        // Run before the trackers and ad setup below.
        initMMKV();

        VideoAdConfigSetup.initVideoAdConfig();


        AsyncTask.init();

        FirebaseTracker.INSTANCE.init(this);
        AmplitudeTracker.INSTANCE.initAmplitude();

        initAdmobAd();

        initOKHttp();

        // Offers are marked personalized only when the consent manager says consent is required.
        if (RequestConsentManager.getInstance().isConsentRequired()) {
            GooglePlayBillingLib.INSTANCE.setOfferPersonalized(true);
        }

        Thread loadCoreThread = new Thread() {
            @Override
            public void run() {
                // Looper.prepare gives this thread a queue, so the idle handler and anything
                // posted here during loadCore can run. Looper.loop then keeps the thread alive to
                // serve them.
                Looper.prepare();

                loadCore();


                // Set after loadCore returns, including its early returns, so the main-thread
                // waiters always stop waiting.
                loadCoreOK = true;
                TZLog.i(tag, "loadCoreOK is " + DTApplication.loadCoreOK);

                Looper.loop();
            }
        };
        loadCoreThread.start();

        executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                // Nothing here is registered when the native core failed to load.
                if (TpClient.isLoaded()) {
                    IntentFilter intentfilter = new IntentFilter();
                    intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
                    intentfilter.addAction(Intent.ACTION_SCREEN_ON);

                    int mCurApiLevel = android.os.Build.VERSION.SDK_INT;
                    intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                    // Through the override below, so on Android 13 the receiver is registered as
                    // not exported.
                    registerReceiver(getBroadcastReceiver(DTApplication.this), intentfilter);
                    // API 26 is the level checked here for the package-install and
                    // install-referrer receivers.
                    if (mCurApiLevel >= 26) {
                        runRegisterBroadcastReceiversTarget26(DTApplication.this);
                    }

                    NativeAdLibManager.Builder builder = new NativeAdLibManager.Builder(DTApplication.getInstance())
                            .setCountryCode("cn")
                            .setNativeAdLibConfig(AdConfig.getInstance().getConfigData().getNativeAdLibConfig())
                            .setDebug(TZLog.isDbg());

                    builder.start();
                }
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unRegisterAllReceivers();
    }

    /**
     * Only the offline timer is handled here. If the app is still in the background and
     * suspendable, it disconnects, renews the session ID, flags a reconnect to the same address,
     * exits when the VoIP config changed, and clears logs and ad cache. If a call or realtime
     * playback blocks suspension, a fresh ten-minute timer is started, so the check repeats. In
     * the foreground nothing happens beyond clearing the timer.
     */
    @Override
    public void onTimer(DTTimer timer) {
        if (timer.equals(mOfflineTimer)) {
            TZLog.i(tag, "mOfflineTimer begin");
            destroyOfflineTimer();
            if (isAppInBackground()) {
                if (shouldSuspendApp()) {
                    TZLog.i(tag, "App in background after 10 minutes, the app will disconnected from server actively");
                    Connector.INSTANCE.disconnect();
                    SessionIdManager.INSTANCE.renewSessionId();
                    needRedoConnectWithPreIpAndPort = true;

                    if (DeviceConfigManager.getInstance().isVoipConfigChanged()) {
                        TZLog.i(tag, "Voip changed restart process");
                        DtUtil.exit();
                    }

                    DTClearCache.removeLogs(true);
                    DTClearCache.clearAdsCache(false);

                } else {
                    TZLog.i(tag, "showuldSuspendApp is false");
                    createOfflineTimer();
                }
            }
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only TRIM_MEMORY_MODERATE (60) and TRIM_MEMORY_COMPLETE (80) get through; for example
        // TRIM_MEMORY_BACKGROUND (40) returns here.
        if (level < ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            return;
        }

        if (!isAppInBackground()) {
            return;
        }

        // A garbage collection is requested only while the app is in the background, so the
        // visible UI is not paused for it.
        System.gc();
    }

    public void prepareStorageOperation() {
        DTSystemContext.readUuidFromKeyStore();
        SDCardUtil.createFile2SDCard();
    }

    /**
     * Every receiver registered through this object goes through here. On Android 13 it is flagged
     * RECEIVER_NOT_EXPORTED, so other apps' broadcasts do not reach it, while system broadcasts
     * such as screen on/off still do.
     */
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        if (Android13ToolsKt.isAndroid13()) {
            int flags = Context.RECEIVER_NOT_EXPORTED;
            return super.registerReceiver(receiver, filter, flags);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    /**
     * Rebuilds the contact list from the phone and the database under the app's monitor. The
     * finally block clears the busy flag even if a step throws. When fewer than 5 phone contacts
     * are cached (for example 3), all system contacts are saved again before re-reading.
     */
    public void reloadContacts() {
        synchronized (this) {
            if (!mIsRefreshContact) {
                mIsRefreshContact = true;
                try {
                    ContactDataManager.getInstance().setSystemContactsRead(false);
                    ContactDbManager.resetContactQueryState();
                    if (ContactDataManager.getInstance().getPhoneContactMap().size() < 5) {
                        ContactDbManager.saveAllPhoneContact();
                    }
                    FollowListManager.getInstance().loadFollowersFromDb();
                    ContactDbManager.readPhoneContacts();
                    ContactDataManager.getInstance().buildContactList();
                } finally {
                    mIsRefreshContact = false;
                }
            }
        }
    }

    /**
     * Broadcasts sent through the app are pinned to its own package by scopeBroadcastToApp.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        scopeBroadcastToApp(intent);
        super.sendBroadcast(intent);
    }

    public void setAppFactory(TpEventHandlerFactory appFactory) {
        mAppFactory = appFactory;
    }

    /**
     * Central foreground/background switch. Going to the background uploads client and ad data on
     * a worker thread, starts the offline timer, uploads pending impressions if the policy was
     * accepted, records the entry time and arms the alarms. Coming to the foreground stops the
     * timer, reconnects and posts EnterForegroundEvent with the time spent away.
     */
    public void setAppInBackground(boolean appInBackground) {
        this.mIsInBackground = appInBackground;
        TZLog.i(tag, "current sdk version is " + Build.VERSION.SDK_INT);
        if (appInBackground) {
            TZLog.i(tag, "App enter background");

            // These uploads run on their own thread so the caller is not blocked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TpClient.getInstance().clientInfo();

                    if (DtAppInfo.getInstance().isActivated()) {
                        AdDataUploadManager.getInstance().uploadAdData();
                    }

                    if(!AntiClientInfoCollector.isTodayUploaded() && ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                        AntiClientInfoCollector.uploadClientInfo();
                    }
                }
            }, "upload-info").start();


            DTApplication.this.sendBroadcast(new Intent(BroadcastAction.APP_ENTER_BACKGROUND));
            createOfflineTimer();

            // Impressions and native-ad reports are uploaded only after the user agreed to the
            // service terms and policy.
            if (SharedPreferencesUtilForDevice.isAgreeServiceAndPolicy()) {
                TZLog.d(tag, "Dtapplication isAgreeServiceAndPolicy true AppEnterBackground handleUploadImpression");
                AdReportingManager.getInstance().uploadPendingImpressions();
                NativeOfferManager.getInstance().reportNativeAd(39);
            } else {
                TZLog.d(tag, "Dtapplication isAgreeServiceAndPolicy false AppEnterBackground no handleUploadImpression");
            }

            TpClient.getInstance().handleAppEnterBackground();

            // nanoTime is monotonic, so the stay duration is not affected by wall-clock changes.
            mEnterBackgroundTime = System.nanoTime();

            CreditsExpireAlarmManager.getInstance().scheduleAlarm(getInstance().getBaseContext());
            // The daily auto-delete is armed only while "Delete played video and voice" is on.
            if (SharedPreferenceUtilVariousStatus.getAutoDeleteVideoVoiceStatus()) {
                AutoDeleteAlarmManager.getInstance().scheduleAutoDelete(getInstance().getBaseContext());
            }

            SharedPreferencesUtilUserWakeUp.checkLocalPushForSecondDay();
            // The first-day wake-up push is armed on each switch to the background and cancelled
            // on each return to the foreground while the remote flag is 1.
            if (AppConfig.getInstance().getAppCommonConfig().enableFirstDayUserWakeUp == 1) {
                WakeUpPushManager.scheduleFirstDayPush(getApplicationContext());
            }

            SupportManager.getInstance().saving = false;

            CreditsLowBalanceReminder.scheduleLowBalanceReminder(getInstance());
        } else {

            TZLog.i(tag, "App enter foreground");

            destroyOfflineTimer();
            // After an offline-timer disconnect, redoConnect reconnects to the previous address;
            // otherwise startConnect opens a fresh connection.
            if (needRedoConnectWithPreIpAndPort) {
                needRedoConnectWithPreIpAndPort = false;
                redoConnect();
            } else {
                startConnect();
            }
            EnterForegroundEvent event = new EnterForegroundEvent();
            // Nanoseconds: 5 s in the background gives 5_000_000_000. The field stays at its
            // default when the app has never been in the background.
            if (mEnterBackgroundTime > 0) {
                event.stayInBackgroundTime = (System.nanoTime() - mEnterBackgroundTime);
            }
            EventBus.getDefault().post(event);

            TpClient.getInstance().handleAppEnterForeground();

            TalkManager.getInstance().onAppEnterForeground();

            if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                SharedPreferencesUtilUserWakeUp.getCreditForWakeUp();
            }

            if (AppConfig.getInstance().getAppCommonConfig().enableFirstDayUserWakeUp == 1) {
                WakeUpPushManager.cancelFirstDayPush(getApplicationContext());
            }
        }
        VPNChecker.getInsance().setAppEnterBackground(appInBackground);
    }

    public void setAppLocked(boolean locked) {
        mIsLocked = locked;
    }

    public void setCalling(boolean isCalling) {
        mIsCalling = isCalling;
    }

    /**
     * A null argument is ignored, so the last real activity is kept; getCurrentActivity filters
     * out one that is finishing.
     */
    public void setCurrentActivity(DTActivity mCurrentActivity) {
        if (mCurrentActivity != null) {
            if (this.mCurrentActivity != mCurrentActivity) {
                this.mCurrentActivity = mCurrentActivity;
            }
        }
    }

    public void setIsInBackgroundForProtection(boolean isInBackgroundForProtection) {
        mIsInBackgroundForProtection = isInBackgroundForProtection;
    }

    public void setIsPasswordLoginShowing(boolean isShowing) {
        mIsPasswordLoginShowing = isShowing;
    }

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void setNeedShowChatGuide(boolean isShow) {
        mNeedShowChatGuide = isShow;
    }

    public void setNeedToLock(boolean isNeedToLock) {
        mIsNeedToLock = isNeedToLock;
    }

    public void setPassed(boolean isPassed) {
        mIsPassed = isPassed;
    }

    public void setRecoveringPassword(boolean isRecovering) {
        mIsRecoveringPassword = isRecovering;
    }

    public void setScreenLabel(String label) {
        mPermissionLabel = label;
    }

    public void setSwitchLocal(boolean isSwitchLocal) {
        mIsSwitchLocal = isSwitchLocal;
    }

    /**
     * A failure to start the service, for example when the platform does not allow a background
     * service start, is logged instead of crashing the caller.
     */
    public void startCoreServcie() {
        try {
            startService(new Intent(this, CoreService.class));
        } catch (Exception e) {
            TZLog.e(tag, e.getMessage());
        }
    }

    /**
     * Saves the remaining lockout time and posts it at once. If time is left, it replaces any
     * running countdown with a one-second tick that subtracts 1000 ms and re-posts. For 3000 it
     * posts 3000, then 2000, 1000 and 0, and the timer stops when 0 is reached. The final event is
     * still posted after the stop.
     */
    public void startWrongTimesTimer(long time) {
        saveRemainingTime(time);

        PasswordWrongTimeEvent event = new PasswordWrongTimeEvent();
        event.setRemainingTime(getRemainingTime());
        EventBus.getDefault().post(event);
        if (getRemainingTime() <= 0) {
            return;
        }
        if (passwordWrongRemainingTimer != null) {
            passwordWrongRemainingTimer.stop();
            passwordWrongRemainingTimer = null;
        }

        passwordWrongRemainingTimer = new DTTimer(1000, true, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                saveRemainingTime(getRemainingTime() - 1000);
                if (getRemainingTime() <= 0) {
                    passwordWrongRemainingTimer.stop();
                    passwordWrongRemainingTimer = null;

                }
                PasswordWrongTimeEvent event = new PasswordWrongTimeEvent();
                event.setRemainingTime(getRemainingTime());
                EventBus.getDefault().post(event);
            }
        });
        passwordWrongRemainingTimer.start();
    }

    /**
     * Opens LoadResActivity as a new task (required when context is not an activity), then blocks
     * the calling thread, checking needWait every 200 ms until the version key is set.
     */
    public void waitForDexopt(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), LoadResActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // wait for load
        while (needWait()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The permission-guarded variant is pinned to the package in the same way.
     */
    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        scopeBroadcastToApp(intent);
        super.sendBroadcast(intent, receiverPermission);
    }

    /**
     * Static pass-throughs: each one reads, writes or calls the matching private member of the
     * given instance.
     */
    public static BroadcastReceiver getBroadcastReceiver(DTApplication dtApplication) {
        return dtApplication.mBoradcastReceiver;
    }

    public static DTTimer getScreenOffTimer(DTApplication dtApplication) {
        return dtApplication.mScreenOffTimer;
    }

    public static DTTimer getPasswordWrongRemainingTimer(DTApplication dtApplication) {
        return dtApplication.passwordWrongRemainingTimer;
    }

    public static void setScreenOffTimer(DTApplication dtApplication, DTTimer dTTimer) {
        dtApplication.mScreenOffTimer = dTTimer;
    }

    public static void setPasswordWrongRemainingTimer(DTApplication dtApplication, DTTimer dTTimer) {
        dtApplication.passwordWrongRemainingTimer = dTTimer;
    }

    public static void dealPermissionWorkFor(DTApplication dTApplication, String str) {
        dTApplication.dealPermissionWork(str);
    }

    public static long remainingTimeOf(DTApplication dTApplication) {
        return dTApplication.getRemainingTime();
    }

    /**
     * Ends the process when called before attachBaseContext has set the instance, so callers never
     * receive null.
     */
    public static DTApplication getInstance() {
        if (sInstance == null) {
            TZLog.e(tag, "sInstance is null!!!");
            System.exit(0);
        }
        return sInstance;
    }

    public static void runInitContactsObserver(DTApplication dtApplication) {
        dtApplication.initContactsObserver();
    }

    public static void runInitLibLog(DTApplication dtApplication) {
        dtApplication.initLibLog();
    }

    public static void runInitPreload(DTApplication dtApplication) {
        dtApplication.initPreload();
    }

    public static void runRegisterBroadcastReceiversTarget26(DTApplication dTApplication) {
        dTApplication.registerBroadcastReceiversTarget26();
    }

    public static void saveRemainingTimeOf(DTApplication dTApplication, long time) {
        dTApplication.saveRemainingTime(time);
    }

    public static boolean shouldSuspendAppOf(DTApplication dTApplication) {
        return dTApplication.shouldSuspendApp();
    }

    public static String getTag() {
        return tag;
    }

    public class PermissionResultListener implements PermissionManager.PermissionListener {

        @Override
        public void onPermissionResult(String tag, String permission, int result) {
            // Only result code 1 is acted on; every other code is ignored.
            if (result == 1) {
                dealPermissionWork(permission);
            }
        }

        @Override
        public void onSettingsRequested(String tag, String permissionType) {
        }
    }

    /**
     * Runs the first data load in the background: area codes, contacts and, when DtAppInfo is
     * connected, the unknown-user, unread, showcase and notification caches. It also deletes any
     * packets.log left in the log folder. onPostExecute registers the contacts observer only after
     * this load has finished.
     */
    public class StartupTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            AreaCodeManager.getInstance().initialize();
            getContact();
            if (DtAppInfo.getInstance().isConnected()) {
                UnknownUserManager.getInstance().loadUnknownUsersFromDb();
                UnreadManager.getInstance().load();
                ShowcaseAdDisplayManager.getInstance().loadDbDataForShowcaseMap();
                ConversationPrivateNumberSMSCloseAdCache.getInstance().reload();
                CustomNotificationSettingCache.getInstance().reload();
            }
            try {
                final File packetsFile = new File(TZLog.getLogDirPath() + "packets.log");
                if (packetsFile.exists()) {
                    packetsFile.delete();
                }
            } catch (Throwable th) {
                // File errors, such as a missing storage permission, are logged and the task still
                // completes.
                TZLog.i(tag, "permission_err" + th.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            runInitContactsObserver(DTApplication.this);
        }
    }

    public static void setTpClientInitOK(boolean b) {
        tpClientInitOK = b;
    }

    /**
     * Drops the current connection and reconnects to the last server address and port. If the
     * address is empty or the port is 0 it starts a fresh connection instead. Afterwards login2 is
     * called when the status is LOGIN_FAIL or CONNECTED.
     */
    public static void redoConnect() {
        if(DtUtil.isUAEuser() && AppConfig.getInstance().isNewPingEnabled())
        {
            PingConfig.getInstance().isEnabled();
        }

        Connector connector = Connector.INSTANCE;
        String ip = connector.getServerAddress();
        int port = connector.getServerPort();
        connector.disconnect();
        if (ip.isEmpty() || port == 0) {
            TZLog.i(tag, "try redoConnect, but get latest ip or port is empty, so try a new connect");
            connector.startConnect(null, ConnectReason.Default, true);
        } else {
            connector.startConnect(new Pair<>(ip, port), ConnectReason.Default, false);
        }

        AppConnectionManager.ConnectionStatus state = AppConnectionManager.getInstance().getConnectionStatus();
        if (state == AppConnectionManager.ConnectionStatus.LOGIN_FAIL || state == AppConnectionManager.ConnectionStatus.CONNECTED) {
            AppConnectionManager.getInstance().login2();
        }
    }

    /**
     * start Connect
     */
    public static void startConnect() {

        if(DtUtil.isUAEuser() && AppConfig.getInstance().isNewPingEnabled())
        {
            PingConfig.getInstance().isEnabled();
        }

        Connector connector = Connector.INSTANCE;
        connector.startConnect(null, ConnectReason.Default, true);

        AppConnectionManager.ConnectionStatus state = AppConnectionManager.getInstance().getConnectionStatus();
        if (state == AppConnectionManager.ConnectionStatus.LOGIN_FAIL || state == AppConnectionManager.ConnectionStatus.CONNECTED) {
            AppConnectionManager.getInstance().login2();
        }
    }
}
