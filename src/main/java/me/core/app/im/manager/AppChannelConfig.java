/*
 * Reads channel settings from the appchannel.properties asset into static fields when the class is
 * first loaded, and reports market install and activation events through GaTracker. The static
 * initializer runs loadChannelProperties, which fills channelType, the download, update and rate
 * urls, and utm. The getters and the two report methods then read those fields. If reading fails
 * partway, fields set before the failure keep their new values and the rest stay at their defaults
 * of "" and 1.
 */
package me.core.app.im.manager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.stats.GaTracker;
import me.syvovik.app.im.log.TZLog;
import org.apache.commons.lang.exception.ExceptionUtils;

public abstract class AppChannelConfig {
  public static String downloadUrl = "";
  public static String updateUrl = "";
  public static String rateUrl = "";
  public static String utm = "";
  
  /**
   * Defaults to 1, the same fallback loadChannelProperties uses when the properties have no
   * channeltype key.
   */
  public static int channelType = 1;
  
  public static void setDownloadUrl(String url) {
    downloadUrl = url;
  }
  
  public static void setChannelType(int type) {
    channelType = type;
  }
  
  public static void setUpdateUrl(String url) {
    updateUrl = url;
  }
  
  public static void setRateUrl(String url) {
    rateUrl = url;
  }
  
  // Returns the value of the second "key=value" pair of the utm string, or the whole utm if there is none
  public static String parseChannelValue(String utm){
    String tmpUtm=null;
    if (utm != null && !utm.isEmpty()) {
      // Example: "a=x&src=store" splits into ["a=x", "src=store"]; the second pair splits into
      // ["src", "store"], giving "store".
      String[] value = utm.split("&");
      if (value.length>=2 ) {
        String[] temp = value[1].split("=");
        tmpUtm =temp.length>=2 ? temp[1] : "";
      } else {
        tmpUtm = "";
      }
      // An empty result falls back to the full utm string; this happens with a single pair or a
      // second pair that has no value after "=". Null or empty input returns null.
      tmpUtm = tmpUtm.isEmpty() ? utm : tmpUtm;
    }
    return tmpUtm;
  }
  
  public static String getRateUrl() {
    return rateUrl;
  }

  
  public static String getUpdateUrl() {
    return updateUrl;
  }
  
  static {
    // Runs on the first use of the class, so the fields are filled before any getter returns. If
    // DTApplication's instance or its assets are not usable yet, the exception is logged and the
    // defaults remain.
    initChannelConfig();
  }

  public static void initChannelConfig() {
    loadChannelProperties();
  }
  
  public static void loadChannelProperties(){
    InputStream inputStream = null;
    String channelValue;
    String downloadUrl;
    String updateUrl; 
    String rateUrl;
    try {
      inputStream = DTApplication.getInstance().getResources().getAssets().open("appchannel.properties");
      Properties props = new Properties();
      props.load(inputStream);
      
      channelValue = props.getProperty("channeltype", "1");
      // Integer.valueOf throws on a non-numeric value, which jumps to the catch and skips the url
      // and utm settings that follow.
      setChannelType(Integer.valueOf(channelValue));
      
      downloadUrl = props.getProperty("downloadurl", "");
      setDownloadUrl(downloadUrl);
      
      updateUrl = props.getProperty("updateurl", "");
      setUpdateUrl(updateUrl);
      
      rateUrl = props.getProperty("rateurl", "");
      setRateUrl(rateUrl);
      
      // utm has no setter and is assigned directly; a missing key leaves it "", which turns both
      // report methods into no-ops.
      utm = props.getProperty("utm", "");
      
      TZLog.d("AppChannelConfigMgr", "downloadUrl: " + downloadUrl + " updateUrl: " + updateUrl + " reateUrl: " + rateUrl + "channel: " + channelValue + "utm: "
          + utm);
    } catch (Exception e) {
      TZLog.e("AppChannelConfigMgr", "readAndConfigChannle exception = " + ExceptionUtils.getStackTrace(e));
    } finally {
      // Closing in finally runs on both success and failure; if open itself failed, inputStream is
      // still null and nothing is closed.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  public static void reportActivateFromMarket() {
    // Does nothing when utm is empty, that is, when the asset had no utm key or could not be read.
    if (utm != null && !utm.isEmpty()) {
      String tmpUtm = parseChannelValue(utm);
      GaTracker.getInstance().sendEvent("app_activate_from_market", tmpUtm, null, 0L);
    }
  }
  
  public static void reportDownFromMarket() {
    if (utm != null && !utm.isEmpty()) {
      // The flag is keyed by the raw utm string, while the event label is the parsed channel
      // value.
      GaTracker.getInstance().setFlag(utm, true);
      String tmpUtm = parseChannelValue(utm);
      TZLog.d("AppChannelConfigMgr", "reportDownToGA market = "+tmpUtm);
      GaTracker.getInstance().sendEvent("app_down_from_market", tmpUtm, null, 0L);
    }
  }
}
