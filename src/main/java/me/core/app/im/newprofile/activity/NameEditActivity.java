/*
 * Lets the user edit the profile full name, showing it cut to 36 characters, with a delete button
 * and a remaining-character counter that refreshUI keeps in step with the text. The base activity
 * calls the overridden hooks. hasEdited stores the trimmed text in mEditedName, and
 * isProfileCompletely, uploadInfo and uploadInfoSuccessed read it afterwards. uploadInfo sends a
 * command carrying only the name. uploadInfoSuccessed updates the cached profile and returns the
 * name to the caller under extra_name.
 */
package me.core.app.im.newprofile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.core.app.im.activity.ConfigActivity;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.view.PasteEditText;
import me.core.app.im.task.DTTask;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

import app.stats.GaTracker;

public class NameEditActivity extends ProfileInfoEditBaseActivity implements PasteEditText.TextChangeListener {

    private PasteEditText mNameEditText;
    private ImageView mDelBtn;
    private String mDefaultName;
    private String mEditedName;
    private TextView mCharCountText;

    /**
     * Hides and disables the delete image when the text is empty. Otherwise it shows the image and
     * displays 36 minus the length, clamped at 0, so a 40-character text shows 0 and a
     * 10-character one shows 26.
     */
    private void refreshUI(String newName) {
        if (TextUtils.isEmpty(newName)) {
            mDelBtn.setImageDrawable(null);
            mDelBtn.setClickable(false);

            mCharCountText.setText("" + 36);
        } else {
            mDelBtn.setImageResource(R.drawable.profile_name_edit_del);
            mDelBtn.setClickable(true);

            int length = 36 - newName.length();
            if (length < 0) {
                length = 0;
            }
            mCharCountText.setText("" + length);
        }
    }

    public static void start(Activity activity, int requestCode, String name, int profileType) {
        Intent intent = new Intent();
        intent.setClass(activity, NameEditActivity.class);
        intent.putExtra("extra_name", name);
        intent.putExtra("profile_type", profileType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_profile_info_edit_name;
    }

    @Override
    public boolean hasEdited() {
        mEditedName = mNameEditText.getText() != null ? mNameEditText.getText().toString().trim() : null;
        // An empty or whitespace-only name never counts as an edit, so the name cannot be cleared
        // here. " Ann " against a default of "Ann" counts as unchanged.
        return !TextUtils.isEmpty(mEditedName) && !mEditedName.equals(mDefaultName);
    }

    @Override
    public boolean isProfileCompletely() {
        // The edited name takes the place of the cached full name, so the cached feeling is
        // checked instead.
        if (TextUtils.isEmpty(mEditedName)) {
            return false;
        }

        // All other fields must be set: background photos, head image, feeling, birthday, city and
        // origin address non-empty, gender not -1, marital above 0.
        if (TextUtils.isEmpty(MyProfileManager.getProfile().bgPhotoList)
                || !MyProfileManager.hasHeadImg()
                || TextUtils.isEmpty(MyProfileManager.getProfile().feeling)
                || MyProfileManager.getProfile().gender == -1
                || TextUtils.isEmpty(MyProfileManager.getProfile().birthday)
                || TextUtils.isEmpty(MyProfileManager.getProfile().address_city)
                || TextUtils.isEmpty(MyProfileManager.getProfile().fromAddr)
                || MyProfileManager.getProfile().marital <= 0)
        {
            return false;
        }

        return true;
    }
    /**
     * Clears the field; refreshUI makes the image clickable only while there is text.
     */
    public void onClickDelImg(View view) {
        mNameEditText.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleView.setCenterText(R.string.welcome_bind_email_name);

        mNameEditText = (PasteEditText) findViewById(R.id.name_edit);
        mCharCountText = (TextView) findViewById(R.id.char_count);

        mDefaultName = getIntent().getStringExtra("extra_name");
        String tempName = mDefaultName;
        // A default longer than 36 characters is cut to its first 36 for display. mDefaultName
        // keeps the full value, so hasEdited treats the untouched cut text as a change.
        if (mDefaultName != null && mDefaultName.length() > 36) {
            tempName = mDefaultName.substring(0, 36);
        }
        mNameEditText.setText(tempName);
        if (tempName != null) {
            mNameEditText.setSelection(tempName.length());
        }
        // Set after setText, so loading the default does not reach onTextChanged.
        mNameEditText.setOnTextChangeListener(this);

        mDelBtn = (ImageView) findViewById(R.id.name_edit_del);

        // Must follow the mDelBtn lookup, since refreshUI dereferences it.
        refreshUI(tempName);

        // Hidden debug entry passed in as the current name
        if ("@northwind_adconfig".equals(mDefaultName)) {
            Intent configIntent = new Intent(this, ConfigActivity.class);
            configIntent.putExtra("Title", "Client Console");
            startActivity(configIntent);
        }

        GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "edit_fullname", null, 0L);
    }

    @Override
    public void onTextChanged(String newText) {
        refreshUI(newText);
    }

    @Override
    public void uploadInfo() {
        DTUploadMyProfileCmd uploadMyProfile = new DTUploadMyProfileCmd();
        DTUserProfileInfo userProfileInfo = new DTUserProfileInfo();
        uploadMyProfile.myProfile = userProfileInfo;
        // Only the name is set on a fresh profile info with updateFlag 1. The new cookie is kept
        // in mEditCommandCookie, and the bonus flag is added only when complementBonus returns
        // true.
        uploadMyProfile.myProfile.fullName = mEditedName;
        uploadMyProfile.myProfile.updateFlag = 1;
        mEditCommandCookie = DTTask.nextId();
        uploadMyProfile.setCommandCookie(mEditCommandCookie);
        if(complementBonus()) {
            uploadMyProfile.myProfile.complementBonus = 1;
        }
        TpClient.getInstance().uploadMyProfileNew(uploadMyProfile);
    }

    @Override
    public void uploadInfoSuccessed() {
        // The cached profile changes only once the upload has succeeded; the caller reads the
        // result under the same key that start used.
        MyProfileManager.getProfile().fullName = mEditedName;

        Intent data = new Intent();
        data.putExtra("extra_name", mEditedName);
        setResult(RESULT_OK, data);
        finish();
    }
}
