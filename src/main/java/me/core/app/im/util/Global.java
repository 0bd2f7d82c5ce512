package me.core.app.im.util;

/**
 * App-wide values: screen metrics (set by DTActivity), the screen type in front, network
 * timeouts and size limits.
 */
public class Global {
    public static int WidthPixels;
    public static int HeightPixels;
    public static float ScaledDensity;
    /** A DTActivityType value of the screen in front. */
    public static me.core.app.im.datatype.enums.DTActivityType CurActivityType;
    public static int ServerResponseHowToGetCode;
    public static byte[] userPhoto;

    /** Connection timeouts in milliseconds. */
    public static final int TimeOut = 30000;
    public static final int TimeOutSmall = 10000;
    public static final long SIZE_1M = 1024 * 1024;
    public static final long VideoMaxSize = 20 * SIZE_1M;
    public static final float SmsChatOfferBarMinCredits = 10f;
    public static final String URL_AUTHORITY = android.net.Uri.parse(apptype.UrlConstants.SERVER).getAuthority();
}
