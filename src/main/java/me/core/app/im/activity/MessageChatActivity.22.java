package me.core.app.im.activity;

import app.analytics2.GifEventTracker;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.conversation.Conversation;
import follow.FollowListManager;
import app.gif.FavoriteGifManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.event.SMSAudioRecorderBeginEncodeEvent;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.FavoriteMessageManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.widget.BottomMenuLayout;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener,
		PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {

	private static int BOTTOM_TOOL_STATUS_DEFAULT = 0;

	private Activity activity;
	private Conversation conversation;

	private LinearLayout unknownTextLayout;	
	private TextView unknownText;
	private TextView unknownAddText;

	private Button facebookRetryBtn = null;
	private TextView facebookServerText = null;

	private LinearLayout unknownLayoutContainer = null;
	private RelativeLayout unknownLayout = null;
	private boolean conversationUserIsKnown = true;

	
	private ListView listView;
	private MessageChatListAdapter messageAdapter;		

	private String curConId;
	private EditText edit;

	private int edit_forward = 0;

	private DTTimer mTimer;

	private AnimationDrawable animationDrawable;


	private SensorManager mSensorManager;
	private SensorEventListener mSensorEventListener;

	private BottomMenuLayout bottomMenuLayout;
	private int addStatus = BOTTOM_TOOL_STATUS_DEFAULT;   //展示bottom_tool还是隐藏


	private PrivatePhoneItemOfMine item;

	@SuppressLint("HandlerLeak")
	public Handler mHandler;

	
	private boolean mIsSensorChanged;

	public void setUnKnownNum(){
		if (conversation != null) {
			TZLog.i("MessageChatActivity", "setUnKnowNum is called-conversation id: " + conversation.getConversationUserId());
			if (conversation.getType() == 0) {
				if (unknownLayout == null) {
					initUnknowLayout();
				}

				try {
					conversationUserIsKnown = ContactNameCache.getInstance().containsName(Long.parseLong(conversation.getConversationUserId()));
				}catch (NumberFormatException e) {

				}
				if(conversationUserIsKnown){
					if(unknownLayoutContainer!=null)
					{
						unknownLayoutContainer.setVisibility(View.GONE);
					}
				}else{
					if(isShowUnknownAndFollowerLayout()) {
						unknownTextLayout.setVisibility(View.VISIBLE);
						facebookServerText.setVisibility(View.GONE);
						facebookRetryBtn.setVisibility(View.GONE);
						unknownLayoutContainer.setVisibility(View.VISIBLE);

						int unknown = conversation.getUnknownMsgCount();
						String userTitle = conversation!=null&&!conversation.isGroup()?ToolsForMessage.GetTitleNameForChat(conversation):"";
						if (FollowListManager.getInstance().isFollowedByPush(conversation)) {
							unknownText.setText(getString(R.string.add_follow_title,userTitle));
							unknownAddText.setText(getString(R.string.add_follow_message));
						} else {
							String tempText = unknown >= 5? String.format(getString(R.string.messages_chat_unknown_hint), unknown) : String.format(getString(R.string.messages_chat_unknown_hint_num), unknown >= 0 ? unknown : 0);
							unknownText.setText(tempText);
							unknownAddText.setText(getString(R.string.messages_chat_unknown_hint_add_friend));
						}
						
						unknownAddText.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								long userId = 0;
								if(MessageChatActivity.getConversation(MessageChatActivity.this) != null && !MessageChatActivity.getConversation(MessageChatActivity.this).isGroup()) {
									try {
									userId = Long.valueOf(MessageChatActivity.getConversation(MessageChatActivity.this).getConversationUserId());
									}catch(NumberFormatException e){
										TZLog.e("MessageChatActivity", "setUnKnownNum err : " + e.getMessage());
									}
								}
								if (userId > 0) {
									if (MessageChatActivity.getConversation(MessageChatActivity.this).getType() == 0) {
										// check whether this page is for an unblocked conversation first
										if(BlockListManager.showUnblockConfirm(MessageChatActivity.getActivity(MessageChatActivity.this), userId)){
											return;
										}

										if (me.core.app.im.manager.ContactManager.showUnknownTlakWarning(MessageChatActivity.getActivity(MessageChatActivity.this), userId)) {
											return;
										}
									}

									DTFollowerInfo follow = FollowListManager.getInstance().findFollower(userId);
								    if (follow != null) {
										DTUserItem buddy = new DTUserItem(userId, follow.elraniaID, follow.displayName);
										InviteFriendUtil.setupBuddyPair2(buddy);
										return;
									}
									InviteFriendUtil.openInviteElraniaUser(MessageChatActivity.getActivity(MessageChatActivity.this), userId, false);
								}
							}
						});

						if (unknown <= 0) {
							edit.setEnabled(false);
							setCallEnabledFalse();
							setSendEnabledFalse();
						}
					} else {
						this.unknownLayoutContainer.setVisibility(View.GONE);
					}
				}
			}
		}			
	}


	public void setUnloadNum() {
		TZLog.d("MessageChatActivity", "setUnloadNum");
		if (edit_forward == 0) {
			int dd = ChatUtil.remainingCount;
			if(dd > 0){
				Integer unreadCount = UnreadManager.getInstance().getUnreadNum(curConId);
				messageAdapter.updateUnloadCount(dd, unreadCount);
				DTMessage msg = (DTMessage) messageAdapter.getItem(0);
				if(msg != null && msg.getMsgType() == 1048590) {
					messageAdapter.notifyDataSetChanged();
					return;
				}else if(listView.getFirstVisiblePosition() == 0){
			   		View v =listView.getChildAt(0);
					messageAdapter.getView(0, v,listView);
				 }
			}
		}
	}

	public boolean showNetWorkNoData(){
		if(!DTApplication.getInstance().getNetworkMonitor().isNetworkAvailable()) {
			DialogUtil.ShowDialogForNetworkNoData(this);
			return false;
		}
		return true;
	}

	private boolean isDealDelayInputAction;
	private boolean isDealDelayToolsPopLayoutAction;
	public void showSurpriseRightPop() {
		if (!isCanShowRightSurprise()) {
			return;
		}

		initRightPopupWindow();

		if (isShowKeyboard()) {
			hideKeyboard();
			if(!isDealDelayInputAction) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MessageChatActivity.callReallyShowRightPopupWindow(MessageChatActivity.this);
						MessageChatActivity.setDealDelayInputAction(MessageChatActivity.this, false);
					}
				},800);
				isDealDelayInputAction = true;
			}

		}else{
			if (bottomMenuLayout.getVisibility() != View.VISIBLE) {
				reallyShowRightPopupWindow();
			}else{
				if (addStatus != BOTTOM_TOOL_STATUS_DEFAULT) {
					onAddMoreBtnClick();
				}
				if(!isDealDelayToolsPopLayoutAction) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MessageChatActivity.callReallyShowRightPopupWindow(MessageChatActivity.this);
							MessageChatActivity.setDealDelayToolsPopLayoutAction(MessageChatActivity.this, false);
						}
					},800);
					isDealDelayToolsPopLayoutAction = true;
				}
			}
		}

	}


	public void startAnimationForCall(ImageView imageView,boolean isCome) {
		if (isCome) {
			imageView.setBackgroundResource(R.drawable.anim_calling_w);
		}else {
			imageView.setBackgroundResource(R.drawable.anim_calling_b);
		}
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		this.animationDrawable = animationDrawable;
		Message msg = new Message();
		msg.what = 7;
		mHandler.sendMessage(msg);
	}

	public void stopSMSVoicePlayUI(String senderId, String msgId) {
		DTSmsMmsMessage smsMmsMessage = (DTSmsMmsMessage) ChatMgr.getInstance()
				.getMessageByIds(senderId, msgId);

		if(smsMmsMessage != null) {
			TZLog.i("MessageChatActivity", "stopSMSVoicePlayUI senderId:" + senderId + " msgId:" + msgId);
			smsMmsMessage.setWaveState(VoiceMessageWaveState.STOP);
			smsMmsMessage.setRemainPlayingTime(0);
			refreshViewForImageOrVideoOrVoiceItem(smsMmsMessage);
		}
	}



	public void onPresenceChanged(long memberId) {
	}

	@Override
	public void onUserStartListeing(String userDevId) {

	}

	@Override
	public void onMultipleUsersStartListeing(int channel) {

	}

	@Override
	public void onUserEndListeing() {

	}

	@Override
	public void onPttRecordingStart() {

	}

	@Override
	public void onPttRecordingTimeUpdate(int timeElapsed) {

	}

	@Override
	public void onChatDataSetChanged() {

	}

	public void stopTimeTask() {
		if (mTimer != null) {
			mTimer.stopTimer();
			mTimer = null;
		}
	}

	public void unregisterSensorListener() {
		if (mSensorManager != null && mSensorEventListener != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
			mSensorEventListener = null;
		}
		mIsSensorChanged = false;
	}


	public class DeleteFileTask implements Runnable {
		public String filePath;

		public DeleteFileTask(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public void run() {
			FileUtil.delete(filePath);
		}
	}

	public class EmptyClickableSpan extends ClickableSpan {
		public EmptyClickableSpan() {
		}

		@Override
		public void onClick(View widget) {

		}
	}

	public class ChatScrollListener implements AbsListView.OnScrollListener {

		public ChatScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// count down the new-message badge as unread messages scroll into view
			if(MessageChatActivity.getNewChatUnreadView(MessageChatActivity.this).getVisibility() == View.VISIBLE) {
				totalItemCount = MessageChatActivity.getMessageAdapter(MessageChatActivity.this).getMessageCount();
				int unreadCount = MessageChatActivity.getNewChatUnreadCount(MessageChatActivity.this);
				if((firstVisibleItem + visibleItemCount + unreadCount - 1) >= totalItemCount){
					MessageChatActivity.setNewChatUnreadCount(MessageChatActivity.this, unreadCount - 1);
					MessageChatActivity.getChatUnreadMessageList(MessageChatActivity.this).poll();
					if (MessageChatActivity.getNewChatUnreadCount(MessageChatActivity.this) <= 0) {
						MessageChatActivity.setNewChatUnreadCount(MessageChatActivity.this, 0);
						MessageChatActivity.getNewChatUnreadView(MessageChatActivity.this).setVisibility(View.GONE);
					}
					MessageChatActivity.getNewChatUnreadView(MessageChatActivity.this).setText(String.valueOf(MessageChatActivity.getNewChatUnreadCount(MessageChatActivity.this)));
				}
			}

			if(MessageChatActivity.getCurMessageSqlId(MessageChatActivity.this) >= 0 && MessageChatActivity.getEditForward(MessageChatActivity.this) == 0){
				int endPosition = MessageChatActivity.getListView(MessageChatActivity.this).getLastVisiblePosition();
				int lastIndex = endPosition + 1;
				if (lastIndex == totalItemCount && !MessageChatActivity.isLoadMoreAfter(MessageChatActivity.this) && totalItemCount > 0) {
					DTMessage lastItem = (DTMessage) MessageChatActivity.getMessageAdapter(MessageChatActivity.this).getItem(endPosition);
					if(lastItem.getMsgSqlId() < ChatUtil.countMessages(lastItem.getConversationId())) {
						MessageChatActivity.setLoadMoreAfter(MessageChatActivity.this, true);
						MessageChatActivity.invokeLoadMoreMessages(MessageChatActivity.this, false);
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				MessageChatActivity.setIsScrolled(MessageChatActivity.this, true);
				MessageChatActivity.setLastScrolledItem(MessageChatActivity.this, view.getFirstVisiblePosition());
				if( view.getChildAt(0) != null ){
					MessageChatActivity.setLastScrolledItemToTop(MessageChatActivity.this, view.getChildAt(0).getTop());
				}

				int lastIndex = MessageChatActivity.getListView(MessageChatActivity.this).getLastVisiblePosition();
				ListView lv = MessageChatActivity.getListView(MessageChatActivity.this);
				View current = lv.getChildAt(lastIndex - lv.getFirstVisiblePosition());
				if (current != null) {
					boolean lastItemFullyVisible = MessageChatActivity.getListView(MessageChatActivity.this).getHeight() >= current.getBottom();
					if (lastIndex == MessageChatActivity.getListView(MessageChatActivity.this).getCount() - 1 && lastItemFullyVisible) {
						if(MessageChatActivity.getNewChatUnreadCount(MessageChatActivity.this) > 0) {
							MessageChatActivity.getListView(MessageChatActivity.this).setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							MessageChatActivity.getMessageAdapter(MessageChatActivity.this).setEnabled(false);
							MessageChatActivity.getMessageAdapter(MessageChatActivity.this).notifyDataSetChanged();
						} else {
							MessageChatActivity.getListView(MessageChatActivity.this).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						}
					}
				}
			}
		}
	}

	private boolean canSendSMSWhenNotBind() {
		return true;
	}

	private void onClickForMenuFavorite(DTMessage msg, Activity activity) {
		if (msg != null && msg.getMsgType() != 1048602 && msg.getMsgType() != 1048601) {
			if (msg.getMsgType() == 2 || msg.getMsgType() == 17 || msg.getMsgType() == 91) {
				DtSharingContentMessage message = (DtSharingContentMessage) msg;
				if (message.isGif()) {
					FavoriteGifManager.instance.addFavoriteGif(message.getGifId(), message.getBigClipPath(), new Function1<Boolean, Unit>() {
						@Override
						public Unit invoke(Boolean aBoolean) {
							return null;
						}
					});
					GifEventTracker.instance.trackFavoriteFromChat(message.getGifId());
				} else {
					FavoriteMessageManager.getInstance().addFavorite(msg);
				}
			} else {
				FavoriteMessageManager.getInstance().addFavorite(msg);
			}
			showFavoriteAddedDialog(activity);
		}
	}

	private void precacheNative(){}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderBeginEncodeEvent(SMSAudioRecorderBeginEncodeEvent event) {
	}

	private void showOfferBanner() {
	}
}
