/*
 * A progress dialog that cannot be cancelled, showing a spinning image, an optional message and an
 * optional countdown in seconds. Its views are looked up in onCreate, so setMessage and
 * showCountdown do nothing until the dialog has been created. A message passed to the constructor
 * is applied there instead. setCountdown only records the value; onCreate then starts a DTTimer,
 * and each onTimer callback lowers the count and shows it. Both cancel and dismiss stop the timer,
 * and back presses go only to the Runnable given to setBackPressedAction.
 */
package me.core.app.im.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentDialog;
import androidx.activity.OnBackPressedCallback;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.util.DTTimer;

public class CustomProgressDialog extends ComponentDialog implements DTTimer.TimerListener {
    private String message;
    private TextView messageText;
    private ImageView spinnerImage;
    private DTTimer countdownTimer;
    private TextView timeText;
    private int countdownSeconds;
    private int backgroundRes;
    private Runnable backPressedAction;
    /**
     * Set by setCountdown and cleared by cancel and dismiss; onCreate reads it to decide whether
     * to show and start the countdown.
     */
    private boolean countdownRunning = false;
    public CustomProgressDialog(Context context) {
        super(context, R.style.dialog);
    }

    public CustomProgressDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.message = message;
    }


    @Override
    public void cancel(){
        super.cancel();
        countdownRunning = false;
        stopCountdown();

    }
    public void startCountdown() {
        // Stopping first means a repeated call never leaves an earlier timer running alongside the
        // new one.
        stopCountdown();
        countdownTimer = new DTTimer(1000, true, this);
        countdownTimer.start();
    }

    @Override
    public void dismiss(){
        super.dismiss();
        countdownRunning = false;
        stopCountdown();
    }
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            // Nulling the field makes onTimer ignore any callback that still arrives from the
            // stopped timer.
            countdownTimer = null;
        }
    }

    public void setCountdown(int countdown) {
        // Only stores the value; the countdown is shown and started in onCreate, which runs on the
        // first show, so this has effect only when called before that.
        countdownRunning = true;
        this.countdownSeconds = countdown;
    }

    public void setMessage(String message) {
        if(messageText != null ){
            messageText.setText(message);
        }
    }

    public void setBackPressedAction(Runnable runnable){

        this.backPressedAction = runnable;
    }


    public void showCountdown(int time) {
        if(timeText != null ){
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(String.valueOf(time));
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_progress_dialog);
        messageText = findViewById(R.id.custom_progress_display);
        spinnerImage = findViewById(R.id.custom_progress_imageview);
        timeText = findViewById(R.id.time_text);

        if (message != null)
            messageText.setText(message);

        // A zero resource id leaves the layout's own background on the spinner.
        if (backgroundRes != 0)
            spinnerImage.setBackgroundResource(backgroundRes);
        setTitle(null);
        // The dialog is not cancellable, so back does not close it; the callback below decides
        // what back does and does nothing when no action was set.
        setCancelable(false);
        setOnCancelListener(null);


        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 在这里处理返回键事件，可以执行自定义操作
                if(backPressedAction != null)
                    backPressedAction.run();
            }
        });
        if (countdownRunning)
        {
            showCountdown(countdownSeconds);
            startCountdown();
        }



    }

    @Override
    public void onTimer(DTTimer timer) {
        if(countdownTimer != null) {

            // Example: starting at 3, the ticks show 2 and then 1, and the third tick reaches 0
            // and stops the timer without updating the text, so 1 stays displayed.
            countdownSeconds -= 1;
            if (countdownSeconds == 0) {
                stopCountdown();
                return;
            }
            showCountdown( countdownSeconds);
        }
    }

    @Override
    public void show() {
        // The first show runs onCreate, so spinnerImage is assigned before the animation below
        // uses it.
        super.show();
        // Rotates about the image centre (half its own width and height); a repeat count of -1 is
        // Animation.INFINITE, so it keeps spinning.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatCount(-1);//设置重复次数
        rotateAnimation.setDuration(2000);//设置动画持续时间
        spinnerImage.setAnimation(rotateAnimation);
        spinnerImage.startAnimation(rotateAnimation);
    }
}
