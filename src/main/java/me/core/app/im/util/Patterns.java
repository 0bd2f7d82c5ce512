package me.core.app.im.util;

import java.util.regex.Pattern;

/** Web address patterns for link previews. */
public class Patterns {
    /** A web address as Android recognises one, with or without a scheme. */
    public static final Pattern WEB_URL = android.util.Patterns.WEB_URL;

    /** Any address with an http, https or ftp scheme, whatever its host. */
    public static final Pattern DT_WEB_URL = Pattern.compile("(?i)(https?|ftp)://[^\\s/$.?#][^\\s]*");
}
