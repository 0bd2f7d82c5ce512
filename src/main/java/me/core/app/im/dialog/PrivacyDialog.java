/*
 * Shows a titled message with two buttons whose labels and texts come from chained setters, and
 * sends each click to a listener. The setters must run before the first show, because onCreate
 * copies the strings into the views once. The buttons do not dismiss the dialog, so the listener
 * must do that. Back presses and the search key are consumed, and show refuses to display while
 * the app is in the background or the activity is finishing.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentDialog;
import androidx.activity.OnBackPressedCallback;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class PrivacyDialog extends ComponentDialog implements View.OnClickListener {
    public String topText;
    public String bottomText;
    public String titleText;
    public String messageText;
    public Button topButton;
    public Button bottomButton;
    public PrivacyButtonListener listener;
    public Activity activity;

    public PrivacyDialog(Activity context) {
        super(context, R.style.dialog_new1);
        activity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_dialog_layout);
        initView();
        bindButtonListeners();
        // Registering an enabled callback consumes back presses, so only a button choice moves the
        // flow forward.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back presses are ignored so a choice has to be made.
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the search key; every other key goes on to normal
                // handling.
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
    }

    @Override
    public void show() {
        // Showing a dialog for a finishing activity raises a window token error, so that case is
        // skipped, along with a second show while one is already showing and any show while the
        // app is in the background.
        if (!isShowing() && !DTApplication.getInstance().isAppInBackground() && (activity != null && !activity.isFinishing())) {
            super.show();
        }
    }

    private void initView() {
        topButton = (Button) findViewById(R.id.button1);
        bottomButton = (Button) findViewById(R.id.button2);

        topButton.setText(topText);
        bottomButton.setText(bottomText);
        TextView title_message = (TextView) findViewById(R.id.title_message);
        title_message.setText(titleText);
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(messageText);
    }

    /**
     * This must run after initView, because the button fields are null until the views are looked
     * up.
     */
    public final void bindButtonListeners() {
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    /**
     * Each setter returns this so calls can be chained before show.
     */
    public PrivacyDialog setBottomText(String bottomText) {
        this.bottomText = bottomText;
        return this;
    }

    public PrivacyDialog setMessage(String message) {
        this.messageText = message;
        return this;
    }
    public PrivacyDialog setListener(PrivacyButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public PrivacyDialog setTitleText(String title) {
        this.titleText = title;
        return this;
    }

    public PrivacyDialog setTopText(String topText) {
        this.topText = topText;
        return this;
    }

    @Override
    public void onClick(View view) {
        // The two ids differ, so at most one branch fires per click. With no listener, the click
        // is only logged.
        if (view.getId() == R.id.button1) {
            TZLog.d("PrivacyDialog", "click button1");
            if (listener != null) {
                listener.onClickTopButton();
            }
        }
        if (view.getId() == R.id.button2) {
            TZLog.d("PrivacyDialog", "click button2");
            if (listener != null) {
                listener.onClickBottomButton();
            }
        }
    }

    public interface PrivacyButtonListener{
        public void onClickTopButton();
        public void onClickBottomButton();
    }
}
