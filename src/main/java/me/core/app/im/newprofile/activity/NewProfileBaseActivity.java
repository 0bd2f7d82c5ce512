/*
 * Base screen for editing the signed-in user's profile. It fills its views from MyProfileManager's
 * profile, then lets the user change gender, birthday, marital status, the two address fields and
 * the head photo. Gender, birthday and marital edits keep the new value in a pending field and
 * store a fresh command cookie. They show a waiting dialog and send a DTUploadMyProfileCmd through
 * TpClient. onUploadMyProfileResponse matches the response's cookie to decide which pending value
 * to copy into the shared profile and views. The photo path runs from camera or picker to
 * ImageCropActivity, onPhotoPicked and CameraPhotoManager, and the EventBus events that follow
 * close the waiting dialog and refresh the head view.
 */
package me.core.app.im.newprofile.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.ImageCropActivity;
import me.core.app.im.activity.PhotoLookImageActivity;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.event.ImageUploaderCancelEvent;
import me.core.app.im.event.ImageUploaderCompleteEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.CameraPhotoManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.TakePhotoContract;
import me.core.app.im.newprofile.view.CommonTitleView;
import me.core.app.im.task.DTTask;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.Global;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dateutil.DateUtils2;
import app.dateutil.ValueHolder;

import app.profile2.ProfileToast;
import app.profile2.ProfileUploadObservable;

import app.dialog3.DialogFactory;

import app.stats.GaTracker;

/**
 * Abstract: a subclass supplies the layout through getLayoutRes, and may override
 * checkGetCreditTipShouldShow. Upload results come back through the ProfileUploadListener callback
 * onUploadMyProfileResponse once onCreate has added this activity to ProfileUploadObservable.
 */
public abstract class NewProfileBaseActivity extends DTActivity implements ProfileUploadObservable.ProfileUploadListener{
    /**
     * Intent extra keys; handleActivityResult reads EXTRA_ADDRESS and EXTRA_FROM from the Intent
     * returned by the address editor.
     */
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_FEELING = "extra_feeling";
    public static final String EXTRA_ADDRESS = "extra_address";
    public static final String EXTRA_FROM = "extra_from";
    /**
     * Request codes; REQUEST_ADDRESS and REQUEST_FROM are handed to
     * AddressEditActivity.getStartIntent and are also used by the two address launchers to route
     * their results in handleActivityResult.
     */
    protected static final int REQUEST_NAME = 1;
    protected static final int REQUEST_FEELING = 2;
    protected static final int REQUEST_ADDRESS = 3;
    protected static final int REQUEST_FROM = 4;
    protected static final int REQUEST_MARITAL = 5;

    protected static final int REQUEST_COVER = 6;

    /**
     * Values for mProfileType. TYPE_CREDIT makes the update methods set complementBonus when the
     * edit completes the profile. TYPE_FACEBOOK makes gender and birthday edits write straight
     * into the local profile without a server upload.
     */
    public static final String EXTRA_PROFILE_TYPE = "profile_type";
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CREDIT = 1;
    public static final int TYPE_WALLET = 2;
    public static final int TYPE_FACEBOOK = 4;
    private static final String TAG = "NewProfileBaseActivity";
    /**
     * Indexed by the gender code itself, and onClickGender lists the items in this order, so a
     * dialog index is the gender value. For example, picking the second item gives gender 1 and
     * the label R.string.female.
     */
    protected static int[] GENDER_STRING_RES = new int[]{R.string.male, R.string.female, R.string.calling_rates_type_Other};
    /**
     * Indexed by marital value minus one, because marital values 1 to 4 are real choices and 0
     * means unset. For example, marital 3 maps to index 2, the married label.
     */
    protected static int[] MARITAL_STRING = new int[]{R.string.marital_status_single, R.string.marital_status_inLove, R.string.marital_status_married, R.string.marital_status_secrecy};


    /**
     * View fields; any of them may be null when a subclass layout lacks the id, which is why most
     * uses check for null first.
     */
    protected CommonTitleView mTitleView;
    protected ImageView mHeadImage;
    protected TextView mGenderText;
    protected TextView mAgeText;
    protected TextView mAddressText;
    protected TextView mFromText;
    protected TextView mMaritalText;
    protected String mName = "";
    protected String mFeeling;
    protected int mGender;
    protected int mAge;
    /**
     * Bytes of the cropped head photo, set in onPhotoPicked and sent by uploadHeadImg; after a
     * successful upload the same array is assigned to Global.userPhoto.
     */
    protected byte[] mPhoto;
    protected int mMaritalType;
    protected int mProfileType;
    /**
     * Pending values chosen by the user but not yet confirmed by the server;
     * onUploadMyProfileResponse copies them into the profile only when the matching request
     * succeeds.
     */
    private int mEditGender;
    private String mEditBirthday;
    private int mEditAge;
    /**
     * Each holds the DTTask.nextId() of the last request of its kind. The field default 0 means no
     * request of that kind has been sent, so the response handler skips that branch.
     */
    private int mGenderCommandCookie;
    private int mBirthdayCommandCookie;
    private int mMaritalCommandCookie;
    private int mHdVersionCommandCookie;
    /**
     * Earliest date the birthday picker allows; initView sets it to 1 January 1900.
     */
    private Calendar mStartDate;
    /**
     * Birthday parsed from the profile, used as the picker's initial date; null when the profile
     * birthday cannot be parsed.
     */
    protected Calendar mCurrentSelectedDay;
    /**
     * Layout inflated in onCreate before initView, so the ids that initView looks up must live in
     * this layout.
     */
    public abstract int getLayoutRes();

    /**
     * Copies saved profile values into the views. A value replaces the layout's default text, and
     * is switched to the dark colour, only when it is present and in range, so empty fields keep
     * whatever the layout shows.
     */
    private void initView() {
        mTitleView = findViewById(R.id.title_view);
        mGenderText = findViewById(R.id.gender_text);
        mAgeText = findViewById(R.id.age_text);
        mAddressText = findViewById(R.id.address_text);
        mFromText = findViewById(R.id.from_text);
        mMaritalText = findViewById(R.id.marital_text);
        String address = MyProfileManager.getProfile().address_city;
        if (mAddressText != null && !TextUtils.isEmpty(address)) {
            mAddressText.setText(address);
            mAddressText.setTextColor(getResources().getColor(R.color.color_gray_222222));
        }
        String from = MyProfileManager.getProfile().fromAddr;
        if (!TextUtils.isEmpty(from)) {
            if (mFromText != null) {
                mFromText.setText(from);
                mFromText.setTextColor(getResources().getColor(R.color.color_gray_222222));
            }
        }
        mMaritalType = MyProfileManager.getProfile().marital;
        // The range check keeps MARITAL_STRING[mMaritalType - 1] inside its four entries; 0 or any
        // value above 4 leaves the text untouched.
        if (mMaritalText != null && (mMaritalType > 0 && mMaritalType <= 4)) {
            mMaritalText.setText(MARITAL_STRING[mMaritalType - 1]);
            mMaritalText.setTextColor(getResources().getColor(R.color.color_gray_222222));
        }
        mStartDate = Calendar.getInstance();
        // Calendar months start at 0, so month 0 here is January.
        mStartDate.set(1900, 0, 1);
        // Age is derived from the birthday when it parses; only otherwise is the stored age field
        // used, and only if it is positive.
        mCurrentSelectedDay = DateUtils2.parseDate(MyProfileManager.getProfile().birthday);
        if (mCurrentSelectedDay != null) {
            mAge = DateUtils2.getAgeInYears(mCurrentSelectedDay.getTime());
            if (mAgeText != null) {
                mAgeText.setText(String.valueOf(mAge));
                mAgeText.setTextColor(getResources().getColor(R.color.color_gray_222222));
            }
        } else {
            mAge = MyProfileManager.getProfile().age;
            if (mAge > 0) {
                if (mAgeText != null) {
                    mAgeText.setText(String.valueOf(mAge));
                    mAgeText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                }
            }
        }

    }

    /**
     * Static trampoline to the private method, used from anonymous listeners and from the
     * permission callback that re-enters after a grant.
     */
    public static void runStartCapturePhotos(NewProfileBaseActivity parent, DTActivity activity) {
        parent.startCapturePhotos(activity);
    }

    /**
     * Checks storage, then permissions, then opens the camera. The activity argument is only used
     * for the no-storage toast.
     */
    private void startCapturePhotos(final DTActivity activity) {
        if (!SDCardUtil.hasSDCard()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        String[] permissions = null;
        // On Android 13 and later only the camera permission is requested; earlier versions also
        // ask for external storage read and write.
        if (PermissionManager.isAndroid13OrLater()) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        // When runWithPermission returns false the camera is not launched here. The onSuccess
        // callback calls this method again, so the launch happens once the permissions are granted
        // and the early return keeps it from happening twice.
        boolean canDo = runWithPermission("pick_photo", true, permissions, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                runStartCapturePhotos(NewProfileBaseActivity.this, NewProfileBaseActivity.this);
            }

            @Override
            public void onFail(PermissionManager.PermissionResult permissionResult, boolean isShow) {
            }
        });
        if (!canDo) {
            return;
        }

        // TakePhotoContract takes a Unit input, so null is passed; its Uri result arrives in
        // takePhotoLauncher's callback.
        takePhotoLauncher.launch(null);
    }

    public static void runUpdateGenderInfo(NewProfileBaseActivity parent) {
        parent.updateGenderInfo();
    }

    public static void runUpdateBirthdayInfo(NewProfileBaseActivity parent) {
        parent.updateBirthdayInfo();
    }

    /**
     * Sends only the gender, with updateFlag 1, in a fresh DTUserProfileInfo. The local profile is
     * not touched until onUploadMyProfileResponse sees a success for this cookie.
     */
    private void updateGenderInfo() {
        showUploadProfileProgressDialog();
        DTUploadMyProfileCmd cmd = new DTUploadMyProfileCmd();
        cmd.myProfile = new DTUserProfileInfo();
        cmd.myProfile.gender = mEditGender;
        cmd.myProfile.updateFlag = 1;
        // Assigning inside the call both stores the cookie for response matching and tags the
        // command with it.
        cmd.setCommandCookie(mGenderCommandCookie = DTTask.nextId());
        // For credit profiles the bonus flag is set when every other field is already filled, so
        // this edit is the one that completes the profile. For example, if only gender was
        // missing, complementBonus becomes 1.
        if (mProfileType == TYPE_CREDIT && isProfileCompletelyExceptGender()) {
            cmd.myProfile.complementBonus = 1;
        }
        TpClient.getInstance().uploadMyProfileNew(cmd);
    }

    /**
     * Same pattern as updateGenderInfo, for the birthday string produced by the date picker.
     */
    private void updateBirthdayInfo() {
        showUploadProfileProgressDialog();
        DTUploadMyProfileCmd cmd = new DTUploadMyProfileCmd();
        cmd.myProfile = new DTUserProfileInfo();
        cmd.myProfile.birthday = mEditBirthday;
        cmd.myProfile.updateFlag = 1;
        cmd.setCommandCookie(mBirthdayCommandCookie = DTTask.nextId());
        if (mProfileType == TYPE_CREDIT && isProfileCompletelyExceptBirthday()) {
            cmd.myProfile.complementBonus = 1;
        }
        TpClient.getInstance().uploadMyProfileNew(cmd);
    }

    /**
     * Same pattern for mMaritalType, which onClickMarital has already set to the chosen index plus
     * one.
     */
    private void updateMaritalInfo() {
        showUploadProfileProgressDialog();
        DTUploadMyProfileCmd cmd = new DTUploadMyProfileCmd();
        cmd.myProfile = new DTUserProfileInfo();
        cmd.myProfile.marital = mMaritalType;
        cmd.myProfile.updateFlag = 1;
        cmd.setCommandCookie(mMaritalCommandCookie = DTTask.nextId());
        if (mProfileType == TYPE_CREDIT && isProfileCompletelyExceptMarital()) {
            cmd.myProfile.complementBonus = 1;
        }
        TpClient.getInstance().uploadMyProfileNew(cmd);
    }

    /**
     * Sends the profile's current hdHeadImgVersion after a head image upload. Unlike the other
     * updates it shows no waiting dialog.
     */
    private void updateImageHeadVersionInfo() {
        DTUploadMyProfileCmd cmd = new DTUploadMyProfileCmd();
        cmd.myProfile = new DTUserProfileInfo();
        cmd.myProfile.hdHeadImgVersion = MyProfileManager.getProfile().hdHeadImgVersion;
        cmd.myProfile.updateFlag = 1;
        cmd.setCommandCookie(mHdVersionCommandCookie = DTTask.nextId());
        if (mProfileType == TYPE_CREDIT && isProfileCompletelyExceptHeadImage()) {
            cmd.myProfile.complementBonus = 1;
        }
        TpClient.getInstance().uploadMyProfileNew(cmd);
    }

    /**
     * Items are compared by text rather than by index, because the list has three entries when
     * exit is true and two otherwise. For example, with exit false index 0 is the existing-photo
     * item, but with exit true it is the view item.
     */
    public void createNewProfileChoosePhotoView(final DTActivity context, boolean exit) {
        final String actionText = context.getString(R.string.connect_top_point_toast_action);
        final String existText = context.getString(R.string.messages_chat_choose_exist);
        final String newPhotoText = context.getString(R.string.messages_chat_choose_photo_new);
        final String[] items = exit ? new String[]{actionText, existText, newPhotoText} : new String[]{existText, newPhotoText};

        DialogFactory.showDialog(context, null, null, items, null, new DialogFactory.ItemClickListener() {
            @Override
            public void onClick(int index) {
                // Guards against an index past the list built for this dialog.
                if (index < items.length) {
                    String s = items[index];
                    if (s.equals(actionText)) {
                        PhotoLookImageActivity.start(context, DtAppInfo.getInstance().getUserIdLong());
                    } else if (s.equals(existText)) {
                        startBrowsePhotos(context);
                    } else if (s.equals(newPhotoText)) {
                        runStartCapturePhotos(NewProfileBaseActivity.this, context);
                    }
                }
            }
        });
    }


    /**
     * Runs on the main thread for every ValueHolder posted on the default EventBus; only a
     * positive value triggers the head image version upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProfileHeadImageUploadCompleted(ValueHolder event) {
        if (event.getValue() > 0) {
            updateImageHeadVersionInfo();
        }
    }

    /**
     * Hook called after an address or origin edit; it does nothing here, and subclasses may
     * override it.
     */
    public void checkGetCreditTipShouldShow() {
        //do nothing
    }

    /**
     * Handles only REQUEST_ADDRESS and REQUEST_FROM; other codes fall through. data must be
     * non-null, which both launchers check before calling. An empty value shows the not-filled
     * text in light grey.
     */
    public void handleActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADDRESS:
                String address = data.getStringExtra(EXTRA_ADDRESS);
                if (TextUtils.isEmpty(address)) {
                    mAddressText.setText(R.string.facebook_nofilled);
                    mAddressText.setTextColor(getResources().getColor(R.color.color_gray_AAAAAA));
                } else {
                    mAddressText.setText(address);
                    mAddressText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                }

                checkGetCreditTipShouldShow();
                break;
            case REQUEST_FROM:
                String from = data.getStringExtra(EXTRA_FROM);
                if (TextUtils.isEmpty(from)) {
                    mFromText.setText(R.string.facebook_nofilled);
                    mFromText.setTextColor(getResources().getColor(R.color.color_gray_AAAAAA));
                } else {
                    mFromText.setText(from);
                    mFromText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                }

                checkGetCreditTipShouldShow();
                break;
        }
    }

    /**
     * Each completeness check leaves out the field being edited, because its new value is still
     * only in the command and not yet in the profile. Gender counts as set when it is not -1, and
     * marital status when it is above 0.
     */
    private boolean isProfileCompletelyExceptGender() {
        return !TextUtils.isEmpty(MyProfileManager.getProfile().bgPhotoList)
                && MyProfileManager.hasHeadImg()
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fullName)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().feeling)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().birthday)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().address_city)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fromAddr)
                && MyProfileManager.getProfile().marital > 0;
    }

    /**
     * Same as the gender check but leaves out the head image and tests gender instead.
     */
    private boolean isProfileCompletelyExceptHeadImage() {
        return !TextUtils.isEmpty(MyProfileManager.getProfile().bgPhotoList)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fullName)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().feeling)
                && MyProfileManager.getProfile().gender != -1
                && !TextUtils.isEmpty(MyProfileManager.getProfile().birthday)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().address_city)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fromAddr)
                && MyProfileManager.getProfile().marital > 0;
    }

    /**
     * Same checks but leaves out the birthday.
     */
    private boolean isProfileCompletelyExceptBirthday() {
        return !TextUtils.isEmpty(MyProfileManager.getProfile().bgPhotoList)
                && MyProfileManager.hasHeadImg()
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fullName)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().feeling)
                && MyProfileManager.getProfile().gender != -1
                && !TextUtils.isEmpty(MyProfileManager.getProfile().address_city)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fromAddr)
                && MyProfileManager.getProfile().marital > 0;
    }

    /**
     * Same checks but leaves out marital status.
     */
    private boolean isProfileCompletelyExceptMarital() {
        return !TextUtils.isEmpty(MyProfileManager.getProfile().bgPhotoList)
                && MyProfileManager.hasHeadImg()
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fullName)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().feeling)
                && MyProfileManager.getProfile().gender != -1
                && !TextUtils.isEmpty(MyProfileManager.getProfile().birthday)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().address_city)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fromAddr);
    }

    /**
     * Launchers are created as field initializers so that they are registered during construction,
     * before the activity starts, as the Activity Result API requires. This one routes results as
     * REQUEST_ADDRESS.
     */
    ActivityResultLauncher<Intent> startAddressEditActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        NewProfileBaseActivity.this.handleActivityResult(REQUEST_ADDRESS, result.getData());
                    }
                }
            });

    /**
     * Second launcher for the same kind of editor; its results are routed as REQUEST_FROM.
     */
    ActivityResultLauncher<Intent> startAddressEditActivityLauncher2 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        NewProfileBaseActivity.this.handleActivityResult(REQUEST_FROM, result.getData());
                    }
                }
            });


    /**
     * Receives the captured photo's Uri. A null Uri is ignored, and an empty path is logged and
     * dropped. Otherwise the photo goes to ImageCropActivity with CameraPhotoManager.clipPhotoPath
     * as the output location.
     */
    ActivityResultLauncher<Unit> takePhotoLauncher = registerForActivityResult(new TakePhotoContract(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri != null) {
                        if (TextUtils.isEmpty(uri.getPath())) {
                            TZLog.e(TAG, " startClipPhoto failed : path is empty");
                            return;
                        }

                        String originImagePath = uri.toString();
                        Intent clipPhotoIntent = ImageCropActivity.getIntent(NewProfileBaseActivity.this, originImagePath,
                                uri.getPath(), CameraPhotoManager.clipPhotoPath);
                        clipPhotoLauncher.launch(clipPhotoIntent);
                    }
                }
            });

    /**
     * The crop screen returns the cropped file path in the clipImagePath extra. The path is
     * wrapped as a file Uri and handed to onPhotoPicked; any non-OK result is only logged.
     */
    ActivityResultLauncher<Intent> clipPhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        TZLog.i(TAG, "User Profile, onActivityResult, CROP_BIG_PICTURE");
                        String path = result.getData().getStringExtra("clipImagePath");
                        if (path != null) {
                            NewProfileBaseActivity.this.onPhotoPicked(Uri.fromFile(new File(path)));
                        }
                    } else {
                        TZLog.e(TAG, "User Profile, onActivityResult, CROP_BIG_PICTURE. result error code = " + result.getResultCode());
                    }
                }
            });


    /**
     * System photo picker result. It follows the same crop path as the camera result, and a null
     * Uri, meaning nothing was picked, is only logged.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickExitPhoto = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {

                    TZLog.i(TAG, "User Profile, onActivityResult, GET_IMAGE_FROM_FILE");
                    if (uri != null) {
                        if (TextUtils.isEmpty(uri.getPath())) {
                            TZLog.e(TAG, " startClipPhoto failed : path is empty");
                            return;
                        }
                        String originImagePath = uri.toString();
                        Intent clipPhotoIntent = ImageCropActivity.getIntent(NewProfileBaseActivity.this, originImagePath,
                                uri.getPath(), CameraPhotoManager.clipPhotoPath);
                        clipPhotoLauncher.launch(clipPhotoIntent);
                    } else {
                        TZLog.i(TAG, "User Profile, onActivityResult, GET_IMAGE_FROM_FILE, data is null");

                    }
                }
            });

    /**
     * Opens the address editor with the current city and origin; the result returns through
     * startAddressEditActivityLauncher.
     */
    public void onClickAddress(View view) {
        Intent intent = AddressEditActivity.getStartIntent(this, REQUEST_ADDRESS,
                MyProfileManager.getProfile().address_city, MyProfileManager.getProfile().fromAddr, mProfileType);
        startAddressEditActivityLauncher.launch(intent);
    }


    /**
     * Opens a year-month-day picker starting at the saved birthday, or at today when none parses,
     * and limited to the range from mStartDate to now.
     */
    public void onClickAge(View view) {
        mCurrentSelectedDay = DateUtils2.parseDate(MyProfileManager.getProfile().birthday);

        if (mCurrentSelectedDay == null) {
            mCurrentSelectedDay = Calendar.getInstance();
        }

        // Converts a pixel dimension back to dp for the picker's text size, rounding half up. For
        // example, 78 px at density 3.0 gives 26.0 + 0.5, which truncates to 26.
        int dp26 = getResources().getDimensionPixelSize(R.dimen.Text_TextView_B);
        float density = getResources().getDisplayMetrics().density;
        int textSize = (int) (dp26 / density + 0.5);

        new com.bigkoo.pickerview.builder.TimePickerBuilder(this,
                new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        //处理年龄
                        setEditBirthday(NewProfileBaseActivity.this, DateUtils2.formatDate(date));
                        if (getEditBirthday(NewProfileBaseActivity.this) != null) {
                            setEditAge(NewProfileBaseActivity.this, DateUtils2.getAgeInYears(date));
                            if (mProfileType == TYPE_FACEBOOK) {
                                MyProfileManager.getProfile().birthday = getEditBirthday(NewProfileBaseActivity.this);
                                int age = MyProfileManager.getProfile().age = getEditAge(NewProfileBaseActivity.this);
                                if (mAgeText != null) {
                                    mAgeText.setText(String.valueOf(age));
                                    mAgeText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                                }
                            } else {
                                runUpdateBirthdayInfo(NewProfileBaseActivity.this);
                            }
                        }
                    }
                })
                .setDate(mCurrentSelectedDay)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.confirm))
                .setSubCalSize(textSize)
                .setContentTextSize(textSize)
                .setSubmitColor(getResources().getColor(R.color.app_theme_base_blue))
                .setCancelColor(getResources().getColor(R.color.app_theme_base_blue))
                .setTextColorOut(getResources().getColor(R.color.color_gray_555555))
                .setTextColorCenter(getResources().getColor(R.color.color_gray_222222))
                .setRangDate(mStartDate, Calendar.getInstance())
                .setLabel("", "", "", "", "", "")
                .build()
                .show();
        GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "edit_birthday", null, 0L);
    }

    /**
     * Opens the address editor for the origin field; the result returns through
     * startAddressEditActivityLauncher2.
     */
    public void onClickFrom(View view) {
        Intent intent = AddressEditActivity.getStartIntent(this, REQUEST_FROM,
                MyProfileManager.getProfile().fromAddr, MyProfileManager.getProfile().fromAddr, mProfileType);
        startAddressEditActivityLauncher2.launch(intent);

    }

    /**
     * The chosen dialog index is used directly as the gender code. Picking the current gender does
     * nothing; otherwise Facebook profiles are updated locally and other types are uploaded.
     */
    public void onClickGender(View view) {
        final String[] itemTitle = new String[]{getString(GENDER_STRING_RES[0]), getString(GENDER_STRING_RES[1]), getString(GENDER_STRING_RES[2])};
        DialogFactory.ItemClickListener genderItem = new DialogFactory.ItemClickListener() {
            @Override
            public void onClick(int gender) {
                setEditGender(NewProfileBaseActivity.this, gender);
                if (gender != mGender) {
                    if (mProfileType == TYPE_FACEBOOK) {
                        mGender = gender;
                        MyProfileManager.getProfile().gender = getEditGender(NewProfileBaseActivity.this);
                        // GENDER_STRING_RES is indexed by the gender just stored, which is the
                        // dialog index.
                        mGenderText.setText(GENDER_STRING_RES[MyProfileManager.getProfile().gender]);
                        mGenderText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                    } else {
                        runUpdateGenderInfo(NewProfileBaseActivity.this);
                    }
                }
            }
        };
        DialogFactory.showMenuDialog(this, null, null, itemTitle, null, getString(R.string.cancel), genderItem, null, null);
        GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "edit_gender", null, 0L);
    }

    /**
     * The view-photo option is offered only when a cached head file for the user exists on disk.
     */
    public void onClickHeadImage(View view) {
        DTApplication.getInstance().setScreenLabel("profile");
        boolean headImgExist = true;
        File headFile = HeadImgMgr.getInstance().getHeadFile(HeadImgMgr.HeaderType.Elrania, MyProfileManager.getProfile().getUserID(), 2);
        if (headFile == null || !headFile.exists()) {
            headImgExist = false;
        }
        createNewProfileChoosePhotoView(this, headImgExist);
        GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "edit_header", null, 0L);
    }

    /**
     * Stores the chosen index plus one as the marital value, matching MARITAL_STRING's offset, and
     * uploads only when it differs from the current value.
     */
    public void onClickMarital(View view) {
        final String[] items = new String[]{getString(R.string.marital_status_single), getString(R.string.marital_status_inLove), getString(R.string.marital_status_married), getString(R.string.marital_status_secrecy)};

        DialogFactory.ItemClickListener maritalTypeListener = new DialogFactory.ItemClickListener() {
            @Override
            public void onClick(int index) {
                if (mMaritalType != (index + 1)) {
                    mMaritalType = index + 1;
                    runUpdateMaritalInfo(NewProfileBaseActivity.this);
                }
            }
        };
        DialogFactory.showMenuDialog(this, getString(R.string.secrecy_introduce_info),
                null, items, null, getString(R.string.cancel), maritalTypeListener, null, null);
    }


    /**
     * setContentView must come before initView so the lookups find views. Registration with
     * EventBus and the upload observable happens after the views are ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        DTApplication.getInstance().setCurrentActivity(this);
        initView();
        EventBus.getDefault().register(this);
        ProfileUploadObservable.getInstance().addListener(this);
        GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "showed_profile_edit_page", null, 0L);
    }

    /**
     * Unregisters from both event sources so no callback reaches this activity after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ProfileUploadObservable.getInstance().removeListener(this);
    }

    /**
     * Reads the cropped image bytes, deletes the camera's temporary file, and starts the upload. A
     * null Uri only shows a failure toast.
     */
    public void onPhotoPicked(Uri photoUri) {
        TZLog.i(TAG, "User Profile, onPhotoPicked");
        if (photoUri != null) {
            mPhoto = ToolsForAll.getPhotoFromURI(photoUri);
            CameraPhotoManager.getInstance().deleteTakePhotoFile();
            //save data and upload to server
            uploadHeadImg();
        } else {
            ProfileToast.getInstance().showNormalToast(this, "Save photo image failed!");
        }
    }

    /**
     * The waiting dialog is dismissed for any response. The cookie checks are independent ifs, and
     * each commits its pending value only when the error code is 0; any other code shows a
     * server-busy toast and leaves the profile unchanged.
     */
    @Override
    public void onUploadMyProfileResponse(DTUploadMyProfileResponse response) {
        dismissWaitingDialog();
        if (mGenderCommandCookie != 0 && mGenderCommandCookie == response.getCommandCookie()) {
            if (response.getErrCode() == 0) {
                mGender = mEditGender;
                MyProfileManager.getProfile().gender = mEditGender;
                // The label is looked up by the stored gender code, which indexes
                // GENDER_STRING_RES.
                mGenderText.setText(GENDER_STRING_RES[MyProfileManager.getProfile().gender]);
                mGenderText.setTextColor(getResources().getColor(R.color.color_gray_222222));
            } else {
                ProfileToast.getInstance().showNormalToastRes(this, R.string.server_busy_try_later);
            }
        }
        if (mBirthdayCommandCookie != 0 && mBirthdayCommandCookie == response.getCommandCookie()) {
            if (response.getErrCode() == 0) {
                MyProfileManager.getProfile().birthday = mEditBirthday;
                int age = MyProfileManager.getProfile().age = mEditAge;
                if (mAgeText != null) {
                    mAgeText.setText(String.valueOf(age));
                    mAgeText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                }
            } else {
                ProfileToast.getInstance().showNormalToastRes(this, R.string.server_busy_try_later);
            }
        }
        if (mMaritalCommandCookie != 0 && mMaritalCommandCookie == response.getCommandCookie()) {
            if (response.getErrCode() == 0) {
                MyProfileManager.getProfile().marital = mMaritalType;
                if (mMaritalText != null) {
                    // The label uses the same value minus one offset as initView.
                    mMaritalText.setText(MARITAL_STRING[mMaritalType - 1]);
                    mMaritalText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                }
            } else {
                ProfileToast.getInstance().showNormalToastRes(this, R.string.server_busy_try_later);
            }
        }
    }

    /**
     * Waits up to 30 * 1000 ms, which is 30 seconds, and shows a server-busy toast on timeout.
     */
    public void showUploadProfileProgressDialog() {
        showWaitingDialog(30 * 1000, R.string.update_profile, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                ProfileToast.getInstance().showNormalToastRes(NewProfileBaseActivity.this, R.string.server_busy_try_later);
            }
        });
    }

    /**
     * Static accessors let the anonymous listeners read and write the private pending fields.
     */
    public static int getEditGender(NewProfileBaseActivity parent) {
        return parent.mEditGender;
    }

    public static void setEditGender(NewProfileBaseActivity parent, int editGender) {
        parent.mEditGender = editGender;
    }

    public static String getEditBirthday(NewProfileBaseActivity parent) {
        return parent.mEditBirthday;
    }

    public static void setEditBirthday(NewProfileBaseActivity parent, String editBirthday) {
        parent.mEditBirthday = editBirthday;
    }

    public static int getEditAge(NewProfileBaseActivity parent) {
        return parent.mEditAge;
    }

    public static void setEditAge(NewProfileBaseActivity parent, int editAge) {
        parent.mEditAge = editAge;
    }

    public static void runUpdateMaritalInfo(NewProfileBaseActivity parent) {
        parent.updateMaritalInfo();
    }

    /**
     * Pick an existing image from the device
     */
    public void startBrowsePhotos(DTActivity context) {
        // Without external storage the picker is not opened and a toast is shown instead.
        if (!SDCardUtil.hasSDCard()) {
            Toast.makeText(context, context.getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        // Requests images only; the choice arrives in pickExitPhoto's callback.
        pickExitPhoto.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
    }

    /**
     * Upload the head image when the photo has changed
     */
    public void uploadHeadImg() {
        // The waiting dialog stays open until an ImageUploaderCancelEvent or
        // ImageUploaderCompleteEvent dismisses it.
        showWaitingDialog(R.string.uploading_hdimage);
        CameraPhotoManager.getInstance().uploadHeadImage(mPhoto);
    }

    /**
     * Upload failure: closes the dialog and shows the failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImageUploaderCancelEvent(ImageUploaderCancelEvent event) {
        TZLog.i(TAG, "User Profile, ImageUploaderCancelEvent image upload failed");
        dismissWaitingDialog();
        ProfileToast.getInstance().showNormalToastRes(this, R.string.upload_profile_hdimage_fail);
    }

    /**
     * Both branches close the dialog. On success the head view is redrawn from HeadImgMgr, the
     * photo bytes are shared through Global.userPhoto, and the call-ended flag is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImageUploaderCompleteEvent(ImageUploaderCompleteEvent event) {
        if (event.isCanceled()) {
            TZLog.i(TAG, "User Profile, ImageUploaderCompleteEvent image uploaded cancel");
            dismissWaitingDialog();
        } else {
            dismissWaitingDialog();
            TZLog.i(TAG, "User Profile, ImageUploaderCompleteEvent image uploaded successfully");
            ProfileToast.getInstance().showNormalToastRes(this, R.string.upload_profile_hdimage_succ);
            HeadImgMgr.getInstance().displayHeadFile(MyProfileManager.getProfile().getUserID(), HeadImgMgr.HeaderType.Elrania, mHeadImage, MyProfileManager.getProfile().getFullName());
            Global.userPhoto = mPhoto;
            DtAppInfo.getInstance().setCallEnded(true);
        }

    }

}
