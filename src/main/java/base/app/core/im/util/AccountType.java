package base.app.core.im.util;

/**
 * How an account was activated; NOT_BOUND when no phone, email or social account is bound.
 */
public class AccountType {
    public static final int NOT_BOUND = 0;
}
