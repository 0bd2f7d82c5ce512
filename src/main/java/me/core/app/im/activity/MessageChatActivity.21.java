package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import chattype.ConversationTypes;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.ChatBackgroundManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.core.app.im.util.BackGroundImageDownloaderItem;
import me.core.app.im.util.BackGroundImageDownloaderManager;
import me.core.app.im.util.BindType;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForPresence;
import me.core.app.im.util.UserIdentityCheckUtils;
import me.core.app.im.view.ConversationMemberSelectView;
import me.core.app.im.view.pulltorefresh.PullToRefreshListView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.AssertUtil;
import me.syvovik.app.im.util.DTTimer;
import pullrefresh.PullRefresh;

/**
 *聊天页面。
 */
public class MessageChatActivity extends DTActivity implements EventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    public static int EDIT = 1;
    @SuppressLint("HandlerLeak")
    public Handler mHandler;
    private Resources res;
    private ListView listView;
    private MessageChatListAdapter messageAdapter;
    private Activity activity;
    private TextView chat_title;
    private Conversation conversation;
    private TextView chat_status;
    //聊天框上方标志未知联系人布局
    private RelativeLayout unknownLayout;
    private RelativeLayout blockInfoLayout;
    //聊天界面屏蔽和未知的联系人容器
    private LinearLayout unknownLayoutContainer;
    private LinearLayout blockInfoLayoutContainer;
    private RelativeLayout m_rl_sendmessage;
    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;
    private DTActivity mActivity;
    //是否是要编辑转发或删除
    private int edit_forward = 0;
    private DTTimer mTimer;
    private long startTime;
    private int curMessageSqlId;
    private ConversationMemberSelectView mConMemView;//群成员选择界面
    ViewGroup mContainer;

    TextView editForward;
    TextView editDelete;

    private PullToRefreshListView mPullToRefreshListView;
    float previousFloatSize;
    private PrivatePhoneItemOfMine item;
    private int mLastScrolledItem;
    private boolean mIsScrolled;

    private float mTranslationX;


    @Override
    public void onVoicePlayerStoped(String playedMsgId, String hashCode) {
        // A recalled message is skipped before lookup, so no wave state is written to a message
        // that was withdrawn.
        if (isMessageRecalled(hashCode, playedMsgId)) {//先判断信息是不是被撤回
            return;
        }
        DtVoiceMessage voiceMessage = (DtVoiceMessage) ChatMgr.getInstance().getMessageByIds(hashCode, playedMsgId);
        if (voiceMessage != null) {
            TZLog.i("MessageChatActivity", String.format("onVoicePlayerStoped msgId(%s) senderId(%s)", playedMsgId, hashCode));
            voiceMessage.setVoiceMessageWaveState(VoiceMessageWaveState.STOP);
            refreshViewForImageOrVideoOrVoiceItem(voiceMessage);
        }
    }

    public void refreshOfferItemLayoutForTimer() {
        if (mTimer == null) {
            // The timer is created once and repeats. Every 30000 ms it posts message 20 to
            // mHandler; later calls do nothing while it exists.
            mTimer = new DTTimer(30000, true, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    mHandler.sendEmptyMessage(20);
                }
            });
            mTimer.start();
        }
    }

    /**
     * 每次刷新对应的消息内容
     */
    public void refreshViewForImageOrVideoOrVoiceItem(DTMessage dtMessage) {

        int i = messageAdapter.indexOfMessage(dtMessage.getSenderId(), dtMessage
                .getMsgId());

        if (i > -1) {
            int visiblePosition = listView.getFirstVisiblePosition();
            // getChildAt takes a position relative to the first visible row. For example, adapter
            // index 12 with first visible 10 gives child 2. A row that is off screen returns null
            // and is left to be bound when it scrolls in.
            View view = listView.getChildAt(i - visiblePosition);

            if (view != null) {
                messageAdapter.dispatchBindView(view, dtMessage, null, i);
            }

            // In edit mode, forward and delete are usable only while at least one message is
            // selected; otherwise they are disabled and dimmed to 0.2 alpha.
            if (edit_forward == EDIT) {
                if (messageAdapter.getSelectedCount() > 0) {
                    editForward.setEnabled(true);
                    editDelete.setEnabled(true);
                    editForward.setAlpha(1.0f);
                    editDelete.setAlpha(1.0f);
                } else {
                    editForward.setEnabled(false);
                    editDelete.setEnabled(false);
                    editForward.setAlpha(0.2f);
                    editDelete.setAlpha(0.2f);
                }
            }

        }
    }

    public void registerSensorListener() {
        // The listener field doubles as the registered flag, so repeated calls register only once.
        if (this.mSensorEventListener != null) {
            return;
        }

        if (this.mSensorManager == null) {
            this.mSensorManager = (SensorManager) this.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }

        final Sensor proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        this.mSensorEventListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor arg0, int arg1) {

            }

            public void onSensorChanged(SensorEvent event) {
                // The proximity switch is skipped when a wired headset is in or the user has fixed
                // the route to the earpiece, so those choices are never overridden.
                if ((!DTAudioUtility.isWiredHeadsetOn()) &&
                        !(VoiceMessageAudioRouteSetting.getInstance().getAudioRoute() == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) ) {
                    // A reading at or above the sensor's maximum range means nothing is near the
                    // phone, so playback goes to the speaker; anything closer switches the speaker
                    // off, so audio plays through the earpiece.
                    if (event.values[0] >= proximitySensor.getMaximumRange()) {
                        boolean opened = DTAudioUtility.isSpeakerOpened();

                        if (!opened) {
                            // The sensor-changed flag is set before the speaker opens.
                            MessageChatActivity.setIsSensorChanged(MessageChatActivity.this,true);
                            TZLog.i("MessageChatActivity", "onSensorChanged openSpeaker");
                            DTAudioUtility.openSpeaker();
                        }
                    } else {
                        boolean opened = DTAudioUtility.isSpeakerOpened();

                        if (opened) {
                            TZLog.i("MessageChatActivity", "onSensorChanged closeSpeaker");
                            DTAudioUtility.closeSpeaker();
                        }
                    }
                }
            }
        };

        mSensorManager.registerListener(this.mSensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    public void sendFirstMsgWarnWhenUnbind(String num) {
        // The warning is posted only when the account is unbound, the identity type is 2 and this
        // number has not had a first message yet.
        if (AccountManager2.getInstance().getSendCount() == BindType.UNBIND && UserIdentityCheckUtils.getUserIdentityType() == 2 && isSendFirstMsgWhenUnbind(num)) {
            mHandler.sendEmptyMessage(32);
        }
    }

    public void setBlockLayout() {
        if (conversation != null) {
            TZLog.d("MessageChatActivity", "setBlockLayout " + conversation.getConversationUserId());
            // Only type 0 conversations get the block banner. The banner is always attached, and
            // its visibility alone reflects the block state.
            if (conversation.getType() == 0) {
                if (blockInfoLayoutContainer == null) {
                    blockInfoLayoutContainer = (LinearLayout) mActivity.findViewById(R.id.chat_blockinfo_layout_container);
                }

                // The block layout is inflated once and reused, so clearing the container first
                // detaches it from any earlier call; adding a view that still has a parent would
                // throw.
                blockInfoLayoutContainer.removeAllViews();

                //inflate block container
                if (blockInfoLayout == null) {
                    blockInfoLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.messages_chat_block_layout, null);
                }

                long contatUserId = ToolsForAll.parseLong(conversation.getConversationUserId());

                //set text and listener
                if (blockInfoLayout != null) {
                    String blockDisplayName = BlockListManager.getInstance().getBlockUserDisplayName(contatUserId);
                    String lockerHint = getString(R.string.messages_chat_block_hint, blockDisplayName);

                    TextView tv = (TextView) blockInfoLayout.findViewById(R.id.chat_block_text);

                    if (tv != null) {
                        tv.setText(lockerHint);
                    }

                    blockInfoLayout.setOnClickListener(this);
                }

                //add block container
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                blockInfoLayoutContainer.addView(blockInfoLayout, params);

                if (BlockListManager.getInstance().isBlocked(contatUserId)) {
                    TZLog.d("MessageChatActivity", " is block user");

                    if (blockInfoLayoutContainer != null) {
                        blockInfoLayoutContainer.setVisibility(View.VISIBLE);
                    }

                } else {
                    TZLog.d("MessageChatActivity", " is not block user");

                    if (blockInfoLayoutContainer != null) {
                        blockInfoLayoutContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The background source is picked in this order: the conversation's reserved string, then the
     * account download URL, then the conversation extra text, then "". The unbraced nested if/else
     * binds only to the outer if, so a non-empty reserved string is kept as is.
     */
    public void setChatSetting() {
        String str1 = conversation.getReservedString();
        String str2 = conversation.getExtraText();
        String str3 = AccountManager2.getInstance().getDownloadUrl();
        if (str1 == null || str1.isEmpty())
            if (str3 != null && !str3.isEmpty())
                str1 = str3;
            else if (str2 != null && !str2.isEmpty())
                str1 = str2;
            else
                str1 = "";
        // A value starting with "http" (which also matches https) is fetched asynchronously. The
        // background is cleared now so the old image does not show while the new one downloads.
        if (str1.startsWith("http")) {
            setBackground(null);
            BackGroundImageDownloaderItem downloaderItem = new BackGroundImageDownloaderItem();
            downloaderItem.setConUserId(this.conversation.getConversationUserId());
            downloaderItem.setImageUrl(str1);
            BackGroundImageDownloaderManager.getInstance().downloadBackgroundImage(downloaderItem);
        } else if (!"".equals(str1)) {
            Bitmap bitmap = BitmapFactory
                    .decodeFile(str1);
            // The decoded file is rotated by the image's stored orientation before use. The null
            // check follows the rotation, so it covers both a failed decode and a failed rotation.
            bitmap = ToolsForImage.rotateBitmapByDegree(bitmap, ToolsForImage.getBitmapDegree(str1));
            if (bitmap != null) {
                Drawable preDrawable = getBackground();
                // The previous bitmap is recycled before the new drawable replaces it, so repeated
                // calls do not keep old backgrounds in memory.
                if (preDrawable instanceof BitmapDrawable) {
                    Bitmap preBtm = ((BitmapDrawable) preDrawable).getBitmap();
                    if (preBtm != null && !preBtm.isRecycled()) {
                        preBtm.recycle();
                    }
                }
                Drawable drawable = new BitmapDrawable(this.res, bitmap);
                this.setBackground(drawable);
            } else {
                setBackground(null);
            }
        } else {
            setBackground(null);
        }
        float f1 = conversation.getReservedFloat();
        long l1 = conversation.getSavedTime();
        long l2 = AccountManager2.getInstance().getFontSizeTime();
        // The conversation's own size applies unless it is unset (0) or the global font size was
        // changed after this conversation was saved. In either case the account value from
        // getSpeed is used.
        if ((f1 == 0.0F) || (l2 > l1))
            f1 = AccountManager2.getInstance().getSpeed();
        // Only the middle and large sizes are accepted; any other value, including an unexpected
        // stored float, falls back to the normal size.
        if (f1 == ChatBackgroundManager.textSizeMiddle)
            ChatMgr.textSize = f1;
        else if (f1 == ChatBackgroundManager.textSizeLarge)
            ChatMgr.textSize = f1;
        else
            ChatMgr.textSize = ChatBackgroundManager.textSizeNormal;
    }

    public void setDeleteLayout() {

        if (conversation != null) {
            TZLog.d("MessageChatActivity", "setDeleteLayout " + conversation.getConversationUserId());
            if (conversation.getType() == 0) {//设置联系人标志
                long id = 0;

                // A non-numeric conversation user id leaves the layout unchanged.
                try {
                    id = Long.parseLong(conversation.getConversationUserId());
                } catch (NumberFormatException e) {
                    return;
                }

                if ((UnknownUserManager.getInstance().isDeleteMaster(id))) {
                    if (unknownLayoutContainer != null) {
                        unknownLayoutContainer.setVisibility(View.GONE);
                    }

                } else {
                    TZLog.d("MessageChatActivity", " isDeleteMaster slave ");
                }
            }
        }
    }

/*
==========================================================================
下面为聊天界面的一些监听，用于响应功能的实现。
===========================================================================
 */

    /**
     * 设置下拉刷新、列表适配器和列表触摸的监听
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setListener() {

        // Pull-to-refresh is wired only while ChatUtil reports older messages remaining.
        if (ChatUtil.remainingCount > 0) {
            mPullToRefreshListView.setOnRefreshListener(new PullRefresh.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // In orientation 0 with a non-empty list, handler message 0 is sent unless the
                    // oldest loaded message has type 1048589. In that case, or when the list is
                    // empty, more messages are loaded directly.
                    if (MessageChatActivity.getCurrentOrientation(MessageChatActivity.this) == 0) {
                        if (MessageChatActivity.getMessageAdapter(MessageChatActivity.this).getCount() > 0) {
                            TZLog.i("MessageChatActivity", "mPullToRefreshListView OnRefreshListener");

                            DTMessage dtMessage = (DTMessage) MessageChatActivity.getMessageAdapter(MessageChatActivity.this).getItem(0);
                            if (dtMessage != null && dtMessage.getMsgType() != 1048589) {
                                MessageChatActivity.getChatHandler(MessageChatActivity.this).sendEmptyMessage(0);
                                TZLog.i("MessageChatActivity", "mPullToRefreshListView OnRefreshListener send empty message");
                            } else {
                                MessageChatActivity.invokeLoadMoreMessages(MessageChatActivity.this, false);
                            }
                        } else {
                            MessageChatActivity.invokeLoadMoreMessages(MessageChatActivity.this, false);
                        }
                    } else {
                        MessageChatActivity.getChatHandler(MessageChatActivity.this).sendEmptyMessage(0);
                    }
                }
            });
        }

        // The adapter is built once. When opened at a given message id, its position is stored for
        // scrolling; an id that is not found scrolls to item 3 instead.
        if (messageAdapter == null) {
            messageAdapter = new MessageChatListAdapter(this, ChatMgr.getInstance().getSortedMessages(), curMessageSqlId);
            TZLog.i("MessageChatActivity", "adapter's size is " + messageAdapter.getCount());
            listView.setAdapter(messageAdapter);
            if (this.curMessageSqlId > 0) {
                String msgId = String.valueOf(curMessageSqlId);
                int flag = ChatMgr.getInstance().getMessagePosition(msgId);
                mIsScrolled = true;
                if (flag == -1) {
                    this.mLastScrolledItem = 3;
                } else {
                    this.mLastScrolledItem = flag;
                }
                TZLog.i("MessageChatActivity", "redmsg position:" + flag);
            }
        }
        // Visible rows are rebound only when the text size differs from the one used last time,
        // and the new size is then remembered.
        if (this.previousFloatSize != ChatMgr.textSize) {
            refreshVisibleItem();

            previousFloatSize = ChatMgr.textSize;
        }

        restorePositionInListView();
        //去除键盘
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MessageChatActivity.getGd(MessageChatActivity.this).onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MessageChatActivity.triggerHideKeyboard(MessageChatActivity.this);
                    MessageChatActivity.triggerHideBottomMenu(MessageChatActivity.this);
                    MessageChatActivity.triggerExitSearchMode(MessageChatActivity.this);
                }
                // On release, the keyboard and bottom menu are hidden only if the touch ended more
                // than 15 dp above the list bottom. At density 3, SPACE is 45 px, so on a list
                // 1800 px high a release at y 1780 (20 px from the bottom) keeps them.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int y = (int) event.getY();
                    int height = MessageChatActivity.getListView(MessageChatActivity.this).getHeight();
                    int bottomSpace = height - y;
                    int SPACE = (int) (MessageChatActivity.getRes(MessageChatActivity.this).getDisplayMetrics().density * 15.0F);

                    if (!MessageChatActivity.isAddSpan(MessageChatActivity.this) && bottomSpace > SPACE) {
                        hideSoftInputFromWindow(true);
                        MessageChatActivity.triggerHideBottomMenu(MessageChatActivity.this);
                    }
                    // The add-span flag is cleared on every release, so it only suppresses hiding
                    // for the one touch that set it.
                    MessageChatActivity.setAddSpan(MessageChatActivity.this, false);
                }
                // Returning false lets the list still scroll and deliver item clicks after this
                // handler runs.
                return false;
            }
        });

        setBtnEnabled();


    }

    /**
     * at群成员的监听
     */
    public void setMemViewListener() {
        mConMemView.setOnMemberSelecteListener(new ConversationMemberSelectView.MemberSelectListener() {
            @Override
            public void onMemberSelected(String displayName, String userId) {
                String atMsg = displayName + " ";
                MessageChatActivity.callAtMember(MessageChatActivity.this, atMsg, userId);
                // The member picker is removed and its reference cleared after both a selection
                // and a cancel, so the next @ creates a fresh one.
                if (mContainer.getChildCount() > 0) {
                    mContainer.removeView(MessageChatActivity.getConMemView(MessageChatActivity.this));
                }
                MessageChatActivity.setConMemView(MessageChatActivity.this,null);
            }

            @Override
            public void onCancel() {
                // On cancel, message 27 is posted 300 ms later rather than handled at once.
                MessageChatActivity.this.mHandler.sendEmptyMessageDelayed(27, 300);
                if (mContainer.getChildCount() > 0) {
                    mContainer.removeView(MessageChatActivity.getConMemView(MessageChatActivity.this));
                }
                MessageChatActivity.setConMemView(MessageChatActivity.this,null);
            }
        });
    }

    /**
     *
     * 设置聊天对象的在线状态的方法
     */
    public void setServerStatusForFacebook() {
        TZLog.i("MessageChatActivity", "setServerStatusForFacebook is called");
        // The unknown-contact layout is initialized lazily before its container is hidden.
        if (unknownLayout == null) {
            initUnknowLayout();
        }

        if (conversation.getType() == 1) {
            chat_status.setText("");
            chat_status.setVisibility(View.GONE);
            unknownLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 将当前的对话的状态设置上去
     */
    public void setStatus() {
        AssertUtil.checkNotNull("conversation should not be null", conversation);

        if (conversation != null) {
            if (!AppConnectionManager.getInstance().isLoggedIn() && !AppConnectionManager.getInstance().isConnecting()) {
                String str = getString(R.string.dialog_disconnected_disconnected);

                this.chat_status.setVisibility(View.GONE);
                this.chat_title.setText(str);
            } else {
                if (conversation.getType() == 0) {
                    this.chat_status.setVisibility(View.VISIBLE);

                    // For a one-to-one chat, presence text is written only when there is no call
                    // with this user; during a call the status line is left untouched.
                    DTCall call = CallManager.getInstance().findCallByNumber(conversation.getConversationUserId());
                    if (call == null) {
                        String status = ToolsForPresence.GetStatusForElraniaChat(this.conversation);

                        if (status != null) {
                            // An empty status hides the line, but the text is still set, so the
                            // next visible state does not show stale text.
                            if (status.isEmpty()) {
                                this.chat_status.setVisibility(View.GONE);
                            }

                            this.chat_status.setText(status);
                        }
                    }
                } else if (conversation.getType() == 3) {
                    DTCall currentCall = getCurrentCall();
                    // A connected call with this number shows elapsed time, e.g. 65000 ms becomes
                    // 65 seconds before formatting. It returns early, so the translation and guide
                    // steps below are skipped.
                    if (currentCall != null && !conversation.isGroup() && ((GroupConversation)conversation).getPhoneNumbers().get(0).equals(currentCall.getCallingPhoneNumber())
                            && currentCall.isCallConnected()) {
                        String strCall = getString(R.string.messages_chat_incall);
                        if (currentCall.getCallDurationMs() >= 0) {
                            String conntime = DtUtil.secondsToCallTimeFormat((int) (currentCall.getCallDurationMs() / 1000));
                            chat_status.setText(String.format(strCall, conntime));
                        }else{
                            chat_status.setText("");
                        }
                        return;
                    } else {
                        this.chat_status.setVisibility(View.VISIBLE);
                        String status = ToolsForPresence.getStatusForPSTNChat(this.conversation);
                        if (status != null) {
                            if (status.isEmpty()) {
                                this.chat_status.setVisibility(View.GONE);
                            }
                            this.chat_status.setText(status);
                        } else {
                            this.chat_status.setVisibility(View.GONE);
                        }
                    }
                } else if (ConversationTypes.isGroupChatType(conversation.getType())) {
                    this.chat_status.setVisibility(View.VISIBLE);
                    String str = ToolsForPresence.getStatusForPSTNGroupChat(this.conversation);
                    if (str != null) {
                        if (str.isEmpty()) {
                            this.chat_status.setVisibility(View.GONE);
                        }
                        this.chat_status.setText(str);
                    } else {
                        this.chat_status.setVisibility(View.GONE);
                    }
                }

                // Edit mode shifts the status by mTranslationX. Otherwise the shift is reset to 0
                // so it does not remain after leaving edit mode.
                if (this.edit_forward != 0 && this.chat_status.getVisibility() == View.VISIBLE) {
                    this.chat_status.setTranslationX(mTranslationX);
                } else {
                    this.chat_status.setTranslationX(0);
                }

                // For the first 3000 ms after startTime, when the guide is enabled, the status
                // line is forced visible. A tap hint replaces the text only for conversations
                // whose valid value is 0.
                if (System.currentTimeMillis() - startTime < 3000 && DTApplication.getInstance().needShowChatGuide()) {

                    this.chat_status.setVisibility(View.VISIBLE);

                    if (conversation.getValid() == 0) {
                        if (conversation.isGroup()) {
                            chat_status.setText(R.string.chat_tap_group_info);
                        } else {
                            chat_status.setText(R.string.chat_tap_contact_info);
                        }
                    }
                }

                return;
            }
        } else {
            conversationIsNull("setStatus");

        }
    }

    public void setStatusForConnectRefresh(String noConnet) {
        // Only an empty, non-null string triggers a full status refresh; null goes on to the
        // connection check.
        if (noConnet != null && noConnet.isEmpty()) {
            setStatus();
        } else if (!AppConnectionManager.getInstance().isLoggedIn() && AppConnectionManager.getInstance().isDisconnectedOrFailed()) {
            this.chat_status.setVisibility(View.GONE);
            this.chat_title.setText(noConnet);
        } else {
            setTitleName();
        }
    }

    public void setTitleName() {
            String titleName = ToolsForMessage.GetTitleNameForChat(conversation);//获取对象的名字

            if (titleName != null) {
                chat_title.setText(titleName);
            } else {
                chat_title.setText(getString(R.string.unknown));
            }

            setStatus();

            if (conversation.getType() == 1) {
                setServerStatusForFacebook();
            }
        // Type 4 is handled after setStatus so that hiding the status line, input bar and
        // unknown-contact hint overrides whatever setStatus showed.
        if (conversation.getType() == 4) {
            chat_status.setVisibility(View.GONE);

            // 隐藏输入框
            if (m_rl_sendmessage != null)
                m_rl_sendmessage.setVisibility(View.GONE);
            // 隐藏头部是否可以发消息的提示
            if (unknownLayout != null) {
                unknownLayoutContainer.setVisibility(View.GONE);
            }
        }

    }


}
