/*
 * Gson TypeToken whose captured type is a HashMap from String to Integer.
 */
package me.core.app.im.tpevent;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class ServerApiLevelMapType extends TypeToken<HashMap<String, Integer>> {
  ServerApiLevelCache cache;

  public ServerApiLevelMapType(ServerApiLevelCache cache) {
  }
}
