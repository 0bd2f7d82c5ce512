/*
 * Integer codes for ad view types; the value 4 is not assigned here.
 */
package com.core.adlibrary.ad.loader.base;

public interface INativeAdViewProducer {
    int TYPE_BANNER = 1;
    int TYPE_LOADING = 2;
    int TYPE_INTERSTIAL = 3;
    int TYPE_BANNER_LUCKY_BOX = 5;
    int TYPE_INS_SDK = 6;

}
