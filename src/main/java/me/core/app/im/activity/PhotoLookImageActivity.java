/*
 * Shows one image full screen. The image is either a local path passed in or the high-resolution
 * head image for a user or group id. For an id, loadBigImage uses a cached sharp file if one
 * exists. Otherwise it shows the cached blurry file at screen width and starts a download behind a
 * waiting dialog. The download listener posts to mHandler, which swaps in the sharp image or shows
 * a failure toast. A matching broadcast and a CloseLookImageEvent also drive the screen, and the
 * receiver and EventBus registrations made in onCreate are undone in onDestroy.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.callhistory.db.ContactDbManager;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.event.CloseLookImageEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.headimg.HeadImgMgr.HeaderType;
import me.core.app.im.imageutil.crop.ClipZoomImageView;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.newprofile.view.CommonTitleView;
import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class PhotoLookImageActivity extends DTActivity {
	private static final String tag = "PhotoLookImageActivity";
	
	public static final String INTENT_IMG_PATH = "imagePath";
	public static final String INTENT_USREORGROUPID = "userOrGroupId";
	/**
	 * What codes for mHandler. The download listener sends them to move results back to the UI
	 * thread.
	 */
	private final int LOAD_BIG_HDIMAGE_COMPLETE = 12;
	private final int LOAD_BIG_HDIMAGE_FAILED = 13;

	/**
	 * Stays 0 when the screen was opened with a local path.
	 */
	private long userOrGroupId;
	private DTHdImageInfo mHdImageInfo;
	private ClipZoomImageView mZoomImageView;

	private String mImagePath;
	private Uri mImageUri;
	private ImageView mSmallImageView;
	private HdImageDownloadListener mDownloadListener;
	
	private CommonTitleView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_look_image);
		GaTracker.getInstance().trackScreen(tag);
		
		getIntentData();
		init();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_profile_big_head_img");
		registerReceiver(mReceiver, intentFilter);
		
		this.registerBackPressedCallback(true, new Runnable(){
			@Override
			public void run() {
				PhotoLookImageActivity.this.finishWithTransition();
			}});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);

		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Marks the listener cancelled so a download that ends later posts nothing. The exit animation
	 * is set right after finish.
	 */
	private void finishWithTransition() {
		if (mDownloadListener != null) {
			mDownloadListener.setCancelled(true);
		}
		mDownloadListener = null;
		dismissWaitingDialog();
		finish();
		overridePendingTransition(R.anim.base_slide_remain, R.anim.scale_out);
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		if (null != intent && intent.getStringExtra(INTENT_IMG_PATH) != null) {
			mImagePath = intent.getStringExtra(INTENT_IMG_PATH);
		}
			
		// An empty path leaves mImageUri null, so init falls back to loading by id.
		if (mImagePath != null && !"".equals(mImagePath)) {
			mImageUri = Uri.parse(mImagePath);
		}
		TZLog.d(tag, "mImagePath=" + mImagePath);
			
		userOrGroupId = intent.getLongExtra(INTENT_USREORGROUPID, 0);
		TZLog.d(tag, "userOrGroupId=" + userOrGroupId);
	}

	private void init() {
		EventBus.getDefault().register(this);
		
		mZoomImageView = (ClipZoomImageView) findViewById(R.id.id_zoom_imageview);
		
		mTitleView = (CommonTitleView) findViewById(R.id.title_view);
		mTitleView.hideRightView();
		mTitleView.setOnLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithTransition();
			}
			
		});
		
		mSmallImageView = (ImageView) findViewById(R.id.id_hdimage_small);

		// A local image is shown as it is. The small view is hidden and no download starts.
		if (mImageUri != null) {
			mSmallImageView.setVisibility(View.GONE);
			mZoomImageView.setImageURI(mImageUri);
			return;
		} else {
			// Loading is posted through mHandler 10 ms later instead of running inside onCreate.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadBigImage();
				}

			}, 10);
		}
	}

	private void loadBigImage() {
		// 如果本地缓存中已经有正容清晰图，直接使用
		if (HeadImgMgr.getInstance().hasHeadFile(userOrGroupId, HeaderType.Elrania, 1)) {
			// Size 1 is the sharp file and size 2 the blurry one, as the comments in this method
			// state.
			String imagePath = HeadImgMgr.getInstance().getHeadFilePath(HeaderType.Elrania, userOrGroupId, 1);
			Uri uri = Uri.parse(imagePath);
			mZoomImageView.setImageURI(uri);
			return;
		} else {
			// 如果没有缓存的正容清晰头像文件，所有先将缓存的模糊图放到mSmallImageView,再下载正容清晰图
			if (HeadImgMgr.getInstance().hasHeadFile(userOrGroupId, HeaderType.Elrania, 2)) {
				String smallImagePath = HeadImgMgr.getInstance().getHeadFilePath(HeaderType.Elrania, userOrGroupId, 2);
				Uri uri = Uri.parse(smallImagePath);
				mSmallImageView.setImageURI(uri);
				mSmallImageView.setVisibility(View.VISIBLE);
				// 宽高都设为屏幕宽度
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSmallImageView.getLayoutParams();
				// Square: both sides are set to the screen width in pixels.
				params.height = params.width = Global.WidthPixels;
				mSmallImageView.setLayoutParams(params);
			}
		}

		mHdImageInfo = ContactDbManager.getHdImageInfo(userOrGroupId);

		// If the size is already cached, only the dialog is shown and no download starts. The
		// dialog then closes through showBigImage on the broadcast, or through the 20 second
		// timeout.
		if (HdImageManager.getInstance().isImageSizeCached(userOrGroupId, 1)) {
			showDownloadHdImageProgressDialog();
		} else {
			// With no stored image info, nothing is downloaded and no dialog appears, so only the
			// blurry image, if any, is shown.
			if (mHdImageInfo != null) {
				showDownloadHdImageProgressDialog();
				
				// 开始下载正容清晰图
				mHdImageInfo.imageSize = 1;
				mHdImageInfo.headerType = HeaderType.Elrania;
				mDownloadListener = new HdImageDownloadListener();
				HdImageManager.getInstance().downloadHdImage(mHdImageInfo, mDownloadListener);
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This local shadows the field. The check below compares it with the id this screen
			// was opened for.
			long userOrGroupId = intent.getLongExtra(INTENT_USREORGROUPID, 0);

			// 高清头像更新后重新显示
			if ("refresh_profile_big_head_img".equals(action) && userOrGroupId == PhotoLookImageActivity.this.userOrGroupId) {
				showBigImage();
			}
		}
	};

	/**
	 * Created with the activity, so its messages run on the main thread, where the view updates
	 * below must happen.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_BIG_HDIMAGE_COMPLETE:
				showBigImage();
				break;
			case LOAD_BIG_HDIMAGE_FAILED:
				showDownloadFailed();
				break;
			default:
				break;
			}
		}

	};

	private void showBigImage() {
		// Hides the blurry placeholder and closes the waiting dialog before the sharp file
		// replaces it.
		this.mSmallImageView.setVisibility(View.GONE);
		dismissWaitingDialog();

		String imagePath = HeadImgMgr.getInstance().getHeadFilePath(HeaderType.Elrania, userOrGroupId, 1);
		// only reload when the path changed
		if(imagePath!=null && !imagePath.equals(mZoomImageView.getLocalFilePath())){
			mZoomImageView.setLocalFilePath(imagePath);
            Uri uri = Uri.parse(imagePath);
            mZoomImageView.resetImageSrc(uri);
		}
	}

	/**
	 * Marks the listener cancelled, so a success that comes after a timeout does not post a
	 * reload.
	 */
	private void showDownloadFailed() {
		if (mDownloadListener != null) {
			mDownloadListener.setCancelled(true);
		}

		dismissWaitingDialog();

		Toast.makeText(this, this.getResources().getString(R.string.download_hdimage_fail), Toast.LENGTH_SHORT).show();
		return;
	}

	private void showDownloadHdImageProgressDialog() {
		// The dialog times out after 20 * 1000 ms, which is 20 seconds, and then runs
		// showDownloadFailed.
		showWaitingDialog(20 * 1000, 0, new TimeoutCallback() {

			@Override
			public void onTimeout() {
				showDownloadFailed();
			}
		});
	}

	public class HdImageDownloadListener implements HdImageManager.DownloadListener2 {
		/**
		 * Read by both callbacks. Once set, results are no longer posted to mHandler.
		 */
		public boolean isCancelled;

		@Override
		public void onDownloadSuccess(long userId) {
			// The dialog is dismissed even when cancelled. Only the handler message depends on the
			// flag.
			dismissWaitingDialog();

			if (!isCancelled()) {
				mHandler.sendEmptyMessage(LOAD_BIG_HDIMAGE_COMPLETE);
			}
		}

		@Override
		public void onDownloadFailed(long userId) {
			dismissWaitingDialog();

			if (!isCancelled()) {
				mHandler.sendEmptyMessage(LOAD_BIG_HDIMAGE_FAILED);
			}
		}

		public boolean isCancelled() {
			return isCancelled;
		}

		public void setCancelled(boolean isCancelled) {
			this.isCancelled = isCancelled;
		}
	}

	/**
	 * Opens the viewer by id with the fast scale-in animation. No image path is passed, so
	 * loadBigImage runs.
	 */
	public static void start(Activity activity, long userOrGroupId) {
		Intent intent = new Intent(activity, PhotoLookImageActivity.class);
		intent.putExtra(INTENT_USREORGROUPID, userOrGroupId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.scale_in_fast, R.anim.base_slide_remain_fast);
	}

	/**
	 * Opens the viewer on a local image path, which init shows directly.
	 */
	public static void startLocal(Activity activity, String imagePath) {
		Intent intent = new Intent(activity, PhotoLookImageActivity.class);
		intent.putExtra(INTENT_IMG_PATH, imagePath);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.scale_in_fast, R.anim.base_slide_remain_fast);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleCloseLookImageEvent(CloseLookImageEvent event) {
		// Reuses the title's back click, so closing takes the same cancel and transition path as
		// pressing back.
		mTitleView.getLeftView().performClick();
	}	
}
