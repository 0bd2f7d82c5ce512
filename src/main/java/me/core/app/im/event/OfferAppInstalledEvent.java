package me.core.app.im.event;

/**
 * Posted when an offer app was installed.
 */
public class OfferAppInstalledEvent {
}
