/*
 * Callbacks for connection events: connected, disconnected, failed to connect, and reconnecting.
 */
package me.syvovik.im.core.connect;

public interface ConnectListener {
    void onConnected();
    void onDisconnected(int sessionId, DisconnectedExtCode disconnectedExtCode);
    void onConnectFailed(int sessionId);
    void onReconnecting();
}
