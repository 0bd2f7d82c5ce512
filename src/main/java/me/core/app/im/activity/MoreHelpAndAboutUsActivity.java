/*
 * Shows a help-and-about menu in which each row opens a destination when tapped: it closes the
 * screen, opens the feedback screen, an external video link, in-app web pages, a further about
 * screen, or the app download page. onCreate inflates the layout, looks up the rows, and shows the
 * update row only when a newer version has been recorded. It then wires the other rows through
 * setListeners, so every click lands in the single onClick switch keyed by view id.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.stats.GaTracker;
import apptype.UrlConstants;
import me.core.app.im.manager.DownloadLauncher;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtilNewUpdate;
import me.elrania.app.im.core.R;

public class MoreHelpAndAboutUsActivity extends DTActivity implements View.OnClickListener {

	private static final String screenTag = "MoreHelpAndAboutUsActivity";
	private LinearLayout mBackLayout;
	private RelativeLayout mFeedBack;
	private RelativeLayout mMoreHelpAboutLearn;
	private RelativeLayout mFAQ;
	private RelativeLayout mAboutElrania;
	private RelativeLayout mTipsAndTricks;
	private View mMidDivideView;

	/**
	 * Bundles the address with a string resource id used as the title, plus need_place_host set to
	 * true, and starts WebViewActivity with them; the FAQ and tips rows both go through here.
	 */
	private void navigateToWebView(String url, int title) {
		final Bundle bundle = new Bundle();
		bundle.putInt("Title", title);
		bundle.putString("URL", url);
		bundle.putBoolean("need_place_host", true);
		final Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Must run after onCreate has looked the views up, since each field is null before that; the
	 * update row is left out here because onCreate wires it only when it is visible.
	 */
	private void setListeners() {
		mMoreHelpAboutLearn.setOnClickListener(this);
		mFAQ.setOnClickListener(this);
		mAboutElrania.setOnClickListener(this);
		mTipsAndTricks.setOnClickListener(this);
		mFeedBack.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; the update row's id can only arrive when onCreate
		// made that row visible and attached this listener.
		int id = v.getId();
		if (id == R.id.help_about_back) {
			finish();
		} else if (id == R.id.more_help_about_feedback) {
			FeedbackForMoreActivity.launch(this, "Product Feedback", "");

		} else if (id == R.id.more_help_about_learn) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Picks one of two external video addresses from the ad country code; any value other
			// than 86 takes the second one, and ACTION_VIEW lets whichever installed app handles
			// the link open it.
			if (DtUtil.getADCountryCode() == 86) {
				intent.setData(Uri.parse("http://v.youku.com/v_show/id_XMTQ1NDM3MTc2MA==.html?qq-pf-to=pcqq.group"));
			} else {
				intent.setData(Uri.parse("http://www.youtube.com/watch?v=47myJBgKie0&feature=youtu.be&autoplay=1"));
			}
			startActivity(intent);
		} else if (id == R.id.more_help_about_help) {
			navigateToWebView(UrlConstants.FAQ_URL, R.string.faq);
		} else if (id == R.id.more_help_about_tips) {
			navigateToWebView(UrlConstants.TIPS_AND_TRICKS_URL, R.string.tip_and_tricks);
		} else if (id == R.id.more_about) {
			Intent intent = new Intent(this, MoreHelpAndAboutAboutElraniaActivity.class);
			startActivity(intent);
		} else if (id == R.id.ll_update) {
			// The click is logged before the app leaves for the download page, so the event is
			// sent even if the user never returns.
			GaTracker.getInstance().sendRoutedEvent("version_update", "about_click_update", "1", 0);
			DownloadLauncher.openAppDownloadPage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_help_and_about);
		GaTracker.getInstance().trackScreen(screenTag);

		mBackLayout = (LinearLayout) findViewById(R.id.help_about_back);
		mFeedBack = (RelativeLayout) findViewById(R.id.more_help_about_feedback);
		mMoreHelpAboutLearn = (RelativeLayout) findViewById(R.id.more_help_about_learn);
		mFAQ = (RelativeLayout) findViewById(R.id.more_help_about_help);
		mAboutElrania = (RelativeLayout) findViewById(R.id.more_about);
		mTipsAndTricks = (RelativeLayout) findViewById(R.id.more_help_about_tips);
		final LinearLayout ll_update = (LinearLayout) findViewById(R.id.ll_update);
		// The row is shown and made clickable, with a show event logged, only when a newer version
		// has been stored; otherwise GONE removes it from the layout so it takes no space.
		if(SPUtilNewUpdate.readIsHaveNewVersion()){
			ll_update.setVisibility(View.VISIBLE);
			ll_update.setOnClickListener(this);
			GaTracker.getInstance().sendRoutedEvent("version_update", "about_show_update", "1", 0);
		}else{
			ll_update.setVisibility(View.GONE);
		}
		setListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void navigateToWebView(String url, String title) {
		final Bundle bundle = new Bundle();
		bundle.putString("title_text", title);
		bundle.putString("URL", url);
		final Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
