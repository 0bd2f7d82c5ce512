/*
 * Explains which permissions are about to be requested, showing a row for each of storage, phone
 * state and notifications found in the given list, and reports the user's choice to a listener.
 * onCreate inflates the layout, then initView wires both buttons and calls showRequiredPermissions
 * to reveal rows and hide the last row's divider. The back key and outside touches cannot close
 * it, so one of the two buttons is the only way out, and each one dismisses before notifying the
 * listener.
 */
package me.core.app.im.dialog;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import me.elrania.app.im.core.R;

public class PermissionGuideDialog extends SuperDialog implements View.OnClickListener {


    public RelativeLayout storageLayout;
    public RelativeLayout phoneLayout;
    public RelativeLayout notificationLayout;

    public Context context;
    public List<String> permissions;
    public PermissionGuideListener listener;

    public PermissionGuideDialog(Context context, List<String> permissions, PermissionGuideListener listener) {
        super(context, R.style.PermissionGuideDialog);
        this.permissions = permissions;
        this.context = context;
        this.listener = listener;
    }

    private void initView() {
        storageLayout = (RelativeLayout)findViewById(R.id.rl_permission_storage);
        phoneLayout = (RelativeLayout)findViewById(R.id.rl_permission_phone);
        notificationLayout =  (RelativeLayout)findViewById(R.id.rl_permission_notification);

        findViewById(R.id.btn_allow_access).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        showRequiredPermissions();
    }

    public final void showRequiredPermissions(){
        // A null or empty list leaves every row as inflated. Strings other than the three handled
        // permissions are ignored, and duplicates just set the same row visible again.
        if(permissions != null && permissions.size() > 0){
            for(int i =0 ;i<permissions.size();i++){
                String p = permissions.get(i);
                if(p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    storageLayout.setVisibility(View.VISIBLE);
                }else if(p.equals(Manifest.permission.READ_PHONE_STATE)){
                    phoneLayout.setVisibility(View.VISIBLE);
                }else if(p.equals(Manifest.permission.POST_NOTIFICATIONS)){
                    notificationLayout.setVisibility(View.VISIBLE);
                }
            }

            // Hide the divider below the last visible permission row.
            if (notificationLayout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.divide_notification).setVisibility(View.GONE);
            } else if (phoneLayout.getVisibility() == View.VISIBLE) {
                // For example, with only storage and phone requested, the notification row is not
                // visible, so this branch hides the phone divider.
                findViewById(R.id.divide_phone).setVisibility(View.GONE);
            } else if (storageLayout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.divide_storage).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_allow_access) {
            // The dialog is dismissed before the callback runs. The listener must be non-null, or
            // the click throws after the dismiss.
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
        setContentView(R.layout.dialog_permission_guide);
        initView();
    }


    /**
     * Receives exactly one of the two calls when the user taps a button.
     */
    public interface PermissionGuideListener{
        public void onAllowAccess();
        public void onSkip();
    }
}
