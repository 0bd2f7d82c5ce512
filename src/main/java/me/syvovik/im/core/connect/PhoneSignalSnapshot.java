/*
 * Records one mobile signal reading, stamped with the wall-clock time of construction, and reduces
 * it to a single strength value kept in dbm, which stays -1 when no SignalStrength is given.
 */
package me.syvovik.im.core.connect;

import android.telephony.SignalStrength;

public final class PhoneSignalSnapshot {
  public SignalStrength signalStrength;
  public long time;
  public int signalLevel;
  public int dbm = -1;

  public PhoneSignalSnapshot(SignalStrength signal, int signalLevel) {
    this.signalLevel = signalLevel;
    this.time = System.currentTimeMillis();
    this.signalStrength = signal;
    this.dbm = -1;
    if (this.signalStrength != null) {
      int strength;
      if (signal.isGsm()) {
        strength = signal.getGsmSignalStrength();
      } else {
        // For GSM the raw GSM strength is stored; otherwise the EVDO reading is used, e.g. CDMA
        // -90 with EVDO -80 gives -80, while CDMA -1 gives -1.
        int cdmaDbm = signal.getCdmaDbm();
        strength = signal.getEvdoDbm();
        // Without a CDMA reading the strength is reported as -1
        if (cdmaDbm == -1) {
          strength = cdmaDbm;
        }
      }
      this.dbm = strength;
    }

  }

  public final String describe() {
    return "mobile - level=" + this.signalLevel + ", strength=" + this.dbm;
  }

  public final int getSignalLevel() {
    return signalLevel;
  }

  @Override
  public String toString() {
    return "PhoneSignalSnapshot(signalLevel=" + signalLevel + ", time=" + time + ", signalStrength=" + signalStrength + ")";
  }
}
