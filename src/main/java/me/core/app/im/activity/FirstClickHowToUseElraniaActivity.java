/*
 * Shows a three-page how-to guide in a ViewPager, with an underline indicator bound to it. The
 * pager adapter builds each page's fragment the first time its position is requested and keeps it
 * in a field, so later requests for that position return the same instance.
 */
package me.core.app.im.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.stats.GaTracker;
import me.core.app.im.fragment.FirstClickUseElraniaEarnCreditsFragment;
import me.core.app.im.fragment.FirstClickUseElraniaGetNumberFragment;
import me.core.app.im.fragment.FirstClickUseElraniaMakeACallFragment;
import me.core.app.im.viewpagerindicators.UnderlinePageIndicator;
import me.elrania.app.im.core.R;

public class FirstClickHowToUseElraniaActivity extends DTActivity{
    private static final String screenTag = "FirstClickHowToUseElraniaActivity";
    private ViewPager mPager;
    private PagerAdapter mAdapter;
    private UnderlinePageIndicator mIndicator;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_click_user_elrania);
        GaTracker.getInstance().trackScreen(screenTag);
        mPager = (ViewPager)findViewById(R.id.pager);
        mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
        
        // setFades(false) keeps the indicator's underline visible instead of letting it fade out.
        mAdapter = new HowToUsePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        mIndicator.setFades(false);
    }

    public class HowToUsePagerAdapter extends FragmentStatePagerAdapter{
        public HowToUsePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Cached page fragments, each null until getItem is first asked for its position.
         */
        public Fragment makeACallFragment;
        public Fragment getNumberFragment;
        public Fragment earnCreditsFragment;
        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to the call, number and credits pages; any other position
            // returns null, and getCount keeps requests within those three.
            switch (position) {
            case 0:{
                if (makeACallFragment == null) {
                    makeACallFragment = FirstClickUseElraniaMakeACallFragment.newInstance();
                }
                return makeACallFragment;
            }
            case 1:{
                if (getNumberFragment == null) {
                    getNumberFragment = FirstClickUseElraniaGetNumberFragment.newInstance();
                }
                return getNumberFragment;
            }
            case 2:{
                if (earnCreditsFragment == null) {
                    earnCreditsFragment = FirstClickUseElraniaEarnCreditsFragment.newInstance();
                }
                return earnCreditsFragment;
            }
            default:
                break;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Fixed page count, which must match the cases handled in getItem.
            return 3;
        }
        
    } 
}
