/*
 * Marker type with no methods; listener interfaces such as FNNativeAdLoaderForCacheListener extend
 * it.
 */
package com.core.adlibrary.ad.loader.base;

public interface INativeAdLoaderListenerBase {

}
