/*
 * Shows a two-page introduction in a ViewPager backed by two fragments, with a row of dots that
 * marks the current page. onCreate sets the layout and records the screen, then init builds the
 * fragment list and adapter, creates the dots and selects page 0. initDotsIndicator fills the dots
 * list and setSelectedDot reads it, so the dots must exist before the first selection. A
 * page-change listener keeps the dots in step with swipes, and a single tap on the pager moves to
 * the next page, or closes the screen when it is already on the second page.
 */
package me.core.app.im.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import stats.AnalyticsTracker;
import me.core.app.im.fragment.FirstIntroduceCallFragment;
import me.core.app.im.fragment.SecondIntroduceCallFragment;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;

public class IntroducingElraniaCallActivity extends DTActivity {    
	private static final String screenTag="IntroducingElraniaCallActivity";
    private static final int PAGE_NUM = 2;
    private static final int DOT_SIZE_IN_DP = 5;   

    private LinearLayout dotsContainer;
    /**
     * Filled by initDotsIndicator in page order, so dot i always stands for page i; setSelectedDot
     * relies on that index match.
     */
    private List<ImageView> dots = new ArrayList<ImageView>(PAGE_NUM);
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private PagerAdapter pagerAdapter;
    private FirstIntroduceCallFragment firstIntroduceCallFragment;
    private SecondIntroduceCallFragment secondIntroduceCallFragment;
    private GestureDetector tapGestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_call);
        
        AnalyticsTracker.getInstance().trackScreen("IntroducingElraniaCallActivity");
        
        // init looks up views by id, so it has to run after setContentView.
        init();
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        firstIntroduceCallFragment = new FirstIntroduceCallFragment();
        secondIntroduceCallFragment = new SecondIntroduceCallFragment();
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(firstIntroduceCallFragment);
        fragmentList.add(secondIntroduceCallFragment);
        // Pages come straight from fragmentList, so the page count follows the list size, which is
        // 2 here and matches PAGE_NUM.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The dots must be built first: setSelectedDot(0) indexes the dots list and would fail on
        // an empty list.
        initDotsIndicator();
        setSelectedDot(0);
        viewPager.setCurrentItem(0);
    }
    
    private void initDotsIndicator() {
    	// The pixel size from ToolsForAll.dip2px serves as each dot's width and height and as the
    	// gap between dots.
    	final int dot_size = ToolsForAll.dip2px(this, DOT_SIZE_IN_DP);
    	this.dotsContainer = (LinearLayout) findViewById(R.id.dots_container);
        LayoutParams layoutParams = new LayoutParams(dot_size, dot_size);
        for (int i = 0; i < PAGE_NUM; i++) {
            ImageView dot = new ImageView(this);
            dot.setScaleType(ScaleType.FIT_XY);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_dot));
            // Only dots after the first get a left margin, so the row starts flush and each later
            // dot sits one dot width after the previous one.
            if (i > 0) {
            	layoutParams.leftMargin = dot_size;
            }
            dotsContainer.addView(dot, layoutParams);
            dots.add(dot);
        }
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				setSelectedDot(page);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
        });
        // A tap on page 1, the last of the two pages, finishes the activity; on page 0 it calls
        // setCurrentItem(1), and onPageSelected(1) then turns dot 1 blue.
        tapGestureDetector = new GestureDetector(this, new SimpleOnGestureListener(){
        	@Override
        	public boolean onSingleTapUp(MotionEvent e) {
        		int page = viewPager.getCurrentItem();
        		if (page == 1) {
        			finish();
        		} else {
        			viewPager.setCurrentItem(page + 1);
        		}
        		return true;
        	}
        });
        viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector only observes the touch; returning false lets the ViewPager handle
				// the same event, so swiping still works.
				tapGestureDetector.onTouchEvent(event);
				return false;
			}
        });
    }

    /**
     * Redraws every dot: the one at index page gets the blue drawable and the rest get the plain
     * one. A page outside 0..1 leaves all dots plain.
     */
    public void setSelectedDot(int page) {
        Resources resources = this.getResources();
        for (int i = 0; i < PAGE_NUM; i++) {
            Drawable drawable = resources.getDrawable(i == page ? R.drawable.icon_chat_dot_blue : R.drawable.icon_chat_dot);
            dots.get(i).setImageDrawable(drawable);
        }
    }

}
