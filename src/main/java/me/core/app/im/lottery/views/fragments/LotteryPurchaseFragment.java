/*
 * Shows the lottery ticket purchase screen: a ticket-count editor with add and subtract buttons, a
 * price line, a coupon hint block, a scrolling list of purchase statistics and, when the callback
 * allows it, a free-lottery panel in place of the ticket controls. onCreateView loads the lottery
 * setting from AppConfig and binds the views; refreshView then wires the listeners and sizes the
 * ticket once it has been laid out, and onStart repeats refreshView when dataLoaded is set. Every
 * count change passes through adjustInput and setTicketCount, which clamp the count to
 * 1..onePurchaseLimit and update the price and label. The purchase click may first offer a coupon
 * dialog for counts 3, 4, 8 or 9, and each purchase ends in callback.doPurchase. The fragment is
 * registered on EventBus from onCreate to onDestroy so coupon-use events can refresh the coupon
 * block.
 */
package me.core.app.im.lottery.views.fragments;

import app.dialog.CustomDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.lottery2.LotteryRankEntry;
import app.lottery2.LotterySetting;

import app.stats.GaTracker;

import me.core.app.im.datatype.DTLotteryQueryCurrentStatisticResponse;
import me.core.app.im.datatype.DTLotteryQueryStatusResponse;
import me.core.app.im.event.LotteryCouponRefreshView;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.util.CreditUtil;
import me.core.app.im.util.FastClickUtils;
import me.core.app.im.util.SPUtils;
import me.core.app.im.view.VertScrollTextSwitcher;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.greenrobot.eventbus.ThreadMode;

import app.lottery.util.CouponHelper;

public class LotteryPurchaseFragment extends LotteryFragment implements View.OnClickListener{

    private static final String TAG = "LotteryPurchaseFragment";
    /**
     * Set when the coupon dialog is shown. The purchase click checks it, and this class never
     * clears it, so the coupon offer is made at most once.
     */
    public boolean couponDialogShown;

    public View rootView;
    public RelativeLayout ticketBgLayout;
    /**
     * Lottery setting read from AppConfig in onCreateView. It supplies the per-ticket price and
     * onePurchaseLimit used by every clamp and price line, so it must be non-null before the count
     * listeners run.
     */
    public LotterySetting purchaseData;
    public TextView lotteryIdView, prizeView, ticketLabel, tipView;
    public LinearLayout editLayout;
    public EditText countInput;

    public RelativeLayout purchaseButtonLayout;
    public RelativeLayout subtractLayout, addLayout;
    public ImageView subtractButton;
    public ImageView addButton;
    public LinearLayout purchaseTicketsLayout;
    public LinearLayout purchaseTicketsContainer;
    public ImageView ticketRightArrow, ticketLeftArrow;
    public LinearLayout rootLayout;
    public VertScrollTextSwitcher peopleInfoSwitcher;

    public RelativeLayout freeLotteryLayout;
    public RelativeLayout getNowBtn;
    /**
     * Becomes true once the callback agrees to show the free-lottery panel; refreshView then stops
     * before wiring the ticket controls.
     */
    public boolean freeLotteryShown = false;

    public LinearLayout couponLayout;
    public TextView buy5TicketsView;
    public TextView buy10TicketsView;
    public TextView buy50TicketsView;

    /**
     * Closes the soft keyboard, then clears focus from the count field. Clearing focus fires the
     * focus listener installed by refreshView, so a typed value also gets clamped by adjustInput.
     */
    private void hideKeyboard(){
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
        }
        countInput.clearFocus();
    }

    /**
     * Only the two enlarged add and subtract areas get the click listener here; the other views
     * are wired in refreshView. The free-lottery decision comes last because it needs
     * purchaseTicketsContainer, lotteryIdView and prizeView already bound.
     */
    private void initViews(View v){
        peopleInfoSwitcher = (VertScrollTextSwitcher) v.findViewById(R.id.tv_people_purchase_info);
        subtractButton = (ImageView) v.findViewById(R.id.iv_lottery_subtract);
        addButton = (ImageView) v.findViewById(R.id.iv_lottery_add);
        ticketBgLayout = (RelativeLayout) v.findViewById(R.id.rl_bg_ticket);
        prizeView = (TextView) v.findViewById(R.id.tv_lottery_prize);
        lotteryIdView = (TextView) v.findViewById(R.id.tv_lottery_id);
        purchaseTicketsLayout = (LinearLayout) v.findViewById(R.id.ll_purchase_tickets);
        purchaseTicketsContainer = (LinearLayout) v.findViewById(R.id.ll_purchase_tickets_container);
        countInput = (EditText) v.findViewById(R.id.et_ticket_count);
        purchaseButtonLayout = (RelativeLayout) v.findViewById(R.id.rl_lottery_purchase);
        subtractLayout = (RelativeLayout) v.findViewById(R.id.rl_lottery_subtract);
		subtractLayout.setOnClickListener(this);
        addLayout = (RelativeLayout) v.findViewById(R.id.rl_lottery_add);
		addLayout.setOnClickListener(this);
        rootLayout = (LinearLayout) v.findViewById(R.id.ll_root_layout);
        ticketLabel = (TextView) v.findViewById(R.id.tv_ticket);
        ticketRightArrow = (ImageView) v.findViewById(R.id.iv_purchase_ticket_right);
        ticketLeftArrow = (ImageView) v.findViewById(R.id.iv_purchase_ticket_left);
        editLayout = (LinearLayout) v.findViewById(R.id.ll_edit);
        tipView = (TextView) v.findViewById(R.id.tv_lottery_tip_3);
        couponLayout = (LinearLayout) v.findViewById(R.id.ll_lottery_coupon);
        buy5TicketsView = (TextView) v.findViewById(R.id.tv_buy5_tickets);
        buy10TicketsView = (TextView) v.findViewById(R.id.tv_buy10_tickets);
        buy50TicketsView = (TextView) v.findViewById(R.id.tv_buy50_tickets);

        initFreeLotteryView(v);
    }

    /**
     * Returns early only when a callback exists and declines the panel, which leaves the ticket
     * controls in place. Otherwise, including when no callback is set, it hides the ticket row,
     * lottery id and price and shows the panel, whose button calls requestFreeLottery.
     */
    public final void initFreeLotteryView(View v) {
        if(callback != null){
            boolean show = callback.canShowGetFreeLotteryView();
            if(show){
                freeLotteryShown = true;
            }else{
                return;
            }
        }

        purchaseTicketsContainer.setVisibility(View.GONE);
        lotteryIdView.setVisibility(View.GONE);
        prizeView.setVisibility(View.GONE);

        freeLotteryLayout = (RelativeLayout) v.findViewById(R.id.rl_get_free_lottery);
        freeLotteryLayout.setVisibility(View.VISIBLE);
        getNowBtn = (RelativeLayout) v.findViewById(R.id.rl_get_now);
        getNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFreeLottery();
            }
        });
    }

    /**
     * Does nothing when no callback is attached.
     */
    private void requestFreeLottery(){
        if(callback != null){
            callback.getFreeLottery();
        }
    }

    /**
     * Reads the setting on each onCreateView, so a recreated view picks up the current price and
     * limit.
     */
    private void loadPurchaseData() {
        purchaseData = AppConfig.getInstance().getLotterySetting();
    }

    /**
     * Runs only when both the status response and purchase data exist. The coupon block and tip
     * are refreshed on every such call, but the counter, id and price wiring, including the reset
     * of the count to 1, is skipped while the free-lottery panel is shown.
     */
    private void refreshView(){
        if(lotteryListResponse != null && purchaseData != null){
            rootLayout.setOnClickListener(this);

            initCouponView();

            tipView.setText(getString(R.string.lottery_tips) + "\n" + getString(R.string.lottery_buy_more_win_increase));

            if(freeLotteryShown) {
                //当前已经在显示免费彩票view
                return;
            }
            subtractButton.setOnClickListener(this);
            addButton.setOnClickListener(this);

            editLayout.setOnClickListener(this);
            prizeView.setText(getString(R.string.lottery_credits_required, "" + purchaseData.lotteryTicketPriceCredits));

            lotteryIdView.setText(getString(R.string.lottery_current_lottery_id, "" + lotteryListResponse.getCurrentLotteryID()));

            // Posted so it runs after layout, when ticketBgLayout has a real height; every size
            // below scales from that height.
            ticketBgLayout.post(new Runnable() {
                @Override
                public void run() {
                    final int layoutHeight = ticketBgLayout.getHeight(); //获取彩券高度
                    // Worked example: a 600 pixel ticket gives btnHeight 176, btnIconHeight 96 and
                    // a corner radius r of 88.
                    final int btnHeight = 88 * layoutHeight / 300;//计算Btn高度, 300个像素高度的彩券上按钮的高度为 88个像素
                    int btnIconHeight = 48*btnHeight/88; //按钮上iconnormal 48个像素

                    int r = btnHeight/2;
                    GradientDrawable myGrad1 = (GradientDrawable)ticketLeftArrow.getBackground();
                    // The left arrow rounds only its left corners and the right arrow only its
                    // right ones, each with a radius of half the button height, so the two ends of
                    // the row are semicircles.
                    myGrad1.setCornerRadii(new float[] {r, r, 0f, 0f, 0f, 0f, r, r});//左上，右上，右下，左下

                    //normal
                    GradientDrawable myGrad2 = (GradientDrawable) getResources().getDrawable(R.drawable.bg_ticket_btn_border_nomal);
                    myGrad2.setCornerRadii(new float[] {0f, 0f, r, r, r, r, 0f, 0f});

                    //pressed
                    GradientDrawable pressedDrawable = (GradientDrawable)getResources().getDrawable(R.drawable.bg_ticket_btn_border_pressed);
                    pressedDrawable.setCornerRadii(new float[]{0f, 0f, r, r, r, r, 0f, 0f});

                    // The pressed state is added before the plain enabled state because a
                    // StateListDrawable uses the first entry that matches; in the reverse order
                    // the pressed look would never appear.
                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(new int[]{android.R.attr.state_enabled,
                                    android.R.attr.state_pressed},
                            pressedDrawable);
                    // this is the normal state.
                    stateDrawable.addState(new int[]{android.R.attr.state_enabled},
                            myGrad2);

                    ticketRightArrow.setBackground(stateDrawable);

                    // The container, the ticket row and both arrows take the same btnHeight so the
                    // row lines up across the ticket.
                    purchaseTicketsContainer.getLayoutParams().height = btnHeight;
                    purchaseTicketsLayout.getLayoutParams().height = btnHeight;
                    ticketRightArrow.getLayoutParams().height = btnHeight;
                    ticketLeftArrow.getLayoutParams().height = btnHeight;

                    //subtract & add icons
                    RelativeLayout.LayoutParams publishLayoutParams = (RelativeLayout.LayoutParams)subtractButton.getLayoutParams();
                    // The icons are square, btnIconHeight on each side.
                    if(publishLayoutParams != null){
                        publishLayoutParams.width=btnIconHeight;
                        publishLayoutParams.height=btnIconHeight;
                    }
                    subtractButton.setLayoutParams(publishLayoutParams);

                    publishLayoutParams = (RelativeLayout.LayoutParams)addButton.getLayoutParams();
                    if(publishLayoutParams != null){
                        publishLayoutParams.width=btnIconHeight;
                        publishLayoutParams.height=btnIconHeight;
                    }
                    addButton.setLayoutParams(publishLayoutParams);

                    //lotteryIdView
                    RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) lotteryIdView.getLayoutParams();
                    // Centres the id text in the band above the button row: half the leftover
                    // height, minus the text height, then halved. With a 600 pixel ticket and 40
                    // pixel text this is ((600-176)/2 - 40)/2 = 86. When no height has been
                    // measured yet, it falls back to getBottom and then to a fixed 17 in place of
                    // the height.
                    if (lotteryIdView.getHeight() > 0) {
                        //已经布局测量完毕
                        btnParams.topMargin = (((layoutHeight - btnHeight) / 2) - lotteryIdView.getHeight()) / 2;
                    } else if (lotteryIdView.getBottom() > 0) {
                        //有时候可能获取不到高度
                        btnParams.topMargin = (((layoutHeight - btnHeight) / 2) - lotteryIdView.getBottom()) / 2;
                    } else {
                        //异常情况特殊处理
                        btnParams.topMargin = (((layoutHeight - btnHeight) / 2) - 17) / 2;
                    }
                    lotteryIdView.setLayoutParams(btnParams);

                    btnParams = (RelativeLayout.LayoutParams) prizeView.getLayoutParams();
                    // Uses the same centring in the band below the row, offset by half the ticket
                    // plus r. With the numbers above this gives 300 + 88 + 86 = 474.
                    if (prizeView.getHeight() > 0) {
                        //已经布局测量完毕
                        btnParams.topMargin = layoutHeight / 2 + r + (((layoutHeight - btnHeight) / 2) - prizeView.getHeight()) / 2;
                    } else if (prizeView.getBottom() > 0) {
                        //有时候可能获取不到高度
                        btnParams.topMargin = layoutHeight / 2 + r + (((layoutHeight - btnHeight) / 2) - prizeView.getBottom()) / 2;
                    } else {
                        //异常情况特殊处理
                        btnParams.topMargin = layoutHeight / 2 + r + (((layoutHeight - btnHeight) / 2) - 17) / 2;
                    }
                    prizeView.setLayoutParams(btnParams);

                    //add & subtract Layout
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)addLayout.getLayoutParams();
                    // The touch areas are 1.4 times as wide as they are tall; a btnHeight of 176
                    // gives a width of 246 after the int cast.
                    params.width = (int) (btnHeight * 1.4);
                    params.height = btnHeight;
                    addLayout.setLayoutParams(params);
                    params = (RelativeLayout.LayoutParams)subtractLayout.getLayoutParams();
                    params.width = (int) (btnHeight * 1.4);
                    params.height = btnHeight;
                    subtractLayout.setLayoutParams(params);
                }
            });

            purchaseButtonLayout.setOnClickListener(this);

            // Every refresh starts at one ticket, which matches the watcher's starting lastCount
            // of 1.
            countInput.setText("1");
            // Any focus change clamps the typed count; the clearFocus calls in this class rely on
            // this.
            countInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    adjustInput();
                }
            });
            countInput.addTextChangedListener(new TextWatcher() {
                // Holds the last count the watcher acted on. It ends the re-entry that
                // setTicketCount's own setText starts.
                int lastCount = 1;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // An empty field hides the price and shows the singular label without forcing
                    // a value, so the user can clear the field and retype.
                    if (0 == s.length()) {
                        prizeView.setVisibility(View.GONE);

                        ticketLabel.setText(R.string.ticket);
                    }else {
                        prizeView.setVisibility(View.VISIBLE);

                        int count = Integer.parseInt(s.toString());
                        TZLog.d(TAG, "lastCount = " + lastCount);
                        // Trace with a limit of 100 and a typed 150: lastCount becomes 150, count
                        // is clamped to 100 and setTicketCount writes "100", which re-enters here.
                        // Since 100 differs from 150, "100" is written once more, and the third
                        // pass finds lastCount equal and stops.
                        if(lastCount != count) {
                            lastCount = count;

                            int limit = purchaseData.onePurchaseLimit;
                            if (count > limit) {
                                //张数已经达到每次购买的上限
                                count = limit;
                            }
                            // A typed 0 becomes 1.
                            if (count <= 0) {
                                //张数不能为0
                                count = 1;
                            }
                            setTicketCount(count);
                        }
                    }
                }

            });
        }else{
            Preconditions.checkNotNull("lottery purchase data shouldn't be null", purchaseData);
        }
    }

    /**
     * Rewrites the field with a valid count through setTicketCount: an empty field becomes 1 and
     * other values are clamped to 1..onePurchaseLimit. It runs on focus changes, before add or
     * subtract and before every purchase, so each of those starts from a clamped value.
     */
    public final void adjustInput(){
        String input = countInput.getText().toString();

        TZLog.i(TAG, "adjustInput input = " + input);
        if(0 == input.length()){
            setTicketCount(1);
            return;
        }

        int count = Integer.parseInt(input.toString());
        int limit = purchaseData.onePurchaseLimit;
        if (count > limit) {
            //张数已经达到每次购买的上限
            count = limit;
        }
        if (count <= 0) {
            //张数不能为0
            count = 1;
        }
        setTicketCount(count);
    }

    /**
     * Sends a click_go analytics event carrying the count, then hands the count to the callback.
     * Callers run adjustInput first, so the count is already clamped.
     */
    private void purchase(){
        int count = getTicketCount();
        //click_go
        GaTracker.getInstance().sendRoutedEvent("lottery", "click_go", "" + count, 0);
        if(callback != null){
            callback.doPurchase(count);
        }
    }

    /**
     * Returns 0 when the text is not a parsable integer, as with an empty field; callers that need
     * a valid count run adjustInput beforehand.
     */
    public final int getTicketCount(){
        int ticketCount = 0;
        String countStr = countInput.getText().toString();
        try{
            ticketCount = Integer.parseInt(countStr);
        }catch(Exception e){
            e.printStackTrace();
        }
        return ticketCount;
    }

    /**
     * The block is shown only while coupons are enabled and none has been used; otherwise it is
     * hidden. The three tier lines are built only when the block is not yet visible, and any
     * exception while building them is logged and leaves the block as it was.
     */
    public final void initCouponView() {
        if (CouponHelper.isCouponEnabled() && !CouponHelper.hasUsedCoupon()) {
            if (couponLayout.getVisibility() != View.VISIBLE) {
                try {
                    String content1 = "1." + DTApplication.getInstance().getApplicationContext().getString(R.string.lottery_coupon_use_description, "5", "1");
                    SpannableStringBuilder span1 = new SpannableStringBuilder(content1);
                    // Colours the last occurrence of the bonus number in each formatted line,
                    // which skips the numbering prefix in front. In the third line the bonus has
                    // two digits, so its span covers two characters.
                    int index1 = content1.lastIndexOf("1");
                    span1.setSpan(new ForegroundColorSpan(Color.parseColor("#FCD14C")), index1, index1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    buy5TicketsView.setText(span1);

                    String content2= "2." + DTApplication.getInstance().getApplicationContext().getString(R.string.lottery_coupon_use_description, "10", "3");
                    SpannableStringBuilder span2 = new SpannableStringBuilder(content2);
                    int index2 = content2.lastIndexOf("3");
                    span2.setSpan(new ForegroundColorSpan(Color.parseColor("#FCD14C")), index2, index2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    buy10TicketsView.setText(span2);

                    String content3 = "3." + DTApplication.getInstance().getApplicationContext().getString(R.string.lottery_coupon_use_description, "50", "10");
                    SpannableStringBuilder span3 = new SpannableStringBuilder(content3);
                    int index3 = content3.lastIndexOf("10");
                    span3.setSpan(new ForegroundColorSpan(Color.parseColor("#FCD14C")), index3, index3 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    buy50TicketsView.setText(span3);

                    couponLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    TZLog.d(TAG, "initLotteryCouponView error = " + e.getMessage());
                }
            }
        } else {
            couponLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the count into the field, moves the cursor to the end, sets the price to the price
     * per ticket times the count, and uses the plural label when the count is above one. For
     * example, a price of 5 and a count of 4 show 20. Writing the text triggers the watcher.
     */
    public final void setTicketCount(int count){
        countInput.setText("" + count);
        countInput.setSelection(countInput.getText().length());
        //set prize
        prizeView.setText(getString(R.string.lottery_credits_required, "" + purchaseData.lotteryTicketPriceCredits * count));

        if(count > 1) {
            ticketLabel.setText(R.string.lottery_big_tickets);
        }else{
            ticketLabel.setText(R.string.ticket);
        }
    }

    /**
     * Offers to raise a 3- or 4-ticket order to 5, and an 8- or 9-ticket order to 10, passing 1 or
     * 3 bonus tickets as the message arguments. For any other ticketNum the balance flag stays
     * false, so no dialog is shown.
     */
    public final void showCouponDialog(int ticketNum, final int couponType) {
        String dialogTitle = "";
        boolean isCreditBalanceEnough = false;

        Context context = DTApplication.getInstance().getCurrentActivity();

        int countTip1 = 0;
        int countTip2 = 0;
        if (ticketNum == 3) { //请求3张票
            countTip1 = 5; //优惠第一档5张票
            countTip2 = 1;
            dialogTitle = context.getResources().getString(R.string.purchase_lottery_coupon_prize_double_ticket, countTip1 + "", countTip2 + "");
            // Balance thresholds read from CreditUtil: 15.0 for the 5-ticket tier and 30.0 for the
            // 10-ticket tier.
            isCreditBalanceEnough = CreditUtil.getElraniaCredit() >= 15.0F;
        } else if (ticketNum == 4) { //请求4张票
            countTip1 = 5; //优惠第一档5张票
            countTip2 = 1;
            dialogTitle = context.getResources().getString(R.string.purchase_lottery_coupon_prize_increase_ticket, countTip1 + "", countTip2 + "");
            isCreditBalanceEnough = CreditUtil.getElraniaCredit() >= 15.0F;
        } else if (ticketNum == 8) { //请求8张票
            countTip1 = 10; //优惠第二档10张票
            countTip2 = 3;
            dialogTitle = context.getResources().getString(R.string.purchase_lottery_coupon_prize_double_tickets, countTip1 + "", countTip2 + "");
            isCreditBalanceEnough = CreditUtil.getElraniaCredit() >= 30.0F;
        } else if (ticketNum == 9) { //请求9张票
            countTip1 = 10; //优惠第二档10张票
            countTip2 = 3;
            dialogTitle = context.getResources().getString(R.string.purchase_lottery_coupon_prize_increase_ticket, countTip1 + "", countTip2 + "");
            isCreditBalanceEnough = CreditUtil.getElraniaCredit() >= 30.0F;
        }

        TZLog.i(TAG, "count=" + ticketNum + ",countTip1=" + countTip1 + ",countTip2=" + countTip2 + ",hasEnoughBalance=" + isCreditBalanceEnough);

        // Without enough balance there is no dialog: it buys the count already typed, using the
        // same steps as a normal purchase click.
        if (!isCreditBalanceEnough) {
            countInput.clearFocus();
            adjustInput();
            purchase();
            return;
        }

        final int finalCountTip = countTip1;
        // When the app is in the background or there is no current activity, nothing is shown and
        // nothing is bought.
        boolean isAppInBackGround = DTApplication.getInstance().isAppInBackground();
        if (!isAppInBackGround && null != context) {
            // Set before the dialog appears, so the next purchase click goes straight to purchase.
            couponDialogShown = true;
            GaTracker.getInstance().sendWatchVideo("NewLotteryCouponCategory", "coupon_dialog_show", String.format("Alert[CouponType_%s[Count_%s]", String.valueOf(couponType), String.valueOf(finalCountTip)), 0);
            CustomDialog.createTwoButtonDialog(
                    context,
                    context.getResources().getString(R.string.tips),
                    dialogTitle,
                    null, context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        // Cancel only logs and dismisses. No purchase is made, and the next click
                        // buys the typed count because couponDialogShown is now true.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GaTracker.getInstance().sendWatchVideo("NewLotteryCouponCategory", "coupon_dialog_show", String.format("ChooseCancel[CouponType_%s][Count_%s]", String.valueOf(couponType), String.valueOf(finalCountTip)), 0);
                            dialog.dismiss();
                        }
                    },
                    context.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GaTracker.getInstance().sendWatchVideo("NewLotteryCouponCategory", "coupon_dialog_show", String.format("ChooseOK[CouponType_%s][Count_%s]", String.valueOf(couponType), String.valueOf(finalCountTip)), 0);
                            // OK replaces the count with the tier size, then follows the normal
                            // clamp and purchase steps; a tier larger than onePurchaseLimit would
                            // be clamped down.
                            countInput.setText("" + finalCountTip);
                            countInput.clearFocus();
                            adjustInput();
                            purchase();
                        }
                    }
            );
        }
    }

    /**
     * Reads the limit from AppConfig again rather than from purchaseData, and at the limit the
     * count stays put. An unparsable field counts as 0, so the result is 1.
     */
    public final void increaseTickets(){
        int ticketCount = getTicketCount();
        ticketCount ++;
        LotterySetting lotterySetting = AppConfig.getInstance().getLotterySetting();
        if(ticketCount > lotterySetting.onePurchaseLimit){
            ticketCount = lotterySetting.onePurchaseLimit;
        }
        setTicketCount(ticketCount);
    }

    /**
     * The floor is 1, so from 1 the count stays at 1.
     */
    public final void decreaseTickets(){
        int ticketCount = getTicketCount();
        ticketCount --;
        if(ticketCount < 1){
            ticketCount = 1;
        }
        setTicketCount(ticketCount);
    }

    /**
     * EventBus delivers this on the main thread, so it can touch views. Only events that report a
     * used coupon make initCouponView re-check the block.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefresh(LotteryCouponRefreshView lotteryCouponRefreshView) {
        if (lotteryCouponRefreshView.isHasUseCoupon()) {
            TZLog.d(TAG, "reinitLotteryCouponView");
            initCouponView();
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_lottery_purchase) {
                // Rapid repeat taps are dropped before any work is done.
                if (FastClickUtils.isFastClick()) {
                    return;
                }

                if (null != getActivity()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                int ticketNum = getTicketCount();
                // The coupon offer needs all of these: no dialog shown yet, a count of 3, 4, 8 or
                // 9, a stored coupon, an expiry time that has not passed, and no coupon used.
                if (!couponDialogShown && (ticketNum == 3 || ticketNum == 4 || ticketNum == 8 || ticketNum == 9)) {
                    DTLotteryQueryStatusResponse.LotteryCoupon maxUseCoupon = (DTLotteryQueryStatusResponse.LotteryCoupon) SPUtils.getObject("sp_file_name_lottery_coupon", "sp_key_lottery_coupon", DTApplication.getInstance().getApplicationContext());
                    if (maxUseCoupon != null && maxUseCoupon.getCouponExpireTime() >= System.currentTimeMillis() && !CouponHelper.hasUsedCoupon()) {
                        showCouponDialog(ticketNum, maxUseCoupon.getCouponType());
                        return;
                    }
                }

                // clearFocus fires the focus listener, and adjustInput then runs again explicitly,
                // so the purchased count is clamped even if the field had no focus.
                countInput.clearFocus();
                adjustInput();
                purchase();
        } else if (id == R.id.iv_lottery_subtract || id == R.id.rl_lottery_subtract) {
				// The typed text is clamped first so the step starts from a valid value; for
				// example, 0 becomes 1 and add then makes 2.
				adjustInput();
                decreaseTickets();
        } else if (id == R.id.iv_lottery_add || id == R.id.rl_lottery_add) {
				adjustInput();
                increaseTickets();
        } else if (id == R.id.ll_root_layout) {
                //hide keyboard
                hideKeyboard();
        } else if (id == R.id.ll_edit) {
                // Tapping the edit area focuses the field and toggles the keyboard.
                countInput.requestFocus();
                InputMethodManager input = (InputMethodManager) countInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so handleRefresh follows the fragment's
        // lifetime rather than its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the view is recreated. It is
        // removed from any earlier parent first because a view can have only one parent.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_lottery_purchase, container, false);
        }
        if(rootView.getParent()!=null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        // Order matters: purchaseData must be loaded and the views bound before refreshView reads
        // them.
        loadPurchaseData();
        initViews(rootView);
        refreshView();
        peopleInfoSwitcher.setTextSize(R.dimen.Text_TextView_S);

        LotteryManager.getInstance().queryLotteryCurrentStatistic2(new LotteryManager.CurrentStatisticListener() {
            @Override
            public void onCurrentStatisticResult(DTLotteryQueryCurrentStatisticResponse statisticResponse) {
                // Statistics arrive later through a listener, and the fragment may be detached by
                // then; getString needs an attached fragment.
                if (!isAdded()) {
                    return;
                }

                // A result of 1 is treated as success. The list holds two totals followed by up to
                // nine top buyers, so twelve top users give eleven lines.
                if (statisticResponse != null && statisticResponse.getResult() == 1) {
                    ArrayList<String> purchasedInfoList = new ArrayList<>(); //待展示的文字list
                    purchasedInfoList.add(getString(R.string.lottery_all_purchase_info_today1, statisticResponse.getTotalUser()));
                    purchasedInfoList.add(getString(R.string.lottery_all_purchase_info_today2, statisticResponse.getTotalCredits()));
                    List<LotteryRankEntry> topUsers = statisticResponse.getTopUsers();
                    List<LotteryRankEntry> topList = topUsers.subList(0, Math.min(9, topUsers.size()));
                    for (LotteryRankEntry rankEntry : topList) {
                        purchasedInfoList.add(getString(R.string.lottery_people_bought_tickets_count, rankEntry.getUserId(), rankEntry.getTicketsCount()));
                    }

                    peopleInfoSwitcher.setTextList(purchasedInfoList, R.dimen.Text_TextView_S, R.color.lottery_purchase_tip);
                    peopleInfoSwitcher.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // When the inherited dataLoaded flag is set, the view is refreshed with the latest data
        // and the flag is cleared, so later starts skip the refresh.
        if(dataLoaded) {
            refreshView();
            dataLoaded = false;
        }
    }
}
