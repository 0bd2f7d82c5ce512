package me.syvovik.app.im.datatype;

public class DTQueryRtcServerListResponse extends DTRestCallBase {
	public RtcServerList rtcServerList;

	@Override
	public String toString() {
		return super.toString() + " rtcServerList=" + rtcServerList;
	}
}
