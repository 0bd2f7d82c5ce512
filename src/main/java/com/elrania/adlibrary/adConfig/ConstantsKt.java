/*
 * Two plain-HTTP endpoint constants for the client config; nothing here chooses between them.
 */
package com.elrania.adlibrary.adConfig;

/**
 * 获取广告配置的URL地址
 */
public final class ConstantsKt {
    public static final String GET_AD_CONFIG_URL = "http://gateway.adconfig.example/config/client";
    public static final String GET_AD_CONFIG_URL_DN1 = "http://apigateway.backup.example:9230/config/client";
}
