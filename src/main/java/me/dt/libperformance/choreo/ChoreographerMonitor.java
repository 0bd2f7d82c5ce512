/*
 * Measures UI rendering by re-registering itself as a Choreographer frame callback on every frame
 * and comparing each frame's timestamp with the one before it. For each gap it sends the duration
 * in milliseconds and the number of skipped 16.6 ms intervals to an optional FpsMonitor. When
 * stack tracking is on, every frame schedules a delayed stack capture keyed by its frame time. The
 * next frame then either claims that capture, if the gap was above blockDurationTimeThreshold, or
 * schedules it for removal. The setters return this so they can be chained after newInstance.
 */
package me.dt.libperformance.choreo;

import android.view.Choreographer;

import me.dt.libperformance.choreo.data.FrameCut;
import me.dt.libperformance.choreo.data.StackInfo;

/**
 * 卡顿监控机制 - Choreographer监控
 * 通过 Choreographer.FrameCallback 类利用 Choreographer#postFrameCallback接口来
 * 监听每一帧的回调，计算两帧时间差及跳帧数，以反映应用程序的 UI 渲染性能。
 *
 * 1、以60fps计，每一帧的间隔时间约为 16.6ms。
 * 2、如果两帧的时间差大于上面的值，我们就认为掉帧了。
 */
public class ChoreographerMonitor implements Choreographer.FrameCallback {

    public static final String TAG = "ChoreographerMonitor";

    private static final float deviceRefreshRateMs = 16.6F;//每帧间隔,单位ms
    private long lastFrameTimeNanos = 0;//上一帧时间,单位纳秒
    private long currentFrameTimeNanos = 0;//当前帧时间,单位纳秒

    //是否追踪堆栈信息
    private boolean isTrackBlockStackInfo = true;
    //阻塞时间阈值，超过该阈值抓取堆栈信息
    private int blockDurationTimeThreshold = 800;//单位毫秒

    //fps监控器
    private FpsMonitor fpsMonitor;

    //私有构造方法，只能通过newInstance创建ChoreographerMonitor对象
    private ChoreographerMonitor(){

    }

    public static ChoreographerMonitor newInstance() {
        return new ChoreographerMonitor();
    }

    /**
     * 添加fps监控器
     */
    public ChoreographerMonitor addFpsMonitor(FpsMonitor fpsMonitor) {
        this.fpsMonitor = fpsMonitor;
        return this;
    }

    /**
     * 设置阻塞时间阈值，超过该阈值抓取堆栈信息
     * @blockDurationTimeThreshold 阻塞时间阈值，单位毫秒
     */
    public ChoreographerMonitor setBlockDurationTimeThreshold(int blockDurationTimeThreshold){
        // A threshold below the helper's 500 ms capture delay lets a block be detected before its
        // capture exists, and in that case nothing is reported.
        this.blockDurationTimeThreshold = blockDurationTimeThreshold;
        return this;
    }

    /**
     * 是否追踪堆栈信息
     */
    public ChoreographerMonitor isTrackBlockStackInfo(boolean isTrackBlockStackInfo){
        this.isTrackBlockStackInfo = isTrackBlockStackInfo;
        return this;
    }

    /**
     * 在每一帧刷新的时候会调用到此回调函数，用于上报帧耗时以及卡顿监控
     *
     * @frameTimeNanos 当前帧时间, 单位纳秒
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        currentFrameTimeNanos = frameTimeNanos;

        // The capture is scheduled at the start of every frame, before it is known whether the
        // frame will be slow. The key is the frame time in nanoseconds, which the next frame
        // passes back as lastFrameTimeNanos.
        trackStackInfo(currentFrameTimeNanos);

        // On the first callback lastFrameTimeNanos is still 0, so no gap is measured.
        if (lastFrameTimeNanos > 0){

            //两帧的时间差(单位毫秒)
            int blockDurationTime = (int) ((currentFrameTimeNanos - lastFrameTimeNanos)/1e6f);

            //丢帧数量
            int skippedFrames = calculateSkipFrameCount(lastFrameTimeNanos,currentFrameTimeNanos, deviceRefreshRateMs);

            // blockDurationTime is truncated while the skip count uses the rounded gap; for
            // example, 33.9 ms gives 33 here but 34 in calculateSkipFrameCount.
            if (fpsMonitor != null){
                fpsMonitor.fpsHeartbeat(new FrameCut(blockDurationTime, skippedFrames));
            }

            //处理堆栈信息
            handleStackInfo(blockDurationTime > blockDurationTimeThreshold, blockDurationTime, lastFrameTimeNanos);
        }
        // This is updated only after handleStackInfo, so the lookup and removal use the previous
        // frame's key, whose capture has had time to run.
        lastFrameTimeNanos = currentFrameTimeNanos;

        //递归,监听下一帧
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * 计算跳帧数
     * @lastFrameTimeNanos 上帧时间
     * @currentFrameTimeNanos 当前帧时间
     * @deviceRefreshRateMs 每帧间隔,单位ms
     * @return 跳帧数量
     */
    private int calculateSkipFrameCount(final long lastFrameTimeNanos, final long currentFrameTimeNanos, float deviceRefreshRateMs) {
        //两帧时间差
        long timeDiffMs = Math.round((currentFrameTimeNanos - lastFrameTimeNanos) / 1e6f);

        //每帧间隔取整
        long deviceRefreshRateMsTemp = Math.round(deviceRefreshRateMs);

        //计算跳帧数
        int skipFrameCount = 0;

        //当前两帧时间差大于 deviceRefreshRateMs ,视为丢帧了,
        if (timeDiffMs > deviceRefreshRateMsTemp) {

            //计算跳帧规则 跳帧数(向下取整) = 两帧时间差(ms) / 每帧间隔（ms）
            skipFrameCount = (int) (timeDiffMs / deviceRefreshRateMsTemp);
        }

        // For example, a 50 ms gap against the rounded interval of 17 gives 50 / 17 = 2 skipped
        // frames, while a 16.6 ms gap rounds to 17, which is not above 17, so the result is 0.
        return skipFrameCount;
    }

    /**
     * 处理堆栈信息
     * @param isBlock 是否阻塞
     * @param blockDurationTime 阻塞时间
     * @param blockTimeMillis 时间戳
     */
    private void handleStackInfo(final boolean isBlock, final int blockDurationTime, final long blockTimeMillis) {
        //调用者关闭堆栈追踪时无需处理
        if (isTrackBlockStackInfo){

            //如果当前doFrame发生耗时，取出发生耗时时间段内的主线程堆栈信息
            if (isBlock) {
                //说明异常耗时，那么我们来获取异常堆栈
                StackInfo mStackInfo = ChoreographerBlockInfoHelper.getInstance().getBlockStackInfo(blockDurationTime, blockTimeMillis);
                // A slow frame whose capture is missing reaches no one.
                if (mStackInfo != null && fpsMonitor != null){
                    fpsMonitor.onMainThreadBlock(mStackInfo);
                }
            } else {
                //没有耗时，那么我们需要删除堆栈集合中过期的堆栈信息。
                ChoreographerBlockInfoHelper.getInstance().removeUselessStackInfo(blockTimeMillis);
            }
        }
    }

    /**
     * HandlerThread子线程，延迟500毫秒抓取当前主线程堆栈
     * @param blockTimeMillis  发生的时间戳
     */
    private void trackStackInfo(final long blockTimeMillis) {
        //调用者关闭堆栈追踪时无需抓取
        if (isTrackBlockStackInfo){
            //HandlerThread子线程，延迟500毫秒抓取当前主线程堆栈
            ChoreographerBlockInfoHelper.getInstance().startDump(blockTimeMillis);
        }
    }
}
