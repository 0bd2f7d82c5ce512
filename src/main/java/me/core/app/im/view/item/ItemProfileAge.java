/*
 * Specializes the profile row for a numeric age: it uses a number keyboard and shows no delete
 * icon. When editing ends, the shown value is rewritten from the parsed age, with 0 shown as empty
 * text.
 */
package me.core.app.im.view.item;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.StringUtils;

public class ItemProfileAge extends ItemProfileNormal {

    public ItemProfileAge(@NonNull Context context) {
        super(context);
    }

    public ItemProfileAge(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        super.initView();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void focusChange(boolean isFocus) {
        // The parent runs first, so its copy from the editor to the TextView is done before getAge
        // reads it: "007" is shown as 7, and "0" or "12a" as empty.
        super.focusChange(isFocus);
        if (isFocus) {
            arrowIcon.setVisibility(GONE);
        } else {
            arrowIcon.setVisibility(VISIBLE);

            int age = getAge();
            String beginText = "";
            textView.setText(age != 0 ? beginText + age : beginText);
        }
        // Runs after the parent showed the delete icon on focus, so the icon stays hidden in both
        // states.
        deleteIcon.setVisibility(GONE);
    }

    /**
     * Returns 0 when StringUtils.isEmpty returns true for the text, or when it is not an int (for example "12a",
     * or a value beyond int range).
     */
    public int getAge() {
        int age = 0;
        String ageStr = getText();
        if (!StringUtils.isEmpty(ageStr)) {
            try {
                // Signs are accepted and no range is checked, so "-3" returns -3.
                age = Integer.valueOf(ageStr);
            } catch (NumberFormatException numberFormatException) {
                TZLog.e("ItemProfileAge", "User Profile, getAge exception e " + ExceptionUtils.getStackTrace(numberFormatException));
            }
        }
        return age;
    }

    public void setAgeByBirth(String birthDay) {
        TZLog.d("ItemProfileAge", "setAgeByBirth: " + birthDay);
        String ageStr = "";
        if (!StringUtils.isEmpty(birthDay)) {
            ageStr = ToolsForTime.getAge(birthDay);
        }
        // An empty or null birthday sets empty text, which clears the shown age.
        setText(ageStr);
    }
}
