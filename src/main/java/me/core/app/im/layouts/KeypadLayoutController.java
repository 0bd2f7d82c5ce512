/*
 * Drives a two-page keypad inflated from a ViewStub: a dial page and a history page stacked in one
 * root view. currentMode records which page is active, with 1 for the dial page and 2 for the
 * history page, and the switch methods change it either at once or with a 250 ms slide-and-fade.
 * While an animation runs, animating blocks the history page's big button. Every mode change calls
 * rebindListeners, so only the active page's listeners are bound and the missed-call count is
 * refreshed. Showing the root while the history page is visible also turns ad opening on, and
 * other cases turn it off.
 */
package me.core.app.im.layouts;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import me.core.app.im.activity.MainElrania;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;

public class KeypadLayoutController implements KeypadBarListener, View.OnClickListener{

    public MainElrania activity;

    public ViewGroup keypadRoot;

    public ViewGroup keypadFirstView;
    public ViewGroup keypadHistoryView;
    public KeypadLayout firstPage;
    public HistoryLayout historyPage;

    /**
     * 1 means the dial page and 2 means the history page. Any other value makes onBackPressed
     * return false, and rebindListeners then only refreshes the missed-call count.
     */
    public int currentMode = 1;
    /**
     * Set to true right after the animations start and back to false in their end callback.
     * onClick ignores the big history button while it is true.
     */
    public boolean animating = false;

    public KeypadLayoutController(MainElrania activity) {
        this.activity = activity;

        ViewStub stub = (ViewStub) activity.findViewById(R.id.main_keypad);
        // The stub can be inflated only once, because it leaves its parent after inflating. This
        // constructor must therefore run at most once per activity layout.
        keypadRoot = (ViewGroup) stub.inflate();

        firstPage = new KeypadLayout(activity, this, keypadRoot);
        historyPage = new HistoryLayout(activity, this, keypadRoot);

        keypadFirstView = (ViewGroup) keypadRoot.findViewById(R.id.keypad_first);
        keypadHistoryView = (ViewGroup) keypadRoot.findViewById(R.id.keypad_histroy_vg);


        // The controller starts on the dial page: the history page is hidden and the dial view is
        // brought on top of the stack.
        historyPage.setVisibility2(View.GONE);
        keypadFirstView.bringToFront();

        keypadHistoryView.findViewById(R.id.keypad_histroy_btn_big_img).setOnClickListener(this);


        // Consuming every touch on the dial view stops taps on its empty areas from reaching the
        // history view behind it.
        keypadFirstView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    /**
     * Ad opening is allowed only while the history page is visible and vis is not GONE, so
     * INVISIBLE with history showing still enables it. A preload happens only when the config flag
     * is TRUE and the user is a free-credit user. With a null historyPage, only the root
     * visibility changes.
     */
    @Override
    public void setVisibility2(int vis) {
        keypadRoot.setVisibility(vis);
        if (historyPage != null) {
            if (historyPage.getVisibility() == View.VISIBLE
                    && vis != View.GONE) {
                AdControlManager.getInstance().setCanOpenAd(true);
                if (AppConfig.getInstance().getAppCommonConfig().canOpenAdState == BOOL.TRUE) {
                    if (AdControlManager.isFreeCreditUser()) {
                        AdControlManager.getInstance().preloadAd();
                    }
                }
            } else {
                AdControlManager.getInstance().setCanOpenAd(false);
            }
        }

    }

    /**
     * Forwards the back press to the active page and reports it as handled for both modes.
     */
    @Override
    public boolean onBackPressed() {
        if (currentMode == 2) {
            historyPage.onBackPressed();
            return true;
        }else if (currentMode == 1) {
            firstPage.onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches passed here are not consumed.
        return false;
    }

    public boolean isAnimating() {
        return animating;
    }

    public HistoryLayout getHistoryPage() {
        return historyPage;
    }

    public KeypadLayout getFirstPage() {
        return firstPage;
    }

    public boolean isHistoryMode() {
        return currentMode == 2;
    }

    public boolean isFirstMode() {
        return currentMode == 1;
    }

    public void bringBottomLayoutToFront() {
        activity.getBottomLayout().bringToFront();
    }

    public void showNumber(String num) {
        firstPage.setDialNumber(num);
    }

    /**
     * Slides the dial view down by the full screen height while it fades to 0.2 alpha, and fades
     * the history view from 0.2 to full alpha, all over 250 ms. The listener on the slide shows
     * the history page when it starts, then hides the dial page and clears animating when it ends.
     * fillAfter keeps the dial view at its moved position after the end.
     */
    public void hideWithAnimation() {
        keypadFirstView.clearAnimation();
        keypadHistoryView.clearAnimation();

        Animation animation;

        //Hide first to show history
        AnimationSet animationsetFirst = new AnimationSet(false);
        animation = new TranslateAnimation(0, 0, 0, CommonUtil.getScreenHeight(activity));
        animation.setDuration(250);
        animation.setFillAfter(true);
        animationsetFirst.addAnimation(animation);

        Animation anim = new AlphaAnimation(1, 0.2f);
        anim.setDuration(250);
        anim.setFillAfter(true);
        animationsetFirst.addAnimation(anim);

        //show history
        Animation animationHistory = new AlphaAnimation(0.2f, 1);
        animationHistory.setDuration(250);
        animationHistory.setFillBefore(true);
        animationHistory.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //show History
                historyPage.setVisibility2(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                firstPage.setVisibility2(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Both animations start together. animating is set only afterwards.
        keypadFirstView.startAnimation(animationsetFirst);
        keypadHistoryView.startAnimation(animationHistory);

        animating = true;
    }

    /**
     * The reverse of hideWithAnimation: the dial view slides up from one screen height to 0 while
     * it fades in, and the history view fades out. fillBefore applies the starting offset and
     * alpha before the first frame, so the dial view does not flash at its final place. Here the
     * listener is on the whole set.
     */
    public void showWithAnimation() {
        keypadFirstView.clearAnimation();
        keypadHistoryView.clearAnimation();

        Animation animation;

        //Hide history to show first
        AnimationSet animationsetHistory = new AnimationSet(false);
        animation = new TranslateAnimation(0, 0, CommonUtil.getScreenHeight(activity), 0);
        animation.setDuration(250);
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        animationsetHistory.addAnimation(animation);

        Animation anim = new AlphaAnimation(0.2f, 1);
        anim.setDuration(250);
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        animationsetHistory.addAnimation(anim);

        //fade history out
        Animation animationHistory = new AlphaAnimation(1, 0.2f);
        animationHistory.setDuration(250);
        animationHistory.setFillBefore(true);
        animationHistory.setFillAfter(true);

        animationsetHistory.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //show first page
                firstPage.setVisibility2(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                historyPage.setVisibility2(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        keypadFirstView.startAnimation(animationsetHistory);
        keypadHistoryView.startAnimation(animationHistory);

        animating = true;
    }

    /**
     * Empty hook, called after the keypad is reset to the dial page.
     */
    public void onKeypadHidden() {
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Only the big history button is handled, and only when no animation is running. A tap
        // returns to the dial page with animation, swaps the big buttons and clears missed-call
        // state both locally and across synced devices.
        if (id == R.id.keypad_histroy_btn_big_img && !this.animating) {
            switchToFirstWithAnimation();
            activity.showBigHistoryButton(false);
            activity.showBigCallButton(true);
            bringBottomLayoutToFront();
            onKeypadHidden();

            ToolsForNotification.cancelCallForwardNotifyNotification();
            UnreadManager.getInstance().clearAllMissedCalls();
            MultipleDeviceSyncManager.getInstance().syncReadAllMissedCall();
        }
    }

    /**
     * Instant switch that does nothing when already on the history page. Clearing the animations
     * removes any leftover fillAfter offset or alpha, so the views show at their laid-out
     * positions.
     */
    public void switchToHistory() {
        if (currentMode != 2) {

            firstPage.setVisibility2(View.GONE);
            historyPage.setVisibility2(View.VISIBLE);
            keypadFirstView.clearAnimation();
            keypadHistoryView.clearAnimation();
            currentMode = 2;
            rebindListeners();

        }

    }

    /**
     * The mode and listeners change before the animation starts, so isHistoryMode is already true
     * while the dial page slides away.
     */
    public void switchToHistoryWithAnimation() {
        if (currentMode != 2) {
            currentMode = 2;
            rebindListeners();
            hideWithAnimation();
        }
    }

    public void switchToFirst() {
        if (currentMode != 1) {
            keypadFirstView.clearAnimation();
            keypadHistoryView.clearAnimation();
            firstPage.setVisibility2(View.VISIBLE);
            historyPage.setVisibility2(View.GONE);
            currentMode = 1;
            rebindListeners();
        }
    }

    /**
     * Binds listeners only for the active page, and always refreshes the missed-call count on the
     * dial page, whatever the mode.
     */
    @Override
    public void rebindListeners() {
        if (currentMode == 2) {
            historyPage.rebindListeners();
        } else if (currentMode == 1) {
            firstPage.rebindListeners();
        }
        firstPage.updateMissedCount();
    }


    /**
     * As with switchToHistoryWithAnimation, the mode changes first and the animation follows.
     */
    public void switchToFirstWithAnimation() {
        if (currentMode != 1) {
            currentMode = 1;
            rebindListeners();
            showWithAnimation();
        }
    }

    /**
     * Unlike switchToFirst, the button swap and missed-call clearing below run even when the dial
     * page is already active.
     */
    public void resetToFirst() {
        if (currentMode != 1) {
            this.currentMode = 1;
            rebindListeners();
            keypadFirstView.clearAnimation();
            keypadHistoryView.clearAnimation();
            firstPage.setVisibility2(View.VISIBLE);
            historyPage.setVisibility2(View.GONE);
        }


        activity.showBigHistoryButton(false);
        activity.showBigCallButton(true);
        bringBottomLayoutToFront();
        onKeypadHidden();

        ToolsForNotification.cancelCallForwardNotifyNotification();
        UnreadManager.getInstance().clearAllMissedCalls();
        MultipleDeviceSyncManager.getInstance().syncReadAllMissedCall();
    }

}
