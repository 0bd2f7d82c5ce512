/*
 * Holds dialed digits without the soft keyboard. Text set from the keypad puts the caret at the
 * end and hides the cursor. Paste, cut and copy from the context menu are reported to a listener.
 */
package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;

public class KeypadNumberTextView extends NoSoftInputEditText {
    public KeypadNumberTextView(Context context) {
        super(context);
    }

    public KeypadNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeypadNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Optional; when null, menu actions run without any notification.
     */
    private KeypadNumberTextViewOperationListener operationListener = null;

    public void setTextAndHideCursor(CharSequence insertNum) {
        setText(insertNum);
        setCursorVisible(false);

        // Puts the caret after the last character, so later edits act at the end of the number.
        setSelection(getText().length());
    }

    public void setOperationListener(KeypadNumberTextViewOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        if (id == android.R.id.paste) {
            if (this.operationListener != null) {
                this.operationListener.onOperation(KeypadNumberTextViewOperationListener.OperationCode.PASTE);
            }
        } else if (id == android.R.id.cut) {
            if (this.operationListener != null) {
                this.operationListener.onOperation(KeypadNumberTextViewOperationListener.OperationCode.CUT);
            }
        } else if (id == android.R.id.copy) {
            if (this.operationListener != null) {
                this.operationListener.onOperation(KeypadNumberTextViewOperationListener.OperationCode.COPY);
            }
        }

        return super.onTextContextMenuItem(id);
    }
}
