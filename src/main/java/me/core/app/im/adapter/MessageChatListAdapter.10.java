package me.core.app.im.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.Set;

import app.stats.GaTracker;
import me.core.app.im.activity.AppWallEnterActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.datatype.BossPushInfo;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.dialog.ReportCallQualityDialog;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.manager.BossPushManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Chat list adapter for message rows. getViewTypeCount reports 2, so every value getItemViewType
 * returns must be 0 or 1, or the list's view recycling fails.
 */
public class MessageChatListAdapter extends BaseAdapter
{
    public int currentMode;
    /**
     * Starts at -1, which is not a valid row index.
     */
    public int playingPosition = -1;
    public Drawable placeholderDrawable;
    public Drawable errorDrawable;
    public Set selectedMessages = null;
    public boolean editMode = false;
    public class ViewHolder
    {
        public int viewType;
        public LinearLayout headerLayout;
        public LinearLayout footerLayout;
        public ViewGroup container;
        public View divider;
        public View dividerView;
        public View footerView;
        
        public ImageView avatarImage;
        public ImageView avatarImage2;
        public ImageView avatarView;
        
        public TextView nameText;
        public TextView userNameText;
        
        public TextView dateText;
        public TextView timeText;
        public TextView titleText;
        public TextView subtitleText;
        public TextView detailText;
        public LinearLayout extraLayout;
        public TextView contentText;
        public ImageView statusIcon;
        public TextView durationText;
        public TextView statusText;
        public TextView cancelWarning;
        public ImageView playIcon;
        public TextView extraText;
        public LinearLayout bubbleLayout;
        public LinearLayout contentLayout;
        
        public LinearLayout actionLayout;
        public Button actionButton;
        
        public ToggleButton toggleButton;
        public RadioButton selectRadio;

        public ViewHolder() {}
    }
    
    public int limitCount = 0;
    
    public MessageChatActivity activity;
    public Resources resources;
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    public ArrayList messageList = new ArrayList();
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }
    
    /**
     * Shows a push coupon as an HTML page in a new WebView sized from the push info. Only
     * OutOfMemoryError is caught, so a null push info or non-String content throws to the caller.
     */
    public final void setBossPushCouponUI(ViewHolder holder, DTMessage message, int position)
    {
        TZLog.d("MessageChatListAdapter", "setBossPushCouponUI, content:" + message.getContent());
        
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        
        try
        {
            WebView webview = new WebView(activity);
            WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            
            BossPushInfo info = BossPushManager.getInstance().getBossPushInfo(message);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The push gives its size in density-independent units, so it is scaled to pixels and
            // truncated. For example, density 2.0 and width 150 gives 300 px.
            int width = (int)(metrics.density * info.longDescWidth);
            int height = (int)(metrics.density * info.longDescheight);
            // A recycled row may still hold the WebView from an earlier bind, so clear it before
            // adding the new one.
            holder.contentLayout.removeAllViews();
            holder.contentLayout.addView(webview,new LinearLayout.LayoutParams(width, height));
            holder.contentLayout.setVisibility(View.VISIBLE);
            
            String content = (String)UtilSecretary.getConversationContent(message);
            // A null base URL loads the HTML as inline data with no origin of its own.
            webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            webview.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The inner link opens an in-app screen picked by the push's action; other links open in a web page
                    if(url != null && url.equals("http://messenger.example/innerLink")) {
                        // The push info is read again at click time rather than captured when the
                        // row was bound.
                        BossPushInfo info = BossPushManager.getInstance().getBossPushInfo(message);
                        switch(info.action) {
                        case 19:{
                            Intent intent = new Intent(getActivity(MessageChatListAdapter.this), GetCreditsActivity.class);
                            getActivity(MessageChatListAdapter.this).startActivity(intent);
                            break;
                        }
                        case 60: // 免费广告赚积分
                        {
                            Intent intent = new Intent(getActivity(MessageChatListAdapter.this), AppWallEnterActivity.class);
                            getActivity(MessageChatListAdapter.this).startActivity(intent);
                            break;
                        }
                        case 63: // 抽奖
                            LotteryActivity.startLotteryActivity(getActivity(MessageChatListAdapter.this), false);
                            GaTracker.getInstance().sendRoutedEvent("boss_push_181", "click_innerlink_lottery", null, 0L);
                            break;
                        case 66: // 抽奖兑换券
                            LotteryActivity.startLotteryActivity(getActivity(MessageChatListAdapter.this), false);
                            GaTracker.getInstance().sendWatchVideo("boss_push_181", "click_innerlink_lottery_coupon", null, 0L);
                            break;
                        case 101: {
                            Intent intent = new Intent(getActivity(MessageChatListAdapter.this), GetCreditsActivity.class);
                            intent.putExtra("adType", 129);
                            intent.putExtra("show_fyber_ad_from_boss", true);
                            getActivity(MessageChatListAdapter.this).startActivity(intent);
                            GaTracker.getInstance().sendWatchVideo("boss_push_181", "click_innerlink_tapjoy_dialog", "fyber", 0L);
                            break;
                        }
                        // Actions not listed here make the inner link do nothing.
                        default:
                            break;
                        }
                    } else {
                        // Any other URL opens in a separate web page screen under the coupon title
                        // string.
                        BossPushManager.getInstance().openWebView(getActivity(MessageChatListAdapter.this), R.string.checkin_coupon,
                                url);
                    }
                    return true;
                }
            });
            
            setMessageIcon(holder, message);
            setBubbleBackground(holder, message, position);
        }
        catch (OutOfMemoryError e)
        {
            holder.contentLayout.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setSecretaryWelcomeActivationUI...OutOfMemoryError...");
        }
    }
  
    /**
     * Description ：判断是否为电话类型
     */
    public final boolean isCallMessage(DTMessage message)
    {
      return (message.getMsgType() == 1048608 || message
              .getMsgType() == 1048626 || message
                .getMsgType() == 1048629);
    }
    
    /**
     * Description ：设置电话类型消息的界面
     */
    public final void setCallUI(ViewHolder holder, DTMessage message, int position)
    {
      holder.contentText.setVisibility(View.GONE);
      try {
        final DtCallStateBubbleMessage callMsg = (DtCallStateBubbleMessage) message;
        final int state = callMsg.getCallState();
        // Views left from a previous bind of this recycled row are cleared first.
        holder.contentLayout.removeAllViews();
        LayoutInflater infl = LayoutInflater.from(activity);
        if (state == 5)
          {
            holder.contentLayout.setVisibility(View.GONE);
        }
        else
        {
          // The inflated layout is added to contentLayout before the findViewById calls below,
          // which depend on it.
          LinearLayout callLayout = (LinearLayout) infl.inflate(R.layout.messages_chat_msg_call, null);
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
          lp.gravity = Gravity.CENTER_VERTICAL;
          boolean isSendMessage =
              message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance()
                  .getLastSearchTermValue());
          // Sent calls get the blue bubble and received calls the green one.
          if (isSendMessage)
          {
            holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_blue);
          }
          else
          {
            holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_green);
          }
          holder.contentLayout.addView(callLayout, lp);
          // The listener is replaced on every bind, so it always refers to this row's message and
          // position.
          holder.contentLayout.setOnClickListener(new View.OnClickListener()
              {
                @Override
                public void onClick(View v)
                {
                  getActivity(MessageChatListAdapter.this).onClickForContentLayout(message, v, position);
                }
              });
        }
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.GONE);
        // These stay null for state 5. That is safe only because case 5 in the switch below
        // touches none of them. Any new state that uses them must not be 5.
        ImageView callItemPhotoView = null;
        TextView callItemTimeView = null;
        TextView callItemNameView = null;
        
        if (state != 5)
        {
          callItemPhotoView = (ImageView) holder.contentLayout.findViewById(R.id.call_item_photo);
          callItemTimeView = (TextView) holder.contentLayout.findViewById(R.id.call_item_time);
          // Hidden by default because only state 3 fills in and shows the duration. A recycled row
          // could otherwise keep an old time.
          callItemTimeView.setVisibility(View.GONE);
          callItemNameView = (TextView) holder.contentLayout.findViewById(R.id.call_item_name);
          
          if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
              .getInstance().getLastSearchTermValue()))
            {
                // Sent calls sit on the blue bubble and use white text; received calls use dark
                // gray.
                callItemNameView.setTextColor(Color.WHITE);
            }
            else 
            {
                callItemNameView.setTextColor(resources.getColor(R.color.color_gray_222222));
            }
        }
        
        // States 8, 0 and 2 start the call animation on the photo view. The other listed states
        // set a fixed icon and make the bubble long-clickable. An unlisted state leaves the name
        // text unchanged.
        switch (state)
        {
          case 5:
            break;
          case 8:
            activity.startAnimationForCall(callItemPhotoView, callMsg.isSentMsg(DtAppInfo.getInstance()
                .getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
            callItemNameView.setText(R.string.call_answering);
            break;
          case 0:
            activity.startAnimationForCall(callItemPhotoView, callMsg.isSentMsg(DtAppInfo.getInstance()
                .getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
            callItemNameView.setText(R.string.call_calling);
            break;
          case 1:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_w);
            }
            else
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_b);
            }
            callItemNameView.setText(R.string.call_msg_cancel);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 2:
            activity.startAnimationForCall(callItemPhotoView, callMsg.isSentMsg(DtAppInfo.getInstance()
                .getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
            callItemNameView.setText(R.string.call_msg_start);
            break;
          case 6:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_w);
            }
            else
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_b);
            }
            callItemNameView.setText(R.string.call_msg_declined);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 9:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_w);
            }
            else
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_b);
            }
            callItemNameView.setText(R.string.call_msg_notanswer);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 4:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_w);
            }
            else
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_b);
            }
            callItemNameView.setText(R.string.call_msg_busy);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 7:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
              {
                callItemPhotoView.setBackgroundResource(R.drawable.icon_call_miss_w);
              }
            else
              {
                callItemPhotoView.setBackgroundResource(R.drawable.icon_call_miss_b);
              }
            callItemNameView.setText(R.string.call_msg_miss);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 3:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                    .getInstance().getLastSearchTermValue()))
              {
                callItemPhotoView.setBackgroundResource(R.drawable.icon_calling_3_w);
              }
            else
              {
                callItemPhotoView.setBackgroundResource(R.drawable.icon_calling_3_b);
              }
                    
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
                callItemTimeView.setTextColor(Color.WHITE);
            }
            else
            {
                callItemTimeView.setTextColor(resources.getColor(R.color.color_gray_222222));
            }
            
            callItemNameView.setText(R.string.call_msg_end);
            callItemTimeView.setVisibility(View.VISIBLE);
            // The duration is formatted from getCallDuration truncated to int.
            callItemTimeView.setText(ToolsForTime.FormatTimeToString((int) callMsg.getCallDuration()));
            // The quality report button shows only for calls whose id is in the conversation set.
            if (ChatMgr.getInstance().getConversationSet().contains(callMsg.getCallId()))
            {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(new View.OnClickListener(){
    
                    @Override
                    public void onClick(View v) {
                        holder.actionButton.setVisibility(View.GONE);
                        // The id is removed on the first click, so the report button appears at
                        // most once per call.
                        ChatMgr.getInstance().getConversationSet().remove(callMsg.getCallId());
                        ReportCallQualityDialog dlg = new ReportCallQualityDialog(getActivity(MessageChatListAdapter.this), R.style.dialog_new);
                        // Touching outside does not close the dialog, so it must be dismissed from
                        // inside.
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                    }
                    
                });
            }
            holder.bubbleLayout.setLongClickable(true);
            
            break;
        }
        
        // The voice route control is shown only for states 0 and 2 and hidden for every other
        // state.
        if (state == 0
            || state == 2)
        {
          refreshVoiceRoute(holder, View.VISIBLE, message);
        }
        else
        {
          refreshVoiceRoute(holder, View.GONE, message);
        }
        
        // The bubble's click listener is bound for all states, including 5.
        bindContentClickListener(holder.bubbleLayout, message, position);
        
        updateEditCheckboxByPos(state, holder);
        }catch (OutOfMemoryError e)
        {
            holder.contentLayout.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setCallUI...OutOfMemoryError...");
        }
    }
}
