/*
 * An overlay that dims the window except for a hole over a target view, with an arrow image under
 * the target's center. Builder.target must run before build, because build calls init, which reads
 * the target's screen position. show registers for global layout and adds the overlay to the
 * activity's decor view. Once the target has a non-zero size, onGlobalLayout refreshes the
 * location, adds the arrow and enables drawing of the hole. hide unregisters, detaches the overlay
 * and clears its state.
 */
package app.telbezo.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.elrania.app.im.core.R;

public class GuideView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    public boolean targetLaidOut;
    public View targetView;
    public int[] location;

    public Paint shadowPaint;

    public Paint holePaint;

    public Bitmap bitmap;
    public Canvas canvas;

    public PorterDuffXfermode xfermode;

    public Context context;

    /**
     * The context must be an Activity, because show and hide cast it to reach the window's decor
     * view.
     */
    public GuideView(Context context) {
        super(context);
        this.context = context;
    }

    public static void prepare(GuideView tempView) {
        tempView.init();
    }

    public static class Builder {

        public GuideView guideView;

        public Builder(Context context) {
            guideView = new GuideView(context);
        }

        public GuideView build() {
            GuideView.prepare(guideView);
            return guideView;
        }

        public Builder target(View target) {
            guideView.setTargetView(target);
            return this;
        }

    }


    private void init() {
        shadowPaint = new Paint();
        shadowPaint.setColor(getResources().getColor(R.color.shadow));
        holePaint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        holePaint.setXfermode(xfermode);
        holePaint.setAntiAlias(true);
        holePaint.setDither(true);
        holePaint.setColor(getResources().getColor(R.color.white_transparent_cc));

        location = new int[2];
        // The hole and the arrow both use this location, taken again once the target is laid out.
        targetView.getLocationOnScreen(location);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void show() {
        if (targetView != null) {
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        // The overlay is removed before it is added, so a second show call does not add it twice.
        setBackgroundResource(R.color.transparent);
        ((FrameLayout)(((Activity) context).getWindow().getDecorView())).removeView(this);
        ((FrameLayout)(((Activity) context).getWindow().getDecorView())).addView(this);

    }

    public void hide() {
        // Unlike show, hide calls targetView without a null check, so a target must be set.
        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        removeAllViews();

        ((FrameLayout)(((FrameLayout)(((Activity) context).getWindow().getDecorView())))).removeView(this);

        // restoreState nulls holePaint and resets targetLaidOut, so showing again needs init run
        // again through prepare.
        restoreState();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until onGlobalLayout has seen the target with a non-zero size.
        if (targetLaidOut) {
            if (targetView != null) {
                drawBackground(canvas);
            }
        }

    }

    private void drawBackground(Canvas canvas) {
        // A screen-sized bitmap is made on every draw. It is filled with the shadow, then
        // holePaint with SRC_OUT replaces the shadow inside the target's rectangle before the
        // result is copied to the view.
        bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
        this.canvas.drawRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight(), shadowPaint);

        // location holds screen coordinates but is used as coordinates in this view's canvas,
        // which line up when the overlay starts at the screen's top-left.
        this.canvas.drawRect(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight(), holePaint);
        canvas.drawBitmap(bitmap, 0, 0, shadowPaint);
        // Recycled straight after it is drawn, because the next draw creates a new bitmap anyway.
        bitmap.recycle();
    }

    @Override
    public void onGlobalLayout() {
        if (targetLaidOut) {
            return;
        } else {
            // Example: a first pass with the target 0 wide does nothing. A later pass at 120 by 48
            // sets the flag, rereads the location and adds the arrow. Further passes return early.
            if (targetView.getHeight() > 0 && targetView.getWidth() > 0) {
                targetLaidOut = true;
                targetView.getLocationOnScreen(location);
                createGuideView();
            }
        }
    }

    private void createGuideView() {
        ImageView tempView = new ImageView(getContext());
        tempView.setImageResource(R.drawable.bg_country_arrow);
        MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: a target at (100, 300), 80 by 40, puts the arrow's top-left at margins 140 and
        // 360.
        layoutParams.setMargins(location[0] + targetView.getWidth() / 2, location[1] + targetView.getHeight() + 20, 0, 0);
        addView(tempView, layoutParams);
    }

    public void restoreState() {
        holePaint = null;
        targetLaidOut = false;
        xfermode = null;
        bitmap = null;
        canvas = null;
    }
}
