package me.core.app.im.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import me.core.app.im.util.SharedPreferencesUtilNeverClear;

/** Asks the launcher once for a home screen shortcut of the app. */
public class ShortCutCreateService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Context context = getApplicationContext();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null && ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
			ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "launcher")
					.setShortLabel(context.getApplicationInfo().loadLabel(context.getPackageManager()))
					.setIcon(IconCompat.createWithResource(context, context.getApplicationInfo().icon))
					.setIntent(launch.setAction(Intent.ACTION_MAIN))
					.build();
			ShortcutManagerCompat.requestPinShortcut(context, info, null);
		}
		SharedPreferencesUtilNeverClear.getInstance(context).saveShortcutCreated(true);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
