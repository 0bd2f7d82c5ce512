// Stand-in for the rtc server ping of the native core libtzim: takes the first server of the list
// as the best one and answers through the listener on the main thread.
package me.syvovik.app.im.tp;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import rtcping.RtcPingListener;

public class RtcPingClient {
	private RtcPingListener mListener;

	public void setListener(RtcPingListener listener) {
		mListener = listener;
	}

	public void Ping(final String key, ArrayList<String> serverIps) {
		final String best = serverIps.get(0);
		new Handler(Looper.getMainLooper()).post(() -> mListener.onGetBestServer(key, best, "stand-in"));
	}
}
