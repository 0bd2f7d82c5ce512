/*
 * Title bar with a left image, centered text and a right slot that holds either an image or a
 * text. Taps on all three children go to onClick, which routes them by view id to the left or
 * right handler. rightView tracks the current right child: rightImage after init, and rightText
 * once showRightText has run, so getRightView and hideRightView act on whichever one is current.
 */
package me.core.app.im.newprofile.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import me.elrania.app.im.core.R;

public class CommonTitleView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Filled from getContext() in init; used to resolve string resources and to check for a host
     * Activity.
     */
    public Context context;
    public TextView centerText;
    public TextView rightText;
    public ImageView leftImage;
    public ImageView rightImage;
    public View rightView;
    public View.OnClickListener leftClickListener;
    public void setOnLeftClick(View.OnClickListener listener){
        leftClickListener = listener;
    }
    /**
     * Without a listener, a left tap finishes the host only when the context is an Activity; any
     * other context makes the tap do nothing.
     */
    private void onLeftClicked(View v){
        if (leftClickListener!=null){
            leftClickListener.onClick(v);
        }else if (context instanceof Activity){
            ((Activity)context).finish();
        }
    }
    public View.OnClickListener rightClickListener;
    public void setOnRightClick(View.OnClickListener listener){
        rightClickListener = listener;
    }

    /**
     * Right taps are ignored until setOnRightClick supplies a listener.
     */
    private void onRightClicked(View v){
        if (rightClickListener!=null){
            rightClickListener.onClick(v);
        }
    }

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        context = getContext();
        LayoutInflater.from(context).inflate(R.layout.common_title_view, this);
        centerText = (TextView) findViewById(R.id.center_text);
        rightText = (TextView) findViewById(R.id.right_text);
        leftImage = (ImageView) findViewById(R.id.left_img);
        rightImage = (ImageView) findViewById(R.id.right_img);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // The right slot starts as the image.
        rightView = rightImage;
    }

    public View getLeftView(){
        return leftImage;
    }

    public View getRightView(){
        return rightView;
    }

    public void hideLeftView(){
        leftImage.setVisibility(GONE);
    }

    /**
     * Hides only the current right child; if called before showRightText, the later showRightText
     * makes the text visible again.
     */
    public void hideRightView(){
        rightView.setVisibility(GONE);
    }

    public void setCenterText(@StringRes int resId) {
        setCenterText(context.getResources().getText(resId));
    }

    public void setCenterText(CharSequence text) {
        centerText.setText(text);
    }

    public void showRightText(@StringRes int resId) {
        showRightText(context.getResources().getText(resId));
    }

    /**
     * Switching to text hides the image and repoints rightView; no method in this class switches
     * the slot back to the image.
     */
    public void showRightText(CharSequence text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        rightImage.setVisibility(GONE);
        rightView = rightText;
    }

    public void setLeftImage(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setRightImage(int resId) {
        rightImage.setImageResource(resId);
    }

    /**
     * Takes a color resource id, which ContextCompat resolves, not a color value.
     */
    public void setRightTextColor(int color){
        rightText.setTextColor(ContextCompat.getColor(getContext(), color));
    }


    /**
     * Registered in init on left_img, right_img and right_text only; taps on any other id are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_img) {
            onLeftClicked(v);
        } else if (id == R.id.right_img || id == R.id.right_text) {
            onRightClicked(v);
        }
    }
}
