/*
 * Global mutable test flag, false unless other code assigns it.
 */
package com.core.adlibrary.ad.tool;

public class TestConfig {
    public static boolean isTest = false;
}
