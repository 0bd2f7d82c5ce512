package me.dt.libperformance.choreo;

import me.dt.libperformance.choreo.data.FrameCut;
import me.dt.libperformance.choreo.data.StackInfo;

/**
 * Receives ChoreographerMonitor's frame timings and main-thread block dumps.
 */
public interface FpsMonitor {
    void fpsHeartbeat(FrameCut frameCut);

    void onMainThreadBlock(StackInfo stackInfo);
}
