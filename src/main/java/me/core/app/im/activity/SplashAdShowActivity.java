/*
 * Full-screen launch ad that shows a configured image with a countdown, then opens the main
 * activity. onCreate loads the image, records a show and posts the first countdown step. Each step
 * updates the label and posts the next one second later, until the last step navigates. Tapping
 * the image opens the ad URL in SplashAdOpenWebActivity, while skip works only after the countdown
 * enables it.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.EventTrackerManager;
import apptype.UrlConstants;
import me.core.app.im.manager.LaunchAdManager;
import me.elrania.app.im.core.R;
import me.dt.imageloader.ImageLoadOptions;
import me.dt.imageloader.ImageLoader;

public class SplashAdShowActivity extends DTActivity {

    private static final String TAG = "SplashAdShowActivity";
    private TextView mTimeCountdownTv;
    private boolean mShowSkip = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the step, 1 through 4, one second apart. Step 1 shows "4s". Step 2
            // enables skip and shows the skip label with "3s". Step 3 shows "2s". Step 4 shows
            // "1s" and goes straight to the main page, about four seconds after onCreate.
            int what = (int) msg.obj;
            if (what < 2) {
                getTimeCountdownTv(SplashAdShowActivity.this).setText((5 - what) + "s");
            } else {
                setShowSkip(SplashAdShowActivity.this, true);
                getTimeCountdownTv(SplashAdShowActivity.this).setText(getString(R.string.skip) + " " + (5 - what) + "s");
            }

            if (what < 4) {
                Message sendM = SplashAdShowActivity.getCountdownHandler(SplashAdShowActivity.this).obtainMessage();
                sendM.obj = what + 1;
                sendMessageDelayed(sendM, 1000);
            } else {
                SplashAdShowActivity.navigateToMainPage(SplashAdShowActivity.this);
            }
        }
    };

    private void gotoMainPage() {
        Intent i = new Intent(SplashAdShowActivity.this, UrlConstants.MAIN_ACTIVITY_CLASS);
        startActivity(i);
        finish();
    }

    public static Handler getCountdownHandler(SplashAdShowActivity activity) {
        return activity.mHandler;
    }

    public static TextView getTimeCountdownTv(SplashAdShowActivity activity) {
        return activity.mTimeCountdownTv;
    }

    public static void setShowSkip(SplashAdShowActivity activity, boolean showSkip) {
        activity.mShowSkip = showSkip;
    }

    public static void navigateToMainPage(SplashAdShowActivity activity) {
        activity.gotoMainPage();
    }

    public void goToWebViewActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("url", LaunchAdManager.getInstance().getLaunchAdConfig().openUrl);
        SplashAdOpenWebActivity.start(this, bundle);
        finish();
    }

    public void onClickAdImg(View view) {
        goToWebViewActivity();
        // Pending steps are cleared so the countdown cannot also open the main page after the web
        // view starts.
        mHandler.removeCallbacksAndMessages(null);
        EventTrackerManager.getInstance().logEvent("APPLaunchAd", "viewedLaunchAd");
    }

    public void onClickSkip(View view) {
        // Taps are ignored until countdown step 2 enables skip, about two seconds in.
        if (mShowSkip) {
            mHandler.removeCallbacksAndMessages(null);
            gotoMainPage();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad_show_activity);
        ImageView adImg = findViewById(R.id.ad_img);
        mTimeCountdownTv = findViewById(R.id.time_count_down_tv);

        ImageLoader.INSTANCE.loadImage(this, LaunchAdManager.getInstance().getAdImageUrl(), adImg,
                new ImageLoadOptions.Builder().dontTransform().diskCacheStrategy(ImageLoadOptions.DiskCacheStrategy.SOURCE).build());

        LaunchAdManager.getInstance().recordShowTimes();

        Message msg = mHandler.obtainMessage();
        msg.obj = 1;
        mHandler.sendMessageDelayed(msg, 1000);

        EventTrackerManager.getInstance().logEvent("APPLaunchAd", "showLaunchAd");

        // The callback body is empty, so back presses routed to it do nothing while the ad counts
        // down.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
