/*
 * Captures the same HashMap of String to RtcServer type as RtcServerMapType, and also stores the
 * manager.
 */
package me.core.app.im.tpevent;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class RtcServerMapTypeCopy extends TypeToken<HashMap<String, RtcServerListManager.RtcServer>> {
  final RtcServerListManager manager;

  public RtcServerMapTypeCopy(RtcServerListManager manager) {
    this.manager = manager;
  }
}
