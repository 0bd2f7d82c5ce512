/*
 * Asks the user about precise location with allow and skip buttons, each of which dismisses the
 * dialog and then calls the matching listener method. The back key and outside touches cannot
 * close it, so a button tap is the only exit, and initView must run after setContentView for the
 * button lookups to succeed.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import me.elrania.app.im.core.R;

public class PermissionPreciseLocationDialog extends SuperDialog implements View.OnClickListener {

    public Context context;
    public PreciseLocationListener listener;

    public PermissionPreciseLocationDialog(Context context, PreciseLocationListener listener) {
        super(context, R.style.PermissionGuideDialog);
        this.context = context;
        this.listener = listener;
    }

    private void initView() {
        findViewById(R.id.btn_allow_access).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_allow_access) {
            // The listener must be non-null, or the tap throws after the dialog is already
            // dismissed.
            dismiss();
            listener.onAllowAccess();
        } else if (id == R.id.btn_skip) {
            dismiss();
            listener.onSkip();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_precise_location);
        initView();
    }


    public interface PreciseLocationListener{
        public void onAllowAccess();
        public void onSkip();
    }
}
