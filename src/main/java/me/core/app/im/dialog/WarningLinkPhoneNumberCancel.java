/*
 * Inflates a layout with OK, cancel and privacy buttons and exposes them through getters; it
 * attaches no listeners itself. The getters return null until onCreate has run, so callers must
 * wire the buttons after the dialog has been shown.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import me.elrania.app.im.core.R;

public class WarningLinkPhoneNumberCancel extends SuperDialog {
    public Button okButton;
    public Button cancelButton;
    public Button privacyButton;

    public WarningLinkPhoneNumberCancel(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.warning_find_friend_in_contacts_second);

        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        privacyButton = (Button) findViewById(R.id.btn_privacy);
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getPrivacyButton() {
        return privacyButton;
    }
}
