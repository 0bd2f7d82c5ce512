/*
 * Lets callers outline screen regions with dashed white rounded rectangles over a view. Shapes are
 * drawn into an offscreen bitmap, which is created once at the measured size after the first
 * global layout. onDraw copies that bitmap to the screen. Each addRect call adds one more outline,
 * and nothing in the class clears earlier ones. addRect needs the canvas, so it must come after
 * the first layout.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class DrawRectView extends View {


    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;


    public DrawRectView(Context context) {
        super(context);
        init();
    }

    public DrawRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        paint = new Paint();
        paint.setAlpha(0);
        // setARGB also sets alpha, so the paint ends up fully opaque white despite the line above.
        paint.setARGB(255, 255, 255, 255);
        paint.setStyle(Paint.Style.STROKE);//设置画笔的样式为描边
        paint.setStrokeWidth(2);


        // Dashes of 10 px followed by gaps of 10 px, starting at phase 0.
        PathEffect effects = new DashPathEffect(new float[]{10f, 10f, 10f, 10f}, 0);
        paint.setPathEffect(effects);

        // Build the drawing bitmap once the view has been measured
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initBackground(DrawRectView.this);
                // Removing the listener right away keeps the bitmap from being rebuilt, and its
                // outlines lost, on later layouts; a later size change therefore keeps the first
                // size.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


    }


    public static void initBackground(DrawRectView obj) {
        obj.initBg();
    }


    private void initBg() {
        // Bitmap.createBitmap rejects a zero width or height, so the view must have a nonzero size
        // at its first layout.
        this.bitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888); // 创建一个新Bitmap对象
        this.canvas = new Canvas(bitmap);
    }


    public void addRect(RectF rect, int margin) {

        int[] location = new int[2];
        this.getLocationOnScreen(location);

        // Turns the screen coordinates of rect into view-local ones, changing the caller's object;
        // with the view at screen y 200, a top of 350 becomes 150.
        rect.left = rect.left - location[0];
        rect.top = rect.top - location[1];
        rect.right = rect.right - location[0];
        rect.bottom = rect.bottom - location[1];

        // Grows the rect by margin and keeps it 10 px inside the view. For example, with width
        // 500, right 480 and margin 30, 510 is not below 490, so the right edge becomes 490.
        RectF rect2 = new RectF(
                (rect.left - margin) > 10 ? (rect.left - margin) : 10,
                (rect.top - margin) > 10 ? (rect.top - margin) : 10,
                (rect.right + margin) < (this.getWidth() - 10) ? (rect.right + margin) : (this.getWidth() - 10),
                (rect.bottom + margin) < (this.getHeight() - 10) ? (rect.bottom + margin) : (this.getHeight() - 10)
        );
        this.canvas.drawRoundRect(rect2, 25, 25, paint);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first layout no bitmap exists, and only the default view drawing happens.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
