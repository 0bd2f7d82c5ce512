/*
 * Shows a dialog with a title, body text, an action button and a close area, and logs a show event
 * when it is created and an action event when the button is pressed. Callers fill the public
 * fields and the callback before showing the dialog, because onCreate copies them into the views
 * only once.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.core.app.im.dialog.ShowGalleryAlert.ClickCallback;

import me.elrania.app.im.core.R;

import app.stats.GaTracker;
import app.stats.TrackingEvents;

public class CustomBtnWithCloseDialog extends SuperDialog implements View.OnClickListener {
    public String title;
    public String content;
    public String buttonText;
    public ClickCallback callback;

    protected CustomBtnWithCloseDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initView() {
        findViewById(R.id.rl_close).setOnClickListener(this);
        TextView clickTv = (TextView) findViewById(R.id.tv_click);
        clickTv.setText(buttonText);
        clickTv.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(title);
        TextView contentTv = (TextView) findViewById(R.id.tv_content);
        contentTv.setText(content);
        // Touches outside the dialog are ignored, so the close area or the action button is needed
        // to leave it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_close) {
            dismiss();
        } else if (viewId == R.id.tv_click) {
            GaTracker.getInstance().trackWalletShow(TrackingEvents.versionUpdateUpdate);
            if (callback != null) {
                dismiss();
                callback.onClick(viewId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_btn_with_close_dialog);
        GaTracker.getInstance().trackWalletShow(TrackingEvents.versionUpdate);
        initView();
    }
}
