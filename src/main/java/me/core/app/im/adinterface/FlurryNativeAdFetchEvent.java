package me.core.app.im.adinterface;

/**
 * flurry native fetchad callback
 */
public class FlurryNativeAdFetchEvent {
}
