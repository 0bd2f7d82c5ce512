/*
 * Handles getting a picture into the app. A dialog offers the gallery or the camera. Each path
 * checks for external storage and runtime permissions, then starts the matching system activity
 * with its own request code, and a later crop step hands the image to ImageCropActivity. A lazily
 * created singleton holds photoPath and photoFile, the current camera target: createPhotoFile sets
 * them, startCropCapturedPhoto reads them once the camera returns, and deleteTakePhotoFile clears
 * them. Each permission check calls the same method again from its success callback, so the action
 * resumes once access is granted. uploadHeadImage sends image bytes through HeadImgMgr and reports
 * the result on EventBus.
 */
package me.core.app.im.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import app.dialog3.DialogFactory;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.ImageCropActivity;
import me.core.app.im.event.ImageUploaderCancelEvent;
import me.core.app.im.event.ImageUploaderCompleteEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.NougatTools;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForImage;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.log.TZLog;

public class CameraPhotoManager {

    public static String TAG = "CameraPhotoManager";

    // 和客户端相关的路径
    public static final String tempPhotoPath = SDCardUtil.RootDirPathOnSdcard + "temp.jpg";
    /**
     * Passed to ImageCropActivity as the last argument in startClipPhoto, next to the source uri
     * and path; tempPhotoPath is the gallery output that deleteTempFile removes.
     */
    public static final String clipPhotoPath = SDCardUtil.RootDirPathOnSdcard + "clip.jpg";
    public static final String mediaPath = SDCardUtil.MEDIA_PATH;

    /**
     * Shared state of the singleton, with no locking: null until createPhotoFile runs, and null
     * again right after deleteTakePhotoFile.
     */
    public String photoPath;
    public File photoFile;

    public static volatile CameraPhotoManager instance = null;

    /**
     * Double-checked locking. The unlocked check skips the monitor once the instance exists. The
     * second check inside the lock stops two threads that both saw null from building two
     * instances. The field is volatile, so no thread sees a half-built object.
     */
    public static CameraPhotoManager getInstance() {
        if (instance == null) {
            synchronized (CameraPhotoManager.class) {
                if (instance == null) {
                    instance = new CameraPhotoManager();
                }
            }
        }

        return instance;
    }

    /**
     * Decodes the image at uri and rotates it by the angle ToolsForImage reads from photoPath and
     * the uri. It returns null when decoding fails, though the angle is still read first.
     */
    public static Bitmap loadRotatedBitmap(Activity activity, String uri, String photoPath) {
        Bitmap bitmap = ToolsForImage.DecodeUriAsBitmap(Uri.parse(uri), activity);
        int angle = ToolsForImage.readPictureDegree(photoPath, Uri.parse(uri));
        if (bitmap != null) {
            return ToolsForImage.rotateBitmapByDegree(bitmap, angle);
        }

        return null;
    }

    public void showChooseDialog(DTActivity activity) {
        // Drops the previous capture file and the gallery temp file before a new choice is
        // offered.
        clearTempFiles();

        final String existLabel = activity.getResources().getString(R.string.messages_chat_choose_exist);
        final String newLabel = activity.getResources().getString(R.string.messages_chat_choose_photo_new);

        final String choices[] = new String[]{existLabel, newLabel};
        DialogFactory.ItemClickListener listener = new DialogFactory.ItemClickListener() {
            @Override
            public void onClick(int which) {
                // Ignores an index past the two choices; after that the choice is matched by its
                // label text, not by its position.
                if (which >= choices.length)
                    return;

                String choice = choices[which];
                if (choice.equals(existLabel))
                    pickImageFromGallery(activity);
                else if (choice.equals(newLabel))
                    takePhoto(activity);
            }
        };

        DialogFactory.showDialog(activity, null, null, choices, null, listener);
    }

    public void deleteTakePhotoFile() {
        TZLog.d(TAG, "deleteTakePhotoFile " + photoPath);
        // The fields are reset before this method returns; the file itself is deleted when the
        // posted task runs.
        final File file = photoFile;
        photoFile = null;
        photoPath = null;
        DTBackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Only a non-empty file is deleted; File.length() gives 0 for a missing file, so a
                // missing or empty file is left as it is.
                if (file != null && file.length() > 0) {
                    file.delete();
                }
            }
        });
    }

    public void deleteTempFile() {
        TZLog.d(TAG, "deleteTempFile ");
        // Runs on the background thread, so the file may still exist right after this returns;
        // errors are logged, not thrown.
        DTBackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    File tempFile = new File(tempPhotoPath);
                    if (tempFile.exists())
                        tempFile.delete();
                } catch (Exception e) {
                    TZLog.e(TAG, "initialize failed " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sets photoPath through generatePhotoPath and photoFile to a fresh name under mediaPath, and
     * creates any missing parent directories. The file itself is not created here; it is passed to
     * the camera as its output.
     */
    public File createPhotoFile() {
        this.photoFile = new File(generatePhotoPath());
        if (!this.photoFile.getParentFile().exists())
        {
            this.photoFile.getParentFile().mkdirs();
        }
        return this.photoFile;
    }

    public String generatePhotoPath() {
        this.photoPath = mediaPath + ToolsForImage.getPhotoFileName();
        return this.photoPath;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * photoFile and photoPath are nulled at once, but both deletions are only posted to the
     * background thread.
     */
    public void clearTempFiles() {
        deleteTakePhotoFile();
        deleteTempFile();
    }

    /**
     * Request code 6021 marks the gallery result. A DTActivity goes through startPickActivity,
     * which checks read permission first; any other activity starts the picker directly. Any
     * exception is printed and swallowed.
     */
    public void startPickImage(Activity activity, Uri outputFileUri) {
        try {
            Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
            intentFromGallery.setType("image/*"); // 设置文件类型

            intentFromGallery.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            if(activity instanceof DTActivity) {
                startPickActivity((DTActivity)activity, intentFromGallery, 6021);
            } else {
                activity.startActivityForResult(intentFromGallery, 6021);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pickImageFromGallery(final DTActivity activity) {

        // Without external storage, a toast is shown and nothing else happens.
        if (!SDCardUtil.hasSDCard()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        // When runWithPermission returns false, this call stops. On grant, the callback re-enters
        // this method from the top, so the storage check runs again; a denial does nothing.
        // Android 13 and later ask for READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
        if (!activity.runWithPermission("LABEL_OUTSET", true, PermissionManager.isAndroid13OrLater() ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                pickImageFromGallery(activity);
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean isNeverRemind) {

            }
        })){
            return;
        }

        // The temp file is turned into a uri by NougatTools.formatFileProviderUri before it goes
        // to another app.
        final Uri outputFileUri = NougatTools.formatFileProviderUri(activity, new File(tempPhotoPath));
        startPickImage(activity, outputFileUri);
    }

    public void takePhoto(DTActivity activity) {
        if (!SDCardUtil.hasSDCard()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        // createPhotoFile runs before any permission check, so photoPath is set even if the camera
        // never starts.
        launchCamera(activity, createPhotoFile());

    }

    public void launchCamera(final DTActivity activity, final File mTempFile) {
        TZLog.d(TAG, "takePhoto  " + getPhotoPath());


        // Needs camera access plus image read access; on grant, the callback re-enters with the
        // same target file, so no new name is generated.
        if (!activity.runWithPermission("LABEL_OUTSET", true, PermissionManager.isAndroid13OrLater() ? new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        launchCamera(activity, mTempFile);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean isNeverRemind) {

                    }
                })){
            return;
        }

        if (SDCardUtil.hasSDCard()) {
            try {
                Intent offlineMsgInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                offlineMsgInt.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024);
                offlineMsgInt.putExtra("return-data", true);
                offlineMsgInt.putExtra(MediaStore.EXTRA_OUTPUT, NougatTools.formatFileProviderUri(activity, mTempFile));

                // Grants the receiving app read and write access to the output uri so it can write
                // the picture into mTempFile.
                offlineMsgInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                offlineMsgInt.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Request code 6020 marks the camera result; startActivityWithPermission checks
                // the same permissions again before launching.
                getInstance().startActivityWithPermission(activity, offlineMsgInt, 6020);
            } catch (Exception e) {
                TZLog.i(TAG, "takePhoto, exception:" + e.toString());
            }
        } else {
            TZLog.i(TAG, "takePhoto, sd card un mounted!");
        }
    }

    public void startCropCapturedPhoto(Activity activity) {
        final File pFile = getPhotoFile();
        // Crops only when the capture file exists with content; otherwise only the path is logged.
        if (pFile != null && pFile.length() > 0) {
            Uri captureUri = NougatTools.formatFileProviderUri(activity, pFile);
            startClipPhoto(activity, captureUri, getPhotoPath());
        } else {
            TZLog.e(TAG, " startClipCapturePhoto failed : " + getPhotoPath());
        }
    }

    public void startClipPhoto(Activity activity, Uri uri, String photoPath) {
        // Rejects a null activity, a null uri or an empty path before anything is started.
        if (activity == null || uri == null|| TextUtils.isEmpty(photoPath)) {
            TZLog.e(TAG, " startClipPhoto failed : " + photoPath);
            return;
        }

        // Request code 6022 marks the crop result.
        ImageCropActivity.startActivityForResult(activity, 6022, uri.toString(), photoPath, clipPhotoPath);
    }

    public void  startActivityWithPermission(final DTActivity activity, final Intent intent, final int requestCode){

        // The permission label comes from the intent's "permission_" extra and falls back to
        // "pick_photo" when that extra is absent or empty.
        String permission_= intent.getStringExtra("permission_");
        if (permission_ == null|| permission_.length() == 0){
            permission_ = "pick_photo";
        }
        // A null activity also ends the call, because the check short-circuits before
        // runWithPermission. On grant, the same intent and request code are tried again.
        if (activity == null || !activity.runWithPermission(permission_, true, PermissionManager.isAndroid13OrLater() ? new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                startActivityWithPermission(activity, intent, requestCode);
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean isNeverRemind) {

            }
        })){
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
    public void  startPickActivity(final DTActivity activity, final Intent intent, final int requestCode){

        // Same pattern as startActivityWithPermission, but with the fixed label "pick_photo" and
        // only the image read permission.
        if (activity == null || !activity.runWithPermission("pick_photo", true, PermissionManager.isAndroid13OrLater() ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                startPickActivity(activity, intent, requestCode);
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean isNeverRemind) {

            }
        })){
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * One listener shared by every uploadHeadImage call. On success it calls
     * AccountManager2.setCallEnded(true) unless canceled is set, then posts
     * ImageUploaderCompleteEvent with the canceled flag. On failure it posts
     * ImageUploaderCancelEvent.
     */
    public HdImageManager.UploadListener uploadListener = new HdImageManager.UploadListener() {

        public boolean canceled = false;

        @Override
        public void onUploadSuccess(long uploadId) {
            if (!isUploadCanceled()) {
                AccountManager2.getInstance().setCallEnded(true);
            }

            ImageUploaderCompleteEvent event = new ImageUploaderCompleteEvent();
            event.setIsCanceled(isUploadCanceled());
            EventBus.getDefault().post(event);
        }

        @Override
        public boolean isUploadCanceled() {
            return canceled;
        }

        @Override
        public void onUploadFailed(long uploadId) {
            ImageUploaderCancelEvent event = new ImageUploaderCancelEvent();
            EventBus.getDefault().post(event);
        }
    };

    public void uploadHeadImage(byte[] dataArray) {
        HeadImgMgr mgr = HeadImgMgr.getInstance();
        // Uploads for the current user id with HeaderType.Elrania and the value 3; results arrive
        // at uploadListener.
        mgr.saveAndUploadHeadImg(AccountManager2.getInstance().getUserIdLong(), HeadImgMgr.HeaderType.Elrania, dataArray, 3, uploadListener);
    }
}
