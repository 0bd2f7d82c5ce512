package push;

import android.content.SharedPreferences;
import android.text.TextUtils;

import e8.FcmRegistrar;
import me.core.app.im.datatype.DTRegisterPushToken;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * The device's push token (from FCM) and its registration with the server. The token the server
 * acknowledged is kept, so a new or unregistered token is sent again when the user logs in.
 */
public class PushTokenManager {
    private static final String TAG = "PushTokenManager";
    private static final PushTokenManager INSTANCE = new PushTokenManager();
    private TokenProvider provider;
    private boolean active;
    private String pendingToken;

    public static PushTokenManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return SPUtils.getSharedPreferences("push_token");
    }

    /** Asks FCM for the token at app start. */
    public void handlePush() {
        if (provider == null) {
            provider = new FcmRegistrar(DTApplication.getInstance());
        }
        provider.register();
    }

    public String getToken() {
        String token = provider == null ? null : provider.getToken();
        return token == null ? "" : token;
    }

    public String getPushToken() {
        return getToken();
    }

    /** The push service of the token, as activation codes it: "5" for FCM, "" without a token. */
    public String getPushProvider() {
        return getToken().isEmpty() ? "" : "5";
    }

    /** True while a token obtained from FCM waits to be registered with the server. */
    public boolean isActive() {
        return active;
    }

    public void start() {
        active = true;
        syncPushToken();
    }

    public void stop() {
        active = false;
    }

    /** Without a token yet, FCM is asked again. */
    public void onServerConnected() {
        if (provider != null && getToken().isEmpty()) {
            provider.register();
        }
    }

    public boolean isTokenRegistered() {
        String token = getToken();
        return !token.isEmpty() && token.equals(prefs().getString("registered_token", null));
    }

    public void syncPushToken() {
        if (!isTokenRegistered()) {
            uploadToken();
        }
    }

    public void forceUpdateToken() {
        prefs().edit().remove("registered_token").apply();
        uploadToken();
    }

    /** FCM replaced the token: the saved one is fetched again and then registered. */
    public void refreshToken() {
        prefs().edit().remove("registered_token").apply();
        if (provider != null) {
            provider.register();
        }
    }

    public void uploadToken() {
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        pendingToken = token;
        DTRegisterPushToken cmd = new DTRegisterPushToken();
        cmd.pushToken = token;
        TpClient.getInstance().registerPushToken(cmd);
    }

    /** An activation that carried the token registered it when it succeeded. */
    public void uploadToken(DTRestCallBase activationResponse) {
        if (activationResponse != null && activationResponse.getErrCode() == 0) {
            markRegistered(getToken());
        }
    }

    public void handleActivationResponse(DTRestCallBase response) {
        uploadToken(response);
    }

    public void onRegisterPushTokenResponse(DTRestCallBase response) {
        TZLog.i(TAG, "register push token errCode=" + response.getErrCode());
        if (response.getErrCode() == 0 && pendingToken != null) {
            markRegistered(pendingToken);
        }
    }

    private void markRegistered(String token) {
        prefs().edit().putString("registered_token", token).apply();
        active = false;
    }
}
