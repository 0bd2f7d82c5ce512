/*
 * Wraps an int placement set by the constructor; setPlacement can overwrite it, and getPlacement
 * returns the latest value.
 */
package me.core.app.im.event;

public class ShowRewardAdEvent {
    private int mPlacement;

    public ShowRewardAdEvent(int placement) {
        this.mPlacement = placement;
    }

    public int getPlacement() {
        return mPlacement;
    }

    public void setPlacement(int placement) {
        this.mPlacement = placement;
    }
}
