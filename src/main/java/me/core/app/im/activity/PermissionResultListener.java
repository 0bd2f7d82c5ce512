/*
 * Handles the result of a permission request on WelcomeActivity. A failure opens the permission
 * guide for the same permissions, wired back through WelcomePermissionGuideListener, and success
 * goes on to sign-up or login.
 */
package me.core.app.im.activity;

import me.elrania.app.permission.PermissionManager;

public class PermissionResultListener implements PermissionManager.ResultCallback {

    public final WelcomeActivity activity;
    public final String[] permissions;

    public PermissionResultListener(WelcomeActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onFail(PermissionManager.PermissionResult result, boolean missPermissions) {
        // Passes itself so the guide can retry with the same activity and permissions.
        activity.runWithPermissionWithGuide(permissions, new WelcomePermissionGuideListener(this));
    }

    @Override
    public void onSuccess(PermissionManager.PermissionResult result) {
        WelcomeActivity.invokeDoInitSignUpOrLogin(activity);
    }
}
