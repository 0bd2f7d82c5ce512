package me.core.app.im.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the app process running in the background so the connection and pushes stay up. */
public class CoreService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
