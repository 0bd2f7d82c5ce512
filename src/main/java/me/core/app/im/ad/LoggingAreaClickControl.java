/*
 * Wraps NativeAdRatioControl so that ratio checks behave exactly like the parent's, while each
 * isInRatio result is logged with its inputs under the tag "AreaClickControl".
 */
package me.core.app.im.ad;

import me.syvovik.app.im.log.TZLog;

/*
 * 比例控制，并记录每次 isInRatio 的判断结果
 */
public class LoggingAreaClickControl extends NativeAdRatioControl {
   public LoggingAreaClickControl(String controlName) {
      super(controlName);
   }

   @Override
   public int getNativeAdRatio(int adPlacement, int nativeAdSize) {
      int ratio = super.getNativeAdRatio(adPlacement, nativeAdSize);
      return ratio;
   }

   @Override
   public boolean isInRatio(int number, int adPlacement) {
      boolean inRatio = super.isInRatio(number, adPlacement);
      // Logged after the parent has decided, so the log records the outcome without changing it.
      // The number argument appears as adType in the log.
      TZLog.i("AreaClickControl", "isInratio ratio= " + inRatio + " adType = " + number + " adPlacement = " + adPlacement);
      return inRatio;
   }
}
