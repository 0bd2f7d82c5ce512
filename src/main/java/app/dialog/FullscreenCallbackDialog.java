/*
 * Full-screen transparent waiting screen that shows the caller's formatted number inside a tip,
 * with the number emphasized. It animates three check boxes every 500 ms and closes on the cancel
 * button or as soon as the phone rings or goes off-hook. onCreate builds the views, starts the
 * CheckBoxCycler and registers a call-state listener. The dismiss listener stops the cycler and
 * unregisters that listener, and onStart registers it again when the dialog is shown anew.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

public class FullscreenCallbackDialog extends Dialog {

    /**
     * Both stay null until onCreate runs. They also stay null when the device returns no telephony
     * service, which the null checks in onStart and the dismiss listener cover.
     */
    private TelephonyManager telephonyManager;
    private PhoneStateListener callStateListener;

    public FullscreenCallbackDialog(Context context) {
        super(context);
    }

    /**
     * On the first show, onCreate has already registered the listener before this runs. After a
     * dismiss, which unregisters it, showing the dialog again re-registers it here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (telephonyManager != null && callStateListener != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, otherwise the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_fullscreen_callback);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        String callerWholeNumberWithCountryCode = DtAppInfo.getInstance().getCallerWholeNumber();

        String numberToShow = DtUtil.getFormatedPrivatePhoneNumber(callerWholeNumberWithCountryCode);
        String text = getContext().getString(R.string.callback_waiting_tips, numberToShow);

        SpannableString spannableString = new SpannableString(text);

        // The whole text is drawn in #F2F2F2 at about half alpha (0x7F). The number is then
        // covered with full alpha and drawn 1.5 times as large.
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#7FF2F2F2"));

        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#FFF2F2F2"));

        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);


        spannableString.setSpan(foregroundColorSpan1, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Only the first occurrence of numberToShow is styled. The formatted tip must contain it,
        // since indexOf returning -1 gives a negative start and setSpan throws.
        spannableString.setSpan(foregroundColorSpan2, text.indexOf(numberToShow), (text.indexOf(numberToShow) + numberToShow.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(relativeSizeSpan, text.indexOf(numberToShow), (text.indexOf(numberToShow) + numberToShow.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.dialog_fullscreen_callback_text)).setText(spannableString);

        findViewById(R.id.dialog_fullscreen_callback_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        final CheckBox cb1 = findViewById(R.id.dialog_fullscreen_callback_cb1);
        final CheckBox cb2 = findViewById(R.id.dialog_fullscreen_callback_cb2);
        final CheckBox cb3 = findViewById(R.id.dialog_fullscreen_callback_cb3);

        // The first tick comes after 500 ms. Each tick reposts itself, so the loop runs until the
        // dismiss listener removes message 0.
        final Handler cycler = new CheckBoxCycler(cb1, cb2, cb3);
        cycler.sendEmptyMessageDelayed(0, 500);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cycler.removeMessages(0);
                if (telephonyManager != null && callStateListener != null) {
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                }
            }
        });

        telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            callStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String number) {
                    super.onCallStateChanged(state, number);
                    // A ringing phone or an active call closes the waiting screen. dismiss also
                    // runs the listener that unregisters this callback.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        dismiss();
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        dismiss();
                    }
                }
            };
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Handler that checks the boxes left to right, one per message, and clears them all after the
     * third. That gives four states (none, box 1, boxes 1–2, boxes 1–3) before returning to none,
     * so at 500 ms per tick a full cycle takes 2 s.
     */
    public static class CheckBoxCycler extends Handler {

        public CheckBox checkBox1;
        public CheckBox checkBox2;
        public CheckBox checkBox3;

        public CheckBoxCycler(CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3) {
            this.checkBox1 = checkBox1;
            this.checkBox2 = checkBox2;
            this.checkBox3 = checkBox3;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!checkBox1.isChecked()) {
                checkBox1.setChecked(true);
            } else if (!checkBox2.isChecked()) {
                checkBox2.setChecked(true);
            } else if (!checkBox3.isChecked()) {
                checkBox3.setChecked(true);
            } else {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
            }
            sendEmptyMessageDelayed(0, 500);
        }
    }

}
