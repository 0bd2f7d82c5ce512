/*
 * Holds one set of call traffic and delay counters: bytes received and sent, a loss count, jitter
 * in milliseconds, and the largest, smallest and summed delay with its sample count. copyFrom
 * overwrites every field from another snapshot and reset sets every field back to zero, so one
 * instance can be reused from one reading to the next.
 */
package me.core.app.im.manager;

/**
 * 快照抽象
 *
 */
public class CallStatsSnapshot {
    public long bytesReceived = 0;
    public long bytesSent = 0;

    public int lossCount = 0;
    public int jitterMs = 0;

    /**
     * These four delay fields have no getters or setters and are read and written directly as
     * public fields; copyFrom and reset still cover them.
     */
    public long maxDelay = 0L;
    public long minDelay = 0L;
    public long sumDelay = 0L;
    public long sampleCount = 0L;

    /**
     * Copies each field from the argument, so a null argument throws NullPointerException on the
     * first read.
     */
    public void copyFrom(CallStatsSnapshot callStatsSnapshot) {
        lossCount = callStatsSnapshot.lossCount;
        jitterMs  = callStatsSnapshot.jitterMs;

        sampleCount = callStatsSnapshot.sampleCount;
        sumDelay = callStatsSnapshot.sumDelay;
        minDelay = callStatsSnapshot.minDelay;
        maxDelay = callStatsSnapshot.maxDelay;

        bytesSent = callStatsSnapshot.bytesSent;
        bytesReceived = callStatsSnapshot.bytesReceived;
    }

    public void reset() {
        bytesReceived = 0;
        bytesSent = 0;
        lossCount = 0;
        jitterMs = 0;
        maxDelay = 0L;
        minDelay = 0L;
        sumDelay = 0L;
        sampleCount = 0L;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public int getJitterMs() {
        return jitterMs;
    }

    public int getLossCount() {
        return lossCount;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setJitterMs(int jitterMs) {
        this.jitterMs = jitterMs;
    }

    public void setLossCount(int lossCount) {
        this.lossCount = lossCount;
    }
}
