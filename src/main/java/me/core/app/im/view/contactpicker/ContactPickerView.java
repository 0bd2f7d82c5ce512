/*
 * A chip-style recipient field. A FlowLayout inside a ScrollView holds PickerTextView chips, and
 * chip insertion keeps the MaxEditText as its last child; a hint shows when there are no chips and
 * no text. Typed phone numbers or e-mails are committed by a separator or the Enter or comma key:
 * addText() clears the editor and hands the text to OnContactAddListener, while chips themselves
 * are created through addContact and tracked in contactMap. On an empty editor the delete key
 * first highlights the last chip and then deletes it, notifying OnContactDelListener. In SMS mode,
 * all-digit input can trigger a timed country-code tip popup driven by stored usage counters.
 */
package me.core.app.im.view.contactpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.EmailUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.SharedPreferenceUtilSMSTips;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.UKAreaCode;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class ContactPickerView extends LinearLayout
{

    public MaxEditText editText;
    public FlowLayout flowLayout;
    /**
     * Values are stored with the trailing comma that addText(id, name) appends, e.g. "Ann,".
     */
    public HashMap contactMap = new HashMap();// key:contactid value:contact
    // name
    public PickerTextView highlightedItem;
    /**
     * Starts as null; every check compares against HIGHLIGHT, so null behaves like NORMAL.
     */
    public PickerStatus status;
    /**
     * Snapshot of the text before each edit, taken in beforeTextChanged and compared in
     * onTextChanged.
     */
    public String lastText;
    public ScrollView scrollView;
    public OnContactAddListener contactAddListener;
    public OnContactDelListener contactDelListener;
    public PickerTextWatcher textChangeListener;
    public TextView hintText;
    public boolean fromSmsView = false;
	public Context context = null;
	public boolean autoAddEnabled = true;
    public boolean filterEmail = false;
    public boolean pickerEnabled = true;
    
    public ContactPickerView(Context context)
    {
        super(context);
        initView(context);
    }

    public ContactPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public enum PickerStatus
    {
        NORMAL, HIGHLIGHT
    }

    public interface OnContactDelListener
    {
        public void onContactDeleted(String contactID, String contactName);
    }

    public interface OnContactAddListener
    {
        public void onContactAdded(String contact);
    }
    
    public interface PickerTextWatcher
    {
        public void onTextChanged(String string);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.contact_picker_view, this);
		this.context = context;
        editText = (MaxEditText) findViewById(R.id.et_text);
        flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        hintText = (TextView) findViewById(R.id.tv_hint);
        editText.addTextChangedListener(textWatcher);
        editText.setOnDelKeyListener(delKeyListener);
        editText.setOnKeyListener(keyListener);
        editText.setOnFocusChangeListener(focusListener);
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        // The cursor stays hidden until the user types or taps the input area.
        editText.setCursorVisible(false);
        editText.requestFocus();
		
    }

    public TextWatcher textWatcher = new TextWatcher()
    {
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Any edit while a chip is highlighted cancels the highlight, so typing never deletes
            // a chip.
            lastText = s.toString();
            editText.setCursorVisible(true);
            if (status == PickerStatus.HIGHLIGHT)
            {
                clearHighLight();
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
			String content = s.toString();
			if (content.length() == 0) {
                lastText = "";
            }
			// a separator typed after a phone number or e-mail commits it as a contact
			if(autoAddEnabled)
			{
                // Only growth is examined. For example, lastText "5551234" becoming "5551234 "
                // leaves content " " once lastText is removed, and the number is committed through
                // addText().
                if (s.length() > lastText.length())
                {
                    boolean containSpace;
                    boolean containComma;
                    containSpace = lastText.lastIndexOf(" ") != lastText.length() - 1 ? true : false;
                    containComma = (lastText.lastIndexOf(",") != lastText.length() - 1 || lastText.lastIndexOf("，") != lastText.length() - 1) ? true : false;
                    if (lastText.length() != 0 && (containSpace || containComma))
                    {
						content = content.replace(lastText, "");
						if(content.equals(" ") || content.equals(",") || content.equals("，"))
						{
							if(PhoneNumberUtils.isStringLikePhone(lastText))
							{
								addText();
								return;
							}
							if (filterEmail && EmailUtil.isValidateEmail(lastText))
                            {
                                addText();
                                return;
                            }
						}
                    }
                }
			}

			// The watcher gets the text without spaces or either comma form, e.g. "555, 12"
			// becomes "55512".
			if (content.length() <= 0 || !content.equals(lastText))
            {
                if (textChangeListener != null)
                {
                    String strippedText = s.toString().replaceAll("[,， ]", "");
                    textChangeListener.onTextChanged(strippedText);
                }
                String wholeString = editText.getText().toString().trim();
                TZLog.d("ContactPickerView", "oldtext:" + lastText + " currentText:" + content + " wholeString:" + wholeString);
                // An empty string also counts as all digits here, but it matches none of the
                // length checks in ShowSMSTipsRegular.
                boolean Nonumber = false;
                for (int i = 0; i < wholeString.length(); i++) {
                	if (!Character.isDigit(wholeString.charAt(i))) {
                    	Nonumber = true;
                    	break;
                	}
                }
                if (fromSmsView && Nonumber == false)
                {
                	ShowSMSTipsRegular(wholeString);
                }
            }
        }

        public void afterTextChanged(Editable s)
        {
            // Hides the hint on any text; when the text is empty, showHintText still shows it only
            // if there are no chips.
            if (s.length() > 0 && hintText.getVisibility() == View.VISIBLE)
            {
                hintText.setVisibility(View.GONE);
            }
            else if (s.length() == 0)
            {
                showHintText();
            }
        }
        
    };

    public OnDelKeyListener delKeyListener = new OnDelKeyListener()
    {

        @Override
        public void onDelKey()
        {
            // More than one child means at least one chip besides the editor. A delete on an empty
            // editor highlights the last chip at index count - 2, and the next delete removes it.
            if (flowLayout.getChildCount() > 1)
            {
                if (status == PickerStatus.HIGHLIGHT)
                {
                    deleteHighLight();
                }
                else if (editText.getText().length() == 0)
                {
                    setHighLight(flowLayout.getChildCount() - 2);
                }
            }
        }
    };

    public OnKeyListener keyListener = new OnKeyListener()
    {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
			// Enter or comma on key-up commits a phone-like or (when filtering e-mail) valid
			// e-mail entry. The keyboard is hidden in every case, and returning false lets the key
			// event continue to the editor.
			if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_COMMA) && event.getAction() == KeyEvent.ACTION_UP)
            {
				String wholeString = editText.getText().toString().trim();
                if (PhoneNumberUtils.isStringLikePhone(wholeString) || (filterEmail && EmailUtil.isValidateEmail(wholeString)))
                {
					if(autoAddEnabled){
                        addText();
                        editText.setCursorVisible(false);
                    }
                }
				ToolsForAll.hideSoftInputMethod(getContext());
				showHintText();
            }
            return false;
        }
    };

	/**
	 * Removes both ASCII and full-width commas. If anything is left, it clears the editor and
	 * passes the text to the listener, e.g. "555,123" becomes "555123". No chip is created here.
	 */
	private void addText() {
		String name = editText.getText().toString().trim();
		if(name.length()!= 0){
			name = name.replaceAll("[,，]", "");
			if(name.length()!=0)
			{
				editText.setText("");
				if(contactAddListener != null)
				{
					contactAddListener.onContactAdded(name);
				}
			}
		}
	}

    /**
     * Tapping a chip discards typed text, highlights that chip, and keeps focus and the keyboard
     * on the editor so a delete key can remove it.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            if (editText.getText().length() != 0)
            {
                editText.setText("");
            }
            PickerTextView item = (PickerTextView) v;
            setHighLight(item);
            editText.requestFocus();
            ToolsForAll.showSoftInputMethod(getContext(), editText);
            item.setMaxEditText(editText);
        }
    };

    public OnFocusChangeListener focusListener = new OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
                showHintText();
        }
    };

    /**
     * Removes only the first child tagged with this id and returns at once, so the index shift
     * after removal does not matter.
     */
    private void removePickerText(String contactID)
    {
        int count = flowLayout.getChildCount();
        for (int k = 0; k < count; ++k)
        {
            View view = flowLayout.getChildAt(k);
            Object tag = view.getTag();
            if (contactID.equals(tag))
            {
                flowLayout.removeView(view);
                if (status == PickerStatus.HIGHLIGHT && view == highlightedItem)
                {
					ToolsForAll.hideSoftInputMethod(getContext());
                    status = PickerStatus.NORMAL;
                    highlightedItem = null;
                }
                return;
            }
        }
    }

    /**
     * Resets status but keeps the highlightedItem reference on purpose.
     */
    private void clearHighLight()
    {
        if (highlightedItem == null)
        {
            return;
        }
        highlightedItem.clearHighLight();
        status = PickerStatus.NORMAL;
        editText.setCursorVisible(true);
        editText.requestFocus();
    }

    /**
     * Only ever shows the hint; hiding is done in afterTextChanged and addText(id, name).
     */
    private void showHintText()
    {
        if (flowLayout.getChildCount() <= 1 && editText.getText().length() == 0)
        {
            hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * clearHighLight runs first to restore the NORMAL state. The still-referenced chip is then
     * removed, reported with its tag and text if it has an id, and dropped from contactMap.
     */
    private void deleteHighLight()
    {
        clearHighLight();
        flowLayout.removeView(highlightedItem);
        if (contactDelListener != null)
        {
            Object tag = highlightedItem.getTag();
            if (tag != null)
            {
                contactDelListener.onContactDeleted((String) tag, highlightedItem.getText());
            }
        }
        if (highlightedItem.getTag() != null)
            contactMap.remove(highlightedItem.getTag());
        highlightedItem = null;
        showHintText();
    }

    private void setHighLight(int index)
    {
        PickerTextView item = (PickerTextView) flowLayout.getChildAt(index);
        setHighLight(item);
    }

    /**
     * Tapping the already highlighted chip is a no-op; otherwise the previous highlight is cleared
     * so only one chip is highlighted at a time.
     */
    private void setHighLight(PickerTextView item)
    {
        if (status == PickerStatus.HIGHLIGHT)
        {
            if (item == highlightedItem)
            {
                return;
            }
            else
            {
                highlightedItem.clearHighLight();
            }
        }
        item.setHighLight();
        highlightedItem = item;
        status = PickerStatus.HIGHLIGHT;
        editText.setCursorVisible(false);
    }

    public void setHintColor(int color)
    {
        hintText.setHintTextColor(color);
    }

    public void setHint(String hint)
    {
        hintText.setHint(hint);
    }

    public void scrollToEnd()
    {
        // Content height minus viewport height gives the maximum scroll, less 10 scaled units. For
        // example, 300 - 200 with density 2 scrolls to 80.
        int offset = flowLayout.getMeasuredHeight() - scrollView.getHeight();
        if (offset > 0)
        {
            scrollView.scrollTo(0, offset - (int) (Global.ScaledDensity * 10));
        }
    }

    public void setOnContactAddListener(OnContactAddListener listener)
    {
        contactAddListener = listener;
    }

    public void setOnContactDelListener(OnContactDelListener listener)
    {
        contactDelListener = listener;
    }

    public void setPickerTextWatcher(PickerTextWatcher listener)
    {
        textChangeListener = listener;
    }

    public void setEditBoxEmpty()
    {
        editText.setText("");
        showHintText();
    }

    /**
     * Also dismisses any tip popup and stops its timer through onFinish.
     */
    public void resetStatus()
    {
        if (editText.getText().length() == 0)
        {
            editText.setCursorVisible(false);
            showHintText();
        }
        onFinish();
    }

    
    /**
     * Drops focus and any half-typed text before the chip is inserted.
     */
    public void addContact(String contact, String name)
    {
        if (editText.getText().length() != 0)
        {
            editText.setText("");
            editText.clearFocus();
            editText.setCursorVisible(false);
        }
        addText(contact, name);
    }
    
    /**
     * Only ids tracked in contactMap can be removed this way, so chips added with a null id stay.
     */
    public void removeContact(String contact)
    {
        if (contactMap.containsKey(contact))
        {
            contactMap.remove(contact);
            removePickerText(contact);
        }
        showHintText();
    }
    
    /**
     * A null name is ignored. An id already in contactMap has its old chip removed unless the
     * stored value equals name with its trailing comma. Chips with a null id are not tracked in contactMap.
     */
    private void addText(String id, String name)
    {
        if (name == null)
            return;
        if (id != null)
        {
            if (contactMap.containsKey(id))
            {
                if ((name + ",").equals(contactMap.get(id)))
                {
                    return;
                }
                else
                {
                    removePickerText(id);
                }
            }
        }
        // Example: addText("42", "Ann") shows and stores "Ann,"; a second call with "Ann" returns
        // early, while "Bob" replaces the old chip.
        name += ",";

        PickerTextView item = new PickerTextView(getContext(), name);
        item.setTag(id);
        // Inserting before the last child keeps the editor after every chip.
        flowLayout.addView(item, flowLayout.getChildCount() - 1);
        item.setOnClickListener(itemClickListener);
        item.setOnDelKeyListener(delKeyListener);
        if (id != null)
        {
            contactMap.put(id, name);
        }

        if (hintText.getVisibility() == View.VISIBLE)
        {
            hintText.setVisibility(View.GONE);
        }

    }

    public void clearContacts()
    {
        contactMap.clear();
        // removeAllViews also removes the editor, so it must be added back as the only child.
        flowLayout.removeAllViews();
        flowLayout.addView(editText);
        editText.setText("");
    }

	public void setIsFromSMSView(boolean isSMS) {
		fromSmsView = isSMS;
	}
	
	public MaxEditText getEtText() {
		return editText;
	}
	public void setInputMethodActionListener(TextView.OnEditorActionListener listener) {
		if(listener!= null){
			if(editText!= null){
				editText.setOnEditorActionListener(listener);
			}
		}
	}
	public void setAutoAddEnable(boolean autoAddEnabled) {
		this.autoAddEnabled = autoAddEnabled;
	}
	public void setmFilterEmail(boolean filterEmail) {
        this.filterEmail = filterEmail;
    }
    
	/**
	 * The tap area runs from the editor's scroll-adjusted top-left corner to this view's
	 * bottom-right. A tap-up inside it clears any highlight, focuses the editor, shows the
	 * keyboard and puts the cursor at the end. Returning false never steals events from the
	 * children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent evt) {
		Rect inputRect = new Rect();
		inputRect.left = editText.getLeft();
		inputRect.top = editText.getTop() - scrollView.getScrollY();
		inputRect.right = getWidth();
		inputRect.bottom = getHeight();
		if (inputRect.contains((int)evt.getX(), (int)evt.getY())) {
			switch (evt.getAction()) {
			case MotionEvent.ACTION_UP:
				if (status == PickerStatus.HIGHLIGHT)
				{
					clearHighLight();
				}
				editText.requestFocus();				
				ToolsForAll.showSoftInputMethod(getContext(), editText);
				editText.setCursorVisible(true);
				String tempstr = editText.getText().toString();
				if(!tempstr.isEmpty()) {
					editText.setSelection(tempstr.length());
				}
				break;
			default:
				break;
			}
		}
		return false;
	}
		
	/**
	 * These counters are reloaded from preferences on every ShowSMSTipsRegular call.
	 */
	public int firstUseCount = 0;
	public int noCountryCodeCount = 0;
	public boolean longUnused = false;
	public PopupWindow tipsPopup = null;
	public DTTimer tipsTimer = null;

	/**
	 * Country code 1 gets its own message text. The popup is built once, without focus or touch,
	 * and then reused.
	 */
	private void ShowSMSCountryCodePopupTips(int tCountry) {
		//create a pop window
		View contentView = LayoutInflater.from(context).inflate(R.layout.sms_countrycode_popup, null);		
		TextView countryCodeTips = (TextView)contentView.findViewById(R.id.sms_countrycode_tip_tv);
		if (countryCodeTips != null) {
			if (tCountry == 1) {
				countryCodeTips.setText(context.getResources().getString(R.string.sms_country_code_tips));
			} else {
				countryCodeTips.setText(context.getResources().getString(R.string.sms_country_code_tips_no_america));
			}
		}
		if (tipsPopup == null) {
			tipsPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			tipsPopup.setFocusable(false);
			tipsPopup.setTouchable(false);
			tipsPopup.setOutsideTouchable(true);
		}
		tipsPopup.showAsDropDown(scrollView);
		// After 5000 ms the popup is dismissed unless the hosting Activity is already finishing.
		tipsTimer = new DTTimer(5000, false, new DTTimer.TimerListener() {
			@Override
			public void onTimer(DTTimer timer) {
				if (tipsPopup != null && tipsPopup.isShowing()) {
					if (context instanceof Activity) {
						if (!((Activity)context).isFinishing()) {
							tipsPopup.dismiss();
						}
					} else {
						tipsPopup.dismiss();
					}
				}
			}
		});
		tipsTimer.startTimer();
	}
	
    /**
     * Both references are cleared so the next tip builds a fresh popup and timer.
     */
    public void onFinish() {
		if (tipsPopup != null && tipsPopup.isShowing()) {
			tipsPopup.dismiss();
			tipsPopup = null;
		}
		if (tipsTimer != null) {
			tipsTimer.stopTimer();
			tipsTimer = null;
		}		
	}

	/**
	 * Tip triggers: for country 1, a 7-digit entry padded with "000" to 10 digits that
	 * isAmericaNumber rejects (null); for 44, a 7-digit entry starting with no known UK area code;
	 * elsewhere, the first digit typed. Entries starting with 0 or + never trigger.
	 */
	private void ShowSMSTipsRegular(String phoneNo) {
		short tCountry = DTSystemContext.getCountryCode();
		
		firstUseCount = SharedPreferenceUtilSMSTips.getFirstUseCount();
		noCountryCodeCount = SharedPreferenceUtilSMSTips.getUserNotInputCCCount();
		
		longUnused = false;
		// 14 days is 1,209,600,000 ms, which still fits in int before being widened to long.
		long twoWeeks = 1000 * 60 * 60 * 24 * 14;
		long lastUseTime = SharedPreferenceUtilSMSTips.getLastUseTime();
		// A stored time of 0 means no recorded use, and it never counts as long unused.
		if (System.currentTimeMillis() - twoWeeks >= lastUseTime && lastUseTime != 0) {
			longUnused = true;
		}
		if (tCountry == 1) {
			if (phoneNo.length() == 7) {
				phoneNo += "000";
				if (phoneNo.startsWith("0") || phoneNo.startsWith("+")) {
					return;
				} else {
					String s = PhoneNumberParser.isAmericaNumber(phoneNo);
					TZLog.d("ContactPickerView", "parsing PhoneNumber is america s:" + s);
					if(s == null) {
						checkIfShowSMSTips(tCountry);					
					}
				}
			} 
		} else if (tCountry == 44) {
			if (phoneNo.length() == 7) {
				// check if the area code of uk is right, if yes, return
				int index;
				int UKAreaCodeLength = UKAreaCode.UKAreaCode.length;
				if (phoneNo.startsWith("0") || phoneNo.startsWith("+")) {
					return;
				} else {
					for (index = 0; index < UKAreaCodeLength; index++) {
						if (phoneNo.startsWith(UKAreaCode.UKAreaCode[index])) {
							return;
						}
					}
					checkIfShowSMSTips(tCountry);
				}
			}
		} else {
			if (phoneNo.length() == 1) {
				if (phoneNo.startsWith("0") || phoneNo.startsWith("+")) {
					return;
				} else {
					checkIfShowSMSTips(tCountry);					
				}
			}
		}
	}
	
	/**
	 * Any of three conditions shows the tip: fewer than two first uses, exactly one missed country
	 * code, or long disuse. Once one check shows the popup, the later checks find it showing, so
	 * at most one popup appears per call.
	 */
	private void checkIfShowSMSTips(int tCountry) {
		if (firstUseCount < 2) {
			if (tipsPopup == null || !tipsPopup.isShowing()) {
				ShowSMSCountryCodePopupTips(tCountry);
			}
		}
		if (noCountryCodeCount == 1) {
			if (tipsPopup == null || !tipsPopup.isShowing()) {
				ShowSMSCountryCodePopupTips(tCountry);
			}
		}
		if (longUnused) {
			if (tipsPopup == null || !tipsPopup.isShowing()) {
				ShowSMSCountryCodePopupTips(tCountry);
			}
		}
	}

}
