/*
 * Lets the user crop an image and returns the saved crop's file path as the activity result.
 * Callers launch it through startActivityForResult or the static getIntent, passing a source URI
 * string, a source file path and an optional target path. onCreate reads these extras before init,
 * because init loads the bitmap from them and puts it into the ClipImageLayout. On save, clipImage
 * resizes the crop, picks the target path and writes a JPEG. onClick then returns RESULT_OK with
 * INTENT_CLIP_IMAGEPATH on success, or RESULT_CANCELED otherwise.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.profile2.CoverManager;
import app.stats.GaTracker;
import me.core.app.im.imageutil.crop.ClipImageLayout;
import me.core.app.im.manager.CameraPhotoManager;
import me.core.app.im.newprofile.activity.CoverEditActivity;
import me.core.app.im.util.Global;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForImage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ImageCropActivity extends DTActivity implements View.OnClickListener  {

	private final static String tag = "ImageCropActivity";
	private static final String CLIP_DIR = "clip";
	private static final String CLIP_IMAGE_NAME = "DTClip.JPG";
	/**
	 * Message code handled by mHandler; init sends it with a 300 ms delay to hide the soft
	 * keyboard.
	 */
	private final int HIDE_EDIT_INPUT = 13;
	public static final String INTENT_SRC_IMAGE_URI = "srcImageUri";
	public static final String INTENT_CLIP_IMAGEPATH = "clipImagePath";
	public static final String INTENT_SRC_IMAGE_PATH = "srcImagePath";
	public static final String INTENT_FROM_NEW_PROFILE = "fromNewProfile";

	private Bitmap bitmap;
	private String mStrSrcImageUri;
	/** 源图片路径（拍照获取时使用） */
	private String mStrSrcImagePath;
	/** 裁剪后图片路径 */
	private String mStrClipImagePath;
	private ClipImageLayout mClipImageLayout;
	private Uri mSrcImageUri;
	private boolean mFromNewProfile;
	/**
	 * Lower bound for the output side length. init raises it to the shorter screen side when that
	 * is larger: a 1080x1920 screen gives 1080, while 480x800 keeps 640.
	 */
	private int mClipSize = 640;
	
	/**
	 * Built without an explicit Looper, so it uses the looper of the thread that constructs the
	 * activity, which is the main thread.
	 */
	public Handler mHandler = new Handler(){
		
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case HIDE_EDIT_INPUT:
				hideSoftInput();
				break;
		
			default:
				break;
			}
		};
	};

	/**
	 * Builds the same extras as startActivityForResult but never sets INTENT_FROM_NEW_PROFILE, so
	 * crops started this way use the caller's path or the cache file.
	 */
	public static Intent getIntent(Activity activity, String imageUri,String imagePath, String clipImagePath) {
		Intent intent = new Intent(activity, ImageCropActivity.class);
		intent.putExtra(INTENT_SRC_IMAGE_URI, imageUri);
		intent.putExtra(INTENT_CLIP_IMAGEPATH, clipImagePath);
		intent.putExtra(INTENT_SRC_IMAGE_PATH, imagePath);
		
		return intent;
	}

	/**
	 * mSrcImageUri stays null when no URI extra was given, and mFromNewProfile defaults to false.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		mStrSrcImageUri = intent.getStringExtra(INTENT_SRC_IMAGE_URI);
		mStrSrcImagePath = intent.getStringExtra(INTENT_SRC_IMAGE_PATH);
		mStrClipImagePath = intent.getStringExtra(INTENT_CLIP_IMAGEPATH);
		if(mStrSrcImageUri != null) {
			TZLog.d(tag, " source photo: " + mStrSrcImageUri);
			mSrcImageUri = Uri.parse(mStrSrcImageUri);
		}
		mFromNewProfile = intent.getBooleanExtra(INTENT_FROM_NEW_PROFILE, false);
	}

	private void hideSoftInput() {
		ToolsForAll.hideSoftInputMethod(this);
	}

	private void init() {

		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		// The decoded bitmap is kept in the field so onDestroy can recycle it. When it is null,
		// the layout loads the parsed Uri itself instead.
		bitmap=CameraPhotoManager.loadRotatedBitmap(this, mStrSrcImageUri, mStrSrcImagePath);
	
		if(bitmap != null) {
			mClipImageLayout.setBitmap(bitmap);
		} else {
			mClipImageLayout.setImageByUri(mSrcImageUri);
		}
		findViewById(R.id.button_crop_cancel).setOnClickListener(this);
		findViewById(R.id.button_crop_save).setOnClickListener(this);
		// 输入法
		
		mHandler.sendEmptyMessageDelayed(HIDE_EDIT_INPUT, 300);
		int min =  Math.min(Global.WidthPixels, Global.HeightPixels);
	
		if (min > mClipSize) {
			mClipSize = min;
		}
	}
	
	private boolean clipImage() {
		// This local shadows the field, so the clipped bitmap is not the one onDestroy recycles.
		Bitmap bitmap = mClipImageLayout.clip();
		// The same value is passed as width and height. If resizing throws, the unresized clip is
		// saved instead.
		try {
			bitmap = ToolsForImage.reSizeBitmapForHdimage(bitmap, mClipSize, mClipSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mFromNewProfile) {
		    // For cover editing, the CoverManager path always replaces any path the caller passed.
		    mStrClipImagePath = CoverManager.getInstance().getClipPath();
		} else {
		    // Keeps the requested path or one from an earlier save. Otherwise it uses the fixed cache file, so each
		    // crop overwrites the same DTClip.JPG.
		    if(mStrClipImagePath == null) {
	            mStrClipImagePath = getClipImageFilePath();
	        }
		}
		return saveClipImage(mStrClipImagePath, bitmap);
	}
	
	/**
	 * Resolves to <external cache dir>/clip/DTClip.JPG.
	 */
	private String getClipImageFilePath() {
	    File dcimDir = new File(getExternalCacheDir(), CLIP_DIR);
	    File file = new File(dcimDir, CLIP_IMAGE_NAME);
	    return file.getAbsolutePath();
	}
	
	/**
	 * Returns false for a null path or on a FileNotFoundException or IOException. Any other
	 * Throwable is rethrown after the finally block runs.
	 */
	private boolean saveClipImage(String filePath,Bitmap bitmap){
		TZLog.d(tag, "ImageCropActivity.saveClipImage=" + filePath);
		if (filePath == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			
			SDCardUtil.makeDirs(filePath); 
			File file = new File (filePath);
			// Any existing file is deleted and recreated, and the stream is opened with append set
			// to false, so the old image is fully replaced.
			if (file.isFile() && file.exists()) { 
				file.delete(); 
			} 
			file.createNewFile(); 
			fos = new FileOutputStream(filePath,false);
			// Writes the JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			// Clearing the reference after the explicit close stops the finally block from closing
			// the stream a second time.
			fos =  null;
			return true;
		} catch (FileNotFoundException e) {
			TZLog.e(tag, "ImageCropActivity.saveClipImage filenotfound:"+e.getMessage());
		} catch (IOException e) {
			TZLog.e(tag, "ImageCropActivity.saveClipImage io:"+e.getMessage());
		}catch (Throwable e) { 
			throw e; 
		} finally { 
			if (fos != null) { 
				try { 
					fos.close(); 
				} catch (IOException e) { 
					e.printStackTrace(); 
				} 
			} 
		}
		return false;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.button_crop_cancel) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (id == R.id.button_crop_save) {

			// On success the result intent carries the final path under the same key the caller
			// used for the requested path. Either way the activity finishes.
			boolean clip = clipImage();
			if (clip) {
				Intent intent = new Intent();
				intent.putExtra(INTENT_CLIP_IMAGEPATH, mStrClipImagePath);
				setResult(Activity.RESULT_OK, intent);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}

			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);
		GaTracker.getInstance().trackScreen(tag);
		getIntentData();
		// Runs after getIntentData because it reads the URI and path fields that call fills.
		init();

	}

	public static void startActivityForResult(Activity activity, int requestCode, String imageUri,String imagePath, String clipImagePath) {
		Intent intent = new Intent(activity, ImageCropActivity.class);
		intent.putExtra(INTENT_SRC_IMAGE_URI, imageUri);
		intent.putExtra(INTENT_CLIP_IMAGEPATH, clipImagePath);
		intent.putExtra(INTENT_SRC_IMAGE_PATH, imagePath);
		// Only a CoverEditActivity caller gets the cover-path behaviour in clipImage.
		if (activity instanceof CoverEditActivity) {
		    intent.putExtra(INTENT_FROM_NEW_PROFILE, true);
		}
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The isRecycled check avoids recycling the source bitmap twice.
		if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}

	}
}
