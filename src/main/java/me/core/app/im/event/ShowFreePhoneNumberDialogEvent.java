/*
 * Carries one public int area code field, which is 0 unless a caller assigns it.
 */
package me.core.app.im.event;

public class ShowFreePhoneNumberDialogEvent {
    public int areaCode = 0;
}
