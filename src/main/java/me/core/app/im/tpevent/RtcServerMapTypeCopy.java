package me.core.app.im.tpevent;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Subclassing TypeToken keeps HashMap<String, RtcServer> readable at runtime despite erasure.
 */
class RtcServerMapTypeCopy extends TypeToken<HashMap<String, RtcServerListManager.RtcServer>> {
  final RtcServerListManager this$0;

  public RtcServerMapTypeCopy(RtcServerListManager manager) {
    this.this$0 = manager;
  }
}
