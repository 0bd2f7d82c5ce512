package app.core.im.main.util;

/**
 * How an account was activated.
 */
public class AccountTypes {
    public static final int WECHAT = 6;
}
