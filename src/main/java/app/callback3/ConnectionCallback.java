/*
 * Callback contract reporting an integer status, a close and a timeout.
 */
package app.callback3;

public interface ConnectionCallback {
    void onStatus(int status);

    void close();

    void timeout();
}
