/*
 * Shows a two-page introduction to getting a private phone number. The first page and the title
 * depend on the enter_key extra, which the static startActivity sets. onCreate reads the key
 * before it creates IntroducingPrivatePhoneGetAdapter, because the adapter's constructor builds
 * both pages at once through initApplyGuidePageView and initWhyView, and both read enterKey.
 * Tapping the first page or the next button moves to the second page. Its continue action opens a
 * number search screen in the US or UK case, and closes this screen in every case except US.
 * PrivatePhoneGetPageListener updates two dots, the title and the next button on each page change.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import java.util.ArrayList;

import stats.AnalyticsTracker;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class IntroducingPrivatePhoneGetActivity extends DTActivity {

	private static String tag = "IntroducingPrivatePhoneGetActivity";

	private ViewPager myViewPager;
	private TextView textViewTitle;
	
	/**
	 * Defaults to ENTER_FROM_GET_MAIN; onCreate overwrites it from the intent, using the same
	 * default of 0.
	 */
	private int enterKey = 0;
	public static final int ENTER_FROM_GET_MAIN = 0;
	public static final int ENTER_FROM_GET_END_CALL = 1;
	public static final int ENTER_MSG_ONLY_US = 3;
	public static final int ENTER_MSG_ONLY_UK = 4;
	public static final String ENTER_KEY = "enter_key";
	
	private View mNextLayout;

	public static void startActivity(Activity activity, int enterKey) {
		Intent intent = new Intent(activity, IntroducingPrivatePhoneGetActivity.class);
		intent.putExtra(ENTER_KEY, enterKey);
		activity.startActivity(intent);
	}
	
	public View initApplyGuidePageView() {
		
		View view = null;
		int src = R.drawable.img_getanumber_4;
		String pad = "Pad";

		// True only when ToolsForAll.IsPad returns exactly "Pad". Calling equals on the literal
		// means a null result gives false instead of throwing.
		boolean isPad = pad.equals(ToolsForAll.IsPad(this));
		
		// The main and end-call variants pick the image and tip text by device type. For example,
		// main on a pad shows img_getanumber_2 with tip_four, and main on a phone shows
		// img_getanumber_4 with tip_three.
		if (enterKey == ENTER_FROM_GET_MAIN) {
			view = View.inflate(this, R.layout.activity_private_phone_get_main, null);
			ImageView tipPhoneImage = (ImageView) view.findViewById(R.id.tip_phone_image);
			TextView tipPhoneTxt = (TextView) view.findViewById(R.id.tip_phone_text);
			
			src = isPad ? R.drawable.img_getanumber_2 : R.drawable.img_getanumber_4;
			tipPhoneImage.setImageResource(src);
			if (isPad) {
				tipPhoneTxt.setText(R.string.private_phone_welcome_tip_four);
			} else {
				tipPhoneTxt.setText(R.string.private_phone_welcome_tip_three);
			}
			
			
		} else if (enterKey == ENTER_FROM_GET_END_CALL) {
			view = View.inflate(this, R.layout.activity_private_phone_get_end_call, null);
			ImageView tipPhoneImage = (ImageView) view.findViewById(R.id.end_call_tip_phone_image);
			TextView tipPhoneTxt = (TextView) view.findViewById(R.id.end_call_tip_phone_text);
			
			src = isPad ? R.drawable.img_getanumber_2 : R.drawable.img_getanumber_4;
			tipPhoneImage.setImageResource(src);
			
			if (isPad) {
				tipPhoneTxt.setText(R.string.private_phone_welcome_end_call_tip_pad);
			} else {
				tipPhoneTxt.setText(R.string.private_phone_welcome_end_call_tip_phone);
			}
			
		} else if (enterKey == ENTER_MSG_ONLY_US || enterKey == ENTER_MSG_ONLY_UK) {
			view = View.inflate(this, R.layout.activity_private_phone_get_msg, null);
		}

		// myViewPager is assigned in onCreate before the adapter builds this page, so it is set by
		// the time a tap arrives.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntroducingPrivatePhoneGetActivity.this.myViewPager.setCurrentItem(1);
			}
		});

		return view;
	}

	public View initWhyView() {

		View whyView = null;
		int src = R.drawable.img_getanumber_4;
		String pad = "Pad";

		boolean isPad = pad.equals(ToolsForAll.IsPad(this));
		
		whyView = View.inflate(this, R.layout.activity_private_phone_get_why_simple, null);
		ImageView oneImage = (ImageView) whyView.findViewById(R.id.tip_one_image);
		TextView oneTxt = (TextView) whyView.findViewById(R.id.tip_one_text);
		TextView twoTxt = (TextView) whyView.findViewById(R.id.tip_two_text);
		
		src = isPad ? R.drawable.img_getanumber_2 : R.drawable.img_getanumber_4;
		oneImage.setImageResource(src);
			
		if (isPad) {
			oneTxt.setText(R.string.private_phone_why_tip_one_pad);
			twoTxt.setText(R.string.private_phone_why_tip_two_pad);
		} else {
			oneTxt.setText(R.string.private_phone_why_tip_one_phone);
			twoTxt.setText(R.string.private_phone_why_tip_two_phone);
		}				

		// One listener serves both the whole why page and its continue button. It logs the
		// analytics event before routing.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().sendRoutedEvent("PrivatePhoneGetActivity", "load_view", "9", 0L);
				if (enterKey == ENTER_MSG_ONLY_US) {
					Intent intent = new Intent(IntroducingPrivatePhoneGetActivity.this, PrivatePhoneSearchActivity.class);
					intent.putExtra("applyPhoneType", 3);

					startActivity(intent);
					// the US search flow keeps this screen open
					return;
				} else if (enterKey == ENTER_MSG_ONLY_UK) {
					// The UK variant opens the area-code search with applyPhoneType 1 and then
					// falls through to finish.
					Intent intent = new Intent(IntroducingPrivatePhoneGetActivity.this, PrivatePhoneAreaCodeSearchActivity.class);
					intent.putExtra("applyPhoneType", 1);

					startActivity(intent);
				}
				// Reached in the UK case and for every key other than the two message variants.
				finish();
			}
		};

		whyView.setOnClickListener(onClickListener);
		whyView.findViewById(R.id.private_why_continue).setOnClickListener(onClickListener);

		return whyView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_introducing_privatephoneget);
		
		AnalyticsTracker.getInstance().trackScreen(tag);
		
		Intent intent = getIntent();
		// Must be read before the adapter is created at the setAdapter call below, since the
		// adapter's constructor builds the pages from enterKey.
		enterKey = intent.getIntExtra(ENTER_KEY, 0);

		myViewPager = (ViewPager) findViewById(R.id.image_slide_page);
		textViewTitle = (TextView) findViewById(R.id.title_intro_localcall);
		mNextLayout = findViewById(R.id.btn_privatephoneget_next);

		View backButtonLayout = findViewById(R.id.din_ll_back);
		backButtonLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchBackPressed();
			}
		});
		
		myViewPager.setAdapter(new IntroducingPrivatePhoneGetAdapter());
		myViewPager.setOnPageChangeListener(new PrivatePhoneGetPageListener());
		// Does the same thing as tapping the first page: it jumps to the second page.
		mNextLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myViewPager.setCurrentItem(1);
			}
		});

		registerBackPressedCallback(true, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	public class IntroducingPrivatePhoneGetAdapter extends PagerAdapter {

		/**
		 * Holds the two prebuilt pages in order: the apply guide at index 0 and the why page at
		 * index 1. The list is raw, so each use casts to View.
		 */
		public ArrayList views = new ArrayList();

		public IntroducingPrivatePhoneGetAdapter() {
			super();
			views.add(initApplyGuidePageView());
			views.add(initWhyView());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same prebuilt instance. Pages are never rebuilt, so a later
			// instantiateItem adds that instance back.
			container.removeView((View) views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check is enough, because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView((View) views.get(position));
			return views.get(position);
		}
	}

	public class PrivatePhoneGetPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			TZLog.i(tag, "onPageScrollStateChanged " + state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			TZLog.i(tag, "onPageScrollStateChanged");
		}

		@Override
		public void onPageSelected(int pos) {
			TZLog.i(tag, "onPageSelected " + pos);
			// Of the two dots in the layout, only the one whose index equals pos gets the blue
			// background.
			findViewById(R.id.introducing_privatephineget_circle_images0).setBackgroundResource(pos == 0 ? R.drawable.icon_chat_dot_blue : R.drawable.icon_chat_dot);
			findViewById(R.id.introducing_privatephineget_circle_images1).setBackgroundResource(pos == 1 ? R.drawable.icon_chat_dot_blue : R.drawable.icon_chat_dot);

			if (pos == 0) {
				if (enterKey == ENTER_MSG_ONLY_US || enterKey == ENTER_MSG_ONLY_UK) {
					textViewTitle.setText(R.string.send_text_to_any);
				} else {
					textViewTitle.setText(R.string.private_phone_get_a_phone_num);
				}
			} else if (pos == 1) {
				textViewTitle.setText(R.string.private_phone_why_title);
			}
			// The next button shows only on the first page. INVISIBLE rather than GONE keeps its
			// space, so the layout does not shift.
			mNextLayout.setVisibility(pos == 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
