/*
 * Responds to the permission guide dialog. Allowing access re-runs the permission check for the
 * activity and permissions held by the wrapped PermissionResultListener, and skipping goes
 * straight to sign-up or login.
 */
package me.core.app.im.activity;

import me.core.app.im.dialog.PermissionGuideDialog;

public class WelcomePermissionGuideListener implements PermissionGuideDialog.PermissionGuideListener {
    public final PermissionResultListener resultListener;

    public WelcomePermissionGuideListener(PermissionResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onAllowAccess() {
        WelcomeActivity.invokeCheckPermissionOnly(resultListener.activity, resultListener.permissions);
    }

    @Override
    public void onSkip() {
        WelcomeActivity.invokeDoInitSignUpOrLogin(resultListener.activity);
    }
}
