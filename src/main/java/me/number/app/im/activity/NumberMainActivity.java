/*
 * Extends the main screen so that it shows a welcome dialog once after a successful account move.
 * MoveAccountActivity sets the flag as an intent extra. It is read in onCreate and used up in
 * onResume, so the dialog appears on the first resume only.
 */
package me.number.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.core.app.im.activity.MainElrania;
import me.core.app.im.dialog.UniversalDialogWithOneButton;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class NumberMainActivity extends MainElrania {
    private static final String TAG = "NumberMainActivity";
    
    /**
     * Extra key that MoveAccountActivity sets to true before starting this screen.
     */
    public static final String TAG_SHOW_MOVE_ACCOUNT_DIALOG = "showMoveAccountDialog";
    
    private boolean mNeedShowMoveAccountDialog = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read only in onCreate, and not when the activity is recreated. If the extra is missing, it defaults to false.
        mNeedShowMoveAccountDialog = savedInstanceState == null
                && intent.getBooleanExtra(TAG_SHOW_MOVE_ACCOUNT_DIALOG, false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mNeedShowMoveAccountDialog) {
            showWelcomeTalkuDialog();
            // Cleared after showing, so later resumes, such as returning from another screen, do
            // not show the dialog again.
            mNeedShowMoveAccountDialog = false;
        }
    }

    private void showWelcomeTalkuDialog() {
        TZLog.d(TAG, "MoveAccount show welcome talkU dialog");
        
        final UniversalDialogWithOneButton dialog = new UniversalDialogWithOneButton(this, R.style.dialog,
                getString(R.string.welcome_number_title),
                getString(R.string.welcome_number_content),
                null,
                getString(R.string.ok));
        dialog.show();
        // The listener is attached after show(), and the single button only cancels the dialog.
        dialog.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

}
