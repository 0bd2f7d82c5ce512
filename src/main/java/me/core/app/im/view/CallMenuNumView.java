/*
 * A vertical, centered keypad key built in code from KeypadNumStyle attributes. It holds a number
 * TextView and, when a letters attribute is given, a letters TextView below it. dispatchTouchEvent
 * gives touch feedback by dimming the whole key to 0.2 alpha on press and restoring it on release
 * or cancel. It then passes every event on unchanged, so clicks and other touch handling still
 * work.
 */
package me.core.app.im.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import me.elrania.app.im.core.R;

public class CallMenuNumView extends LinearLayout {

    public CallMenuNumView(Context context) {
        this(context, null);
    }

    public CallMenuNumView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallMenuNumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        initViews(context, attrs);
    }


    /**
     * Sizes are read with getDimension, which already returns pixels, so they are applied with
     * COMPLEX_UNIT_PX to avoid a second scaling. A missing size gives 0, and colors default to
     * black. The TypedArray is recycled only after the optional letters attributes have been read.
     */
    private void initViews(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeypadNumStyle);
        String number = typedArray.getString(R.styleable.KeypadNumStyle_number);
        int numberColor = typedArray.getColor(R.styleable.KeypadNumStyle_number_color, Color.BLACK);
        float numberSize = typedArray.getDimension(R.styleable.KeypadNumStyle_number_text_size, 0);

        TextView numberTextview = new TextView(context);
        numberTextview.setTextColor(numberColor);
        numberTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberSize);
        numberTextview.setText(number);
        numberTextview.setGravity(Gravity.CENTER);
        addView(numberTextview);

        String letters = typedArray.getString(R.styleable.KeypadNumStyle_letters);
        // A key with no letters attribute gets only the number view.
        if (letters != null) {
            int lettersColor = typedArray.getColor(R.styleable.KeypadNumStyle_letters_color, Color.BLACK);
            float lettersSize = typedArray.getDimension(R.styleable.KeypadNumStyle_letters_text_size, 0);

            TextView lettersTextview = new TextView(context);
            lettersTextview.setTextColor(lettersColor);
            lettersTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, lettersSize);
            lettersTextview.setText(letters);
            lettersTextview.setGravity(Gravity.CENTER);
            addView(lettersTextview);
        }

        typedArray.recycle();
    }

    /**
     * Returns the parent's result, so the alpha change never consumes or blocks a touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.2f);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setAlpha(1.0f);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
