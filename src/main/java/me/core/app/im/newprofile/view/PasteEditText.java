/*
 * Edit field that runs its input through a MaxLengthFilter and turns on the filter's warning only
 * while a paste is being inserted. A paste from the context menu sets the pasting flag and enables
 * the warning. The next onTextChanged clears both. Every text change is also forwarded as a String
 * to an optional TextChangeListener.
 */
package me.core.app.im.newprofile.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import app.input.MaxLengthFilter;
import me.elrania.app.im.core.R;

public class PasteEditText extends EditText implements TextWatcher {
    public PasteEditText(Context context) {
        super(context);
        init();
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){

        // Created with 36 and the profile_input_out_amount message.
        localFilter = new MaxLengthFilter(getContext(), 36, getContext().getString(R.string.profile_input_out_amount));
        setFilters(new InputFilter[]{localFilter});
        addTextChangedListener(this);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The filters are set again before super runs, because super performs the paste insertion
        // that the filter then sees with its warning enabled.
        if(id == android.R.id.paste) {
            pasting = true;
            localFilter.setShowWarning(true);
            setFilters(new InputFilter[]{localFilter});
        }
        return super.onTextContextMenuItem(id);
    }

    public MaxLengthFilter localFilter;
    public boolean pasting = false;




    /**
     * Paste handling and onTextChanged call methods on whatever localFilter holds, so the
     * replacement is used from then on.
     */
    public void setLocalFilter(MaxLengthFilter filter){
        localFilter = filter;
        setFilters(new InputFilter[]{localFilter});
    }



    public TextChangeListener textChangeListener;

    public void setOnTextChangeListener(TextChangeListener listener){
        textChangeListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newContent = s.toString();
        // The warning is turned off on the first change after a paste, so later typing goes
        // through the filter without it.
        if(pasting) {
            pasting = false;
            localFilter.setShowWarning(false);
        }
        if (textChangeListener!=null){
            textChangeListener.onTextChanged(newContent);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface TextChangeListener{
        void onTextChanged(String text);
    }

}
