/*
 * Holds one static Unity Ads key; it is not final, so it can be reassigned at runtime.
 */
package com.elrania.adlibrary.config;

public class Resource {
    public static String UNITYADS_KEY = "YOUR_UNITY_ADS_GAME_ID";

}
