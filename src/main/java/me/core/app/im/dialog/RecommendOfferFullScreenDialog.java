/*
 * Full-screen variant of the recommended-offer dialog with one fixed layout. It binds the offer's
 * name, description, reward tip and image, and turns any click on a registered view into a
 * dismissal. onCreate sets the layout, makes the dialog non-cancelable, then runs initView,
 * initData and initListeners in that order. initData dismisses the dialog when the activity is
 * null or finishing or the offer is null. An install click passes the offer to SuperOfferwallMgr
 * and schedules a refresh broadcast 2000 ms later. Analytics events go under the "super_offerwall"
 * category.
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

import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.BroadcastAction;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class RecommendOfferFullScreenDialog extends SuperDialog implements View.OnClickListener {

    /**
     * Log tag taken from the class's simple name, so it tracks the class name.
     */
    public static final String TAG = RecommendOfferFullScreenDialog.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    public Activity mActivity;
    public TextView mTextView;
    public TextView mTextViewName;
    public TextView mTextViewDesc;
    public Button mButton;
    public ImageView mCloseView;

    public ImageView mImageViewIcon;
    public TextView mTextViewTitle;
    public TextView mTextViewBottom;
    public TextView mTextViewBottomTip;

    public DTSuperOfferWallObject mOffer;
    public RelativeLayout mLowLayout;

    protected RecommendOfferFullScreenDialog() {
        super(null, 0);
    }

    private void initView() {
        TZLog.i(TAG, "fullScreen recommend offer initView");
        mTextView = (TextView) findViewById(R.id.tv_middle_tips_bottom);
        mTextViewName = (TextView) findViewById(R.id.tv_offer_name);
        mTextViewDesc = (TextView) findViewById(R.id.tv_offer_desc);
        mButton = (Button) findViewById(R.id.btn_install);
        mCloseView = (ImageView) findViewById(R.id.iv_close);
        mImageViewIcon = (ImageView) findViewById(R.id.iv_offer_icon);

        mTextViewTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mTextViewBottom = (TextView) findViewById(R.id.tv_take_less_time);
        mTextViewBottomTip = (TextView) findViewById(R.id.tv_tip_you_can_delete);
        mLowLayout = (RelativeLayout) findViewById(R.id.ll_ad_body);
    }

    private void initData() {
        TZLog.i(TAG, "fullScreen recommend offer initData");
        // Guards every later dereference of mActivity and mOffer in this method; dismiss closes
        // the dialog before anything is bound.
        if (mActivity == null || mActivity.isFinishing() || mOffer == null) {
            GaTracker.getInstance().sendEvent("super_offerwall", "recommend_offer_show_dialog_context_or_data_is_null", null, 0);
            TZLog.i(TAG, "fullScreen recommend offer mActivity is null");
            dismiss();
            return;
        }

        // Only the middle tip is highlighted, in orange_credit, while the button below shows the
        // formatted text without a span. For a reward of 20 and a template such as "Get %s
        // credits", the tip reads "Get 20 credits" with "20" colored.
        String creditsString = mOffer.getReward() + "";
        String bottomTips = mActivity.getResources().getString(R.string.recommend_offer_dialog_title_middle);
        String tips = String.format(bottomTips, creditsString);
        mTextView.setText(highlightText(tips, creditsString));
        mTextViewName.setText(mOffer.getName());
        mTextViewDesc.setText(SuperOfferwallUtils.getOfferDescription(mActivity, mOffer));

        String btnTips = mActivity.getResources().getString(R.string.recommend_offer_dialog_title_btn);
        String btnTips2 = String.format(btnTips, creditsString);
        mButton.setText(btnTips2);

		// prefer the square image when the offer has one
		if(!TextUtils.isEmpty(mOffer.getImg_627x627()))
		{
			FacebookHeadImageFetcher.displayImage(mOffer.getImg_627x627(), mImageViewIcon);
		}
		else {
			FacebookHeadImageFetcher.displayImage(mOffer.getImageUrl(), mImageViewIcon);
		} 
    }

    private void initListeners() {
        TZLog.i(TAG, "fullScreen recommend offer initListeners");
        mTextView.setOnClickListener(this);
        mTextViewName.setOnClickListener(this);
        mTextViewDesc.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
    }

    /**
     * Colors the first occurrence of highlight only, located by indexOf; "Get 20 credits" with
     * "20" spans 4 to 6. An empty content or highlight yields an empty string.
     */
    private SpannableString highlightText(final String content, final String highlight) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(highlight)) {
            return new SpannableString("");
        }
        int start = content.indexOf(highlight);
        int end = start + highlight.length();

        SpannableString spanString = new SpannableString(content);
        int color = mActivity.getResources().getColor(R.color.orange_credit);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spanString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * The broadcast is delayed by 2000 ms on the manager's background thread and sent through the
     * application, so it does not depend on this dialog, which onClick dismisses at once.
     */
    private void refreshOfferWall() {
        TZLog.i(TAG, "fullScreen recommend offer refreshSuperOfferWall");
        SuperOfferwallMgr.getInstance().getBackgroundThread().postDelayed(new Runnable() {

            @Override
            public void run() {
                TZLog.i(TAG, "fullScreen recommend offer refreshSuperOfferWall send REFRESH_SUPEROFFERWALL broadcast");
                Intent it = new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL);
                it.putExtra(BroadcastAction.REFRESH_SUPEROFFERWALL_EXTRA_DATA_UPDATE_CLICKED, true);
                DTApplication.getInstance().sendBroadcast(it);
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        TZLog.i(TAG, "fullScreen recommend offer onClick");
        int id = v.getId();
        // The offer goes to the manager only when the activity is live and the offer is set;
        // otherwise only the null-data event is recorded.
        if (id == R.id.btn_install) {
            if (mActivity != null && !mActivity.isFinishing() && mOffer != null) {
                GaTracker.getInstance().sendEvent("super_offerwall", "recommend_offer_show_dialog_download_click", null, 0);
                SuperOfferwallMgr.getInstance().handleUserClickedOffer(mActivity, mOffer);
                refreshOfferWall();
            } else {
                GaTracker.getInstance().sendEvent("super_offerwall", "recommend_offer_show_dialog_context_or_data_is_null", null, 0);
            }
        } else if (id == R.id.iv_close) {
            GaTracker.getInstance().sendEvent("super_offerwall", "recommend_offer_show_dialog_close_click", null, 0);
        }
        // Runs for every click, so tapping the tip, name or description, which initListeners also
        // registers, closes the dialog too.
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GaTracker.getInstance().sendEvent("super_offerwall", "recommend_offer_value_offer_show", null, 0);

        TZLog.i(TAG, "fullScreen recommend offer onCreate");
        setContentView(R.layout.dialog_recommend_offer_full_screen);

        // Back presses and outside touches no longer close the dialog, so it closes only through
        // onClick or the dismiss in initData.
        setCancelable(false);

        // initView must run first because initData and initListeners use the fields it fills.
        initView();
        initData();
        initListeners();
    }

}
