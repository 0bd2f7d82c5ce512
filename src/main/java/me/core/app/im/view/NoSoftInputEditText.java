/*
 * An EditText whose content is changed by method calls: addText inserts at the cursor, deleteText
 * acts like a backspace, deleteOnLongClick removes everything before the cursor and clearText
 * empties it.
 */
package me.core.app.im.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import org.apache.commons.lang.exception.ExceptionUtils;

import me.syvovik.app.im.log.TZLog;

public class NoSoftInputEditText extends EditText {

    public NoSoftInputEditText(Context context) {
        super(context);
    }

    public NoSoftInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSoftInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addText(String str) {
        if (str == null) {
            return;
        }
        Editable editable = getText();
        int len = editable.length();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // With no cursor (-1), nothing is inserted.
        if (start != -1 && end != -1) {
            try {
                // Replaces the selection, or inserts at the cursor when start equals end.
                editable.replace(start, end, str);
            } catch (Exception e) {
                TZLog.e("NoSoftInputEditText","addText exception e " + ExceptionUtils.getStackTrace(e));
            }
        }

        // 保存光标原来的位置
        int curSelect = start;
        // The text is reset and the cursor moved past the insert only when the length changed. For
        // example, "abc" with the cursor at 1 plus "x" gives "axbc" with the cursor at 2.
        if (len != editable.length()) {
            setText(editable);
            if (str.length() + curSelect <= editable.length()) {
                setSelection(curSelect + str.length());
            }
        }
    }

    public void deleteText() {
        Editable editable = getText();
        if (editable.length() > 0) {
            int start = getSelectionStart();
            int end = getSelectionEnd();
            // A selection is removed as a whole. Otherwise the one character before the cursor is
            // removed, and nothing happens at position 0.
            if (end > start) {
                editable.delete(start, end);
            } else if (end > 0) {
                editable.delete(getSelectionEnd() - 1, getSelectionEnd());
            }
        }
    }

    public void clearText() {
        setText("");
    }

    public void deleteOnLongClick() {
        Editable editable = getText();
        if (editable.length() == 0) {
            return;
        }

        int start = getSelectionStart();
        int end = getSelectionEnd();

        if (end > start) {
            editable.delete(start, end);
        } else if (end > 0) {
            // Without a selection, removes everything from the start of the text up to the cursor.
            editable.delete(0, getSelectionEnd());
        }
    }
}
