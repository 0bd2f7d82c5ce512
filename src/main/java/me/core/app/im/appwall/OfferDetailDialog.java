/*
 * Shows one offer's image, name, HTML description and a start button in a dialog tied to an
 * activity. Analytics events are sent at construction, at creation and on each click, all labelled
 * with the offer's provider type. The start button passes the offer to
 * AppWall.getInstance().handleAppWallClickedApp with the activity and then dismisses the dialog.
 * The close image only dismisses it. show() does nothing while the app is in the background or the
 * activity is finishing.
 */
package me.core.app.im.appwall;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.elrania.app.im.core.R;

public class OfferDetailDialog extends Dialog implements View.OnClickListener {

	public ImageView photoImage;
	public ImageView closeImage;
	public LinearLayout actionButton;

	public TextView hintText;
	public TextView titleText;
	public TextView detailText;
	public TextView startButtonText;


	public DTSuperOfferWallObject offer;

	public Activity activity;
	
	public OfferDetailDialog(Activity context, DTSuperOfferWallObject offer) {
		super(context, R.style.dialog_new);

		activity = context;
		this.offer = offer;

		// The offer must not be null, because the constructor already reads its provider type.
		GaTracker.getInstance().sendRoutedEvent("appwall", "item_click_dialog_init", "" + this.offer.getAdProviderType(), 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks on any other view id are ignored.
		if (id == R.id.dialog_btn) {
			GaTracker.getInstance().sendRoutedEvent("appwall", "item_click_dialog_click_open", "" + offer.getAdProviderType(), 0);
			
			// The click is handed off before dismiss, and the dialog closes whatever the handler
			// does.
			AppWall.getInstance().handleAppWallClickedApp(activity, offer);
			this.dismiss();
		} else if (id == R.id.dialog_close_image) {
			GaTracker.getInstance().sendRoutedEvent("appwall", "item_click_dialog_close", "" + offer.getAdProviderType(), 0);
			this.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sponsorpay_dialog);

		closeImage = (ImageView) findViewById(R.id.dialog_close_image);
		photoImage = (ImageView) findViewById(R.id.dialog_photo);
		titleText = (TextView) findViewById(R.id.dialog_title);
		detailText = (TextView)findViewById(R.id.dialog_text_detail);
		hintText = (TextView)findViewById(R.id.dialog_text_hint);
		actionButton = (LinearLayout) findViewById(R.id.dialog_btn);
		startButtonText = (TextView)findViewById(R.id.dialog_btn_text);

		closeImage.setOnClickListener(this);
		actionButton.setOnClickListener(this);

		FacebookHeadImageFetcher.displayImage(offer.getImageUrl(), photoImage);

		titleText.setText(offer.getName());
		hintText.setText(R.string.lottery_app_wall_download_tips);
		// The download hint appears only for offer type 1.
		hintText.setVisibility(offer.getOffertype() == 1 ? View.VISIBLE
				: View.GONE);
		// SuperOfferwallUtils builds the description text, which is rendered as HTML.
		detailText.setText(Html.fromHtml(SuperOfferwallUtils
				.getOfferDescription(activity, offer)));
		detailText.setGravity(Gravity.LEFT);
		startButtonText
				.setText(R.string.lottery_app_wall_start_now);
		GaTracker.getInstance().sendRoutedEvent("appwall", "item_click_dialog_show", "" + offer.getAdProviderType(), 0);
	}

	@Override
	public void show() {
		// When show is skipped, the dialog is never created, so onCreate does not run and the
		// "show" event is not sent.
		if (!DTApplication.getInstance().isAppInBackground() && activity != null && !activity.isFinishing()) {
			super.show();
		}
	}
}
