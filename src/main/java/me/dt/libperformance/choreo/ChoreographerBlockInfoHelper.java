/*
 * Keeps snapshots of the main thread's stack keyed by a long timestamp, so that a frame later
 * found to be slow can get back the stack captured while it stalled. startDump schedules a capture
 * on the shared HandlerThread 500 ms ahead. getBlockStackInfo claims and removes the entry for a
 * key, and removeUselessStackInfo schedules that entry's removal with the same delay. The map is
 * written on the handler thread and read by the caller of getBlockStackInfo.
 */
package me.dt.libperformance.choreo;

import android.os.Looper;

import gnu.trove.TLongObjectHashMap;

import me.dt.libperformance.choreo.data.StackInfo;

/**
 * 抓取堆栈信息(单例模式)
 */
public class ChoreographerBlockInfoHelper {
    //线程的间隔符
    public static final String SEPARATOR = "\r\n";

    //延迟500毫秒抓取堆栈信息
    private long mBlockThresholdMillis = 500L;

    //记录主线程堆栈信息（blockTimeMillis=mStackInfo）
    private TLongObjectHashMap<StackInfo> stackInfoMap = new TLongObjectHashMap<>();

    public static final ChoreographerBlockInfoHelper getInstance() {
        return BlockInfoHelperHolder.INSTANCE;
    }

    public static class BlockInfoHelperHolder {
        private static final ChoreographerBlockInfoHelper INSTANCE = new ChoreographerBlockInfoHelper();

        private BlockInfoHelperHolder() {}
    }

    /**
     * 获取主线程堆栈信息详情
     * @return 堆栈信息
     */
    private String getStackTrace() {
        final StringBuilder builder = new StringBuilder();
        // The capture runs on the handler thread, so the main thread has to be looked up
        // explicitly; the trace shows what the UI thread was doing 500 ms after the capture was
        // scheduled.
        Thread thread = Looper.getMainLooper().getThread();
        StackTraceElement[] stackTrace = thread.getStackTrace();
        for (StackTraceElement s : stackTrace) {
            builder.append(s.toString()).append(SEPARATOR);
        }
        return builder.toString();
    }

    /**
     * 保存堆栈信息到 stackInfoMap
     * @param blockTimeMillis  发生nb的时间戳
     */
    private void saveStackInfoIntoMap(final long blockTimeMillis) {
        StackInfo mStackInfo = new StackInfo();
        mStackInfo.setStackInfo(getStackTrace());
        // A second capture under the same key replaces the first one.
        stackInfoMap.put(blockTimeMillis, mStackInfo);
    }

    /**
     * 获取主线程的堆栈信息
     * @param blockDurationTime nb时间
     * @param blockTimeMillis  nb发生的时间戳
     * @return 堆栈信息
     */
    public StackInfo getBlockStackInfo(final int blockDurationTime, final long blockTimeMillis) {
        if (stackInfoMap.size() > 0) {
            stackInfoMap.size();
            // This is null when the delayed capture for this key has not run yet or was already
            // removed.
            StackInfo mStackInfo = stackInfoMap.get(blockTimeMillis);
            if (mStackInfo != null) {
                mStackInfo.setThreadName("main");
                mStackInfo.setBlockDurationTime(blockDurationTime);
                // Removing the entry on read means each snapshot is handed out at most once.
                stackInfoMap.remove(blockTimeMillis);
                return mStackInfo;
            }
        }
        return null;
    }

    /**
     * stackInfoMap中存放的堆栈有的是过期废弃的，因此需要清除
     * @param blockTimeMillis 发生nb的时间戳
     */
    public void removeUselessStackInfo(final long blockTimeMillis) {
        //HandlerThread线程，延迟500毫秒清理过期的堆栈信息
        HandlerThreadHelper.getInstance().getHandler().postDelayed(new Runnable() {
            // This task is posted later than the capture for the same key and with the same delay,
            // so the removal runs after the capture rather than before it.
            @Override
            public void run() {
                //清除过期堆栈信息（blockTimeMillis）
                stackInfoMap.remove(blockTimeMillis);
            }
        }, mBlockThresholdMillis);
    }

    /**
     * HandlerThread子线程，延迟500毫秒抓取当前主线程堆栈
     * @param blockTimeMillis  发生的时间戳
     */
    public void startDump(final long blockTimeMillis) {
        //HandlerThread子线程，延迟500毫秒抓取当前主线程堆栈
        HandlerThreadHelper.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveStackInfoIntoMap(blockTimeMillis);//保存堆栈信息到 stackInfoMap
            }
        }, mBlockThresholdMillis);
    }
}
