package app.core.im.main.util;

/**
 * How an account was activated.
 */
public class AccountTypes {
    /** The activation type ActivationMessageHandler.dispatchActivateAction sends the WeChat activation message for. */
    public static final int WECHAT = 6;
}
