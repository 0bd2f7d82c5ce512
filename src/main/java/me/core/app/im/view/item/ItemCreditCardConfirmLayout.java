/*
 * Inflates a two-text row layout into this frame and keeps handles to its left and right text
 * views. The left text can come from the text_left attribute of the ItemNormalView styleable, read
 * in the constructor, and the setters can change either text or the right color later.
 */
package me.core.app.im.view.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import me.elrania.app.im.core.R;

import org.apache.commons.lang.StringUtils;

public class ItemCreditCardConfirmLayout extends FrameLayout {

    public Context context;
    public TextView leftTextView;
    public TextView rightTextView;
    public String leftText;

    public ItemCreditCardConfirmLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemCreditCardConfirmLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ItemNormalView);
        // Null when the attribute is absent.
        leftText = typedArray.getString(R.styleable.ItemNormalView_text_left);
        typedArray.recycle();


        // Must follow the attribute read, because initViews applies leftText.
        initViews();

    }

    public void initViews() {
        LayoutInflater.from(context).inflate(R.layout.item_ll_credit_card_confirm, this);
        leftTextView = findViewById(R.id.tv_left);
        rightTextView = findViewById(R.id.tv_right);

        // Null or empty leaves the layout's own left text in place.
        if(!StringUtils.isEmpty(leftText)){
            leftTextView.setText(leftText);
        }
    }

    public void setLeftText(String text) {
        this.leftTextView.setText(text);
    }

    public void setRightText(String text) {
        this.rightTextView.setText(text);
    }

    /**
     * colorId is a color resource id, not a packed color value; ContextCompat resolves it against
     * the stored context.
     */
    public void setRightTextColor(int colorId) {
        this.rightTextView.setTextColor(ContextCompat.getColor(context, colorId));
    }
}
