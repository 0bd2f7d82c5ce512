/*
 * Shows profile cover photos as a flipping slideshow. onBindActivity copies each cover's display
 * path into photos, and init rebuilds one ImageView per photo, loading the images through
 * ImageLoader. With more than one photo and autoStart on, the flipper advances every 3500 ms using
 * the left animations. A fling stops that, moves one photo forward or back, and posts
 * autoFlipRunnable to resume after 3500 ms. Touches reach a GestureDetector both in
 * dispatchTouchEvent and through the view's own touch listener.
 */
package me.core.app.im.newprofile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.core.R;
import me.dt.imageloader.ImageLoader;
import me.dt.imageloader.LoadResultCallback;

import app.profile2.CoverManager;

public class ProfileCoverViewFlipper extends ViewFlipper implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * When false, neither init nor a fling starts automatic flipping.
     */
    public boolean autoStart = true;
    public GestureDetector gestureDetector;
    public Animation leftInAnimation;
    public Animation leftOutAnimation;
    public Animation rightInAnimation;
    public Animation rightOutAnimation;
    /**
     * Resumes automatic flipping after a fling; it is removed before each new post and on every
     * rebind, so at most one resume is pending.
     */
    public Runnable autoFlipRunnable = new Runnable() {
        @Override
        public void run() {
            resetAutoStartMode(true);
        }
    };
    /**
     * Raw list of ImageItem entries, one per cover, cleared and refilled by each onBindActivity
     * call.
     */
    public List photos = new ArrayList();

    public ProfileCoverViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化动画
        leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.profile_photo_left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.profile_photo_left_out);
        rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.profile_photo_right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.profile_photo_right_out);
    }

    private void init() {
        //重新创建就先移除原先的View
        removeAllViews();
        gestureDetector = new GestureDetector(getContext(), this);
        for (int i = 0; i < photos.size(); i++) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder background stays until the drawable arrives; a failed load keeps it.
            imageView.setBackgroundResource(R.drawable.new_profile_cover_no_loaded);
            ImageLoader.INSTANCE.loadImageAsDrawable(getContext(), ((ImageItem) photos.get(i)).path, new LoadResultCallback() {
                @Override
                public void onLoadSuccess(Object item) {
                    showDrawable((Drawable) item);
                }

                @Override
                public void onLoadFailed(Exception e) {

                }

                private void showDrawable(Drawable item) {
                    imageView.setImageDrawable(item);
                    imageView.setBackground(null);
                }
            }, null);
            // The tag is the photo's index in photos.
            imageView.setTag(i);
            addView(imageView);
        }
        setOnTouchListener(this);
        // With one photo or none there is nothing to flip to, so flipping is stopped.
        if (photos.size() > 1 && autoStart) {
            setFlipInterval(3500);
            setAutoStart(true);
            setInAnimation(leftInAnimation);
            setOutAnimation(leftOutAnimation);
            startFlipping();
        } else {
            stopFlipping();
        }
    }

    private void resetAutoStartMode(boolean autoStart) {
        if (autoStart) {
            setAutoStart(true);
            setInAnimation(leftInAnimation);
            setOutAnimation(leftOutAnimation);
            // Resuming shows the next photo at once and then starts the 3500 ms cycle, so the
            // pause after a fling ends with an immediate step.
            showNext();
            startFlipping();
        } else {
            setAutoStart(false);
            stopFlipping();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        // Returning true whatever the children do keeps this view receiving the rest of each
        // gesture, which the detector needs in order to see a fling.
        super.dispatchTouchEvent(ev);
        return true;
    }

    public void onBindActivity(List<CoverManager.CoverItem> covers) {
        onBindActivity(covers, true);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true tells the detector to keep tracking this gesture; clickable is set again
        // at each press and cleared once a fling is seen.
        setClickable(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        setClickable(false);
        // The detector can report a fling whose starting down event it never saw, passing null for
        // it.
        if (e1 == null || e2 == null) {
            return false;
        }
        if (photos.size() <= 1) {
            return false;
        }

        // Automatic flipping and any pending resume are dropped before the manual step, so the
        // only resume left is the one this fling posts.
        resetAutoStartMode(false);
        removeCallbacks(autoFlipRunnable);
        // A finger moving left, for example from x 300 to 100, gives a positive difference and
        // shows the next photo. Equal x values change no photo but still restart the pause.
        if (e1.getX() - e2.getX() > 0) {//左滑
            setInAnimation(leftInAnimation);
            setOutAnimation(leftOutAnimation);
            showNext();
        } else if (e1.getX() - e2.getX() < 0) {//右滑
            setInAnimation(rightInAnimation);
            setOutAnimation(rightOutAnimation);
            showPrevious();
        }
        if (autoStart) {
            postDelayed(autoFlipRunnable, 3500);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    /**
     * Serves as this view's own touch listener: the flipper's normal touch handling runs first,
     * and the detector's answer decides whether the event counts as handled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            super.onTouchEvent(event);
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * The same listener receives start, repeat and end calls for all four transitions, in both
     * directions.
     */
    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.leftInAnimation.setAnimationListener(animationListener);
        this.leftOutAnimation.setAnimationListener(animationListener);
        this.rightInAnimation.setAnimationListener(animationListener);
        this.rightOutAnimation.setAnimationListener(animationListener);
    }

    public void onBindActivity(List<CoverManager.CoverItem> covers, boolean autoStart) {
        // The view's context must be an Activity; a finishing Activity is not updated.
        Activity activity = (Activity) getContext();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.autoStart = autoStart;
        // Cancels a resume pending from an earlier fling before the photos change.
        removeCallbacks(autoFlipRunnable);
        this.photos.clear();
        for (CoverManager.CoverItem cover : covers) {
            ImageItem imageItem = new ImageItem();
            imageItem.path = cover.getDisplayPath();
            this.photos.add(imageItem);
        }
        init();
        setVisibility(VISIBLE);
    }
}
