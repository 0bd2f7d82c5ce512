/*
 * Shows a floating dialog with a title, a scrollable multi-line message and one button that closes
 * it. The constructor stores the three strings, and onCreate copies them into the views only when
 * it inflates the layout, so changing the fields after the dialog is first shown does not update
 * what is displayed.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.elrania.app.im.core.R;

public class CustomAlertWithTitleMultiLineDialog extends SuperDialog implements View.OnClickListener {

    public String title;
    public String message;
    public String buttonText;

    public CustomAlertWithTitleMultiLineDialog(Context context, String title, String message, String buttonText) {
        super(context, R.style.TranslucentFloatDialog);
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is registered with this listener, so any other id is ignored.
        if (v.getId() == R.id.btn_ok) {
            dismiss();
        }
    }
    private void initView(){
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvMessage =(TextView) findViewById(R.id.tv_message);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        // Lets the message view scroll its own text, so a message taller than the layout can still
        // be read in full.
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        btnOk.setOnClickListener(this);
        tvTitle.setText(title);
        tvMessage.setText(message);
        btnOk.setText(buttonText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_title_multi_line_dialog_layout);
        initView();
    }
}
