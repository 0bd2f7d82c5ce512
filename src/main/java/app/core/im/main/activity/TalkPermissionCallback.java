package app.core.im.main.activity;

import me.core.app.im.activity.AdvancedFunctionActivity;
import me.elrania.app.permission.PermissionManager;

/** Storage and audio granted: push-to-talk opens. */
public class TalkPermissionCallback implements PermissionManager.ResultCallback {
    private final AdvancedFunctionActivity activity;

    public TalkPermissionCallback(AdvancedFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PermissionManager.PermissionResult result) {
        activity.openTalk();
    }

    @Override
    public void onFail(PermissionManager.PermissionResult result, boolean permanentlyDenied) {
    }
}
