/*
 * Shows one recommended offer-wall offer in a dialog: its name, description, icon and reward, with
 * the reward amount colored orange in both the tip line and the install button. onCreate chooses a
 * layout from the offer's provider type, then runs initView, initData and initListeners in that
 * order, since binding and listener setup use the views that initView looks up. initData dismisses
 * the dialog instead of binding when the activity is null or finishing or the offer is null. An
 * install click hands the offer to SuperOfferwallMgr and, 2000 ms later, broadcasts a refresh
 * request to the offer wall; show, install and close each send an analytics event.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.BroadcastAction;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class RecommendOfferDialog extends SuperDialog implements View.OnClickListener
{
	/**
	 * Host activity; it supplies the strings and highlight color, and its finishing state gates
	 * both binding and the install action.
	 */
	public Activity mActivity;
	public TextView mTextView;
	public TextView mTextViewName;
	public TextView mTextViewDesc;
	public Button mButton;
	public ImageView mCloseView;

	public ImageView mImageViewIcon;
	public TextView mTextViewTitle;
	public TextView mTextViewBottom;

	/**
	 * Offer passed to the constructor; its provider type picks the layout in onCreate, and
	 * initData and onClick both read it.
	 */
	public DTSuperOfferWallObject mOffer;
	public RelativeLayout mLowLayout;
	
	// native ad views
	public NativeAdView mNativeDesignView = null;
	public ImageView mAdBackground;
	public MediaView mMVContent;
	public com.facebook.ads.MediaView mAdIconView;
	public com.facebook.ads.MediaView mUMVContent;
	public TextView mNativeADLabel;
	public NativeAdLayout mUNativeDesignView;
	public RelativeLayout mAdChoiceLayout;
	
	public RecommendOfferDialog(final Activity context, int theme, 
			final DTSuperOfferWallObject offer) {
		super(context, theme);
	    mOffer = offer;
	    mActivity = context;
	}

	private void initView() {
	    TZLog.i("RecommendOfferDialog", "new recommend offer initView");
		mTextView = (TextView) findViewById(R.id.tv_middle_tips_bottom);
		mTextViewName = (TextView) findViewById(R.id.tv_offer_name);
		mTextViewDesc = (TextView) findViewById(R.id.tv_offer_desc);
		mButton = (Button) findViewById(R.id.btn_install);
		mCloseView = (ImageView) findViewById(R.id.iv_close);
		mImageViewIcon = (ImageView) findViewById(R.id.iv_offer_icon);
		mTextViewTitle = (TextView) findViewById(R.id.tv_dialog_title);
		mTextViewBottom = (TextView) findViewById(R.id.tv_take_less_time);
		mLowLayout = (RelativeLayout) findViewById(R.id.ll_ad_body);
		
		// native ad views
		mAdBackground = (ImageView) findViewById(R.id.iv_content);
        // These ad views are looked up whatever layout was chosen, so any of them is null when
        // that layout lacks the id, since findViewById returns null for an id it cannot find.
        mMVContent = (MediaView)findViewById(R.id.mv_content); 
        mAdIconView = (com.facebook.ads.MediaView)findViewById(R.id.ad_icon_offer);
        mNativeADLabel = (TextView)findViewById(R.id.native_ad_sponsored_label);
        mUMVContent = (com.facebook.ads.MediaView)findViewById(R.id.mv_media);
        mAdChoiceLayout = (RelativeLayout)findViewById(R.id.layout_ad_choice);
        mUNativeDesignView = (NativeAdLayout) findViewById(R.id.native_ad_container);
    }

	private void initData() {
	    TZLog.i("RecommendOfferDialog", "new recommend offer initData");
		if (mActivity == null || mActivity.isFinishing() || mOffer == null) {
			GaTracker.getInstance().sendEvent("get_credits", "recommend_offer_show_dialog_context_or_data_is_null", null, 0);
			TZLog.i("RecommendOfferDialog", "new recommend offer mActivity is null");
	        dismiss();
			return;
		}

		// The top tip stays plain, and TextUtils.concat below keeps the color span of the
		// highlighted part when joining the two.
		String topTips = mActivity.getResources().getString(R.string.recommend_offer_dialog_title_middle_top);
		// The reward becomes text by string concatenation. With a reward of 50, creditsString is
		// "50", and a template such as "Earn %s credits" gives "Earn 50 credits" with "50"
		// colored.
		String creditsString = mOffer.getReward() + "";
		String bottomTips = mActivity.getResources().getString(R.string.recommend_offer_dialog_title_middle);
		String tips = String.format(bottomTips, creditsString);
		mTextView.setText(TextUtils.concat(topTips, createHighlightedText(tips, creditsString)));
		mTextViewName.setText(mOffer.getName());
		mTextViewDesc.setText(SuperOfferwallUtils.getOfferDescription(mActivity, mOffer));

		// The button label is formatted with the same reward and gets the same highlight.
		String btnTips = mActivity.getResources().getString(R.string.recommend_offer_dialog_title_btn);
		String btnTips2 = String.format(btnTips, creditsString);
		mButton.setText(createHighlightedText(btnTips2, creditsString));

		FacebookHeadImageFetcher.displayImage(mOffer.getImageUrl(), mImageViewIcon);
    }

	private void initListeners() {
	    TZLog.i("RecommendOfferDialog", "new recommend offer initListeners");
		mTextView.setOnClickListener(this);
		mTextViewName.setOnClickListener(this);
		mTextViewDesc.setOnClickListener(this);
		mButton.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
    }

	/**
	 * Colors only the first occurrence of highlight, found with indexOf; for "Get 120 credits" and
	 * "120", start is 4 and end is 7. An empty s or highlight gives an empty string, so the view
	 * shows nothing. INCLUSIVE_EXCLUSIVE means text inserted at the start takes the color but text
	 * inserted at the end does not.
	 */
	public final SpannableString createHighlightedText(final String s, final String highlight) {
	    if (TextUtils.isEmpty(s) || TextUtils.isEmpty(highlight)) {
	        return new SpannableString("");
        }
        int start = s.indexOf(highlight);
	    int end = start + highlight.length();

		SpannableString spanString = new SpannableString(s);
		int color = mActivity.getResources().getColor(R.color.orange);
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		spanString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanString;
	}

    /**
     * The Runnable runs on the manager's background thread after 2000 ms and broadcasts through
     * the application, so it still fires after onClick has dismissed this dialog. The extra set to
     * true marks the refresh as following a click.
     */
    public final void refreshOfferWall() {
	    TZLog.i("RecommendOfferDialog", "new recommend offer refreshSuperOfferWall");
        SuperOfferwallMgr.getInstance().getBackgroundThread().postDelayed(new Runnable() {

            @Override
            public void run() {
                TZLog.i("RecommendOfferDialog", "new recommend offer refreshSuperOfferWall send REFRESH_SUPEROFFERWALL broadcast");
                Intent it = new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL);
                it.putExtra(BroadcastAction.REFRESH_SUPEROFFERWALL_EXTRA_DATA_UPDATE_CLICKED, true);
                DTApplication.getInstance().sendBroadcast(it);
            }
        }, 2000);
    }
	
	@Override
	public void onClick(View v) {
	    TZLog.i("RecommendOfferDialog", "new recommend offer onClick");
		// Of the five views registered in initListeners, only the install button and close icon
		// have a branch; taps on the tip, name and description only log.
		int id = v.getId();
		// The activity and offer are checked again here. When either is unusable, only the
		// null-data event is sent, and the dialog is dismissed in both cases.
		if (id == R.id.btn_install) {
			if (mActivity != null && !mActivity.isFinishing() && mOffer != null) {
				GaTracker.getInstance().sendEvent("get_credits", "recommend_offer_show_dialog_download_click", null, 0);

                // Offers of provider type 39 send only the generic click event; every other type
                // also sends a second click event.
                if(null != mOffer && mOffer.getAdProviderType() != 39)
                {
                    GaTracker.getInstance().sendEvent("get_credits", "recommend_offer_value_offer_from_sow_click", null, 0);
                }

				// The offer is handed to the manager before the delayed refresh is scheduled.
				SuperOfferwallMgr.getInstance().handleUserClickedOffer(mActivity, mOffer);
				refreshOfferWall();
			} else {
				GaTracker.getInstance().sendEvent("get_credits", "recommend_offer_show_dialog_context_or_data_is_null", null, 0);
			}
			dismiss();
		} else if (id == R.id.iv_close) {
			GaTracker.getInstance().sendEvent("get_credits", "recommend_offer_show_dialog_close_click", null, 0);
			dismiss();
		}
	}




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The show event is sent before any check, so it also counts a null offer. A null offer
		// falls to the default layout and is then dismissed by initData.
		GaTracker.getInstance().sendEvent("get_credits", "recommend_offer_value_offer_show", null, 0);

        if(null != mOffer && mOffer.getAdProviderType() != 39)
        {
            GaTracker.getInstance().sendEvent("get_credits", "recommend_offer_value_offer_from_sow_show", null, 0);
        }

        // the layout depends on the ad provider type
		if(null != mOffer && mOffer.getAdProviderType() == 34)
        {
            // Type 34 uses the layout holding a native ad view, type 39 gets its own layout, and
            // any other type or a null offer gets the default layout.
            setContentView(R.layout.dialog_recommend_offer_for_admob);
            // Only this branch assigns mNativeDesignView, so it stays null for the other layouts.
            mNativeDesignView = (NativeAdView) findViewById(R.id.admob_ad_view);
        }
        else if(null != mOffer && mOffer.getAdProviderType() == 39)
        {

            setContentView(R.layout.fb_dialog_recommend_offer);
        }
		else
        {
            setContentView(R.layout.dialog_recommend_offer);
        }

        // Keep this order: initData and initListeners dereference the views that initView finds.
        initView();
        initData();
        initListeners();
    }
	
}
