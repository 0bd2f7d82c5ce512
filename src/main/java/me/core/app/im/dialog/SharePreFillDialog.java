/*
 * Asks for a name before sharing and reports the outcome to an OnShareListener. Cancel dismisses
 * and reports an empty string. Share trims the input; if it is blank it shows a toast and keeps
 * the dialog open, otherwise it dismisses and reports the name. The caller supplies the title, and
 * the message is filled with the app name.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.core.app.im.util.ToastUtil;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;

import org.apache.commons.lang.StringUtils;

public class SharePreFillDialog  extends SuperDialog implements View.OnClickListener{
    public EditText inputEdit;
    public Activity activity;
    /**
     * A constant variable, which is what lets it serve as the case label in the handler's switch.
     */
    public final int keyboardMessageWhat = 1;

    public OnShareListener listener;

    public interface OnShareListener {
        void onShare(String name);
    }

    // shows the soft keyboard when it receives the keyboard message
    public Handler handler = new Handler() {
        // Overriding dispatchMessage puts every message through this switch; any what value other
        // than keyboardMessageWhat is dropped.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case keyboardMessageWhat:
                    ToolsForAll.ShowInputMethod(activity);
                    break;
            }
        }
    };

    public SpannableString title;
    public SharePreFillDialog(Activity activity, int themeResId, SpannableString title, OnShareListener listener)
    {
        super(activity, themeResId);
        this.activity = activity;
        this.listener = listener;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_pre_fill_dialog);
        inputEdit = (EditText) findViewById(R.id.add_name_et);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        TextView t = (TextView)findViewById(R.id.tv_title);
        t.setText(title);
        TextView msg = (TextView)findViewById(R.id.tv_message);
        msg.setText(activity.getString(R.string.invite_module_call_free_introduce_key, activity.getString(R.string.app_name)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
                dismiss();
                // Dismissal comes before notifying, so the listener runs with the dialog already
                // closed; the empty string marks a cancel.
                if(listener != null)
                {
                    listener.onShare("");
                }
        } else if (id == R.id.btn_share) {
                String name = inputEdit.getText().toString().trim();
                // The input is trimmed first, so whitespace-only input counts as empty and the
                // method returns without dismissing.
                if(StringUtils.isEmpty(name))
                {
                    ToastUtil.showMessage(activity, R.string.invite_input_should_not_be_empty);
                    return;
                }
                else{
                    dismiss();
                    if(listener != null)
                    {
                        listener.onShare(name);
                    }
                }
        }
    }
}
