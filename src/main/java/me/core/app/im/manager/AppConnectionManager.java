/*
 * Tracks the client's connection and login state in one process-wide instance, and drives
 * reconnection and login against the server client. The on* methods move connectionStatus through
 * its seven states, refresh the foreground flag and send broadcasts. The is* and canRedoConnect
 * queries group those states for callers. One shared timer serves both the exponential-backoff
 * reconnects from scheduleReconnect and the single maintenance-wait reconnect. Every firing lands
 * in onTimer, which counts the attempt and calls DTApplication.startConnect, while login2 sends
 * the login command only from CONNECTED or LOGIN_FAIL.
 */
package me.core.app.im.manager;

import android.content.Intent;

import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForVariousStatus;
import me.syvovik.app.im.datatype.DTLoginCmd;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class AppConnectionManager implements DTTimer.TimerListener{
    public static String TAG = "AppConnectionManager";
    /**
     * The highest reconnectTimes that scheduleReconnect still schedules; past it the count resets
     * and no timer starts.
     */
    public static int maxReconnectTimes = 4;

    public enum ConnectionStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED_FAIL,
        CONNECTED,
        LOGING,
        LOGIN_FAIL,
        LOGINED
    }
    public ConnectionStatus connectionStatus;
    /**
     * Refreshed from DTApplication.isAppInBackground on disconnect, on connect failure and on each
     * login result.
     */
    public boolean appForeground = false;
    /**
     * login2 forces this to true while the app is in the foreground; in the background its last
     * value decides whether login goes out.
     */
    public boolean needLogin = true;
    public boolean reconnectFlag = false;
    /**
     * Raised only in onTimer and cleared by stopReconnecting or by scheduleReconnect past the
     * limit; it is the exponent of the backoff delay.
     */
    public int reconnectTimes = 0;
    public DTTimer reconnectTimer;
    public int errorCode;
    public boolean serverMaintenance;
    public int maintenanceRemainMinutes;

    /**
     * Starts in DISCONNECTED, so status queries on a fresh instance see a real state rather than
     * null.
     */
    public AppConnectionManager() {
        setConnectionStatus(ConnectionStatus.DISCONNECTED);
    }

    /**
     * The instance is created when this holder class is first initialized, which the JVM does once
     * under its class-initialization lock.
     */
    public abstract static class InstanceHolder {
        public static final AppConnectionManager INSTANCE = new AppConnectionManager();
        public static AppConnectionManager getInstance() {
            return INSTANCE;
        }
    }

    public static final AppConnectionManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * LOGIN_FAIL and LOGING count as online alongside CONNECTED and LOGINED; only DISCONNECTED,
     * CONNECTING and CONNECTED_FAIL return false.
     */
    public Boolean isOnline() {
        if(connectionStatus == ConnectionStatus.CONNECTED
                || connectionStatus == ConnectionStatus.LOGIN_FAIL
                || connectionStatus == ConnectionStatus.LOGINED
                || connectionStatus == ConnectionStatus.LOGING) {
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        return isOnline();
    }

    /**
     * Overlaps isOnline: CONNECTED and LOGING are both connecting and online, while LOGINED is
     * online but not connecting.
     */
    public Boolean isConnecting() {
        return connectionStatus == ConnectionStatus.CONNECTING
                || connectionStatus == ConnectionStatus.LOGING
                || connectionStatus == ConnectionStatus.CONNECTED;
    }

    public Boolean isLoggedIn() {
        return connectionStatus == ConnectionStatus.LOGINED;
    }

    public Boolean isLogging() {
        return connectionStatus == ConnectionStatus.LOGING;
    }

    public boolean isDisconnectedOrFailed() {
        return connectionStatus == ConnectionStatus.DISCONNECTED
                || connectionStatus == ConnectionStatus.CONNECTED_FAIL;
    }

    public boolean isNotDisconnected() {
        return connectionStatus != ConnectionStatus.DISCONNECTED;
    }

    /**
     * True for DISCONNECTED, CONNECTED_FAIL and LOGIN_FAIL, so a failed login allows a fresh
     * connect even though isOnline is true for it.
     */
    public Boolean canRedoConnect() {
        boolean appNeedReconnect = (connectionStatus == ConnectionStatus.DISCONNECTED
                || connectionStatus == ConnectionStatus.CONNECTED_FAIL
                || connectionStatus == ConnectionStatus.LOGIN_FAIL);
        if (appNeedReconnect) {
            TZLog.i(TAG, "redoConnect isAppNeedReConnect true");
            return true;
        } else {
            TZLog.i(TAG, "redoConnect isAppNeedReConnect false");
            return false;
        }
    }

    public boolean isReconnectFlag() {
        return reconnectFlag;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public boolean isAppForeground() {
        return appForeground;
    }

    public final void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setAppForeground(boolean appForeground) {
        this.appForeground = appForeground;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setReconnectFlag(boolean reconnectFlag) {
        this.reconnectFlag = reconnectFlag;
    }

    @Override
    public void onTimer(DTTimer timer) {
        // Clearing the spent timer first means a later scheduleReconnect starts from no timer.
        // Raising the count before connecting makes the next backoff delay twice as long.
        cancelTimer();
        ++reconnectTimes;
        TZLog.i(TAG, String.format("reconnect to server total times(%d)", reconnectTimes));
        DTApplication.startConnect();
    }

    public final void onAppDisconnected() {
        TZLog.i(TAG, "appDisconnected connectionStatus = " + connectionStatus.toString());
        // An already-disconnected state returns before the foreground flag is refreshed.
        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            return;
        }
        if (DTApplication.getInstance().isAppInBackground()) {
            setAppForeground(false);
        } else {
            setAppForeground(true);
        }
        setConnectionStatus(ConnectionStatus.DISCONNECTED);
    }

    public final void onConnecting() {
        setConnectionStatus(ConnectionStatus.CONNECTING);
    }

    public final void onConnectFailed() {
        if (DTApplication.getInstance().isAppInBackground()) {
            setAppForeground(false);
        } else {
            setAppForeground(true);
        }
        setConnectionStatus(ConnectionStatus.CONNECTED_FAIL);
    }

    public final void onConnected() {
        setConnectionStatus(ConnectionStatus.CONNECTED);
    }

    public final void onLoging() {
        setConnectionStatus(ConnectionStatus.LOGING);
        // The broadcast goes out after the status change, so receivers that query this manager see
        // LOGING.
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.APP_LOGING));
    }

    public final void onLoginSuccess() {
        setConnectionStatus(ConnectionStatus.LOGINED);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.APP_LOGIN_SUCCESS));
        if (DTApplication.getInstance().isAppInBackground()) {
            setAppForeground(false);
        } else {
            setAppForeground(true);
        }
    }

    public final void onLoginFailed() {
        setConnectionStatus(ConnectionStatus.LOGIN_FAIL);
        // Login failure is announced with the APP_DISCONNECTED action, while the status becomes
        // LOGIN_FAIL.
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.APP_DISCONNECTED));
        if (DTApplication.getInstance().isAppInBackground()) {
            setAppForeground(false);
        } else {
            setAppForeground(true);
        }
    }

    public final void stopReconnecting() {
        TZLog.d(TAG, String.format("stopReconnecting times(%d)", reconnectTimes));
        cancelTimer();
        reconnectTimes = 0;
    }

    public final void scheduleReconnect() {
        cancelTimer();
        // Worked run: reconnectTimes 0 to 4 gives delays of 1, 2, 4, 8 and 16 seconds. At 5 the
        // count resets to 0 and nothing is scheduled, so the following call starts again at 1
        // second.
        if(reconnectTimes > maxReconnectTimes) {
            reconnectTimes = 0;
            return;
        }
        // 指数退避重连
        long delayTime = (long)Math.pow(2, reconnectTimes) * 1000;
        reconnectTimer = new DTTimer(delayTime, false, this);
        reconnectTimer.startTimer();
    }

    public void setServerMaintenance(boolean serverMaintenance) {
        this.serverMaintenance = serverMaintenance;
    }

    public void setMaintenanceRemainTime(int remainMinutes) {
        this.maintenanceRemainMinutes = remainMinutes;
    }

    public final void closeConnection() {
        TpClient.getInstance().disconnect();
    }

    /** One reconnect attempt once the maintenance time set by setMaintenanceRemainTime (at least a minute) is over. */
    public final void startMaintenanceTimer() {
        cancelTimer();
        // Zero or negative minutes become one minute: 0 gives 60000 ms and 5 gives 300000 ms.
        // Firing goes through onTimer, so it also raises reconnectTimes.
        reconnectTimer = new DTTimer(Math.max(maintenanceRemainMinutes, 1) * 60000L, false, this);
        reconnectTimer.startTimer();
    }

    public final void cancelTimer() {
        // With no timer pending this does nothing.
        if(reconnectTimer != null) {
            reconnectTimer.stopTimer();
            reconnectTimer = null;
        }
    }

    public final void login2() {
        TZLog.i(TAG, "login connectStatus " + connectionStatus);
        // DtAppInfo must also report connected, on top of the local status check below.
        if (!DtAppInfo.getInstance().isConnected()) {
            TZLog.e(TAG, "Call login() when is not activated");
            return;
        }
        if (connectionStatus == ConnectionStatus.CONNECTED
            || connectionStatus == ConnectionStatus.LOGIN_FAIL) {
            boolean isInBackground = DTApplication.getInstance().isAppInBackground();
            TZLog.i(TAG, "Login isApp in background " + isInBackground + " needLogin " + isNeedLogin());
            // In the foreground login is always attempted; in the background it goes out only if
            // needLogin was left true.
            if (!isInBackground) {
                setNeedLogin(true);
            }
            if (isNeedLogin()) {
                // The status moves to LOGING and the broadcast goes out before the command is
                // built and sent.
                onLoging();
                DTLoginCmd loginCmd = new DTLoginCmd(2,"",30.279305f,120.126060f);
                // A null or empty pending email leaves the default activation type.
                if (DtAppInfo.getInstance().getPendingEmail() != null && !DtAppInfo.getInstance().getPendingEmail().isEmpty()) {
                    loginCmd.activationType = 3;
                }
                // The presence status and the JSON presence message both follow the share-online
                // preference.
                if (SharedPreferenceUtilVariousStatus.getShareOnlineStatus()){
                    loginCmd.presenceStatus = 2;
                    String jasonMessage = ToolsForVariousStatus.getShareOnlineStatusJasonMessage(true) ;
                    loginCmd.presenceMessage = jasonMessage;
                } else {
                    loginCmd.presenceStatus = 6;
                    String jasonMessage = ToolsForVariousStatus.getShareOnlineStatusJasonMessage(false) ;
                    loginCmd.presenceMessage = jasonMessage;
                }
                loginCmd.androidId = DTSystemContext.getAndroidId();
                loginCmd.macAddress = DTSystemContext.getWifiMacAddress();
                loginCmd.IMEI = DTSystemContext.getDeviceId();
                loginCmd.clientInfo = DTSystemContext.getLoginClientInfo();
                TpClient.getInstance().login(loginCmd);

            }
        }
    }
}
