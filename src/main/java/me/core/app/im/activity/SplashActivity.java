/*
 * Launch screen that keeps the system splash up while ad consent is gathered, then starts up app
 * services and sends the user to the next screen. onCreate installs the splash screen and calls
 * initUMPSdk. When consent gathering completes, activityCreate runs once the core is loaded,
 * checks the native library and calls doSplashCreate. doSplashCreate first lets parseIntent handle
 * event links, app links, call intents and invite links, then picks a destination from connection,
 * ad-buy, ad and data-transfer state. Delayed moves go through mHandler messages that
 * handleMessage turns into an activity start followed by finish.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.splashscreen.SplashScreen;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.stats.GaTracker;
import apptype.UrlConstants;
import applink.AppLinkResolver;
import app.tracking.FirebaseTracker;
import wakeup.WakeUpPushManager;
import me.core.app.im.ad.AdmobAppOpenAdManager;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppChannelConfig;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.LaunchAdManager;
import me.core.app.im.mvp.modules.webactivity.event.util.SharedPreferencesUtilForEvent;
import me.core.app.im.phonenumberadbuy.choose.AdBuyPhoneNumberInputAreaCodeActivity;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr;
import me.core.app.im.phonenumberadbuy.registerguide.GuideTermsOfServiceActivity;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.service.ShortCutCreateService;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.tracker.AdjustTracker;
import me.core.app.im.util.GoogleMobileAdsConsentManager;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class SplashActivity extends Activity implements Handler.Callback {
    private final String tag = "SplashActivity";
    private static final String URI_QUERY_ARG = "arg";

    protected static final int DURATION_IN_MILLISECONDS = 1000;

    /**
     * Overwritten from preferences at the end of doSplashCreate; only GO_TO_WELCOME reads it, to
     * clear the stored first-in flag.
     */
    boolean isFirstIn = true;
    RelativeLayout layout;

    private static final int GO_TO_WELCOME = 1;
    private static final int GO_TO_MAINPAGE = 2;
    private static final int GO_TO_AD_PAGE = 3;

    /**
     * True between onStart and onStop; read after an app-open ad closes to choose how the main
     * activity is started.
     */
    private boolean isForeGround = false;

    /**
     * Static accessor so the anonymous ad callbacks inside doSplashCreate can read the flag
     * through the outer instance.
     */
    public static boolean isForeground(SplashActivity activity) {
        return activity.isForeGround;
    }

    /**
     * Runs on the main thread after consent gathering ends and the core has loaded. When the
     * native library failed to load, checkLoadSoResult has already opened the failure screen and
     * finished, so this returns before any service setup. An exception thrown by the check or by
     * routing is swallowed, and setup still continues below.
     */
    private void activityCreate() {
        TZLog.i(tag, "start do splash activity oncreate");
        GaTracker.getInstance().trackScreen("SplashActivity");
        GaTracker.getInstance().sendEvent("activation_new", "splash_page", null, 0l);

        try {

            if (!checkLoadSoResult()) {
                checkPermissionLoad();
            } else {
                return;
            }
        } catch (Exception e) {
        }

        WakeUpPushManager.scheduleDailyPush(this);

        SupportManager.getInstance().load(false);

        SharedPreferencesUtil.saveAppFirstOpenTime();

        AdBuyPhoneNumberManager.getInstance().checkGPSubBillingSupport(DTApplication.getInstance());
        CampaignConfigMgr.getInstance().requestCampaignConfig();

        AdjustTracker.INSTANCE.initialize(getApplication(), !TpClient.getInstance().isInDN1Environment());
    }

    public static boolean isKeepSplashScreen(SplashActivity activity) {
        return activity.keepSplashScreen;
    }

    public static Handler getActivityHandler(SplashActivity activity) {
        return activity.mHandler;
    }

    /**
     * Returns true after opening ShowSoLoadedFailedDialogActivity and finishing, when TpClient
     * reports the library is not loaded. False lets startup continue.
     */
    private boolean checkLoadSoResult() {
        if (!TpClient.isLoaded()) {
            TZLog.i(tag, "so is load failed.");
            startActivity(new Intent(this, ShowSoLoadedFailedDialogActivity.class));
            finish();
            return true;
        }

        return false;
    }

    private void checkPermissionLoad() {
        doSplashCreate();
    }


    public static void setKeepSplashScreen(SplashActivity activity, boolean keepSplashScreen) {
        activity.keepSplashScreen = keepSplashScreen;
    }

    /**
     * Routes the launch. When parseIntent reports the intent as fully handled (a call intent), the
     * splash finishes without routing. An exception from parsing is ignored, and normal routing
     * goes on.
     */
    private void doSplashCreate() {
        try {
            if (parseIntent()) {
                finish();
                return;
            }
        } catch (Throwable e) {
        }

        // The shortcut service is started on every launch until the never-cleared preference
        // reports the shortcut as created. A failure to start it is only logged.
        boolean createShortcut = SharedPreferencesUtilNeverClear.getInstance(this).isShortcutCreated();
        if (!createShortcut) {
            try {
                Intent serviceIntent = new Intent(this, ShortCutCreateService.class);
                startService(serviceIntent);
            } catch (Exception e) {
                TZLog.e(tag, "start ShortCutCreateService failed " + e.getMessage());
            }
        }

        // The market download is reported once: the flag is cleared right after, so later launches
        // skip it.
        boolean isFirstInstall = SharedPreferencesUtilNeverClear.getInstance(this).isFristRun();
        if (isFirstInstall) {
            AppChannelConfig.reportDownFromMarket();
            SharedPreferencesUtilNeverClear.getInstance(this).saveIsFirtRun(false);
        }

        // Routing happens only when no DTActivity is current. Otherwise nothing is started here,
        // and onResume finishes the splash.
        DTActivity firstActivity = DTApplication.getInstance().getCurrentActivity();
        if (firstActivity == null) {
            if (AccountManager2.getInstance().isConnected()) {
                // An unfinished ad-buy flow takes precedence over both kinds of launch ad.
                if (!AdBuyPhoneNumberSPUtil.isAdBuyFinished()) {
                    AdBuyPhoneNumberInputAreaCodeActivity.start(this, true);
                } else if (LaunchAdManager.getInstance().shouldShowAd()) {
                    mHandler.sendEmptyMessage(GO_TO_AD_PAGE);
                } else if (DTApplication.appOpenManager.shouldShowAd()) {
                    // splashTimeoutSeconds is in seconds, so a configured 3 gives a 3000 ms fetch
                    // timeout.
                    int timeout = AppConfig.getInstance().getAppCommonConfig().appOpenAdConfig.splashTimeoutSeconds * 1000;
                    TZLog.i(tag, "canShowAppOpenAd timeout=" + timeout);
                    DTApplication.appOpenManager.fetchAdWithTimeout(new AdmobAppOpenAdManager.FetchCallback() {
                        @Override
                        public void onSuccess() {
                            TZLog.d(tag, "showAdIfAvailable");

                            DTApplication.appOpenManager.showAd(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    TZLog.d(tag, "app open ad closed");

                                    // If the activity was stopped while the ad was showing, the
                                    // main activity is started at once with is_start_in_background
                                    // set. Otherwise GO_TO_MAINPAGE is posted 100 ms later.
                                    if (!isForeground(SplashActivity.this)) {
                                        TZLog.i(tag, "not isForeGround");

                                        Intent main = new Intent(SplashActivity.this, UrlConstants.MAIN_ACTIVITY_CLASS);
                                        main.putExtra("is_start_in_background", true);
                                        startActivity(main);
                                        finish();
                                    } else {
                                        TZLog.i(tag, "isForeGround");
                                        getActivityHandler(SplashActivity.this).sendEmptyMessageDelayed(GO_TO_MAINPAGE, 100);
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    TZLog.d(tag, "app open ad show failed");
                                    // A show failure falls straight back to the main page, as does
                                    // a load failure or timeout below.
                                    getActivityHandler(SplashActivity.this).sendEmptyMessage(GO_TO_MAINPAGE);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    TZLog.d(tag, "app open ad show");
                                }
                            }, true);
                        }

                        @Override
                        public void onFailure() {
                            TZLog.d(tag, "load app open ad failed");
                            getActivityHandler(SplashActivity.this).sendEmptyMessage(GO_TO_MAINPAGE);
                        }
                    }, timeout);
                } else {
                    // No ad to show, so the splash stays about one second before the main page.
                    mHandler.sendEmptyMessageDelayed(GO_TO_MAINPAGE, 1000);
                }
            } else if (!AccountManager2.getInstance().isDataTransferred()) {
                navigateToFirstActivity();
            } else {
                navigateToWelcomeActivity();
            }
        }

        // Read before GO_TO_WELCOME can arrive, because that message is delayed by 1000 ms and
        // handleMessage checks this value.
        isFirstIn = SharedPreferencesUtil.getIsFirstIn();
    }

    public static void runActivityCreate(SplashActivity activity) {
        activity.activityCreate();
    }

    /**
     * Splits the raw encoded query on '&', takes each piece up to its first '=' (or the whole
     * piece when it has none) and decodes it. Names keep first-seen order and duplicates collapse.
     * For "a=1&b&c=3", the '=' found while reading b lies past its '&', so the name ends at the
     * '&' and the result is a, b, c. An empty query string still yields one empty name.
     */
    private Set<String> getQueryParameterNames(Uri uri) {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        } else {
            String query = uri.getEncodedQuery();
            if (query == null) {
                return Collections.emptySet();
            } else {
                Set<String> names = new LinkedHashSet<>();
                int start = 0;

                do {
                    int next = query.indexOf('&', start);
                    int end = next == -1 ? query.length() : next;
                    int separator = query.indexOf('=', start);
                    // The '=' search runs past the current pair, so an '=' belonging to a later
                    // pair, or none at all, clamps the name to end at the '&'.
                    if (separator > end || separator == -1) {
                        separator = end;
                    }

                    String name = query.substring(start, separator);
                    names.add(Uri.decode(name));
                    start = end + 1;
                } while (start < query.length());

                return Collections.unmodifiableSet(names);
            }
        }
    }

    /**
     * Builds but does not show the full-screen colored layout with the centered launch icon. It
     * becomes the content view only when a consent form loads. -1 and -2 are MATCH_PARENT and
     * WRAP_CONTENT, and rule 13 with -1 is CENTER_IN_PARENT set to true.
     */
    private void initBackView() {
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(getResources().getColor(R.color.messages_title_green));
        RelativeLayout.LayoutParams replayout = new RelativeLayout.LayoutParams(-1, -1);

        ImageView img = new ImageView(this);
        RelativeLayout.LayoutParams replayoutImg = new RelativeLayout.LayoutParams(-2, -2);
        replayoutImg.addRule(13, -1);
        img.setLayoutParams(replayoutImg);
        img.setImageResource(R.drawable.app_starting_icon);
        layout.addView(img);
        layout.setLayoutParams(replayout);
    }

    /**
     * The rest of startup waits for the completion callback, which runs whether or not the form
     * reported an error.
     */
    private void initUMPSdk() {
        GoogleMobileAdsConsentManager googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(getApplicationContext());

        googleMobileAdsConsentManager.gatherConsent(
                this,
                new GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener() {
                    @Override
                    public void consentGatheringComplete(FormError error) {
                        if (error != null) {
                            // Consent not obtained in current session.
                            String.format("error code %s: error message %s", error.getErrorCode(), error.getMessage());
                        }

                        // activityCreate is deferred until the core is loaded and is run on the
                        // main thread, because it starts activities and finishes this one.
                        TZLog.i(tag, "ump check finished");
                        // Consent has been gathered.

                        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                runActivityCreate(SplashActivity.this);
                            }
                        });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // When a consent form loads, the branded layout is shown and
                        // keepSplashScreen is cleared, which releases the system splash held by
                        // the keep condition set in onCreate.
                        setContentView(layout);
                        setKeepSplashScreen(SplashActivity.this, false);
                    }
                },
                null);
    }

    /**
     * Handles an app link that starts with the package name; the invite key is read
     * from the al_applink_data query parameter of the target URL.
     */
    private boolean parseAppLinkIntent() {
        // Any data URI starting with the package name counts as an app link, even without an
        // invite key. Any exception thrown while handling the link is caught and also counts as an
        // app link.
        boolean hasAppLink = false;
        final Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        Uri targetUrl;
        if (intent.getData() != null) {
            try {
                String uri = intent.getData().toString();
                String appName = getPackageName();
                TZLog.i(tag, "parseAppLinkIntent = " + uri + " packageName = " + appName);

                if (uri.startsWith(appName)) {
                    hasAppLink = true;
                    GaTracker.getInstance().trackActivation("facebook", "facebook_app_link_intent");
                    targetUrl = AppLinkResolver.resolveTargetUrl(this, intent);
                    if (targetUrl != null) {
                        TZLog.i(tag, "App Link Target URL: " + targetUrl.toString());
                    }

                    String appLinkData = targetUrl.getQueryParameter("al_applink_data");
                    TZLog.i(tag, " al_applink_data = " + appLinkData);
                    if (appLinkData != null) {
                        String decodedAppLink = Uri.decode(appLinkData);
                        TZLog.i(tag, " al_applink_data decode data = " + decodedAppLink);
                        JSONObject obj = null;
                        try {
                            // A missing inviteKey or malformed JSON throws here and is ignored,
                            // leaving the invite text unchanged.
                            obj = new JSONObject(decodedAppLink);
                            String inviteCode = obj.getString("inviteKey");
                            TZLog.i(tag, " inviteKey = " + inviteCode);
                            if (inviteCode != null && !inviteCode.isEmpty()) {
                                AccountManager2.getInstance().setInviteTextAlt(inviteCode);
                                SharedPreferencesUtil.saveInivteParam();
                            }
                        } catch (Exception e) {
                        }

                    } else {
                        TZLog.e(tag, " app link data is null");
                    }

                }
            } catch (Exception e) {
                hasAppLink = true;
            }

        }

        return hasAppLink;
    }

    /**
     * Handles ACTION_CALL only and returns false for any other intent. Every ACTION_CALL path
     * returns true, so parseIntent reports it as handled and doSplashCreate finishes the splash. A
     * disconnected account is sent to WelcomeActivity instead of calling.
     */
    private boolean parseCallIntent() {
        Intent intent = getIntent();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CALL)) {
                if (!AccountManager2.getInstance().isConnected()) {
                    Intent i = new Intent(this, WelcomeActivity.class);
                    startActivity(i);
                    finish();
                    return true;
                }

                String number = intent.getDataString();
                TZLog.d("SplashActivitycall", " number=" + number);
                TZLog.d("SplashActivitydceode call", " number=" + Uri.decode(number));

                // Four characters or fewer leaves nothing after the scheme prefix, for example
                // just "tel:". Numbers containing ',' after decoding are dropped too.
                if (number != null && number.length() <= 4) {
                    return true;
                }

                String realNumber = Uri.decode(number);
                if (realNumber.contains(",")) {
                    return true;
                }

                // Strips the four-character scheme prefix: "tel:+15551234567" becomes
                // "+15551234567".
                number = number.substring(4);
                number = CallActionHelper.parseCallNumber(number);
                if (number == null) {
                    return true;
                }

                String parseString = null;
                // A number with '+' is normalized by getProcessedString and loses its first
                // character when longer than one; other numbers go through parserPhoneNumber.
                if (number.startsWith("+")) {
                    String na = PhoneNumberParser.getProcessedString(number);
                    if (na.length() > 1) {
                        na = na.substring(1);
                    }
                    parseString = na;
                } else {
                    parseString = PhoneNumberParser.parserPhoneNumber(number);
                }

                ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(parseString);

                long userId = 0;
                if (contact != null) {
                    userId = contact.getUserId();
                }
                // A contact with a positive user id gets an in-app call through CallManager.
                // Everyone else, including unknown numbers, gets a PSTN call once
                // CallPurchaseHelper grants call privilege.
                if (userId > 0) {
                    ChatMgr.getInstance().ensureMainActivity(this);
                    CallManager.getInstance().startElraniaCall(contact.getUserId());
                    finish();
                } else {
                    ChatMgr.getInstance().ensureMainActivity(this);
                    String pstnNumber = null;
                    if (parseString != null) {
                        pstnNumber = parseString;
                    } else {
                        pstnNumber = number;
                        // The fallback removes every non-digit, so "+1 (555) 123" becomes
                        // "1555123".
                        pstnNumber = pstnNumber.replaceAll("[^\\d]*", "");
                    }
                    TZLog.i(tag, "pstn call number is " + pstnNumber);

                    ContactListItemModel finalContact = contact;
                    String finalPstnNumber = pstnNumber;
                    CallPurchaseHelper.ensureCallPrivilege(this, new Runnable() {
                        @Override
                        public void run() {
                            PSTNCallManager.getInstance().startPstnCallChecked(finalContact, finalPstnNumber);
                            finish();
                        }
                    });
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the "arg" parameter of an intent whose scheme and host match the common event link.
     */
    private void parseEventIntent() {
        // Failures are logged and never affect routing. Links with another scheme or host, or with
        // an empty arg, store nothing.
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getData() != null) {
                Uri uri = intent.getData();

                if (!UrlConstants.COMMON_EVENT_SCHEME.equals(uri.getScheme()) || !UrlConstants.COMMON_EVENT_HOST.equals(uri.getHost())) {
                    TZLog.i(tag, "CommonEvent, scheme or host not match");
                    return;
                }

                String dataStr = uri.getQueryParameter(URI_QUERY_ARG);
                if (!TextUtils.isEmpty(dataStr)) {
                    TZLog.i(tag, "CommonEvent, parseEventIntent uri = " + uri.toString() + " arg= " + dataStr);
                    SharedPreferencesUtilForEvent.saveEventData(dataStr);
                }
            }
        } catch (Exception e) {
            TZLog.e(tag, "CommonEvent, parseEventIntent ex = " + e.getMessage());
        }

    }

    /**
     * @return true if need finish
     */
    private boolean parseIntent() {
        // Event links are always recorded first. An app link stops further parsing but returns
        // false, so normal routing continues. Otherwise an i parameter stores both its value and
        // the full URI. With no data, the stored invite text is parsed again to restore its i
        // value.
        parseEventIntent();
        if (parseAppLinkIntent()) {
            TZLog.i(tag, " has parsed applink intent");
            return false;
        }

        if (parseCallIntent()) {
            TZLog.i(tag, "has parsed call intent");
            return true;
        }

        Intent intent = getIntent();
        Uri data = intent.getData();
        TZLog.d(tag, "intent.getData()====" + intent.getData());
        if (data != null) {
            Set<String> names = getQueryParameterNames(data);
            if (names != null && names.contains("i")) {
                AccountManager2.getInstance().setInviteTextAlt(data.getQueryParameter("i"));
                SharedPreferencesUtil.saveInivteParam();

                AccountManager2.getInstance().setInviteText(data.toString());
                SharedPreferencesUtil.SaveAutoInviteUrl();

                GaTracker.getInstance().sendEvent("friend", "get_invite_link", null, 0l);
            }
        } else {
            String inviteText = AccountManager2.getInstance().getInviteText();
            if (!inviteText.isEmpty()) {
                Uri dataNew = Uri.parse(inviteText);
                Set<String> names = getQueryParameterNames(dataNew);
                if (names != null && names.contains("i")) {
                    AccountManager2.getInstance().setInviteTextAlt(dataNew.getQueryParameter("i"));
                    SharedPreferencesUtil.saveInivteParam();
                }
            }
        }

        return false;
    }

    /**
     * Handler(this) binds to the constructing thread's looper, the main thread for an activity,
     * and sends every message to handleMessage below.
     */
    public SplashActivity() {
        mHandler = new Handler(this);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Each case starts its target and finishes the splash. Returning false lets Handler run its
     * own handleMessage as well, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GO_TO_WELCOME: {
                if (isFirstIn) {
                    SharedPreferencesUtil.saveIsFirstIn(false);
                }

                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
            }
            break;
            case GO_TO_MAINPAGE:
                TZLog.d(tag, "handlemessage GO_TO_MAINPAGE");
                startActivity(new Intent(this, UrlConstants.MAIN_ACTIVITY_CLASS));
                finish();
                break;
            case GO_TO_AD_PAGE:
                startActivity(new Intent(this, SplashAdShowActivity.class));
                finish();
                break;

        }
        return false;
    }

    /**
     * Starts the guide at once and does not finish the splash itself.
     */
    public void navigateToFirstActivity() {
        GuideTermsOfServiceActivity.start(this);
    }

    public void navigateToWelcomeActivity() {
        mHandler.sendEmptyMessageDelayed(GO_TO_WELCOME, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // installSplashScreen has to run before super.onCreate for the androidx splash screen to
        // take effect.
        splashScreen = SplashScreen.Companion.installSplashScreen(this);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initBackView();

        // The system splash stays on screen while this returns true, which lasts until a consent
        // form loads.
        splashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                return isKeepSplashScreen(SplashActivity.this);
            }
        });

        // init ump sdk
        initUMPSdk();

        FirebaseTracker.INSTANCE.logAppOpen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The current activity is read before super.onResume. A non-null value means a DTActivity
        // already exists, so the splash finishes instead of routing again.
        DTActivity splashActivity = null;
        if (DTApplication.getInstance() != null) {
            splashActivity = DTApplication.getInstance().getCurrentActivity();
        }
        super.onResume();
        if (splashActivity != null) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        isForeGround = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        isForeGround = false;
    }

    private Handler mHandler;
    /**
     * Starts true so the system splash holds from the first frame.
     */
    private boolean keepSplashScreen = true;
    private SplashScreen splashScreen;
}
