/*
 * Reacts to package install and removal broadcasts, once the core has loaded, by reporting or
 * crediting offers tied to that package. A removal reports the uninstall. An install is tried
 * against several offer handlers in turn, and the first that claims it stops the rest. The static
 * dealInstall and dealSOWInstall wait for their data to load by registering a one-shot receiver
 * that retries the same call.
 */
package me.core.app.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import me.core.app.im.ad.NativeOfferManager;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallDatabase;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTAppsInfoCollectionUtil;
import me.core.app.im.util.DTOfferEventReportUtil;
import me.core.app.im.util.SPUtilAppWall;
import me.core.app.im.util.SPUtilReportOfferEvent;
import me.core.app.im.util.ToolsForAll;
import me.syvovik.app.im.log.TZLog;

import godap.GodapManager;

import app.reminder.PromotePrefs;

import app.promote.SkyVpnOfferManager;

public class AppInstallReceiver extends BroadcastReceiver {

    private static final String TAG = "AppInstallReceiver";

    /**
     * Reports the package against app-wall offers and, when that report returns false, passes it
     * on to dealSOWInstall. If the data is not loaded yet, it registers a receiver for the
     * load-complete broadcast and returns. That receiver calls dealInstall again with the same
     * package and then unregisters itself, so each wait retries once.
     */
    public static void dealInstall(final Context context, final String pkgName) {
        // 2: app wall data loaded
        if(AppWall.getInstance().getLoadDataState() != 2) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent broadcastIntent) {
                    dealInstall(ctx, pkgName);
                    DTApplication.getInstance().unregisterReceiver(this);

                }
            };

            DTApplication.getInstance().registerReceiver(receiver, new IntentFilter(BroadcastAction.LOAD_APP_WALL_DATA_COMPLETED));

            return;
        }

        if (!DTOfferEventReportUtil.reportInstallOffer(pkgName, false)) {
            dealSOWInstall(context, pkgName);
        }
    }

    /**
     * Uses the same wait-and-retry pattern for super offerwall data, and also starts database
     * initialization before waiting. Once the data is loaded, a package the install report returns
     * false for is checked against the saved special-offer click. A saved click is handled only
     * when its placement is 13 and is otherwise ignored. With no saved click, the package goes to
     * onUserSelfInstallApp.
     */
    public static void dealSOWInstall(final Context context, final String pkgName) {
        // 2: super offerwall data loaded
        if(SuperOfferwallDatabase.getInstance().getLoadState() != 2) {
            SuperOfferwallMgr.getInstance().initializeDatabase();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent broadcastIntent) {
                    dealSOWInstall(ctx, pkgName);
                    DTApplication.getInstance().unregisterReceiver(this);

                }
            };

            DTApplication.getInstance().registerReceiver(receiver, new IntentFilter(BroadcastAction.LOAD_SUPER_OFFERWALL_DATA_COMPLETED));
            return;
        }

        if (!DTOfferEventReportUtil.reportInstallOffer(pkgName, true)) {
            DTSuperOfferWallObject object = SPUtilAppWall.readSpecialOfferClick();
            if (object != null) {
                if (object.getFromPlacement() == 13) {
                    DTOfferEventReportUtil.dealSpecialOffer(object);
                }
            } else {
                DTAppsInfoCollectionUtil.onUserSelfInstallApp(pkgName);
            }
        }
    }

    /**
     * Matches the installed package by substring against the two package names saved in the
     * promote preferences and resets the matching manager's reinstall-shown flag. Empty saved
     * names never match, and only the first match is reset.
     */
    private void delWithInsatllPromoteApp(String pkgName){
        String godapPkg = PromotePrefs.getString("promote_godap_offer_pknane", "");
        String skyvpnPkg = PromotePrefs.getString("promote_skyvpn_offer_pknane", "");
        if(!TextUtils.isEmpty(godapPkg) && pkgName.contains(godapPkg)){
            GodapManager.getInstance().setReinstallShowed(false);
        }else if(!TextUtils.isEmpty(skyvpnPkg) && pkgName.contains(skyvpnPkg)){
            SkyVpnOfferManager.getInstance().setReinstallShowed(false);
        }
    }

    private void doOnReceiver(Context context, Intent intent) {
        String packageName = null;

        // Stops when the intent, its action, its data or its package part is missing, when the
        // application instance is null, or when the current process name differs from the package
        // name, meaning this is not the main app process.
        if(intent == null || TextUtils.isEmpty(intent.getAction()) || TextUtils.isEmpty(intent.getDataString())
                || TextUtils.isEmpty(intent.getData().getSchemeSpecificPart())
                || DTApplication.getInstance() == null || !TextUtils.equals(ToolsForAll.getCurProcessName(context),
                    context.getPackageName())) {
            return;
        } else {
            packageName = intent.getData().getSchemeSpecificPart();
            // Broadcasts about this app's own package are ignored.
            if(TextUtils.equals(packageName, context.getPackageName())) {
                return;
            }
        }

        SPUtilReportOfferEvent.init(context);
        TZLog.i(TAG, "on AppInstallReceiver pkgName: " + packageName);
        TZLog.i(TAG, "jdx video offer on AppInstallReceiver pkgName: " + packageName);
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            TZLog.i(TAG, "report uninstall app");
            DTAppsInfoCollectionUtil.onRemoveApp(packageName);
            DTOfferEventReportUtil.reportUnInstallOffer(packageName);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // Order matters here: each handler that returns true takes the install, and no later
            // handler sees it.
            if (NativeOfferManager.getInstance().dealSuperNativeOffer(packageName, 39)) {
                TZLog.i(TAG, "dana sno fb dealSuperNativeOffer complete pkgName =  " + packageName);
                return;
            }
            // app wall offer
            if (!SPUtilAppWall.dealOfferInstall(packageName)) {
                if (SPUtilAppWall.dealSowInstall()) {
                    TZLog.i(TAG, "dana sno fn dealSowInstall complete");
                } else if (SPUtilAppWall.dealAppWallInterstitialAdInstall()) {
                } else {
                    TZLog.i(TAG, "report install app");
                    // The preferences are set up first because delWithInsatllPromoteApp reads from
                    // them.
                    PromotePrefs.init(context);
                    delWithInsatllPromoteApp(packageName);
                    DTAppsInfoCollectionUtil.onAddApp(packageName);
                    dealInstall(context, packageName);
                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final AppInstallReceiver self = this;
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                self.doOnReceiver(context, intent);
            }
        });
    }
}
