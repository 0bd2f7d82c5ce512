package me.core.app.im.phonenumberadbuy.numberpackage.campaign.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import me.syvovik.app.im.log.TZLog;

/**
 * Plays a raw-resource video silently in a loop across the whole view (the plan page's
 * background) once its surface exists; destroyVideo releases the player.
 */
public class FullScreenSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer player;
    private int videoResId;

    public FullScreenSurfaceView(Context context) {
        this(context, null);
    }

    public FullScreenSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void playVideo(int rawResId) {
        videoResId = rawResId;
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            startPlayer(getHolder());
        }
    }

    public void destroyVideo() {
        if (player != null) {
            player.release();
            player = null;
        }
        videoResId = 0;
    }

    private void startPlayer(SurfaceHolder holder) {
        if (videoResId == 0 || player != null) {
            return;
        }
        try {
            player = MediaPlayer.create(getContext(), videoResId);
            if (player == null) {
                return;
            }
            player.setDisplay(holder);
            player.setLooping(true);
            player.setVolume(0f, 0f);
            player.start();
        } catch (Exception e) {
            TZLog.e("FullScreenSurfaceView", "play video failed " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPlayer(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
