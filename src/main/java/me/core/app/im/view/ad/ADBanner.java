/*
 * A FrameLayout that shows one super-offerwall offer either as a bare banner image or as a card
 * with photo, title, HTML description and reward text. setOffer stores the offer and placement and
 * calls updateView, which picks the mode from the offer's banner info for that placement. The
 * image mode loads its bitmap asynchronously and shows the view only when it arrives. init must
 * supply an Activity before clicks do anything. Clicks on the card or the banner both go to
 * earnCredits, which opens a tip or dialog, the offer handler or a full-screen web page, then
 * posts a RewardAdClickEvent.
 */
package me.core.app.im.view.ad;

import app.dialog.SuperOfferwallDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.stats.GaTracker;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.greenrobot.eventbus.EventBus;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import me.core.app.im.activity.WebFullscreenActivity;
import me.core.app.im.event.RewardAdClickEvent;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.util.ImageLoaderWrapper;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;

public class ADBanner extends FrameLayout {
	private final static String TAG = "ADBanner";
	
	public DTSuperOfferWallObject offer;
	public ImageView bannerImage;
	public ImageView photoImage;
	public TextView titleText;
	public TextView creditsText;
	public TextView descriptionText;
	public View wallView;
	public Activity activity;
	/**
	 * URL of the bitmap currently set on bannerImage; null until the first load callback succeeds,
	 * and only that callback assigns it.
	 */
	public String imageUrl;
	public DisplayImageOptions displayOptions = null;
	public ProgressBar progressBar;
	/**
	 * Used both to pick the BannerInfo in updateView and as the placement carried by the click
	 * event.
	 */
	public int placement;
	
	public ADBanner(Context context) {
		super(context);
		
		initView(context);
	}
	
	public ADBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	public ADBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	private void initView(Context context) {
		// Inflating into this view makes the findViewById calls below resolve children of the
		// banner itself.
		LayoutInflater.from(context).inflate(R.layout.activity_get_credits_offer_item, ADBanner.this);
		wallView = findViewById(R.id.rl_normal_wall);
		photoImage = (ImageView)findViewById(R.id.item_photo);
		creditsText = (TextView)findViewById(R.id.item_credits);
		titleText = (TextView)findViewById(R.id.item_title);
		descriptionText = (TextView)findViewById(R.id.item_text);
		bannerImage = (ImageView)findViewById(R.id.iv_banner_image);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		wallView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				earnCredits();
			}
		});
		
		bannerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				earnCredits();
			}
		});
		
		// Banner bitmaps are cached in memory and on disk, so reloading the same URL after a view
		// switch is cheap.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();	
	}
	
	public void init(Activity activity) {
		this.activity = activity;
	}
	
	private void loadImage() {
		// The URL is captured at request time so the callback can tell whether the offer changed
		// while loading.
		final String url = offer.getBannerImageUrl();
		ImageLoaderWrapper.getImageLoader().loadImage(url, displayOptions, new SimpleImageLoadingListener(){
            @SuppressWarnings("deprecation")
			@Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	// The load can finish after setOffer switched to another offer or to card mode.
            	// The bitmap is dropped if the offer is now null, its banner URL differs from the
            	// requested one, or the card is visible, so a stale image never overwrites the
            	// current view.
            	if (offer == null || !TextUtils.equals(url, offer.getBannerImageUrl())
            			|| wallView.getVisibility() == View.VISIBLE) {
            		return;
            	}
            	bannerImage.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
            	imageUrl = url;
            	bannerImage.setVisibility(View.VISIBLE);
            	// The whole view may have been hidden by showImageOnly while no image existed; it
            	// becomes visible only here.
            	ADBanner.this.setVisibility(View.VISIBLE);
            	TZLog.d(TAG, "Image is loaded!");
            }
    	});
	}
	
	/**
	 * Hides the card and keeps the banner hidden while no image has loaded yet. If an image is
	 * loaded but for another URL (imageUrl "a", offer URL "b"), a reload starts and the current
	 * bitmap stays until "b" arrives.
	 */
	private void showImageOnly() {
		wallView.setVisibility(View.GONE);
		
		// If we don't have image
		if (imageUrl == null) {
			this.setVisibility(View.GONE);
		}
		
		// If the image has changed
		if (imageUrl == null || !imageUrl.equals(offer.getBannerImageUrl())) {
			loadImage();
		}	
		
		TZLog.d(TAG, "Loading image now!");
	}
	
	private void showOfferWall() {
		bannerImage.setVisibility(View.GONE);
		wallView.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
		
		titleText.setText(offer.getName());
		if (offer.getDetail() != null) {
			// The detail is rendered as HTML after trimming; when it is null the previous
			// description text is left as it was.
			descriptionText.setText(Html.fromHtml(offer.getDetail().trim()));
		}
		
		// The offer's reward is formatted into the localized "earn" string.
		String text = getContext().getString(R.string.more_get_credits_banner_earn, offer.getReward());
		creditsText.setText(text);
			
		FacebookHeadImageFetcher.displayImage(offer.getImageUrl(), photoImage, FacebookHeadImageFetcher.Shape.Rectangle);
	}
	
	/**
	 * offer must be non-null here. A missing or empty banner info list, or no entry for this
	 * placement, falls back to the card.
	 */
	private void updateView() {
		final ArrayList<BannerInfo> infos = offer.getBannerInfoList();
		if (infos != null && infos.size() > 0) {
			BannerInfo info = offer.getBannerInfoByPlacementType(placement);
			if (info == null) {
				showOfferWall();
				return;
			}
			
			int showType = info.showType;
			
			// show type 1 shows the banner image only
			if (showType == 1) {
				showImageOnly();
			} else {
				showOfferWall();
			}			
		} else {
			showOfferWall();
		}
	}
	
	public DTSuperOfferWallObject getOffer() {
		return offer;
	}	
	
	/**
	 * The placement must be set before updateView runs, because it selects which BannerInfo
	 * decides the display mode.
	 */
	public void setOffer(DTSuperOfferWallObject o, int placement) {
		this.offer = o;
		this.placement = placement;
		updateView();
		if (offer != null) {
			TZLog.d(TAG, "link open type=" + offer.getLinkOpenType());
		}
	}
	
	/**
	 * Does nothing without a live Activity or a network connection; the analytics hit is sent
	 * before the offer is checked.
	 */
	private void earnCredits() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		if (!ToolsForConnect.CheckHasNetwork(activity)) {
			return;
		}
		
		GaTracker.getInstance().sendWatchVideo("get_credits", "click_banner_offer", null, 0L);
		
		if (offer != null) {
			TZLog.d(TAG, "link=" + offer.getLinkAction());
			// Offers with no banner info list first try a type-3 offer tip and open the offerwall
			// dialog only if no tip was shown.
			if (offer.getBannerInfoList() == null) {
				if (!OfferTipManager.getInstance().showOfferTipByType(activity, 3, offer)) {
					SuperOfferwallDialog superOfferwallDialog = new SuperOfferwallDialog(activity, R.style.alert_dialog, offer);
					superOfferwallDialog.setCanceledOnTouchOutside(false);
					superOfferwallDialog.show();
				}				
			} else {
				int openType = offer.getLinkOpenType();					
				TZLog.d(TAG, "link open type=" + openType);
				// Open type 0 is delegated to the offerwall manager. Any other value records the
				// click and opens the link action URL in WebFullscreenActivity under "extra_url".
				if (openType == 0) {
					SuperOfferwallMgr.getInstance().handleUserClickedOffer(activity, offer);
				} else {					
					SuperOfferwallMgr.getInstance().processClickedOffer(offer);
					
					Intent intent = new Intent(activity, WebFullscreenActivity.class);
					intent.putExtra("extra_url", offer.getLinkAction());
					activity.startActivity(intent);										
				}
			}	
			
			// Posted after every branch whenever an offer is set, so listeners learn about the
			// click and its placement.
			RewardAdClickEvent event = new RewardAdClickEvent();
			event.setPlacement(this.placement);
			EventBus.getDefault().post(event);
		}
	}
}
