/*
 * Runs the private-number tab of the main activity: it inflates the tab from a view stub, hosts a
 * phone manager fragment, manages a native ad banner and reacts to EventBus events on the main
 * thread. The constructor registers with EventBus before building views, and the subscription
 * lasts until unregisterEvents is called. setVisibility2 shows or hides the tab and loads or
 * destroys the ad with it. rebindListeners requests the private number list only when a stored
 * refresh-time check allows it. The adBanner field is shared by the ad methods and the no-ad event
 * handler, which may set it to null.
 */
package me.core.app.im.layouts;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import event.PointUpdatedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.CallRecordingsActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.event.LayoutNumberRefreshView;
import me.core.app.im.event.ObtainNoAdServiceEvent;
import me.core.app.im.googleplay.burn.SubsBurnHelper;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.PrivatePhoneMgrFragment;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneFreeUtil;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtilCallFrequency;
import me.elrania.app.im.core.R;
import me.dt.nativeadlibary.view.NativeAdBannerView;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class PrivateNumberLayout implements KeypadBarListener {


    public MainElrania activity;
    public LinearLayout findLayout;
    public NativeAdBannerView adBanner;
    public PrivatePhoneMgrFragment phoneMgrFragment;

    public PrivateNumberLayout(MainElrania activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        ViewStub stub = (ViewStub) activity.findViewById(R.id.main_find);
        // Inflation must come before looking up main_find_all_layout, which only exists
        // afterwards; the stub leaves the hierarchy once inflated, so initView can run only once
        // per activity view.
        stub.inflate();
        findLayout = (LinearLayout) activity.findViewById(R.id.main_find_all_layout);
        findLayout.setVisibility(View.VISIBLE);

        activity.findViewById(R.id.call_recording).setOnClickListener(v -> {
            Intent intent = new Intent(activity, CallRecordingsActivity.class);
            activity.startActivity(intent);
        });

        initAdBanner();

        // Reusing a fragment found by the "phoneMgr" tag, for example one restored after activity
        // recreation, keeps a second instance from being added to fl_container.
        phoneMgrFragment =  (PrivatePhoneMgrFragment) activity.getSupportFragmentManager().findFragmentByTag("phoneMgr");
        if (phoneMgrFragment == null) {
            phoneMgrFragment = PrivatePhoneMgrFragment.newInstance();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_container, phoneMgrFragment,"phoneMgr");
            // commit is asynchronous, so the fragment may not yet be added or have a view here;
            // the log and initCustomView below allow for that.
            ft.commit();

        }

        TZLog.i("LayoutNumber", "initView number fragment added=" + phoneMgrFragment.isAdded()
                + ", viewReady=" + (phoneMgrFragment.getView() != null));
        initCustomView();

        refreshData();

        PrivatePhoneNumberBuyMethodModel.INSTANCE.loadDataFromServerAndCacheIt();

    }



    @Override
    public void setVisibility2(int flag) {
        TZLog.i("LayoutNumber", "setVisible flag=" + flag
                + ", currentLayoutVisibility=" + (findLayout == null ? -1 : findLayout.getVisibility()));
        findLayout.setVisibility(flag);

        if (flag != View.VISIBLE) {
            hideAds();
        } else {
            showAds();
        }

    }

    /**
     * For users who are not ad-free, the banner is set up with placement 1043 and view type 1,
     * with automatic refresh turned off. Ad-free users get the banner hidden and the field nulled.
     */
    public final void initAdBanner() {
        adBanner = (NativeAdBannerView) activity.findViewById(R.id.ad_banner_number_tab);
        if(!SharedPreferenceUtilVariousStatus.isADFree()){
            adBanner.canRefreshAd(false);
            adBanner.setPlacement(1043);
            adBanner.setAdViewType(1);
        } else {
            adBanner.setVisibility(View.GONE);
            adBanner = null;
        }

    }




    @Override
    public boolean onBackPressed() {
        DTApplication.getInstance().setAppInBackground(true);
        activity.moveTaskToBack(true);
        return true;
    }
    /**
     * Refreshes the fragment only when its view already exists; otherwise it only logs, and
     * nothing in this class tries again.
     */
    public void initCustomView() {

        boolean fragmentReady = phoneMgrFragment != null;
        boolean viewReady = fragmentReady && phoneMgrFragment.getView() != null;
        TZLog.i("LayoutNumber", "initCustomView fragmentReady=" + fragmentReady
                + ", viewReady=" + viewReady);
        if (viewReady) {
            PrivatePhoneFreeUtil.refreshFragment(phoneMgrFragment);
            return;
        }

        TZLog.i("LayoutNumber", "initCustomView deferred until PrivatePhoneMgrFragment view is ready");
    }

    public void showAds(){
        refreshData();
        // adBanner is null for ad-free users and after the no-ad service event, so every use checks it first.
        if(adBanner!=null){
            adBanner.setAlive(true);
            adBanner.loadAd();
        }
    }

    /**
     * Destroys the ad but keeps the reference, so a later showAds can mark it alive and load
     * again.
     */
    public void hideAds(){
        if(adBanner!=null){
            adBanner.destory();
        }
    }

    public final void refreshData() {}

    public void onPause() {}

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainNoAdService(ObtainNoAdServiceEvent event) {
        if (adBanner != null) {
            adBanner.setVisibility(View.GONE);
            adBanner.destory();
            adBanner = null;
        }
    }
    @Override
    public void rebindListeners() {
        if (SharedPreferencesUtilCallFrequency.getRefreshNumbersTime()) {
            DTGetPrivateNumberListCmd myPrivateNumberListCmd = new DTGetPrivateNumberListCmd();
            TpClient.getInstance().GetPrivateNumberList(myPrivateNumberListCmd);
            SubsBurnHelper.INSTANCE.getSubsBurnInfo();

            SharedPreferencesUtilCallFrequency.saveRefreshNumbersTime();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLayoutNumberRefreshView(LayoutNumberRefreshView event) {
        if (phoneMgrFragment != null
                && phoneMgrFragment.isAdded()
                && phoneMgrFragment.isResumed()) {
           PrivatePhoneDataManager.getInstance().uploadPrivatePhoneList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePointGradeInfoEvent(PointUpdatedEvent event) {}
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTLotteryGetLotteryListResponse(DTLotteryGetLotteryListResponse event) {}

}
