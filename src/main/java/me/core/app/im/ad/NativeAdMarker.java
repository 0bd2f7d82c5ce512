/*
 * Declares no methods, so implementing it adds only a type tag.
 */
package me.core.app.im.ad;

public interface NativeAdMarker {

}
