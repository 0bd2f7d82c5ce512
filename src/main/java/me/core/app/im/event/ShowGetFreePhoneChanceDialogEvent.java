/*
 * Plain public-field holder: an int count, an isInPool flag starting false, and a string that
 * starts null.
 */
package me.core.app.im.event;

public class ShowGetFreePhoneChanceDialogEvent {
    public int freeChance;
    public boolean isInPool = false;
    public String lastExpireFreeNumber;
}
