/*
 * Keeps the user's point state in one process-wide instance: grade info, invite and rate configs
 * and a point uid, each seeded from WalletPrefs and written back when updated. A refresh goes
 * through requestPointSummary, which calls /point/summary only when no uid is known yet, stores
 * the uid it gets, and then hands over to requestGradeInfo. That method calls /point/gradeinfo,
 * replaces gradeInfo with the answer and posts a PointUpdatedEvent on the default EventBus.
 * Nothing is requested while the new point system flag is off. The invite-config getters reload
 * from WalletPrefs when the cached copy lacks required parts, and the poster and hybrid helpers
 * read through them. Earned points are summed in WalletPrefs until a configured threshold is met,
 * then shown in a custom toast.
 */
package me.core.app.im.mvp.modules.point.manager;

import android.app.Activity;
import android.text.ParcelableSpan;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import event.PointUpdatedEvent;
import org.greenrobot.eventbus.EventBus;
import app.wallet.WalletPrefs;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.datatype.DTWalletPointGetRateConfigResponse;
import me.core.app.im.datatype.DTWalletPointInviteConfigResponse;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.WalletConfig;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.point.DTEventPointActivity;
import me.core.app.im.mvp.modules.point.model.PointGradeInfo;
import me.core.app.im.mvp.modules.point.model.PointSummary;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTUserInfo;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestParams;

import org.apache.commons.lang.StringUtils;

public class PointManager {
    private static final String TAG = "PointManager";
    /**
     * Latest grade info, replaced only by a successful /point/gradeinfo response that carries
     * data; may be null when WalletPrefs holds none, and getValidPoint then reports 0.
     */
    public PointGradeInfo gradeInfo;
    public DTWalletPointInviteConfigResponse inviteConfig;
    public DTWalletPointGetRateConfigResponse rateConfig;
    /**
     * Point uid; while empty, isPointSystemReady is false, and requestPointSummary must first call
     * /point/summary to obtain it.
     */
    public String uid;
    /**
     * Gate for every request; read from the "newPointSystem" key at construction and changed later
     * through setNewPointSystemEnabled.
     */
    public boolean newPointSystemEnabled;
    public boolean pointSyncEnabled = true;

    /**
     * Runs once, through PointManagerHolder. The fields are still null and empty at this point, so
     * grade info and uid always come from WalletPrefs.
     */
    public PointManager() {
        if (gradeInfo == null) {
            gradeInfo = WalletPrefs.getPointGradeInfo();
        }
        if (TextUtils.isEmpty(uid)) {
            uid = WalletPrefs.getUid();
        }
        newPointSystemEnabled = WalletPrefs.isOpenKey("newPointSystem");
    }

    /**
     * The holder class is initialized by the JVM on first use, so the instance is built lazily and
     * only once, without explicit locking.
     */
    public static PointManager getInstance() {
        return PointManagerHolder.instance;
    }

    /**
     * Threshold of accumulated points before showPointGetToast displays anything; falls back to 10
     * when the common config has no wallet section.
     */
    public static int getPointAlertMinCount() {
        WalletConfig config = AppConfig.getInstance().getAppCommonConfig().walletConfig;
        if (config == null) {
            return 10;
        }
        return config.getPointAlertMinCount();
    }

    /**
     * Linear scan over all contacts. Null entries and contacts whose id is 0 are skipped, so a
     * contactId of 0 never matches; that case, an empty list and no match all give null.
     */
    public static ContactListItemModel getContactModelById(long contactId) {
        ArrayList contactList = ContactDataManager.getInstance().getAllContacts();
        if (StrUtils.size(contactList) == 0) {
            return null;
        }
        for (Object item : contactList) {
            ContactListItemModel model = (ContactListItemModel) item;
            if (model == null) {
                continue;
            }
            long modelId = model.getElraniaId();
            if (modelId != 0L && contactId == modelId) {
                TZLog.d(TAG, "Wallet, getContactModelById found name: " + model.getNickName());
                return model;
            }
        }
        return null;
    }

    public boolean isNewPointSystemEnabled() {
        return newPointSystemEnabled;
    }

    /**
     * Does nothing unless both the raw string and its parsed form are given. The parsed response
     * is kept in memory, and the raw string goes to WalletPrefs for getInviteConfig to fall back
     * on.
     */
    public void saveInviteConfig(String inviteConfig, DTWalletPointInviteConfigResponse response) {
        if (StringUtils.isEmpty(inviteConfig) || response == null) {
            return;
        }
        this.inviteConfig = response;
        WalletPrefs.setWalletInviteConfig(inviteConfig);
    }

    /**
     * Same contract as saveInviteConfig, applied to the rate config.
     */
    public void saveRateConfig(String rateConfigStr, DTWalletPointGetRateConfigResponse response) {
        if (StringUtils.isEmpty(rateConfigStr) || response == null) {
            return;
        }
        this.rateConfig = response;
        WalletPrefs.setWalletRateConfig(rateConfigStr);
    }

    public String getUid() {
        return uid;
    }

    public DTWalletPointInviteConfigResponse getInviteConfig() {
        // The cached config counts as usable only when it has a wallet config with both the invite
        // task and the greenhand invite task. Otherwise it is reloaded from WalletPrefs, and
        // whatever loads is returned without a second check.
        if (inviteConfig == null || inviteConfig.getWalletConfig() == null || inviteConfig.getWalletConfig().getWalletInviteTask() == null || inviteConfig.getWalletConfig().getWalletGreenhandInviteTask() == null) {
            inviteConfig = WalletPrefs.getWalletInviteConfig();
        }
        return inviteConfig;
    }

    public DTWalletPointGetRateConfigResponse getRateConfig() {
        // Reloaded when nothing is cached or the cached config has no content.
        if (rateConfig == null || rateConfig.getContent() == null) {
            rateConfig = WalletPrefs.getWalletRateConfig();
        }
        return rateConfig;
    }

    /**
     * Each call first triggers a point refresh, then adds pointGot to the running total in
     * WalletPrefs and works with the returned value. Example with the default minimum of 10:
     * totals of 4 and then 9.5 show nothing, while a total of 10.5 clears the counter and shows
     * "+10.50".
     */
    public void showPointGetToast(double pointGot) {
        refreshPoint();
        double pointGetCount = WalletPrefs.addPointGetCount(pointGot);
        int pointAlertMinCount = getPointAlertMinCount();
        TZLog.d(TAG, "Wallet, showPointGetToast pointGetCount: " + pointGetCount + " pointAlertMinCount: " + pointAlertMinCount);
        if (pointGetCount < pointAlertMinCount) {
            return;
        }
        // The counter is cleared before the activity check, so a total reached while there is no
        // current activity is dropped without any toast.
        WalletPrefs.clearPointGetCount();
        DTActivity dtActivity = DTApplication.getInstance().getCurrentActivity();
        if (dtActivity == null) {
            return;
        }
        View view = LayoutInflater.from(dtActivity).inflate(R.layout.wallet_point_get_toast, null);
        TextView textView = view.findViewById(R.id.tv_point_got);
        // Always two decimals, e.g. 3 becomes "+3.00".
        String pointGetCountString = "+" + new DecimalFormat("0.00").format(pointGetCount);
        String toastText = dtActivity.getString(R.string.connect_top_point_item) + " " + pointGetCountString;
        ForegroundColorSpan foreColor = new ForegroundColorSpan(ContextCompat.getColor(dtActivity, R.color.wallet_earn_100));
        List<ParcelableSpan> spList = new ArrayList<>();
        spList.add(foreColor);
        SpannableString spannableString = StrUtils.getSpannableString(pointGetCountString, toastText, spList, 18);
        textView.setText(spannableString);
        Toast toast = new Toast(dtActivity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
        // The view button closes the toast and does nothing more when a DTEventPointActivity is
        // already in the activity list. Otherwise it launches MainElrania with R.id.FindLayout and
        // then closes the toast.
        view.findViewById(R.id.btn_to_view).setOnClickListener(v -> {
            List<Activity> activityList = DTActivity.getActivityList();
            if (activityList != null) {
                Iterator<Activity> iterator = activityList.iterator();
                while (iterator.hasNext()) {
                    Activity next = iterator.next();
                    if (next instanceof DTEventPointActivity) {
                        TZLog.d(TAG, "Point, showPointGetToast found DTEventPointActivity");
                        toast.cancel();
                        return;
                    }
                }
            }
            MainElrania.launch(dtActivity, R.id.FindLayout);
            toast.cancel();
        });
    }

    public double getValidPoint() {
        return gradeInfo == null ? 0 : gradeInfo.getValidPoint();
    }

    /**
     * Enabling triggers an immediate refresh; disabling only stores the flag and leaves the cached
     * data in place.
     */
    public void setNewPointSystemEnabled(boolean newPointSystemEnabled) {
        this.newPointSystemEnabled = newPointSystemEnabled;
        if (!this.newPointSystemEnabled) {
            return;
        }
        refreshPoint();
    }

    /**
     * Raises the locally stored token number to the current valid point, but only when the current
     * value is higher. E.g. valid 120 over local 100 stores 120, and hasLastPointGot then stays
     * false until the valid point rises again.
     */
    public void updateLastPointGot() {
        if (!hasLastPointGot()) {
            TZLog.d(TAG, "Point, updateLastPointGot hasLastPointGot false");
            return;
        }
        WalletPrefs.setLocalTokenNumber(getValidPoint());
    }

    /**
     * True only when the cached valid point exceeds the locally stored number; equal or lower
     * values give false.
     */
    public boolean hasLastPointGot() {
        TZLog.d(TAG, "Point, hasLastPointGot current: " + getValidPoint() + " local: " + WalletPrefs.getLocalTokenNumber());
        return getValidPoint() > WalletPrefs.getLocalTokenNumber();
    }

    /**
     * Each config getter from here on goes through getInviteConfig, so it may trigger a reload
     * from WalletPrefs. It returns null when any link in the chain is missing.
     */
    public DTWalletPointInviteConfigResponse.WalletConfigBean.CommonInviteConfigBean getCommonInviteConfig() {
        DTWalletPointInviteConfigResponse inviteConfig = getInviteConfig();
        if (inviteConfig == null) return null;
        DTWalletPointInviteConfigResponse.WalletConfigBean walletConfig = inviteConfig.getWalletConfig();
        if (walletConfig != null && walletConfig.getCommonInviteConfig() != null) {
            return walletConfig.getCommonInviteConfig();
        }
        return null;
    }

    public DTWalletPointInviteConfigResponse.WalletConfigBean.WalletGreenhandInviteTaskBean getGreenhandInviteTask() {
        DTWalletPointInviteConfigResponse inviteConfig = getInviteConfig();
        if (inviteConfig == null) return null;
        DTWalletPointInviteConfigResponse.WalletConfigBean walletConfig = inviteConfig.getWalletConfig();
        if (walletConfig != null && walletConfig.getWalletGreenhandInviteTask() != null) {
            return walletConfig.getWalletGreenhandInviteTask();
        }
        return null;
    }

    public DTWalletPointInviteConfigResponse.WalletConfigBean.WalletInviteTaskBean getInviteTask() {
        DTWalletPointInviteConfigResponse inviteConfig = getInviteConfig();
        if (inviteConfig == null) return null;
        DTWalletPointInviteConfigResponse.WalletConfigBean walletConfig = inviteConfig.getWalletConfig();
        if (walletConfig != null && walletConfig.getWalletInviteTask() != null) {
            return walletConfig.getWalletInviteTask();
        }
        return null;
    }

    public DTWalletPointInviteConfigResponse.WalletConfigBean.AssistanceConfig getAssistanceConfig() {
        DTWalletPointInviteConfigResponse inviteConfig = getInviteConfig();
        if (inviteConfig == null) return null;
        DTWalletPointInviteConfigResponse.WalletConfigBean walletConfig = inviteConfig.getWalletConfig();
        if (walletConfig != null && walletConfig.getAssistanceConfig() != null) {
            return walletConfig.getAssistanceConfig();
        }
        return null;
    }

    public DTWalletPointInviteConfigResponse.WalletConfigBean.HybridConfig getHybridConfig() {
        DTWalletPointInviteConfigResponse inviteConfig = getInviteConfig();
        if (inviteConfig == null) return null;
        DTWalletPointInviteConfigResponse.WalletConfigBean walletConfig = inviteConfig.getWalletConfig();
        if (walletConfig != null && walletConfig.getHybridConfig() != null) {
            return walletConfig.getHybridConfig();
        }
        return null;
    }

    public DTWalletPointInviteConfigResponse.WalletConfigBean.LottteryConfigBean getLotteryConfig() {
        DTWalletPointInviteConfigResponse inviteConfig = getInviteConfig();
        if (inviteConfig == null) return null;
        DTWalletPointInviteConfigResponse.WalletConfigBean walletConfig = inviteConfig.getWalletConfig();
        if (walletConfig != null && walletConfig.getLottteryConfig() != null) {
            return walletConfig.getLottteryConfig();
        }
        return null;
    }

    /**
     * Type 1 is the greenhand invite poster, 2 the invite task poster and 3 the check-in poster
     * from the common invite config; any other type gives null. A missing task or config throws
     * inside the try and is turned into null.
     */
    public DTWalletPointInviteConfigResponse.PosterBean getPosterByType(int type) {
        try {
            if (type == 1) {
                return getGreenhandInviteTask().getPoster();
            }
            if (type == 2) {
                return getInviteTask().getPoster();
            }
            if (type == 3) {
                return getCommonInviteConfig().getCheckInPoster();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 0 when no hybrid app config exists, so in that case a stored version of 0 counts as synced.
     */
    public int getHybridSourceVer() {
        DTWalletPointInviteConfigResponse.WalletConfigBean.HybridConfig hybridConfig = getHybridConfig();
        if (hybridConfig != null && hybridConfig.getHybridApp() != null) {
            return hybridConfig.getHybridApp().getSourceVer();
        }
        return 0;
    }

    /**
     * Compares the version recorded by saveHybridVersion with the version in the current config.
     */
    public boolean isHybridVersionSynced() {
        return WalletPrefs.getSourceVer() == getHybridSourceVer();
    }

    public void saveHybridVersion() {
        WalletPrefs.setSourceVer(getHybridSourceVer());
    }

    /**
     * Requires both the enabled flag and a known uid.
     */
    public boolean isPointSystemReady() {
        return newPointSystemEnabled && !TextUtils.isEmpty(uid);
    }

    public abstract static class PointManagerHolder {
        public static final PointManager instance = new PointManager();
    }

    /**
     * Returns silently unless the point system is ready. Only the success callback is handled, and
     * a response without data leaves gradeInfo unchanged and posts no event.
     */
    public final void requestGradeInfo(boolean refreshLocalPointNeeded) {
        if (!isPointSystemReady()) {
            return;
        }

        DtRequestParams params = new DtRequestParams();
        params.add("uid", uid);
        DtHttpUtil.INSTANCE.edgeRequest("/point/gradeinfo", params, new DtRequestCallBack<DtBaseModel<PointGradeInfo>>() {
            @Override
            public void onRequestSuccessful(DtBaseModel<PointGradeInfo> dtBaseModel) {
                PointGradeInfo data = dtBaseModel.getData();
                if (data == null) {
                    return;
                }
                // Memory and WalletPrefs are updated before the optional local-number update and
                // the event, so PointUpdatedEvent listeners already see the new value through
                // getValidPoint.
                gradeInfo = data;
                WalletPrefs.setPointGradeInfo(data);
                if (refreshLocalPointNeeded) {
                    updateLastPointGot();
                }
                EventBus.getDefault().post(new PointUpdatedEvent());
            }
        });
    }

    /**
     * Refresh that leaves the locally stored token number alone.
     */
    public void refreshPoint() {
        requestPointSummary(false);
    }

    /**
     * With a uid already known, the summary call is skipped and grade info is requested directly.
     * The summary request runs only to obtain a uid, and it continues into requestGradeInfo
     * whenever it gets one.
     */
    public void requestPointSummary(boolean refreshLocalPointNeeded) {
        if (!newPointSystemEnabled) {
            return;
        }
        if (!TextUtils.isEmpty(uid)) {
            requestGradeInfo(refreshLocalPointNeeded);
            return;
        }
        DtRequestParams params = new DtRequestParams();
        params.add("appId", String.valueOf(DTUserInfo.getProductId()));
        DtHttpUtil.INSTANCE.edgeRequest("/point/summary", params, new DtRequestCallBack<DtBaseModel<PointSummary>>() {
            @Override
            public void onRequestSuccessful(DtBaseModel<PointSummary> dtBaseModel) {
                int errCode = dtBaseModel.getErrCode();
                // Code 7001 is checked before the data. Listeners still get a PointUpdatedEvent,
                // but no uid is stored and no grade info is requested.
                if (errCode == 7001) {
                    TZLog.i(TAG, "Point, requestPointSummary errCode = 7001");
                    EventBus.getDefault().post(new PointUpdatedEvent());
                    return;
                }

                PointSummary data = dtBaseModel.getData();
                if (data == null) {
                    TZLog.e(TAG, "Point, requestPointSummary data empty");
                    return;
                }

                // A summary without a uid ends the chain silently. Otherwise the uid is stored on
                // the instance and in WalletPrefs before requestGradeInfo runs, so that its
                // readiness check passes.
                String uid = data.getUid();
                if (TextUtils.isEmpty(uid)) {
                    return;
                }
                PointManager.this.uid = uid;
                WalletPrefs.setUid(uid);

                requestGradeInfo(refreshLocalPointNeeded);
            }
        });
    }
}
