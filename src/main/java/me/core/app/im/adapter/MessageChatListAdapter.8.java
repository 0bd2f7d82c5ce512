package me.core.app.im.adapter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import java.util.Iterator;
import java.util.Set;
import app.conversation.Conversation;
import app.conversation.ConversationPrivateNumberSMSCloseAdCache;
import app.conversation.GroupConversation;
import conversationtype.ConversationTypes;
import app.group.GroupServiceManager;
import app.group.S3GroupMessageManager;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.cdn.MessageUploader;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.googleplay.SubscriptionDowngradeHelper;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DownloaderMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.SharingContentTransferManager;
import me.core.app.im.manager.SharingUploadManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.ProximityDetect;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.CircleProgressBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;
import app.sms.SmsMmsDispatcher;
import voicemail.VoicemailMgr;

public class MessageChatListAdapter extends BaseAdapter {
	public MessageChatActivity activity;
	public Resources resources;
	public int listMode;
	public int editMode;
	public int selectedPosition = -1;
	public Set selectedMessages = null;
	public ArrayList messageList = new ArrayList();
	public boolean enabled = false;
	public String searchKeyword;
	public int limitCount = 0;
	public SubscriptionDowngradeHelper downgradeHelper;
	public Handler handler = new Handler();
	public String conversationId;

	public ProximityDetect proximityDetect = null;


	public Drawable iconDrawableAlt;
	public Drawable placeholderDrawable;
	public int defaultLinkIcon = R.drawable.url_link_preview_default;
	public class ViewHolder {
		public TextView detailText;
		public ImageView avatarImage;
		public TextView userNameText;
		public ImageView avatarImage2;
		public TextView cancelWarning;
		public LinearLayout container;
		public int viewType;
		public LinearLayout bubbleLayout;
		public TextView dateText;
		public TextView contentText;
		public LinearLayout contentLayout;
		public RadioButton selectRadio;
		public TextView timeText;
		public TextView statusText;
		public TextView durationText;
		public LinearLayout actionLayout;
		public ToggleButton toggleButton;
		public ImageView playIcon;
		public Button actionButton;
		public ImageView avatarView;
		public View divider;
		public LinearLayout extraLayout;
		public TextView extraText;
		public View dividerView;
		public ImageView statusIcon;
		public View footerView;
		public TextView nameText;
		public TextView subtitleText;
		public TextView titleText;
		public ViewGroup headerLayout;
		public LinearLayout footerLayout;
	}

	// Handles taps on the transfer status text: cancels a running transfer or retries a failed one.
	public final void setTransferActionClick(final int msgState, final ViewHolder holder, final TextView statusText, final TextView sizeText, final DTMessage msg, final int position) {
		// The listener captures msgState at bind time, so the view must be bound again whenever
		// the message state changes, or a tap acts on the old state.
		statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msgState == 1) {
					if (msg.getMsgType() == 19) {
						SmsMmsDispatcher.cancelUpload((DTSmsMmsMessage) msg);
					} else if (msg.getMsgType() == 92) {
						if (msg.getConversationType() == 7) {
							S3GroupMessageManager.getInstance().cancelUpload((DtSharingContentMessage) msg);
						} else {
							SharingContentTransferManager.getInstance().cancelUpload((DtSharingContentMessage) msg);
						}
					} else {
						// Only uploads registered in the uploader map under this message key are
						// cancelled. Without an entry, the status views are left as they are.
						MessageUploader uploader = (MessageUploader) SharingUploadManager.uploaderMap.get(ChatMgr.getMessageKey(msg));
						if (uploader != null) {
							uploader.cancel();
							MessageChatListAdapter.switchTextViews(MessageChatListAdapter.this, statusText, sizeText);
							MessageChatListAdapter.refreshTransferState(MessageChatListAdapter.this, holder, msg);
						}
					}
					// After a cancel the bubble is made clickable again and its listeners are
					// rebound, because the bubble's own click and long-click handling is set up by
					// bindBubbleListeners.
					holder.bubbleLayout.setClickable(true);
					holder.bubbleLayout.setLongClickable(true);
					MessageChatListAdapter.bindBubbleListeners(MessageChatListAdapter.this, holder.bubbleLayout, msg, position);
				} else if (msgState == 8) {
					if (msg.getMsgType() == 19) {
						SmsMmsDispatcher.cancelDownload((DTSmsMmsMessage) msg);
					} else if (msg.getMsgType() == 92) {
						SharingContentTransferManager.getInstance().cancelDownload((DtSharingContentMessage) msg);
					} else if (DownloaderMgr.getInstance().isDownloading(msg)) {
						DownloaderMgr.getInstance().cancelDownload(msg);
						MessageChatListAdapter.switchTextViews(MessageChatListAdapter.this, statusText, sizeText);
						MessageChatListAdapter.refreshTransferState(MessageChatListAdapter.this, holder, msg);
					}
					holder.bubbleLayout.setClickable(true);
					MessageChatListAdapter.bindBubbleListeners(MessageChatListAdapter.this, holder.bubbleLayout, msg, position);
				} else if (msgState == 2 || msgState == 3 || msgState == 5 || msgState == 9 || msgState == 10) {
					resendMessage(msg);
				}
			}
		});
	}

	public final void showBigClipProgress(final DtSharingContentMessage sharingContentMessage, CircleProgressBar progressBar, final TextView statusText, final TextView sizeText) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.showProgress(sharingContentMessage.getProgressImg());
		statusText.setVisibility(View.VISIBLE);
		Drawable resendDrawable = activity.getResources().getDrawable(R.drawable.icon_more_deactivate);
		// setCompoundDrawables draws nothing unless the drawable's bounds are set, so the minimum
		// size is applied first.
		resendDrawable.setBounds(0, 0, resendDrawable.getMinimumWidth(), resendDrawable.getMinimumHeight());
		statusText.setCompoundDrawables(null, resendDrawable, null, null);
		// The text is cleared so only the icon above it shows.
		statusText.setText("");
		String bigClipMsgSize = ToolsForAll.FormatSizeToString(sharingContentMessage.getBigClipSize());
		sizeText.setText(bigClipMsgSize);
		sizeText.setVisibility(View.VISIBLE);
	}

	public final void removeTrailingTip() {
		if (!messageList.isEmpty()) {
			// Only one trailing tip is removed, and only when it is the last item. Tips earlier in
			// the list are not touched.
			DTMessage lastMessage = (DTMessage)messageList.get(messageList.size()-1);
			int msgType = lastMessage.getMsgType();
			if (msgType == 1048587 || msgType == 1048588 || msgType == 1048586) {
				messageList.remove(messageList.size()-1);
			}	
		}
	}

	/**
	 * A null or empty list is returned unchanged.
	 */
	public final void removeRecallTip(ArrayList messages) {
		if (messages == null) {
			return;
		}

		if (messages.isEmpty()) {
			return;
		}

		Conversation curConversation = ChatMgr.getInstance().getCurrentConversation();
		boolean isFreeSmsSupported = FreeSmsManager.getInstance().isFreeSmsSupported(curConversation) && FreeSmsManager.getInstance().isFreeMode();
		boolean isBandwidthSupported = CallingPlanManager.getInstance().hasBoughtPlan() && FreeSmsManager.getInstance().isBandwidthSupported(curConversation);

		// The type-10008 message is only dropped when free SMS mode or a bought bandwidth plan
		// applies to the current conversation.
		if (isFreeSmsSupported || isBandwidthSupported) {
			for (Iterator ite = messages.iterator(); ite.hasNext();) {
				DTMessage message = (DTMessage) ite.next();
				int type = message.getMsgType();
				if (type == 10008) {
					// The loop breaks right after removing, so the iterator is never advanced over
					// the modified list. Only the first matching message is removed.
					messages.remove(message);
					break;
				}
			}
		}
	}

	public final void switchTextVisibility(TextView hide, TextView show) {
		hide.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);
	}

	public void resendMessage(DTMessage msg) {
		TZLog.d("MessageChatListAdapter", "user resend the message msgId = " + msg.getMsgId() + " msgType = " + msg.getMsgType());
		if (msg instanceof DtSmsVoicemailMessage) {
			DtSmsVoicemailMessage vmMsg = (DtSmsVoicemailMessage) msg;
			// For voicemail messages only state 3 is retried, as a download of the voicemail.
			int msgState = vmMsg.getMsgState();
			if (msgState == 3 && SDCardUtil.hasSDCard() && ToolsForConnect.CheckNetworkStatusForLogined(activity))
			{
				vmMsg.setMsgState(1);
				
				VoicemailMgr mgr = VoicemailMgr.getInstance();
				mgr.downloadVoicemail(vmMsg);
				
				UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
				return;
			}
		} else {
			// A retry is only started when an SD card is present and the network check passes.
			// Otherwise the message keeps its state and nothing is sent.
			int msgState = msg.getMsgState();
			if (msgState == 2 || msgState == 3) {
				if (SDCardUtil.hasSDCard() && ToolsForConnect.CheckNetworkStatusForLogined(activity))
				{
					// The state is set to 1 and listeners are notified before the transfer starts,
					// so the bubble shows progress instead of the failed state. State 1 is the one
					// setTransferActionClick treats as cancellable.
					msg.setMsgState(1);
					UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
					if (msg.getMsgType() == 17 || msg.getMsgType() == 19 || msg.getMsgType() == 18 || msg.getMsgType() == 336){
						SmsMmsDispatcher.resendMessage((DTSmsMmsMessage) msg);
					} else if (msg.getMsgType() == 91 || msg.getMsgType() == 93 || msg.getMsgType() == 92 || msg.getMsgType() == 94) {
						// In conversation type 7, sharing messages are resent only through the S3
						// group manager. The return skips the direct transfer path.
						if (msg.getConversationType() == 7) {
							S3GroupMessageManager.getInstance().resendMessage((DtSharingContentMessage) msg);
							return;
						}
						SharingContentTransferManager transferManager = SharingContentTransferManager.getInstance();
						DtSharingContentMessage sharingMsg = (DtSharingContentMessage) msg;
						// A transfer that is already running is not started a second time.
						if (!transferManager.isInProgress(sharingMsg)) {
							SharingContentTransferManager.getInstance().upload(sharingMsg);
						}
					} else {
						SharingUploadManager.getInstance().startUpload((DtSharingContentMessage)msg);
					} 
					return;
				}
			} else if (msgState == 9 || msgState == 10) {
				if (SDCardUtil.hasSDCard() && ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
					// State 8 is the download state that setTransferActionClick can cancel.
					msg.setMsgState(8);

					if (msg.getMsgType() == 17 || msg.getMsgType() == 19 || msg.getMsgType() == 18 || msg.getMsgType() == 336) {
						SmsMmsDispatcher.downloadMessage((DTSmsMmsMessage) msg);
					} else if (msg.getMsgType() == 94 || msg.getMsgType() == 93 || msg.getMsgType() == 91 || msg.getMsgType() == 92) {
						SharingContentTransferManager.getInstance().download((DtSharingContentMessage) msg);
					} else {
						DownloaderMgr downloader = DownloaderMgr.getInstance();
						downloader.startDownload((DtSharingContentMessage) msg);
					}
					UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
					return;
				}
			} else if (msgState == 5) {
				// Resending from state 5 needs only the network check, not an SD card.
				if (ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
					if (msg.getConversationType() == 1) {
						msg.setMsgState(4);
						UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
						return;
					} else if (msg.getConversationType() == 0) {
						msg.setMsgState(4);
						UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
						TpClient.getInstance().sendMessage(msg);
						return;
					} else if (msg.getConversationType() == 3) {
						Conversation conv = ChatMgr.getInstance().getCurrentConversation();
						boolean isPrivateNumberWithoutAd = !conv.isGroup() && (ConversationPrivateNumberSMSCloseAdCache.getInstance().getPrivateNumberSms(conv.getConversationId()) == 1L);
						// This default charge is used unless the conversation is a
						// GroupConversation, whose displayed credit string is parsed instead. A
						// non-numeric string makes Float.parseFloat throw NumberFormatException.
						float creditNeeded = 0.5f;
						if (conv instanceof GroupConversation) {
							GroupConversation simpleConv = (GroupConversation) conv;
							creditNeeded = Float.parseFloat(CallingPlanManager.getInstance().getSmsCreditDisplay(simpleConv));
						}
						boolean isBalanceEnough = DtAppInfo.getInstance().getScale() >= creditNeeded;

						// Any one of enough balance, free or bandwidth support, or a private
						// number without ads allows the send. Otherwise the message stays in state
						// 5 and the low-balance dialog is shown.
						if (isBalanceEnough || FreeSmsManager.getInstance().isFreeOrBandwidthSupported(conv) || isPrivateNumberWithoutAd) {
							msg.setMsgState(4);
							UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
							if (msg.getMsgType() == 1) {
								final DTMessage textMsg = msg;
								DtSmsTextMessage smsMsg = (DtSmsTextMessage)textMsg;
								SmsMmsDispatcher.sendTextMessage(smsMsg);
							} else if (msg.getMsgType() == 17 || msg.getMsgType() == 19 || msg.getMsgType() == 18 || msg.getMsgType() == 336) {
								SmsMmsDispatcher.resendMessage((DTSmsMmsMessage) msg);
							}
							return;
						} else {
							DialogUtil.showLowBalanceForSMSDialogForNew(activity, conv);
							return;
						}
					} else if (ConversationTypes.isSmsConversationType(msg.getConversationType())) {
						msg.setMsgState(4);
						UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
						if (msg.getMsgType() == 1) {
							SmsMmsDispatcher.sendTextMessage((DtSmsTextMessage) msg);
						} else if (msg.getMsgType() == 17 || msg.getMsgType() == 19 || msg.getMsgType() == 18 || msg.getMsgType() == 336){
							SmsMmsDispatcher.resendMessage((DTSmsMmsMessage) msg);
						}
						return;
					}
				}
			}
		}
	}

	public void setVideoUI(ViewHolder holder, DTMessage msg, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		// Inflation can run out of memory. The content area is hidden in that case so one bubble
		// does not crash the list.
		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.messages_chat_msg_video_ing, null);

			holder.contentLayout.removeAllViews();
			holder.contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.contentLayout.setVisibility(View.VISIBLE);

			if (!msg.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) && msg.isGroupChat()) {
				// A 5 dp bottom padding converted to pixels, e.g. density 2.0 gives 10 px. It
				// applies only to group messages that were not sent by this user.
				int padding = (int) (resources.getDisplayMetrics().density * 5.0f);
				holder.contentLayout.setPadding(0, 0, 0, padding);
			}

			bindVideoMessage(holder.contentLayout, msg, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVideoUI...OutOfMemoryError...");
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The message list is refreshed before observers are notified, so views rebuilt by the
		// notification read the updated messageList.
		refreshMessages(false);
		super.notifyDataSetChanged();
	}

	public final void updateEditCheckbox(int msgState, ViewHolder holder) {
		// The radio is reset for these states only when edit mode is on and selectedPosition is
		// exactly 0.
		if (editMode == MessageChatActivity.EDIT && selectedPosition == 0) {
			switch (msgState) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
					resetRadioButton(holder.selectRadio);
					break;
				default:
					break;
			}
		}
	}

	public final void setVoiceUI(ViewHolder holder, DTMessage msg, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		try {
			LayoutInflater voiceInflater = LayoutInflater.from(activity);
			final RelativeLayout view = msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ?
					(RelativeLayout) voiceInflater.inflate(R.layout.messages_chat_msg_voice_to, null) : (RelativeLayout) voiceInflater.inflate(R.layout.messages_chat_msg_voice_from, null);

			holder.contentLayout.removeAllViews();
			holder.contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.contentLayout.setVisibility(View.VISIBLE);
			bindVoiceMessage(holder.contentLayout, msg, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoiceUI...OutOfMemoryError...");
		}
	}

	public final void releaseResources() {
	}

	public final void updateEditCheckboxByPos(int msgState, ViewHolder holder) {
		// This applies to any selection position of 0 or more, but only for states 0, 2 and 5.
		if (editMode == MessageChatActivity.EDIT && selectedPosition > -1 && (msgState == 0 || msgState == 2 || msgState == 5)) {
			resetRadioButton(holder.selectRadio);
		}
	}

	public final void setVoicemailUI(ViewHolder holder, DTMessage msg, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		try {
			LayoutInflater voicemailInflater = LayoutInflater.from(activity);
			// Only received voicemails get an inflated view here. Sent ones return after the
			// visibility changes.
			if (msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
				return;
			}

			final LinearLayout view = (LinearLayout) voicemailInflater.inflate(R.layout.messages_chat_msg_voicemail_from, null);
			holder.contentLayout.removeAllViews();
			holder.contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			holder.contentLayout.setVisibility(View.VISIBLE);
			bindVoicemail(holder.contentLayout, msg, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoicemailUI...OutOfMemoryError...");
		}
	}

	public void addFreeSmsModeMessage() {
		Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
		if (conversation == null) {
			return;
		}

		TZLog.d("MessageChatListAdapter", "addFreeSmsModeMessage...");
		// Tips are only handled for type 3 and SMS-type conversations. A null current conversation
		// returns early.
		if (conversation.getType() != 3 && !ConversationTypes.isSmsConversationType(conversation.getType())) {
			return;
		}

		if (conversation.getType() == 3 && conversation.isGroup() == false && ConversationPrivateNumberSMSCloseAdCache.getInstance().getPrivateNumberSms(conversation.getConversationId()) == 1L) {
			// is closed ad private conversation
			return;
		}

		if (FreeSmsManager.getInstance().isFreeMode() && FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
			if (ConversationTypes.isSmsConversationType(conversation.getType())) {
				// For SMS-type conversations the conversation id is parsed as the numeric group
				// id. Only the group owner's list is changed.
				long groupId = Long.parseLong(conversation.getConversationId());
				HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
				String userId = DtAppInfo.getInstance().getUserIdValue();
				if (userId.equals(conversation.getGroupOwnerId())) {
					boolean isGroupOverRunout = FreeSmsManager.getInstance().getGroupFreeSmsOverRunout();
					// The group tip depends on the group's volume mode. When neither runout case
					// matches, an existing trailing tip is removed.
					if (isGroupOverRunout && group.isGroupInLargeVolumnMode()) {
						addMessageById(conversation.getConversationId());
					} else {
						boolean isGroupRunout = FreeSmsManager.getInstance().getGroupFreeSmsRunout();
						if (isGroupRunout && !group.isGroupInLargeVolumnMode()) {
							addFreeSmsGroupMessage(conversation.getConversationId());
						} else {
							removeTrailingTip();
						}
					}
				}
			} else {
				boolean isFreeSmsRunout = FreeSmsManager.getInstance().getFreeSmsRunout();
				if (isFreeSmsRunout) {
					addFreeSmsMessage(conversation.getConversationId());
				} else {
					removeTrailingTip();
				}
			}
		}
	}

	public final void refreshEditCheckbox(ViewHolder holder) {
		if (editMode == MessageChatActivity.EDIT) {
			resetRadioButton(holder.selectRadio);
		}
	}

	public final void setBubbleWidth(int duration, LinearLayout bubbleContainer) {
		// A negative duration leaves the bubble's current layout params untouched.
		if (duration < 0) {
			return;
		}

		int tempDuration = 0;
		if (duration > 60) {
			tempDuration = 60;
		} else {
			tempDuration = duration;
		}

		// Width grows linearly with the capped duration, from 24% of the screen at 0 seconds to
		// 60% at 60 seconds or more, minus the content padding on both sides. Example: WidthPixels
		// 1080 and a 30 s clip give 1080 * (0.18 + 0.24) = 453.6 px before the padding is
		// subtracted.
		float gap = Global.WidthPixels * ((tempDuration * 0.36f / 60.0f) + 0.24f) - resources.getDimension(R.dimen.chat_content_padding) * 2;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.width = (int) gap;
		bubbleContainer.setLayoutParams(param);
	}

	public final void addFreeSmsMessage(String conversationId) {
		// The old trailing tip is removed first, so repeated calls replace the tip instead of
		// stacking copies.
		removeTrailingTip();

		DTMessage freeSmsTip = FreeSmsManager.getInstance().createFreeOverTip(conversationId);
		messageList.add(freeSmsTip);
	}

	public final void updateEditCheckboxIfFirst(ViewHolder holder) {
		if (editMode == MessageChatActivity.EDIT && selectedPosition == 0) {
			resetRadioButton(holder.selectRadio);
		}
	}

	public final void setHeadImage(final ViewHolder holder, final DTMessage msg, final int position) {
		if (msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
			holder.statusIcon.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		// The long-click is consumed even for own messages, so no other long-click handler fires
		// on the head image.
		holder.statusIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
					MessageChatListAdapter.getActivity(MessageChatListAdapter.this).onLongClickForHead(msg, position);
				}
				return true;
			}
		});
		holder.statusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageChatListAdapter.getActivity(MessageChatListAdapter.this).onClickForHead(msg, position);
			}
		});

		// Every type other than 0 resolves the head from the sender's raw number. Type 5 first
		// tries the group member and falls back to that path when the group or member is not
		// found.
		if (msg.getConversationType() != 0) {
			if (null != holder.footerView) {
				holder.footerView.setVisibility(View.GONE);
			}
			if (msg.getConversationType() == 5) {
				long groupId = Long.parseLong(msg.getConversationId());
				HybridGroup g = GroupServiceManager.getInstance().getGroup(groupId);
				if (g != null) {
					HybridGroupMember gm = g.getGroupMemberByRawId(msg.getSenderId());
					if (gm != null) {
						ContactListItemModel contactModel = ContactDataManager.getInstance().findContactByNumber(gm.getRawId());
						long contactId = 0;
						if (contactModel != null) {
							contactId = contactModel.getContactId();
						}
						HeadImgMgr.getInstance().displayHead(contactId, gm.getUserId(), 0, null, gm.getRawId(), gm.getContactNameForUI(), holder.statusIcon);
						// The footer is shown only for received messages from members whose user
						// id is positive.
						if (!msg.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) && gm.getUserId() > 0) {
							holder.footerView.setVisibility(View.VISIBLE);
						}
						return;
					}
				}
			}
			// get from raw id
			String senderNumber = msg.getSenderId();
			if (msg.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
				long myid = Long.parseLong(DtAppInfo.getInstance().getUserIdValue());
				HeadImgMgr.getInstance().displayHeadById(myid, HeadImgMgr.HeaderType.Elrania, holder.statusIcon);
				return;
			}
			ContactListItemModel c = ContactDataManager.getInstance().findContactByNumber(senderNumber);
			if (c != null) {
				HeadImgMgr.getInstance().displayHead(c.getContactId(), c.getUserId(), 0, null, senderNumber, c.getContactNameForUI(), holder.statusIcon);
				return;
			}
			HeadImgMgr.getInstance().displayHeadByNickname(senderNumber, holder.statusIcon);
			return;
		}

		// In conversation type 0 the sender id must be numeric. Otherwise Long.parseLong throws
		// NumberFormatException.
		long senderId = Long.parseLong(msg.getSenderId());
		ContactListItemModel c = ContactDataManager.getInstance().getContactById(senderId);
		if (c != null) {
			HeadImgMgr.getInstance().displayContactHead(c.getContactId(), c.getUserId(), c.getSocialID(), c.getPhotoUrl(), holder.statusIcon);
		} else {
			HeadImgMgr.getInstance().displayHeadById(senderId, HeadImgMgr.HeaderType.Elrania, holder.statusIcon);
		}
		if (null != holder.footerView) {
			holder.footerView.setVisibility(View.GONE);
		}
	}

	public final void addFreeSmsGroupMessage(String conversationId) {
		// The old trailing tip is removed first, so repeated calls replace the tip instead of
		// stacking copies.
		removeTrailingTip();

		DTMessage freeSmsTip = FreeSmsManager.getInstance().createGroupRunoutTip(conversationId);
		messageList.add(freeSmsTip);
	}

	public final void onVoiceWaveStateChanged(VoiceMessageWaveState tag, ViewHolder holder,int position) {
		// This does nothing unless edit mode is on and a position is selected.
		if (selectedPosition <= -1 || editMode != MessageChatActivity.EDIT) {
			return;
		}

		// Any wave state other than STOP clears the radio and removes the position from the
		// selection. STOP only shows the radio again.
		if (tag != VoiceMessageWaveState.STOP) {
			resetRadioButton(holder.selectRadio);
			selectedMessages.remove(position);
		} else {
			holder.selectRadio.setVisibility(View.VISIBLE);
		}
	}
}
