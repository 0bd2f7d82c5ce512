/*
 * Shows a three-page local-call guide in a ViewPager with indicator dots and a title, and opens it
 * on a page chosen by the callType intent extra. onCreate builds the page views through
 * LocalCallGuidePageFactory and the dots through IndicatorDots in one loop, so page i and dot i
 * share an index. It then hands the dots and the title view to EmojiPageChangeListener, which is
 * attached to the pager. Back clears DtAppInfo's call-finished flag, calls
 * SharedPreferencesUtil.SaveIntroducingElraniaOutCall and closes the screen.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import stats.AnalyticsTracker;
import app.indicator.IndicatorDots;
import app.telbezo.views.LocalCallGuidePageFactory;
import me.core.app.im.adapter.MessageEmojiSlideAdapter;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.messages.EmojiPageChangeListener;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class IntroducingLocalCallCallActivity extends DTActivity {
	public static final String CALL_TYPE = "callType";
	private static final String screenTag="IntroducingLocalCallCallActivity";
	private final int PAGES = 3;

	private ViewPager myViewPager;
	private MessageEmojiSlideAdapter emojiAdapter;
	private TextView textViewTitle;
	private ImageView[] imageCircleViews;
	private EmojiPageChangeListener emojiPageListener;
	private LinearLayout back;
	/**
	 * Stays 99 when the intent has no extra. Any value other than 0, 1 or 2 leaves the pager on
	 * its first page.
	 */
	private int callType = 99;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// If inflating the layout throws anything, the activity finishes and returns before any
		// findViewById call, so the rest of onCreate never runs.
		try
		{
			setContentView(R.layout.ls_activity_introducing_localcall);
		}
		catch (Throwable thr)
		{
			this.finish();
			System.gc();
			return;
		}
		
		AnalyticsTracker.getInstance().trackScreen("IntroducingLocalCallCallActivity");
		
		Intent intent = getIntent();
		if (intent != null) {
			callType = intent.getIntExtra(CALL_TYPE, 99);
			TZLog.i(screenTag, "onCreate callType = " + callType);
		}

		imageCircleViews = new ImageView[PAGES];

		ViewGroup group = (ViewGroup) findViewById(R.id.ll_circle_images);

		IndicatorDots indicatorDots = new IndicatorDots(this);
		indicatorDots.setDotCount(PAGES);
		
		myViewPager = (ViewPager) findViewById(R.id.image_slide_page);
		textViewTitle = (TextView) findViewById(R.id.title_intro_localcall);
		
		back = (LinearLayout) findViewById(R.id.din_ll_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchBackPressed();
			}
		});

		ArrayList<View> introducingLocalcallViews = new ArrayList<View>();

		LocalCallGuidePageFactory pageFactory = new LocalCallGuidePageFactory(this);

		// Each pass adds page i to the adapter list, stores dot i in imageCircleViews and adds the
		// padded dot to the row, so the three lists stay aligned.
		for (int i = 0; i < PAGES; i++) {
			
			introducingLocalcallViews.add(pageFactory.createPage(i));
			
			imageCircleViews[i] = indicatorDots.createDot(i);
			
			group.addView(indicatorDots.wrapWithPadding(imageCircleViews[i]));
		}

		emojiAdapter = new MessageEmojiSlideAdapter(introducingLocalcallViews);
		myViewPager.setAdapter(emojiAdapter);
		emojiPageListener = new EmojiPageChangeListener(imageCircleViews, textViewTitle);

		myViewPager.setOnPageChangeListener(emojiPageListener);
		pageFactory.setViewPager(myViewPager);
		
		// callType 1 or 2 opens the third page (index 2) and 0 opens the second. The listener is
		// also called directly so the dots and title match the chosen page.
		if (callType == 1 || callType == 2) {
			emojiPageListener.onPageSelected(2);
			myViewPager.setCurrentItem(2);
			myViewPager.getAdapter().notifyDataSetChanged();
		} else if (callType == 0){
			emojiPageListener.onPageSelected(1);
			myViewPager.setCurrentItem(1);
			myViewPager.getAdapter().notifyDataSetChanged();
		}

		// The back callback runs these three steps in order, with finish last.
		registerBackPressedCallback(true, new Runnable() {
			@Override
			public void run() {
				DtAppInfo.getInstance().setCallFinished(false);
				SharedPreferencesUtil.SaveIntroducingElraniaOutCall();
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes the root guide layout to unbindDrawables after the base teardown, then asks the
		// VM to run garbage collection.
		unbindDrawables(findViewById(R.id.layout_elrania_out_guide));
		System.gc();
	}
}
