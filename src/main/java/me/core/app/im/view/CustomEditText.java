/*
 * Reports the back key to the rest of the app through the default EventBus while this field has
 * focus. It catches the key in onKeyPreIme, before an open input method consumes it.
 */
package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

import me.core.app.im.event.KeyboardBackEvent;
import me.syvovik.app.im.log.TZLog;

/**
 * 自定义EditText,用来兼容KeyEvent回退键的处理
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        TZLog.d("CustomEditText", "onKeyPreIme keyCode = "+keyCode+", event = "+event);
        // Only the key release posts the event, so one press yields one KeyboardBackEvent. Super
        // is still called, so the default pre-IME handling runs as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            KeyboardBackEvent kbEvent = new KeyboardBackEvent();
            EventBus.getDefault().post(kbEvent);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
