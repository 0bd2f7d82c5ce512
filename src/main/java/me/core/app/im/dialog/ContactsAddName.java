/*
 * Dialog that asks for a contact name. onCreate inflates the layout, finds the name field and both
 * buttons, and wires only the cancel button, which dismisses the dialog. Callers get the field and
 * the continue button through the getters, which return null until onCreate has run.
 * requestShowInputMethod does not show the keyboard at once: it posts a message to inputHandler,
 * which shows it later on the looper of the thread that created the dialog.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;

public class ContactsAddName extends SuperDialog implements View.OnClickListener {
    
    /**
     * Message code sent by requestShowInputMethod. It must stay equal to the case value in
     * inputHandler, or the request falls into the default branch and is ignored.
     */
    public final int inputMode = 1;
    public Button cancelButton;
    public Button continueButton;
    public EditText nameEditText;
    public Activity activity;
    
    public ContactsAddName(Activity context, int theme) {
        super(context, theme);
        activity = context;
    }

    public Button getContinueButton() {
        return continueButton;
    }

    public EditText getNameEditText(){
        return nameEditText;
    }
    // Shows the soft keyboard when a message with what == 1 arrives
    public Handler inputHandler = new Handler() {
        
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToolsForAll.ShowInputMethod(activity);
                    break;
                    
                default:
                    break;
            }
        }
        
    };
    
    public void requestShowInputMethod() {
        Message msg = Message.obtain();
        msg.what = inputMode;
        inputHandler.sendMessage(msg);
    }
    
    @Override
    public void onClick(View v) {
        
        if (v.getId() == R.id.add_name_cancel) {
            dismiss();
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_warning_add_name);
        nameEditText = (EditText) findViewById(R.id.add_name_et);
        cancelButton = (Button) findViewById(R.id.add_name_cancel);
        continueButton = (Button) findViewById(R.id.add_name_continue);
        cancelButton.setOnClickListener(this);
    }
}
