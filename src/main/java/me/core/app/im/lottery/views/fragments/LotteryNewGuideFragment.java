/*
 * Shows the newer lottery intro: hours until the draw, a purchase button, an optional entry to a
 * prize comments web page, and a list of top buyers with a total count. On view creation the list
 * is first filled from a JSON cache in LotteryManager. A statistics request is then sent while a
 * timeout timer runs. A successful reply cancels the timer, replaces the list and refreshes the
 * cache. A timeout or failed reply with no users shows a retry view, which sends the request
 * again. The users list, the adapter and the noUsers flag are shared by all these paths.
 */
package me.core.app.im.lottery.views.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import lotteryadapter.LotteryUserAdapter;
import app.lottery2.LotteryRankEntry;
import me.core.app.im.activity.WebViewCommonActivity;
import me.core.app.im.datatype.DTLotteryQueryCurrentStatisticResponse;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.apache.commons.lang.StringUtils;

public class LotteryNewGuideFragment extends LotteryFragment implements View.OnClickListener{
    public View rootView;
    public ListView userListView;
    public Button testLuckButton;

    public TextView drawTimeView;

    public ProgressBar progressBar;

    public TextView totalUsersView;

    public LinearLayout lotteryInfoView;

    /**
     * Cleared by cancelTimeoutTimer, which the reply, onStop and each new start all call. A timer
     * that has fired stays set until one of these runs.
     */
    public DTTimer timeoutTimer;
    public TextView winTalkView;

    public RelativeLayout retryView;
    public LotteryUserAdapter userAdapter;

    /**
     * The adapter is built on this exact list instance, so every update clears and refills it in
     * place rather than assigning a new list. Assigning a new list would leave the adapter showing
     * stale rows.
     */
    public List<LotteryRankEntry> users = new ArrayList<LotteryRankEntry>();

    /**
     * True while there are no users to show. It decides whether loading hides the info view and
     * whether a timeout or failure shows retry. It is set in updateViews when the cache is empty
     * and cleared only after a successful reply with users.
     */
    public boolean noUsers = false;

    public LotteryNewGuideFragment() {
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_lottery_test_luck) {
            if (callback != null) {
                callback.gotoLotteryPurchase();
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_new_guide_purchase", "", 0L);
            }
        }else if (id == R.id.rl_retry) {
            //receive statistic
            loadStatistics();
        }else if (id == R.id.tv_lottery_win_talk) {
            GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.clickPrizeCommentEntrance);
            // Opens the same url whose emptiness decided in updateViews whether this entry is
            // visible. The title argument is empty.
            WebViewCommonActivity.startActivity(getActivity(), "", LotteryManager.getPrizeCommonUrl());

        }
    }

    private void bindViews(View rootView) {
        testLuckButton = rootView.findViewById(R.id.btn_lottery_test_luck);
        totalUsersView = rootView.findViewById(R.id.tv_total_user_buy_lottery);
        userListView = rootView.findViewById(R.id.lv_user_buy_lottery);

        progressBar = rootView.findViewById(R.id.progress_loading);

        lotteryInfoView = rootView.findViewById(R.id.ll_lottery_info_view);
        retryView = rootView.findViewById(R.id.rl_retry);
        retryView.setOnClickListener(this);
        testLuckButton.setOnClickListener(this);

        drawTimeView = rootView.findViewById(R.id.tv_lottery_draw_time);
        winTalkView = rootView.findViewById(R.id.tv_lottery_win_talk);
    }

    private void updateViews() {
        int reward = 0;
        if (lotteryHelper != null && lotteryListResponse != null) {
            // Stays 0 when bind has not supplied the setting or the list response.
            reward = lotteryHelper.getRemainingHours(lotteryListResponse.getCorrectingTimeGMT());
        }
        String rewardStr = reward + "";
        String drawTimeStr = getString(R.string.lottery_guide_draws_time, rewardStr);
        SpannableString ss = StrUtils.getSpannableString(getActivity(), rewardStr,drawTimeStr, R.color.app_theme_base_blue);
        drawTimeView.setText(ss);

        String winTalk = getString(R.string.lottery_check_winner_says);
        winTalkView.setText(winTalk);
        // The entry is hidden when StringUtils.isEmpty holds for the url. Otherwise it is shown, tracked and
        // made clickable.
        if (StringUtils.isEmpty(LotteryManager.getPrizeCommonUrl())) {
            winTalkView.setVisibility(View.GONE);
        }else {
            GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.prizeCommentEntranceShowed);
            winTalkView.setVisibility(View.VISIBLE);
            winTalkView.setOnClickListener(this);
        }


        //先取出cache中的数据
        loadCachedUsers();
        if (users == null) {
            users = new ArrayList<LotteryRankEntry>();
        }

        // An empty cache marks noUsers, so loadStatistics below swaps the info view for the
        // progress bar. A non-empty cache shows the cached list at once while fresh data loads.
        if (users.size() == 0) {
            noUsers = true;
        }else {
            lotteryInfoView.setVisibility(View.VISIBLE);
        }

        // getLotteryCode holds the total user count saved as text after the last successful load.
        // It is shown here until fresh data replaces it.
        if (!StringUtils.isEmpty(LotteryManager.getInstance().getLotteryCode())) {
            totalUsersView.setText(LotteryManager.getInstance().getLotteryCode());
        }


        // Created once per fragment instance. Later view creations reuse the same root view,
        // adapter and list.
        if (userAdapter == null) {
            userAdapter = new LotteryUserAdapter(getActivity(), users);
            userListView.setAdapter(userAdapter);
        }

        loadStatistics();
    }

    public final List<LotteryRankEntry> loadCachedUsers(){
        // The cached top-user list is stored as JSON under getLotteryName. When StringUtils.isEmpty holds for
        // it, the current list is returned unchanged.
        String cacheUsersJson = LotteryManager.getInstance().getLotteryName();
        if (StringUtils.isEmpty(cacheUsersJson)) {
            return users;
        }

        // The list is cleared only when a cached value exists, and it is cleared in place to keep
        // the adapter's list. If the JSON parses to null or to an empty list, users ends up empty.
        // Malformed JSON makes Gson's fromJson throw.
        users.clear();

        java.lang.reflect.Type listType = new TypeToken<ArrayList<LotteryRankEntry>>(){}.getType();
        List<LotteryRankEntry> cacheUsers = new Gson().fromJson(cacheUsersJson, listType);
        if (cacheUsers != null && cacheUsers.size() > 0) {
            users.addAll(cacheUsers);
        }
        return users;
    }

    public final void saveUsersToCache(List<LotteryRankEntry> cacheUsers) {
        // Null or empty lists are ignored, so an empty reply never wipes the previous cache.
        if (cacheUsers == null || cacheUsers.size() <= 0) {
            return;
        }

        String dataJson = new Gson().toJson(cacheUsers);
        if (StringUtils.isEmpty(dataJson)) {
            return;
        }

        // Stored through setLotteryName, and loadCachedUsers reads it back with getLotteryName.
        LotteryManager.getInstance().setLotteryName(dataJson);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lottery_new_guide, container, false);
        }
        // The reused root view is detached from any earlier container, because a View can belong
        // to only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        bindViews(rootView);
        updateViews();
        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_new_guide_show", "", 0L);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        TZLog.d("onStop", "destroyTimeOutTimer");
        // Stops any pending timeout so it cannot change views after the fragment has stopped.
        cancelTimeoutTimer();
    }

    public final void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.stopTimer();
            timeoutTimer = null;
        }
    }

    /**
     * Runs when no reply has cancelled the timer in time. It acts only while noUsers is still
     * true: it hides the info view and progress bar and shows retry. With cached users on screen,
     * a timeout changes nothing.
     */
    public class TimeoutListener implements DTTimer.TimerListener {

        @Override
        public void onTimer(DTTimer dtTimer) {
            LinearLayout infoView = getInfoView(LotteryNewGuideFragment.this);
            if (infoView != null && isNoUsers(LotteryNewGuideFragment.this)) {
                infoView.setVisibility(View.GONE);
                getRetryView(LotteryNewGuideFragment.this).setVisibility(View.VISIBLE);
                getProgressBar(LotteryNewGuideFragment.this).setVisibility(View.GONE);
            }
        }
    }

    public void startTimeoutTimer() {
        // Cancelling first means repeated retries never leave an older timer running.
        cancelTimeoutTimer();

        TimeoutListener timeoutListener = new TimeoutListener();
        timeoutTimer = new DTTimer(10*1000, false, timeoutListener);
        timeoutTimer.startTimer();
    }


    public final void loadStatistics() {
        // The timer starts before the request, so a reply that never arrives still ends in the
        // retry view once the list is empty.
        startTimeoutTimer();
        //refresh
        if (noUsers) {
            lotteryInfoView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        LotteryManager.getInstance().queryLotteryCurrentStatistic2(new LotteryManager.CurrentStatisticListener() {
            @Override
            public void onCurrentStatisticResult(DTLotteryQueryCurrentStatisticResponse response) {
                // The reply may arrive after the fragment is detached. The view updates run only
                // while it is added.
                if (isAdded()) {
                    // Cancels the timeout first so it cannot fire after this reply has been
                    // handled.
                    refreshAfterLoad(LotteryNewGuideFragment.this);

                    ProgressBar pb = getProgressBar(LotteryNewGuideFragment.this);
                    if (pb != null) {
                        pb.setVisibility(View.GONE);
                        // A null reply counts as a failure: retry appears only when there are no
                        // users, and any list already shown stays.
                        if (response == null) {
                            if (isNoUsers(LotteryNewGuideFragment.this)) {
                                getRetryView(LotteryNewGuideFragment.this).setVisibility(View.VISIBLE);
                            }
                        }else {
                            if (response.getResult() == 1) {
                                // A successful reply with an empty top-user list only hides the
                                // progress bar. noUsers keeps its value and no retry is offered.
                                if (response.getTopUsers().size() > 0) {
                                    getUsers(LotteryNewGuideFragment.this).clear();
                                    getUsers(LotteryNewGuideFragment.this).addAll(response.getTopUsers());

                                    getRetryView(LotteryNewGuideFragment.this).setVisibility(View.GONE);
                                    getInfoView(LotteryNewGuideFragment.this).setVisibility(View.VISIBLE);
                                    getTotalUsersView(LotteryNewGuideFragment.this).setText("" + response.getTotalUser());
                                    getUserAdapter(LotteryNewGuideFragment.this).notifyDataSetChanged();
                                    setNoUsers(LotteryNewGuideFragment.this, false);

                                    //save users
                                    saveUsers(LotteryNewGuideFragment.this, response.getTopUsers());
                                    // Stores the total as text so the next updateViews can show it
                                    // from getLotteryCode before the request returns.
                                    LotteryManager.getInstance().setLotteryCode("" + response.getTotalUser());

                                }
                            }else {
                                if (isNoUsers(LotteryNewGuideFragment.this)) {
                                    getRetryView(LotteryNewGuideFragment.this).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * This helper and the static helpers below only read or write the fragment's fields for the
     * inner listeners.
     */
    public static LinearLayout getInfoView(LotteryNewGuideFragment fragment) {
        return fragment.lotteryInfoView;
    }
    public static boolean isNoUsers(LotteryNewGuideFragment fragment) {
        return fragment.noUsers;
    }

    public static RelativeLayout getRetryView(LotteryNewGuideFragment fragment) {
        return fragment.retryView;
    }
    public static ProgressBar getProgressBar(LotteryNewGuideFragment fragment) {
        return fragment.progressBar;
    }

    public static List<LotteryRankEntry> getUsers(LotteryNewGuideFragment fragment) {
        return fragment.users;
    }
    public static TextView getTotalUsersView(LotteryNewGuideFragment fragment) {
        return fragment.totalUsersView;
    }

    public static LotteryUserAdapter getUserAdapter(LotteryNewGuideFragment fragment) {
        return fragment.userAdapter;
    }

    public static void setNoUsers(LotteryNewGuideFragment fragment, boolean noUsers) {
        fragment.noUsers = noUsers;
    }

    /**
     * Only cancels the timeout timer.
     */
    public static void refreshAfterLoad(LotteryNewGuideFragment fragment) {
        fragment.cancelTimeoutTimer();
    }

    public static void saveUsers(LotteryNewGuideFragment fragment, List<LotteryRankEntry> users) {
        fragment.saveUsersToCache(users);
    }



}
