/*
 * Lets the user pick recipients for stored messages and forwards those messages either in-app or
 * by SMS. The send button reads the selection from whichever list the radio group made current.
 * In-app picks go straight to ChatMgr. SMS picks are split into groups and contacts and checked
 * against the message types before groups are sent and contacts are handed to ComposeSmsUtil.
 * Target numbers for SMS forwarding arrive through onActivityResult with request code 7000 or as a
 * GetSMSGatewayForChatEvent; both routes end in sendPstnMessage and finish. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy.
 */
package me.core.app.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.sms.SmsUtil;
import app.stats.GaTracker;

import me.core.app.im.datatype.ContactAndGroupModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.GetSMSGatewayForChatEvent;
import me.core.app.im.event.MessageForwardUnsupportEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.util.ComposeSmsUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.ContactsListView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Forwards the messages whose keys are in the "contents" extra, to picks on the TAB_ELRANIA list
 * or, by SMS, on the TAB_SYSTEM list.
 */
public class MessageForwardActivity extends DTActivity implements View.OnClickListener {

	private static final String screenTag = "MessageForwardActivity";
	
	private Button forwardMsgSend;
	private Button forwardMsgCancel;
	private ContactsListView mElraniaListView;
	private ContactsListView mSystemListView;
	/**
	 * Holds TAB_ELRANIA or TAB_SYSTEM; sendMessage sends nothing for any other value.
	 */
	private int currentTab;
	/**
	 * Colon-separated message keys from the "contents" extra; passed whole to every ChatMgr
	 * forward call, and split on ':' only for the type check before SMS forwarding.
	 */
	private String contents;
	private RadioGroup mRadioGroup;
	
	private static final int TAB_ELRANIA = 1;
	private static final int TAB_SYSTEM = 2;
	
	/**
	 * Copies every extra of bundle into the intent; onCreate reads only "contents", so callers
	 * must put the message keys there.
	 */
	public static void start(Context context, Bundle bundle) {
		Intent intent = new Intent(context, MessageForwardActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages_forward);  
		GaTracker.getInstance().trackScreen(screenTag);
		contents = getIntent().getStringExtra("contents");
		TZLog.i("ImApp", "MessageForwardActivity......contents=" + contents);
		initUI();
		setListener();
		// Registration comes after initUI and setListener, so the gateway event can only be
		// handled once the views and listeners exist.
		EventBus.getDefault().register(this);
	}
	public void initUI() {
		forwardMsgCancel = (Button)findViewById(R.id.forward_users_cancel);
		forwardMsgSend = (Button)findViewById(R.id.forward_users_send);
		mElraniaListView = (ContactsListView)findViewById(R.id.v_contact_elrania_list);
		mSystemListView = (ContactsListView)findViewById(R.id.v_contact_system_list);
		mRadioGroup = (RadioGroup)findViewById(R.id.forward_radio_group);
		// Only the in-app list is loaded up front; the SMS list is loaded the first time its tab
		// is picked.
		mElraniaListView.loadContactsList(1);
		currentTab = TAB_ELRANIA;
	}
	
	public void setListener() {
		forwardMsgCancel.setOnClickListener(this);
		forwardMsgSend.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch calls clear() on the list it hides and moves currentTab, so
				// sendMessage reads only the list that is shown.
				if(checkedId == R.id.forward_free_rb) {
					mElraniaListView.setVisibility(View.VISIBLE);
					mSystemListView.setVisibility(View.GONE);
					mSystemListView.clear();
					currentTab = TAB_ELRANIA;
					ToolsForAll.hideSoftInputMethod(MessageForwardActivity.this);
				} else if(checkedId == R.id.forward_sms_rb) {
					mSystemListView.setVisibility(View.VISIBLE);
					mElraniaListView.setVisibility(View.GONE);
					mElraniaListView.clear();
					currentTab = TAB_SYSTEM;
					// hasContactsLoaded keeps repeated switches back to SMS from loading the list
					// again.
					if(!mSystemListView.hasContactsLoaded()) {
						mSystemListView.loadContactsList(2);
					}
					ToolsForAll.hideSoftInputMethod(MessageForwardActivity.this);					
				}				
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result that has data is handled; a cancelled pick leaves the activity
		// open.
		if (resultCode == RESULT_OK && data != null) {
            switch(requestCode)
            {
            	case 7000:
            		ArrayList<String> pureNumbers = data.getStringArrayListExtra("targetPNList");
                    String privatePhoneNumber = data.getStringExtra("selectedPPN");
                    // A missing or empty number list sends nothing and doesn't finish, so the user
                    // stays on the picker.
                    if(pureNumbers != null && !pureNumbers.isEmpty()) {
                    	sendPstnMessage(pureNumbers, privatePhoneNumber);
                    	finish();
                    }
            		break;
            }
         }
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.forward_users_cancel) {
			finish();
		} else if(id == R.id.forward_users_send) {
			sendMessage();
		}
	}

	/**
	 * In the SMS tab, a number typed but not picked from the list (getLastInputTextModel) is
	 * wrapped as an extra contact entry so it also gets the message. The in-app branch finishes at
	 * once, while the SMS branch leaves finishing to sendPSTNMessage.
	 */
	private void sendMessage() {
		ArrayList<ContactAndGroupModel> selectedList = null;
		if(currentTab == TAB_ELRANIA) {
			selectedList  = mElraniaListView.getSelectedList();
		} else if(currentTab == TAB_SYSTEM) {
			selectedList = mSystemListView.getSelectedList();
			ContactListItemModel phoneNumber = mSystemListView.getLastInputTextModel();
			if(phoneNumber != null) {
				// getSelectedList may return null, so a list is created just to hold the typed
				// number.
				if(selectedList == null) {
					selectedList = new ArrayList<ContactAndGroupModel>();
				}
				ContactAndGroupModel contactAndGroupModel = new ContactAndGroupModel();
				contactAndGroupModel.contactModel = phoneNumber;
				selectedList.add(contactAndGroupModel);
			}
		}
		if(currentTab == TAB_ELRANIA) {
			sendElraniaMessage(selectedList);
			finish();
		} else if(currentTab == TAB_SYSTEM) {
			sendPSTNMessage(selectedList);
		}
	}
	private void sendElraniaMessage(ArrayList<ContactAndGroupModel> selectedList) {
		if (selectedList != null && !selectedList.isEmpty()) {
			for (int i = 0; i < selectedList.size(); i++) {
				ContactAndGroupModel model = selectedList.get(i);
				if (model.groupModel != null) {
					ChatMgr.getInstance().sendMessageForForwardToGroup(model.groupModel, contents);
				} else if (model.contactModel != null) {
					ChatMgr.getInstance().sendMessageForForwardToContact(model.contactModel, contents);
				}
			}
		}
	}

	/**
	 * With no recipients or an unsupported message type the activity closes without sending
	 * anything. Otherwise groups are sent first, then contacts. When there are contacts it returns
	 * without finishing; the paths that finish after SMS numbers arrive are onActivityResult and
	 * handleGetSMSGatewayForChatEvent.
	 */
	private void sendPSTNMessage(ArrayList<ContactAndGroupModel> selectedList) {
		PstnRecipients recipients = sepratePstnGroupsAndContacts(selectedList);
		if(recipients == null) {
			finish();
			return;
		}
		if(!checkCanSendPstn(recipients)) {
			finish();
			return;
		}
		if(recipients.groups != null && !recipients.groups.isEmpty()) {
			for(int i = 0; i < recipients.groups.size(); i++) {
				// The fields are raw ArrayLists, hence the cast; sepratePstnGroupsAndContacts adds
				// only GroupModel objects to groups.
				GroupModel groupModel = (GroupModel) recipients.groups.get(i);
				ChatMgr.getInstance().sendMessageForForwardToGroupType(groupModel, contents);
			}
		}
		if(recipients.contacts != null && !recipients.contacts.isEmpty()) {
			ComposeSmsUtil.createPSTNSmsConversation(this, recipients.contacts, "", true);
			return;
		}
		finish();
	}	
	/**
	 * Returns null for a null or empty selection; otherwise each field stays null until the first
	 * entry of its kind. An entry holding both a group and a contact counts only as a group, and
	 * one holding neither is dropped. Example: [groupA, contactB, contactC] gives groups [groupA]
	 * and contacts [contactB, contactC].
	 */
	private PstnRecipients sepratePstnGroupsAndContacts(ArrayList<ContactAndGroupModel> selectedList) {
		PstnRecipients recipients = null;
		if (selectedList != null && !selectedList.isEmpty()) {
			recipients = new PstnRecipients();
			for (int i = 0; i < selectedList.size(); i++) {
				ContactAndGroupModel model = selectedList.get(i);
				if (model.groupModel != null) {
					if (recipients.groups == null) {
						recipients.groups = new ArrayList<GroupModel>();
					}
					recipients.groups.add(model.groupModel);
				} else if (model.contactModel != null) {
					if (recipients.contacts == null) {
						recipients.contacts = new ArrayList<ContactListItemModel>();
					}
					recipients.contacts.add(model.contactModel);
				}
			}
		}
		return recipients;
	}	
	/**
	 * Filled only by sepratePstnGroupsAndContacts: groups holds GroupModel and contacts holds
	 * ContactListItemModel, and either is null when nothing of that kind was picked.
	 */
	public static class PstnRecipients {
		public ArrayList groups;
		public ArrayList contacts;
	}	
	private boolean checkCanSendPstn(PstnRecipients recipients) {
		int typePns = getPSTNUnsupportMessageType(contents, recipients);
		// Any non-zero result blocks sending, including -1 for a key with no stored or pending
		// message; the type goes out in a MessageForwardUnsupportEvent.
		if(typePns != 0) {
			MessageForwardUnsupportEvent event = new MessageForwardUnsupportEvent();
			event.type = typePns;
			EventBus.getDefault().post(event);
			return false;
		}
		return true;
	}
	// Returns the first message type that can't be forwarded by SMS, -1 if a message is missing, else 0.
	private int getPSTNUnsupportMessageType(String keys, PstnRecipients recipients) {
		String[] keysArray = keys.split(":");
		int result = 0;
		for(int i = 0; i < keysArray.length; i++) {
			// A key not found among stored messages is tried among pending messages before it
			// counts as missing.
			DTMessage message = ChatMgr.getInstance().getMessage(keysArray[i]);
			if(message == null) {
				message = ChatMgr.getInstance().getPendingMessage(keysArray[i]);
			}
			if(message != null) {
				// Types 9, 5 and 94 are refused whatever the recipients, and the first such
				// message ends the scan.
				if(message.getMsgType() == 9 ||
						message.getMsgType() == 5 ||
						message.getMsgType() == 94 ) {
					return message.getMsgType();
				} else {
					// these types may only go to a single SMS contact
					if(recipients.contacts != null && recipients.contacts.size() > 1) {
						// Example: a type-2 message to three SMS contacts returns 2, but the same
						// message to one contact passes.
						if(message.getMsgType() == 2 ||
								message.getMsgType() == 6 ||
								message.getMsgType() == 3 ||
								message.getMsgType() == 17 ||
						    	message.getMsgType() == 18 ||
						    	message.getMsgType() == 19 ||
						    	message.getMsgType() == 91 ||
						    	message.getMsgType() == 92 ||
						    	message.getMsgType() == 93
								){
							return message.getMsgType();
						}	
					}
				}
			} else {
				// A missing message doesn't end the scan, so an unsupported type found later still
				// takes precedence over -1.
				result = -1;
			}
		}
		
		return result;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleGetSMSGatewayForChatEvent(GetSMSGatewayForChatEvent event) {
		// Delivered on the main thread, so finish runs on the UI thread.
		sendPstnMessage(event.targetPhoneNumberList, event.privatePhoneNumber);
		finish();
	}
	
	/**
	 * Numbers go through SmsUtil.processPhoneNumbers, then have leading zeros and non-digits
	 * stripped before ChatMgr sends contents with privatePhoneNumber.
	 */
	private void sendPstnMessage(ArrayList<String> pureNumbers, String privatePhoneNumber) {
		ArrayList<String> targetPhoneNubmers = SmsUtil.processPhoneNumbers(pureNumbers);
		ArrayList<String> targetPNs = new ArrayList<String>();
		for(String pn : targetPhoneNubmers) {
			targetPNs.add(DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(pn));
		}
		ChatMgr.getInstance().sendMessageForForwardSMS(privatePhoneNumber, targetPNs, contents);
	}

}
