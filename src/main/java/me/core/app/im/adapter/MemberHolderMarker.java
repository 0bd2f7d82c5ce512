/*
 * Declares an empty abstract class with no fields or methods.
 */
package me.core.app.im.adapter;

public abstract class MemberHolderMarker {
    
}
