/*
 * Carries no fields or methods, so an instance can only signal by its type.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus.util;

public class FreeTryUpdateEvent {
}
