/*
 * Shows one offer wall offer, found by the offer id passed in the intent, and closes at once if no
 * offer matches. An offer with non-empty detail text gets a layout with its title, image and
 * detail text, plus a credits row when it has a reward. Any other offer gets a fullscreen image
 * layout, which closes if the image fails to load or the load is cancelled. Tapping the image or
 * the detail area opens the offer and closes this screen. The image listener reaches the
 * activity's private state through the static accessors at the end of the class.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.util.Global;
import me.core.app.im.util.ImageLoaderWrapper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ADFullscreenImageActivity extends DTActivity {
	private static final String TAG = "ADFullscreenImageActivity";

	public static final String OFFER_ID = "offer_id";
	private ProgressBar mProgressBar;
	private DTSuperOfferWallObject mOffer;
	/**
	 * Set in onCreate before the image load starts, and read by the load listener. It is false for
	 * the detail layout and true for the fullscreen one.
	 */
	private boolean isFinishWhenLoadFailed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GaTracker.getInstance().onScreenName(TAG);
		String offerId = getIntent().getStringExtra(OFFER_ID);
		mOffer = SuperOfferwallMgr.getInstance().findOfferByOfferId(offerId);
		if (mOffer == null) {
			// Every later step dereferences mOffer, so the return after finish keeps the layout
			// from being set up with no offer.
			finish();
			return;
		}

		String detail = mOffer.getDetail();
		if (detail != null && detail.length() > 0) {
			setContentView(R.layout.activity_ad_img_detail);
			isFinishWhenLoadFailed = false;
			showDetail();
		} else {
			setContentView(R.layout.activity_ad_img_fullscreen);
			isFinishWhenLoadFailed = true;
			showFullScreenImage();
		}

		setStatusBarResource(R.color.transparent);
		removeViewPadding();
	}

	public void onClose(View view) {
		finish();
	}

	private void showDetail() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mOffer.getName());
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		final ImageView ivAD = (ImageView) findViewById(R.id.iv_ad);
		showImage(ivAD, false);

		TextView tvDetail = (TextView) findViewById(R.id.tv_detail);
		tvDetail.setText(mOffer.getDetail());
		setShowOfferListener(findViewById(R.id.ll_detail));
		String rewardStr = mOffer.getReward();
		// The reward string must parse as a positive integer for the credits row to be made
		// visible. For example, "25" shows the credits text with 25, while "0" or "abc" leave the
		// row as it is. The NumberFormatException from "abc" is swallowed.
		if (rewardStr != null && rewardStr.length() > 0) {
			try {
				int reward = Integer.parseInt(rewardStr);
				if (reward > 0) {
					findViewById(R.id.ll_credits).setVisibility(View.VISIBLE);
					TextView tvCredits = (TextView) findViewById(R.id.tv_credits);
					tvCredits.setText(getString(R.string.ad_get_credits, reward));
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	private void showFullScreenImage() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		ImageView ivImage = (ImageView) findViewById(R.id.iv_img);
		showImage(ivImage, true);
		setShowOfferListener(ivImage);
	}

	/**
	 * Paints black behind an image that is narrower than the screen width held in
	 * Global.WidthPixels. For example, a 720-pixel-wide image on a 1080-pixel screen gets the
	 * black background. Nothing happens when the view has no drawable.
	 */
	private void changeImageViewBackground(ImageView ivImage) {
		Drawable d = ivImage.getDrawable();
		if (d != null) {
			int imgWidth = d.getIntrinsicWidth();
			TZLog.d("ADFullScreen", "image Width: " + imgWidth + ", activity width: " + Global.WidthPixels);
			if (imgWidth < Global.WidthPixels) {
				ivImage.setBackgroundColor(getResources().getColor(R.color.black));
			}
		}
	}

	private void setShowOfferListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOfferLink();
			}
		});
	}

	private void showOfferLink() {
		// When the banner info list is null, no link is opened. Link open type 0 hands the offer
		// to handleUserClickedOffer. Any other value records the click with processClickedOffer
		// and opens the offer's link action in WebFullscreenActivity under the "extra_url" extra.
		if (mOffer.getBannerInfoList() != null) {
			final int linkOpenType = mOffer.getLinkOpenType();
			TZLog.d(TAG, "link open type=" + linkOpenType);
			if (linkOpenType == 0) {
				SuperOfferwallMgr.getInstance().handleUserClickedOffer(this, mOffer);
			} else {
				SuperOfferwallMgr.getInstance().processClickedOffer(mOffer);
				Intent intent = new Intent(ADFullscreenImageActivity.this, WebFullscreenActivity.class);
				intent.putExtra("extra_url", mOffer.getLinkAction());
				startActivity(intent);
			}
		}
		// Runs on every path, so a tap always closes the screen, even when no link is opened.
		finish();
	}

	/**
	 * Loads the offer's full image URL into iv. Only the fullscreen path passes true, which asks
	 * for a background adjustment once the image has loaded.
	 */
	private void showImage(final ImageView iv, final boolean shouldChangeBackground) {
		ImageLoaderWrapper.displayImage(mOffer.getFullImageUrl(), iv, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (isFinishWhenLoadFailed(ADFullscreenImageActivity.this)) {
					ADFullscreenImageActivity.this.finish();
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Both layouts look up a view with the progress id. findViewById returns null when
				// a layout has no such view, which is why the null check is needed.
				ProgressBar progressBar = getProgressBar(ADFullscreenImageActivity.this);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// The background check runs only after loading completes, because the drawable's
				// intrinsic width is only known once the image is set.
				if (shouldChangeBackground) {
					applyImageViewBackground(ADFullscreenImageActivity.this, 
							iv);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (isFinishWhenLoadFailed(ADFullscreenImageActivity.this)) {
					ADFullscreenImageActivity.this.finish();
				}
			}
		});
	}

	/**
	 * These static accessors take the activity explicitly and expose its private field values and
	 * methods, so the anonymous load listener can use them.
	 */
	public static boolean isFinishWhenLoadFailed(ADFullscreenImageActivity adFullscreenImageActivity) {
		return adFullscreenImageActivity.isFinishWhenLoadFailed;
	}

	public static ProgressBar getProgressBar(ADFullscreenImageActivity adFullscreenImageActivity) {
		return adFullscreenImageActivity.mProgressBar;
	}

	public static void applyImageViewBackground(ADFullscreenImageActivity adFullscreenImageActivity,
			ImageView iv) {
		adFullscreenImageActivity.changeImageViewBackground(iv);
	}

	public static void callShowOfferLink(ADFullscreenImageActivity adFullscreenImageActivity) {
		adFullscreenImageActivity.showOfferLink();
	}
}
