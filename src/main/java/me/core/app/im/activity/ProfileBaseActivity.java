/*
 * Base screen for editing the user's own profile. Subclasses supply the layout and the
 * profile-specific hooks, while this class wires the shared avatar, name, gender, age, city and
 * country rows. A global-layout listener keeps a keyboard-visible flag, and focus changes read
 * that flag to post delayed show or hide keyboard messages through a handler that holds the
 * activity weakly. Text watchers enforce length limits and reject special characters through
 * dialogs. A picked photo goes from the camera, gallery or crop result into onPhotoPicked and is
 * uploaded, with the outcome arriving as EventBus events; saveProfile copies edited fields into
 * MyProfileManager, then uploads the photo or finishes.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import focus.ItemProfileFocus.ItemProfileFocusListener;

import me.core.app.im.event.ImageUploaderCancelEvent;
import me.core.app.im.event.ImageUploaderCompleteEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.CameraPhotoManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.ScreenUtils;
import me.core.app.im.util.SpecialCharacterUtil;
import me.core.app.im.util.ToastUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.view.item.ItemProfileAge;
import me.core.app.im.view.item.ItemProfileAvatar;
import me.core.app.im.view.item.ItemProfileClick;
import me.core.app.im.view.item.ItemProfileGender;
import me.core.app.im.view.item.ItemProfileNormal;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ProfileBaseActivity extends DTActivity implements
  View.OnClickListener, ItemProfileFocusListener {

  private static final String tag = "ProfileBaseActivity";

  /**
   * Message codes handled by MessageHandler; callers always send them with a 200 ms delay so the
   * focus or layout change settles first.
   */
  protected static final int MSG_WHAT_SHOW_SOFT_INPUT = 0;

  protected static final int MSG_WHAT_HIDE_SOFT_INPUT = 1;

  public static final int PROFILE_CONTACT_TYPE = 1;

  public static final int PROFILE_MORE_TYPE = 2;

  public static final int WALLET_TASK_TYPE = 3;

  /**
   * Passed to SelectCountryActivity.start and matched in onActivityResult; it must stay distinct
   * from the 6020–6022 photo request codes handled there.
   */
  private static final int REQUEST_CODE_SELECT_COUNTRY = 1;

  protected static int mFlag;

  /**
   * Image bytes read from the cropped file in onPhotoPicked; uploaded by uploadHeadImg and copied
   * to Global.userPhoto once the upload completes.
   */
  protected byte[] mPhoto;

  /**
   * Set when a photo is picked and cleared by the cancel event and by a successful upload;
   * saveProfile uses it to choose between re-uploading the photo and finishing.
   */
  protected boolean mPhotoChanged;

  /**
   * Refreshed on every layout pass by globalLayoutListener and read by onItemProfileFocus to
   * decide whether to show or hide the keyboard.
   */
  protected boolean isKeyBoardShow;

  /**
   * Set to this in onCreate before initView, because the TextLimitWatcher constructor reads it to
   * format its message.
   */
  protected DTActivity mActivity;

  private View activityRootView;

  private ScrollView svContent;

  protected ItemProfileAvatar itemProfileAvatar;

  protected ItemProfileNormal itemProfileName;

  protected ItemProfileGender itemProfileGender;

  protected ItemProfileAge itemProfileAge;

  protected ItemProfileNormal itemProfileCity;

  protected ItemProfileClick itemProfileCountry;

  /**
   * Holds the activity weakly, so a delayed keyboard message cannot keep a destroyed activity
   * alive; onDestroy also drops any pending messages.
   */
  protected final MessageHandler handler = new MessageHandler(this);

  private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      // A large gap between the root height and the visible frame means the soft keyboard is shown
      Rect r = new Rect();
      activityRootView.getWindowVisibleDisplayFrame(r);
      // Example: a 1920 px root with a visible frame from 0 to 1100 gives a gap of 820; if
      // convertDip2Px(200) returns 600, the keyboard counts as shown.
      int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
      int keyBoardHeight = ScreenUtils.convertDip2Px(200.0F);
      TZLog.d(tag, "User Profile heightDiff: " + heightDiff + " keyBoardHeight: " + keyBoardHeight);
      if (heightDiff > keyBoardHeight) {
        isKeyBoardShow = true;
      } else {
        isKeyBoardShow = false;
      }
    }
  };

  public static View getActivityRootView(ProfileBaseActivity a) {
    return a.activityRootView;
  }

  public static ScrollView getScrollView(ProfileBaseActivity a) {
    return a.svContent;
  }

  /**
   * Must run after setContentView. If the container view is absent, no listener is added and
   * isKeyBoardShow stays false.
   */
  public void addKeyBordStateListener() {
    svContent = (ScrollView) findViewById(R.id.scrollView_content);
    activityRootView = findViewById(R.id.ll_adjust_pan_container);
    if (activityRootView != null) {
      activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initView, because initView looks up every row by id.
    setContentView(getLayoutRes());
    adjustResize(this);
    this.mActivity = this;
    initView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Checks registration first, so tearing down before initView has registered does not fail.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    handler.removeCallbacksAndMessages(null);
    // Detaches the keyboard listener added in addKeyBordStateListener so the view tree no longer
    // calls back into this activity.
    if (activityRootView != null && globalLayoutListener != null) {
      activityRootView.getViewTreeObserver()
        .removeOnGlobalLayoutListener(globalLayoutListener);
    }
  }

  public static class MessageHandler extends Handler {

    public final WeakReference activityRef;

    public MessageHandler(Activity activity) {
      activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      // get() returns null once the activity is collected; the message is then ignored.
      Activity a = (Activity) activityRef.get();
      if (a != null) {
        switch (msg.what) {
          case MSG_WHAT_SHOW_SOFT_INPUT:
            ToolsForAll.ShowInputMethod(a);
            break;
          case MSG_WHAT_HIDE_SOFT_INPUT:
            ToolsForAll.hideSoftInputMethod(a);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * The upload failed. Clearing mPhotoChanged means a later saveProfile will not retry the photo.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleImageUploaderCancelEvent(ImageUploaderCancelEvent event) {
    TZLog.i(tag, "User Profile, ImageUploaderCancelEvent image upload failed");
    dismissWaitingDialog();
    Toast.makeText(ProfileBaseActivity.this, getResources().getString(R.string.upload_profile_hdimage_fail), Toast.LENGTH_SHORT).show();
    mPhotoChanged = false;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleImageUploaderCompleteEvent(ImageUploaderCompleteEvent event) {
    // A cancelled upload only closes the dialog and leaves mPhotoChanged as it was, so saveProfile
    // still sees the photo as pending.
    if (event.isCanceled()) {
      TZLog.i(tag, "User Profile, ImageUploaderCompleteEvent image uploaded cancel");
      dismissWaitingDialog();
      return;
    }

    dismissWaitingDialog();
    TZLog.i(tag, "User Profile, ImageUploaderCompleteEvent image uploaded successfully");
    Toast.makeText(ProfileBaseActivity.this, getResources().getString(R.string.upload_profile_hdimage_succ), Toast.LENGTH_SHORT).show();
    if (itemProfileAvatar != null && itemProfileAvatar.getIvAvatar() != null) {
      // Refreshes the avatar row from the uploaded head image of the current profile.
      HeadImgMgr.getInstance().displayHeadFile(MyProfileManager.getProfile().getUserID(), HeadImgMgr.HeaderType.Elrania, itemProfileAvatar.getIvAvatar(), MyProfileManager.getProfile().getFullName());
    }
    mPhotoChanged = false;
    Global.userPhoto = mPhoto;
    AccountManager2.getInstance().setCallEnded(true);
  }

  public void initView() {
    // Registers for the upload events before anything can start an upload; onDestroy unregisters.
    EventBus.getDefault().register(this);
    addKeyBordStateListener();
    LinearLayout llRight = (LinearLayout) findViewById(R.id.ll_right);
    llRight.setOnClickListener(this);

    itemProfileAvatar = (ItemProfileAvatar) findViewById(R.id.view_item_avatar);
    itemProfileName = (ItemProfileNormal) findViewById(R.id.view_item_name);
    itemProfileGender = (ItemProfileGender) findViewById(R.id.view_item_gender);
    itemProfileAge = (ItemProfileAge) findViewById(R.id.view_item_age);
    itemProfileCity = (ItemProfileNormal) findViewById(R.id.view_item_city);
    itemProfileCountry = (ItemProfileClick) findViewById(R.id.view_item_country);

    itemProfileAvatar.setOnClickListener(this);
    itemProfileCountry.setOnClickListener(this);
    // Each row reports focus with its own view id, which onItemProfileFocus uses to choose
    // keyboard behaviour.
    itemProfileGender.setOnItemProfileFocusListener(this, R.id.view_item_gender);
    itemProfileName.setOnItemProfileFocusListener(this, R.id.view_item_name);
    itemProfileAge.setOnItemProfileFocusListener(this, R.id.view_item_age);
    itemProfileCity.setOnItemProfileFocusListener(this, R.id.view_item_city);

    // The limits are 64 for name, 3 for age and 24 for city, each paired with a label used in the
    // limit message.
    itemProfileName.getEdtText().addTextChangedListener(new TextLimitWatcher(itemProfileName.getEdtText(), 64, getString(R.string.profile_company_hint)));
    itemProfileAge.getEdtText().addTextChangedListener(new TextLimitWatcher(itemProfileAge.getEdtText(), 3, getString(R.string.facebook_age)));
    itemProfileCity.getEdtText().addTextChangedListener(new TextLimitWatcher(itemProfileCity.getEdtText(), 24, getString(R.string.profile_city)));
  }

  /**
   * Guards one EditText: it rejects special characters and enforces maxLength through confirmation
   * dialogs, then may reveal the country row once the city has text.
   */
  public class TextLimitWatcher implements TextWatcher {

    public EditText editText;

    public String limitMessage;

    public int maxLength;

    /**
     * Self-reference so the anonymous dialog listeners can remove and re-add this exact watcher.
     */
    public TextLimitWatcher watcher;

    public TextLimitWatcher(EditText editText, int maxLength, String viewName) {
      this.editText = editText;
      this.maxLength = maxLength;
      // Formats the limit message from the field label and the limit as text, for example "64" for
      // the name.
      this.limitMessage = String.format(mActivity.getString(R.string.more_myprofile_character_limited), viewName, "" + maxLength);
      watcher = this;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      // On confirmation, only the characters inserted by this change (start, count) are removed,
      // the cursor moves to the end and the keyboard is shown again. The return skips the
      // country-row step.
      if (SpecialCharacterUtil.isContainsSpecialCharacters(s.toString().trim())) {
        DialogUtil.showContainsSpeicalCharDialog(mActivity, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            String str = SpecialCharacterUtil.getStrForDeleteSpecialCharacters(s.toString(), start, count);
            editText.setText(str);
            editText.setSelection(str.length());
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            handler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_SOFT_INPUT, 200);
          }
        });
        return;
      } else if (maxLength > 0 && SpecialCharacterUtil.isGreatThanNumbyte(s.toString().trim(), maxLength)) {
        // Detached while the dialog is open so further edits don't stack more dialogs; it is
        // re-added before setText, so the shortened text passes through this check again.
        editText.removeTextChangedListener(watcher);
        DialogUtil.showGreatThanNumbyteDialog(mActivity, limitMessage, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            editText.addTextChangedListener(watcher);
            try {
              String data;
              // Shortens the text with getUtf8String to maxLength; if that throws, the error is
              // logged and the field keeps its text.
              data = SpecialCharacterUtil.getUtf8String(s.toString(), maxLength);
              editText.setText(data);
              editText.setSelection(data.length());
            } catch (Exception e) {
              TZLog.e(tag, "User Profile, exception e " + ExceptionUtils.getStackTrace(e));
            }
            handler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_SOFT_INPUT, 200);
          }
        });
      }

      if (itemProfileCountry != null) {
        // Every watcher runs this, so typing in any watched field can reveal a hidden country row
        // once the city has non-blank text.
        if (itemProfileCountry.getVisibility() == View.GONE && itemProfileCity.getId() == R.id.view_item_city) {
          String text = itemProfileCity.getEdtText().getText().toString().trim();
          if (!StringUtils.isEmpty(text)) {
            itemProfileCountry.setVisibility(View.VISIBLE);
            itemProfileCity.updateDivide(1);
          }
        }
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }

  /**
   * Used by onCreate as the content view; it must contain every row id that initView looks up.
   */
  public abstract int getLayoutRes();

  /**
   * Called when gender gains focus, when focus leaves all rows, and at the start of saveProfile.
   */
  public abstract void itemProfileNormalLoseFocus();

  /**
   * Decides in saveProfile whether uploadMyProfile runs.
   */
  public abstract boolean isProfileChanged();

  /**
   * Tells onItemProfileFocus whether a view id is a text row that needs the keyboard.
   */
  public abstract boolean isItemProfileNormal(int viewId);

  /**
   * Called after the shared fields are copied into the profile and before
   * ContactManager.uploadMyProfile2, so subclasses can add their own fields.
   */
  public abstract void uploadMyProfileExtra();

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.view_item_avatar) {
      // Clears row focus and hides the keyboard before the photo chooser or the country picker
      // opens.
      onItemProfileFocus();
      DTApplication.getInstance().setScreenLabel("profile");
      CameraPhotoManager.getInstance().showChooseDialog(mActivity);
    } else if (id == R.id.view_item_country) {
      onItemProfileFocus();
      SelectCountryActivity.start(this, itemProfileCountry.getText(), REQUEST_CODE_SELECT_COUNTRY, true);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    TZLog.i(tag, "User Profile, onActivityResult");
    // Results other than RESULT_OK are ignored. Codes 6020–6022 are the camera, file and crop
    // steps, as the logs label them.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 6020:
          TZLog.i(tag, "User Profile, onActivityResult, GET_IMAGE_FROM_CAMERA");
          CameraPhotoManager.getInstance().startCropCapturedPhoto(mActivity);
          break;
        case 6021:
          TZLog.i(tag, "User Profile, onActivityResult, GET_IMAGE_FROM_FILE");
          if (data != null && data.getData() != null) {
            // The gallery image goes to the clip step, whose result comes back as request 6022
            // with a clipImagePath extra.
            CameraPhotoManager.getInstance().startClipPhoto(mActivity, data.getData(), data.getData().getPath());
          } else {
            TZLog.i(tag, "User Profile, onActivityResult, GET_IMAGE_FROM_FILE, data is null");
          }
          break;
        case 6022:
          TZLog.i(tag, "User Profile, onActivityResult, CROP_BIG_PICTURE");
          String clipImagePath = data.getStringExtra("clipImagePath");
          if (clipImagePath != null) {
            Uri clipphotoPath = Uri.fromFile(new File(clipImagePath));
            onPhotoPicked(clipphotoPath);
          }
          break;
        case REQUEST_CODE_SELECT_COUNTRY:
          String countryName = data.getStringExtra("CountryName");
          String countryCode = data.getStringExtra("CountryCode");
          // Only the country name is shown; the dialing code and ISO code are only logged.
          String isoCode = ToolsForCountryCode.GetIsoCodeForCountryName(countryName);
          TZLog.i(tag, "User Profile, onActivityResult countryName = " + countryName + " countryCode = " + countryCode + " isoCode = " + isoCode);
          if (itemProfileCountry != null) {
            itemProfileCountry.setText(countryName);
          }
          break;
      }
    }
  }

  public void onPhotoPicked(Uri photoUri) {
    TZLog.i(tag, "User Profile, onPhotoPicked");
    if (photoUri != null) {
      // Reads the image, marks it changed, deletes the temporary capture file and uploads at once;
      // a null URI only shows a toast.
      mPhoto = ToolsForAll.getPhotoFromURI(photoUri);
      mPhotoChanged = true;
      CameraPhotoManager.getInstance().deleteTakePhotoFile();
      uploadHeadImg();
    } else {
      mPhotoChanged = false;
      Toast.makeText(this, "Save photo image failed!", Toast.LENGTH_SHORT).show();
    }
  }

  public void onItemProfileFocus() {
    // View id 0 matches no row, so this falls into the last branch: it clears gender and text-row
    // focus and hides a visible keyboard.
    onItemProfileFocus(0, true);
  }

  @Override
  public void onItemProfileFocus(int viewId, boolean focusState) {
    // Losing focus does nothing; only the row that gains focus drives keyboard and scroll changes.
    if (focusState) {
      if (viewId == R.id.view_item_city) {
        if (isKeyBoardShow) {
          // Posted so the scroll to the bottom runs after the pending layout, keeping the city
          // field above the keyboard.
          svContent.post(new Runnable() {
            @Override
            public void run() {
              TZLog.d(tag, "User Profile, scroll view focus down");
              ((ProfileBaseActivity.this).getScrollView(ProfileBaseActivity.this)).fullScroll(ScrollView.FOCUS_DOWN);
            }
          });
        }
      }

      if (isItemProfileNormal(viewId)) {
        if (!isKeyBoardShow) {
          // Shows the keyboard only when it is hidden, and moves focus off gender.
          handler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_SOFT_INPUT, 200);
        }
        itemProfileGender.focusChange(false);
      } else if (viewId == R.id.view_item_gender) {
        itemProfileNormalLoseFocus();
        if (isKeyBoardShow) {
          handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SOFT_INPUT, 200);
        }
      } else {
        itemProfileGender.focusChange(false);
        itemProfileNormalLoseFocus();
        if (isKeyBoardShow) {
          handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SOFT_INPUT, 200);
        }
      }
    }
  }

  /**
   * Clears text focus so edits are committed, then uploads the profile if changed and the photo if
   * pending. When not logged in it shows a toast and finishes at once, skipping the photo. Without
   * a pending photo the activity finishes after the profile upload starts.
   */
  public void saveProfile() {
    TZLog.i(tag, "User Profile, saveProfile - begin");
    itemProfileNormalLoseFocus();
    if (isProfileChanged()) {
      TZLog.i(tag, "User Profile, saveProfile - isProfileChanged true");
      if (!AppConnectionManager.getInstance().isLoggedIn()) {
        TZLog.i(tag, "User Profile, saveProfile - isAppLogined false finish activity");
        showDialogFailed();
        finish();
        return;
      }
      uploadMyProfile();
    }
    if (mPhotoChanged) {
      TZLog.i(tag, "User Profile, saveProfile - mPhotoChanged true");
      // The call-ended flag is set to true when a photo is pending and to false on the finishing
      // branch below.
      AccountManager2.getInstance().setCallEnded(true);

      if (!AppConnectionManager.getInstance().isLoggedIn()) {
        showDialogFailed();
        finish();
        return;
      }

      showUploadProfileProgressDialog();
      TZLog.d(tag, "User Profile, click back upload image");
      // The activity stays open here; the outcome arrives through the upload events.
      uploadHeadImg();
    } else {
      TZLog.i(tag, "User Profile, uploadMyProfile - finish activity");
      AccountManager2.getInstance().setCallEnded(false);
      finish();
    }
  }

  public void showUploadProfileProgressDialog() {
    // Waits up to 30000 ms; on timeout the callback shows a failure toast.
    showWaitingDialog(30000, R.string.update_profile, new DTActivity.TimeoutCallback() {

      @Override
      public void onTimeout() {
        Toast.makeText(ProfileBaseActivity.this.mActivity, "Upload My Profile failed!", Toast.LENGTH_SHORT).show();
      }
    });
  }

  public void uploadHeadImg() {
    showWaitingDialog(R.string.uploading_hdimage);
    // The result arrives asynchronously as ImageUploaderCompleteEvent or ImageUploaderCancelEvent.
    CameraPhotoManager.getInstance().uploadHeadImage(mPhoto);
  }

  public void uploadMyProfile() {
    TZLog.i(tag, "User Profile, uploadMyProfile - begin");
    showUploadProfileProgressDialog();

    String name = itemProfileName.getText();
    // An empty name or an age of 0 keeps the stored value, while gender, city and country are
    // always overwritten, even with empty text.
    if (!StringUtils.isEmpty(name)) {
      MyProfileManager.getProfile().fullName = name;
    }
    MyProfileManager.getProfile().gender = itemProfileGender.getGender();
    int age = itemProfileAge.getAge();
    if (age != 0) {
      MyProfileManager.getProfile().age = age;
    }
    MyProfileManager.getProfile().address_city = itemProfileCity.getText();
    MyProfileManager.getProfile().address_country = itemProfileCountry.getText();

    uploadMyProfileExtra();

    ContactManager.uploadMyProfile2();
  }

  public void showDialogFailed() {
    Toast.makeText(this, R.string.myprofile_upload_failed, Toast.LENGTH_LONG).show();
  }
}
