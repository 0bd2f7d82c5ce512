/*
 * Lists offers the user clicked but may not have been credited for, using the offer-wall layout
 * under a feedback title. onCreate inflates the layout, initView looks up the views, and
 * setListener wires the clicks and then calls showOfferList. showOfferList merges the offer
 * manager's clicked offers with up to two built rows for unrewarded promotion steps, then either
 * fills the list or shows the empty view. Five quick taps on the title bar switch the adapter to
 * showing each offer's ad type.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.stats.GaTracker;
import godap.GodapManager;
import me.core.app.im.adapter.MissingCreditsOfferListAdapter;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.PromoteInfo;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local.PromoteLocalDataSourceForGodap;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local.PromoteLocalDataSourceForVpn;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import app.promote.SkyVpnOfferManager;

public class FeedbackMissingCreditsOfferListActivity extends DTActivity implements View.OnClickListener {
    private static String tag = "FeedbackMissingCreditsOfferListActivity";

    private LinearLayout helpBtn;
    private LinearLayout backBtn;
    private TextView titleText;
    private ListView mListView;
    private RelativeLayout tipLayout;
    private TextView tipText;
    private LinearLayout noListText;
    private MissingCreditsOfferListAdapter mAdapter;
    private RelativeLayout mTitleBar;

    /**
     * Timestamps of the last five title-bar taps, oldest first; every slot starts at zero.
     */
    private long[] mHits = new long[5];
    /**
     * Equals the length of mHits, which is the number of taps the unlock needs.
     */
    private static final int LEAST_CLICK_TIME_TO_ENABLE_SHOW_PROVIDER_ABBR = 5;
    /**
     * Window in milliseconds that all five taps must fall within.
     */
    private static final int TIME_LIMIT = 2000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        TZLog.i(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superofferwall);

        GaTracker.getInstance().trackScreen(tag);

        // initView must run before setListener, which uses the views it looks up.
        initView();
        setListener();

        GaTracker.getInstance().sendEvent("super_offerwall", "enter_missing_credit_view", null, 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TZLog.i(tag, "onDestory...");
    }

    public void initView(){
        backBtn = (LinearLayout)findViewById(R.id.offer_wall_back);
        helpBtn = (LinearLayout)findViewById(R.id.offer_wall_help);
        titleText = (TextView)findViewById(R.id.offer_wall_title);
        tipLayout = (RelativeLayout)findViewById(R.id.offer_wall_special_layout);
        tipText = (TextView)findViewById(R.id.offer_wall_special_text);
        mListView = (ListView)findViewById(R.id.offer_wall_list);
        noListText = (LinearLayout) findViewById(R.id.offer_wall_no_data);
        mTitleBar = (RelativeLayout) findViewById(R.id.offerwall_title_bar);
    }

    public void setListener(){
        backBtn.setOnClickListener(this);
        helpBtn.setVisibility(View.GONE);
        titleText.setText(R.string.more_feedback_missing_credits_title);
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quick repeated taps on the title bar reveal the ad type in the list
                System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
                mHits[mHits.length-1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mHits[0] < TIME_LIMIT) {
                    MissingCreditsOfferListAdapter adapter = getAdapter(FeedbackMissingCreditsOfferListActivity.this);
                    // mAdapter stays null when showOfferList found no offers, so taps then change
                    // nothing.
                    if (adapter != null) {
                        adapter.setShowAdType(true);
                        getAdapter(FeedbackMissingCreditsOfferListActivity.this).notifyDataSetChanged();
                    }
                }
            }
        });

        // The list is built once here, during onCreate; nothing rebuilds it on resume.
        showOfferList();
    }

    /**
     * Static accessors that hand out the activity's adapter and its tap history.
     */
    public static MissingCreditsOfferListAdapter getAdapter(FeedbackMissingCreditsOfferListActivity activity) {
        return activity.mAdapter;
    }

    public static long[] getHits(FeedbackMissingCreditsOfferListActivity activity) {
        return activity.mHits;
    }

    public void showOfferList() {
        ArrayList<DTSuperOfferWallObject> offerList = new ArrayList<>();
        // Each clicked offer is cast to DTSuperOfferWallObject; an element of any other type would
        // throw ClassCastException.
        for (Object o : SuperOfferwallMgr.getInstance().getClickedOfferList()) {
            offerList.add((DTSuperOfferWallObject) o);
        }

        // All unrewarded VPN promotion steps collapse into one row whose reward is their credit
        // sum. Example: two steps worth 10 and 25 credits give a single row with reward "35".
        if (SkyVpnOfferManager.getInstance().shouldShowRate()) {
            List<PromoteInfo.Step> unFinishedSkyVpnTasks = PromoteLocalDataSourceForVpn.getInstance().getUnRewardedData();
            if (unFinishedSkyVpnTasks.size() > 0) {
                int missingCredits = 0;
                for (PromoteInfo.Step step : unFinishedSkyVpnTasks) {
                    missingCredits += step.getCreditNumber();
                }
                PromoteInfo promoteGoDapInfo = PromoteLocalDataSourceForVpn.getInstance().getPromoteGoDapInfo();
                DTSuperOfferWallObject offerGoDapTest = mockData(promoteGoDapInfo.getAppName(), "id_skyvpn",
                        promoteGoDapInfo.getLocLogoImgUrl()+"", missingCredits);
                offerList.add(offerGoDapTest);
            }
        }

        // Same summing as above for the Godap promotion, added under the id "id_godap" only while
        // the manager is enabled.
        if (GodapManager.getInstance().isEnabled()) {
            List<PromoteInfo.Step> unFinishedGoApTasks = PromoteLocalDataSourceForGodap.getInstance().getUnRewardedData();
            if (unFinishedGoApTasks.size() > 0) {
                int missingCredits = 0;
                for (PromoteInfo.Step step : unFinishedGoApTasks) {
                    missingCredits += step.getCreditNumber();
                }
                PromoteInfo promoteGoDapInfo = PromoteLocalDataSourceForGodap.getInstance().getPromoteGoDapInfo();
                DTSuperOfferWallObject offerGoDapTest = mockData(promoteGoDapInfo.getAppName(), "id_godap",
                        promoteGoDapInfo.getLocLogoImgUrl()+"", missingCredits);
                offerList.add(offerGoDapTest);
            }
        }

        // The adapter is created only when there is something to show, and the tip banner appears
        // only alongside a non-empty list.
        if (offerList.size() > 0) {
            TZLog.d(tag, "show Missing credit offer list size = " + offerList.size());
            noListText.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            tipLayout.setVisibility(View.VISIBLE);
            tipText.setText(R.string.more_feedback_missing_credits_activity_text);
            mAdapter = new MissingCreditsOfferListAdapter(FeedbackMissingCreditsOfferListActivity.this, offerList);
            mListView.setAdapter(mAdapter);
        } else {
            TZLog.d(tag, "offerList == null || offerList.size() == 0...");
            noListText.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an offer row in memory from a name, id, image URL and credit total. The reward is
     * stored as text and every other field gets a fixed value; no data source is read.
     */
    public DTSuperOfferWallObject mockData(String name, String id, String imgUr, int reward) {
        DTSuperOfferWallObject offer = new DTSuperOfferWallObject();
        offer.setName(name);
        offer.setMd5Name("cef1f4c81b3ba24d26f6a5f30ece8f10");
        offer.setReward(reward+"");
        offer.setOfferId(id);
        offer.setOffertype(1);
        offer.setAdProviderType(101);
        offer.setDetail("detail");
        offer.setImageUrl(imgUr);
        offer.setCompletedOffer(false);
        offer.setRepeatOffer(false);
        offer.setClickedTime(0L);
        offer.setOfferFree(true);
        offer.setAppId(null);
        offer.setIdentifyKey(null);
        offer.setConverationRate(0.3f);
        return offer;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; the title bar has its own.
        if (v.getId() == R.id.offer_wall_back) {
            finish();
        }
    }
}
