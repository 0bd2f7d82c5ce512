/*
 * An EditText that sizes itself to fit its text and reports delete presses to an OnDelKeyListener.
 * onMeasure measures the current text with the widget's Paint unless the parent gives an exact
 * size. The input connection wrapper calls the listener on each DEL key-down and on each
 * deleteSurroundingText, then passes the call on so the deletion still happens.
 */
package me.core.app.im.view.contactpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class MaxEditText extends EditText {
	
	/**
	 * Optional; it is checked for null before each call, so without a listener deletes pass
	 * through silently.
	 */
	public OnDelKeyListener mOnDelKeyListener;

	public MaxEditText(Context context) {
		super(context);
	}

	public MaxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Wraps the keyboard's connection so deletes from a soft keyboard, key events or
		// deleteSurroundingText, reach the delete listener.
		return new MaxEditTextInputConnection(super.onCreateInputConnection(outAttrs), true);
	}
	
	@TargetApi(16)
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthmode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightmode = MeasureSpec.getMode(heightMeasureSpec);
		
		
		// Width is the text's bounds plus 10. For example, text 60 px wide with a minimum width of
		// 40 measures 70. Empty text measures 10, which is then raised to the minimum width.
		int measureWidth = getTextWidth() + 10;
		int measureHeight;
		
		int minimumWidth = getMinWidth();
		if (widthmode != MeasureSpec.EXACTLY) {
			measureWidth = measureWidth < minimumWidth? minimumWidth : measureWidth;
		}else {
			measureWidth = width;
		}
		
		// Height comes from a fixed sample string, so it does not change with what is typed and
		// stays the same when the field is empty.
		if (heightmode != MeasureSpec.EXACTLY) {
			measureHeight = getTextHeight() + 4;
		}else {
			measureHeight = height;
		}
		
		setMeasuredDimension(measureWidth, measureHeight);
	}

	private int getTextHeight() {
		Paint p = getPaint();
		Rect r = new Rect();
		// Measures five fixed characters rather than the current text, giving a height that is
		// independent of the field's contents.
		p.getTextBounds("jfL\u53ee\u549a", 0, 5, r);
		
	    return r.height();
	}

	private int getTextWidth() {
		String text = getText().toString();
		
		Paint p = getPaint();
		Rect r = new Rect();
		// getTextBounds gives the tight ink bounds of the text, not its advance width.
		p.getTextBounds(text, 0, text.length(), r);
		
		return r.width();
	}
	
	public void setOnDelKeyListener(OnDelKeyListener listener) {
		mOnDelKeyListener = listener;
	}
	
	public class MaxEditTextInputConnection extends InputConnectionWrapper{

		public MaxEditTextInputConnection(InputConnection target,
				boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// The listener is told directly: a delete key event sent on would reach the field and
			// delete a second character.
			if (mOnDelKeyListener != null) {
				mOnDelKeyListener.onDelKey();
			}
			// After the listener runs, the deletion is passed to the wrapped connection.
			return super.deleteSurroundingText(beforeLength, afterLength);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			int keyCode = event.getKeyCode();
			int keyAction = event.getAction();
			// Only ACTION_DOWN counts, so a press that sends down and up notifies once; the event
			// is still forwarded either way.
			if (keyCode == KeyEvent.KEYCODE_DEL && keyAction == KeyEvent.ACTION_DOWN) {
				if (mOnDelKeyListener != null) {
					mOnDelKeyListener.onDelKey();
				}
			}
			return super.sendKeyEvent(event);
		}
	}	
}
