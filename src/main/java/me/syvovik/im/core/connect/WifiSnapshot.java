/*
 * Holds one Wi-Fi reading (its network name, level and strength), stamped with the wall-clock time
 * at construction; describe gives a short line without the name or time, while toString lists
 * every field.
 */
package me.syvovik.im.core.connect;

public final class WifiSnapshot {
  public String ssid;
  public int signalLevel;
  public long time;
  public int signalStrength;

  public WifiSnapshot(String ssid, int signalLevel, int signalStrength) {
    this.ssid = ssid;
    this.signalLevel = signalLevel;
    this.time = System.currentTimeMillis();
    this.signalStrength = signalStrength;
  }

  public final String describe() {
    return "wifi - level=" + this.signalLevel + ", strength=" + this.signalStrength;
  }

  public final int getSignalLevel() {
    return this.signalLevel;
  }

  @Override
  public String toString() {
    return "WifiSnapshot(ssid=" + ssid + ", signalLevel=" + signalLevel + ", time=" + time + ", signalStrength=" + signalStrength + ")";
  }
}
