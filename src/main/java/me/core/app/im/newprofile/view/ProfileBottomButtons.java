/*
 * Bar with two buttons whose labels come from the leftText and rightText XML attributes. Each
 * button fades to half opacity while pressed. Taps go to a ButtonClickListener supplied through
 * onBindActivity.
 */
package me.core.app.im.newprofile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import me.elrania.app.im.core.R;

public class ProfileBottomButtons extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

    public Button leftButton, rightButton;
    public ButtonClickListener clickListener;
    public ProfileBottomButtons(Context context) {
        this(context, null);
    }

    public ProfileBottomButtons(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileBottomButtons(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.profile_buttons, this);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        // attrs is null when the one-argument constructor is used; the attribute reads then return
        // null and the buttons start without text. recycle must come after both reads.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProfileBottomButtons);
        String leftText = ta.getString(R.styleable.ProfileBottomButtons_leftText);
        String rightText = ta.getString(R.styleable.ProfileBottomButtons_rightText);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        ta.recycle();

        leftButton.setOnTouchListener(this);
        rightButton.setOnTouchListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setRightText(@StringRes int resId){
        rightButton.setText(resId);
    }

    public void setLeftText(@StringRes int resId){
        leftButton.setText(resId);
    }

    public void setRightText(CharSequence text){
        rightButton.setText(text);
    }

    public Button getRightBtn(){
        return  rightButton;
    }

    public void hideLeftBtn(){
        leftButton.setVisibility(GONE);
    }

    public void hideRightBtn(){
        rightButton.setVisibility(GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Alpha goes back to full only on ACTION_UP or ACTION_CANCEL, so moving the finger off the
        // button keeps it dimmed until release.
        if (view.getId() == R.id.left_btn || view.getId() == R.id.right_btn){
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha(1f);
                    break;
            }
        }

        // Returning false leaves the event unconsumed, so the button's normal press handling and
        // click still run.
        return false;
    }

    /**
     * Taps before this call, or after passing null, are ignored.
     */
    public void onBindActivity(ButtonClickListener listener){
        clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener, so the cast to Button holds.
        if (view.getId() == R.id.left_btn && clickListener != null){
            clickListener.onClickLeft((Button) view);
        }else if (view.getId() == R.id.right_btn && clickListener!=null){
            clickListener.onClickRight((Button) view);
        }
    }

    /**
     * The constructor sets this class as click listener on both buttons.
     */
    public interface ButtonClickListener{
        void onClickLeft(Button view);
        void onClickRight(Button view);
    }
}
