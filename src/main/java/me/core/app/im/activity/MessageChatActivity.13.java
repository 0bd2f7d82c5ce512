package me.core.app.im.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.MessageFactory;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.PingYinUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.MessageChatInterceptAbsLayout;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.search.GifSearchLayout;
import me.elrania.app.expression.widget.BottomMenuLayout;
import me.elrania.app.expression.widget.expressionmenu.MenuActionListener;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import conversationtype.ConversationTypes;
import emoji.EmojiFormatter;
import function.Callback;
import app.conversation.Conversation;
import multimedia.MultiMediaClickListener;

public class MessageChatActivity extends DTActivity
		implements EventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {

	private HashMap<String, String> mAtMap = new HashMap<String, String>();

	private MessageChatInterceptAbsLayout interceptAbsLayout;
	
	/** Header Back Button: **/
	private LinearLayout back;
	/** Header Title: **/
	private TextView chat_title;
	/** Header Call Button: **/
	private ImageView mTopCall;
	AnimationDrawable mTopCallAnimDrawable;

	/** Messages List: **/
	private ListView listView;
	private MessageChatListAdapter messageAdapter;
	private boolean isTalkChat;

	/** Hint: Message Typing **/
	private TextView typingView;

	private TextView sendStrNotifyBtn;
	private FrameLayout sendLayout;

	/** Footer Components: **/
	private EditText edit;
	private String lastInputText;
	private String tempInputText;
	private int mStart;
	private int mCount;
	private int mBefore;
	private ImageView sendBtn;
	private RecordButton recordButton;
	private ImageView addMoreBtn;
	private ImageView addEmojiBtn;
	// Gif search
	private GifSearchLayout gifSearchLayout;
	private TextWatcher gifSearchTextWatcher;
	private TextWatcher normalInputTextWatcher;
	private BottomMenuLayout bottomMenuLayout;

	/** Activity: **/
	private Activity activity;

	private TextView tvNewChatUnread; //New unread chat tip

	private int lastCallState;

	private String curConId;

	private int editSelectionStart = -1;
	private SpannableString spannableString = null;

	private View.OnFocusChangeListener listener;

	private TextView.OnEditorActionListener onEditorActionListener;

	private View.OnLongClickListener onCallLayoutLongClick;

	private int inputTextLengthForSMS;

	private Conversation conversation;

	private boolean mIsScrolled;
	private int listViewHeightWhenToolsPop = 0;

	/**
	 * The tag keeps the raw state for later reads. Only conversation types 0 and 3 change the
	 * icon. States 1 and 2 share the calling animation, and lastCallState folds them to 1.
	 */
	private void setCallButtonState(int passSelectState) {
		mTopCall.setTag(passSelectState);

		if (conversation.getType() == 0 || conversation.getType() == 3) {
			if (passSelectState == 0) {
				if (lastCallState != 0) {
					lastCallState = 0;
				}
				// The running animation is stopped and dropped before the static icon replaces it,
				// so no stale drawable is kept.
				if (mTopCallAnimDrawable != null) {
					if (mTopCallAnimDrawable.isRunning()) {
						mTopCallAnimDrawable.stop();
					}

					mTopCallAnimDrawable = null;
				}
				mTopCall.setImageResource(R.drawable.icon_chat_call_top);
			} else if (passSelectState == 1 || passSelectState == 2) {
				if (lastCallState != 1) {
					lastCallState = 1;
				}
				mTopCall.setImageResource(R.drawable.anim_calling_top);
				// The animated resource must be set first, because getDrawable() is cast to
				// AnimationDrawable.
				mTopCallAnimDrawable = (AnimationDrawable) mTopCall.getDrawable();
				mTopCallAnimDrawable.start();
			}
		}
	}

	private void setCallLayoutLongClick(){
		if (mTopCall != null) {
			mTopCall.setOnLongClickListener(onCallLayoutLongClick);
		}
	}

	/** Switches the speaker of the current call to the other state **/
	private void setCallSpeakerState(){
		DTCall currentCall = getCurrentCall();
		if (currentCall == null) {
			return;
		}
		if (currentCall.isSpeakerOpen()) {
			if (DTAudioUtility.isSpeakerOpened()) {
				TZLog.i("MessageChatActivity", "setCallSpeakerState closeSpeaker");
				DTAudioUtility.closeSpeaker();
			}
			currentCall.setSpeakerOpen(false);
			return;
		}
		if (!DTAudioUtility.isSpeakerOpened()) {
			TZLog.i("MessageChatActivity", "setCallSpeakerState openSpeaker");
			DTAudioUtility.openSpeaker();
		}
		currentCall.setSpeakerOpen(true);
	}

	private void setBackground(Drawable drawable){
		// A null drawable falls back to the default background color.
		Drawable background = drawable == null ? getResources().getDrawable(R.color.bg_default) : drawable;
		getWindow().setBackgroundDrawable(background);
	}

	private void setAddMoreEnabledTrue(){
		addMoreBtn.setEnabled(true);
		addMoreBtn.getDrawable().setAlpha(255);
		addEmojiBtn.setEnabled(true);
		addEmojiBtn.getDrawable().setAlpha(255);
	}
	
	private void setAddMoreOptions(){
		if (shouldShowGroupCall()) {
			bottomMenuLayout.setGroupCallVisibility(View.VISIBLE);
		} else {
			bottomMenuLayout.setGroupCallVisibility(View.GONE);
		}
		// The contact option is only hidden here and the send money option only shown. Neither is
		// reset in the other direction.
		if (conversation.getType() == 3 || ConversationTypes.isSpecialConversationType(conversation.getType())) { // Hide the contact option for these conversation types
			bottomMenuLayout.setContactVisibility(View.GONE);
		}
		if (shouldShowSendMoneyOption()) {
			bottomMenuLayout.setSendMoneyVisibility(View.VISIBLE);
		}
	}

	private void setAddMoreOptionsClickListener(){
		bottomMenuLayout.setOnMultiMediaClickListener(new MultiMediaClickListener() {
			@Override
			public void onCameraClick() {
				callTakePhoto(MessageChatActivity.this);
			}

			@Override
			public void onAlbumClick() {
				callChoosePhoto(MessageChatActivity.this);
			}

			@Override
			public void onContactClick() {
				callSendContact(MessageChatActivity.this);
			}

			@Override
			public void onGroupCallClick() {
				callStartGroupCall(MessageChatActivity.this);
			}

			@Override
			public void onLocationClick() {
				callSendLocation(MessageChatActivity.this);
			}

			@Override
			public void onSendMoneyClick() {
				callSendMoney(MessageChatActivity.this);
			}
		});
	}

	private void setAddMoreEnabledFalse(){
		addMoreBtn.setEnabled(false);
		// Alpha 120 dims a disabled button, and 255 restores it.
		addMoreBtn.getDrawable().setAlpha(120);
		addEmojiBtn.setEnabled(false);
		addEmojiBtn.getDrawable().setAlpha(120);
	}
	
	private void setCallEnabledTrue(){
		mTopCall.setEnabled(true);
	}
	
	/**
	 * If a call with this conversation's user already exists, the button stays enabled so that
	 * call can still be reached.
	 */
	private void setCallEnabledFalse(){
		if (CallManager.getInstance().findCallByNumber(conversation.getConversationUserId()) != null) {
			mTopCall.setEnabled(true);
		} else {
			mTopCall.setEnabled(false);
		}
	}
	
	private void setSendEnabledTrue(){
		// Sending is only enabled when the unknown layout is hidden or unknown messages exist.
		// Talk chats also need non-empty text.
		if (!isShowUnknownLayout() || conversation.getUnknownMsgCount() > 0) {
			String editText = edit.getText().toString();
			if (!isTalkChat || (editText != null && !editText.isEmpty())) { // isTalkChat needs inputted text before sending is enabled
				sendLayout.setEnabled(true);
				sendBtn.setEnabled(true);
				recordButton.getDrawable().setAlpha(255);
				recordButton.setEnabled(true);
			}
		}
	}
	
	private void setSendEnabledFalse(){
		sendLayout.setEnabled(false);
		sendBtn.setEnabled(false);
		recordButton.getDrawable().setAlpha(120);
		recordButton.setEnabled(false);
	}

	/** Check connection status, if connection is disconnect, disable add more button and send button **/
	private void setBtnEnabledForConnection(){
		if (AppConnectionManager.getInstance().isLoggedIn()) {
			enableShowChatMenuLayout();
			setAddMoreEnabledTrue();
            edit.setEnabled(true);
			setSendEnabledTrue();
		} else {
			setAddMoreEnabledFalse();
			edit.setEnabled(true);
			setSendEnabledFalse();
		}
		
		// Runs after the connection branch so non-blank text gets its send state reset last.
		String editText = edit.getText().toString().trim();
		if (editText.length() > 0){ //According to editText.getText(), Set Send Btn State
			resetSendEnabled();
		}
	}
	
	/**
	 * Order matters here. Visibility is set per conversation type first. Then the login state
	 * overrides the enabled flags, and a missing SD card disables the add-more buttons last, even
	 * when logged in.
	 */
	private void setBtnEnabled() {

        String editText = edit.getText().toString().trim();
        if (editText.length() > 0){
        	resetSendEnabled();
        }

        edit.setEnabled(true);
		if (conversation.getType() == 0) {
			if (conversation.getValid() == 0) {
				edit.setEnabled(true);

				if (isShowUnknownLayout()) { // if the unknown layout is shown
					addMoreBtn.setVisibility(View.GONE);
					addEmojiBtn.setVisibility(View.GONE);
					
					if (conversation.getUnknownMsgCount() <= 0){ // no unknown message
						edit.setEnabled(false);
					}
				} else { // if the unknown layout is not shown
					addMoreBtn.setVisibility(View.VISIBLE);
					addEmojiBtn.setVisibility(View.VISIBLE);
					enableShowChatMenuLayout();
					setAddMoreEnabledTrue();
				}
			}
		} else {
			if (conversation.getType() == 3) {
				if (conversation.isGroup()) {
					addMoreBtn.setVisibility(View.GONE);
					addEmojiBtn.setVisibility(View.GONE);
				} else {
					addMoreBtn.setVisibility(View.VISIBLE);
					addEmojiBtn.setVisibility(View.VISIBLE);
				}
			} else if (ConversationTypes.isSpecialConversationType(conversation.getType())) {
				addMoreBtn.setVisibility(View.VISIBLE);
				addEmojiBtn.setVisibility(View.VISIBLE);
			} else {
				addMoreBtn.setVisibility(View.GONE);
				addEmojiBtn.setVisibility(View.GONE);
			}
			edit.setEnabled(true);
		}
		
		resetAddFriendsVisibility();
		resetFootLayoutVisibility();
		
		if (!AppConnectionManager.getInstance().isLoggedIn()) { // Not connected
			setAddMoreEnabledFalse();
			setSendEnabledFalse();
			edit.setEnabled(false);
			
		} else { // Connected
			enableShowChatMenuLayout();
			setAddMoreEnabledTrue();
			setSendEnabledTrue();
		}
		
		if (!SDCardUtil.hasSDCard()) {
			setAddMoreEnabledFalse();
		}
	}

	/**
	 * Only group conversations get at-users, taken from the map's keys. An empty map leaves the
	 * message unchanged.
	 */
	private void setAtUsers(DTMessage message){
		if (conversation.isGroup()) {
			if (mAtMap != null && !mAtMap.isEmpty()) {
				Set<String> keys = mAtMap.keySet();
				ArrayList<String> list = new ArrayList<String>();
				list.addAll(keys);
				message.setAtUsers(list);
			}
		}
	}

	/**
	 * Sends a type 256 message to the current conversation. Each send takes a fresh message id
	 * from TpClient.
	 */
	private void sendTypingText() {
		
		DTMessage message = new DTMessage();
        message.setMsgType(256);
        message.setConversationUserId(curConId);
        message.setGroupChat(conversation.isGroup());
        
        message.setSenderId(AccountManager2.getInstance().getUserIdValue());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        TpClient.getInstance().sendMessage(message);
	}

	private void setTypingViewForVisible(){
		typingView.setVisibility(View.VISIBLE);
		String nickName = chat_title.getText().toString().trim();
		// Long names are cut to 20 characters plus "...". For example, a 25-character title shows
		// its first 20.
		if (nickName.length() > 20) {
			nickName = nickName.substring(0, 20) + "...";
		}
		
		String typingStr = getString(R.string.messages_chat_typing_info, nickName);
		typingView.setText(typingStr);
	}

	private void setEditTextNormalMode(){
		// Removing before adding keeps the watcher from being registered twice.
		edit.removeTextChangedListener(normalInputTextWatcher);
		edit.addTextChangedListener(normalInputTextWatcher);
		if (gifSearchTextWatcher != null) {
			edit.removeTextChangedListener(gifSearchTextWatcher);
		}
		edit.setHint(null);
		edit.clearFocus();
		// setInputText reads tempInputText, so it is cleared only after the text is restored.
		setInputText(tempInputText);
		tempInputText = "";
	}

	// keep the typed text aside and let the input drive the gif search
	private void setEditTextSearchMode(){
		// The normal watcher is detached before the text is cleared, so the clear is not handled
		// as normal input.
		edit.removeTextChangedListener(normalInputTextWatcher);
		tempInputText = edit.getText().toString();
		edit.setText("");
		edit.requestFocus();
		GifSearchLayout.SearchTextWatcher searchTextWatcher = gifSearchLayout.new SearchTextWatcher();
		gifSearchTextWatcher = searchTextWatcher;
		edit.addTextChangedListener(searchTextWatcher);
		ToolsForAll.showSoftInputMethod(this, edit);
		sendBtn.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);
	}

	/**
	 * Inserts at the saved cursor when it lies inside the text. A position of -1 or at the end
	 * appends instead. Either way the saved position is then moved past the inserted emoji.
	 */
	private void setEmoji(){
		Editable text = edit.getEditableText();
		if (editSelectionStart >= 0 && editSelectionStart < text.length()) {
			text.insert(editSelectionStart, spannableString);
			editSelectionStart = edit.getSelectionStart();
		} else {
			text.append(spannableString);
			editSelectionStart = edit.getText().length();
		}

		showSendBtn();
	}

	private void setExpressionMenuClickListener(){
		bottomMenuLayout.setOnMenuItemClickListener(new MenuActionListener() {
			@Override
			public void onFavoriteClick() {
				runAfterKeyboardHidden(new Callback() {
					@Override
					public Object invoke() {
						getBottomMenuLayout(MessageChatActivity.this).showFavoriteView();
						return null;
					}
				});
			}

			@Override
			public void onEmojiClick() {
				runAfterKeyboardHidden(new Callback() {
					@Override
					public Object invoke() {
						getBottomMenuLayout(MessageChatActivity.this).showEmojiView();
						return null;
					}
				});
			}

			@Override
			public void onStickerClick() {
			}

			@Override
			public void onStoreClick() {
			}

			@Override
			public void onGifClick() {
				getGifSearchLayout(MessageChatActivity.this).setSearchMode(true);
				triggerEnterSearchMode(MessageChatActivity.this);
				getGifSearchLayout(MessageChatActivity.this).getTrendingGif();
				callSetListViewHeightWhenToolsPop(MessageChatActivity.this);
			}

			// runs the action at once, or after the soft keyboard has gone down
			public final void runAfterKeyboardHidden(final Callback action) {
				triggerExitSearchMode(MessageChatActivity.this);
				if (!isKeyboardShowing(MessageChatActivity.this)) {
					action.invoke();
					return;
				}
				ToolsForAll.hideSoftInputMethod(MessageChatActivity.this);
				callSetListViewHeightWhenToolsPop(MessageChatActivity.this);
				getEdit(MessageChatActivity.this).postDelayed(new Runnable() {
					@Override
					public void run() {
						action.invoke();
					}
				}, 300L);
			}
		});
	}

	// set the text with emoji and @-mention spans
	private void setInputText(String str){
		// Falls back to the plain string when no mention spans can be built. The cursor is always
		// put at the end.
		SpannableString tmp = parseSendingStrForAt(EmojiFormatter.format(this,str), tempInputText);
		if(tmp == null){
			edit.setText(str);
		}else{
			edit.setText(tmp);
		}
        edit.setSelection(edit.length());
	}

    @Deprecated
	private void setSmsNotifyContent(Editable s){
		String nameForAdd = s.toString();
		String subChars = "";
		if (conversation.isSignatureFlag()) {
			String signature = conversation.getSignature();
			if (signature != null) {
				subChars = signature;
			}
		} else if (conversation != null && !conversation.isSignatureFlag() &&
				MessageFactory.isChatSignatureOpen() && org.apache.commons.lang.f_2.j(conversation.getSignature())) {
			subChars = MessageFactory.getChatSignatureOrEmpty();
		}
		//begin limit the input char
		boolean isChinese =PingYinUtil.containsChinese(nameForAdd + subChars)||EmojiFormatter.containsEmoji(nameForAdd + subChars);
		//end limit the input char

		String tempSrt;
		// Picks the changed substring using the start, count and before values kept from the last
		// text change. Growing text is read from the new string and shrinking text from
		// lastInputText.
		if (nameForAdd.length()>=lastInputText.length()) {
			tempSrt=nameForAdd.substring(mStart, mStart+mCount);
		}else{
			tempSrt=lastInputText.substring(mStart, mStart+mBefore);
		}
		int numOfSig = subChars.length();

		//limit the input of all the languages to 1000 bytes
		if (s.toString().getBytes().length + subChars.getBytes().length > 1000) {
			String maxBytesString;
			if (!isEmojiString(tempSrt) && tempSrt.length() != 1) {
				maxBytesString = getMaxBytesString(s.toString(), 1000 - subChars.getBytes().length);
			} else {
				maxBytesString = lastInputText;
			}
			SpannableString str = EmojiFormatter.format(this, maxBytesString);
			int cursorSite = edit.getSelectionEnd();
			if(str == null){
				edit.setText(maxBytesString);
			}else{
				edit.setText(str);
			}
			// Keeps the cursor one step back from where it was if that still lies inside the
			// shortened text. Otherwise the cursor goes to the end.
			if(cursorSite < edit.getText().toString().length() && cursorSite > 1){
				edit.setSelection(cursorSite - 1);
			}else{
				edit.setSelection(edit.getText().toString().length());
			}
			return;
		}

		inputTextLengthForSMS = getStringLengthForSendSMS(nameForAdd);
		int num = numOfSig + inputTextLengthForSMS;

		// Multi-byte text counts each character twice against the 140 limit. The remaining span
		// shown is halved back into characters.
		if(isChinese) {
            num *= 2;
        }
	    
		// Example: num 300 gives 2 full parts of 128, remainder 44, so it shows "84/3", meaning 84
		// characters left in part 3.
		if (num > 140) {
			int nSms = num / 128;
			int remain = num % 128;
			int span = 128 - remain;
			if(isChinese){
				span /= 2;
			}
			sendStrNotifyBtn.setVisibility(View.VISIBLE);
			int left = 0;
			if(remain != 0){
				nSms = nSms + 1;
				left = span;
			}
			sendStrNotifyBtn.setText(left +"/"+nSms);
		} else {
			int span = 140 - num;
			if(isChinese){
				span /= 2;
			}
			// Under the limit, the remaining count only appears in the last 10 characters.
			if (span <= 10) {
				sendStrNotifyBtn.setVisibility(View.VISIBLE);
				sendStrNotifyBtn.setText(String.valueOf(span));

			}else{
				sendStrNotifyBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows how many SMS parts the text needs once it passes one part. A multi-byte character
	 * counts double, so the one-part limit is 140 / charWidth and each part of a split text holds
	 * 128 / charWidth characters. Examples: 300 Latin characters give 2 + 1 = 3 parts, 256 Latin
	 * characters give exactly 2, and 100 Chinese characters (over 70, parts of 64) give 2.
	 */
	private void setSmsNotifyContentNew(Editable s){
		String nameForAdd = s.toString();

		boolean isChinese = hasMultiBytesCharacter(nameForAdd);

		int nSMS = 1;
		int charWidth;
		if(isChinese){
			charWidth = 2;
		}else{
			charWidth = 1;
		}

		int nameLength = nameForAdd.length();
		if(nameLength > 140 / charWidth){
			int eachSMStaglength = 128 / charWidth;
			int remain = nameLength % eachSMStaglength;
			// A zero remainder means the last part is full, so no extra part is added.
			remain = (remain == 0) ? eachSMStaglength : remain;
			nSMS = nameLength / eachSMStaglength + ((remain >= eachSMStaglength) ? 0 : nSMS);
			sendStrNotifyBtn.setVisibility(View.VISIBLE);
			sendStrNotifyBtn.setText(String.valueOf(nSMS) + " " + getString(R.string.texts_count_key));
		}else{
			sendStrNotifyBtn.setVisibility(View.GONE);
		}
	}

	private void setListViewToBottom(){
		if (messageAdapter != null) {
			mIsScrolled = false;
			restorePositionInListView();
			resetUnreadNewChatCount();
		}
	}

	/**
	 * Pins the list height while the tools pop up, then returns it to MATCH_PARENT after 300 ms.
	 */
	private void setListViewHeightWhenToolsPop(){
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = listViewHeightWhenToolsPop;
		edit.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params = getListView(MessageChatActivity.this).getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}, 300);
	}

	private void setLayoutChangeListener() {
		interceptAbsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A layout pass while the typing hint shows, and the one right after it hides, are
				// ignored. Ignored passes change nothing for the bottom surprise.
				if(getTypingView(MessageChatActivity.this).getVisibility() == View.VISIBLE){
					setTypingViewVisibleFlag(MessageChatActivity.this, 1);
					return;
				}
				if(getTypingViewVisibleFlag(MessageChatActivity.this) == 1){
					setTypingViewVisibleFlag(MessageChatActivity.this, 0);
					return;
				}
				AdBannerView adBannerView = getAdBannerView(MessageChatActivity.this);
				if(adBannerView != null && adBannerView.isBannerViewRefreshedLayoutCount()){
					return;
				}

				triggerHandleBottomSurprise(MessageChatActivity.this);
				// The right surprise pop is only dismissed when its timer finished at least 1500
				// ms ago.
				if(System.currentTimeMillis() - getLastSurpriseTimerFinishTime(MessageChatActivity.this) >= 1500){
					disMissRightSurprisePop();
				}
				stopRightSurpriseShowTimerOf(MessageChatActivity.this);
			}
		});
	}

	private void setViewListener(){
		back.setOnClickListener(this);
		mTopCall.setOnClickListener(this);
		tvNewChatUnread.setOnClickListener(this);
		typingView.setVisibility(View.GONE);
		addMoreBtn.setOnClickListener(this);
		addEmojiBtn.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		edit.setOnEditorActionListener(onEditorActionListener);
		edit.addTextChangedListener(normalInputTextWatcher);
		edit.setOnFocusChangeListener(listener);
		edit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager)
						(getActivity(MessageChatActivity.this).getSystemService(Context.CLIPBOARD_SERVICE));
				clipboard.getText();
				// Returning false leaves the default long-press handling in place.
				return false;
			}
		});
		// deleting right behind an @-mention removes the whole mention
		edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					BackgroundColorSpan[] spans = getEdit(MessageChatActivity.this).getText().getSpans(0, getEdit(MessageChatActivity.this).length(), BackgroundColorSpan.class);
					if (spans != null) {
						for (BackgroundColorSpan span : spans) {
							int start = getEdit(MessageChatActivity.this).getText().getSpanStart(span);
							int end = getEdit(MessageChatActivity.this).getText().getSpanEnd(span);
							// A delete at the end of a highlighted mention removes the whole
							// mention, including a leading '@'. Removal happens on key down only,
							// but the key up is also consumed so no single character is deleted.
							if (end == getEdit(MessageChatActivity.this).getSelectionStart()) {
								if (event.getAction() == KeyEvent.ACTION_DOWN) {
									if (start > 0 && '@' == getEdit(MessageChatActivity.this).getText().toString()
											.charAt(start - 1)) {
										start -= 1;
									}
									String atRole = getEdit(MessageChatActivity.this).getText().toString()
											.substring(start, end);
									callDeleteAtMember(MessageChatActivity.this, atRole);
									getEdit(MessageChatActivity.this).getText().delete(start, end);
								}
								return true;
							}
						}
					}
				}
				return false;
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		setLayoutChangeListener();
	}

}
