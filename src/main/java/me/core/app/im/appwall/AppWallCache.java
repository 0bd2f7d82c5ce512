/*
 * Keeps one shared record of when the app-wall offer list was last cached, plus a restored flag.
 * The single instance loads both values from the "appwall" group of SPUtils when it is built. The
 * setters change only the fields in memory, so save() must be called afterwards for a change to be
 * written back.
 */
package me.core.app.im.appwall;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;

public class AppWallCache {
	public long cachedOfferListTime;
	
    public boolean restored;
    
    public abstract static class AppWallCacheHolder {
    	/**
    	 * The instance is built on first use of the holder, and the constructor calls restore(),
    	 * so DTApplication.getInstance() must already be usable at that point.
    	 */
    	public final static AppWallCache instance = new AppWallCache();
    	
    	public static AppWallCache getInstance() {
    		return instance;
    	}
    	
    }
    
    public static AppWallCache getInstance() {
    	return AppWallCacheHolder.getInstance();
    }
    
    public AppWallCache() {
    	cachedOfferListTime = 0;
    	restore();
    }
    
    public boolean isCachedOfferListExpired() {
    	long now = System.currentTimeMillis();
    	// The window is 900000 ms. With the default time of 0, as when nothing was ever stored,
    	// any current clock reading exceeds it, so the list counts as expired.
    	boolean expired = (now - cachedOfferListTime) > 15 * 60 *1000;
    	TZLog.i("AppWall", "isCachedOfferListExpired " + expired);
    	return expired;
    }
    
    public boolean isRestored() {
    	return restored;
    }

	public void restore() {
		// The defaults false and 0l are boxed to Boolean and Long, so the casts hold when nothing
		// has been stored yet.
		restored = (Boolean) SPUtils.get(DTApplication.getInstance(), "appwall", "restored", false);
		cachedOfferListTime = (Long) SPUtils.get(DTApplication.getInstance(), "appwall", "cachedOfferListTime", 0l);
	}

	public void save() {
		SPUtils.put(DTApplication.getInstance(), "appwall", "restored", restored);
		SPUtils.put(DTApplication.getInstance(), "appwall", "cachedOfferListTime", cachedOfferListTime);
	}

	public void setCachedOfferListTime(long cachedOfferListTime) {
		this.cachedOfferListTime = cachedOfferListTime;
	}

	public void setRestored(boolean restored) {
		this.restored = restored;
	}
    
}
