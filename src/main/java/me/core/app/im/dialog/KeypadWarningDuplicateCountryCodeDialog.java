/*
 * Warns about a number that can be read under two country codes, showing two rows of "+code ",
 * "(country)" and the number text, and optionally painting a leading country code red. Callers set
 * the title, content, highlight flags and both phones before showing the dialog; onCreate looks up
 * the views and copies those strings in once. setHighlights must come before setPhone1 and
 * setPhone2, because those setters read the flags when they build the number text. After the
 * window gains focus, updateMaxWidths caps both number views using the measured width of the
 * second row. Callers reach views such as the close button and call icons through the getters to
 * attach actions.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class KeypadWarningDuplicateCountryCodeDialog extends SuperDialog {
    
    public KeypadWarningDuplicateCountryCodeDialog(Context context, int theme) {
        super(context, theme);
        // Neither the back key nor an outside touch closes this dialog, so callers must wire the
        // close button through getCloseButton.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public TextView dialogTitle;
    public TextView contentDescription;
    
    public TextView countryCodeView1;
    public TextView countryNameView1;
    public TextView numberView1;
    public TextView phone1Tip;
    public ImageView callIcon1;
    
    public TextView countryCodeView2;
    public TextView countryNameView2;
    public TextView numberView2;
    public TextView phone2Tip;
    public ImageView callIcon2;
    
    public TextView getPhone1Tip() {
        return phone1Tip;
    }

    public TextView getPhone2Tip() {
        return phone2Tip;
    }

    public ImageView getCallIcon1() {
        return callIcon1;
    }

    public ImageView getCallIcon2() {
        return callIcon2;
    }

    public RelativeLayout getLayout1() {
        return layout1;
    }

    public RelativeLayout getLayout2() {
        return layout2;
    }

    public TextView getTryCallText() {
        return tryCallTextView;
    }

    public RelativeLayout layout1;
    public RelativeLayout layout2;
    public ImageView closeButton;
    public TextView tryCallTextView;

    public ImageView getCloseButton() {
        return closeButton;
    }

    /**
     * The strings and flags below are read only in onCreate, so changes made after the dialog is
     * created do not reach the views.
     */
    public String title;
    public String content;
    
    public String countryCodeText1;
    public String countryNameText1;
    public String numberText1;
    
    public String countryCodeText2;
    public String countryNameText2;
    public String numberText2;
    
    public void setContent(String content) {
        this.content = content;
    }

    public boolean highlightFirst = false;
    public boolean highlightSecond = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_duplicate_countrycode);
        
        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        closeButton = (ImageView) findViewById(R.id.title_btn_close);
        contentDescription = (TextView) findViewById(R.id.content_descript);
        
        phone1Tip = (TextView) findViewById(R.id.phonenumber_1_tip);
        countryCodeView1 = (TextView) findViewById(R.id.phonenumber_text_1_country_code);
        countryNameView1 = (TextView) findViewById(R.id.phonenumber_text_1_country_name);
        numberView1 = (TextView) findViewById(R.id.phonenumber_text_1_number);
        callIcon1 = (ImageView) findViewById(R.id.item_phone_callicon_1);
        
        phone2Tip = (TextView) findViewById(R.id.phonenumber_2_tip);
        countryCodeView2 = (TextView) findViewById(R.id.phonenumber_text_2_country_code);
        countryNameView2 = (TextView) findViewById(R.id.phonenumber_text_2_country_name);
        numberView2 = (TextView) findViewById(R.id.phonenumber_text_2_number);
        callIcon2 = (ImageView) findViewById(R.id.item_phone_callicon_2);
        
        layout1 = (RelativeLayout) findViewById(R.id.phonenumber_1_layout);
        layout2 = (RelativeLayout) findViewById(R.id.phonenumber_2_layout);
        tryCallTextView = (TextView) findViewById(R.id.try_call_text);
        
        dialogTitle.setText(title);
        // If content is null or empty, the layout's own description text stays in place.
        if (content != null && !content.isEmpty()) {
            contentDescription.setText(content);
        }
        
        countryCodeView1.setText(countryCodeText1);
        countryNameView1.setText(countryNameText1);
        // With the flag set, the stored text is parsed as HTML so the font tag built in setPhone1
        // turns into red text.
        if (highlightFirst) {
            numberView1.setText(Html.fromHtml(numberText1));
        } else {
            numberView1.setText(numberText1);
        }
        
        countryCodeView2.setText(countryCodeText2);
        countryNameView2.setText(countryNameText2);
        if (highlightSecond) {
            numberView2.setText(Html.fromHtml(numberText2));
        } else {
            numberView2.setText(numberText2);
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views report zero width until they are laid out, so the widths are measured once focus
        // arrives instead of in onCreate.
        updateMaxWidths();
    }

    public void setPhone1(String cc, String cn, String ci) {
        countryCodeText1 = "+" + cc + " ";
        countryNameText1 = "(" + cn + ")";
        numberText1 = ci;
        
        // The number must be non-null, or startsWith throws. For example, cc "44" and ci "44123"
        // give a red-font "44" followed by "123"; if ci does not start with cc, it is kept as is.
        if (highlightFirst && ci.startsWith(cc)) {
            String highlightCc = String.format("<font color=\"#ff0000\">%1$s</font>", cc);
            numberText1 = highlightCc + ci.substring(cc.length());
        }
    }
    
    public void setPhone2(String cc, String cn, String ci) {
        countryCodeText2 = "+" + cc + " ";
        countryNameText2 = "(" + cn + ")";
        numberText2 = ci;
        
        // Same rule as setPhone1, applied to the second row.
        if (highlightSecond && ci.startsWith(cc)) {
            String highlightCc = String.format("<font color=\"#ff0000\">%1$s</font>", cc);
            numberText2 = highlightCc + ci.substring(cc.length());
        }
    }
    
    /**
     * Call this before setPhone1 and setPhone2, because they decide on highlighting when they are
     * called.
     */
    public void setHighlights(boolean first, boolean second) {
        this.highlightFirst = first;
        this.highlightSecond = second;
    }
    public final void updateMaxWidths() {
        int llWidth = layout2!=null ? layout2.getWidth() : 0;
        int iconWidth = callIcon2!=null ? callIcon2.getWidth() : 0;
        
        // The row width minus two icon widths. For example, a 600 px row with a 48 px icon gives
        // 504.
        int maxWidth = llWidth - iconWidth * 2;
        // A result of zero, such as when neither view was found or measured, falls back to 220 px.
        if (maxWidth == 0) {
            maxWidth = 220;
        }
        
        if (numberView1 != null) {
            numberView1.setMaxWidth(maxWidth);
        }
        if (numberView2 != null) {
            numberView2.setMaxWidth(maxWidth);
        }
        
        TZLog.d("KeypadWarningDuplicateCountryCodeDialog", "llWidth:" + llWidth + " iconWidth:" + iconWidth);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence), so a String argument lands here and only feeds
     * dialogTitle in onCreate, not the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
