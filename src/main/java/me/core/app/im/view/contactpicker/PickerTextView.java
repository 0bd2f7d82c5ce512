/*
 * A chip that shows one picked name in a label, with a 1×1 EditText under it that receives
 * keyboard input. Text typed into that hidden field is moved into the linked maxEditText, which
 * then takes focus. Delete presses on the hidden field go to delKeyListener, and Enter hides the
 * soft keyboard. setHighLight and clearHighLight switch the label between a filled background with
 * white text and the theme-blue text. Without setMaxEditText, typed characters stay in the hidden
 * field.
 */
package me.core.app.im.view.contactpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;

public class PickerTextView extends FrameLayout{
	/**
	 * The name the label shows; setText keeps the two in step, and getPickerTextWidth measures it.
	 */
	public String text;
	public TextView label;
	/**
	 * The hidden 1×1 field that holds keyboard focus for this chip.
	 */
	public EditText imeEditText;
	public EditText maxEditText;
	public OnDelKeyListener delKeyListener;
	
	public TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The length check matters because imeEditText.setText("") fires this watcher again
			// with empty text; without it, that nested call would overwrite maxEditText with
			// nothing.
			if (maxEditText != null && s.length() != 0) {
				imeEditText.setText("");
				maxEditText.setText(s);
				maxEditText.requestFocus();
				imeEditText.clearFocus();
			}
		}
	};
	
	public OnKeyListener keyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter is consumed on both down and up so it never reaches the field, but the
			// keyboard is hidden only on down.
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					ToolsForAll.hideSoftInputMethod(getContext());
				}
				return true;
			}
			return false;
		}
	};
	
	public PickerTextView(Context context, String text) {
		super(context);
		// initText runs before this.text is assigned, so the label takes the text from the
		// parameter.
		initText(context, text);
		setPadding(0, 2, 0, 2);
		this.text = text;
	}
	private void initText(Context context, String text) {
		imeEditText = new PickerEditText(context);
		addView(imeEditText);
		label = new TextView(context);
		label.setSingleLine();
		label.setText(text);
		addView(label);
		// The cast works because FrameLayout.addView without params gives the child FrameLayout
		// default layout params.
		LayoutParams textViewParams = (LayoutParams) label.getLayoutParams();
		textViewParams.height = LayoutParams.WRAP_CONTENT;
		textViewParams.width = LayoutParams.WRAP_CONTENT;
		textViewParams.setMargins(3, 0, 3, 0);
		label.setLayoutParams(textViewParams);
		float textSize = DTApplication.getInstance().getResources().getDimension(R.dimen.contact_item_title_text_size);
		// The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
		// second time.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		label.setTextColor(getResources().getColor(R.color.app_theme_base_blue));
		
		LayoutParams params = (LayoutParams) imeEditText.getLayoutParams();
		// A 1×1 size keeps the field focusable for keyboard input while the label, added after it,
		// is drawn on top.
		params.height = 1;
		params.width = 1;
		params.gravity = Gravity.TOP;
		imeEditText.setLayoutParams(params);
		// These flags are ORed onto the field's existing input type rather than replacing it.
		imeEditText.setInputType(imeEditText.getInputType() | 0x800b0);
		imeEditText.addTextChangedListener(textWatcher);
		imeEditText.setOnKeyListener(keyListener);
	}
	
	/**
	 * Its connection reports deletes to the outer chip's delKeyListener, which is set through
	 * setOnDelKeyListener.
	 */
	public class PickerEditText extends EditText{
		
		public PickerEditText(Context context) {
			super(context);
		}
		
		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			return new PickerInputConnection(super.onCreateInputConnection(outAttrs), true);
		}
		
		public class PickerInputConnection extends InputConnectionWrapper {

			public PickerInputConnection(InputConnection target, boolean mutable) {
				super(target, mutable);
			}
			
			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				// Told directly, as in MaxEditText: a key event sent on would delete a second time.
				if (delKeyListener != null) {
					delKeyListener.onDelKey();
				}
				return super.deleteSurroundingText(beforeLength, afterLength);
			}
			
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				int keyCode = event.getKeyCode();
				int keyAction = event.getAction();
				// Only the down action notifies, so one press reaches the listener once.
				if (keyCode == KeyEvent.KEYCODE_DEL && keyAction == KeyEvent.ACTION_DOWN) {
					if (delKeyListener != null) {
						delKeyListener.onDelKey();
					}
				}
				return super.sendKeyEvent(event);
			}
		}
	}

	
	public void clearHighLight() {
		label.setBackground(null);
		label.setTextColor(getResources().getColor(R.color.app_theme_base_blue));
	}
	
	public View getIMEFocusView() {
		return imeEditText;
	}
	
	public int getPickerTextWidth() {
		Paint p = label.getPaint();
		Rect r = new Rect();
		p.getTextBounds(text, 0, text.length(), r);
		// text must be non-null. The result is the label paint's text bounds plus 47, so text 100
		// px wide gives 147.
		return r.width() + 47;
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * maxEditText gives up focus first so the hidden field takes it, and later deletes then go to
	 * delKeyListener.
	 */
	public void requestIMEFocus() {
		if (maxEditText != null) {
			maxEditText.clearFocus();
		}
		imeEditText.requestFocus();
	}
	
	
	public void setHighLight() {
		// clearHighLight undoes this by removing the background and restoring the theme-blue text.
		label.setBackgroundResource(R.drawable.shape_pickertext_solid);
		label.setTextColor(Color.WHITE);
	}
	
	public void setMaxEditText(EditText maxEditText) {
		this.maxEditText = maxEditText;
	}
	
	public void setOnDelKeyListener(OnDelKeyListener listener) {
		delKeyListener = listener;
	}
	
	public void setText(String text) {
		this.text = text;
		// Updates the stored text and the label together so measuring and display agree.
		label.setText(text);
	}
}
