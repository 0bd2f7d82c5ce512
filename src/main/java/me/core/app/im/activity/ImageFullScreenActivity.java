/*
 * Shows the image at the EXTRA_IMAGE_PATH path full screen, with PhotoViewAttacher handling
 * gestures. The screen closes with a scale-out animation either on back or on a tap on the photo.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.memcache.BitmapMemoryCache;
import app.stats.GaTracker;
import me.core.app.im.view.photo.PhotoViewAttacher;
import me.core.app.im.view.photo.PhotoViewAttacher.OnPhotoTapListener;
import me.elrania.app.im.core.R;

public class ImageFullScreenActivity extends DTActivity implements OnPhotoTapListener{
	
	public static final String EXTRA_IMAGE_PATH = "ImagePath";
	private static final String screenTag = "ImageFullScreenActivity";
	private String imagePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_full_screen);
		GaTracker.getInstance().trackScreen(screenTag);
		Intent intent  = getIntent();
		imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
		ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
		showImage(iv_image);
		registerBackPressedCallback(true, new Runnable() {
			@Override
			public void run() {
				finish();
				ImageFullScreenActivity.this.overridePendingTransition(R.anim.base_slide_remain, R.anim.scale_out);
			}
		});
	}

	private void showImage(ImageView iv) {
		// With a null or empty path, the view keeps its layout content and no tap listener is
		// attached, so only back closes the screen.
		if(imagePath == null || imagePath.isEmpty()){
			return;
		}

		PhotoViewAttacher attacher = new PhotoViewAttacher(iv);
		Bitmap bitmap = BitmapMemoryCache.getInstance().getZoomedBitmapForPath(imagePath, 0, 0, false);
		if(bitmap != null){
			iv.setImageBitmap(bitmap);
		}else{
			// Shows the img_pic placeholder when the memory cache returns no bitmap.
			iv.setImageDrawable(getResources().getDrawable(R.drawable.img_pic));
		}

		attacher.setOnPhotoTapListener(this);
	}
	
	@Override
	public void onPhotoTap(View view, float x, float y) {
		finish();
		overridePendingTransition(R.anim.base_slide_remain, R.anim.scale_out);
	}
}
