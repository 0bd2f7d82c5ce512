/*
 * Screen that edits one address field of the user's own profile and returns the new value to the
 * caller. The text box is filled from the incoming extra, cut to 36 characters, and a counter
 * shows how many of 36 characters remain. The overridden hooks share state: hasEdited records the
 * trimmed text and whether it changed, and isProfileCompletely, uploadInfo and uploadInfoSuccessed
 * then read what it recorded, so hasEdited has to run before them.
 */
package me.core.app.im.newprofile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.view.PasteEditText;
import me.core.app.im.task.DTTask;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

import app.stats.GaTracker;

public class AddressEditActivity extends ProfileInfoEditBaseActivity implements PasteEditText.TextChangeListener {
    /**
     * Incoming value exactly as passed in the extra, before truncation; null when the extra is
     * absent.
     */
    private String mDefaultAddress;
    /**
     * Trimmed box text captured by the last hasEdited call; null until that call.
     */
    private String mEditedAddress;
    private boolean mHasEditAddress;
    private PasteEditText mAddressEditText;
    private TextView mCharCountText;
    private ImageView mDelBtn;

    /**
     * Read once in onCreate; it decides which profile field every later step reads and writes.
     */
    private int mRequestCode;

    /**
     * Opens the screen for a result with the same extras getStartIntent builds. requestCode is
     * also put into the intent, because onCreate reads it from there.
     */
    public static void start(Activity activity, int requestCode, String addressCity, String text, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, AddressEditActivity.class);
        intent.putExtra("extra_address", addressCity);
        intent.putExtra("extra_from", text);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("profile_type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Intent getStartIntent(Activity activity, int requestCode, String addressCity, String text, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, AddressEditActivity.class);
        intent.putExtra("extra_address", addressCity);
        intent.putExtra("extra_from", text);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("profile_type", type);
        return intent;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_profile_info_edit_address;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddressEditText = (PasteEditText) findViewById(R.id.address_edit);
        mCharCountText = (TextView) findViewById(R.id.char_count);
        mDefaultAddress = getIntent().getStringExtra("extra_address");
        String realDefaultAlias = mDefaultAddress;
        // Only the shown text is cut to 36 characters; mDefaultAddress keeps the full value, and
        // hasEdited compares against it. With a 40-character default, an untouched box therefore
        // counts as edited.
        if (realDefaultAlias != null && realDefaultAlias.length() > 36) {
            realDefaultAlias = realDefaultAlias.substring(0, 36);
        }
        mAddressEditText.setText(realDefaultAlias);
        // Places the cursor after the last character.
        if (realDefaultAlias != null) {
            mAddressEditText.setSelection(realDefaultAlias.length());
        }
        mAddressEditText.setOnTextChangeListener(this);

        // request code 4 edits the hometown, anything else the current city
        mRequestCode = getIntent().getIntExtra("requestCode", 3);
        if (mRequestCode == 4) {
            mTitleView.setCenterText(R.string.hometown_title);
        } else {
            mTitleView.setCenterText(R.string.location_title);
        }
        mDelBtn = (ImageView) findViewById(R.id.address_edit_del);
        // The counter starts from the full default: a 40-character default gives 36 - 40 = -4,
        // clamped to 0.
        refreshUI(mDefaultAddress);

        GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "edit_city_fromAddr", null, 0L);
    }

    @Override
    public boolean hasEdited() {
        // Trims the text, so " Paris " against a default of "Paris" is not an edit. With a null
        // default, any non-empty text counts as an edit; with a non-null default, an emptied box
        // counts as one. The result is also kept in mHasEditAddress for uploadInfoSuccessed.
        String str = null;
        if (mAddressEditText.getText() != null) {
            str = mAddressEditText.getText().toString().trim();
        }
        mEditedAddress = str;
        return mHasEditAddress = mDefaultAddress != null ? !mDefaultAddress.equals(mEditedAddress) : !TextUtils.isEmpty(mEditedAddress);
    }

    @Override
    public boolean isProfileCompletely() {
        // Reports whether the whole profile would be filled once this edit lands. Empty new text
        // fails at once. The remaining checks test every profile field except the one being
        // edited, since the new text stands in for it.
        if (TextUtils.isEmpty(mEditedAddress))
            return false;
        if (mRequestCode == 4) {
            return !TextUtils.isEmpty(MyProfileManager.getProfile().bgPhotoList)
                    && MyProfileManager.hasHeadImg()
                    && !TextUtils.isEmpty(MyProfileManager.getProfile().fullName)
                    && !TextUtils.isEmpty(MyProfileManager.getProfile().feeling)
                    && MyProfileManager.getProfile().gender != -1
                    && !TextUtils.isEmpty(MyProfileManager.getProfile().birthday)
                    && !TextUtils.isEmpty(MyProfileManager.getProfile().address_city)
                    && MyProfileManager.getProfile().marital > 0;
        } else {
            return !TextUtils.isEmpty(MyProfileManager.getProfile().bgPhotoList)
                    && MyProfileManager.hasHeadImg()
                    && !TextUtils.isEmpty(MyProfileManager.getProfile().fullName)
                    && !TextUtils.isEmpty(MyProfileManager.getProfile().feeling)
                    && MyProfileManager.getProfile().gender != -1
                    && !TextUtils.isEmpty(MyProfileManager.getProfile().birthday)
                    && !TextUtils.isEmpty(MyProfileManager.getProfile().fromAddr)
                    && MyProfileManager.getProfile().marital > 0;
        }
    }

    @Override
    public void uploadInfo() {
        // Sends only the edited field, in a fresh profile object with updateFlag 1; the new cookie
        // is kept in mEditCommandCookie as well as on the command.
        DTUploadMyProfileCmd cmd = new DTUploadMyProfileCmd();
        cmd.myProfile = new DTUserProfileInfo();
        cmd.myProfile.updateFlag = 1;
        mEditCommandCookie = DTTask.nextId();
        cmd.setCommandCookie(mEditCommandCookie);

        if (mRequestCode == 4) {
            cmd.myProfile.fromAddr = mEditedAddress;
        } else {
            cmd.myProfile.address_city = mEditedAddress;
        }
        // complementBonus is asked at send time; when it is true, the request carries
        // complementBonus 1.
        if (complementBonus()) {
            cmd.myProfile.complementBonus = 1;
        }
        TpClient.getInstance().uploadMyProfileNew(cmd);
    }

    @Override
    public void uploadInfoSuccessed() {
        // The local profile and the result extra change only when hasEdited found a change; the
        // result is RESULT_OK either way, with an empty intent when nothing changed. The extra key
        // matches the field edited: extra_from for code 4, extra_address otherwise.
        Intent resultIntent = new Intent();
        if (mHasEditAddress) {
            if (mRequestCode == 4) {
                MyProfileManager.getProfile().fromAddr = mEditedAddress;
                resultIntent.putExtra("extra_from", MyProfileManager.getProfile().fromAddr);
            } else {
                MyProfileManager.getProfile().address_city = mEditedAddress;
                resultIntent.putExtra("extra_address", MyProfileManager.getProfile().address_city);
            }
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public void onClickDelImg(View v) {
        mAddressEditText.setText("");
    }

    @Override
    public void onTextChanged(String text) {
        refreshUI(text);
    }

    /**
     * Empty text hides the clear icon, makes it unclickable and shows the full 36. Otherwise the
     * counter is 36 minus the length, floored at 0: 30 characters show 6, and 50 show 0.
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
