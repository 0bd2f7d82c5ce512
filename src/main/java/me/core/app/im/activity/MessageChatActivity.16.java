package me.core.app.im.activity;

import app.stats.GaTracker;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import app.sms.recorder.SmsAudioRecorderManager;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.event.MenuClickEvent;
import guide.ContactsPermissionHelper;
import types.ConversationTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.event.MessageChatRefreshEvent;
import me.core.app.im.event.MessageForwardUnsupportEvent;
import me.core.app.im.event.MessageReceivedEvent;
import me.core.app.im.event.MessageStatusChangeEvent;
import me.core.app.im.event.QuitGroupEvent;
import me.core.app.im.event.ReceiveCallMessageEvent;
import me.core.app.im.event.ReceiveInboundSMSEvent;
import me.core.app.im.event.RefreshChatBySyncInboundSMSEvent;
import me.core.app.im.event.RefreshMessageListForForwardEvent;
import me.core.app.im.event.SMSAudioPlayEvent;
import me.core.app.im.event.SMSAudioPlayHandsetPlugChangedEvent;
import me.core.app.im.event.SMSAudioPlayStopEvent;
import me.core.app.im.event.SMSAudioRecoderStartRecordEvent;
import me.core.app.im.event.SMSAudioRecorderCompleteEncodeEvent;
import me.core.app.im.event.SMSAudioRecorderFailedEvent;
import me.core.app.im.event.SMSAudioRecorderTimeUpdateEvent;
import me.core.app.im.event.SMSAudioRecorderVolumeLevelUpdateEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.FavoriteMessageManager;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * Chat screen. This section holds its event-bus handlers for messages, voice recording
 * and the image picker menu.
 */
public class MessageChatActivity extends DTActivity implements EventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
	private Activity activity;

	private Conversation conversation;
	private EditText edit;
	private List<ImageItem> imageItemList;
	private PrivatePhoneItemOfMine item;

	private ListView listView;

	private MessageChatListAdapter messageAdapter;

	private List<DTMessage> pickMsgList;

	private RecordButton recordButton;

	private TextView touchToReturnCall;

	private TextView tvNewChatUnread;

	private int timeTypingEndDelayed=5000;
	private SpannableString spannableString = null;

	private int newChatUnreadCount;
	private LinkedList<String> chatUnreadMessageList;

	@SuppressLint("HandlerLeak")
	public Handler mHandler;


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMenuClickEvent(MenuClickEvent menuClickEvent) {
		if (menuClickEvent == null)
			return;
		int type = menuClickEvent.getType();
		List<Integer> selectedPos = menuClickEvent.getSelectedPosList();
		Activity activity = menuClickEvent.getActivity();
		boolean isMulti = menuClickEvent.isMulti();
		if (type == 0 || StrUtils.size(selectedPos) == 0 || activity == null || StrUtils.size(pickMsgList) == 0 || pickMsgList.size() < selectedPos.size() || StrUtils.size(imageItemList) == 0 || imageItemList.size() < selectedPos.size())
			return;
		TZLog.d("MessageChatActivity", "ImagePicker, handleMenuClickEvent type: " + type + " message size: " + pickMsgList.size()  + " selected pos list: " + selectedPos.toString());

		if (!isMulti) {
			int eventPosition = selectedPos.get(0);
			TZLog.d("MessageChatActivity", "ImagePicker, single eventPosition: " + eventPosition);
			DTMessage pickedMessage = pickMsgList.get(eventPosition);
			ImageItem imageItem = imageItemList.get(eventPosition);
			if (pickedMessage == null || imageItem == null)
				return;
			TZLog.d("MessageChatActivity", "ImagePicker, single handle dtMessage: " + pickedMessage.toString());
			if (type == 1) { // forward
				TZLog.d("MessageChatActivity", "ImagePicker, single forward");
				ContactsPermissionHelper.requestContacts(ContactsScene.ChatForward, hasGranted -> {
					if (hasGranted) {
						callOnClickForMenuForward(MessageChatActivity.this, pickedMessage);
					}
					return null;
				});
			} else if (type == 2) { // favorite
				TZLog.d("MessageChatActivity", "ImagePicker, single favorite");
				onClickForMenuFavorite(pickedMessage, activity);
			} else if (type == 3) { // delete
				int chatMessagePosition = getChatMessagePosition(pickedMessage);
				TZLog.d("MessageChatActivity", "ImagePicker, single delete and chatMsg pos: " + chatMessagePosition);
				if (chatMessagePosition != -1) {
					pickMsgList.remove(eventPosition);
					imageItemList.remove(eventPosition);
					onClickForMenuDelete(pickedMessage, chatMessagePosition);
				}
			} else if (type == 4) { // save
				if (imageItem.isVideo()) { // video
					TZLog.d("MessageChatActivity", "ImagePicker, single save video");
					onClickForToSaveToVideo(pickedMessage, true);
				} else { // pic
					TZLog.d("MessageChatActivity", "ImagePicker, single save picture");
					ToolsForImage.saveImageToGallery(imageItem.path, getApplicationContext(), true);
				}
			}
		} else {
			TZLog.d("MessageChatActivity", "ImagePicker, multi handle");
			ArrayList<DTMessage> selectedMessages = new ArrayList<>();
			ArrayList<ImageItem> selectedImageItems = new ArrayList<>();
			for (int eventPosition : selectedPos) {
				DTMessage pickedMessage = pickMsgList.get(eventPosition);
				ImageItem imageItem = imageItemList.get(eventPosition);
				if (pickedMessage != null && imageItem != null) {
					selectedMessages.add(pickedMessage);
					selectedImageItems.add(imageItem);
				}
			}
			if (selectedMessages.size() == 0 || selectedImageItems.size() == 0) 
				return;

			if (type == 1) {
				TZLog.d("MessageChatActivity", "ImagePicker, multi forward");
				ContactsPermissionHelper.requestContacts(ContactsScene.ChatForward, hasGranted -> {
					if (hasGranted) {
						callOnMultiForward(MessageChatActivity.this, selectedMessages);
					}
					return null;
				});
			} else if (type == 2) {
				TZLog.d("MessageChatActivity", "ImagePicker, multi favorite");
				for (DTMessage dtMessage : selectedMessages) {
					FavoriteMessageManager.getInstance().addFavorite(dtMessage);
				}

				showFavoriteAddedDialog(activity);

			} else if (type == 3) {
				TZLog.d("MessageChatActivity", "ImagePicker, multi delete");
				onMultiDelete(selectedMessages, selectedPos);
			} else if (type == 4) {
				TZLog.d("MessageChatActivity", "ImagePicker, multi save");
				Context context = getApplicationContext();
				for (int i=0; i<selectedMessages.size(); i++) {
					DTMessage dtMessage = selectedMessages.get(i);
					ImageItem imageItem = selectedImageItems.get(i);
					if (imageItem.isVideo()) { // save video
						TZLog.d("MessageChatActivity", "ImagePicker, multi save video path: " + imageItem.videoPath);
						onClickForToSaveToVideo(dtMessage, false);
					} else { // save picture
						TZLog.d("MessageChatActivity", "ImagePicker, multi save picture path: " + imageItem.path);
						ToolsForImage.saveImageToGallery(imageItem.path, context, false);
					}
				}
				Toast.makeText(context, String.format(context.getResources()
						.getString(R.string.chat_photo_save_android), SDCardUtil.getCameraPath()), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessageForwardUnsupportEvent(MessageForwardUnsupportEvent messageForwardUnsupportEvent) {
		DialogUtil.showMessageForwardUnsupportDialog(this, messageForwardUnsupportEvent.type);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessageReceivedEvent(MessageReceivedEvent messageReceivedEvent) {
		if(messageReceivedEvent.getMsg()!=null) {
			if(messageReceivedEvent.getMsg().getMsgType()==1) {
				hideTypingView();
				mHandler.removeMessages(3);
			}
			handleBottomSurprise();
		}
		int lastItem = listView.getLastVisiblePosition();

		boolean isScrollToTheButton = false;
		View lastChildView = listView.getChildAt(lastItem - listView.getFirstVisiblePosition());
		if (lastChildView == null) {
			isScrollToTheButton = true;
		} else {
			int listViewHeight = listView.getHeight();
			int lastChildTop = lastChildView.getTop();
			isScrollToTheButton = (listViewHeight > lastChildTop);
		}
		if (lastItem == (messageAdapter.getMessageCount()+newChatUnreadCount) - 1
				&& isScrollToTheButton) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			messageAdapter.setEnabled(false);

			DTMessage unreadMessage = (DTMessage) messageAdapter.getItem(0);
			if(unreadMessage!=null&&unreadMessage.getMsgType()==1048590) {
				changeUnreadListData();
				messageAdapter.notifyDataSetChanged();
			} else {
				changeListData();
			}
		} else {
			if(DTApplication.getInstance().isAppInBackground() || DtUtil.isActivityChatInBackground()) {
				changeListData();
				return;
			}
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			int currentMaxCount = messageAdapter.getCount();
			messageAdapter.setEnabled(true);
			messageAdapter.setMaxCount(currentMaxCount);

			DTMessage unreadMessage = (DTMessage) messageAdapter.getItem(0);
			if(unreadMessage!=null&&unreadMessage.getMsgType()==1048590) {
				changeUnreadListData();
				messageAdapter.notifyDataSetChanged();
			} else {
				messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
			}
			DTMessage message = messageReceivedEvent.getMsg();
			String messageKey = "";
			if (message != null) {
				String senderId = message.getSenderId();
				String msgId = message.getMsgId();
				messageKey = senderId + "#" + msgId;
			}
			if(message != null && message.getMsgType() == 340) {
				//if the unread message list contains the recalled message, we remove it from chatUnreadMessageList
				Iterator<String> iterator = chatUnreadMessageList.iterator();
				while(iterator.hasNext()) {
					String next = iterator.next();
					if(messageKey.equals(next)) {
						iterator.remove();
						newChatUnreadCount = newChatUnreadCount - 1;
						break;
					}
				}
			} else {
				newChatUnreadCount=newChatUnreadCount+1;
				if(message != null) {
					chatUnreadMessageList.add(messageKey);
				}
			}

			int nextExpectMessageIndex = newChatUnreadCount;

			if (nextExpectMessageIndex <= 0) {
				newChatUnreadCount = 0;
				tvNewChatUnread.setText(String.valueOf(0));
				tvNewChatUnread.setVisibility(View.GONE);
			} else {
				tvNewChatUnread.setText(String.valueOf(nextExpectMessageIndex));
				tvNewChatUnread.setVisibility(View.VISIBLE);
			}
		}

		if (messageReceivedEvent.getMsg() != null && messageReceivedEvent.getMsg().getMsgType() == 1027) {
			conversation = ChatMgr.getInstance().getCurrentConversation();
			setStatus();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessageStatusChangeEvent(MessageStatusChangeEvent messageStatusChangeEvent) {
		DTMessage message = messageStatusChangeEvent.getMessage();
		int position = messageAdapter.updateMessageStatus(message);
		if (position >= 0) {
			refreshWholeItemView(position);
		}
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MessageChatActivity.triggerRightSurprise(MessageChatActivity.this);
			}
		}, 1500);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleQuitGroupEvent(QuitGroupEvent quitGroupEvent) {
		long groupId = quitGroupEvent.groupId;
		if (groupId > 0 && conversation.getConversationId().equals(String.valueOf(groupId))) {
			ConversationMgr.getInstance().deleteConversationAndMessage(conversation);
			MultipleDeviceSyncManager.getInstance().syncDeleteConversation(conversation);
			dismissWaitingDialog();
			edit.setText("");
			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleReceiveCallMessageEvent(ReceiveCallMessageEvent receiveCallMessageEvent) {
		String msgIdWeWantToRecall = receiveCallMessageEvent.getMsgIdWeWantToRecall();
		String msgSenderId = receiveCallMessageEvent.getMsgSenderId();
		updateOneMessageToRecallMessageInChat(msgSenderId, msgIdWeWantToRecall, 1048602);
		MessageReceivedEvent messageReceivedEvent = new MessageReceivedEvent();
		DTMessage dtMessage = new DTMessage();
		dtMessage.setSenderId(msgSenderId);
		dtMessage.setMsgType(340);
		dtMessage.setMsgId(msgIdWeWantToRecall);
		messageReceivedEvent.setMsg(dtMessage);
		EventBus.getDefault().post(messageReceivedEvent);
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleReceiveInboundSMSEvent(ReceiveInboundSMSEvent receiveInboundSMSEvent) {
		if (conversation != null && conversation.getConversationId().equals(receiveInboundSMSEvent.getMessage().getConversationId())) {
			if (messageAdapter != null) {
				messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
				messageAdapter.notifyDataSetChanged();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleRefresh(MessageChatRefreshEvent messageChatRefreshEvent) {
		if (listView != null&&messageAdapter!=null) {
			messageAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleRefreshChatBySyncInboundSMSEvent(RefreshChatBySyncInboundSMSEvent refreshChatBySyncInboundSMSEvent) {
		if (conversation != null && !org.apache.commons.lang.f_2.j(refreshChatBySyncInboundSMSEvent.getConversationId()) && conversation.getConversationId().equals(refreshChatBySyncInboundSMSEvent.getConversationId())) {
			if (messageAdapter != null) {
				changeListData();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleRefreshMessageListForForwardEvent(RefreshMessageListForForwardEvent refreshMessageListForForwardEvent) {
		if (conversation != null && conversation.getConversationId().equals(refreshMessageListForForwardEvent.getConversationId())) {
			changeListData();
		}

	}

	@Override
	public void handleRefreshUI(int action, Object param) {
		Message msg;
		switch (action) {
		case 289: {
			this.setTypingViewForVisible();
			Message message = new Message();
			message.what=3;
			mHandler.sendMessageDelayed(message, timeTypingEndDelayed);
			break;
		}
		case 297:
			mHandler.sendEmptyMessage(29);
			break;
		case 304:
			touchToReturnCall.setVisibility(View.GONE);
			break;
		case 292:
			if (conversation == null) {
				conversationIsNull("DTRESTCALL_TYPE_MESSAGE_CHAT_GROUP_CHANGE");
			} else {
				setTitleName();
			}
			// falls through
		case 288:
			msg = new Message();
			msg.what = 9;
			mHandler.sendMessage(msg);
			if(param != null && param instanceof DTMessage) {
				DTMessage dtMessage = (DTMessage)param;
				UnreadManager.getInstance().updateLastReadTime(conversation.getConversationId(), dtMessage.getMsgTimestamp() + 1000);
			}
			break;
		case 293:
			if (param != null) {
				spannableString = (SpannableString)param;
			} else {
				spannableString = null;
			}
			msg = new Message();
			msg.what = 17;
			mHandler.sendMessage(msg);
			break;
		case 294:
			mHandler.sendEmptyMessage(13);
			break;
		case 295:
			if (param != null) {
				DTMessage dtMessage = (DTMessage) param;
				Bundle bundle = new Bundle();
				bundle.putSerializable("Message", dtMessage);
				msg = new Message();
				msg.what = 12;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioPlayEvent(SMSAudioPlayEvent audioPlayEvent) {
		int ellapseTime = audioPlayEvent.getEllapseTime();
		String senderId = audioPlayEvent.getSenderId();
		String msgId = audioPlayEvent.getMsgId();
		DTMessage dtMessage = ChatMgr.getInstance().getMessageByIds(senderId, msgId);
		if (dtMessage != null) {
			DTSmsMmsMessage smsMmsMessage = (DTSmsMmsMessage)dtMessage;
			int remainPlayingTime = smsMmsMessage.getDurationTime() - ellapseTime;
			if (remainPlayingTime < 0) remainPlayingTime = 0;
			smsMmsMessage.setRemainPlayingTime(remainPlayingTime);
			smsMmsMessage.setWaveState(VoiceMessageWaveState.PLAY);
			refreshViewForImageOrVideoOrVoiceItem(smsMmsMessage);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioPlayHandsetPlugChangedEvent(SMSAudioPlayHandsetPlugChangedEvent audioPlayHandsetPlugChangedEvent) {
		String senderId = audioPlayHandsetPlugChangedEvent.getSenderId();
		String msgId = audioPlayHandsetPlugChangedEvent.getMsgId();
		DTMessage dtMessage = ChatMgr.getInstance().getMessageByIds(senderId, msgId);
		if (dtMessage != null) {
			refreshViewForImageOrVideoOrVoiceItem((DTSmsMmsMessage) dtMessage);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioPlayStopEvent(SMSAudioPlayStopEvent audioPlayStopEvent) {
		String senderId = audioPlayStopEvent.getSenderId();
		String msgId = audioPlayStopEvent.getMsgId();
		stopSMSVoicePlayUI(senderId, msgId);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecoderStartRecordEvent(SMSAudioRecoderStartRecordEvent smsAudioRecoderStartRecordEvent) {
		TZLog.i("MessageChatActivity", "receive SMSAudioRecoderStartRecordEvent");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderCompleteEncodeEvent(SMSAudioRecorderCompleteEncodeEvent recorderCompleteEvent) {
		if (conversation == null) {
			return;
		}
		TZLog.i("MessageChatActivity", "receive recorderCompleteEvent conversationType:" + conversation.getType() + " is group:" + conversation.isGroup());
		String filePath = recorderCompleteEvent.getFilePath();
		String conUserId = recorderCompleteEvent.getConUserId();
		// ignore a recording that belongs to another conversation
		if(conUserId != null && !conUserId.equals(conversation.getConversationUserId())) {
			return;
		}
		if (SmsAudioRecorderManager.getInstance().isDiscarded()) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			return;
		}

		DTSmsMmsMessage smsMmsMessage = null;
		if (conversation.getType() == 3 && !conversation.isGroup()) {
			smsMmsMessage = MessageUtil.newPhoneSmsVoiceMessage((GroupConversation) conversation);
		} else if (ConversationTypes.isSms(conversation.getType())) {
			smsMmsMessage = MessageUtil.newGroupSmsVoiceMessage((SmsConversation) conversation);
		}
		
		if (smsMmsMessage == null) {
			return;
		}

		File file = new File(filePath);
		if (!file.exists()) 
			return;

		long length = file.length();
		smsMmsMessage.setVoicePath(filePath);
		smsMmsMessage.setDurationTime(recorderCompleteEvent.getDurationTime());
		smsMmsMessage.setMsgTimestamp(new Date(System.currentTimeMillis()).getTime());
		smsMmsMessage.setConversationId(conversation.getConversationId());
		smsMmsMessage.setConversationUserId(conversation.getConversationId());
		smsMmsMessage.setGroupChat(conversation.isGroup());
		smsMmsMessage.setMsgState(1);
		smsMmsMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		smsMmsMessage.setBigClipId(0);
		smsMmsMessage.setBigClipSize((int) length);
		smsMmsMessage.setBigClipName("");
		smsMmsMessage.setBigClipPath(filePath);
		smsMmsMessage.setSmallClipName("");
		smsMmsMessage.setSmallClipPath("");
		smsMmsMessage.setVideoPath("");
		insertDBForSendMsg(smsMmsMessage);

		refreshViewForImageOrVideoOrVoiceItem(smsMmsMessage);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderFailedEvent(SMSAudioRecorderFailedEvent recorderFailedEvent) {
		super.dismissWaitingDialog();
		int errorCode = recorderFailedEvent.getErrorCode();
		if (errorCode == 1) {
			Toast.makeText(DTApplication.getInstance(), R.string.messages_chat_voice_error, Toast.LENGTH_LONG).show();
		}
		GaTracker.getInstance().sendRoutedEvent("sms_audio_record", "sms_audio_record_failed", null, 0L);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderTimeUpdateEvent(SMSAudioRecorderTimeUpdateEvent recorderTimeUpdateEvent) {
		int time = recorderTimeUpdateEvent.getTime();
		if (time >= 300) {
			onStopRecording(false);
			recordButton.stopRecording();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderVolumeLevelUpdateEvent(SMSAudioRecorderVolumeLevelUpdateEvent volumeLevelUpdateEvent) {
		int level = volumeLevelUpdateEvent.getLevel();
		recordButton.showVolumeShadow(level);
	}
}
