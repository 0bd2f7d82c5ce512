package credit;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/** Adds up the credits the user earned and spent, from the balance changes the server reports. */
public class BalanceChangeRecorder {
	private static final BalanceChangeRecorder INSTANCE = new BalanceChangeRecorder();

	public static BalanceChangeRecorder getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs() {
		return DTApplication.getInstance().getSharedPreferences("balance_change", Context.MODE_PRIVATE);
	}

	/** 0 until the first balance response was seen. */
	public int getRecordState() {
		return prefs().getInt("state", 0);
	}

	public void setRecordState(int state) {
		prefs().edit().putInt("state", state).apply();
	}

	public void recordSpent(float credits) {
		prefs().edit().putFloat("spent", prefs().getFloat("spent", 0f) + credits).apply();
	}

	public void recordEarned(float credits) {
		prefs().edit().putFloat("earned", prefs().getFloat("earned", 0f) + credits).apply();
	}
}
