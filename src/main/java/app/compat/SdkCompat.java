/*
 * Chooses random and time sources by the Android SDK level, read once by reflection when Version
 * first loads. From level 34 createRandom returns a ThreadLocalRandomSource, otherwise the
 * superclass result. From level 26 getTimeSource returns PlatformTimeSource, otherwise
 * FallbackTimeSource.
 */
package app.compat;

import kotlin.random.Random;

import random.ThreadLocalRandomSource;
import throwable.compat.CompatSuppressor;

public class SdkCompat extends CompatSuppressor {  
  @Override
  public Random createRandom() {
    if (isSdkAtLeast(34)) {
      return new ThreadLocalRandomSource();
    }
    return super.createRandom();
  }
  
  @Override
  public kotlin.time.TimeSource getTimeSource() {
    if (isSdkAtLeast(26)) {
      return new PlatformTimeSource();
    }
    return new FallbackTimeSource();
  }
  
  // An unknown SDK version counts as new enough
  public final boolean isSdkAtLeast(int targetVersion) {
    Integer sdkInt = Version.SDK_INT;
    return sdkInt == null || sdkInt >= targetVersion;
  }
  
  public static final class Version {
    public static final Version INSTANCE = new Version();
    public static final Integer SDK_INT;
    
    static {
      Integer resolved = null;
      
      try {
        // Reflection lets this class load off Android; any Throwable, such as a missing class or
        // field, leaves the level null.
        Class<?> buildVersionClass = Class.forName("android.os.Build$VERSION");
        Object value = buildVersionClass.getField("SDK_INT").get(null);
        resolved = value instanceof Integer ? (Integer) value : null;
      } catch (Throwable t) {
        resolved = null;
      }
      
      // A level of zero or below is treated like an unreadable one.
      if (resolved != null && resolved <= 0) {
        resolved = null;
      }
      
      SDK_INT = resolved;
    }
  }
}
