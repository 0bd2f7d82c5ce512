/*
 * Events a push-to-talk session sends to its listener, such as DtPttSender, as recording starts,
 * fails or closes.
 */
package me.core.app.im.ptt;

public interface PttSessionListener {
	
	public void onPttSessionFailedToCreateSession();
	
	public void onPttSessionFailedToJoinSession();
	
	public void onPttSesionRecordingDataArrived();
	
	public void onPttSessionRecordStart(long sessionId, long streamId);
	
	public void onPttSessionDataSaved(int length);
	
	public void onPttSessionClosed(DTPttSession pttSession);
}
