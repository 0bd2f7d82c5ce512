package me.core.app.im.event;

/**
 * Lets the free call policy go on to the next end-of-call ad.
 */
public class ContinueShowAd {
}
