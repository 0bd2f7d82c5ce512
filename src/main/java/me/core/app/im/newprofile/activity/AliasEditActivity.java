/*
 * Screen that edits an alias and hands the new value back to the caller through the activity
 * result. The box starts with the passed alias cut to 36 characters, and a counter shows how many
 * of 36 characters remain. Back, whether from the title bar or the system, asks for confirmation
 * when the text differs from the original. Saving returns RESULT_OK with the trimmed alias only
 * when it changed, and RESULT_CANCELED otherwise.
 */
package me.core.app.im.newprofile.activity;

import app.dialog.CustomDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.newprofile.view.CommonTitleView;
import me.core.app.im.newprofile.view.PasteEditText;
import me.elrania.app.im.core.R;

public class AliasEditActivity extends DTActivity implements PasteEditText.TextChangeListener {
    public static final String ALIAS = "alias";
    private String mDefaultAlias;
    private PasteEditText mAliasEditText;
    private TextView mCharCountText;
    private ImageView mDelBtn;

    public static void start(Activity activity, int requestCode, String alias) {
        Intent intent = new Intent();
        intent.setClass(activity, AliasEditActivity.class);
        intent.putExtra(ALIAS, alias);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the address edit layout, so the views below are looked up by the address ids.
        setContentView(R.layout.activity_profile_info_edit_address);

        mDefaultAlias = getIntent().getStringExtra(ALIAS);
        String realDefaultAlias = mDefaultAlias;
        if (realDefaultAlias != null && realDefaultAlias.length() > 36) {
            realDefaultAlias = realDefaultAlias.substring(0, 36);
        }

        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title_view);
        titleView.setCenterText(R.string.edit_alias);
        titleView.showRightText(R.string.save);
        titleView.setOnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBackPressed();
            }
        });
        titleView.setOnRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSaveBtn();
            }
        });
        mCharCountText = (TextView) findViewById(R.id.char_count);
        mAliasEditText = (PasteEditText) findViewById(R.id.address_edit);
        mDelBtn = (ImageView) findViewById(R.id.address_edit_del);
        mAliasEditText.setText(realDefaultAlias);
        if (realDefaultAlias != null) {
            mAliasEditText.setSelection(realDefaultAlias.length());
        }
        mAliasEditText.setOnTextChangeListener(this);

        // Counter and clear icon reflect the truncated text actually shown, not the full default.
        refreshUI(realDefaultAlias);

        // Routes system back to onClickBackBtn, so unsaved changes are confirmed before the screen
        // closes.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                triggerBack(AliasEditActivity.this);
            }
        });
    }

    /**
     * Used by the back callback and the dialog's yes button to reach the private handlers.
     */
    public static void triggerBack(AliasEditActivity s) {
        s.onClickBackBtn();
    }

    public static void triggerSave(AliasEditActivity s) {
        s.onClickSaveBtn();
    }

    private void onClickBackBtn() {
        // With unsaved changes, the no button finishes and drops the edit, while the yes button
        // saves first. Without changes the screen simply closes.
        if (hasEdited()) {
            CustomDialog.createTwoButtonDialog(this, getString(R.string.warning),
                    getString(R.string.profile_cancel_edit_alert), null, getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            triggerSave(AliasEditActivity.this);
                        }
                    });
        } else {
            finish();
        }

    }

    private void onClickSaveBtn() {
        // The trimmed text is what gets returned; hasEdited trims the same way, so a change in
        // whitespace alone is no edit and gives RESULT_CANCELED.
        String mEditedAlias = mAliasEditText.getText().toString().trim();

        Intent resultIntent = new Intent();
        if (hasEdited()) {
            resultIntent.putExtra(ALIAS, mEditedAlias);
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    private boolean hasEdited() {
        String mEditedAlias = mAliasEditText.getText().toString().trim();
        // A null or empty default counts as edited only when the new text is non-empty. Otherwise
        // any difference from the full, untruncated default counts, including clearing the box.
        if (TextUtils.isEmpty(mDefaultAlias)) {
            return !TextUtils.isEmpty(mEditedAlias);
        } else {
            return !mDefaultAlias.equals(mEditedAlias);
        }
    }

    public void onClickDelImg(View v) {
        mAliasEditText.setText("");
    }

    @Override
    public void onTextChanged(String text) {
        refreshUI(text);
    }

    /**
     * Empty text hides the clear icon, makes it unclickable and shows 36. Otherwise the counter is
     * 36 minus the length, floored at 0, so a 10-character alias shows 26.
     */
    private void refreshUI(String text) {
        int count = 0;
        if (TextUtils.isEmpty(text)) {
            mDelBtn.setImageDrawable(null);
            mDelBtn.setClickable(false);
            count = 36;
        } else {
            mDelBtn.setImageResource(R.drawable.profile_name_edit_del);
            mDelBtn.setClickable(true);

            count = 36 - text.length();
            count = count >= 0 ? count : 0;
        }
        mCharCountText.setText(String.valueOf(count));
    }

}
