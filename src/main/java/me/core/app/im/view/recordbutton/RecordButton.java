/*
 * A microphone button for hold-to-record voice messages, paired with a RecordView through
 * setRecordView. On a press it asks the optional listener whether to start, switches to the
 * recording look and tells RecordView; while recording, it forwards moves and the release. After
 * RecordView locks it with setLocked, touches are declined and a tap sends the recording. onDraw
 * paints a translucent ring whose width follows showVolumeShadow. resetUI returns recording,
 * locked, the ring and the icon to idle.
 */
package me.core.app.im.view.recordbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import me.elrania.app.im.core.R;

public class RecordButton extends AppCompatImageView implements View.OnTouchListener, View.OnClickListener {

    /**
     * Static, so all instances share the last value loaded by init. It is the ring width at volume
     * level 9.
     */
    public static float volumeShadowWidth;
    public Paint paint;
    public boolean recording;

    public RecordView recordView;

    //麦克风音量显示阴影宽度
    public float volumeShadow = -1;
    /**
     * Set by RecordView's slide-up lock. While it is true, onTouch returns false, so taps fall
     * through to the normal click handling and reach onClick.
     */
    public boolean locked = false;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        volumeShadowWidth = getContext().getResources().getDimension(R.dimen.chat_record_volume_shadow_width);
        paint = new Paint();
        paint.setColor(Color.parseColor("#4D008EF0"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        setOnTouchListener(this);
        setOnClickListener(this);
    }

    public interface RecordButtonListener {
        /**
         * 触摸录音按钮时回调
         *
         * @return true则开始录音，false则不开始
         */
        public boolean onTouchRecordButton();
    }

    public RecordButtonListener recordButtonListener;

    public boolean isRecording() {
        return recording;
    }

    public void setRecordButtonListener(RecordButtonListener recordButtonListener) {
        this.recordButtonListener = recordButtonListener;
    }

    /**
     * setClip walks up from this button through its parents and turns off child and padding
     * clipping, so the enlarged button and its ring can draw outside their bounds. It runs on
     * attach, because the parents exist only from then on.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setClip(this);
    }


    @Override
    public void onClick(View view) {
        // Taps reach this method while locked because onTouch declines them; in that state the tap
        // sends the locked recording.
        if (locked) {
            recordView.sendRecord();
        }
        resetUI();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the width plus half the stroke, so the ring's inner edge sits on the
        // button edge. Example: width 100 and volumeShadow 20 give radius 60, and the stroke
        // covers 50 to 70.
        if (volumeShadow > 0) {
            int x = getWidth() / 2;
            int y = getHeight() / 2;
            paint.setStrokeWidth(volumeShadow);
            canvas.drawCircle(x, y, (getWidth() + volumeShadow) / 2, paint);
        } else if (volumeShadow == 0) {
            canvas.drawCircle(0, 0, 0, paint);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (locked) return false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the listener refuses, recording stays false, so the later MOVE and UP events
                // are ignored; the event is still consumed.
                if (null != recordButtonListener && !recordButtonListener.onTouchRecordButton()) break;
                recording = true;
                setBackgroundResource(R.drawable.recv_bg_mic);
                setImageResource(R.drawable.recv_ic_mic_white);
                // recordView must be set before the first touch, because it is used here without a
                // null check.
                recordView.setVisibility(View.VISIBLE);
                recordView.onActionDown();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    recordView.onActionMove(motionEvent);
                }
                break;
            // CANCEL is handled like UP, so an interrupted gesture still ends the recording
            // through onActionUp.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    resetUI();
                    recordView.onActionUp();
                }
                break;
        }
        return true;
    }

    public void resetUI() {
        recording = false;
        locked = false;
        this.setBackground(null);
        setImageResource(R.drawable.icon_chat_voice_normal);
        volumeShadow = 0;
        invalidate();
    }

    /**
     * The recursion stops at a view that has no parent or whose parent is not a View, such as the
     * window root.
     */
    public void setClip(View v) {
        if (v.getParent() != null) {
            if (v instanceof ViewGroup) {
                ((ViewGroup) v).setClipChildren(false);
                ((ViewGroup) v).setClipToPadding(false);
            }

            if (v.getParent() instanceof View) {
                setClip((View) v.getParent());
            }
        }
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Does nothing unless recording. A locked recording is sent; an unlocked one ends as if the
     * finger had lifted.
     */
    public void stopRecording() {
        if (recording) {
            if (locked) {
                recordView.sendRecord();
            } else {
                recordView.onActionUp();
            }
            resetUI();
        }
    }

    //显示麦克风音量阴影
    public void showVolumeShadow(int volumeLevel) {
        // volumeLevel is scaled so that level 9 gives the full volumeShadowWidth; for example, a
        // width of 18 px and level 3 give a 6 px ring. Calls are ignored when not recording, so
        // they cannot bring the ring back after resetUI.
        if (recording) {
            volumeShadow = volumeLevel * volumeShadowWidth / 9;
            invalidate();
        }
    }
}
