/*
 * Shows a title, content, an optional note and one button with caller-supplied text. The dialog
 * cannot be cancelled by back or outside taps. It registers no listener on the button, so callers
 * wire the action through getButton after onCreate has run.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.elrania.app.im.core.R;

// 这个是通用的，被不同的dialog复用的界面
public class UniversalDialogWithOneButton extends SuperDialog implements View.OnClickListener{

    public Context context;
    public String title;
    public String content;
    public String note;
    public String buttonLabel;

    public TextView titleView;
    public TextView contentView;
    public TextView noteView;
    public Button button;

    public UniversalDialogWithOneButton(Context context, int theme, String title, String content, String note, String buttonLabel) {
        super(context, theme);

        // Without cancel, the button, once a caller gives it a listener, is the way out; otherwise
        // the dialog must be dismissed in code.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.context = context;
        this.title = title;
        this.content = content;
        this.note = note;
        this.buttonLabel = buttonLabel;

    }

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        this.setContentView(R.layout.universal_dialog_with_one_button);
      
        titleView = (TextView) this.findViewById(R.id.universal_dialog_title);
        contentView = (TextView) this.findViewById(R.id.universal_dialog_content);
        noteView = (TextView) this.findViewById(R.id.universal_dialog_note);
        button = (Button) this.findViewById(R.id.universal_dialog_button);

        titleView.setText(title);
        contentView.setText(content);
        button.setText(buttonLabel);
        // Only a null note hides the note view; an empty string keeps it visible.
        if (note == null) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setText(note);
        }
        
        
        
    }
    
    @Override
    public void onClick(View v) {
    }

    /**
     * Returns null until onCreate has looked the button up.
     */
    public Button getButton() {
        return button;
    }
}
