/*
 * Shows the contacts chosen for sharing as name chips, lets the user edit a prefilled share text,
 * and sends that text to each contact by the route its contact type calls for. The contact list
 * arrives serialized in the launching intent and can be replaced by picking again through
 * AppWallContactsSelectActivity, whose result rebuilds the chips. On send, app users and non-PSTN
 * groups get in-app chat messages at once, PSTN groups get a group SMS, and plain phone numbers
 * are normalised and collected for one SMS pass. If any number's SMS gateway is not yet known, an
 * asynchronous gateway query runs and its listener posts SEND_SMS to the handler, which sends and
 * then finishes; otherwise SMS sending and finishing happen inline in onClick. The bSendType flags
 * record which routes were used and are reported as analytics events in finish().
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.stats.GaTracker;
import app.conversation.ConversationMgr;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import grouptype.GroupTypeUtil;
import me.core.app.im.datatype.AppWallContactsModel;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.view.CustomEditText;
import me.core.app.im.view.contactpicker.FlowLayout;
import me.core.app.im.view.contactpicker.PickerTextView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import app.sms.SmsManager;
import app.sms.SmsUtil;

public class AppWallSendActivity extends DTActivity implements View.OnClickListener {
	
	/**
	 * Screen name reported to analytics when the activity is created.
	 */
	private static final String screenTag = "AppWallSendActivity";
	private LinearLayout back,contactNameLayout;
	private FlowLayout flowLayout;
	private TextView plus,send;
	private ScrollView scrollView;
	private CustomEditText editText;
	private ArrayList<AppWallContactsModel> selectList;
	/**
	 * Message code the gateway-query listener posts so that SMS sending resumes in handleMessage.
	 */
	private static final int SEND_SMS = 1;
	/**
	 * True once SMS sending has been done, either inline by sendForSms or by handleSendSms;
	 * onClick finishes only when it is true, otherwise the activity waits for the handler.
	 */
	private boolean bSmsSend = false;
	private String sendText;
	/**
	 * One flag per delivery route; finish() sends one analytics event for each flag that is set.
	 */
	private boolean bSendTypeElrania = false;
	private boolean bSendTypeSms = false;
	private boolean bSendTypePstnGroup = false;
	private boolean bSendTypeElraniaGroup = false;
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the activity;
	 * gateway results posted here are handled on that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case SEND_SMS:
				handleSendSms(msg);
				break;
			}
			
		}
	};
	
	/**
	 * Set by any text change after the watcher is attached; the initial setText runs before the
	 * watcher is added, so it does not count.
	 */
	private boolean bSendTextChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaTracker.getInstance().onScreenName(screenTag);
		GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_activity", null, 0L);
		setContentView(R.layout.app_wall_send_layout);
		back = (LinearLayout)findViewById(R.id.app_wall_send_back);
		contactNameLayout = (LinearLayout)findViewById(R.id.app_wall_send_name_layout);
		flowLayout = (FlowLayout)findViewById(R.id.flowLayout);
		scrollView = (ScrollView)findViewById(R.id.app_wall_send_scroll);
		editText = (CustomEditText)findViewById(R.id.app_wall_send_edit);
		send = (TextView)findViewById(R.id.app_wall_send_btn);
		plus = (TextView)findViewById(R.id.app_wall_send_plus);
		back.setOnClickListener(this);
		plus.setOnClickListener(this);
		send.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Draws one chip per contact from the caller's list.
		selectList = (ArrayList<AppWallContactsModel>) intent.getSerializableExtra("selected_data");
		setContactName();
		sendText = intent.getStringExtra("send_text");
		editText.setText(sendText);
		
		// Keeps the share URL at the end of the text intact: previousText and urlSuffix are
		// captured before each edit so onTextChanged can restore the text.
		editText.addTextChangedListener(new TextWatcher() {
			String previousText;
			String urlSuffix;

			@Override
			public void afterTextChanged(Editable s) {
				bSendTextChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				//only allow user to modify text before the share url,
				//if user modified text after the url suffix, revert text to original.
				previousText = editText.getText().toString();
				int lastIndexOf = previousText.lastIndexOf(" http://");
				if(lastIndexOf != -1) {
					// The suffix is cut from sendText, the text last saved by the activity, not
					// from the text currently shown.
					urlSuffix = sendText.substring(sendText.lastIndexOf(" http://"));
					 if (start + count > previousText.length() - urlSuffix.length()) {
						// A whole-text replacement by text of the same length, which is what the
						// revert's own setText(previousText) produces, is let through so the
						// revert does not trigger itself.
						if(!(start == 0 && count == previousText.length() && after == previousText.length())){
							editText.setText(previousText);
							editText.setSelection(start);
						}						
					 }
				}
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//only allow user to modify text before the share url,
				//if user modified text after the url suffix, revert text to original.
				if(urlSuffix != null && !s.toString().contains(urlSuffix)) {
					editText.setText(previousText);
					editText.setSelection(start);
				}
			}
			
		});
		
		// This number is the sender side of every SMS conversation built below; the literal is
		// used when there is no main private phone.
		PrivatePhoneItemOfMine mainPrivatePhone = PrivatePhoneNumberManager.getInstance().getMainPrivatePhone();
		if(mainPrivatePhone == null) {
			mainPrivatePhoneNumber = "140800000000";
		}else {
			mainPrivatePhoneNumber = mainPrivatePhone.getPhoneNumber();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// REQUEST_FOR_CONTACTS matches the request code the plus button uses. Old name chips are removed before
		// the new list is drawn, so names are not shown twice.
		if(requestCode == AppWallContactsSelectActivity.REQUEST_FOR_CONTACTS && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				selectList = (ArrayList<AppWallContactsModel>) data.getSerializableExtra("selected_data");   
			    flowLayout.removeAllViews();
			    setContactName();		
			}
		}
     }
	
	@Override
	public void finish() {
		// Runs on every exit, including the back button, so routes used by an earlier send are
		// still reported.
		if(bSendTypeElrania) {
			GaTracker.getInstance().sendRoutedEvent("app_wall","app_wall_credits_send_type", "elrania", 0L);
		}
		if(bSendTypeSms) {
			GaTracker.getInstance().sendRoutedEvent("app_wall","app_wall_credits_send_type", "sms", 0L);
		}
		if(bSendTypePstnGroup) {
			GaTracker.getInstance().sendRoutedEvent("app_wall","app_wall_credits_send_type", "pstn_group", 0L);
		}
		if(bSendTypeElraniaGroup) {
			GaTracker.getInstance().sendRoutedEvent("app_wall","app_wall_credits_send_type", "elrania_group", 0L);
		}
		super.finish();
	}
	
	/**
	 * Adds chips without clearing the layout first, so a caller that redraws must remove the old
	 * chips (onActivityResult does).
	 */
	private void setContactName()
	{
		for(AppWallContactsModel model : selectList)
		{
			// contact type 0 is a group
			if(model.contactType == 0)
			{
				PickerTextView view = new PickerTextView(this, model.groupModel.getGroupName()); 
				flowLayout.addView(view);
			}
			else
			{
				PickerTextView view = new PickerTextView(this, model.contactListItemModel.getDisplayName());
				flowLayout.addView(view);
			}
		}
		
		// Only at five or fewer contacts is the scroll view's height set to wrap content; nothing
		// here sets it back.
		if(selectList.size() <= 5)
		{
			android.widget.LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams)scrollView.getLayoutParams();
			param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			scrollView.setLayoutParams(param);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.app_wall_send_back)
		{
			finish();
		}
		else if(v.getId() == R.id.app_wall_send_plus)
		{
			Intent intent = new Intent(this, AppWallContactsSelectActivity.class);
			// The picker receives the current selection, or an empty list when none arrived, plus
			// the text as currently edited.
			if(selectList == null)
			{
				selectList = new ArrayList<AppWallContactsModel>();
			}
			intent.putExtra("selected_data", selectList);
			intent.putExtra("return_for_result", true);
			// When the editor has no text object, the last saved sendText is kept.
			if(editText.getText() == null) {
				sendText = sendText;
			}else {
				sendText = editText.getText().toString();
			}
			intent.putExtra("send_text", sendText);
			startActivityForResult(intent, AppWallContactsSelectActivity.REQUEST_FOR_CONTACTS);
		}
		else if(v.getId() == R.id.app_wall_send_btn) {
			
			if(editText.getText() == null) {
				sendText = sendText;
			}else {
				sendText = editText.getText().toString();
			}
			
			GaTracker.getInstance().sendRoutedEvent("app_wall","app_wall_click_send_btn", null, 0L);
			if(bSendTextChanged) {
				GaTracker.getInstance().sendRoutedEvent("app_wall","app_wall_try_change_send_text_credits", null, 0L);
			}
			
			// Phone numbers are gathered here and sent together after the loop, since SMS needs a
			// gateway lookup per batch.
			ArrayList<String> smsContacts = new ArrayList<String>();
			for(AppWallContactsModel contact : selectList) {
				int contactType = contact.contactType;
				// contact types: 1 app user, 2 phone contact, 0 group
				if(contactType == 1) {
					// The conversation is looked up by the user id as a string and forced to type
					// 0 and non-group before the message is built, so the message is created as a
					// one-to-one chat.
					Conversation conversation = ConversationMgr.getInstance().getConversationFromDb(contact.contactListItemModel.getUserId()+"");
					conversation.setType(0);
					conversation.setGroup(false);
					DTMessage msg = MessageUtil.createTextMessageFromContent(sendText, conversation.isGroup(), conversation.getConversationId());
					ChatMgr.getInstance().sendAndSaveMessage(msg);
					bSendTypeElrania = true;
				}else if(contactType == 2) {
					smsContacts.add(contact.phoneNumber);
					bSendTypeSms = true;
				}else if(contactType == 0) {
					// PSTN groups are sent as a group SMS through the group's SMS conversation,
					// marked with the invite flag.
					if(GroupTypeUtil.isPstnGroup(contact.groupModel.getGroupType())) {
						Conversation conversation = ConversationMgr.getInstance().getPstnSmsGroupConversation(contact.groupModel.getGroupId(),contact.groupModel.getGroupType());
						DtSmsTextMessage msg = MessageUtil.newGroupSmsTextMessage(sendText, (SmsConversation)conversation);
						msg.setIsKazoolinkInvite(true);
						ChatMgr.getInstance().sendSMSMessage(msg);
						bSendTypePstnGroup = true;
					}else {
						// Other groups get a chat message built from the group model's
						// conversation.
						Conversation conversation = ConversationMgr.getInstance().getGroupConversationFromModel(contact.groupModel.getGroupId()+"", contact.groupModel);
						conversation.setType(0);
						DTMessage msg = MessageUtil.createTextMessageFromContent(sendText, conversation.isGroup(), conversation.getConversationId());
						ChatMgr.getInstance().sendAndSaveMessage(msg);
						bSendTypeElraniaGroup = true;
					}
				}
			}
			
			// Called even when no phone contacts were selected.
			sendForSms(smsContacts);
			
			// When a gateway query is still pending, bSmsSend is false and finishing is left to
			// handleSendSms.
			if(bSmsSend) {
				finish();
			}
		}
	}
	
	/**
	 * Runs after the gateway query: msg.obj is null when the query failed (a toast has already
	 * been shown), in which case nothing is sent but the activity still finishes.
	 */
	private void handleSendSms(Message msg){
		ArrayList<Conversation> conversations = new ArrayList<Conversation>();
		ArrayList<String> list = (ArrayList<String>) msg.obj;
		if (list != null) {
			for (String sms : list) {
				Conversation conversation = ConversationMgr.getInstance().getSmsConversation(mainPrivatePhoneNumber, sms);
				conversations.add(conversation);
			}
			
			for(Conversation conv : conversations) {
				sendSms((GroupConversation) conv);
			}
		}
		
		bSmsSend = true;
		finish();
	}
	
	private String mainPrivatePhoneNumber;
	/**
	 * Returns null when an asynchronous gateway query was started, otherwise the SMS conversations
	 * for numbers whose gateway is supported.
	 */
	private ArrayList<Conversation> querySMSGatewayForConversation(final Activity activity, final String mainPrivatePhoneNumber, ArrayList<String> usersList) {
		final ArrayList<Conversation> result = new ArrayList<Conversation>();
		final ArrayList<String> unknownPhoneList = SmsUtil.filterUnknownGatewayNumbers(usersList, mainPrivatePhoneNumber);

		if (unknownPhoneList.size() > 0) {			
			SmsManager.getInstance().showIndicator(activity);
			
			// The listener is one-shot: it hides the progress indicator, clears itself, and hands
			// the result to the handler on success or failure.
			SmsManager.getInstance().setListener(new SmsManager.SmsQueryListener(){

				@Override
				public void onQuerySMSGateway(boolean successful) {
					SmsManager.getInstance().dismissIndicator();
					ArrayList<String> smsList = null;
					if (successful) {
						// On success the whole usersList is filtered again, not just the numbers
						// that were queried.
						smsList = SmsUtil.filterSupportedGatewayNumbers(usersList, mainPrivatePhoneNumber);
					} else {
						Toast.makeText(activity, R.string.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
					}
					SmsManager.getInstance().setListener(null);
					
					Message msg = Message.obtain();
					msg.what = SEND_SMS;
					msg.obj = smsList;
					handler.sendMessage(msg);
				}
				
			});
			
			SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(unknownPhoneList, mainPrivatePhoneNumber);
			return null; // if we need to query sms gateway, we will create conversation after query result return.
		} else {
			final ArrayList<String> smsList = SmsUtil.filterSupportedGatewayNumbers(usersList, mainPrivatePhoneNumber);
			for (String sms : smsList) {
				Conversation conversation = ConversationMgr.getInstance().getSmsConversation(mainPrivatePhoneNumber, sms);
				result.add(conversation);
			}	
			
		}
		return result;
	}
	
	/**
	 * Drops null or empty numbers, normalises the rest, then either sends at once or waits for the
	 * gateway query.
	 */
	private void sendForSms(ArrayList<String> smsContacts) {
		ArrayList<String> phoneList = new ArrayList<String>();
		for (String phoneNumber : smsContacts) {
			if (phoneNumber == null || phoneNumber.isEmpty()) {
				continue;
			}
			// Mexico numbers: drop the "1" or "01" that follows the country code 52
			if (PhoneNumberParser.isMexicoNumber(phoneNumber) != null) {
				if(phoneNumber.startsWith("521")) {
					phoneNumber = "52" + phoneNumber.substring(3);
				}else if(phoneNumber.startsWith("+521")) {
					phoneNumber = "+52" + phoneNumber.substring(4);
				}else if(phoneNumber.startsWith("5201")) {
					phoneNumber = "52" + phoneNumber.substring(4);
				}else if(phoneNumber.startsWith("+5201")) {
					phoneNumber = "+52" + phoneNumber.substring(5);
				}
			}
			
			phoneNumber = SmsUtil.processPhoneNumberForSms(phoneNumber);			
			phoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(phoneNumber);
			phoneList.add(phoneNumber);
		}
		
		// A null result means the query is pending and the handler will send later.
		ArrayList<Conversation> smsConversations = querySMSGatewayForConversation(this, mainPrivatePhoneNumber, phoneList);
		if(smsConversations != null) {
			for(Conversation conv : smsConversations) {
				sendSms((GroupConversation) conv);
			}
			bSmsSend = true;
		}else {
			bSmsSend = false;
		}
	}
	
	/**
	 * Only the first message that createSmsMessagesForTargets returns is sent, marked with the
	 * invite flag.
	 */
	private void sendSms(GroupConversation conversation){
		String content = sendText;
		DtSmsTextMessage msg = (DtSmsTextMessage) MessageUtil.createSmsMessagesForTargets(content, conversation).get(0);
		msg.setIsKazoolinkInvite(true);
		ChatMgr.getInstance().sendSMSMessage(msg);
	}
}
