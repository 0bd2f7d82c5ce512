/*
 * Builds a dialog with an optional title, an HTML-rendered message, a left button, an optional
 * right button and a close icon. Views are looked up only in onCreate, so the click-listener
 * setters and setCloseImageResource do nothing if called before the dialog is first shown. The
 * gravity field must be set before that point, because it is applied only there. The dismiss
 * listener is called from both onStop and onDetachedFromWindow, so one closing can reach it more
 * than once.
 */
package me.core.app.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class DialogTitleTextButtonNew extends SuperDialog {
    public TextView titleView;
    public TextView messageView;
    public ImageView closeButton;
    public LinearLayout leftLayout;
    public Button leftButton;
    public LinearLayout rightLayout;
    public Button rightButton;

    public String title;
    public String message;
    public String rightText;
    public String leftText;

    /**
     * Alignment for the message text, applied once in onCreate; the default is left.
     */
    public int gravity = Gravity.LEFT;

    public DismissListener dismissListener;

    public DialogTitleTextButtonNew(Context context, String title, String message, String leftText, String rightText) {
        super(context, R.style.dialog_new);
        // Back presses and touches outside are both ignored, so the close icon or a listener set
        // on a button is needed to leave the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.title = title;
        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setCloseImageResource(int redId) {
        if (closeButton != null) {
            closeButton.setImageResource(redId);
        }
    }

    /**
     * Called after onCreate, this replaces the dismiss-on-click listener that onCreate installs on
     * the close icon.
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        if (closeButton == null) {
            return;
        }
        closeButton.setOnClickListener(listener);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        if (leftButton == null) {
            return;
        }
        leftButton.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        if (rightButton == null) {
            return;
        }
        rightButton.setOnClickListener(listener);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_title_text_btn_new);

        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_text);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        leftLayout = findViewById(R.id.btn_left_layout);
        leftButton = findViewById(R.id.btn_left);
        rightLayout = findViewById(R.id.btn_right_layout);
        rightButton = (Button) findViewById(R.id.btn_right);

        // A null or empty title hides the title row instead of leaving a blank gap.
        if (title == null || "".equals(title)) {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        messageView.setGravity(gravity);
        String messageBody = message;
        // Newlines become <br> so Html.fromHtml keeps the line breaks, e.g. "a\nb" renders on two
        // lines; the converted text is also written back into the message field.
        messageBody = message = messageBody.replaceAll("\n", "<br>");
        messageView.setText(Html.fromHtml(messageBody));

        // The left button is always shown, and the right one only when rightText is non-empty.
        leftLayout.setVisibility(View.VISIBLE);
        leftButton.setText(leftText);
        if (rightText == null || rightText.isEmpty()) {
            rightLayout.setVisibility(View.GONE);
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            rightButton.setText(rightText);
        }

        // onCreate sets the close icon image and its dismiss action itself, so a custom image or
        // listener must be applied after the dialog is shown.
        closeButton.setImageResource(R.drawable.btn_pop_closed);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TZLog.d("DialogTitleTextButtonNew", "onStop");
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    public interface DismissListener {
        void onDismiss(Dialog dialog);
    }

}
