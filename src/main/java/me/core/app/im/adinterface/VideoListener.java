/*
 * Single callback reporting whether a video is available, as a boolean.
 */
package me.core.app.im.adinterface;

public interface VideoListener {
    void onVideoAvailabilityChanged(boolean isVideoAvailable);
}
