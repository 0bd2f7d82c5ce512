/*
 * Runs a four-step promotion offer for a separate app. syncOfferSteps reads the locally stored
 * step list, sends reward requests for completed steps not yet rewarded, and, when the promoted
 * package has been removed, checks whether to show a reinstall dialog. State lives in PromotePrefs
 * flags (enabled, complete, first init, reinstall shown, start time, saved user id) and in the
 * local step data source. Once the offer is marked complete, either when step 4 is rewarded or
 * when the package is missing at step 4, syncs stop early.
 */
package app.promote;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import app.dialog.CustomDialog;
import install.PackageInstallChecker;
import app.reminder.PromotePrefs;
import app.reminder.TodoOfferAlarmScheduler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.PromoteInfo;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local.PromoteLocalDataSourceForVpn;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class SkyVpnOfferManager {
    private final static String TAG = "SkyVpnFileManager";
    public static SkyVpnOfferManager instance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static SkyVpnOfferManager getInstance() {
        if (instance==null){
            instance = new SkyVpnOfferManager();
        }
        return instance;
    }

    /**
     * 检查是否需要弹出
     */
    public void checkReinstallOffer(String packageName) {
        // Only the stored promoted package name, or that name with a ".debug" suffix, qualifies,
        // and only while the rate flag is enabled.
        String removePackage = PromotePrefs.getString("promote_skyvpn_offer_pknane","");
        boolean rateEnable = PromotePrefs.getBoolean("promote_skyvpn_offer_rate_enable",false);
        if (!packageName.equals(removePackage) &&
                !packageName.equals(removePackage + ".debug"))
        {
            return;
        }

        if (!rateEnable)
            return;


        long currentServerTime = System.currentTimeMillis();
        // If the stored start time falls back to the current time, zero days have elapsed.
        long initSkyVpnServerTime = PromotePrefs.getLong("promote_skyvpn_offer_init_time",currentServerTime);
        TZLog.i(TAG, "currentServerTime = " + currentServerTime);
        TZLog.i(TAG, "initSkyVpnServerTime = " + initSkyVpnServerTime);
        // Integer division truncates at each step, so 9 days and 23 hours elapsed gives 9. More
        // than 31 days ends the check.
        long fartherTimeToSeconds = (currentServerTime - initSkyVpnServerTime) / 1000;
        long fartherTimeToMinutes = fartherTimeToSeconds / 60;
        long fartherTimeToHours = fartherTimeToMinutes / 60;
        int fartherTimeToDays = (int) (fartherTimeToHours / 24);

        if (fartherTimeToDays > 31) {
            return;
        }

        // Needs an active offer for the saved user and both of the first two steps completed in
        // the local step data.
        boolean shouldShowOffer = shouldShowOffer();
        boolean isComplete1 = areFirstStepsComplete();
        boolean shouldShowReinstall = shouldShowOffer && isComplete1;
        if (!shouldShowReinstall) {
            TZLog.i(TAG, "shouldShowOffer||shouldShowReinstall is false");
            return;
        }

        final DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity==null){
            TZLog.i(TAG,"delWithPromoteAppRemove getCurrentActivity is null");
            return;
        }

        String bonusTitle = DTApplication.getInstance().getString(R.string.bonus_credits);
        String okStr = DTApplication.getInstance().getString(R.string.ok);

        // 31 * 24 * 60 * 60 is 2,678,400 and fits in an int. The 1000L factor makes the product a
        // long: 2,678,400,000 ms is above the int maximum.
        long after8daysTime = initSkyVpnServerTime + 8 * 24 * 60 * 60 * 1000L;
        long after31daysTime = initSkyVpnServerTime + 31 * 24 * 60 * 60 * 1000L;
        Date after8daysDate = new Date(after8daysTime);
        Date after31daysDate = new Date(after31daysTime);
        // Uses day/month/four-digit-year format in the device's default time zone.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        // Through day 8 the message names both the 8-day and 31-day dates; days 9 to 31 name only
        // the 31-day date. The uninstall flag is stored before the dialog is attempted. The shown
        // flag is set only if the dialog was created.
        if (fartherTimeToDays <= 8) {
            String after8daysString = format.format(after8daysDate);
            String after31daysString = format.format(after31daysDate);
            String connetString = DTApplication.getInstance().getString(R.string.reinstall_skyvpn_after_8day, after8daysString, after31daysString);
            PromotePrefs.putBoolean("promote_skyvpn_user_uninstall_8day",true);
            if (showAlertDialog(bonusTitle, connetString, okStr)) {
                TZLog.i(TAG, "show reInstall  skyvpn dialog <8day");
                setReinstallShowed(true);
            } else {
                TZLog.e(TAG, "show dialog error");
            }
        } else {
            String after31daysString = format.format(after31daysDate);
            String connetString = String.format(DTApplication.getInstance().getString(R.string.reinstall_skyvpn_after_31day), after31daysString);
            PromotePrefs.putBoolean("promote_skyvpn_user_uninstall_31day",true);
            if (showAlertDialog(bonusTitle, connetString, okStr)) {
                TZLog.i(TAG, "show reInstall  skyvpn dialog <31day");
                setReinstallShowed(true);
            } else {
                TZLog.e(TAG, "show dialog error");
            }
        }
    }


    /**
     * 查询step是否已经领取过
     */
    public boolean isStepRewarded(int stepID) {
        boolean stepRewarded = PromoteLocalDataSourceForVpn.getInstance().getStepRewardStatus(stepID);
        return stepRewarded;
    }

    /**
     * 判断当前用户是否为保存的offer用户
     */
    public boolean isCompleteUser(){
        // Long.parseLong throws if the account id is not numeric. If no id was saved and the
        // lookup returns the supplied current id, the check passes.
        long userId = Long.parseLong(AccountManager2.getInstance().getUserId());
        long saveID = PromotePrefs.getUserConfigLong("promote_skyvpn_user_id", userId);
        return userId == saveID;
    }

    /**
     * 检查各步骤状态并发放奖励
     */
    public void syncOfferSteps() {
        if (!isCompleteUser()){
            TZLog.i(TAG, "is not complete user");
        }
        DTApplication application = DTApplication.getInstance();
        if (!shouldShowOffer()){
            TZLog.i(TAG, "compplete the offer or is not enabled");
            return;
        }

        // Any list that is not exactly four steps is replaced with mock data, so the loop below
        // can index 0 to 3.
        List<PromoteInfo.Step>  localFileData = PromoteLocalDataSourceForVpn.getInstance().getLetLocalFileData();
        if (localFileData.size()!=4){
            //步骤数据不正常的话,刷新下数据源
            localFileData = PromoteLocalDataSourceForVpn.getInstance().mockData();
        }
        String removePackage = PromotePrefs.getString("promote_skyvpn_offer_pknane","");
        // The shown flag defaults to true. If it is set and the package is installed again, it is
        // cleared so a later removal can show the dialog again. If it is clear and the package is
        // missing, the reinstall check runs.
        boolean isNeedShowReinstall = PromotePrefs.getBoolean("promote_skyvpn_reinstall_showed",true);

        //已标记展示过重装dialog且已经安装了,需要标记展示过false
        //未标记展示过且已经卸载了,需要检查是否弹出重装dialog
        if (isNeedShowReinstall &&
                PackageInstallChecker.isInstalled(application, removePackage))
        {
            setReinstallShowed(false);
        }
        else if (!isNeedShowReinstall
                && !PackageInstallChecker.isInstalled(application, removePackage))
        {
            checkReinstallOffer(removePackage);
        }

        // Positions 0 and 1 go to rewardFirstStep and positions 2 and 3 to rewardLaterStep, in
        // list order.
        for (int i=0; i<4; i++) {
            PromoteInfo.Step stepInfo = localFileData.get(i);
            TZLog.i(TAG,"i="+i+"  "+stepInfo.toString());
            if (i==1||i==0) {
                rewardFirstStep(stepInfo);
            } else if (i==2||i==3){
                rewardLaterStep(stepInfo);
            }
        }
    }

    /**
     * 前两个步骤的奖励
     */
    public void rewardFirstStep(PromoteInfo.Step step) {
        TZLog.i(TAG, "reward step info=" + step.toString());
        if (!isCompleteUser()){
            TZLog.i(TAG, "is not complete user");
        }
        //是否第一次进入
        if (step.isComplete()&&step.getStepNumber()==1) {
            // Runs once, on the first sync where step 1 is complete. It stores the start time,
            // schedules the reminder alarms, clears this flag and saves the current user id as the
            // offer user.
            boolean isFirstInit = PromotePrefs.getBoolean("promote_skyvpn_is_first_init", true);
            if (isFirstInit) {
                TZLog.i(TAG, "isFirstInit");
                saveInitTime();
                TodoOfferAlarmScheduler todoOfferAlarmScheduler = new TodoOfferAlarmScheduler();
                todoOfferAlarmScheduler.scheduleTodoOfferAlarms();
                PromotePrefs.putBoolean("promote_skyvpn_is_first_init", false);
                //第一次进来保存用户ID
                long userId = Long.parseLong(AccountManager2.getInstance().getUserId());
                PromotePrefs.putUserConfigLong("promote_skyvpn_user_id", userId);
            }
        }

        //已完成但还未领取奖励
        if (step.isComplete()&&!step.isRewarded()){
            TZLog.i(TAG, "reward  Action step" + step.getStepNumber());
            // Carries a fixed ad type, offer id and name, the step's credit amount, the step
            // number as both offer step and cookie, and the short default time zone name. This
            // method never changes the step's rewarded state; saveStepReward records it.
            DTAdRewardCmd skyVpnCmd = new DTAdRewardCmd();
            skyVpnCmd.adType = 103;
            skyVpnCmd.offerID = "105";
            skyVpnCmd.offerName = "skyvpn_offer";
            skyVpnCmd.amount = step.getCreditNumber();
            skyVpnCmd.offerStep = step.getStepNumber() + "";
            skyVpnCmd.timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
            skyVpnCmd.setCommandTag(12);
            skyVpnCmd.setCommandCookie(step.getStepNumber());
            /**
             * 第一步不向服务器请求奖励
             */
            if (step.getStepNumber()!=1) {
                TpClient.getInstance().promoteSkyVpnRewardAd(skyVpnCmd);
            }

            // Steps 1 and 2 each set a request-once flag the first time they get here.
            if (step.getStepNumber()==1) {
                boolean promoteSkyVPNStep1RequestOnce = PromotePrefs.getBoolean("promoteSkyVPNStep1RequestOnce", false);
                if (!promoteSkyVPNStep1RequestOnce) {
                    TZLog.i(TAG,"! promoteSkyVPNStep1RequestOnce");
                    PromotePrefs.putBoolean("promoteSkyVPNStep1RequestOnce",true);
                }
            }

            if (step.getStepNumber()==2) {
                boolean promoteSkyVPNStep2RequestOnce = PromotePrefs.getBoolean("promoteSkyVPNStep2RequestOnce", false);
                if (!promoteSkyVPNStep2RequestOnce) {
                    PromotePrefs.putBoolean("promoteSkyVPNStep2RequestOnce",true);
                }
            }
        }
    }

    /**
     * Later step
     */
    public void rewardLaterStep(PromoteInfo.Step step) {
        TZLog.i(TAG, "reward step info=" + step.toString());
        if (!isCompleteUser()){
            TZLog.i(TAG, "is not complete user");
        }
        // Skips incomplete or already rewarded steps before any command is built.
        if (!step.isComplete()) {
            return;
        }

        if (step.isRewarded()){
            return;
        }
        TZLog.i(TAG, "reward  Action step" + step.getStepNumber());
        DTAdRewardCmd skyVpnCmd = new DTAdRewardCmd();
        skyVpnCmd.adType = 103;
        skyVpnCmd.offerID = "105";
        skyVpnCmd.offerName = "skyvpn_offer";
        skyVpnCmd.amount = step.getCreditNumber();
        skyVpnCmd.offerStep = step.getStepNumber() + "";
        skyVpnCmd.timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        skyVpnCmd.setCommandTag(12);
        skyVpnCmd.setCommandCookie(step.getStepNumber());

        // These times are only logged here.
        long currentServerTime = AccountManager2.getInstance().getLastChangeTime();
        long initSkyVpnServerTime = PromotePrefs.getLong("promote_skyvpn_offer_init_time",currentServerTime);
        TZLog.i(TAG, "currentServerTime = " + currentServerTime);
        TZLog.i(TAG, "initServerTime = " + initSkyVpnServerTime);
        // Step 3 is rewarded only while the promoted package is installed; if it was removed,
        // nothing is sent and the offer stays open.
        if (step.getStepNumber()==3) {
            Context context = DTApplication.getInstance();
            String packageName = PromotePrefs.getString("promote_skyvpn_offer_pknane","");
            boolean installed = PackageInstallChecker.isInstalled(context, packageName);
            if (!installed) {
                TZLog.i(TAG, "user uninstall  for step 3");
                //已经卸载了,不再进行奖励
                return;
            }
            TpClient.getInstance().promoteSkyVpnRewardAd(skyVpnCmd);

            boolean promoteSkyVPNStep3RequestOnce = PromotePrefs.getBoolean("promoteSkyVPNStep3RequestOnce", false);
            if (!promoteSkyVPNStep3RequestOnce) {
                PromotePrefs.putBoolean("promoteSkyVPNStep3RequestOnce",true);
            }
        }

        // Step 4 sends its reward when the package is installed. When the package is missing, the
        // offer is marked complete instead, which makes shouldShowOffer false, so later syncs
        // return early.
        if (step.getStepNumber()==4) {
            Context context = DTApplication.getInstance();
            String packageName = PromotePrefs.getString("promote_skyvpn_offer_pknane","");
            boolean installed = PackageInstallChecker.isInstalled(context, packageName);
            if (installed) {
                TpClient.getInstance().promoteSkyVpnRewardAd(skyVpnCmd);

                boolean promoteSkyVPNStep4RequestOnce = PromotePrefs.getBoolean("promoteSkyVPNStep4RequestOnce", false);
                if (!promoteSkyVPNStep4RequestOnce) {
                    PromotePrefs.putBoolean("promoteSkyVPNStep4RequestOnce",true);

                }
                return;
            } else {
                TZLog.i(TAG, "user uninstall  for step 4");
                markOfferComplete();
                return;
            }
        }

    }

    /**
     * 本地保留初始化时间
     */
    public void saveInitTime(){
        // The start time is the account's last change time; checkReinstallOffer measures elapsed
        // days from it against the device clock.
        long initTime = AccountManager2.getInstance().getLastChangeTime();
        TZLog.i(TAG,"initTime = "+initTime);
        PromotePrefs.putLong("promote_skyvpn_offer_init_time", initTime);
    }

    /**
     * mark offer complete
     */
    public void markOfferComplete() {
        // Once set, shouldShowOffer returns false and syncOfferSteps stops before touching any
        // step.
        PromotePrefs.putBoolean("compete_promote_skyvpn_offer", true);
    }

    /**
     * 记录重装dialog是否已展示
     */
    public void setReinstallShowed(boolean reinstallShowed) {
        PromotePrefs.putBoolean("promote_skyvpn_reinstall_showed", reinstallShowed);
    }
    /**
     * 保存步骤的奖励状态
     */
    public void saveStepReward(int stepNumber, boolean isRewarded) {

        // Rewarding step 4 closes the whole offer.
        PromoteLocalDataSourceForVpn.getInstance().saveStepRewardStatus(stepNumber, isRewarded);
        if (stepNumber == 4 && isRewarded) {
            TZLog.i(TAG, "all  complete ，next will hide");
            markOfferComplete();
        }
    }

    /**
     * rate is enabled and the user is the saved offer user
     */
    public boolean shouldShowRate() {
        // Unlike shouldShowOffer, this ignores whether the offer is already complete.
        boolean completeUser = isCompleteUser();
        boolean isRateEnabled = PromotePrefs.getBoolean("promote_skyvpn_offer_rate_enable", false);
        return isRateEnabled&&completeUser;
    }

    public boolean shouldShowOffer() {
        boolean completeUser = isCompleteUser();
        boolean isRateEnabled = PromotePrefs.getBoolean("promote_skyvpn_offer_rate_enable", false);
        boolean isOfferComplete = PromotePrefs.getBoolean("compete_promote_skyvpn_offer", false);
        return isRateEnabled && !isOfferComplete&&completeUser;
    }

    /**
     * Reads the step data again. A null or short list counts as incomplete, and only positions 0
     * and 1 are checked.
     */
    public final boolean areFirstStepsComplete() {
        List<PromoteInfo.Step>  localFileData = PromoteLocalDataSourceForVpn.
                getInstance().
                getLetLocalFileData();
        if (localFileData==null
                ||localFileData.size()<4
                ||!localFileData.get(1).isComplete()
                ||!localFileData.get(0).isComplete()
                )
        {
            return false;
        }
        return true;
    }

    /**
     *  show the dialog on the current activity
     */
    public boolean showAlertDialog(String title, String message, String buttonContent) {
        // Returns true once a note dialog with a single dismissing button is created on the
        // current activity, and false when there is none. checkReinstallOffer uses the result to
        // decide whether to set the shown flag.
        TZLog.i(TAG, "showAlertDialog");
        DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            CustomDialog.createNoteDialog(currentActivity,
                    title,
                    message,
                    Gravity.START,
                    null,
                    buttonContent,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            return true;
        } else {
            TZLog.e(TAG, "currentActivity==NULL");
            return false;
        }
    }


}
