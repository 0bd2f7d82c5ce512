package me.core.app.im.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.group.GroupServiceManager;
import app.hybrid.PerformActionWrapper;
import app.telbezo.views.BroadcastReadView;
import app.telbezo.views.TelbeZoDisplayViews;
import app.sms.SmsMmsDispatcher;
import app.stats.GaTracker;
import assistance.AssistanceManager;
import me.core.app.im.activity.AppWallEnterActivity;
import me.core.app.im.activity.CheckinActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.InviteCreidtActivity;
import me.core.app.im.activity.InviteFirstActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.cdn.MessageDownloader;
import me.core.app.im.datatype.BossPushInfo;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.manager.BossPushManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DownloaderMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.manager.NewDtMessageManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.secretary.WebMessageInfo;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ScreenUtils;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.dt.imageloader.ImageLoadOptions;
import me.dt.imageloader.ImageLoader;
import me.dt.imageloader.transformation.RoundedCornerTransformation;
import me.syvovik.app.im.datatype.message.DTBroadcastReadUserInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtS3VideoMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageChatListAdapter extends BaseAdapter {

    public int editMode;
    public String searchKeyword;
    
    // Position of the selected item
    public int selectedPosition = -1; 

	public Resources resources;
	
	public String conversationId;
	public Set selectedMessages = null;
	public MessageChatActivity activity;
	public ArrayList messageList = new ArrayList<>();
    public boolean enabled = false;

    public int limitCount  = 0;

    public Handler handler = new Handler();

    public int listMode;
	public void setListMode(int mode) {
		listMode = mode;
	}

    /**
     * Replaces the content area with an image layout. If inflating or loading runs out of memory,
     * the content is hidden and the rest of the row is still drawn.
     */
    public final void setImageUI(ViewHolder holder, DTMessage message, int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        try {
            RelativeLayout imageLayout = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.messages_chat_msg_img_ing, null);
            holder.contentLayout.removeAllViews();
            holder.contentLayout.addView(imageLayout);
            holder.contentLayout.setVisibility(View.VISIBLE);
            // Received group messages get 5dp of bottom padding under the image. At density 2.0
            // this is 10px.
            if (!message.isSentBySelf(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getElraniaId())
                    && message.isGroupChat()) {
                int bottomPadding = (int) (resources.getDisplayMetrics().density * 5.0F);
                holder.contentLayout.setPadding(0, 0, 0, bottomPadding);
            }
            setImageContent(holder.contentLayout, message, holder, position);
        } catch (OutOfMemoryError e) {
            holder.contentLayout.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setImageUI...OutOfMemoryError...");
        }
    }

    // Handles a click on a link inside a boss push message; inner links trigger in-app actions.
    public final void handleInnerLinkClick(DTMessage message, String url) {
        TZLog.d("MessageChatListAdapter", "onclick, url:" + url + "; base url:http://talkline.example/innerLink");
        if (url != null && url.contains("http://talkline.example/innerLink")) {
            TZLog.d("MessageChatListAdapter", "onclick, do action");
            BossPushInfo info = BossPushManager.getInstance().getBossPushInfo(message);
            GaTracker.getInstance().sendEvent("boss_push_181", "user_clicked", message.getMsgId(), 0L);
            switch (info.action) {
                // Action 5 does nothing beyond the tracking event above.
                case 5:
                    break;
                case 11:
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_get_private_phone_number",
                            "getprivatephonenumber", 0L);
                    CountryListOfPhoneNumberActivity.start(activity);
                    break;
                case 12: {
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_friend_bounds", "message", 0L);
                    Intent intent = new Intent(activity, InviteCreidtActivity.class);
                    intent.putExtra("is_reward_key", true);
                    activity.startActivity(intent);
                    break;
                }
                case 13:
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_friend_no_bounds", "message", 0L);
                    InviteFirstActivity.start(activity, false);
                    break;
                case 19:
                    activity.startActivity(new Intent(activity, GetCreditsActivity.class));
                    GaTracker.getInstance().sendEvent("boss_push_181", "click_innerlink_getcredits", message.getMsgId(), 0L);
                    break;
                case 22: {
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_check_in", "dailyCheckin", 0L);
                    Intent intent = new Intent();
                    intent.setClass(activity, CheckinActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                case 60:
                    activity.startActivity(new Intent(activity, AppWallEnterActivity.class));
                    GaTracker.getInstance().sendEvent("boss_push_181", "click_innerlink_kazoo", message.getMsgId(), 0L);
                    break;
                case 63:
                    LotteryActivity.startLotteryActivity(activity, false);
                    GaTracker.getInstance().logEvent("boss_push_181", "click_innerlink_lottery", "message", 0L);
                    break;
                case 64: {
                    GaTracker.getInstance().logEvent("boss_push", "click_purchase", "message", 0L);
                    Intent intent = new Intent(activity, PurchaseActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                case 66:
                    LotteryActivity.startLotteryActivity(activity, false);
                    GaTracker.getInstance().reportEvent("boss_push_181", "click_innerlink_lottery_coupon", "message", 0L);
                    break;
                case 67:
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_phone_number", "private_phone_number", 0L);
                    MainElrania.launch(activity, R.id.FindLayout);
                    break;
                case 101: {
                    Intent intent = new Intent(activity, GetCreditsActivity.class);
                    intent.putExtra("adType", 129);
                    intent.putExtra("show_fyber_ad_from_boss", true);
                    activity.startActivity(intent);
                    GaTracker.getInstance().reportEvent("boss_push_181", "click_innerlink_tapjoy_dialog", "fyber", 0L);
                    break;
                }
                case 102:
                    GaTracker.getInstance().logEvent("boss_push", "click_assistance_credits", "assistance_credits", 0L);
                    AssistanceManager.getInstance().openAssistanceCredits();
                    break;
                case 103:
                    GaTracker.getInstance().logEvent("boss_push", "click_assistance_number", "assistance_number", 0L);
                    AssistanceManager.getInstance().openAssistanceNumber();
                    break;
                case 104: {
                    GaTracker.getInstance().logEvent("boss_push", "click_message_common_event", "", 0L);
                    // Event data goes to the app's current activity, not to this adapter's
                    // activity.
                    String eventArgData = info.eventArgData;
                    TZLog.i("MessageChatListAdapter", "CommonEvent, chat boss push data = " + eventArgData);
                    PerformActionWrapper.getInstance()
                            .performAction(DTApplication.getInstance().getCurrentActivity(), eventArgData);
                    break;
                }
                // Any action number not listed above opens the get-credits screen.
                default:
                    activity.startActivity(new Intent(activity, GetCreditsActivity.class));
                    break;
            }
        } else if (url != null) {
            GaTracker.getInstance().logEvent("boss_push", "click_message_action_view", "", 0L);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    public final void setBroadcastReadUI(DTMessage message, ViewHolder holder) {
        // Read receipts are shown only for conversation type 7. Rows of any other type are not
        // changed here.
        if (message.getConversationType() == 7) {
            ArrayList<DTBroadcastReadUserInfo> readUsers = message.broadcastReadUsers;
            int readCount;
            if (readUsers != null && !readUsers.isEmpty()) {
                holder.readUsersLayout.removeAllViews();
                ArrayList<DTBroadcastReadUserInfo> users = message.broadcastReadUsers;
                int size = users.size();
                readCount = 0;
                // A reader is counted only if they are a known contact and their read time is
                // non-zero. With 5 entries where one contact is unknown and one has read time 0,
                // the count is 3.
                for (int idx = 0; idx < size; idx++) {
                    DTBroadcastReadUserInfo info = users.get(idx);
                    if (ContactDataManager.getInstance().getContact(info.userId) == null || info.readTime == 0L) {
                        continue;
                    }
                    BroadcastReadView readView = new BroadcastReadView(activity, info);
                    holder.readUsersLayout.addView(readView);
                    readCount++;
                }
                holder.readUsersLayout.setVisibility(View.VISIBLE);
            } else {
                holder.readUsersLayout.setVisibility(View.GONE);
                readCount = 0;
            }
            // The conversation id must be numeric here. A NumberFormatException from parseLong is
            // not caught.
            long groupId = Long.parseLong(message.getConversationId());
            GroupModel group = GroupServiceManager.getInstance().getGroupById(groupId);
            // The "read of members" text is set only when the group is found. Otherwise the text
            // keeps whatever visibility it already had.
            if (group != null) {
                int memberCount = group.getSubUserList().size();
                holder.broadcastUnreadText.setText(activity.getString(R.string.chat_broadcast_unread, readCount, memberCount));
                holder.broadcastUnreadText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null button is ignored.
     */
    public final void resetRadioButton(RadioButton rb) {
        if (null != rb) {
            rb.setChecked(false);
            rb.setVisibility(View.GONE);
        }
    }

    /**
     * The map view has a fixed width and height. The bubble's own background and padding are
     * removed because the map view carries the send or receive background itself.
     */
    public final void setLocationUI(ViewHolder holder, DTMessage message, int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.messages_chat_msg_location_direction, null);
            holder.contentLayout.removeAllViews();
            holder.contentLayout.addView(view,
                    new LinearLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.chat_map_width),
                    resources.getDimensionPixelOffset(R.dimen.chat_map_msg_height)));
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setBackground(null);
            holder.bubbleLayout.setPadding(0, 0, 0, 0);
            if (message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getElraniaId())) {
                view.setBackgroundResource(R.drawable.ele_pop_send_map);
            } else {
                view.setBackgroundResource(R.drawable.ele_pop_receive_map);
            }
            setLocationContent(holder.contentLayout, message, holder, position);
        } catch (OutOfMemoryError e) {
            holder.contentLayout.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setLocationUI...OutOfMemoryError...");
        }
    }

    /**
     * selectedMessages stays null until this is called, so call it before addSelectedId.
     */
    public void clearSelection(){
        if (selectedMessages == null){
            selectedMessages = new HashSet<>();
        }else{
            selectedMessages.clear();
        }
    }

    /**
     * Both text and content stay hidden until the layout has been attached. Any exception during
     * setup leaves the content hidden.
     */
    public final void setLotteryWinPhysicalUI(ViewHolder holder, final DTMessage message, int position) {
        TZLog.i("MessageChatListAdapter", "LotteryOpt, setLotteryWinPhysicalUI");
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        try {
            View view = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.secretary_layout_lottery_win_physical, null);
            holder.contentLayout.removeAllViews();
            holder.contentLayout.addView(view);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setPadding(0, 0, 0, 0);
            holder.bubbleLayout.setBackgroundResource(R.color.bg_default);
            // 8dp corner radius, applied only to the top corners of the gift image.
            int cornerRadius = ScreenUtils.convertDip2Px(8.0F);
            ImageView giftImage = (ImageView) view.findViewById(R.id.iv_gift);
            ImageLoader.INSTANCE.loadImage(activity, Integer.valueOf(R.drawable.lottery_img_gift), giftImage,
                    new ImageLoadOptions.Builder().placeholder(R.drawable.lottery_img_gift).centerCrop()
                    .setRoundingRadius(cornerRadius, RoundedCornerTransformation.CornerType.TOP).build());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message content is read as a lottery id only when clicked. An id of zero
                    // or less does nothing.
                    long lotteryId = Long.parseLong(message.getContent());
                    if (lotteryId > 0L) {
                        TZLog.i("MessageChatListAdapter",
                                "LotteryOpt, secretary win physical onclick lotteryId: " + lotteryId);
                        LotteryActivity.startActivityFromSecretaryWinPhysical(DTApplication.getInstance(), 4, lotteryId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any existing action view is replaced with a square toggle of the same size on both sides.
     * The toggle starts hidden, and its click is passed on with the message bound here.
     */
    public final void initVoiceToggleButton(ViewHolder holder, final DTMessage message) {
        holder.toggleButton = (ToggleButton) LayoutInflater.from(activity).inflate(R.layout.chatting_item_toggle_button, null);
        holder.actionLayout.removeAllViews();
        holder.actionLayout.addView(holder.toggleButton,
                new LinearLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.chat_voice_toggle_button_size),
                resources.getDimensionPixelOffset(R.dimen.chat_voice_toggle_button_size)));
        holder.toggleButton.setVisibility(View.GONE);
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageChatListAdapter.getActivity(MessageChatListAdapter.this).onClickForVoiceToggleButton(message);
            }
        });
    }

    // True for content messages whose sending or receiving is pending or has failed.
	public final boolean isMediaMessageInProgress(DTMessage message) {
		int msgType = message.getMsgType();
		// Only these six message types can count as in progress. Any other type returns false
		// whatever its state.
		if (msgType != 2 && msgType != 17 && msgType != 91 && msgType != 6 && msgType != 19 && msgType != 92) {
			return false;
		}
		int state = message.getMsgState();
		return state == 1 || state == 4 || state == 8 || state == 13;
	}

    /**
     * Only received messages are touched. A sent message leaves the status and name views as they
     * were.
     */
    public final void setSenderName(DTMessage message, ViewHolder holder) {
        if (!message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getElraniaId())) {
            // For received messages of type 1 or 14, the status text is hidden when it exists.
            if (message.getMsgType() == 1 || message.getMsgType() == 14) {
                View statusView = holder.statusText;
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
            }
            // Outside group chats the sender name is hidden, and no colour is applied.
            if (!message.isGroupChat()) {
                holder.userNameText.setVisibility(View.GONE);
                return;
            }
            holder.userNameText.setVisibility(View.VISIBLE);
            String senderName = ToolsForMessage.getMessageSenderName(message);
            // Names longer than 24 characters are cut to 24 and given "...". A 30-character name
            // is shown as 27 characters.
            String displayName = senderName.length() > 24 ? senderName.substring(0, 24) + "..." : senderName;
            holder.userNameText.setText(displayName);
            setSenderNameColor(holder.userNameText, message);
        }
    }

    public final boolean isFreeTrialGuideMessage(DTMessage message) {
        return message.getMsgType() == 3247;
    }

    /**
     * Content is hidden first, so a message that fails to decode, has no "proms" array, or has no
     * valid entries shows nothing.
     */
    public final void bindPushedPromotions(final ViewHolder holder, DTMessage message, final int position) {
        TZLog.i("MessageChatListAdapter", "setPushedPromotionsForSendMoney");
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        WebMessageInfo webMessageInfo = UtilSecretary.decodeWebOfflineMsg(message.getContent());
        if (webMessageInfo != null) {
            JSONArray array = null;
            try {
                String content = webMessageInfo.getMsgContent();
                // Malformed JSON is ignored and leaves array null.
                JSONObject jsObj = new JSONObject(content);
                array = jsObj.optJSONArray("proms");
            }catch (Exception e){
            }

            if (array != null && array.length() > 0) {
                ArrayList<TelbeZoPromotion> proms = new ArrayList<TelbeZoPromotion>();
                for (int i = 0; i < array.length(); i++) {
                    TelbeZoPromotion prom = null;
                    // Each entry is parsed on its own. A bad entry is skipped without dropping the
                    // others.
                    try {
                        prom = TelbeZoPromotion.fromJSONObject(array.getJSONObject(i));
                    } catch (Exception e) {
                        prom = null;
                    }
                    if (prom != null) {
                        proms.add(prom);
                    }
                }
                if (proms.size() > 0) {
                    View promsView = TelbeZoDisplayViews.secretaryPromsView(activity, proms, false);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout.removeAllViews();
                    holder.contentLayout.addView(promsView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    setLayoutWrapContent(holder.contentLayout);
                    setMessageIcon(holder, message);
                    setBubbleBackground(holder, message, position);
                }
            }
        }
    }

    // Drops free trial guide messages that should not be shown and moves the remaining one to the end.
    public final void moveFreeTrialGuideToEnd(ArrayList list) {
        if (list != null && !list.isEmpty()) {
            Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                if (((DTMessage) iterator.next()).getMsgType() == 3247 && conversation instanceof GroupConversation
                        && !FreeTrialPeriodGuidePaymentManager.INSTANCE.isGuideEnabled(((GroupConversation) conversation).getOwnerId())) {
                    iterator.remove();
                }
            }
            int guideIndex = -1;
            DTMessage guideMessage = null;
            // The whole list is scanned, so if more than one guide message remains, only the last
            // one is moved and any earlier ones stay where they are.
            for (int idx = 0; idx < list.size(); idx++) {
                if (((DTMessage) list.get(idx)).getMsgType() == 3247) {
                    guideMessage = (DTMessage) list.get(idx);
                    guideIndex = idx;
                }
            }
            // A guide that is already last is left as is. Otherwise the list has at least two
            // entries, so after the removal the list is still non-empty.
            if (guideMessage != null && guideIndex != list.size() - 1) {
                list.remove(guideMessage);
                // The moved guide takes the timestamp of what is now the last message, so ordering
                // by time still puts it at the end. With [A, guide, B], the guide gets B's
                // timestamp and the list becomes [A, B, guide].
                guideMessage.setMsgTimestamp(((DTMessage) list.get(list.size() - 1)).getMsgTimestamp());
                list.add(guideMessage);
            }
        }
    }

    public void setFocusPosition(int pos){
        selectedPosition = pos;
    }

    public void addSelectedId(Integer pos){
        selectedMessages.add(pos);
    }

    /**
     * The whole content is parsed as a single promotion. Null content or a parse failure leaves
     * the content hidden.
     */
    public final void bindRemindPromotion(final ViewHolder holder, DTMessage message, final int position) {
        TZLog.i("MessageChatListAdapter", "setRemindPromotionForSendMoney");
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        String content = message.getContent();
        if (content != null) {
            TelbeZoPromotion prom = null;
            try {
                JSONObject jsonObject = new JSONObject(content);
                prom = TelbeZoPromotion.fromJSONObject(jsonObject);
            } catch (Exception e) {
                prom = null;
            }

            if (prom != null) {
                ArrayList<TelbeZoPromotion> proms = new ArrayList<TelbeZoPromotion>();
                proms.add(prom);

                View view = TelbeZoDisplayViews.secretaryPromsView(activity, proms, true);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.removeAllViews();
                holder.contentLayout.addView(view, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                setLayoutWrapContent(holder.contentLayout);
                setMessageIcon(holder, message);
                setBubbleBackground(holder, message, position);
            }
        }
    }

    /**
     * Listeners are attached only for the flags the layout already has. A layout that is not
     * clickable gets no click listener here.
     */
    public final void bindContentClickListener(final View layout, final DTMessage message, final int position){
        if (layout != null) {
            if (layout.isClickable()) {
                // State 12 sets up a resume action. With no SD card, or no network while logged
                // in, a tap does nothing.
                if (message != null && message.getMsgState() == 12) {
                    final View view = layout;
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (!SDCardUtil.hasSDCard()) {
                                return;
                            }

                            if (!ToolsForConnect.CheckNetworkStatusForLogined(MessageChatListAdapter.getActivity(MessageChatListAdapter.this))) {
                                return;
                            }

                            // The state is changed before the download is dispatched, so the
                            // notify call at the end sees the new state.
                            message.setMsgState(8);
                            // Further clicks are blocked only when storage permission is present.
                            if (CommonUtil.checkSdcardPermission()) {
                                view.setClickable(false);
                                view.setLongClickable(false);
                            }
                            if (message.getMsgType() == 19) {
                                DTSmsMmsMessage smsMmsMessage = (DTSmsMmsMessage) message;
                                smsMmsMessage.setBContinueBy3G(true);
                                SmsMmsDispatcher.cancelMessage(smsMmsMessage);

                            } else if (message.getMsgType() == 92) {
                                DtS3VideoMessage s3videoMsg = (DtS3VideoMessage) message;
                                s3videoMsg.setBContinueBy3G(true);
                                NewDtMessageManager.getInstance().downloadContent((DtSharingContentMessage) message);
                            }else if (message.getMsgType() == 6) {
                                // An existing downloader for this message key is restarted rather
                                // than replaced.
                                MessageDownloader downloader = DownloaderMgr.getInstance().getDownloader(ChatMgr.getMessageKey(message));
                                if (null != downloader) {
                                    downloader.startDownload();
                                } else {
                                    DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) message);
                                }
                            } else {
                                // For other types the tap works as a toggle: a running download is
                                // cancelled, otherwise a new one is started.
                                if (DownloaderMgr.getInstance().hasDownloader(message)) {
                                    DownloaderMgr.getInstance().cancelDownload(message);
                                } else {
                                    DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) message);
                                }
                            }

                            UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(),message);
                        }
                    });
                } else if (message.getMsgType() != 1048599) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!SDCardUtil.hasSDCard()) {
                                return;
                            } else {
                                MessageChatListAdapter.getActivity(MessageChatListAdapter.this)
                                        .onClickForContentLayout(message, v, position);
                            }
                        }
                    });
                }
            }
            if (layout.isLongClickable()) {
                layout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        MessageChatListAdapter.getActivity(MessageChatListAdapter.this).onLongClickForContentLayout(message, position, layout);
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            }
        }else{
            TZLog.e("MessageChatListAdapter", "rebindContentClickListener...layout == null");
            return;
        }

    }

    /**
     * Holds the views of one row. The binders above use these fields without null checks, except
     * statusText.
     */
    public class ViewHolder {
		public TextView detailText;
	    public ImageView avatarImage2;
	    public TextView extraText;
        public ImageView avatarView;
	    public TextView nameText;
		public LinearLayout headerLayout;
		public int viewType;
		public LinearLayout bubbleLayout;
	    public TextView dateText;
	    public TextView contentText;
	    public LinearLayout contentLayout;
		public RadioButton selectRadio;
	    public TextView statusText;
		public TextView userNameText;
	    public TextView timeText;
	    public LinearLayout actionLayout;
		public ToggleButton toggleButton;
	    public ImageView avatarImage;
	    public Button actionButton;
	    public ImageView statusIcon;
		public View divider;
		public LinearLayout footerLayout;
	    public TextView durationText;
	    public View dividerView;
	    public ImageView playIcon;
		public View footerView;
        public TextView titleText;
        public TextView subtitleText;
        public TextView broadcastUnreadText;
	    public ViewGroup readUsersLayout;
		public LinearLayout extraLayout;
		
	    public ViewHolder() {
	    	
	    }
	}
}
