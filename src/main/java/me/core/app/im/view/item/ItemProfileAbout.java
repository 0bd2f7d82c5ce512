/*
 * Turns the profile row into a free-text about field that is edited in place: the value lives in
 * an EditText, with a TextView for a limit message that the caller sets. The cursor stays hidden
 * until the field is first clicked, focus puts the caret at the end of the trimmed text, and
 * getText and setText go straight to the editor.
 */
package me.core.app.im.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.elrania.app.im.core.R;

public class ItemProfileAbout extends ItemProfileNormal {

    public EditText aboutEdit;
    public TextView limitText;

    public ItemProfileAbout(@NonNull Context context) {
        super(context);
    }

    public ItemProfileAbout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty, so the label and divide-type attributes that ItemProfileNormal reads are skipped
     * here.
     */
    @Override
    public void initAttrs(AttributeSet attrs) {

    }

    /**
     * super.initView is not called, so only aboutEdit and limitText are bound; the
     * ItemProfileNormal view fields are not assigned here.
     */
    @Override
    public void initView() {
        limitText = findViewById(R.id.tv_limit);
        aboutEdit = findViewById(R.id.edt_about);

        aboutEdit.setCursorVisible(false);
        // Swallows the enter key so the text stays on one line
        aboutEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Soft-keyboard actions that arrive with a null event return false and keep their
                // default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });


        aboutEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditText editText = getAboutEditOf(ItemProfileAbout.this);
                    // For " hi" the trimmed length is 2, which puts the caret between h and i.
                    editText.setSelection(editText.getText().toString().trim().length());
                }
            }
        });
        aboutEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getAboutEditOf(ItemProfileAbout.this).setCursorVisible(true);
            }
        });
    }

    @Override
    public void setText(String tx) {
        aboutEdit.setText(tx);
    }

    public void setLimitText(String tx) {
        limitText.setText(tx);
    }

    @Override
    public String getText() {
        return aboutEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) { }

    @Override
    public int getLayoutRes() {
        return R.layout.item_profile_about;
    }

    @Override
    public EditText getEdtText() {
        return aboutEdit;
    }

    public static EditText getAboutEditOf(ItemProfileAbout itemProfileAbout) {
        return itemProfileAbout.aboutEdit;
    }
}
