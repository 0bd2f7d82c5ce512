package me.core.app.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;

/** The user's chance of a free phone number and the free number that expired last. */
public class FreePhoneChanceManager {
	private static final FreePhoneChanceManager INSTANCE = new FreePhoneChanceManager();

	public static FreePhoneChanceManager getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs() {
		return DTApplication.getInstance().getSharedPreferences("free_phone_chance", Context.MODE_PRIVATE);
	}

	public void setFreeChance(int freeChance) {
		PrivatePhoneDataManager.getInstance().setFreeChance(freeChance);
	}

	public void setLastExpiredNumber(String number) {
		prefs().edit().putString("last_expired_number", number).apply();
	}

	/** The expired number is still in the pool, so it can be taken again. */
	public void setInPool(boolean inPool) {
		prefs().edit().putBoolean("in_pool", inPool).apply();
	}

	/** Keeps the expired number as the one offered back to the user. */
	public void restoreExpiredNumber(String number) {
		prefs().edit().putString("restorable_number", number).apply();
	}
}
