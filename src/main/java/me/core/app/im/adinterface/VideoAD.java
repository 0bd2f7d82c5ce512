/*
 * A video ad wrapper built on ADCom that reports availability changes to a VideoListener.
 */
package me.core.app.im.adinterface;

public interface VideoAD extends ADCom {
    void setVideoListener(VideoListener videoListener);
}
