package me.core.app.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** The poor-quality dialog after a low-rate call is offered at most once a day. */
public class MultiRatesDialogConfig {
	private static final MultiRatesDialogConfig INSTANCE = new MultiRatesDialogConfig();
	private static final long DAY = 24L * 3600 * 1000;

	public static MultiRatesDialogConfig getInstance() {
		return INSTANCE;
	}

	public boolean shouldShowPoorQualityDialog() {
		SharedPreferences sp = DTApplication.getInstance().getSharedPreferences("multi_rates_dialog", Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		if (now - sp.getLong("last_shown", 0L) < DAY) {
			return false;
		}
		sp.edit().putLong("last_shown", now).apply();
		return true;
	}
}
