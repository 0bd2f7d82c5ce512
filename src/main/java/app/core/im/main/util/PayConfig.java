package app.core.im.main.util;

/**
 * The public key the card photo is encrypted with before upload. No payment provider is
 * configured here, so there is none.
 */
public class PayConfig {
    public static final String PUBLIC_KEY = "";
}
