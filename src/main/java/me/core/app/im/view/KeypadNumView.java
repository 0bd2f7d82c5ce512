/*
 * Draws one dialpad key: a number label and, when the letters attribute is set, a second label
 * below it, both stacked and centered. Text, colors and sizes come from the KeypadNumStyle
 * attributes. The background switches between pressed and normal drawables as touches arrive. Each
 * measure pass resets the key's own size and margins from the global screen metrics, using the
 * key's number to pick the margins.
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

import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;

public class KeypadNumView extends LinearLayout {
    /**
     * The key's label from the number attribute; onMeasure compares it to choose margins, so it
     * may be null if the attribute is missing.
     */
    private String number;

    public KeypadNumView(Context context) {
        this(context, null);
    }

    public KeypadNumView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeypadNumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeypadNumStyle);
        number = a.getString(R.styleable.KeypadNumStyle_number);
        int numberTextColor = a.getColor(R.styleable.KeypadNumStyle_number_color, Color.BLACK);
        // Sizes default to 0 when the attribute is absent and are applied as raw pixels.
        float numberTextSize = a.getDimension(R.styleable.KeypadNumStyle_number_text_size, 0);
        TextView numText = new TextView(context);
        numText.setTextColor(numberTextColor);
        numText.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
        numText.setText(number);
        numText.setGravity(Gravity.CENTER);
        addView(numText);

        String letters = a.getString(R.styleable.KeypadNumStyle_letters);
        // The letters label is only added when the attribute is present, so keys without letters
        // hold a single child.
        if (letters != null) {
            int lettersTextColor = a.getColor(R.styleable.KeypadNumStyle_letters_color, Color.BLACK);
            float lettersTextSize = a.getDimension(R.styleable.KeypadNumStyle_letters_text_size, 0);
            TextView letterText = new TextView(context);
            letterText.setTextColor(lettersTextColor);
            letterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lettersTextSize);
            letterText.setText(letters);
            letterText.setGravity(Gravity.CENTER);
            addView(letterText);
        }
        a.recycle();
        setBackgroundResource(R.drawable.keypad_number_bg_normal);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.drawable.keypad_number_bg_pressed);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundResource(R.drawable.keypad_number_bg_normal);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Small screens (height of 854 px or less) get slightly smaller keys with wider side
        // margins. Example: width 480 gives int(76.8)=76 px squares, a bottom margin of
        // int(8.64)=8 and side margins of int(62.4)=62. On a large screen, width 1080 gives 194 px
        // squares, a bottom margin of 28 and side margins of 124.
        if (Global.HeightPixels <= 854) {
            int size = (int) (Global.WidthPixels * 0.16);
            int margin = (int) (Global.WidthPixels * 0.018);
            LayoutParams params = new LayoutParams(size, size);

            if ("1".equals(number) || "4".equals(number) || "7".equals(number)) {
                int l_r = (int) (Global.WidthPixels * 0.13);
                params.setMargins(l_r, 0, l_r, margin);
            } else if ("3".equals(number) || "6".equals(number) || "9".equals(number)) {
                int l_r = (int) (Global.WidthPixels * 0.13);
                params.setMargins(l_r, 0, l_r, margin);
            } else if ("0".equals(number)) {
                // the 0 key keeps no margins
            } else {
                // The middle column and any other key get only a bottom margin.
                params.setMargins(0, 0, 0, margin);
            }

            this.setLayoutParams(params);
        } else {
            int size = (int) (Global.WidthPixels * 0.18);
            int margin = (int) (Global.WidthPixels * 0.026);
            LayoutParams params = new LayoutParams(size, size);

            if ("1".equals(number) || "4".equals(number) || "7".equals(number)) {
                int l_r = (int) (Global.WidthPixels * 0.115);
                params.setMargins(l_r, 0, l_r, margin);
            } else if ("3".equals(number) || "6".equals(number) || "9".equals(number)) {
                int l_r = (int) (Global.WidthPixels * 0.115);
                params.setMargins(l_r, 0, l_r, margin);
            } else if ("0".equals(number)) {
                // the 0 key keeps no margins
            } else {
                params.setMargins(0, 0, 0, margin);
            }

            this.setLayoutParams(params);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
