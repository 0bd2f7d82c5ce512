package config;

/**
 * Product ids the web pages get: the main app, and builds under another package name.
 */
public class ProductIds {
    public static final int PRIMARY_PRODUCT_ID = 1;
    public static final int SECONDARY_PRODUCT_ID = 2;
}
