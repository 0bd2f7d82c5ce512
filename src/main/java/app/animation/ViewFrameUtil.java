package app.animation;

import android.view.View;

/**
 * 16ms 帧调度 —— 用 View.postDelayed 延迟约一帧执行 runnable。
 */
public abstract class ViewFrameUtil {

    /** 发送下一帧回调。 */
    public static void postNextFrame(View view, Runnable runnable) {
        // 16 ms is roughly one frame at 60 fps.
        view.postDelayed(runnable, 16L);
    }
}
