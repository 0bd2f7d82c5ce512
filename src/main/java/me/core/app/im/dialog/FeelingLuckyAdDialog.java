/*
 * A variant of the check-in ad dialog that supplies 8 as its default countdown and, when notified
 * of a timeout, asks the attached helper to show the feeling-lucky ad on the stored activity. Its
 * prepareAd only hides the load-time display. When no ad category configuration exists, it
 * replaces the waiting text with a free-credits loading message.
 */
package me.core.app.im.dialog;

import android.os.Bundle;
import android.widget.TextView;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.FeelingLuckyAdHelper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.ad.util.AdUtils;

public class FeelingLuckyAdDialog extends CheckInAdDialog {
    public FeelingLuckyAdHelper adCallback;
    public DTActivity activity;

    public FeelingLuckyAdDialog(DTActivity activity, int adCategory, String guideTag) {
        super(activity,adCategory, guideTag);
        this.activity = activity;
    }

    public FeelingLuckyAdDialog(DTActivity activity,int style, int adCategory, String guideTag) {
        super(activity, style, guideTag);
        this.activity = activity;
    }

    @Override
    public int defaultCountdown() {
        return 8;
    }

    @Override
    public void prepareAd() {
        hideLoadTime();
    }

    @Override
    public void notifyTimeout() {
        super.notifyTimeout();
        TZLog.i("feelinglucky", "onTimeout");
        // Without a helper set through setAdCallback, a timeout runs only the base handling and no
        // ad is requested.
        if (adCallback != null) {
            adCallback.showFeelingLuckyAd(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvWaitText = (TextView) findViewById(R.id.tv_wait);
        if (!AdUtils.hasAdCategoryConfig()) {
            tvWaitText.setText(getContext().getString(R.string.loading_free_credits));
        }
    }

    public void setAdCallback(FeelingLuckyAdHelper adCallback) {
        this.adCallback = adCallback;
    }
}
