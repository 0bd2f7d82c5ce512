package me.core.app.im.util;

/**
 * First digits of United Kingdom national numbers written without the leading 0: geographic
 * (1, 2), non-geographic (3, 5, 8, 9) and mobile (7).
 */
public class UKAreaCode {
    public static final String[] UKAreaCode = {"1", "2", "3", "5", "7", "8", "9"};
}
