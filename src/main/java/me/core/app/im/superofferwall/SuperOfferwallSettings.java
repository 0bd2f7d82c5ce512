/*
 * Singleton holding super offerwall state: two version codes, a flag for requesting the app id, a
 * support URL, the offer list cache time and a restored flag. The constructor loads every field
 * from the "superofferwall" shared preferences. The setters change memory only, so
 * saveToPreferences must run for changes to persist.
 */
package me.core.app.im.superofferwall;

import android.content.SharedPreferences;

import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;

public class SuperOfferwallSettings
{
  /**
   * Persisted under the key "alovc", not under its field name.
   */
  public int offerListVerCode = 0;
  public int appIdVerCode = 0;
  public boolean everRequestAppId = true;
  public String supportUrl = "";
  public long cachedOfferListTime = 0;
  public boolean restored = false;

  public SuperOfferwallSettings(SuperOfferwallSettingsConstructorTag tag)
  {
    this();
  }

  public SuperOfferwallSettings()
  {
    loadFromPreferences();
  }

  public static SuperOfferwallSettings getInstance()
  {
    return SuperOfferwallSettingsHolder.getInstance();
  }

  public boolean isEverRequestAppId()
  {
    return everRequestAppId;
  }

  public int getAppIdVerCode()
  {
    return appIdVerCode;
  }

  public int getOfferListVerCode()
  {
    return offerListVerCode;
  }

  /**
   * Expired once more than 15 minutes (900000 ms) have passed since cachedOfferListTime. With the
   * default 0 it is always expired; an offer list cached at T is still fresh at T+900000 and
   * expired at T+900001.
   */
  public boolean isCachedOfferListExpired()
  {
    boolean flag = System.currentTimeMillis() - cachedOfferListTime > 15 * 60 * 1000L;
    TZLog.i("superofferwall", "isCachedOfferListExpired " + flag);
    return flag;
  }

  public boolean isRestored()
  {
    return restored;
  }

  /**
   * Defaults match the field initializers, so missing keys give the same state as a new object.
   */
  public void loadFromPreferences()
  {
    SharedPreferences pref = SPUtils.getSharedPreferences("superofferwall");
    this.restored = pref.getBoolean("restored", false);
    this.offerListVerCode = pref.getInt("alovc", 0);
    this.appIdVerCode = pref.getInt("appIdVerCode", 0);
    this.everRequestAppId = pref.getBoolean("everRequestAppId", true);
    this.supportUrl = pref.getString("ssSupportUrl", "");
    this.cachedOfferListTime = pref.getLong("cachedOfferListTime", 0);
  }

  public void saveToPreferences()
  {
    SharedPreferences.Editor editor = SPUtils.getSharedPreferences("superofferwall").edit();
    editor.putBoolean("restored", this.restored);
    editor.putInt("alovc", this.offerListVerCode);
    editor.putInt("appIdVerCode", this.appIdVerCode);
    editor.putBoolean("everRequestAppId", this.everRequestAppId);
    editor.putString("ssSupportUrl", this.supportUrl);
    editor.putLong("cachedOfferListTime", this.cachedOfferListTime);
    // apply updates the preferences in memory at once and writes to disk in the background,
    // without reporting failure.
    editor.apply();
  }

  public void setAppIdVerCode(int appIdVerCode)
  {
    this.appIdVerCode = appIdVerCode;
  }

  public void setOfferListVerCode(int offerListVerCode)
  {
    this.offerListVerCode = offerListVerCode;
  }

  public void setEverRequestAppId(boolean everRequestAppId)
  {
    this.everRequestAppId = everRequestAppId;
  }

  public void setCachedOfferListTime(long cachedOfferListTime)
  {
    this.cachedOfferListTime = cachedOfferListTime;
  }

  public void setRestored(boolean restored)
  {
    this.restored = restored;
  }

  /**
   * The instance is created on first use of this holder, so the preferences are read at that
   * moment.
   */
  public abstract static class SuperOfferwallSettingsHolder
  {
    public static final SuperOfferwallSettings instance = new SuperOfferwallSettings(null);

    public static SuperOfferwallSettings getInstance()
    {
      return instance;
    }
  }
}
