/*
 * Shows a profile's cover photos in a four-column grid above a large flipper view. In edit mode
 * the user's own covers can be added from camera or gallery, replaced, deleted, dragged into a new
 * order or swiped away, and then saved; in view mode a contact's covers are only shown, and the
 * selected one can be downloaded. mCoverItemList holds the covers in display order, and
 * mCoverCount marks how many at its front are real, since edit mode pads the list with empty items
 * up to four slots. A new photo goes through the cropper to addOrReplacePicture, which uploads it;
 * onUploadFinish then redraws the grid and the big cover. On save, hasEdited builds the
 * comma-joined URL list that uploadInfo sends, and uploadInfoSuccessed stores that list and
 * returns RESULT_OK.
 */
package me.core.app.im.newprofile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.profile2.CoverManager;
import app.profile2.ProfileToast;
import app.stats.GaTracker;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.core.app.im.cdn.S3FileDownloader;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.CameraPhotoManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.view.ProfileBottomButtons;
import me.core.app.im.newprofile.view.ProfileCoverViewFlipper;
import me.core.app.im.newprofile.view.draggrid.DefaultItemTouchHelpCallback;
import me.core.app.im.newprofile.view.draggrid.DefaultItemTouchHelper;
import me.core.app.im.newprofile.view.draggrid.SelectImgHolder;
import me.core.app.im.newprofile.view.draggrid.SelectImgsAdapter;
import me.core.app.im.task.DTTask;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.CustomProgressDialog;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

public class CoverEditActivity extends ProfileInfoEditBaseActivity implements SelectImgsAdapter.PhotoActionListener, CoverManager.CoverUploadCallback, S3FileDownloader.DownloadListener2, ProfileBottomButtons.ButtonClickListener, Animation.AnimationListener {
    private static final String TAG = "CoverEditActivity";
    private static final String CONTACT_COVER_LIST = "contact_cover_list";
    private static final String DISPLAY_COVER_INDEX = "display_cover_index";
    private static final String CAN_EDIT = "can_edit";
    /**
     * Index of the cover shown in the big view, and the slot a new photo fills; it is -1 when the
     * intent carries no DISPLAY_COVER_INDEX.
     */
    private int mSelectedPosition = -1;
    private ProfileBottomButtons mButtons;
    private FrameLayout mFrameLayout;
    private ProfileCoverViewFlipper mViewFlipper;
    private SelectImgsAdapter mAdapter;
    private DefaultItemTouchHelper mHelper;

    /**
     * Comma-joined remote URLs of the covers at 0..mCoverCount-1 that have a remote URL; null when
     * none do. Rebuilt on each hasEdited call.
     */
    private String mEditBgPhotoListStr;
    /**
     * Local paths of the same covers as mEditBgPhotoListStr, in the same order and with the same
     * separator.
     */
    private String mEditLocalBgPhotoListStr;
    /**
     * The profile's cover list as it was when the screen opened; hasEdited compares the current
     * list against it.
     */
    private String mDefaultBgPhotoListStr;
    private boolean mCanEdit;
    /**
     * Count of real covers at the front of mCoverItemList; entries from this index on are empty
     * placeholders in edit mode.
     */
    private int mCoverCount;
    private List<CoverManager.CoverItem> mCoverItemList;

    private CustomProgressDialog mWaitingDlg;

    /**
     * Drag-grid callbacks. Each change here edits mCoverItemList directly, then tells the adapter
     * what changed.
     */
    private DefaultItemTouchHelpCallback.DragListener onItemTouchCallbackListener = new DefaultItemTouchHelpCallback.DragListener() {

        @Override
        public void onItemSwiped(int pos) {
            // The count drops only when a real cover is swiped; for example, with 3 covers,
            // swiping placeholder 3 leaves mCoverCount at 3. The list is not padded back to four
            // here.
            mCoverItemList.remove(pos);
            if (pos < mCoverCount) {
                mCoverCount--;
            }
            mAdapter.notifyItemRemoved(pos);
        }

        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            // A drop onto an empty slot is pulled back to the last slot with a display path, so
            // real covers stay ahead of placeholders. Example: covers at 0 and 1 with empties at 2
            // and 3; dragging 0 onto 3 steps back to 2, the loop then stops at 1, and 0 and 1
            // change places.
            if (TextUtils.isEmpty(mCoverItemList.get(targetPosition).getDisplayPath())) {
                targetPosition--;
            }
            if (targetPosition < 0) {
                targetPosition = 0;
            }
            while (TextUtils.isEmpty(mCoverItemList.get(targetPosition).getDisplayPath())) {
                targetPosition--;
            }

            // Adjacent swaps shift every item between source and target by one instead of
            // exchanging just the two ends; for example, [A,B,C] with source 0 and target 2
            // becomes [B,C,A].
            if (srcPosition < targetPosition) {
                for (int i = srcPosition; i < targetPosition; i++) {
                    Collections.swap(mCoverItemList, i, i + 1);
                }
            } else {
                for (int i = srcPosition; i > targetPosition; i--) {
                    Collections.swap(mCoverItemList, i, i - 1);
                }
            }

            // Reports the adjusted target, so the adapter moves the view to where the item
            // actually went.
            mAdapter.notifyItemMoved(srcPosition, targetPosition);
            return true;
        }

        @Override
        public void complete() {
            // A finished drag or swipe counts as an edit, so the grid is rebound and the save
            // button is turned on.
            mAdapter.notifyDataSetChanged();
            mButtons.getRightBtn().setTextColor(Color.WHITE);
            mButtons.getRightBtn().setEnabled(true);
        }
    };

    /**
     * Gallery picker; it must be registered as a field initializer, before the activity starts. A
     * chosen uri gets a new clip path and goes to the crop step; mSelectedPosition was already set
     * by choosePictureFromGallery.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    // Callback is invoked after the user selects a media item or closes the photo picker.
                    if (uri != null) {
                        TZLog.d("PhotoPicker", "Selected URI: " + uri);
                        CoverManager.getInstance().createClipPath();
                        CameraPhotoManager.getInstance().startClipPhoto(CoverEditActivity.this, uri, uri.getPath());
                    } else {
                        TZLog.d("PhotoPicker", "No media selected");
                    }
                }
            });

    @Override
    public int getLayoutRes() {
        return R.layout.activity_profile_cover;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cover list is built before initViews, which reads it. Edit mode also records the
        // profile's current list for hasEdited.
        mSelectedPosition = getIntent().getIntExtra(DISPLAY_COVER_INDEX, -1);
        mCanEdit = getIntent().getBooleanExtra(CAN_EDIT, false);
        if (mCanEdit) {
            mDefaultBgPhotoListStr = MyProfileManager.getProfile().bgPhotoList;
            mCoverItemList = CoverManager.getInstance().getDefaultCovers();
        } else {
            String coverListStr = getIntent().getStringExtra(CONTACT_COVER_LIST);
            mCoverItemList = CoverManager.getInstance().buildCoversFrom(coverListStr);
        }
        initViews();
        if (mCanEdit) {
            GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "edit_cover", null, 0L);
        }
    }

    private void initViews() {
        mButtons = findViewById(R.id.buttons);
        mButtons.onBindActivity(this);
        mFrameLayout = findViewById(R.id.big_cover_layout);
        mViewFlipper = findViewById(R.id.big_cover_flipper);
        // Read before padding, so it counts only the real covers.
        mCoverCount = mCoverItemList.size();
        TextView desp = findViewById(R.id.desp);

        if (mCanEdit) {
            // Fills the grid's four slots with empty items the user can tap to add a photo.
            while (mCoverItemList.size() < 4) {
                mCoverItemList.add(CoverManager.getInstance().newCoverInfo());
            }
            // The save button stays dimmed and disabled until something changes.
            mButtons.getRightBtn().setTextColor(Color.parseColor("#4DFFFFFF"));
            mButtons.getRightBtn().setEnabled(false);

        } else {
            desp.setVisibility(View.GONE);
            // In view mode the right button downloads the selected cover instead of saving.
            mButtons.setRightText(R.string.lottery_download);
        }

        RecyclerView recyclerView = findViewById(R.id.bg_recycler_view);
        mAdapter = new SelectImgsAdapter(this, mCoverItemList, mCanEdit);
        mAdapter.setListener(this);
        mHelper = new DefaultItemTouchHelper(new DefaultItemTouchHelpCallback(onItemTouchCallbackListener));
        mHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(mAdapter);

        // Posted, so the big cover is filled after the grid setup in this pass has finished.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshBigCover();
            }
        });
    }

    private void refreshBigCover() {
        // With no covers, a default background is shown and the flipper is hidden; tapping the
        // background closes the screen only when there are no unsaved edits.
        if (mCoverCount <= 0) {
            mFrameLayout.setBackgroundResource(R.drawable.profile_cover_default);
            mFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasEdited()) {
                        finish();
                    }
                }
            });
            mViewFlipper.setVisibility(View.GONE);
            return;
        }
        // Clears the default background and its click handler from the no-cover state.
        mFrameLayout.setBackground(null);
        mFrameLayout.setOnClickListener(null);
        // show viewFlipper
        mViewFlipper.setAnimationListener(this);
        mViewFlipper.setVisibility(View.VISIBLE);

        // The flipper gets only the covers that have an image, so placeholders never appear in it.
        List<CoverManager.CoverItem> countList = new ArrayList<>();
        for (CoverManager.CoverItem item : mCoverItemList) {
            if (!TextUtils.isEmpty(item.getDisplayPath())) {
                countList.add(item);
            }
        }
        mViewFlipper.onBindActivity(countList, false);
        // Clamps the selection to the last real cover; for example, selected slot 3 with 2 covers
        // shows index 1.
        int displayedPosition = Math.min(mSelectedPosition, mCoverCount - 1);
        String path = mCoverItemList.get(displayedPosition).getDisplayPath();
        if (!TextUtils.isEmpty(path)) {
            // Clearing the animations makes the jump instant, and CoverManager and the grid
            // highlight are kept in step with the shown cover.
            mViewFlipper.setInAnimation(null);
            mViewFlipper.setOutAnimation(null);
            mViewFlipper.setDisplayedChild(displayedPosition);
            CoverManager.getInstance().setCoverPath(path);
            mAdapter.selectPhoto(path);
        }
    }

    @Override
    public void onClickLeft(Button b) {
        dispatchBackPressed();
    }

    @Override
    public void onClickRight(Button b) {
        // Edit mode saves only when the list differs from the saved one, and otherwise just
        // closes. View mode needs a login before the download starts.
        if (mCanEdit) {
            if (hasEdited()) {
                saveEdit();
            } else {
                finish();
            }
        } else {
            if (!AppConnectionManager.getInstance().isLoggedIn()) {
                DialogUtil.ShowDialogForNetworkError(this);
                return;
            }
            showWaitingDialog();
            // This downloads the remote URL of the selected cover. The waiting dialog is dismissed
            // in onDownloadComplete or onDownloadCanceled.
            String path = mCoverItemList.get(mSelectedPosition).getRemoteUrl();
            CoverManager.getInstance().downloadCover(path, this);
        }
    }

    /**
     * Closes the screen unless there are unsaved edits, as the empty big cover does.
     */
    public void onClickBigCover(View view) {
        if (!hasEdited()) {
            finish();
        }
    }

    @Override
    public void takePhoto(int position) {
        if (SDCardUtil.hasSDCard()) {
            String[] permissions;
            // Android 13 and later ask only for the camera; older versions also ask for storage
            // access.
            if (PermissionManager.isAndroid13OrLater()) {
                permissions =new String[]{
                        Manifest.permission.CAMERA
                };
            } else {
                permissions =new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
            }
            // When runWithPermission returns false, this call stops; the onSuccess callback then
            // calls takePhoto again with the same position.
            if (!runWithPermission("pick_photo", true, permissions,  new PermissionManager.ResultCallback() {
                @Override
                public void onSuccess(PermissionManager.PermissionResult result) {
                    takePhoto(position);
                }

                @Override
                public void onFail(PermissionManager.PermissionResult result, boolean goApp) {
                }
            })) {
                return;
            }
            try {
                CameraPhotoManager.getInstance().takePhoto(this);
                // The slot is recorded only after the camera launch call returns without throwing.
                mSelectedPosition = position;
            } catch (Exception e) {
                TZLog.i(TAG, "takePhoto, exception:" + e.toString());
            }
        } else {
            ToolsForAll.showToast(R.string.no_sdcard_canot_capture_photo);
            TZLog.i(TAG, "takePhoto, sd card un mounted!");
        }
    }

    @Override
    public void choosePictureFromGallery(int position) {
        pickMedia.launch(new PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
            .build());
        // Records the slot that the picked and cropped photo will fill.
        mSelectedPosition = position;
    }

    @Override
    public void deletePicture(int position) {
        // Removes the cover, deletes its local file, and pads the list back to four. The range
        // notify redraws the slots from position to the end of the four; for example, deleting at
        // 1 redraws slots 1 to 3.
        mCoverCount--;
        CoverManager.CoverItem item = mCoverItemList.remove(position);
        if (item != null && item.isLocalFileValid()) {
            item.deleteLocal();
        }
        while (mCoverItemList.size() < 4) {
            mCoverItemList.add(CoverManager.getInstance().newCoverInfo());
        }
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyItemRangeChanged(position, 4 - position);
        refreshBigCover();
        mButtons.getRightBtn().setTextColor(Color.WHITE);
        mButtons.getRightBtn().setEnabled(true);
    }

    @Override
    public void onClickPhoto(int position) {
        mSelectedPosition = position;
        refreshBigCover();
    }

    @Override
    public void startDrag(SelectImgHolder viewHolder) {
        mHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // By the log text, 6020 is a camera result, which goes on to cropping only when RESULT_OK.
        // 6022 brings back the cropped file path, which is used only if the file exists. 3110
        // passes the first returned ImageItem to the clip step.
        if (requestCode == 6020) {
            TZLog.i(TAG, "User Profile, onActivityResult, GET_IMAGE_FROM_CAMERA");
            if (resultCode != RESULT_OK) {
                return;
            }
            CoverManager.getInstance().createClipPath();
            CameraPhotoManager.getInstance().startCropCapturedPhoto(this);
        } else if (requestCode == 6022) {
            TZLog.i(TAG, "User Profile, onActivityResult, CROP_BIG_PICTURE");
            if (data != null) {
                String filePath = data.getStringExtra("clipImagePath");
                File file = new File(filePath);
                if (file.exists()) {
                    addOrReplacePicture(filePath);
                }
            }
        } else if (requestCode == 3110) {
            if (data == null) {
                return;
            }
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

            if (images == null || images.size() == 0) {
                return;
            }
            CoverManager.getInstance().createClipPath();
            CameraPhotoManager.getInstance().startClipPhoto(this, images.get(0).uri, images.get(0).path);
        }
    }

    private void addOrReplacePicture(String photoPath) {
        // Only the four grid slots can be filled, and a network connection is needed for the
        // upload that follows.
        if (mSelectedPosition < 0 || mSelectedPosition >= 4) {
            return;
        }

        if (!AppConnectionManager.getInstance().isOnline()) {
            DialogUtil.ShowDialogForNetworkError(this);
            return;
        }

        CoverManager.getInstance().setCoverPath(photoPath);
        int position = mSelectedPosition;
        // A slot at or past the real covers fills the first empty slot instead, so there are no
        // gaps; for example, with 2 covers, tapping slot 3 fills slot 2 and mCoverCount becomes 3.
        // A lower slot is replaced in place.
        if (position >= mCoverCount) {
            position = mCoverCount;
            mCoverCount++;
        }
        CoverManager.CoverItem item = mCoverItemList.get(position);
        item.setCropPath(photoPath);
        // After the new crop path is set, any local file the item reports as valid is deleted
        // before the upload.
        if (item.isLocalFileValid()) {
            item.deleteLocal();
        }
        // The dialog stays up until onUploadFinish or onUploadCancel closes it.
        showWaitingDialog();
        CoverManager.getInstance().uploadCover(item, this);
    }

    @Override
    public boolean hasEdited() {
        // A read-only screen never reports edits. Both list fields are cleared and rebuilt on each
        // call, so uploadInfo and uploadInfoSuccessed use the result of the latest call.
        if (!mCanEdit) {
            return false;
        }

        // rebuild the lists from the current covers on every call
        mEditBgPhotoListStr = null;
        mEditLocalBgPhotoListStr = null;

        // With no real covers, the screen counts as edited only if the profile had covers before.
        if (mCoverCount <= 0) {
            return !TextUtils.isEmpty(mDefaultBgPhotoListStr);
        }

        for (int i = 0; i < mCoverCount; i++) {
            CoverManager.CoverItem coverItem = mCoverItemList.get(i);
            String url = coverItem.getRemoteUrl();
            // Covers without a remote URL are left out of both lists. Example: saved "a,b", covers
            // with URLs a and b give "a,b", which is unchanged; dragging them gives "b,a", which
            // counts as an edit.
            if (!TextUtils.isEmpty(url)) {
                if (mEditBgPhotoListStr == null) {
                    mEditBgPhotoListStr = url;
                } else {
                    mEditBgPhotoListStr = mEditBgPhotoListStr + ("," + url);
                }

                if (mEditLocalBgPhotoListStr == null) {
                    mEditLocalBgPhotoListStr = mCoverItemList.get(i).getLocalPath();
                } else {
                    mEditLocalBgPhotoListStr = mEditLocalBgPhotoListStr + ("," + mCoverItemList.get(i).getLocalPath());
                }
            }
        }
        if (mEditBgPhotoListStr == null) {
            return !TextUtils.isEmpty(mDefaultBgPhotoListStr);
        }
        // compare with mDefaultBgPhotoListStr
        return !mEditBgPhotoListStr.equals(mDefaultBgPhotoListStr);
    }

    @Override
    public boolean isProfileCompletely() {
        // Uses the list left by the last hasEdited call; with no cover URLs the profile is never
        // complete. Otherwise every listed profile field must be filled.
        if (TextUtils.isEmpty(mEditBgPhotoListStr)) {
            return false;
        }

        return MyProfileManager.hasHeadImg()
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fullName)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().feeling)
                && MyProfileManager.getProfile().gender != -1
                && !TextUtils.isEmpty(MyProfileManager.getProfile().birthday)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().address_city)
                && !TextUtils.isEmpty(MyProfileManager.getProfile().fromAddr)
                && MyProfileManager.getProfile().marital > 0;
    }

    @Override
    public void uploadInfo() {
        // Sends only the cover list, with updateFlag 1. The command cookie is kept in
        // mEditCommandCookie.
        DTUploadMyProfileCmd uploadCmd = new DTUploadMyProfileCmd();

        DTUserProfileInfo userProfileInfo = new DTUserProfileInfo();
        uploadCmd.myProfile = userProfileInfo;

        userProfileInfo.bgPhotoList = mEditBgPhotoListStr;
        userProfileInfo.updateFlag = 1;

        mEditCommandCookie = DTTask.nextId();
        uploadCmd.setCommandCookie(mEditCommandCookie);

        if (complementBonus()) {
            uploadCmd.myProfile.complementBonus = 1;
        }
        TpClient.getInstance().uploadMyProfileCover(uploadCmd);
    }

    @Override
    public void uploadInfoSuccessed() {
        // Runs only after the upload succeeds, so the local paths and the in-memory profile change
        // only once the server has the new list.
        CoverManager.getInstance().setLocalCoverPath(mEditLocalBgPhotoListStr);
        MyProfileManager.getProfile().bgPhotoList = mEditBgPhotoListStr;
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including those from callbacks, uses the scale-out transition.
        overridePendingTransition(R.anim.base_slide_remain, R.anim.scale_out);
    }

    @Override
    public void onUploadFinish() {
        // Upload callbacks are moved to the UI thread before touching views. The dialog is
        // dismissed only when it is showing and the activity is not finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshBigCover();
                mAdapter.setPhotos(mCoverItemList);
                mAdapter.notifyDataSetChanged();
                mButtons.getRightBtn().setTextColor(Color.WHITE);
                mButtons.getRightBtn().setEnabled(true);
                if (mWaitingDlg != null && mWaitingDlg.isShowing() && !CoverEditActivity.this.isFinishing()) {
                    mWaitingDlg.dismiss();
                }
            }
        });
    }

    @Override
    public void onUploadCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitingDlg != null && mWaitingDlg.isShowing() && !CoverEditActivity.this.isFinishing()) {
                    mWaitingDlg.dismiss();
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final int progress) {
    }

    @Override
    public void onDownloadComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitingDlg != null && mWaitingDlg.isShowing() && !CoverEditActivity.this.isFinishing()) {
                    mWaitingDlg.dismiss();
                }

                ProfileToast.getInstance().showIconToastRes(CoverEditActivity.this, R.string.download_success);
            }
        });
    }

    @Override
    public void onDownloadCanceled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitingDlg != null && mWaitingDlg.isShowing() && !CoverEditActivity.this.isFinishing()) {
                    mWaitingDlg.dismiss();
                }
            }
        });
    }

    private void showWaitingDialog() {
        // The dialog is created once and reused; show is skipped if it is already up or the
        // activity is closing.
        if (mWaitingDlg == null) {
            mWaitingDlg = new CustomProgressDialog(this, getString(R.string.wait));
        }
        if (!mWaitingDlg.isShowing() && !isFinishing()) {
            mWaitingDlg.show();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each flipper child is tagged with its index in mCoverItemList, so after a flip the grid
        // highlight and CoverManager follow the cover now shown.
        int index = (Integer) mViewFlipper.getCurrentView().getTag();
        String path = mCoverItemList.get(index).getDisplayPath();
        if (!TextUtils.isEmpty(path)) {
            CoverManager.getInstance().setCoverPath(path);
            mAdapter.selectPhoto(path);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Opens the read-only screen for a contact's covers; CAN_EDIT is not set, and no result is
     * returned.
     */
    public static void start(Activity activity, String coverStr, int index) {
        Intent intent = new Intent(activity, CoverEditActivity.class);
        intent.putExtra(CONTACT_COVER_LIST, coverStr);
        intent.putExtra(DISPLAY_COVER_INDEX, index);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.scale_in_fast, R.anim.base_slide_remain_fast);
    }

    /**
     * Opens the edit screen for the user's own covers, with the result delivered under
     * requestCode.
     */
    public static void start(Activity activity, int requestCode, int displayCoverIndex, int profileType) {
        Intent intent = new Intent(activity, CoverEditActivity.class);
        intent.putExtra(DISPLAY_COVER_INDEX, displayCoverIndex);
        intent.putExtra(CAN_EDIT, true);
        intent.putExtra("profile_type", profileType);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.scale_in_fast, R.anim.base_slide_remain_fast);
    }
}
