package me.core.app.im.tpevent;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Subclassing TypeToken keeps HashMap<String, Integer> readable at runtime despite erasure.
 */
class ServerApiLevelCache$3 extends TypeToken<HashMap<String, Integer>> {
  ServerApiLevelCache this$0;

  public ServerApiLevelCache$3(ServerApiLevelCache cache) {
  }
}
