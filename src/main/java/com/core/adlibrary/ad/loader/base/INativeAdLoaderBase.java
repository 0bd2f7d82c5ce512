/*
 * Lets callers ask any loader how many ads it holds without knowing its concrete type.
 */
package com.core.adlibrary.ad.loader.base;

public interface INativeAdLoaderBase {
    // 获取共享缓存的广告个数
    int getCachedSize();
}
