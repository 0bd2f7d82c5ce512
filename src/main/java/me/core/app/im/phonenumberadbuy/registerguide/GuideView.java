/*
 * Shows a two-page onboarding carousel that flips by itself every 3.5 seconds and can be swiped by
 * hand, with a page indicator drawn over the pages. init loads the animations and paints, inflates
 * one page per image resource and starts automatic flipping. Each page carries its index as a view
 * tag, which dispatchDraw reads to draw the indicator and onFling reads to bound swipes. A fling
 * stops auto flipping, moves at most one page and reports the new index. It then posts mRunnable,
 * which resumes auto mode after FLIP_INTERVAL.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lzy.imagepicker.util.Utils;

import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;

public class GuideView extends ViewFlipper implements GestureDetector.OnGestureListener, Animation.AnimationListener {
    private static final String TAG = "GuideView";
    private GestureDetector mGestureDetector;
    private Animation mLeftInAnim;
    private Animation mLeftOutAnim;
    private Animation mRightInAnim;
    private Animation mRightOutAnim;
    /**
     * These three arrays are read with the same page index, so they must stay the same length.
     * mGuideImgRes.length alone sets the page count, the indicator length and the last page that a
     * fling can reach.
     */
    private int[] mGuideImgRes = new int[]{R.drawable.register_guide_main1, R.drawable.register_guide_main2};
    private int[] mTitleStrRes = new int[]{R.string.privatenumber_advertisingvolume_guidefirst_title, R.string.privatenumber_advertisingvolume_guidesecond_title};
    private int[] mContentStrRes = new int[]{R.string.privatenumber_advertisingvolume_guidefirst_content, R.string.privatenumber_advertisingvolume_guidesecond_content};
    private Paint mDefaultDotPaint;
    private Paint mSelectedDotPaint;
    private float mDotSize;
    private float mRoundRadius;
    private float mDotTotalLength;
    private float mIndicatorBottomMargin;
    private static final int SELECTED_DOT_COLOR = 61835263;
    private static final int DEFAULT_DOT_COLOR = 572662527;
    /**
     * Serves both as the auto-flip interval and as the pause after a fling before auto mode is
     * resumed.
     */
    private static final int FLIP_INTERVAL = 3500;
    /**
     * Holds the first page's content text view. Its bottom edge sets the indicator's vertical
     * position for every page, because the pages share one layout.
     */
    private View mTopView;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Posted by onFling and cancelled by the next fling, so only the last swipe's timer resumes
     * auto flipping.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            resetAutoStartMode(true);
        }
    };

    /**
     * 添加布局
     */
    private void addGuideView() {
        int guideLen = mGuideImgRes.length;
        for (int i = 0; i < guideLen; i++) {
            View itemView = View.inflate(getContext(), R.layout.register_guaid_view, null);
            ImageView imgView = itemView.findViewById(R.id.guide_img);
            TextView titleView = itemView.findViewById(R.id.guide_title);
            TextView contentView = itemView.findViewById(R.id.guide_content);

            imgView.setImageResource(mGuideImgRes[i]);
            // The image is a square sized at 56% of screen height, capped at screen width. For
            // example, a 1080x2340 screen gives 1310, which is capped to 1080.
            int imgWidth = (int) (Global.HeightPixels * 0.56);
            imgWidth = imgWidth > Global.WidthPixels ? Global.WidthPixels : imgWidth;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
            params.width = imgWidth;
            params.height = imgWidth;
            //注：小屏幕机型顶部的margin值为0
            params.topMargin = Global.HeightPixels > 2000 ? (int) (30 * Global.ScaledDensity) : (int) (0);
            imgView.setLayoutParams(params);
            titleView.setText(mTitleStrRes[i]);
            contentView.setText(mContentStrRes[i]);

            // Only the first page's view is kept. Later pages have the same layout, so their text
            // sits at the same place.
            if (mTopView == null) {
                mTopView = contentView;
            }

            // The index tag is cast back to int in dispatchDraw and onFling, so every child added
            // to this flipper needs one.
            itemView.setTag(new Integer(i));
            addView(itemView);
        }
    }

    private void init() {
        mLeftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.profile_photo_left_in);
        mLeftOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.profile_photo_left_out);
        mRightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.profile_photo_right_in);
        mRightOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.profile_photo_right_out);
        // The listener callbacks below are all empty, so these registrations have no effect on
        // behaviour.
        mLeftInAnim.setAnimationListener(this);
        mRightInAnim.setAnimationListener(this);

        mDefaultDotPaint = new Paint();
        mDefaultDotPaint.setColor(Color.parseColor("#222222FF"));
        mDefaultDotPaint.setAntiAlias(true);
        mSelectedDotPaint = new Paint();
        mSelectedDotPaint.setColor(Color.parseColor("#FF03AF87"));
        mSelectedDotPaint.setAntiAlias(true);
        //设置指示点的大小
        mDotSize = Utils.dp2px(getContext(), 4f);
        //指示器总长度，每页占两个点的宽度
        mDotTotalLength = 2 * mDotSize * mGuideImgRes.length;
        mRoundRadius = Utils.dp2px(getContext(), 3f);
        mIndicatorBottomMargin = Utils.dp2px(getContext(), 10f);

        // Pages must exist before flipping starts and before the first draw, because dispatchDraw
        // reads getCurrentView().
        addGuideView();

        mGestureDetector = new GestureDetector(getContext(), this);

        setFlipInterval(FLIP_INTERVAL);
        // With auto start set, ViewFlipper also starts flipping when the view is attached.
        // startFlipping begins the cycle right away.
        setAutoStart(true);
        setInAnimation(mLeftInAnim);
        setOutAnimation(mLeftOutAnim);
        startFlipping();
    }

    /**
     * true restores the leftward animations, advances one page at once and restarts the timer.
     * false stops flipping and clears auto start, so a reattach does not restart it.
     */
    private void resetAutoStartMode(boolean isRunning) {
        if (isRunning) {
            setAutoStart(true);
            setInAnimation(mLeftInAnim);
            setOutAnimation(mLeftOutAnim);
            // Resuming moves to the next page immediately. On the last page, ViewFlipper wraps to
            // the first.
            showNext();
            startFlipping();
        } else {
            setAutoStart(false);
            stopFlipping();
        }

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The tag gives the index of the visible page, from 0 to length-1.
        int guideViewTag = (int) getCurrentView().getTag();

        if (mTopView != null) {
            // Despite its name, this field holds the indicator's top y: 20dp below the bottom of
            // the first content text. It is recomputed on every draw, so it follows layout
            // changes.
            mIndicatorBottomMargin = mTopView.getTop() + Utils.dp2px(getContext(), 20f) + mTopView.getHeight();
        }

        // If the text ends below the view, the indicator is pulled up so it stays 5dp above the
        // bottom edge.
        if (mIndicatorBottomMargin > height) {
            mIndicatorBottomMargin = height - mDotSize - Utils.dp2px(getContext(), 5f);
        }

        // Each page owns a slot two dots wide, and the slots are centered horizontally. The
        // current page's slot is filled with a rounded bar. Earlier pages draw a dot in the left
        // half of their slot and later pages in the right half.
        for (int i = 0; i < mGuideImgRes.length; i++) {
            if (guideViewTag == i) {
                // Example with dotSize 8, width 1080 and 2 pages: the total length is 32 and the
                // slots start at 524. On page 0 the bar spans 524 to 540, and page 1's dot is
                // centered at 552.
                float outerLeft = (width - mDotTotalLength) / 2 + guideViewTag * mDotSize * 2;
                float outerRight = (width - mDotTotalLength) / 2 + (guideViewTag + 1) * mDotSize * 2;
                float outerTop = mIndicatorBottomMargin;
                float outerBottom = outerTop + mDotSize;
                canvas.drawRoundRect(outerLeft, outerTop, outerRight, outerBottom, mRoundRadius, mRoundRadius, mSelectedDotPaint);
            } else if (i < guideViewTag) {
                float cx = (width - mDotTotalLength) / 2 + i * mDotSize * 2 + mDotSize / 2;
                float cy = mIndicatorBottomMargin + mDotSize / 2;
                canvas.drawCircle(cx, cy, mDotSize / 2, mDefaultDotPaint);
            } else {
                float cx = (width - mDotTotalLength) / 2 + i * mDotSize * 2 + mDotSize * 3 / 2;
                float cy = mIndicatorBottomMargin + mDotSize / 2;
                canvas.drawCircle(cx, cy, mDotSize / 2, mDefaultDotPaint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            // The detector sees every event before the children do, so a fling is caught even over
            // child views.
            mGestureDetector.onTouchEvent(ev);
        }
        super.dispatchTouchEvent(ev);
        // Always consuming the event keeps the rest of the gesture coming to this view, which the
        // detector needs to report a fling.
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the first page is reported on attach. Pages reached by auto flipping are never
        // reported, only those reached by a fling.
        FBEventForAdBuy.getInstance().sendShowLaunchGuideEvent(0);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Android may pass a null start event. The fling is then ignored and auto mode is left
        // untouched.
        if (e1 == null || e2 == null) {
            return false;
        }

        resetAutoStartMode(false);
        // Cancels any resume still pending from an earlier fling, so rapid swipes restart the
        // pause instead of stacking.
        removeCallbacks(mRunnable);

        int viewTag = (int) getCurrentView().getTag();
        // A finger moving left (start x greater than end x) goes forward. A fling with no
        // horizontal change moves nothing but still schedules the resume.
        if (e1.getX() - e2.getX() > 0) {
            setInAnimation(mLeftInAnim);
            setOutAnimation(mLeftOutAnim);
            // Manual swipes do not wrap: forward stops at the last page and back stops at page 0.
            // At the ends no event is sent.
            if (viewTag < mGuideImgRes.length - 1) {
                showNext();
                FBEventForAdBuy.getInstance().sendShowLaunchGuideEvent(viewTag + 1);
            }
        } else if (e1.getX() - e2.getX() < 0) {
            setInAnimation(mRightInAnim);
            setOutAnimation(mRightOutAnim);
            if (viewTag > 0) {
                showPrevious();
                FBEventForAdBuy.getInstance().sendShowLaunchGuideEvent(viewTag - 1);
            }
        }

        postDelayed(mRunnable, FLIP_INTERVAL);
        return true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //do nothing
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //do nothing
    }
}
