/*
 * Base activity that the app's screens extend: it keeps a static registry of live instances and
 * runs the shared lifecycle work, but only once TpClient reports it is loaded. Each start and
 * configuration change re-applies the stored or forced language. Screen protection is driven
 * through flags on DTApplication: leaving the app arms a three-minute timer, and on return or new
 * intents the password screen may be launched. Waiting and loading dialogs, edge-to-edge status
 * bar and inset padding on API 35 and later, and guarded activity launches and broadcasts are
 * layered on top of the framework calls.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialog;
import app.dialog.OverlayPermissionDialog;
import app.dialog2.DialogManager;
import app.dialog2.DialogShower;
import app.talk.TalkManager;
import rating.GooglePlayReviewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.core.app.im.ad.AdManager;
import me.core.app.im.dialog.PermissionGuideDialog;
import me.core.app.im.dialog.PermissionPreciseLocationDialog;
import me.core.app.im.event.ScreenOffEvent;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AdIntentBinderGuard;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.FastClickUtils;
import me.core.app.im.util.Global;
import me.core.app.im.util.SharedPreferenceUtilSwitchLanguage;
import me.core.app.im.util.SoftInputInsetsPolicy;
import me.core.app.im.util.SystemBarTintManager;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.WindowInsetsPaddingCalculator;
import me.core.app.im.view.CustomProgressDialog;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class DTActivity extends FragmentActivity {

    private static final String tag = "DTActivity";
    private static final boolean NEED_STATUSBAR_TRANSLUCENT = false;
    /**
     * Registry of every instance whose doCreated got past the TpClient check. Entries are added in
     * doCreated and removed in onDestroy. When it empties, the app is flagged as in background for
     * protection.
     */
    private static List<Activity> mActivityList = new ArrayList<Activity>();

    /**
     * Filled only when DEBUG is set, and used solely to log the remaining activity names in
     * onDestroy.
     */
    private static ArrayList<String> mActivityNameList;
    /**
     * Static, so it is shared by all instances; only MainElrania instances change it, setting it
     * true in onResume and false in onStop.
     */
    private static boolean isMainElraniaOnResume = false;

    /**
     * Timer that auto-dismisses the current waiting dialog; dismissWaitingDialog stops it and
     * clears it.
     */
    private DTTimer mWaitingTimer;
    /**
     * Static so a single timer spans all activities: onUserLeaveHint starts it and onResume of any
     * instance cancels it.
     */
    private static DTTimer inBackgroundTimer;

    private boolean DEBUG = TZLog.DBG;
    /**
     * Replaced by a new dialog each time a waiting dialog is shown; always dismissed through
     * dismissWaitingDialog.
     */
    private CustomProgressDialog customProgressDialog;
    /**
     * Created once and reused, so its message is fixed by the first showLoading call on this
     * activity.
     */
    private CustomProgressDialog loadingDialog;
    private PermissionManager mPermissionMgr = PermissionManager.getInstance();
    private SystemBarTintManager tintManager;

    /**
     * Content view whose base padding is stored in mOriginalContentPadding. The padding is
     * captured again only when a different view becomes the content view.
     */
    private View mInsetsOwner;

    private WindowInsetsPaddingCalculator.Padding mOriginalContentPadding;
    /**
     * Top-of-decor view coloured like the status bar; on API 35 and above it is used instead of
     * window.setStatusBarColor.
     */
    private View statusBarColorOverlayView;
    /**
     * Set false in doCreated and true at the very end of onDestroy; showLoading and
     * showWaitingDialog return early once it is true.
     */
    private boolean mIsDestroyed = false;
    /**
     * Codes are matched by substring against the default locale's language, in array order, and
     * the first hit wins.
     */
    String[] supplortLanguageList = {"en", "zh", "tr", "fr", "es", "pt"};

    public interface TimeoutCallback {
        void onTimeout();
    }

    /**
     * Timer callback that fires after the app has stayed out of view long enough: it forces the
     * next protection check to ask for the password.
     */
    public static class ProtectionTimeoutTask implements DTTimer.TimerListener {
        @Override
        public void onTimer(DTTimer timer) {
            if (DTApplication.getInstance() != null) {
                DTApplication.getInstance().setNeedToLock(true);
                DTApplication.getInstance().setPassed(false);
            }
        }
    }

    /**
     * True between onResume and onPause; it is cleared before the TpClient check so it stays
     * correct even when nothing else runs.
     */
    private boolean isInFront;
    /**
     * The "type" extra of the launching intent, read once in doCreated; isRecoverPassword uses it
     * to exempt recovery flows from protection.
     */
    private String type;

    /**
     * When TpClient is not loaded only the framework start runs. Otherwise the language is
     * re-applied on every start before the ad session callbacks run.
     */
    @Override
    public void onStart() {
        if (!TpClient.isLoaded()) {
            super.onStart();
            return;
        }
        super.onStart();
        checkAndSetLanguage();
        AdManager.getInstance().onStartFlurrySession(this);
        AdManager.getInstance().onStart(this);
    }

    @Override
    public void onStop() {
        // super runs first, so by the time isAppOnForeground is checked this activity has already
        // stopped; if no app process is still foreground, the background flag is set for onResume
        // to see.
        super.onStop();
        if (!TpClient.isLoaded()) {
            return;
        }
        if (!isAppOnForeground()) {
            if (DTApplication.getInstance() != null) {
                DTApplication.getInstance().setAppInBackground(true);
            }
        }
        if (this instanceof MainElrania) {
            setMainElraniaOnResume(false);
        }
        AdManager.getInstance().onEndFlurrySession(this);
        AdManager.getInstance().onStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All app-specific setup lives in doCreated, so subclasses get it simply by calling
        // super.onCreate. Vector compat is switched on before any subclass inflates a layout.
        super.onCreate(savedInstanceState);
        TZLog.i(tag, "===" + this.getClass().getName() + "===onCreate==========");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        doCreated();
    }

    @Override
    public void onPause() {
        // Cleared before the TpClient check, so isInFront is false after every pause.
        isInFront = false;
        if (!TpClient.isLoaded()) {
            super.onPause();
            return;
        }
        super.onPause();
        AdManager.getInstance().onPause(this);
    }


    @Override
    public void onResume() {
        // Protection runs before the rest: if the app was flagged as in background for protection,
        // the flag is consumed and the password screen may be launched. Then the three-minute
        // background timer is cancelled, so returning within 180000 ms leaves the lock flags
        // untouched.
        isInFront = true;
        if (!TpClient.isLoaded()) {
            super.onResume();
            return;
        }
        if (isNeedToProtect() && DTApplication.getInstance() != null) {
            if (DTApplication.getInstance().IsInBackgroundForProtection()) {
                DTApplication.getInstance().setIsInBackgroundForProtection(false);
                startScreenProtection(false);
            }
        }

        super.onResume();
        if (inBackgroundTimer != null) {
            inBackgroundTimer.stop();
            inBackgroundTimer = null;
        }

        // A return from background with the screen on clears the flag and offers the in-app review
        // prompt. A resume with the screen off keeps the flag set for a later resume.
        if (DTApplication.getInstance() != null && DTApplication.getInstance().isAppInBackground()) {
            if (isScreenOn()) {
                DTApplication.getInstance().setAppInBackground(false);
                GooglePlayReviewManager.INSTANCE.showInAppReviewDialog(this, 1);
            }
        }
        if (this instanceof MainElrania) {
            setMainElraniaOnResume(true);
        }
        AdManager.getInstance().onResume(this);
        if (DTApplication.getInstance() != null) {
            DTApplication.getInstance().setCurrentActivity(this);
        }
        // At most one queued dialog is shown per resume, and never over a CallActivity; the rest
        // stay in DialogManager's queue for later resumes.
        if (!(this instanceof CallActivity)) {
            DialogShower dialogShower = DialogManager.getInstance().dequeue();
            if (dialogShower != null) {
                dialogShower.showDialog(this);
            }
        }
        OverlayPermissionDialog.dismissOverlayDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the stored language after the system delivers a changed configuration.
        super.onConfigurationChanged(newConfig);
        checkAndSetLanguage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to PermissionManager, which issued the request through
        // runWithPermission, so its ResultCallback gets the outcome.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionMgr.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    public void setStatusBarResource(int id) {
    }

    /**
     * The blocked-language check runs first and, when it forces English, nothing else is applied.
     * A stored index of -1 leaves the system locale alone. Any exception is logged so the
     * lifecycle method calling this still completes.
     */
    private void checkAndSetLanguage() {
        try {
            if (checkLanguageBlockList()) return;
            int lanidx = SharedPreferenceUtilSwitchLanguage.getCurrentLanguage(this);
            if (lanidx != -1) {
                switchLanguage(lanidx);
            }
        } catch (Exception e) {
            TZLog.e(tag, "onStart set language have exception." + e.getMessage());
        }
    }

    /**
     * Returns true only when it has just switched to English (index 1). A null or empty block list
     * never blocks. For index -1 or 0 the system language is matched against the supported codes.
     * For example, a default locale of "fr" with block list "fr,pt" matches "fr" and forces
     * English.
     */
    private boolean checkLanguageBlockList() {
        String idxList = AppConfig.getInstance().getBlockedLanguageList();
        if (idxList == null || idxList.isEmpty()) return false;
        //针对语言先改为英文
        if (SharedPreferenceUtilSwitchLanguage.getCurrentLanguage(this) == -1 || SharedPreferenceUtilSwitchLanguage.getCurrentLanguage(this) == 0) {
            Locale locale = Locale.getDefault();
            String currentLanguage = locale.getLanguage();
            String currentLanguageStr = "";
            for (int i = 0; i < supplortLanguageList.length; i++) {
                if (currentLanguage.contains(supplortLanguageList[i])) {
                    currentLanguageStr = supplortLanguageList[i];
                    break;
                }
            }
            if (idxList.contains(currentLanguageStr)) {
                switchLanguage(1);
                return true;
            }
        } else {
            // An explicit choice maps the stored index to a code. For example, index 2 with block
            // list "es" switches to English, while index 1 is English already and never blocked.
            // Indexes 6 and 7 are checked against the script-tagged codes "zh-Hans" and "zh-Hant".
            int lanidx = SharedPreferenceUtilSwitchLanguage.getCurrentLanguage(this);
            switch (lanidx) {
                case 1:
                    //英文
                    break;
                case 2:
                    //西班牙语
                    if (idxList.contains("es")) {
                        switchLanguage(1);
                        return true;
                    }
                    break;
                case 3:
                    //法语
                    if (idxList.contains("fr")) {
                        switchLanguage(1);
                        return true;
                    }
                    break;
                case 4:
                    //葡萄牙语
                    if (idxList.contains("pt")) {
                        switchLanguage(1);
                        return true;
                    }
                    break;
                case 5:
                    //土耳其语
                    if (idxList.contains("tr")) {
                        switchLanguage(1);
                        return true;
                    }
                    break;
                case 6:
                    //简体中文
                    if (idxList.contains("zh-Hans")) {
                        switchLanguage(1);
                        return true;
                    }
                    break;
                case 7:
                    //繁体中文
                    if (idxList.contains("zh-Hant")) {
                        switchLanguage(1);
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Applies the same locale to both the activity's base resources and the application's
     * resources, so strings loaded through either context agree. The indexes match those used in
     * checkLanguageBlockList. An unknown index changes no locale, but both configurations are
     * still written back.
     */
    private void switchLanguage(int lanidx) {
        Resources resources = getBaseContext().getResources();
        Configuration config = resources.getConfiguration();

        Resources applicationResources = DTApplication.getInstance().getResources();
        Configuration applicationConfig = DTApplication.getInstance().getResources().getConfiguration();
        switch (lanidx) {
            case 0:
                // Index 0 follows the system. A Chinese config locale whose country is not "CN"
                // (for example zh-TW) becomes plain Locale.CHINESE, while zh-CN or any other
                // language falls back to Locale.getDefault().
                if (Locale.CHINESE.getLanguage().equals(config.locale.getLanguage()) && !("CN".equals(config.locale.getCountry()))) {
                    setLocale(config, applicationConfig, Locale.CHINESE);
                } else setLocale(config, applicationConfig, Locale.getDefault());
                break;
            case 1:
                setLocale(config, applicationConfig, Locale.ENGLISH);
                break;
            case 2:
                setLocale(config, applicationConfig, new Locale("es", "ES"));
                break;
            case 3:
                setLocale(config, applicationConfig, Locale.FRANCE);
                break;
            case 4:
                setLocale(config, applicationConfig, new Locale("pt", "PT"));
                break;
            case 5:
                setLocale(config, applicationConfig, new Locale("tr", "TR"));
                break;
            case 6:
                setLocale(config, applicationConfig, Locale.SIMPLIFIED_CHINESE);
                break;
            case 7:
                setLocale(config, applicationConfig, Locale.CHINESE);
                break;
            default:
                break;
        }
        // Pushes the edited configurations back into the resources, keeping each one's current
        // display metrics.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        applicationResources.updateConfiguration(applicationConfig, applicationResources.getDisplayMetrics());
    }

    private void setLocale(Configuration config, Configuration applicationConfig, Locale ls) {
        config.setLocale(ls);
        applicationConfig.setLocale(ls);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A running instance brought back with a new intent gets the same protection check it had
        // in doCreated.
        super.onNewIntent(intent);
        checkIfNeedStartProtection();
    }

    /**
     * Called on the main thread for ScreenOffEvent. If the app is not already flagged as in
     * background for protection, it clears the passed state so that startScreenProtection can
     * demand the password at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleScreenOffEvent(ScreenOffEvent screenOffEvent) {
        if (isNeedToProtect()) {
            if (DTApplication.getInstance() != null && !DTApplication.getInstance().IsInBackgroundForProtection()) {
                DTApplication.getInstance().setPassed(false);
                startScreenProtection(false);
            }
        }
    }

    public void doCreated() {
        // Without TpClient loaded, no setup runs, so this instance never joins mActivityList and
        // the TpClient-guarded parts of onDestroy skip it as well.
        if (!TpClient.isLoaded()) {
            return;
        }

        // Window and status bar setup happens here, before subclasses call setContentView, so the
        // insets listener installed there finds the overlay already in place.
        enforceDecorFitsSystemWindows();
        setStatusBarTranslucent();
        setStatusBarResource(R.drawable.bg_topbar);
        mIsDestroyed = false;

        checkAndSetLanguage();
        mActivityList.add(this);
        if (DEBUG) {
            if (mActivityNameList == null) {
                mActivityNameList = new ArrayList<String>();
            }
            mActivityNameList.add(getClass().getName());
        }
        // Must be read before checkIfNeedStartProtection, because isNeedToProtect relies on
        // isRecoverPassword, which reads type.
        type = getIntent().getStringExtra("type");
        checkIfNeedStartProtection();
        // Screen metrics are captured once per process, by the first activity that sees the width
        // still at 0; later activities reuse the Global values.
        if (Global.WidthPixels == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Global.WidthPixels = dm.widthPixels;
            Global.HeightPixels = dm.heightPixels;
            Global.ScaledDensity = dm.density;
            int densityDpi = dm.densityDpi;
            String str = "width=" + Global.WidthPixels + ";height=" + Global.HeightPixels + ";density=" + Global.ScaledDensity + ";densityDpi=" + densityDpi;
            TZLog.i(tag, "DTActivity...onCreate..." + str);
        }

        AppSeeUtil.startRecording();
    }

    /**
     * Consumes the background-for-protection flag. It launches the password screen when the flag
     * was set and no password login is showing, or whenever a password login is already showing,
     * which brings that screen back to the front.
     */
    private void checkIfNeedStartProtection() {
        if (isNeedToProtect()) {
            if (DTApplication.getInstance() != null) {
                if (DTApplication.getInstance().IsInBackgroundForProtection()) {
                    DTApplication.getInstance().setIsInBackgroundForProtection(false);
                    if (!DTApplication.getInstance().isPasswordLoginShowing()) {
                        startScreenProtection(false);
                    }
                }
                if (DTApplication.getInstance().isPasswordLoginShowing()) {
                    startScreenProtection(false);
                }
            }
        }
    }

    private void checkCallingCase() {
        if (isNeedToProtect()) {
            Intent intent = new Intent(this, PasswordLoginActivity.class);
            intent.putExtra("should_finished", true);
            intent.putExtra("need finish activity", this.getClass().getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            DTActivity.this.startActivity(intent);
        }
    }

    /**
     * finish only starts each activity's teardown, and the list entry is removed later in that
     * activity's onDestroy. Entries that are already finishing are skipped.
     */
    public static void finishAllActivity() {
        Activity a = null;
        for (Activity activity : mActivityList) {
            a = activity;
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    /**
     * Recreates every registered activity that is not already finishing, for example so a new
     * language takes effect everywhere.
     */
    public static void reCreateAllActivity() {
        Activity a = null;
        for (Activity activity : mActivityList) {
            a = activity;
            if (a != null && !a.isFinishing()) {
                a.recreate();
            }
        }
    }

    /**
     * Returns the live static list itself, so callers see later additions and removals, and any
     * change they make alters the registry.
     */
    public static List<Activity> getActivityList() {
        return mActivityList;
    }

    public static int getActivityAccount() {
        return mActivityList.size();
    }

    @Override
    public void onDestroy() {
        // super runs first. Everything after the TpClient check undoes what doCreated registered;
        // instances that skipped doCreated skip this too.
        super.onDestroy();
        if (!TpClient.isLoaded()) {
            return;
        }
        dismissWaitingDialog();
        dismissLoading();
        mActivityList.remove(this);
        // When the last registered activity goes, the app counts as in background for protection,
        // so the next doCreated or onResume checks the password.
        if (mActivityList.size() == 0 && DTApplication.getInstance() != null) {
            DTApplication.getInstance().setIsInBackgroundForProtection(true);
        }
        CustomDialog.removeDialogsForContext(this);
        if (DEBUG) {
            mActivityNameList.remove(getClass().getName());
            for (String name : mActivityNameList) {
                TZLog.d(tag, "LIST--" + name);
            }
        }
        TalkManager.getInstance().dismissInviteDialogForActivity(this);
        // 加多一层保护，万一找不到window相关的对象会出错导致后面的无法执行
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (ToolsForAll.mDialogText != null) {
                wm.removeView(ToolsForAll.mDialogText);
                ToolsForAll.mDialogText = null;
            }
        } catch (Exception e) {
        }
        // Set last, so showLoading and showWaitingDialog keep working for cleanup steps above and
        // refuse to show dialogs afterwards.
        mIsDestroyed = true;
    }

    public boolean isDestoryed() {
        return mIsDestroyed;
    }

    /**
     * True only for the two link-for-password-protection activities opened with type
     * "recoverPassword", or MoreSetupPasswordActivity opened with "recover". Any other pairing,
     * including a null type, returns false.
     */
    private boolean isRecoverPassword() {
        if (type != null && type.equals("recoverPassword")) {
            if (this instanceof LinkEmailAddressForPasswordProtectionActivity) {
                return true;
            } else if (this instanceof LinkPhoneForPasswordProtectionActivity) {
                return true;
            } else {
                return false;
            }
        }

        if (type != null && type.equals("recover")) {
            if (this instanceof MoreSetupPasswordActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Call screens, the password screen itself and the recovery flows are exempt from protection.
     * Every other subclass is protected.
     */
    public boolean isNeedToProtect() {
        return !(isCallActivity() || isPasswordLoginActivity() || isRecoverPassword());
    }

    private boolean isCallActivity() {
        return (this instanceof CallActivity);
    }

    private boolean isPasswordLoginActivity() {
        return (this instanceof PasswordLoginActivity);
    }

    //检测锁屏时间，过了指定时间就要求客户登录
    @Override
    public void onUserLeaveHint() {
        // Any previous timer is stopped first, so only one countdown runs. If the user does not
        // come back within 180000 ms (three minutes), ProtectionTimeoutTask marks the app as
        // needing the lock. The background flag is set right away, independent of the timer.
        super.onUserLeaveHint();

        if (inBackgroundTimer != null) {
            inBackgroundTimer.stop();
            inBackgroundTimer = null;
        }

        ProtectionTimeoutTask timeout = new ProtectionTimeoutTask();
        inBackgroundTimer = new DTTimer(180000L, false, timeout);
        inBackgroundTimer.start();

        if (DTApplication.getInstance() != null) {
            DTApplication.getInstance().setIsInBackgroundForProtection(true);
        }
    }

    /**
     * Instance accessors over a static field, so every activity reads and writes the same value.
     */
    public boolean isMainElraniaOnResume() {
        return isMainElraniaOnResume;
    }

    public void setMainElraniaOnResume(boolean onResume) {
        isMainElraniaOnResume = onResume;
    }

    /**
     * Scans the running processes for one named after the package with IMPORTANCE_FOREGROUND. A
     * null process list counts as not in foreground. Only the process whose name equals the
     * package name is considered.
     */
    public boolean isAppOnForeground() {
        Context context = getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public boolean haveNavigationBar() {
        return false;
    }

    public void removeViewPadding() {
    }

    public void setViewPadding() {
    }

    public void adjustResize(Activity activity) {
    }

    public void adjustResize(Activity activity, int sstate) {
    }


    private void setStatusBarTranslucent() {
    }


    public int getStatusBarHeight() {
        // Delegates to ToolsForAll, the same helper enforceDecorFitsSystemWindows uses for the
        // initial overlay height.
        return ToolsForAll.getStatusBarHeight(this);
    }

    public int getNavigationBarHeight() {
        // Reads the framework's navigation_bar_height dimen by name; returns 0 when the resource
        // does not exist.
        int resId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    public void runWithPermissionWithGuide(String[] permissions,
                                           PermissionGuideDialog.PermissionGuideListener listener) {
        // Shows the guide dialog listing only the permissions still missing. A null or empty
        // result is treated as all granted, and the listener is called at once.
        List<String> missing = mPermissionMgr.getMissingPermissions(this, permissions);
        {
            if (missing != null && missing.size() > 0) {
                PermissionGuideDialog dialog = new PermissionGuideDialog(this, missing, listener);
                dialog.show();
            } else {
                listener.onAllowAccess();
            }
        }
    }

    public boolean runWithPermission(String rationale,
                                     boolean canSkip,
                                     @NonNull String[] permissions,
                                     @NonNull PermissionManager.ResultCallback cb) {
        // Returns true only when every permission is already granted, so the caller can continue
        // right away. In every other case it returns false and the outcome arrives through cb.
        if (!PermissionManager.isAnyPermissionMissing(this, permissions)) {
            return true;
        }

        // A repeated tap within FastClickUtils' window is dropped without requesting anything, and
        // cb is not called.
        if (FastClickUtils.isFastClick()) return false;

        // When fine location is among the permissions, an explanation dialog is shown first and
        // the system request follows only on allow. Skipping does nothing, so cb is never invoked
        // on that path.
        if (PermissionManager.containsFineLocation(permissions)) {
            PermissionPreciseLocationDialog dialog = new PermissionPreciseLocationDialog(this, new PermissionPreciseLocationDialog.PreciseLocationListener() {
                @Override
                public void onAllowAccess() {
                    getPermissionMgr(DTActivity.this).requestPermissions(DTActivity.this, rationale, canSkip, permissions, cb);
                }

                @Override
                public void onSkip() {
                }
            });
            dialog.show();
        } else {
            mPermissionMgr.requestPermissions(this, rationale, canSkip, permissions, cb);
        }
        return false;
    }

    public boolean isPermissionDanied(String permission) {
        return PermissionManager.isPermissionMissing(this, permission);
    }

    /***
     * 任意一个权限是否被拒绝
     */
    public boolean isPermissionDanied(String[] permissions) {
        // Unlike the single-permission overload, this one checks against the application context
        // rather than the activity.
        return PermissionManager.isAnyPermissionMissing(getApplication().getApplicationContext(), permissions);
    }


    public boolean isPermissionDaniedForever(String permission) {
        return PermissionManager.isPermissionPermanentlyDenied(this, permission);
    }

    /**
     * Static accessor so that code outside this activity, such as the anonymous dialog listener
     * above, can reach the private PermissionManager field.
     */
    public static PermissionManager getPermissionMgr(DTActivity activity){
        return activity.mPermissionMgr;
    }

    public boolean isScreenOn() {
        // Uses PowerManager.isScreenOn; onResume relies on it to tell a real return to the app
        // from a resume behind a dark screen.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        TZLog.i(tag, "isScreen on : " + isScreenOn);

        return isScreenOn;
    }

    public boolean isDeviceLocked() {
        // True while the keyguard is restricting input, which is the case when the lock screen is
        // showing.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public void startScreenProtection(boolean should_finished) {
        // Protection only applies while there is an unread mark. The password screen then opens
        // only if the user has not passed it and the lock was armed, for example by
        // ProtectionTimeoutTask.
        if (!NotificationSettings.getInstance().isHasUnreadMark()) {
            return;
        }
        if (DTApplication.getInstance() != null && !DTApplication.getInstance().isPassed() && DTApplication.getInstance().isNeedToLock()) {
            Intent intent = new Intent(DTActivity.this, PasswordLoginActivity.class);
            if (should_finished) {
                intent.putExtra("should_finished", true);
            } else {
                intent.putExtra("should_finished", false);
            }
            // REORDER_TO_FRONT brings an existing PasswordLoginActivity forward instead of
            // stacking a new one; should_finished is passed through as an extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            DTActivity.this.startActivity(intent);
        }
    }

    /**
     * Makes the same decision as checkIfNeedStartProtection but returns it instead of launching.
     * It still consumes the background-for-protection flag, so a second call right after returns
     * false unless a password login is showing.
     */
    public boolean isNeedStartProtection() {
        if (isNeedToProtect()) {
            if (DTApplication.getInstance() != null) {
                if (DTApplication.getInstance().IsInBackgroundForProtection()) {
                    DTApplication.getInstance().setIsInBackgroundForProtection(false);
                    if (!DTApplication.getInstance().isPasswordLoginShowing()) {
                        return true;
                    }
                }
                if (DTApplication.getInstance().isPasswordLoginShowing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first: children are unbound before the group's views are removed, and each background
     * drawable's callback is cleared so it no longer refers to its view. Exceptions are swallowed;
     * for example, AdapterView throws from removeAllViews, which ends the walk for that branch.
     */
    public void unbindDrawables(View view) {
        if (view == null) return;

        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void dismissWaitingDialog() {
        // The timer is stopped before the dialog is dismissed so it cannot fire afterwards.
        // Calling this when nothing is shown does nothing.
        if (mWaitingTimer != null) {
            mWaitingTimer.stop();
            mWaitingTimer = null;
        }
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
    }

    public void showLoading() {
        showLoading(getString(R.string.wait));
    }

    public void showLoading(String msg) {
        // Shows the cached dialog if it is hidden, and does nothing if it is already showing. A
        // new msg is ignored once the dialog exists.
        if (isDestoryed()) return;
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            if (loadingDialog == null) {
                loadingDialog = new CustomProgressDialog(this, msg);
            }
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // The dialog is hidden but kept, so the next showLoading reuses it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showWaitingDialogNeverAutoDismiss(int msgStr) {
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice only
        // dismissWaitingDialog closes this dialog.
        showWaitingDialog(Integer.MAX_VALUE, msgStr, null);
    }

    public void showCanCancelAndTimeoutWaitingDialog(int timeout, @StringRes int msgStr, TimeoutCallback onTimeout) {
        dismissWaitingDialog();
        String msg = "";
        if (msgStr > 0) {
            msg = this.getResources().getString(msgStr);
        }
        customProgressDialog = new CustomProgressDialog(this, msg);
        // Back press here only dismisses the dialog, whereas the timeout also runs onTimeout. This
        // is the difference from showCanCancelWaitingDialog.
        customProgressDialog.setBackPressedAction(() -> {
            dismissWaitingDialog();
        });
        customProgressDialog.show();
        // A timeout of zero or less falls back to 15000 ms, as in every waiting-dialog variant.
        if (timeout <= 0) {
            timeout = 15000;
        }
        mWaitingTimer = new DTTimer(timeout, false, timer -> {
            dismissWaitingDialog();
            if (onTimeout != null) {
                onTimeout.onTimeout();
            }
        });
        mWaitingTimer.start();
    }

    public void showCanCancelWaitingDialog(int timeout, @StringRes int msgStr, TimeoutCallback onTimeout) {
        dismissWaitingDialog();
        String msg = "";
        if (msgStr > 0) {
            msg = this.getResources().getString(msgStr);
        }
        customProgressDialog = new CustomProgressDialog(this, msg);
        // Back press is treated like a timeout: the dialog closes and onTimeout runs.
        customProgressDialog.setBackPressedAction(() -> {
            dismissWaitingDialog();
            if (onTimeout != null) {
                onTimeout.onTimeout();
            }
        });
        customProgressDialog.show();
        if (timeout <= 0) {
            timeout = 15000;
        }
        mWaitingTimer = new DTTimer(timeout, false, timer -> {
            dismissWaitingDialog();
            if (onTimeout != null) {
                onTimeout.onTimeout();
            }
        });
        mWaitingTimer.start();
    }

    public void showWaitingDialog(int msgStr) {
        // Uses timeout 0, which becomes the 15000 ms default in the three-argument overload.
        showWaitingDialog(msgStr, null);
    }

    public void showWaitingDialog(int msgStr, TimeoutCallback onTimeout) {
        showWaitingDialog(0, msgStr, onTimeout);
    }

    public void showWaitingDialog(int timeout, int msgStr, TimeoutCallback onTimeout) {
        // After onDestroy no dialog is shown and the timer is not started, so onTimeout never
        // fires for this call.
        if (isDestoryed()) return;
        dismissWaitingDialog();
        String msg = "";
        // Resource ids of zero or less give an empty message instead of a lookup.
        if (msgStr > 0) {
            msg = this.getResources().getString(msgStr);
        }
        customProgressDialog = new CustomProgressDialog(this, msg);
        customProgressDialog.show();
        if (timeout <= 0) {
            timeout = 15000;
        }
        mWaitingTimer = new DTTimer(timeout, false, timer -> {
            dismissWaitingDialog();
            if (onTimeout != null) {
                onTimeout.onTimeout();
            }
        });
        mWaitingTimer.start();
    }

    public void showWaitingCountDownDialog(int timeout, @StringRes int msgStr, TimeoutCallback onTimeout) {
        // Any current waiting dialog is dismissed even when the activity is finishing and no new
        // dialog follows.
        dismissWaitingDialog();
        String msg = "";
        if (msgStr > 0) {
            msg = this.getResources().getString(msgStr);
        }
        if (timeout <= 0) {
            timeout = 15000;
        }
        if (!this.isFinishing()) {
            customProgressDialog = new CustomProgressDialog(this, msg);
            // The countdown is in whole seconds using integer division; for example, 15000 ms
            // shows 15 and 2500 ms shows 2.
            customProgressDialog.setCountdown(timeout / 1000);
            customProgressDialog.show();
            mWaitingTimer = new DTTimer(timeout, false, timer -> {
                dismissWaitingDialog();
                if (onTimeout != null) {
                    onTimeout.onTimeout();
                }
            });
            mWaitingTimer.start();
        }
    }

    private int resolveMainStatusBarColor() {
        return ContextCompat.getColor(this, R.color.black);
    }

    private int resolveWindowBackgroundColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    public final void setStatusBarBackgroundColor(int color) {
        // Once the overlay exists on API 35 and above, the colour goes on the overlay view;
        // otherwise it goes to the window's status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                && statusBarColorOverlayView != null) {
            statusBarColorOverlayView.setBackgroundColor(color);
            return;
        }

        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    public void enforceDecorFitsSystemWindows() {
        // Below API 35 the decor fits inside the system bars and the window colours the status
        // bar. From API 35 the content is drawn edge to edge and the overlay view supplies the
        // colour.
        Window window = getWindow();
        if (window == null) {
            return;
        }

        final int Android15ApiLevel = 35;
        boolean decorFitsSystemWindows = Build.VERSION.SDK_INT < Android15ApiLevel;
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);

        int mainStatusBarColor = resolveMainStatusBarColor();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Android15ApiLevel) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The initial overlay height comes from ToolsForAll; the insets listener in
            // ensureContentRespectsSystemBars later resets it to the real system bar top inset.
            applyStatusBarColorOverlay(ToolsForAll.getStatusBarHeight(this));
        } else {
            window.setStatusBarColor(mainStatusBarColor);
        }

        WindowInsetsControllerCompat insetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            // Light icons over the black status bar.
            insetsController.setAppearanceLightStatusBars(false);
        }

        // Turns off the system's contrast scrim behind the status bar, available from API 29, so
        // the chosen colour shows unaltered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
        }

        // White window background shown wherever content does not cover, including the padding
        // added for system bars.
        window.setBackgroundDrawable(new ColorDrawable(resolveWindowBackgroundColor()));
    }

    private void applyStatusBarColorOverlay(int height) {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // The overlay is created only once per activity and added to the decor view at the top.
        // Later calls only adjust its height and colour.
        if (statusBarColorOverlayView == null) {
            statusBarColorOverlayView = new View(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.gravity = Gravity.TOP;
            statusBarColorOverlayView.setLayoutParams(params);
            decorView.addView(statusBarColorOverlayView);
        }

        ViewGroup.LayoutParams params = statusBarColorOverlayView.getLayoutParams();
        // Layout parameters are reassigned only when the height actually changes, which avoids
        // needless relayouts.
        if (params.height != height) {
            params.height = height;
            statusBarColorOverlayView.setLayoutParams(params);
        }
        statusBarColorOverlayView.setBackgroundColor(resolveMainStatusBarColor());
        // A zero height hides the overlay completely with GONE.
        statusBarColorOverlayView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        // Raised above the content so it stays visible at the top of the decor view.
        statusBarColorOverlayView.bringToFront();
    }

    private void updateStatusBarBackgroundHeight(int height) {
        // Does nothing until applyStatusBarColorOverlay has created the view, which happens only
        // on API 35 and above.
        if (statusBarColorOverlayView == null) {
            return;
        }

        ViewGroup.LayoutParams params = statusBarColorOverlayView.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            statusBarColorOverlayView.setLayoutParams(params);
        }
        statusBarColorOverlayView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    public boolean shouldApplyImeContentPadding() {
        // SoftInputInsetsPolicy decides from the effective soft-input mode whether keyboard height
        // becomes bottom padding.
        return SoftInputInsetsPolicy.shouldApplyImeContentPadding(resolveSoftInputMode());
    }

    /**
     * Window soft input mode, falling back to the manifest value when no adjust mode is set.
     */
    private int resolveSoftInputMode() {
        int windowMode = 0;
        Window window = getWindow();
        if (window != null) {
            windowMode = window.getAttributes().softInputMode;
        }
        // Without an adjust mode on the window, the manifest value is used. If that lookup fails,
        // the window value, possibly 0, is returned.
        if ((windowMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == 0) {
            try {
                ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
                return info.softInputMode;
            } catch (Exception ignored) {
            }
        }
        return windowMode;
    }

    private void ensureContentRespectsSystemBars() {
        // Only API 35 and above needs this, because only there does enforceDecorFitsSystemWindows
        // draw content under the system bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        View contentView = findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }

        // Base padding is captured only for a new content view. Calling setContentView again on
        // the same view keeps the first values, so inset padding is not added on top of padding
        // already applied.
        if (mInsetsOwner != contentView) {
            mInsetsOwner = contentView;
            mOriginalContentPadding = new WindowInsetsPaddingCalculator.Padding(
                    contentView.getPaddingLeft(),
                    contentView.getPaddingTop(),
                    contentView.getPaddingRight(),
                    contentView.getPaddingBottom());
        }

        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());

            // Keeps the status bar overlay exactly as tall as the current top system bar inset.
            updateStatusBarBackgroundHeight(systemBars.top);

            // Keyboard height counts only when the soft-input policy allows it and the keyboard is
            // actually visible.
            boolean applyImePadding = shouldApplyImeContentPadding()
                    && insets.isVisible(WindowInsetsCompat.Type.ime());
            WindowInsetsPaddingCalculator.Padding padding = WindowInsetsPaddingCalculator.calculate(
                    mOriginalContentPadding,
                    new WindowInsetsPaddingCalculator.Insets(
                            systemBars.left,
                            systemBars.top,
                            systemBars.right,
                            systemBars.bottom),
                    new WindowInsetsPaddingCalculator.Insets(
                            cutout.left,
                            cutout.top,
                            cutout.right,
                            cutout.bottom),
                    applyImePadding,
                    ime.bottom);

            // Padding is always recomputed from the stored originals, so repeated inset passes
            // replace rather than accumulate it.
            v.setPadding(
                    padding.left,
                    padding.top,
                    padding.right,
                    padding.bottom);
            // Insets are returned unconsumed so child views still receive them.
            return insets;
        });
        // Asks for an immediate insets pass so the padding applies without waiting for the next
        // system change.
        ViewCompat.requestApplyInsets(contentView);
    }

    @Override
    public void startActivity(Intent intent) {
        // NO_USER_ACTION keeps in-app navigation from calling onUserLeaveHint on this activity, so
        // moving between screens does not start the three-minute protection timer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Launches AdIntentBinderGuard flags as oversized are dropped after notifying it, and
        // nothing is started.
        if (AdIntentBinderGuard.shouldBlockOversizedAdLaunch(intent)) {
            AdIntentBinderGuard.notifyAdLaunchBlocked();
            return;
        }
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TZLog.e(tag, "1.Activity not found for Intent : " + intent);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (AdIntentBinderGuard.shouldBlockOversizedAdLaunch(intent)) {
            AdIntentBinderGuard.notifyAdLaunchBlocked();
            return;
        }
        try {
            super.startActivity(intent, options);
        } catch (ActivityNotFoundException e) {
            TZLog.e(tag, "2.Activity not found for Intent : " + intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same flag and guard as startActivity, but there is no catch here, so
        // ActivityNotFoundException reaches the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (AdIntentBinderGuard.shouldBlockOversizedAdLaunch(intent)) {
            AdIntentBinderGuard.notifyAdLaunchBlocked();
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (AdIntentBinderGuard.shouldBlockOversizedAdLaunch(intent)) {
            AdIntentBinderGuard.notifyAdLaunchBlocked();
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant re-installs the insets listener on the new content view.
        ensureContentRespectsSystemBars();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ensureContentRespectsSystemBars();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ensureContentRespectsSystemBars();
    }

    /**
     * Registers a back-pressed callback bound to this activity's lifecycle.
     */
    public final OnBackPressedCallback registerBackPressedCallback(boolean enabled,
                                                                   @NonNull Runnable action) {
        // The explicit check is needed because @NonNull is not enforced at runtime.
        if (action == null) {
            throw new IllegalArgumentException("Back action must not be null");
        }
        OnBackPressedCallback callback = new OnBackPressedCallback(enabled) {
            @Override
            public void handleOnBackPressed() {
                action.run();
            }
        };
        // Tied to this activity as lifecycle owner, so the callback is removed automatically when
        // the activity is destroyed. The returned callback lets the caller toggle it with
        // setEnabled.
        getOnBackPressedDispatcher().addCallback(this, callback);
        return callback;
    }

    /** Invokes the framework back-pressed dispatcher. */
    public final void dispatchBackPressed() {
        // Runs the most recently added enabled callback; if none is enabled, the dispatcher's
        // default back handling applies.
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Limits broadcasts without an explicit target, other than "android.intent.action." ones,
     * to this package.
     */
    private void scopeAppBroadcast(Intent intent) {
        // Intents that already name a package or component are left as they are, and so is a null
        // intent.
        if (intent == null || intent.getPackage() != null || intent.getComponent() != null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && action.startsWith("android.intent.action.")) {
            return;
        }
        // For example, a broadcast with a custom action and no target is limited to this app's
        // package, while one whose action begins with "android.intent.action." is sent unchanged.
        intent.setPackage(getPackageName());
    }

    @Override
    public void sendBroadcast(Intent intent) {
        scopeAppBroadcast(intent);
        super.sendBroadcast(intent);
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        scopeAppBroadcast(intent);
        super.sendBroadcast(intent, receiverPermission);
    }

    /**
     * On Android 13+ receivers are registered as not exported.
     */
    @Nullable
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (TIRAMISU) receivers registered here do not accept broadcasts from other
        // apps; older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return super.registerReceiver(receiver, filter);
    }

    public boolean isInFront() {
        return isInFront;
    }

    public static void imeFix(View content) {
        /*
         * 如果SDK版本低于Android35(也就是低于Android15)，全面屏等场景的底部问题将不会得到控制
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        // Replaces any insets listener already on content, including one installed by
        // ensureContentRespectsSystemBars on the same view.
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());

            int imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int navBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            // The keyboard inset already includes the navigation bar area, which is subtracted.
            // For example, 900 px of keyboard over a 120 px bar gives 780 px of bottom padding. A
            // hidden keyboard or a negative difference gives 0.
            int adjustedImeHeight = imeHeight - navBarHeight;

            // 启动输入键盘时获取软键盘界面的高度
            int paddingBottom = imeVisible && adjustedImeHeight >= 0 ? adjustedImeHeight : 0;

            v.setPadding(
                    v.getPaddingLeft(),
                    v.getPaddingTop(),
                    v.getPaddingRight(),
                    paddingBottom);
            // Insets are passed on unconsumed; only the bottom padding of content changes, and its
            // other sides keep their current values.
            return insets;
        });
    }
}
