/*
 * A value object for one frame gap: its length in whole milliseconds and how many frame intervals
 * it covered. The Choreographer monitor builds it and passes it to FpsMonitor.fpsHeartbeat.
 */
package me.dt.libperformance.choreo.data;

public class FrameCut {
    /**
     * 两帧之间的耗时，单位毫秒
     */
    private int blockDurationTime;
    /**
     * 跳帧数
     */
    private int skippedFrames;

    /**
     * For example, a 50 ms gap arrives here as (50, 2).
     */
    public FrameCut(int blockDurationTime, int skippedFrames){
        this.blockDurationTime = blockDurationTime;
        this.skippedFrames = skippedFrames;
    }

    public int getBlockDurationTime() {
        return blockDurationTime;
    }

    public int getSkippedFrames() {
        return skippedFrames;
    }

    @Override
    public String toString() {
        return "FrameCut{" +
                "blockDurationTime=" + blockDurationTime +
                ", skippedFrames=" + skippedFrames +
                '}';
    }

    public void setBlockDurationTime(int blockDurationTime) {
        this.blockDurationTime = blockDurationTime;
    }

    public void setSkippedFrames(int skippedFrames) {
        this.skippedFrames = skippedFrames;
    }
}
