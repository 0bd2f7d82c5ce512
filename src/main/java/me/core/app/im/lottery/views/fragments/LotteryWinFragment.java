/*
 * Shows the result of a winning lottery draw and lets the user collect the prize. The fragment can
 * be built from a lottery id passed in its arguments. In that case the physical-prize layout is
 * inflated and its state is fetched from LotteryManager. Otherwise it uses the inherited lottery
 * object, and the prize name picks between the physical-prize layout and the common credits
 * layout. updateWinPhysicalUi stores the received, sent and gift-name values in fields that
 * onClick later reads to choose sharing, resending or claiming, and a claim redraws the physical
 * UI as already received.
 */
package me.core.app.im.lottery.views.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import app.dialog.CustomDialog;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.datatype.DTLotteryQueryStatusResponse;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.FastClickUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

public class LotteryWinFragment extends LotteryFragment implements View.OnClickListener {

    /**
     * Inflated once and reused across onCreateView calls, so the stubs inside it are inflated only
     * one time.
     */
    public View rootView;

    /**
     * Used in the feedback text; it is copied from the argument id or from the inherited lottery
     * in setupWinViews.
     */
    public long lotteryId = 0;

    public TextView winnerTitleView;
    public TextView prizeCountView;
    public Button testLuckButton;

    /**
     * Nonzero only when newInstance supplied an id. A positive value switches the fragment to the
     * server-queried physical-prize path and sends the claim dialog down its resend branch.
     */
    public long winPhysicalLotteryId = 0;
    /**
     * These hold the last values passed to updateWinPhysicalUi; onClick reads the sent, received
     * and gift-name values from here rather than from the lottery object.
     */
    public int prizeCredits;
    public String prizeGiftName;
    public boolean prizeSend;
    public boolean hasReceivedPrize;

    /**
     * Stores the id under the key that onCreate reads; an id of 0 or less makes the fragment fall
     * back to the inherited lottery.
     */
    public static LotteryWinFragment newInstance(long lotteryId) {
        LotteryWinFragment fragment = new LotteryWinFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("WIN_PHYSICAL_LOTTERY_ID", lotteryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without the key the id stays 0, which setupWinViews treats as no id.
        if (arguments != null && arguments.containsKey("WIN_PHYSICAL_LOTTERY_ID")) {
            winPhysicalLotteryId = getArguments().getLong("WIN_PHYSICAL_LOTTERY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call, because a ViewStub can be inflated just once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lottery_win, container, false);
            setupWinViews(rootView);
        }
        // A cached view may still be attached to the container of an earlier view creation.
        // Android rejects adding a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * With a positive argument id, the physical stub is inflated and left for
     * queryWinPhysicalStatus to fill once the reply arrives. Otherwise the inherited lottery
     * decides the layout, and with no lottery neither stub is inflated.
     */
    public final void setupWinViews(View rootRoot) {
        if (winPhysicalLotteryId > 0) {
            lotteryId = winPhysicalLotteryId;
            ViewStub viewStub = rootRoot.findViewById(R.id.view_stub_win_physical);
            viewStub.inflate();

            // 调接口获取 status, 实物大奖的状态, 更新相关 UI
            queryWinPhysicalStatus(lotteryId);
            // Returns so the inherited lottery is not consulted when an id was given.
            return;
        }
        if (lottery == null) {
            return;
        }
        lotteryId = lottery.getLotteryId();
        String prizeName = lottery.getPrizeName();
        // prize_8 takes the physical layout but fills it from local lottery data, with no server
        // query.
        if ("prize_8".equals(prizeName)) {
            // 实物大奖
            ViewStub viewStub = rootRoot.findViewById(R.id.view_stub_win_physical);
            viewStub.inflate();

            updateWinPhysicalUi(lottery.isHasReceivedPrize(), lottery.getPrizeCredits(), lottery.getPrizeSend() == 1, lottery.getPrizeGiftName());
        } else {
            // 除实物大奖之外的其他奖: 中奖信息 和 TestLuck 按钮
            ViewStub viewStub = rootRoot.findViewById(R.id.view_stub_win_common);
            viewStub.inflate();

            winnerTitleView = rootRoot.findViewById(R.id.tv_winner_title);
            prizeCountView = rootRoot.findViewById(R.id.tv_prize_count);

            // Names prize_1 to prize_7 each map to their own title; any other name, null included,
            // gets the consolation title.
            if ("prize_1".equals(prizeName)) {
                winnerTitleView.setText(R.string.lottery_won_first_prize);
            } else if ("prize_2".equals(prizeName)) {
                winnerTitleView.setText(R.string.lottery_you_won_second_prize);
            } else if ("prize_3".equals(prizeName)) {
                winnerTitleView.setText(R.string.lottery_won_third_prize);
            } else if ("prize_4".equals(prizeName)) {
                winnerTitleView.setText(R.string.lottery_you_won_fourth_prize);
            } else if ("prize_5".equals(prizeName)) {
                winnerTitleView.setText(R.string.lottery_you_won_fifth_prize);
            } else if ("prize_6".equals(prizeName)) {
                winnerTitleView.setText(R.string.lottery_you_won_sixth_prize);
            } else if ("prize_7".equals(prizeName)) {
                winnerTitleView.setText(R.string.lottery_you_won_seventh_prize);
            } else {
                winnerTitleView.setText(R.string.lottery_win_consolation_prize);
            }

            // For example, 50 credits shows as "50 " followed by the localized credits word.
            int prizeCount = lottery.getPrizeCredits();
            String prize = prizeCount + " " + getString(R.string.credits);
            prizeCountView.setText(prize);

            // Only this path sets testLuckButton, winnerTitleView and prizeCountView; for physical
            // prizes they stay null.
            testLuckButton = rootRoot.findViewById(R.id.btn_lottery_test_luck);
            testLuckButton.setOnClickListener(this);
        }
    }

    /**
     * Caches the received flag, credits, sent state and gift name for onClick.
     * It needs rootView with the physical stub already inflated, because it looks up views inside
     * it.
     */
    public final void updateWinPhysicalUi(boolean isHasReceivedPrize, int prizeCredits, boolean prizeSend, String prizeGiftName) {
        // The sent state outranks the received state, so with prizeSend true the share label shows
        // even when hasReceivedPrize is false. Each call logs one of three tracking events, so
        // every refresh counts as another page entry.
        this.hasReceivedPrize = isHasReceivedPrize;
        this.prizeCredits = prizeCredits;
        this.prizeSend = prizeSend;
        this.prizeGiftName = prizeGiftName;
        TZLog.d("LotteryWinFragment", "LotteryOpt, updateWinPhysicalUI isHasReceivedPrize: " + isHasReceivedPrize + " prizeSend: " + prizeSend + " prizeGiftName: " + prizeGiftName);

        TextView prizeDetailView = rootView.findViewById(R.id.tv_prize_detail);
        // StringUtils.isEmpty is true for both null and an empty name, and either one hides the
        // detail line.
        if (!StringUtils.isEmpty(prizeGiftName)) {
            prizeDetailView.setVisibility(View.VISIBLE);
            prizeDetailView.setText(prizeGiftName);
        } else {
            prizeDetailView.setVisibility(View.GONE);
        }

        TextView prizeTipView = rootView.findViewById(R.id.tv_prize_tip);
        prizeTipView.setVisibility(View.VISIBLE);
        Button claimButton = rootView.findViewById(R.id.btn_lottery_claim);
        // The listener is reattached on every refresh, and onClick reads the cached fields, so the
        // button acts on the latest state.
        claimButton.setOnClickListener(this);
        if (prizeSend) {
            GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.enterEntityPrizePageHadSent);
            // 奖品已发送 ==> '分享给好友'
            String prizeTip = getString(R.string.lottery_prize_check_email);
            prizeTipView.setText(prizeTip);
            String shareStr = getString(R.string.lottery_share_friends);
            claimButton.setText(shareStr);
        } else if (isHasReceivedPrize) {
            GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.enterEntityPrizePageWaiting);
            // 曾领取过该大奖 ==> '重新发送邮箱'
            String prizeTip = getString(R.string.lottery_Information_confirm, "24");
            prizeTipView.setText(prizeTip);
            String sendEmailAgain = getString(R.string.lottery_send_email_again);
            claimButton.setText(sendEmailAgain);
        } else {
            // 未领取过该大奖 ==> '领取'
            GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.enterEntityPrizePageClaim);
            // In the claim state no tip is shown at all.
            prizeTipView.setVisibility(View.GONE);
            String claimStr = getString(R.string.lottery_claim_prize);
            claimButton.setText(claimStr);
        }
    }

    @Override
    public void onClick(View v) {
        // Two buttons share this listener, and which one exists depends on the layout chosen in
        // setupWinViews.
        int id = v.getId();
        if (id == R.id.btn_lottery_test_luck) {
            // Without a callback the tap does nothing and no event is sent.
            if (callback != null) {
                // 领取除实物外的奖励
                callback.doReceiveLotteryPrize();
                GaTracker.getInstance().sendRoutedEvent("lottery", "click_claim_prize", "2", 0L);
            }
        } else if (id == R.id.btn_lottery_claim) {
            Context context = getActivity();
            if (context == null) {
                return;
            }
            // A tap that FastClickUtils flags as fast is dropped, so repeated taps do not open the
            // share sheet or dialog again.
            if (FastClickUtils.isFastClick()) {
                return;
            }
            if (prizeSend) {
                // 已发送过该大奖, 点击 分享给好友
                if (StringUtils.isEmpty(prizeGiftName)) {
                    // A null name is replaced so that the formatted share text does not contain
                    // the word null.
                    prizeGiftName = "";
                }
                GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.shareInEntirePrizePage);
                String shareContent = getActivity().getString(R.string.lottery_won_amazon_join, prizeGiftName);
                int shareType = 201;
                InviteUtil.inviteShareWithContent(getActivity(), false, 0, shareType, shareContent, "");
            } else {
                // An argument id counts as the waiting case even before the server reply says the
                // prize was received.
                if (winPhysicalLotteryId > 0 || hasReceivedPrize) {
                    GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.showEntityPrizeSupportAlertWaiting);
                } else {
                    GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.showEntityPrizeSupportAlertClaim);
                }

                // The dialog has one button and is made non-cancelable, so the only way out is
                // that button.
                CustomDialog.createOneButtonDialog(context,
                        context.getString(R.string.conference_call_notify),
                        context.getString(R.string.lottery_manually_issued),
                        null,
                        context.getString(R.string.send_email_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // 确定领取/重新发送 大奖
                                if (winPhysicalLotteryId > 0 || hasReceivedPrize) {
                                    GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.clickGotoSendEmailWaiting);
                                    openPrizeFeedback();
                                } else {
                                    // Without a lottery or callback the dialog just closes and
                                    // nothing is claimed.
                                    if (lottery != null && callback != null) {
                                        GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.clickGotoSendEmailClaim);
                                        TZLog.d("LotteryWinFragment", "LotteryOpt, local secretaryLotteryWinPhysical lotteryId: " + lottery.getLotteryId());
                                        // The order is: secretary message, the callback's claim,
                                        // the feedback page, then the flag and the redraw. Setting
                                        // hasReceivedPrize sends the next tap down the resend
                                        // branch. Passing true, rather than the lottery's own
                                        // flag, switches the button to resend at once.
                                        UtilSecretary.secretaryLotteryWinPhysical(lottery.getLotteryId());
                                        callback.doReceiveLotteryPrize();
                                        openPrizeFeedback();
                                        hasReceivedPrize = true;
                                        // 打开发送邮件, 实物大奖界面的状态改变
                                        updateWinPhysicalUi(true, lottery.getPrizeCredits(), lottery.getPrizeSend() == 1, lottery.getPrizeGiftName());
                                    }
                                }
                            }
                        }).setCancelable(false);
            }
        }
    }

    /**
     * 打开预填了实物大奖领取信息的反馈页面
     */
    public final void openPrizeFeedback() {
        // Builds four lines: the drawing with lotteryId, the user id, and email and Facebook
        // labels that each end in a space with nothing after it, for the user to fill in.
        StringBuilder content = new StringBuilder();

        String eventId = getActivity().getString(R.string.lottery_drawing, "" + lotteryId);
        content.append(eventId);
        content.append("\n");

        String userId = getActivity().getString(R.string.elrania_id) + " " + DtAppInfo.getInstance().getUserId();
        content.append(userId);
        content.append("\n");

        String email = getActivity().getString(R.string.lottery_email) + " ";
        content.append(email);
        content.append("\n");

        String facebook = getActivity().getString(R.string.lottery_facebook) + " ";
        content.append(facebook);
        content.append("\n");

        String title = getActivity().getString(R.string.lottery_lottery_prize);
        FeedbackForMoreActivity.launchWithPreFillContent(getActivity(), title, content.toString(), 1);
    }

    /**
     * 调接口同步实物大奖的最新状态到页面上
     */
    public final void queryWinPhysicalStatus(long lotteryId) {
        // The activity is captured here, so the reply dismisses the dialog on that same object
        // even if the fragment has since detached.
        DTActivity dtActivity = (DTActivity) getActivity();
        if (dtActivity != null) {
            dtActivity.showWaitingDialog(R.string.wait);
        }
        TZLog.d("LotteryWinFragment", "LotteryOpt, queryWinPhysicalLotteryStatus lotteryId: " + lotteryId);
        // The listener reads fragment state at reply time; a non-null reply redraws the physical
        // layout with the server's received, credits, sent and gift-name values.
        LotteryManager.getInstance().queryLotteryStatus2(lotteryId, new LotteryManager.QueryStatusListener() {
            @Override
            public void onQueryStatusResult(DTLotteryQueryStatusResponse response) {
                if (dtActivity != null) {
                    dtActivity.dismissWaitingDialog();
                }
                // On a null response, or once the fragment has left its activity, the dialog is
                // dismissed and the physical layout keeps its inflated defaults.
                if (response == null || getActivity() == null) {
                    return;
                }
                TZLog.d("LotteryWinFragment", "LotteryOpt, queryWinPhysicalLotteryStatus response: " + response.toString());
                // 更新实物大奖的UI
                updateWinPhysicalUi(response.getHasReceivedPrize() == 1, response.getPrizeCredits(), response.getPrizeSend() == 1, response.getPrizeGiftName());
            }
        });
    }

}
