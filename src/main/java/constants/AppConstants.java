package constants;

import apptype.UrlConstants;

/**
 * Invite link parts: the default link and the path placeholders replaced per channel. No
 * override link is set.
 */
public class AppConstants {
    public static final String INVITE_PATH_ME = "me/i";
    public static final String INVITE_PATH_CN = "cn/i";
    public static final String INVITE_PATH_DEFAULT = "i";
    public static final String DEFAULT_INVITE_URL = UrlConstants.SERVER + "/" + INVITE_PATH_DEFAULT + "/";
    public static final String INVITE_URL_OVERRIDE = "";
}
