package constants;

/**
 * Uri prefixes.
 */
public class UriConstants {
    /** Followed by the package name, "/" and "raw/<name>" it names a raw resource. */
    public static final String RESOURCE_PREFIX = "android.resource://";
}
