package me.core.app.im.newprofile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.elrania.app.im.core.R;

/**
 * ImageView that shows its image cropped to a circle (centre-crop), on an optional background
 * colour and with an optional border ring. setGender colours the ring by the user's gender.
 */
public class CircleImageView extends ImageView {
    private static final int MALE_COLOR = 0xFF1E88E5;
    private static final int FEMALE_COLOR = 0xFFFF6F9C;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private int borderWidth;
    private int borderColor = Color.BLACK;
    private boolean borderOverlay;
    private int circleBackgroundColor = Color.TRANSPARENT;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        circleBackgroundColor = a.getColor(R.styleable.CircleImageView_civ_circle_background_color, Color.TRANSPARENT);
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** 0 male, 1 female: a ring in the gender's colour; any other value removes the ring. */
    public void setGender(int gender) {
        if (gender == 0 || gender == 1) {
            borderColor = gender == 0 ? MALE_COLOR : FEMALE_COLOR;
            if (borderWidth == 0) {
                borderWidth = Math.round(2 * getResources().getDisplayMetrics().density);
            }
        } else {
            borderWidth = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = borderOverlay ? outer : outer - borderWidth;
        if (circleBackgroundColor != Color.TRANSPARENT) {
            backgroundPaint.setColor(circleBackgroundColor);
            canvas.drawCircle(cx, cy, radius, backgroundPaint);
        }
        Bitmap bitmap = toBitmap(getDrawable());
        if (bitmap != null && radius > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 2);
        int h = Math.max(drawable.getIntrinsicHeight(), 2);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
