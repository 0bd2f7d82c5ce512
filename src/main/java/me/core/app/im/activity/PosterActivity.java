/*
 * Shows a share-poster screen for one category and reports back to the caller whether the user
 * cancelled or came back from a share. The launch helpers put the category into the intent, and
 * onCreate reads it, logs a view event and draws the default poster for that category into the
 * image view. Clicking a share option sets isPointActiveShareClick. If the screen then stops,
 * onStop arms isOnStopCalled, and the next onResume finishes with RESULT_CODE_SHARE_POSTER_DONE.
 * The back paths finish with RESULT_CODE_SHARE_POSTER_CANCEL instead. Category 1 sends every
 * analytics event with the "point_wallet[greenhand]" label; any other category uses wallet click
 * tracking.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import me.core.app.im.datatype.DTWalletPointInviteConfigResponse;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.mvp.modules.point.manager.SharedPosterManager;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.SDCardUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

@Deprecated
public class PosterActivity extends DTActivity implements View.OnClickListener {

    public static final String TAG = "PosterActivity";

    /**
     * Intent key written by launch and read back in onCreate; both sides must use the same key.
     */
    private static final String INTENT_EXTRA_CATEGORY = "extraCategory";
    private static final String FILE_PATH = SDCardUtil.POSTER_IMAGE_FILE_PATH;

    private ImageView ivPoster;
    private int category;
    /**
     * Set by any share option click and cleared only in onResume once the share round trip is
     * treated as done.
     */
    private boolean isPointActiveShareClick = false;
    /**
     * Armed by onStop only while a share click is pending, so leaving the screen for other reasons
     * never counts as a finished share.
     */
    private boolean isOnStopCalled = false;

    /**
     * Result codes the caller can tell apart in onActivityResult: 110 for a back or cancel, 111
     * for a return after a share.
     */
    public static final int RESULT_CODE_SHARE_POSTER_CANCEL = 110;
    public static final int RESULT_CODE_SHARE_POSTER_DONE = 111;

    private Activity activity;

    /**
     * Static entry used by the back callback registered in onCreate, so the system back action
     * reaches the private cancel handler.
     */
    public static void triggerHandleBackPressed(PosterActivity activity) {
        activity.handleBackPressed();
    }

    /**
     * Logs the cancel event for the current category, then sets the cancel result before finishing
     * so the caller receives code 110.
     */
    private void handleBackPressed() {
        if (category == 1) {
            GaTracker.getInstance().trackClick("point_wallet[greenhand]", TrackingEvents.invitePostCancel);
        } else {
            GaTracker.getInstance().trackWalletClick(TrackingEvents.invitePostCancel);
        }
        setResult(RESULT_CODE_SHARE_POSTER_CANCEL);
        finish();
    }

    public static void launch(Activity activity, int category) {
        // A request code of -1 makes startActivityForResult behave like startActivity, so no
        // result reaches the caller through this overload.
        launch(activity, category, -1);
    }

    public static void launch(Activity activity, int category, int requestCode) {
        Intent intent = new Intent(activity, PosterActivity.class);
        intent.putExtra(INTENT_EXTRA_CATEGORY, category);
        activity.startActivityForResult(intent, requestCode);
        // Must follow the start call directly for the slide-up enter and slide-down exit animation
        // to apply to this transition.
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    private void initView() {
        findViewById(R.id.fl_back).setOnClickListener(this);
        findViewById(R.id.ll_twitter).setOnClickListener(this);
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.ll_more).setOnClickListener(this);
        ivPoster = (ImageView) findViewById(R.id.iv_poster);
    }

    private void initData() {
        String posterFilepath = FILE_PATH;
        // The manager keeps its posters under the same path that drawPoster is given.
        DTWalletPointInviteConfigResponse.PosterBean.PosterConfigInfoBean.PosterListBean posterListBean =
                SharedPosterManager.getDefaultPosterBean(category);
        InviteUtil.drawPoster(this, ivPoster, posterListBean, posterFilepath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_back) {
            dispatchBackPressed();
        } else if (id == R.id.ll_more) {
            if (category == 1) {
                GaTracker.getInstance().trackClick("point_wallet[greenhand]", TrackingEvents.sharePostMore);
            } else {
                GaTracker.getInstance().trackWalletClick(TrackingEvents.sharePostMore);
            }

            // Arms the onStop/onResume check so that coming back from the copy-link step finishes
            // the screen as done.
            isPointActiveShareClick = true;
            performCopyLink();
        } else if (id == R.id.ll_twitter) {
            if (category == 1) {
                GaTracker.getInstance().trackClick("point_wallet[greenhand]", TrackingEvents.sharePostTwitter);
            } else {
                GaTracker.getInstance().trackWalletClick(TrackingEvents.sharePostTwitter);
            }

            isPointActiveShareClick = true;
            performShare(6, "com.twitter.android");
        } else if (id == R.id.ll_facebook) {
            if (category == 1) {
                GaTracker.getInstance().trackClick("point_wallet[greenhand]", TrackingEvents.sharePostFacebook);
            } else {
                GaTracker.getInstance().trackWalletClick(TrackingEvents.sharePostFacebook);
            }

            isPointActiveShareClick = true;
            performShare(3, "com.facebook.katana");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);
        activity = this;
        AppSeeUtil.addWalletInviteActionEvent();

        // Falls back to category 2 when no extra was passed, so a missing extra takes the
        // non-greenhand analytics path.
        category = getIntent().getIntExtra(INTENT_EXTRA_CATEGORY, 2);
        TZLog.d(TAG, "Wallet, category: " + category);

        if (category == 1) {
            GaTracker.getInstance().trackClick("point_wallet[greenhand]", TrackingEvents.sharePost);
        } else {
            GaTracker.getInstance().trackWalletClick(TrackingEvents.sharePost);
        }

        initView();
        // initView must run first because drawPoster needs ivPoster to be assigned.
        initData();
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                PosterActivity.triggerHandleBackPressed(PosterActivity.this);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        TZLog.d(TAG, "Wallet, onPause");
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first onResume after creation skips this block because isOnStopCalled is still
        // false. Only a stop that follows a share click, then a return, finishes with the done
        // result.
        if (isOnStopCalled && isPointActiveShareClick) {
            TZLog.d(TAG, "Wallet, onStop return to onResume and task done");
            // Both flags are cleared before finishing so a second resume cannot send the result
            // again.
            isOnStopCalled = false;
            isPointActiveShareClick = false;
            setResult(RESULT_CODE_SHARE_POSTER_DONE);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A stop without a pending share click, for example from pressing home, leaves
        // isOnStopCalled false and does not end the screen on return.
        if (isPointActiveShareClick) {
            TZLog.d(TAG, "Wallet, onStop");
            isOnStopCalled = true;
        }
    }

    private void performShare(final int mode, final String packageName) {
    }

    private void performCopyLink() {
    }


}
