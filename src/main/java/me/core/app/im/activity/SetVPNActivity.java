/*
 * Shows a three-page swipe flow about a VPN app for the country code passed in EXTRA_ISO_CC: a
 * download page, an open-the-app page and an earn-credits page, tracked by an underline indicator.
 * onCreate takes the first VPNData entry VPNChecker returns for that code and hands its package
 * and name to every page. If no entry exists, both stay null. The activity registers with the
 * default EventBus in onCreate and unregisters in onDestroy.
 */
package me.core.app.im.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import me.core.app.im.datatype.VPNData;
import me.core.app.im.fragment.EarnCreditsByVpnFragment;
import me.core.app.im.fragment.OpenVpnAppFragment;
import me.core.app.im.fragment.VPNDownloadFragment;
import me.core.app.im.util.VPNChecker;
import me.core.app.im.viewpagerindicators.UnderlinePageIndicator;
import me.elrania.app.im.core.R;
import app.stats.GaTracker;

public class SetVPNActivity extends DTActivity {
	
	private static final String screenTag = "SetVPNActivity";
	public static final String EXTRA_ISO_CC = "ISOCC";
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	
	private String isoCountryCode;
	
	private String appPackageName;
    private String appName;
    
	private UnderlinePageIndicator mIndicator;

	/**
	 * Static accessors that VpnPagerAdapter uses to pass the chosen app to each page.
	 */
	public static String getAppName(SetVPNActivity activity){
        return activity.appName;
    }
    public static String getAppPackageName(SetVPNActivity activity){
        return activity.appPackageName;
    }

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_set_vpn);
		GaTracker.getInstance().trackScreen(screenTag);
		//get the VPN to config.
		isoCountryCode = getIntent().getStringExtra(EXTRA_ISO_CC);
		ArrayList<VPNData> vpnDataList = VPNChecker.getInsance().getVPNData(isoCountryCode);

		if (vpnDataList != null && !vpnDataList.isEmpty()) {
			VPNData vpnData = vpnDataList.get(0);
			appPackageName = vpnData.getVpnPackage();
			appName = vpnData.getVpnName();
		}
		
		mPager = (ViewPager)findViewById(R.id.pager);
		// The adapter reads appPackageName and appName when it first builds each page, so they are
		// set above before setAdapter.
		mPagerAdapter = new VpnPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		
		mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		
		mIndicator.setFades(false);
		
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		// Passes an empty Runnable with true, so the callback itself runs no code.
		registerBackPressedCallback(true, new Runnable() {

            @Override
            public void run(){
            	//do nothing
            }
        });

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Builds each page on its first request and keeps it in a field, so later calls for the same
	 * position return that instance. getCount fixes the pages at three, and positions outside 0 to
	 * 2 return null.
	 */
	public class VpnPagerAdapter extends FragmentStatePagerAdapter{
        public Fragment downloadFragment;
        public Fragment openVpnFragment;
        public Fragment earnCreditsFragment;
        
        public VpnPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:{
                    if(downloadFragment == null){
                    	downloadFragment = VPNDownloadFragment.newInstance(getAppPackageName(SetVPNActivity.this),getAppName(SetVPNActivity.this));
                    }
                    return downloadFragment;
                }
                case 1:{
                    if(openVpnFragment == null){
                        openVpnFragment = OpenVpnAppFragment.newInstance(getAppPackageName(SetVPNActivity.this),getAppName(SetVPNActivity.this));
                    }
                    return openVpnFragment;
                }
                case 2:{
                    if(earnCreditsFragment == null){
                        earnCreditsFragment = EarnCreditsByVpnFragment.newInstance(getAppPackageName(SetVPNActivity.this),getAppName(SetVPNActivity.this));
                    }
                    return earnCreditsFragment;
                }
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    } 
	
 
}
