/*
 * A mutable holder for one captured stack. The trace string is set when the capture runs, while
 * the thread name and block duration are filled in only when the capture is claimed for a slow
 * frame.
 */
package me.dt.libperformance.choreo.data;

/**
 * 保存堆栈信息
 */
public class StackInfo {
    /**
     * 线程名
     */
    private String threadName;
    /**
     * 卡顿时长
     */
    private int blockDurationTime;
    /**
     * 主线程堆栈信息
     */
    private String stackInfo;

    public int getBlockDurationTime() {
        return blockDurationTime;
    }

    public String getStackInfo() {
        return stackInfo;
    }

    /**
     * This stays null until getBlockStackInfo sets it, because the capture path sets only the
     * trace.
     */
    public String getThreadName() {
        return threadName;
    }

    @Override
    public String toString() {
        return "StackInfo{" +
                "threadName='" + threadName + '\'' +
                ", blockDurationTime=" + blockDurationTime +
                ", stackInfo='" + stackInfo + '\'' +
                '}';
    }

    public void setBlockDurationTime(int blockDurationTime) {
        this.blockDurationTime = blockDurationTime;
    }

    public void setStackInfo(String stackInfo) {
        this.stackInfo = stackInfo;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }
}
