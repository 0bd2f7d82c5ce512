/*
 * A list row for one lottery task shows a title, a highlighted percentage line and one of three
 * action areas: a "go to finish" or retry label, a retry icon, or a done marker. Styled attributes
 * read in initAttrs set the fields that initView passes to updateTask for the first render. When
 * the loading attribute is set, a tap while data is not yet loaded starts a spinner and a
 * 30-second timer. loadResourceFinished then moves the state to loaded, or the timer moves it to
 * failed, and either path clears the spinner through dismissLoading. The fields done, loading and
 * state are shared by every path and decide what updateTaskLoadingUI draws.
 */
package me.core.app.im.view.item.lottery;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.AdConfigParam;

import me.core.app.im.dialog.ShowGalleryAlert.ClickCallback;

import me.core.app.im.util.FastClickUtils;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToastUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.apache.commons.lang.StringUtils;

public class LotteryTaskItem extends AdConfigParam implements View.OnClickListener {
    private static final String TAG = "LotteryTaskItem";
    public TextView titleView;
    public TextView rateView;
    public TextView iconView;
    public String title;
    public boolean showDividerBottom;
    public boolean hasIcon;
    public FrameLayout todoLayout;
    public TextView todoView;
    public ImageView retryIcon;
    public FrameLayout doneLayout;
    /**
     * Read from the styled attribute and passed as the state argument of updateTask, where only 1
     * counts as done.
     */
    public int doneState;
    /**
     * Set only by updateTask; without loading support, a done row ignores taps.
     */
    public boolean done;
    public boolean hasLoading;
    /**
     * True from updateTaskLoading until dismissLoading, so a second tap cannot start a second
     * spinner or timer.
     */
    public boolean loading;
    /**
     * Holds a timer only while a load is pending; dismissLoading stops it and clears it.
     */
    public DTTimer timeoutTimer;
    /**
     * 30 * 1000 = 30000 ms.
     */
    private static final int DEFAULT_LOADING_TIMEOUT = 30 * 1000;
    public ImageView loadingIcon;
    public RotateAnimation loadingAnimation;

    public ClickCallback feedback;
    // 1: loading data, 2: load failed, 3: data loaded
    public int state = 1;

    public LotteryTaskItem(@NonNull Context context) {
        super(context);
    }

    public LotteryTaskItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_lottery_task;
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        // Attribute defaults are: no icon, done value 0, bottom divider shown, no loading support;
        // the array is recycled once read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LotteryTaskItem);
        title = ta.getString(R.styleable.LotteryTaskItem_lottery_task_title);
        hasIcon = ta.getBoolean(R.styleable.LotteryTaskItem_lottery_task_icon, false);
        doneState = ta.getInteger(R.styleable.LotteryTaskItem_lottery_task_done, 0);
        showDividerBottom = ta.getBoolean(R.styleable.LotteryTaskItem_lottery_divider_bottom, true);
        hasLoading = ta.getBoolean(R.styleable.LotteryTaskItem_lottery_has_loading, false);
        ta.recycle();

        if (hasLoading) {
            // Turns 0 to 359 degrees around the view's centre, once per 1000 ms, forever and at a
            // constant speed. It is built only with loading support, and only then can loading
            // become true and the animation be used.
            loadingAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setDuration(1000);
        }
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.tv_title);
        rateView = findViewById(R.id.tv_rate);
        iconView = findViewById(R.id.tv_icon);

        LinearLayout taskContainer = findViewById(R.id.ll_task_container);
        taskContainer.setOnClickListener(this);

        todoLayout = findViewById(R.id.fl_task_todo);
        todoLayout.setOnClickListener(this);
        todoView = findViewById(R.id.tv_task_todo);
        retryIcon = findViewById(R.id.iv_task_todo_again);
        loadingIcon = findViewById(R.id.iv_loading);

        doneLayout = findViewById(R.id.fl_task_done);

        View bottomDiv = findViewById(R.id.view_divide_bottom);

        // The first render uses rate 0f, so the line reads "0%" until a caller passes a real rate.
        updateTask(title, 0f, doneState, hasIcon);
        bottomDiv.setVisibility(showDividerBottom ? View.VISIBLE : View.GONE);
    }

    public boolean isTaskDone() {
        return done;
    }

    public void loadResourceFinished() {
        if (!hasLoading) {
            TZLog.d(TAG, "LotteryOpt, loadResourceFinished no loading");
            return;
        }
        // State 3 makes later taps skip the spinner and lets updateTaskLoadingUI show the normal
        // action.
        state = 3;
        dismissLoading();
    }

    public void dismissLoading() {
        if (!hasLoading) {
            TZLog.d(TAG, "LotteryOpt, dismissLoading no loading");
            return;
        }
        // Loading must be cleared before the UI update so that updateTaskLoadingUI takes its
        // non-loading branch.
        loading = false;
        updateTaskLoadingUI();

        // Stopping and dropping the timer keeps a stale timeout from setting state 2 after a
        // successful load.
        if (timeoutTimer != null) {
            timeoutTimer.stopTimer();
            timeoutTimer = null;
        }
    }

    private void updateTaskLoadingUI() {
        if (loading) {
            if (hasLoading && done) {
                retryIcon.setVisibility(View.GONE);
            } else {
                todoView.setText("");
            }
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.setAnimation(loadingAnimation);
            loadingIcon.startAnimation(loadingAnimation);
        } else {
            // data loaded or still pending: the task can be started; any other state offers a retry
            if (state == 3 ||
                    state == 1) {
                if (hasLoading) {
                    if (done) {
                        doneLayout.setVisibility(View.GONE);
                        todoLayout.setVisibility(View.VISIBLE);
                        todoView.setVisibility(View.GONE);
                        retryIcon.setVisibility(View.VISIBLE);
                    } else {
                        doneLayout.setVisibility(View.GONE);
                        todoLayout.setVisibility(View.VISIBLE);
                        todoView.setVisibility(View.VISIBLE);
                        todoView.setText(context.getString(R.string.top_go_to_finish));
                        retryIcon.setVisibility(View.GONE);
                    }
                } else {
                    doneLayout.setVisibility(View.GONE);
                    todoLayout.setVisibility(View.VISIBLE);
                    todoView.setVisibility(View.VISIBLE);
                    todoView.setText(context.getString(R.string.top_go_to_finish));
                    retryIcon.setVisibility(View.GONE);

                }
            } else {
                // Reached for state 2, set by the timeout, so the row offers a retry label.
                doneLayout.setVisibility(View.GONE);
                todoLayout.setVisibility(View.VISIBLE);
                todoView.setVisibility(View.VISIBLE);
                todoView.setText(context.getString(R.string.retry));
                retryIcon.setVisibility(View.GONE);
            }
            // The animation is cleared before the icon is hidden so the spinner stops.
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that follow each other too fast are dropped.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        // With loading support, a done row stays tappable through its retry icon.
        if (!hasLoading && done) {
            return;
        }
        int resId = view.getId();
        if (resId == R.id.ll_task_container || resId == R.id.fl_task_todo) {
            if (feedback != null) {
                // The spinner starts only while data is not loaded, yet the callback still fires.
                // If a load is already running, updateTaskLoading shows a wait toast instead.
                if (hasLoading && state != 3) {
                    updateTaskLoading();
                }
                feedback.onClick(R.id.ll_task_container);
            }
        }
    }

    public void setFeedback(ClickCallback feedback) {
        this.feedback = feedback;
    }

    public void updateTask(float rate, int state) {
        updateTask("", rate, state, false);
    }

    public void updateTask(float rate, int state, boolean showIcon) {
        updateTask("", rate, state, showIcon);
    }

    public void updateTask(String title, float rate, int state) {
        updateTask(title, rate, state, false);
    }

    public void updateTask(String title, float rate, int state, boolean showIcon) {
        // An empty or null title keeps the text already shown, as the rate-only overloads rely on.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The cast truncates, e.g. 0.25f gives "25%" and 0.999f gives "99%".
        String percentNum = (int) (rate * 100) + "%";
        String text = context.getString(R.string.lottery_ratio_increase, percentNum);
        // The percentage part inside the formatted sentence is coloured with the theme blue.
        SpannableString ss = StrUtils.getSpannableString(context, percentNum, text, R.color.app_theme_base_blue);
        rateView.setText(ss);
        // state 1 means the task is done
        if (state == 1) {
            // The state parameter shadows the field, so updateTask never changes the loading
            // state.
            done = true;
            // With loading support, a done row shows the retry icon and the icon label, whatever
            // showIcon says, instead of the done marker.
            if (hasLoading) {
                doneLayout.setVisibility(View.GONE);
                todoLayout.setVisibility(View.VISIBLE);
                todoView.setVisibility(View.GONE);
                retryIcon.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
            } else {
                doneLayout.setVisibility(View.VISIBLE);
                todoLayout.setVisibility(View.GONE);
            }
        } else {
            done = false;
            todoLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);
            todoView.setVisibility(View.VISIBLE);
            retryIcon.setVisibility(View.GONE);
            iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
            if (showIcon) {
                // Posting delays the measurement until after layout, when the widths are real
                // rather than zero.
                iconView.post(new Runnable() {
                    @Override
                    public void run() {
                        // when text too long, will effect icon space, need place title as suitable length
                        // both the container and the title info parent are LinearLayouts
                        LinearLayout container = findViewById(R.id.ll_container);
                        LinearLayout titleInfo = findViewById(R.id.ll_info);

                        int containerWidth = container.getWidth();
                        int titleInfoWidth = titleInfo.getWidth();
                        int iconWidth = iconView.getWidth();
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                        int iconMarginLeft = lp.leftMargin;

                        // Example: container 600, info 560, icon 60 with margin 10 gives rest 40 <
                        // 70, so the info block is narrowed to 530. With info 520, rest is 80 and
                        // nothing changes.
                        int restSpace = containerWidth - titleInfoWidth;
                        int iconSpace = iconWidth + iconMarginLeft;
                        TZLog.d("LotteryTaskItem", "containerWidth: " + containerWidth
                                + " infoWidth: " + titleInfoWidth + " iconWidth: " + iconWidth
                                + " iconMarginLeft: " + iconMarginLeft
                                + " leftSpace: " + restSpace
                                + " iconSpace: " + iconSpace);
                        if (restSpace < iconSpace) {
                            int availableSpace = containerWidth - iconSpace;
                            TZLog.d(TAG, "actualInfoSpace: " + availableSpace);
                            LinearLayout.LayoutParams lpTitleInfo = (LinearLayout.LayoutParams) titleInfo.getLayoutParams();
                            lpTitleInfo.width = availableSpace;
                            titleInfo.setLayoutParams(lpTitleInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts one bounded loading phase, which only dismissLoading ends, whether through success or
     * timeout.
     */
    public void updateTaskLoading() {
        if (!hasLoading) {
            TZLog.d(TAG, "LotteryOpt, updateTaskLoading no loading");
            return;
        }
        if (loading) {
            TZLog.d(TAG, "LotteryOpt, updateTaskLoading current is loading");
            ToastUtil.showMessage(context, R.string.lottery_wait_for_loading_data);
            return;
        }
        loading = true;
        updateTaskLoadingUI();
        // After 30000 ms the listener sets state 2 and dismisses the spinner, so the row then
        // shows the retry label.
        timeoutTimer = new DTTimer(DEFAULT_LOADING_TIMEOUT, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.d(TAG, "LotteryOpt, updateTaskLoading loading timeout");
                state = 2;
                dismissLoading();
            }
        });
        // The timer starts only after the spinner is drawn and the field is assigned, so
        // dismissLoading can always find and stop it.
        timeoutTimer.startTimer();
    }
}
