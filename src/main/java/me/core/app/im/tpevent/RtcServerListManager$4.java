package me.core.app.im.tpevent;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Subclassing TypeToken keeps HashMap<String, RtcServer> readable at runtime despite erasure.
 */
class RtcServerListManager$4 extends TypeToken<HashMap<String, RtcServerListManager.RtcServer>> {
  final RtcServerListManager this$0;

  public RtcServerListManager$4(RtcServerListManager manager) {
    this.this$0 = manager;
  }
}
