/*
 * Event type with no fields and only a no-argument constructor.
 */
package me.core.app.im.phonenumberadbuy.util;

public class NumberPackageGuideRefreshEvent {
    public NumberPackageGuideRefreshEvent() {
    }
}
