/*
 * Offers a two-choice gender picker in a profile row. When collapsed, the row shows
 * genderContainer with the chosen gender's icon selected and its name in textView. When expanded,
 * it shows the male and female layouts instead. onClick drives the switch: any registered click
 * while collapsed expands the row, and a click on one option stores gender and collapses it again.
 * Each state change goes through focusChange, which records isCurrentEdit and reports it with
 * itemKey through setOnItemProfileFocus.
 */
package me.core.app.im.view.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import profilebase.ItemProfileBase;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ItemProfileGender extends ItemProfileBase {

    public RelativeLayout container;
    public TextView textView;
    public ImageView femaleIcon, maleIcon;
    public LinearLayout genderContainer, femaleLayout, maleLayout;
    public View dividerTop, dividerMidTop, dividerBottom;
    public String label;
    public int divideType;
    // -1 none chosen, 0 male, 1 female
    public int gender = -1;

    public ItemProfileGender(@NonNull Context context) {
        super(context);
    }

    public ItemProfileGender(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        // Reads the ItemProfileNormal attribute set, so the label and divide_type attributes are
        // shared with that class; divide_type defaults to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemProfileNormal);
        label = typedArray.getString(R.styleable.ItemProfileNormal_label);
        divideType = typedArray.getInt(R.styleable.ItemProfileNormal_divide_type, 0);
        typedArray.recycle();
    }

    @Override
    public void initView() {
        TextView labelTextView = findViewById(R.id.tv_label);
        container = findViewById(R.id.rl_container);
        dividerTop = findViewById(R.id.view_divide_top);
        dividerMidTop = findViewById(R.id.view_divide_mid_top);
        dividerBottom = findViewById(R.id.view_divide_bottom);
        genderContainer = findViewById(R.id.ll_container_gender);
        maleLayout = findViewById(R.id.ll_gender_male);
        femaleLayout = findViewById(R.id.ll_gender_female);
        maleIcon = findViewById(R.id.iv_male);
        femaleIcon = findViewById(R.id.iv_female);
        textView = findViewById(R.id.tv_text);

        updateDivide(divideType);
        labelTextView.setText(label);

        // All three views route to onClick, which tells them apart by view id.
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        container.setOnClickListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_profile_gender;
    }

    @Override
    public void focusChange(boolean isFocus) {
        TZLog.d("ItemProfileGender", "focus change: " + isFocus);
        isCurrentEdit = isFocus;
        if (isFocus) {
            maleLayout.setVisibility(VISIBLE);
            femaleLayout.setVisibility(VISIBLE);
            genderContainer.setVisibility(GONE);
            // Opening the picker clears any warning hint color.
            updateTextWarnColor(false);
        } else {
            maleLayout.setVisibility(GONE);
            femaleLayout.setVisibility(GONE);
            genderContainer.setVisibility(VISIBLE);

            // With nothing chosen the method returns here, before setOnItemProfileFocus, so no
            // collapse is reported and textView and the icons keep what they showed.
            if (gender == -1) {
                return;
            }
            if (gender == 0) {
                maleIcon.setSelected(true);
                femaleIcon.setSelected(false);
                textView.setText(getResources().getString(R.string.male));
            } else {
                maleIcon.setSelected(false);
                femaleIcon.setSelected(true);
                textView.setText(getResources().getString(R.string.female));
            }
        }
        setOnItemProfileFocus(itemKey, isCurrentEdit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The visibility of genderContainer tells the state, and visible means collapsed. While
        // the row is expanded, a click on the container matches neither id and does nothing.
        if (genderContainer.getVisibility() == View.VISIBLE) {
            focusChange(true);
        } else if (id == R.id.ll_gender_male) {
            TZLog.d("ItemProfileGender", "man click");
            gender = 0;
            focusChange(false);
        } else if (id == R.id.ll_gender_female) {
            TZLog.d("ItemProfileGender", "woman click");
            gender = 1;
            focusChange(false);
        }
    }

    public void setGender(int gender) {
        // Collapses at once to apply the value; setGender(-1) collapses but leaves the previous
        // icons and text in place.
        this.gender = gender;
        focusChange(false);
    }

    public int getGender() {
        return gender;
    }

    public void updateDivide(int type) {
        // 0 shows the top and bottom lines, 1 only the top, and 2 the mid-top and bottom; any
        // other value leaves the visibility the layout set.
        if (type == 0) {
            dividerTop.setVisibility(VISIBLE);
            dividerBottom.setVisibility(VISIBLE);
            dividerMidTop.setVisibility(GONE);
        } else if (type == 1) {
            dividerTop.setVisibility(VISIBLE);
            dividerBottom.setVisibility(GONE);
            dividerMidTop.setVisibility(GONE);
        } else if (type == 2) {
            dividerTop.setVisibility(GONE);
            dividerBottom.setVisibility(VISIBLE);
            dividerMidTop.setVisibility(VISIBLE);
        }
    }

    public void updateTextWarnColor(boolean isWarn) {
        // Only the hint color changes here, so the warning shows only while textView has no text.
        int color = isWarn ? R.color.red : R.color.hint_text_color;
        textView.setHintTextColor(ContextCompat.getColor(context, color));
    }
}
