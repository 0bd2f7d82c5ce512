/*
 * Connection result for the Tapjoy wrapper: one callback for success and one for failure, with no
 * details.
 */
package me.core.app.im.adinterface;

public interface ITapjoyListener {
    void onConnectSuccess();

    void onConnectFail();
}
