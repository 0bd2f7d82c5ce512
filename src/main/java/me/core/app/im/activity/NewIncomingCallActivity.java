/*
 * Shows a screen over an ongoing call when another call rings, letting the user ignore the new
 * call, merge it, or end the current call and answer. In onCreate it takes the ringing call from
 * CallManager and fills in the caller's name and number. It picks the hint and buttons from the
 * NewIncomingCallUIType in the "type" extra, registers as a listener on that call, and loops a
 * busy tone. Each button finishes the screen and hands the choice to CallManager. onDestroy
 * removes the listener and stops and releases the tone, while onResume sets window flags so the
 * screen stays on and shows over the lock screen.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.call.CallInfo;
import me.core.app.im.call.CallListener;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.DTAudioPlayer;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class NewIncomingCallActivity extends DTActivity implements View.OnClickListener, CallListener {

    //=====================================================Constant=====================================================
    private static final String tag = "NewIncomingCallActivity";
    /**
     * Intent extra key holding a serialized NewIncomingCallUIType; setType switches on this value,
     * so callers must supply it.
     */
    public static final String TAG_TYPE = "type";

    /**
     * Each constant lists the choices it offers, in the order shown; setType derives the hint, the
     * middle button's visibility and the bottom text's label from it.
     */
    public static enum NewIncomingCallUIType {
        // 结束并接听
        IGNORE_ENDANDANSWER,
        // 忽略, 添加到群组
        IGNORE_ADDTOGROUPCALL,
        // 忽略, 添加到群组, 结束并接听
        IGNORE_ADDTOGROUPCALL_ENDANDANSWER,
        // 忽略, 回答, 添加到当前通话, 结束并接听
        IGNORE_ANSWERADDTOCURRENTCALL_ENDANDANSWER,
        // 忽略, 结束并接听
        IGNORE_ENDANDANSWER_CALLING
    }

    //=====================================================Field=====================================================

    private NewIncomingCallUIType mCallUIType;

    /**
     * Top button, always labelled ignore; it declines the ringing call.
     */
    private Button mIgnoreButton;
    private Button mMiddleButton;

    private TextView mNameTextView;
    private TextView mPhoneNumberTextView;
    private TextView mHintTextView;
    private TextView mBottomBtnTextView;

    private DTAudioPlayer mAudioPlayer;

    /**
     * Stored so onDestroy removes the listener from the same call it was added to, even if
     * CallManager's ringing call has changed by then.
     */
    private DTCall mRingingCall;

    //=====================================================Method=====================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newcall_whileincall);

        GaTracker.getInstance().trackScreen("NewIncomingCallActivity");

        findView();
        initView();
        adjustResize(this);

        // Of all the call callbacks, only onCallMissed and onCallEnded act: each closes this screen.
        DTCall dtCall = CallManager.getInstance().getRingingCall();
        if (dtCall != null) {
            //Listen to the state of the ringing call.
            dtCall.addListener(this);
            mRingingCall = dtCall;
        }

        // On a new instance this field is null, so the tone starts here and loops until onDestroy
        // stops and releases it.
        if (null == mAudioPlayer) {
            mAudioPlayer = new DTAudioPlayer(DTApplication.getInstance(), R.raw.ctbusy);
            mAudioPlayer.setLooping(true);
            mAudioPlayer.start(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the stored call rather than asking CallManager again, to match the addListener done
        // in onCreate.
        DTCall dtCall = mRingingCall;
        if (dtCall != null) {
            //Stop listening to the state of the ringing call.
            dtCall.removeListener(this);
        }

        // Stopped, released, then nulled, so the player is released only once.
        if (null != mAudioPlayer) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    @Override
    public void onCallCreateFailed(DTCall call) {

    }

    @Override
    public void onCallCanceled(DTCall call, boolean byOtherDevice) {

    }

    @Override
    public void onCallCanceled(DTCall call, ArrayList<Long> callerIds) {

    }

    @Override
    public void onCallReconnectingFailed(DTCall call) {

    }

    @Override
    public void onRemoteUserInAnotherCall(boolean inCall) {

    }

    @Override
    public void onCallJoinFailed(DTCall call) {

    }

    @Override
    public void onGroupPrepareed(DTCall call) {

    }

    @Override
    public void onCallEndedByUser(DTCall call, long callerId) {

    }

    public void onCallIncoming(DTCall call) {
    }

    @Override
    public void onCallDeclined(DTCall call) {

    }

    @Override
    public void onCallPropertyChanged(DTCall call) {

    }

    @Override
    public void onSwitchToCallConnectedState(DTCall call) {

    }

    @Override
    public void onCallDisconnected(DTCall call) {

    }

    @Override
    public void onCallEnded(DTCall call) {
        this.finish();
    }

    @Override
    public void onCallWillended(DTCall call) {

    }

    @Override
    public void onCallConnected(DTCall call, long timestamp) {

    }

    @Override
    public void onCallTimeUpdate(DTCall call, int ts) {

    }

    @Override
    public void onCallMissed(DTCall call) {
        this.finish();
    }

    @Override
    public void onCallQualityUpdate(ArrayList<CallInfo> infoList) {

    }

    @Override
    public void onPstnCallEnded(String callinNumber) {

    }

    @Override
    public void onCallAnswering(DTCall call) {

    }

    @Override
    public void onCalling(DTCall call) {

    }

    @Override
    public void onCallMuted(DTCall call) {

    }

    @Override
    public void onCallUnmuted(DTCall call) {

    }

    @Override
    public void onCallShowBusy(DTCall call) {

    }

    @Override
    public void onCallDeclinedByUser(DTCall call, String message) {

    }

    @Override
    public void onUserJoined(DTCall call, long userid) {

    }

    @Override
    public void onUserRecalled(DTCall call, long userid) {
    }

    @Override
    public void onUserLeft(DTCall call, long userid) {
    }

    @Override
    public void onPromoteToSpeaker(DTCall call, boolean self) {
    }

    @Override
    public void onDemoteToListener(DTCall call) {
    }

    @Override
    public void onDeleteCallStatusMessage(DTCall call) {
    }

    @Override
    public void onUserDisconnected(DTCall call, long userid) {
    }

    private void findView() {
        mHintTextView = (TextView) findViewById(R.id.call_newcall_hint);
        mIgnoreButton = (Button) findViewById(R.id.call_newcall_top_button);
        mMiddleButton = (Button) findViewById(R.id.call_newcall_middle_button);
        mNameTextView = (TextView) findViewById(R.id.call_newcall_top_name);
        mPhoneNumberTextView = (TextView) findViewById(R.id.call_newcall_top_status);
        mBottomBtnTextView = (TextView) findViewById(R.id.call_newcall_botton_text);
    }

    private void initView() {
        DTCall dtCall = CallManager.getInstance().getRingingCall();

        Preconditions.checkNotNull("NewIncomingCallActivity initView dtCall should not be null", dtCall);
        // With no ringing call there is nothing to show, so the screen closes and sets a tracker
        // flag instead of building the UI.
        if (null == dtCall) {
            this.finish();
            GaTracker.getInstance().setFlag("NewIncomingCallActivity initView dtCal is null", false);
            return;
        }

        DTCallSignalMessage callSignalMessage = dtCall.getIncomingMessage();

        // Without the incoming signal message there is no caller to show, so the screen closes.
        if (callSignalMessage == null) {
            this.finish();
            return ;
        }

        //For pstn call.
        if(callSignalMessage.isFromPgs()) {
            String incomingNumber = callSignalMessage.getMessageSenderInfo().getPhoneNumber();
            TZLog.i(tag, "inbound call caller phone number = " + incomingNumber);

            // PSTN caller: a matching saved contact shows its name with the formatted number
            // below; with no match, the formatted number becomes the name and the number line is
            // hidden. A null number leaves both views as laid out.
            if(null != incomingNumber) {
                ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(incomingNumber);
                if(null != contact) {
                    mNameTextView.setText(contact.getContactNameForUI());
                    TZLog.d(tag, "found the contact name = " + contact.getContactNameForUI());
                    mPhoneNumberTextView.setText(DtUtil.getFormatedPhoneNumber(incomingNumber));
                } else {
                    /***
                     * There isn't the contact in system or DT contact, we should display the phone number.
                     */
                    mNameTextView.setText(DtUtil.getFormatedPhoneNumber(incomingNumber));
                    mPhoneNumberTextView.setVisibility(View.GONE);
                }
            }
        } else if(callSignalMessage.isPstnChangeToFreecall()) {// 这里是PSTN change to Free call
            String incomingNumber = callSignalMessage.getMessageSenderInfo().getPhoneNumber();
            TZLog.i(tag, "inbound call caller phone number = " + incomingNumber);

            // Same display rule as the PSTN branch above.
            if(null != incomingNumber) {
                ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(incomingNumber);
                if(null != contact) {
                    mNameTextView.setText(contact.getContactNameForUI());
                    TZLog.d(tag, "found the contact name = " + contact.getContactNameForUI());
                    mPhoneNumberTextView.setText(DtUtil.getFormatedPhoneNumber(incomingNumber));
                } else {
                    /***
                     * There isn't the contact in system or DT contact, we should display the phone number.
                     */
                    mNameTextView.setText(DtUtil.getFormatedPhoneNumber(incomingNumber));
                    mPhoneNumberTextView.setVisibility(View.GONE);
                }
            }
        }else {
            // App-to-app call: the sender id string is parsed as a long and used for both the
            // displayed name and the cached contact. When the cache has no contact, the number
            // view is left as laid out.
            long incomingUserId = Long.valueOf(callSignalMessage.getSenderId());
            String name = ToolsForMessage.GetNameTitleForCall(incomingUserId);
            mNameTextView.setText(name);

            DTContact contact = ContactUtil.getContactFromCache(incomingUserId);
            if (contact != null) {
                if (contact.getContactId() > 0) {
                    //It is a DT user, display the phone number.
                    setPhoneNumber(contact);
                } else {
                    //It is a stranger, should display the phone number only if user allow to display the number in call message.
                    if (dtCall.getIncomingMessage().isShowPhoneNumber()) {
                        setPhoneNumber(contact);
                    } else {
                        mPhoneNumberTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Only this path reaches the listeners and type setup; the early returns above finish the
        // screen without them.
        NewIncomingCallUIType type = (NewIncomingCallUIType) getIntent().getSerializableExtra(TAG_TYPE);

        mIgnoreButton.setOnClickListener(this);
        mMiddleButton.setOnClickListener(this);
        mBottomBtnTextView.setOnClickListener(this);

        mIgnoreButton.setText(R.string.call_button_ignore);
        setType(type);
    }

    /**
     * Builds the number from the ringing call's sender info, not from the contact passed in; the
     * contact only decides, in initView, whether this runs at all. A null or empty number leaves
     * an empty number line.
     */
    private void setPhoneNumber(DTContact contact) {
        DTCall dtCall = CallManager.getInstance().getRingingCall();
        String incomingNumber = dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber();
        String phoneNumber = "";

        if(null != incomingNumber) {
            if(!incomingNumber.isEmpty()) {
                short ringState = DtAppInfo.getInstance().getRingState();
                // If the sender's country code equals DtAppInfo's ring state, as many leading
                // characters as that code has digits are dropped; otherwise a plus sign is
                // prefixed. Example: ring state 1 and number "12025550123" give "2025550123"; ring
                // state 44 with the same number gives "+12025550123".
                if (ringState == dtCall.getIncomingMessage().getMessageSenderInfo().getCountryCode()) {
                    phoneNumber = incomingNumber.substring(String.valueOf(ringState).length());
                } else {
                    phoneNumber = "+" + incomingNumber;
                }
            }
        }

        mPhoneNumberTextView.setText(phoneNumber);
    }

    /**
     * Sets the hint, middle button and bottom text for the given type, then records it in
     * mCallUIType, which the click handlers branch on.
     */
    private void setType(NewIncomingCallUIType type) {
        switch (type) {
            case IGNORE_ENDANDANSWER:
                mHintTextView.setText(R.string.call_ignore_endandanswer);

                mMiddleButton.setVisibility(View.GONE);
                mBottomBtnTextView.setText(R.string.call_button_endcurrentcallanswer);
                break;

            case IGNORE_ADDTOGROUPCALL:
                mHintTextView.setText(R.string.call_ignore_addtogroupcall);

                mMiddleButton.setVisibility(View.GONE);
                mBottomBtnTextView.setText(R.string.call_button_addtogroupcall);
                break;

            case IGNORE_ADDTOGROUPCALL_ENDANDANSWER:
                mHintTextView.setText(R.string.call_ignore_addtogroupcall_endandanswer);

                mMiddleButton.setVisibility(View.VISIBLE);
                mMiddleButton.setText(R.string.call_button_addtogroupcall);
                mBottomBtnTextView.setText(R.string.call_button_endcurrentcallanswer);
                break;

            // The hint is a format string filled with the current call's peer name. With no
            // current call, the hint and middle button stay as laid out, but the type is still
            // recorded. The bottom text is not set in this case.
            case IGNORE_ANSWERADDTOCURRENTCALL_ENDANDANSWER:
                String text = getString(R.string.call_ignore_addtocurrentcall_endandanswer);
                DTCall dtCall = CallManager.getInstance().getCurrentCall();
                Preconditions.checkNotNull("currentCall should not be null", dtCall);
                if (null != dtCall) {
                    String name = ToolsForMessage.GetNameForUserId(Long.valueOf(dtCall.getPeerId()));
                    text = String.format(text, name);
                    mHintTextView.setText(text);

                    mMiddleButton.setVisibility(View.VISIBLE);
                    mMiddleButton.setText(R.string.call_button_answeraddtocurrentcall);
                }
                break;

            // Like the case above, but for a free call routed through PSTN the hint names the
            // dialled phone number instead of the peer.
            case IGNORE_ENDANDANSWER_CALLING:
                text = getString(R.string.call_ignore_endandanswer_calling);
                dtCall = CallManager.getInstance().getCurrentCall();
                Preconditions.checkNotNull("currentCall should not be null", dtCall);
                if (null != dtCall) {
                    String caller = "";
                    caller = ToolsForMessage.GetNameForUserId(Long.valueOf(dtCall.getPeerId()));
                    if (dtCall.isFreeCallViaPstn()) {
                        caller = dtCall.getCallingPhoneNumber();
                    }
                    text = String.format(text, caller);
                    mHintTextView.setText(text);

                    mMiddleButton.setVisibility(View.GONE);
                    mBottomBtnTextView.setText(R.string.call_button_endcurrentcallanswer);
                }
                break;
        }

        mCallUIType = type;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.call_newcall_top_button) {
            onClickIgnoreButton();
        } else if (v.getId() == R.id.call_newcall_middle_button) {
            onClickMiddleButton();
        } else if(v.getId() == R.id.call_newcall_botton_text) {
            onClickBottomEndButton();
        }
    }

    /**
     * Closes the screen, then declines only the ringing call; the current call continues.
     */
    private void onClickIgnoreButton() {
        finish();
        CallManager.getInstance().declineIncomingCall();
    }

    /**
     * Only these two types show the middle button, and both merge the ringing call into the
     * current one.
     */
    private void onClickMiddleButton() {
        if (mCallUIType == NewIncomingCallUIType.IGNORE_ADDTOGROUPCALL_ENDANDANSWER) {
            addToGroupCall();
        } else if (mCallUIType == NewIncomingCallUIType.IGNORE_ANSWERADDTOCURRENTCALL_ENDANDANSWER) {
            addToCurrentCall();
        }
    }

    /**
     * For IGNORE_ADDTOGROUPCALL the bottom text merges the call; for every other type it ends the
     * current call and answers the new one.
     */
    private void onClickBottomEndButton() {
        if (mCallUIType == NewIncomingCallUIType.IGNORE_ADDTOGROUPCALL) {
            addToGroupCall();
        } else {
            endCurrentCallAndAnswer();
        }
    }

    private void endCurrentCallAndAnswer() {
        finish();

        CallManager.getInstance().acceptIncomingCallWhileInCall();
    }

    private void addToCurrentCall() {
        finish();
        CallManager.getInstance().mergeIncomingCall();
    }

    /**
     * Same action as addToCurrentCall: finish, then merge the ringing call through CallManager.
     */
    private void addToGroupCall() {
        finish();
        CallManager.getInstance().mergeIncomingCall();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flags are added on every resume; adding a flag that is already set changes nothing.
        // Together they keep the screen on and let this screen turn the display on and appear over
        // the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

}
