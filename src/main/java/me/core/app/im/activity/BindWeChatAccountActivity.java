/*
 * Screen for linking a WeChat account to the signed-in account. On creation it binds the views,
 * registers with ActivationManager and EventBus, and renders the bind state from AccountManager.
 * Tapping the row starts a WeChat login through WeChatManager when WeChatUtil reports WeChat is
 * available; a check-activated-user result of type 10 then sends the WeChat openid to
 * TpClient.bindWeChat. A BindWeChatSuccess event re-renders the state, which locks the row once a
 * WeChat name or account is present.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.entity.WXUserInfo;
import me.core.app.im.event.BindWeChatSuccess;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import lib.im.core.base.R;
import lib.im.core.base.util.BindStates;
import lib.im.core.base.util.WeChatUtil;
import lib.im.core.base.account.WeChatManager;
import lib.im.core.base.account.ActivationCallback;
import me.core.app.im.manager.AccountManager;

import org.greenrobot.eventbus.ThreadMode;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class BindWeChatAccountActivity extends DTActivity implements View.OnClickListener, ActivationCallback {
    public RelativeLayout wechatLayout;
    public LinearLayout backButton;
    public TextView wechatNameText;
    public TextView titleText;
    public TextView alreadyBoundText;
    public ImageView arrowImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_wechat_account);
        // Records an analytics event each time the screen is created.
        app.analytics.core.base.tracker.EventTracker.getInstance().sendEvent("wechat", "wechat_bind_enter", "", 0L);
        wechatLayout = (RelativeLayout) findViewById(R.id.rl_bind_wechat_layout);
        backButton = (LinearLayout) findViewById(R.id.bind_wechat_back);
        wechatNameText = (TextView) findViewById(R.id.tv_bind_wechat);
        titleText = (TextView) findViewById(R.id.bind_wechat_title);
        alreadyBoundText = (TextView) findViewById(R.id.tv_already_bind_wechat);
        arrowImage = (ImageView) findViewById(R.id.bind_wechat_arrow);

        wechatLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ActivationManager.getInstance().addCallback(this);

        registerEventBus();
        // Runs after registration so the first render uses current account data; later changes
        // arrive through handleBindWeChatSuccess.
        updateBindState();
    }

    public final void updateBindState(){
    	// The WeChat name takes precedence over the account for display. When StringUtils.isEmpty is true for
    	// both, the views keep their layout defaults and the row stays clickable.
    	if(!StringUtils.isEmpty(AccountManager.getInstance().getWeChatName())){//already binded wechat
    		alreadyBoundText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            wechatNameText.setText(AccountManager.getInstance().getWeChatName());
            arrowImage.setVisibility(View.GONE);
            // An unclickable row cannot reach onClick, so no second WeChat login can be started
            // from it.
            wechatLayout.setClickable(false);
            // Only the name branch records WECHAT_BOUND on AccountManager; the account-only branch
            // updates the views but leaves the stored bind state as it was.
            AccountManager.getInstance().setWeChatBindState(BindStates.WECHAT_BOUND);
    	}else if(!StringUtils.isEmpty(AccountManager.getInstance().getWeChatAccount())){
    		alreadyBoundText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            wechatNameText.setText(AccountManager.getInstance().getWeChatAccount());
            arrowImage.setVisibility(View.GONE);
            wechatLayout.setClickable(false);
    	}
    }

    @Override
    public void onDestroy() {
        // Both registrations made in onCreate are removed here, after the superclass teardown.
        super.onDestroy();
        unregisterEventBus();
        ActivationManager.getInstance().removeCallback(this);
    }

    public final void registerEventBus() {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    public final void unregisterEventBus() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so updateBindState can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindWeChatSuccess(BindWeChatSuccess event) {
        updateBindState();
    }

  //****************onclick*******************************************/
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_bind_wechat_layout) {
            // When WeChat is not available the tap does nothing here.
            if( WeChatUtil.checkWeChatAvailable(this) ){
                WeChatManager.getInstance().loginWeChat( this);
            }

        }else if(viewId == R.id.bind_wechat_back){
            this.finish();
        }
    }

    @Override
    public void onActivationFinished(boolean success) {

    }

    @Override
    public void onRestCallResponse(DTRestCallBase response) {

    }

    @Override
    public void onVerifyResponse(DTRestCallBase response) {

    }

    @Override
    public void onDeactivationFinished(boolean success) {

    }

    @Override
    public void onUnbindResponse(DTRestCallBase response) {

    }

    @Override
    public void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse response) {

    }

    @Override
    public void onActivationResponse(DTActivationResponse response) {

    }

    @Override
    public void onActivationRetryResponse(DTActivationResponse response) {

    }

    @Override
    public void onActivationCompleteResponse(DTActivationResponse response) {

    }

    @Override
    public void onActivateAccountKitResponse(DTActivateAccountKitResponse response) {

    }

    @Override
    public void onActivateWeChatResponse(DTActivateWeChatResponse response) {

    }

    @Override
    public void onActivateFacebookResponse(DTActivateFacebookResponse response) {

    }

    @Override
    public void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse response) {

    }

    @Override
    public void onBindResponse(DTRestCallBase response) {

    }

    @Override
    public void onReactivateResponse(DTRestCallBase response) {

    }

    @Override
    public void onCheckActivatedUserResult(int searchType, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> users) {
    	// Only search type 10 leads to binding, and the users list is not read.
    	if(searchType == 10){
    		dismissWaitingDialog();
    		bindWeChatAccount();
    	}

    }
    
    public void bindWeChatAccount(){
    	// Uses the WeChat user info held by WeChatManager after login; when none is held, it
    	// returns without sending a bind request or an analytics event.
    	WXUserInfo mUserInfo = WeChatManager.getInstance().getWeChatUserInfo();
		if(mUserInfo == null)return;
		TZLog.i("BindWeChatAccountActivity", "toBindWeChatAccountWithJustLogiWeChatAccount userId = " + mUserInfo.getOpenid() );
		// The openid identifies the WeChat user in the bind request, and the apply event is
		// tracked only after the request is sent.
		TpClient.getInstance().bindWeChat(mUserInfo.getOpenid());
		app.analytics.core.base.tracker.EventTracker.getInstance().sendEvent("wechat", "wechat_bind_apply", "", 0L);
    }
}
