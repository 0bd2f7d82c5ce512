package lib.im.core.base.util;

/**
 * Whether a WeChat account is bound.
 */
public class BindStates {
    public static final int WECHAT_BOUND = 1;
}
