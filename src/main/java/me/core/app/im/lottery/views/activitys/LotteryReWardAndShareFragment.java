/*
 * Shows the screen after a lottery prize is claimed. It displays the prize credits and share
 * buttons for several social apps. onCreateView reuses one inflated root view, reads the credits
 * from the inherited lottery, binds the views, then registers with EventBus and sets up the
 * buttons. onDestroyView unregisters it. onClick reports each share to LotteryManager with a
 * platform code and today's date, then sends analytics. A WeChat post event arriving through
 * EventBus leads to updateSocialPostSuccess, which saves and clears a pending social key for
 * Twitter or Facebook.
 */
package me.core.app.im.lottery.views.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import app.callhistory.db.CallHistoryDbUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.event.PostWeChatInviteEvent;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.lottery.views.fragments.LotteryFragment;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lottery whose credits are shown comes from the parent LotteryFragment's lottery field.
 */
public class LotteryReWardAndShareFragment extends LotteryFragment implements View.OnClickListener {

    public View rootView;
    public LinearLayout backButton;

    /**
     * prizeCredits stays 0 until applyPrizeCredits finds a non-null lottery.
     */
    public int prizeCredits = 0;

    public TextView winCreditTip;
    public LinearLayout facebookButton;
    public LinearLayout wechatFriendsButton;
    public LinearLayout twitterButton;
    public LinearLayout qqButton;
    public LinearLayout whatsappButton;
    public LinearLayout weiboButton;
    /**
     * The pending keys hold a social key until a matching post success saves it. After saving, the
     * key is reset to "".
     */
    public String pendingFacebookSocialKey;
    public String pendingTwitterSocialKey;
    public boolean isPostPending = false;

    public LotteryReWardAndShareFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once per fragment instance and reused when the view is
        // created again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.activity_lottery_share, container, false);
        }
        // A reused view may still be attached to its old container. Android throws when a view
        // that has a parent is added to another, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The order matters. Credits must be read before bindViews writes them into the tip text,
        // or the text would show 0. bindViews must fill the button fields before setupShareButtons
        // sets listeners on them.
        applyPrizeCredits();
        bindViews(rootView);
        setupShareButtons();
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_share", "", 0);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This balances the register call in setupShareButtons. Without it, the next onCreateView
        // would register the same subscriber twice, which EventBus rejects.
        EventBus.getDefault().unregister(this);
    }

    public final void bindViews(View rootView) {
        backButton = (LinearLayout) rootView.findViewById(R.id.btn_back);

        facebookButton = (LinearLayout) rootView.findViewById(R.id.lottery_facebook);
        // This hiding is temporary: setupShareButtons then sets Facebook visibility from
        // InviteUtil.isFacebookShareAvailable.
        facebookButton.setVisibility(View.GONE);
        wechatFriendsButton = (LinearLayout) rootView.findViewById(R.id.lottery_wechat_friends);
        whatsappButton = (LinearLayout) rootView.findViewById(R.id.lottery_whatsapp_friends);
        weiboButton = (LinearLayout) rootView.findViewById(R.id.lottery_weibo_friends);
        twitterButton = (LinearLayout) rootView.findViewById(R.id.lottery_twitter);
        qqButton = (LinearLayout) rootView.findViewById(R.id.lottery_qq_friends);

        winCreditTip = (TextView) rootView.findViewById(R.id.tv_win_credit_tip);
        // The tip is formatted with the credit count as text and the "credits" string, for example
        // "50" and the credits label.
        winCreditTip.setText(getString(R.string.lottery_your_prize_claimed_successfully, "" + prizeCredits, getString(R.string.credits)));
    }

    private void setupShareButtons() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        filter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");

        // Registration happens on each view creation. It relies on onDestroyView having
        // unregistered the previous one.
        EventBus.getDefault().register(this);

        backButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        wechatFriendsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        // When Facebook sharing is restricted, only the share tip is hidden. The Facebook button's
        // visibility is decided separately just below.
        if(InviteUtil.isFbShareRestricted()) {
            View shareTip = rootView.findViewById(R.id.tv_share_tip);
            shareTip.setVisibility(View.GONE);
        }
        boolean facebookAvailable = InviteUtil.isFacebookShareAvailable(getActivity());
        facebookButton.setVisibility(facebookAvailable ? View.VISIBLE : View.GONE);

        // Twitter and QQ buttons appear only when their apps are installed. WhatsApp, Weibo and
        // WeChat buttons are always hidden here.
        boolean twitterAvailable = DtUtil.isPackageInstalled("com.twitter.android", getActivity());
        twitterButton.setVisibility(twitterAvailable ? View.VISIBLE : View.GONE);

        whatsappButton.setVisibility(View.GONE);

        boolean qqAvailable = DtUtil.isPackageInstalled("com.tencent.mobileqq", getActivity());
        if (!qqAvailable) {
            qqButton.setVisibility(View.GONE);
        } else {
            qqButton.setVisibility(View.VISIBLE);
        }

        weiboButton.setVisibility(View.GONE);
        wechatFriendsButton.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePostWeChatInviteEvent(PostWeChatInviteEvent event){
        GaTracker.getInstance().trackServerResponse("LotteryReWardAndShareFragment", "WeChatInviteSuccess","[NoBonus]");
        TZLog.i("LotteryReWardAndShareFragment", "Invite optimize, wechat post success");
        updateSocialPostSuccess("lastPostWechatTimeArray");
    }

    public final void applyPrizeCredits() {
        // A null lottery leaves prizeCredits unchanged, so the tip text keeps its previous or zero
        // value.
        Lottery lottery = this.lottery;
        if (lottery != null) {
            prizeCredits = lottery.getPrizeCredits();
        }
    }

    /**
     * Each pending key is saved at most once: after saving it is cleared to "", so a second
     * success for the same platform does nothing. An empty or unknown socialKey returns without
     * effect.
     */
    public final void updateSocialPostSuccess(String socialKey){
        TZLog.i("LotteryReWardAndShareFragment","Invite optimize, socialPostSuccessUpdate socialKey:" + socialKey);

        if (StringUtils.isEmpty(socialKey)){
            return;
        }

        if (socialKey.equals("lastPostTwitterTimeArray")){
            if (StringUtils.isEmpty(pendingTwitterSocialKey)){
                return;
            }
            SharedPreferencesUtil.saveTwitterRetweetedKey(pendingTwitterSocialKey);
            pendingTwitterSocialKey = "";
            return;
        }

        if (socialKey.equals("lastPostFacebookTimeArray")){
            if (StringUtils.isEmpty(pendingFacebookSocialKey)){
                return;
            }
            SharedPreferencesUtil.saveFacebookReFacebookKey(pendingFacebookSocialKey);
            pendingFacebookSocialKey = "";
            return;
        }

        if (socialKey.equals("lastPostWechatTimeArray")){
            return;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().onBackPressed();
            return;
        }

        if (id == R.id.lottery_facebook) {
            return;
        }

        if (id == R.id.lottery_wechat_friends) {
            return;
        }

        if (id == R.id.lottery_weibo_friends) {
            TZLog.i("LotteryReWardAndShareFragment", "share lottery win to weibo");
            AppSeeUtil.addShareWeiboEvent();
            GaTracker.getInstance().trackClickAction("LotteryReWardAndShareFragment", "WeiBo", "[Bonus]");
            // The share is reported with code 4, an empty string and today's date before the Weibo
            // share is launched with the prize credits.
            LotteryManager.getInstance().lotteryWinShare2(4, "", CallHistoryDbUtil.getTodayDateString());
            InviteUtil.shareLotteryToWeibo(true, getActivity(), prizeCredits);
            GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_share_weibo", null, 0);
            return;
        }

        if (id == R.id.lottery_twitter) {
            TZLog.i("LotteryReWardAndShareFragment", "share lottery win to Twitter");
            AppSeeUtil.addShareTwitterEvent();
            GaTracker.getInstance().trackClickAction("LotteryReWardAndShareFragment", "Twitter", "[Bonus]");
            // For Twitter, the share is reported with code 2 and analytics are sent. No share
            // screen is started in this branch.
            LotteryManager.getInstance().lotteryWinShare2(2, "", CallHistoryDbUtil.getTodayDateString());
            GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_share_twitter", null, 0);

            return;
        }

        if (id == R.id.lottery_qq_friends) {
            TZLog.i("LotteryReWardAndShareFragment", "share lottery win to QQ");
            // QQ uses code 9. Unlike Weibo, the share report is sent before the share event is
            // recorded. The QQ share then opens with the prize credits.
            LotteryManager.getInstance().lotteryWinShare2(9, "", CallHistoryDbUtil.getTodayDateString());
            AppSeeUtil.addShareQQEvent();
            GaTracker.getInstance().trackClickAction("LotteryReWardAndShareFragment", "QQ", "[Bonus]");
            InviteUtil.shareLotteryWinToQQ(true, getActivity(), prizeCredits);
            GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_share_qq", null, 0);
        }
    }

}
