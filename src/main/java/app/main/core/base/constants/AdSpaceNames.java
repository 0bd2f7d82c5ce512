package app.main.core.base.constants;

/**
 * Names of the ad spaces the app asks ad networks to fill.
 */
public class AdSpaceNames {
    public static final String FLURRY_NATIVE_VIDEO = "native_video";
}
