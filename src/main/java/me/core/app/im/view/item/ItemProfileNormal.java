/*
 * Implements the common profile row with a label and a value that switches between two states: a
 * display state with a TextView and an arrow icon, and an edit state with an EditText and a delete
 * icon. Clicking the container or the icon frame while displaying enters edit mode, and the
 * EditText losing focus leaves it. focusChange does the switch in both directions: it copies the
 * value between the two views, keeps isCurrentEdit in step and reports each change through
 * setOnItemProfileFocus with itemKey. Subclasses in this package override parts of this flow.
 */
package me.core.app.im.view.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import profilebase.ItemProfileBase;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

public class ItemProfileNormal extends ItemProfileBase {

    public RelativeLayout container;
    public TextView labelView, textView;
    public EditText editText;
    public ImageView arrowIcon, deleteIcon;
    public String label;
    public View dividerTop, dividerMidTop, dividerBottom;
    public FrameLayout iconFrame;
    public int divideType;

    public ItemProfileNormal(@NonNull Context context) {
        this(context, null);
    }

    public ItemProfileNormal(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemProfileNormal);
        label = typedArray.getString(R.styleable.ItemProfileNormal_label);
        divideType = typedArray.getInt(R.styleable.ItemProfileNormal_divide_type, 0);
        typedArray.recycle();
    }

    @Override
    public void initView() {
        container = findViewById(R.id.rl_container);
        labelView = findViewById(R.id.tv_label);
        editText = findViewById(R.id.edt_text);
        textView = findViewById(R.id.tv_text);
        iconFrame = findViewById(R.id.fl_icon);
        arrowIcon = findViewById(R.id.iv_icon_arrow);
        deleteIcon = findViewById(R.id.iv_icon_delete);
        dividerTop = findViewById(R.id.view_divide_top);
        dividerMidTop = findViewById(R.id.view_divide_mid_top);
        dividerBottom = findViewById(R.id.view_divide_bottom);

        labelView.setText(label);
        updateDivide(divideType);

        // Only focus loss is handled here; gaining focus happens through focusChange(true), which
        // itself calls requestFocus.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    focusChange(false);
                }
            }
        });

        container.setOnClickListener(this);
        iconFrame.setOnClickListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_profile_normal;
    }

    // Switches between editing in the EditText and showing the value in the TextView
    @Override
    public void focusChange(boolean isFocus) {
        TZLog.d("ItemProfileNormal", "focus change: " + isFocus);
        isCurrentEdit = isFocus;
        if (isFocus) {
            arrowIcon.setVisibility(GONE);
            deleteIcon.setVisibility(VISIBLE);
            editText.setVisibility(VISIBLE);
            // Text is black while editing, while the shown value uses hint_text_color once editing
            // ends.
            editText.setTextColor(ContextCompat.getColor(context, R.color.black));
            String currentText = textView.getText().toString();
            // The shown value is copied into the editor only when StringUtils.isEmpty returns false for it.
            // Otherwise the EditText keeps its earlier content.
            if (!StringUtils.isEmpty(currentText)) {
                editText.setText(currentText);
            }
            textView.setVisibility(GONE);
            // Resets any warning color left by updateTextWarnColor(true) before the value is shown
            // again.
            updateTextWarnColor(false);
            editText.requestFocus();
            // The caret goes to the trimmed length: "Tom  " puts it right after m, and " Tom" puts
            // it between o and m.
            editText.setSelection(editText.getText().toString().trim().length());
        } else {
            arrowIcon.setVisibility(VISIBLE);
            deleteIcon.setVisibility(GONE);
            textView.setVisibility(VISIBLE);

            String input = editText.getText().toString();
            // When StringUtils.isEmpty returns true for the input, the TextView keeps its previous value.
            if (!StringUtils.isEmpty(input)) {
                textView.setText(input);
            }
            textView.setTextColor(ContextCompat.getColor(context, R.color.hint_text_color));
            editText.setVisibility(GONE);
        }
        setOnItemProfileFocus(itemKey, isCurrentEdit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A visible delete icon means edit mode. In that mode only the icon frame acts, and
        // container clicks are ignored.
        if (deleteIcon.getVisibility() == VISIBLE) {
            if (id == R.id.fl_icon) {
                TZLog.d("ItemProfileNormal", "clear text");
                // This only empties the editor. Since empty input is not copied on blur, the row
                // then goes back to showing its previous value.
                editText.setText("");
            }
        } else {
            // Outside edit mode, both the container and the icon frame open the editor.
            if (!isCurrentEdit) {
                TZLog.d("ItemProfileNormal", "container click, isCurrentEdit is false, edit manual focus: " + true);
                focusChange(true);
            }
        }
    }

    public void setText(String text) {
        // Writes only the shown value; the editor picks it up the next time edit mode opens, if it
        // is not empty.
        textView.setText(text);
    }

    public String getText() {
        // Reads the TextView, so while editing it returns the last committed value, not what is
        // being typed.
        String text = textView.getText().toString().trim();
        TZLog.d("ItemProfileNormal", "getText: " + text);
        return text;
    }

    public void updateDivide(int type) {
        // 0 shows the top and bottom lines, 1 only the top, and 2 the mid-top and bottom; any
        // other type leaves the lines as the layout set them.
        if (type == 0) {
            dividerTop.setVisibility(VISIBLE);
            dividerBottom.setVisibility(VISIBLE);
            dividerMidTop.setVisibility(GONE);
        } else if (type == 1) {
            dividerTop.setVisibility(VISIBLE);
            dividerBottom.setVisibility(GONE);
            dividerMidTop.setVisibility(GONE);
        } else if (type == 2){
            dividerTop.setVisibility(GONE);
            dividerBottom.setVisibility(VISIBLE);
            dividerMidTop.setVisibility(VISIBLE);
        }
    }

    public void updateTextWarnColor(boolean isWarn) {
        // Both the text and hint colors change, so a warning shows red whether or not a value is
        // set.
        int color = isWarn ? R.color.red : R.color.hint_text_color;
        textView.setHintTextColor(
                ContextCompat.getColor(context, color));
        textView.setTextColor(
                ContextCompat.getColor(context, color));
    }

    public EditText getEdtText() {
        return editText;
    }
}
