/*
 * Callback that receives a status code together with a message and a reason.
 */
package me.core.app.im.ptt;

public interface PttStatusCallback {

    void onStatusChanged(int code, String message, String reason);
	
}
