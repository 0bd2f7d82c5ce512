/*
 * Shows one scheduled conference call, picked by an intent extra, and lets its creator edit it,
 * add attendees, cancel it, delete it or start it. The screen renders first from the locally
 * cached JSON, if any, and then from a server list query. setData parses that JSON into a current
 * Conference and a separate baseline copy, and derives every label and visibility from status,
 * creator and plan time. Requests go out through TpClient, and the results come back to the
 * @Subscribe handlers, which receive them only between onResume and onPause. On back press,
 * subject and description edits are compared with the baseline and returned as a result.
 */
package me.core.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import app.stats.GaTracker;
import app.contact2.PhoneDialer;
import app.dialog.CustomDialog;
import app.dialog3.DialogFactory;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.InternetPstnCall;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.datatype.DTConferenceCallCancelCmd;
import me.core.app.im.datatype.DTConferenceCallListCmd;
import me.core.app.im.datatype.DTConferenceCallListResponse;
import me.core.app.im.datatype.DTConferenceCallModifyCmd;
import me.core.app.im.datatype.DTConferenceCallModifyResponse;
import me.core.app.im.datatype.DTConferenceCallNotifyPushCmd;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.datatype.conference.ElraniaUser;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.ConferenceCallStateEvent;
import me.core.app.im.event.ConferenceCancelResponseEvent;
import me.core.app.im.event.ConferenceDeleteResponseEvent;
import me.core.app.im.event.ConferenceListResponseEvent;
import me.core.app.im.event.ConferenceModifyResponseEvent;
import me.core.app.im.event.ConferencePushEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.SharedPreferencesUtilForConferenceCall;
import me.core.app.im.util.SpecialCharacterUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.RoundTimeView;
import me.core.app.im.view.datepicker.DatePickerHelper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every tappable view, including the done and back buttons of the
 * date-picker popup, and dispatches in onClick by view id.
 */
public class ConferenceDetailActivity extends DTActivity implements View.OnClickListener {
    /**
     * Screen name reported to the analytics tracker in onCreate.
     */
    private static final String screenTag = "ConferenceDetailActivity";

    /**
     * Intent extra for the call state; onCreate can also set the flag when the current internet
     * call is a conference call.
     */
    public static final String IS_FROM_CALL = "from_call";
    public static final String IS_CONNECTED = "is_connected";
    /**
     * Result extra carrying the edited Conference when its serialized form differs from the loaded
     * baseline.
     */
    public static final String RESET_DATA = "reset_data";
    public static final String CONFERENCE_ID = "conference_id";
    /**
     * Read with a default of true, so a caller that omits it still gets a server list query even
     * when a cached copy exists.
     */
    public static final String NEED_REFRESH = "need refresh";
    /**
     * Request codes for the reminder-state and reminder-list screens; the contact picker and the
     * reuse screen use the literals 1005 and 1000 instead.
     */
    public static final int REMIND_STATE_REQUEST_CODE = 1002;
    public static final int REMIND_LIST_REQUEST_CODE = 1003;

    private RoundTimeView attendeesNum;
    private ImageView attendeeOne;
    private ImageView attendeeTwo;
    private ImageView attendeeThree;
    private LinearLayout back;
    private TextView cancelMeeting;
    private TextView dialinNumText;
    private TextView hostText;
    private TextView accessCodeText;
    private EditText subjectText;
    private EditText descriptionText;
    private TextView dateSet;
    private TextView descriptionEdit;
    private TextView subjectEdit;
    private TextView reminderText;
    private View reminderDivider;
    private TextView startMeeting;
    private TextView dateText;
    private LinearLayout notify;
    private String conferenceId;
    /**
     * When false and a cached copy exists, onCreate skips the list query.
     */
    private boolean isNeedRefresh = true;
    private boolean isFromCall = false;
    /**
     * Chooses between the on-call and calling labels while the screen belongs to a running call.
     */
    private boolean isConnected = false;
    private RelativeLayout cancelMeetingLayout;
    private RelativeLayout attendeesLayout;
    private ImageView callingImg;
    private ImageView reminderImg;
    private ImageView attendeesArrow;
    private View root;
    /**
     * Working copy that edits are written into; it stays null until setData parses a non-empty
     * JSON string, and most actions return early while it is null.
     */
    private Conference conference;
    /**
     * Baseline parsed from the same JSON as conference, used only for the change check on back
     * press.
     */
    private Conference oldConference;
    /**
     * Seeded from planTime in setData and handed to DatePickerHelper when the popup is first
     * built.
     */
    private Calendar calendar;
    private PopupWindow datePickWindow;
    private DatePickerHelper datePicker;
    /**
     * Set by the layout listener while the soft keyboard is up, and read by setData so
     * re-rendering does not bring the bottom buttons back over the keyboard.
     */
    private boolean isShowInputMethod = false;
    /**
     * Attendees other than the current user, rebuilt by showAttedeesHeadImg. It feeds the contact
     * picker's exclude list and the reminder-list screen.
     */
    private ArrayList<ConferenceCallContactModel> attendeesList = new ArrayList<ConferenceCallContactModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: views must exist before setData writes to them, and intent data
        // must be read before the cache lookup uses conferenceId.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conference_call_detail);
        GaTracker.getInstance().trackScreen(screenTag);

        initViews();

        // Reads the extras before the live-call check, so an active conference call can set
        // isFromCall and isConnected to true even when the extras say false.
        getIntentData();

        // The live call counts as a conference call when isConferenceCall is true, and it is
        // marked connected only when its DTCall is in the CONNECTED state.
        InternetPstnCall call = PSTNCallManager.getInstance().getInternetCall();
        if (call != null && call.isConferenceCall()) {
            isFromCall = true;
            if (call.getDtCall() != null && call.getDtCall().getCallState() == DTCall.CallState.CONNECTED) {
                isConnected = true;
            }

        }

        // With a cached copy the screen renders at once; without one, it waits for the list
        // response.
        String conferenceString = SharedPreferencesUtilForConferenceCall.getConferenceInfo(conferenceId);
        if (conferenceString != null && !conferenceString.isEmpty()) {
            setData(conferenceString);
            // Clears the unread marker for this conference now that it is on screen.
            deleteReadedInfo();

            // For a pending account, records that a conference has been entered by clearing the
            // first-conference flag.
            if (AccountManager2.getInstance().isPending()) {
                setEnteredConference();
            }

        } else {
            // Dismissed by the list response handler, on success and on error alike.
            showWaitingDialog(R.string.wait);
        }

        // An empty cache always forces the query, because nothing else would ever fill the screen.
        if (isNeedRefresh || conferenceString == null || conferenceString.isEmpty()) {
            queryConferenceList();
        }
        // Sends one notify push per conference id to the creator when the viewer is someone else;
        // saveSendNotify records it so neither this path nor the list handler sends it again.
        // Without a cache, conference is still null here, so the list handler repeats this check.
        if (!SharedPreferencesUtilForConferenceCall.getSendNotify(conferenceId) && conference != null && !conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue())) {
            DTConferenceCallNotifyPushCmd notifyPushCmd = new DTConferenceCallNotifyPushCmd(conference.creatorId, conferenceId, null);
            TpClient.getInstance().sendConferenceCallNotityPush(notifyPushCmd);
            SharedPreferencesUtilForConferenceCall.saveSendNotify(conferenceId);
        }

        // Back presses go through the change check, so edited subject or description text is
        // returned to the caller before finishing.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                checkNeedResetAndFinish();
            }
        });
    }

    /**
     * Looks up the views, wires their clicks to onClick, and installs the text filters, the
     * touch-scroll handling and the keyboard-detecting layout listener.
     */
    private void initViews() {
        root = findViewById(R.id.conference_call_detail_root);
        attendeesNum = (RoundTimeView) findViewById(R.id.conference_call_detail_round_attendees_num);

        attendeeOne = (ImageView) findViewById(R.id.conference_call_detail_round_attendees_img1);
        attendeeTwo = (ImageView) findViewById(R.id.conference_call_detail_round_attendees_img2);
        attendeeThree = (ImageView) findViewById(R.id.conference_call_detail_round_attendees_img3);

        back = (LinearLayout) findViewById(R.id.conference_call_detail_back);
        back.setOnClickListener(this);

        notify = (LinearLayout) findViewById(R.id.conference_call_detail_notify);
        notify.setOnClickListener(this);

        subjectText = (EditText) findViewById(R.id.conference_call_detail_subject_text);
        subjectText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the trimmed text. On a match it shows the warning dialog and rewrites the
                // field without the offending characters.
                if (SpecialCharacterUtil.isContainsSpecialCharacters(s.toString().trim())) {
                    DialogUtil.showContainsSpeicalCharDialog(ConferenceDetailActivity.this, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Waits 200 ms after the dialog closes before reopening the keyboard
                            // for the subject field.
                            subjectText.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ToolsForAll.ShowInputMethod(ConferenceDetailActivity.this);

                                }
                            }, 200);

                        }
                    });
                    // Strips special characters from the just-changed range (start, count).
                    // setText fires this watcher again with the cleaned text, and the cursor is
                    // moved to the end.
                    String limitString = SpecialCharacterUtil.getStrForDeleteSpecialCharacters(s.toString(), start, count);
                    subjectText.setText(limitString);
                    subjectText.setSelection(limitString.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the subject at 100 characters: pasting to a length of 120 keeps the first
                // 100. setText re-enters afterTextChanged, which then sees 100 and stops.
                if (s.toString().length() > 100) {
                    String strLimit = s.toString().substring(0, 100);
                    subjectText.setText(strLimit);
                }
            }
        });

        subjectEdit = (TextView) findViewById(R.id.conference_call_detail_subject_edit);
        subjectEdit.setOnClickListener(this);

        dateText = (TextView) findViewById(R.id.conference_call_detail_date_text);
        dateSet = (TextView) findViewById(R.id.conference_call_detail_date_edit);
        dateSet.setOnClickListener(this);

        reminderText = (TextView) findViewById(R.id.conference_call_detail_reminder_text);
        reminderText.setOnClickListener(this);

        reminderImg = (ImageView) findViewById(R.id.conference_call_detail_reminder_img);

        callingImg = (ImageView) findViewById(R.id.conference_call_detail_calling_img);

        hostText = (TextView) findViewById(R.id.conference_call_detail_host_text);

        dialinNumText = (TextView) findViewById(R.id.conference_call_detail_diain_num_text);
        dialinNumText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dialinNumText.setOnClickListener(this);

        accessCodeText = (TextView) findViewById(R.id.conference_call_detail_access_code_text);

        descriptionText = (EditText) findViewById(R.id.conference_call_detail_description_text);
        descriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same special-character handling as the subject field, applied to the
                // description.
                if (SpecialCharacterUtil.isContainsSpecialCharacters(s.toString().trim())) {
                    DialogUtil.showContainsSpeicalCharDialog(ConferenceDetailActivity.this, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            descriptionText.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ToolsForAll.ShowInputMethod(ConferenceDetailActivity.this);

                                }
                            }, 200);

                        }
                    });
                    String limitString = SpecialCharacterUtil.getStrForDeleteSpecialCharacters(s.toString(), start, count);
                    descriptionText.setText(limitString);
                    descriptionText.setSelection(limitString.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the description at 1000 characters, in the same way as the 100-character
                // subject limit.
                if (s.toString().length() > 1000) {
                    String strLimit = s.toString().substring(0, 1000);
                    descriptionText.setText(strLimit);
                }
            }
        });
        // While a finger is down on the description, the parent is told not to intercept touches,
        // so dragging scrolls the text rather than the page; the hold is released on ACTION_UP.
        // Returning false leaves normal EditText handling in place.
        descriptionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.conference_call_detail_description_text) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK drops the pointer-index bits, so multi-touch
                    // variants of the action still compare correctly.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        descriptionEdit = (TextView) findViewById(R.id.conference_call_detail_description_edit);
        descriptionEdit.setOnClickListener(this);

        startMeeting = (TextView) findViewById(R.id.conference_call_detail_start_meeting);
        startMeeting.setOnClickListener(this);

        cancelMeeting = (TextView) findViewById(R.id.conference_call_detail_cancel_meeting);
        cancelMeeting.setOnClickListener(this);

        cancelMeetingLayout = (RelativeLayout) findViewById(R.id.conference_call_detail_cancel_meeting_layout);
        attendeesLayout = (RelativeLayout) findViewById(R.id.conference_call_detail_attendees_layout);
        // The divider is shown and hidden together with the reminder row in setData.
        reminderDivider = findViewById(R.id.conference_call_detail_reminder_text_devider);
        attendeesLayout.setOnClickListener(this);

        attendeesArrow = (ImageView) findViewById(R.id.conference_call_detail_round_attendees_img_arrow);

        // Gives the attendee-count circle the detail style and the theme blue for both the ring
        // and the text.
        attendeesNum.setDetailStyle();
        attendeesNum.setCircleColor(getResources().getColor(R.color.app_theme_base_blue));
        attendeesNum.setTextColor(getResources().getColor(R.color.app_theme_base_blue));

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the whole window with this root to detect the keyboard: a window of
                // 1920 px and a root of 1100 px give 820 > 100, which counts as the keyboard
                // showing.
                int heightDiff = root.getRootView().getHeight() - root.getHeight();
                // Before setData has run there is nothing to restore.
                if (conference == null) {
                    return;
                }
                // During a call, setData and the call-state handler own the bottom buttons, so the
                // listener leaves them alone.
                if (isFromCall) {
                    return;
                }
                // a large height difference means the soft keyboard is showing
                if (heightDiff > 100) {
                    startMeeting.setVisibility(View.GONE);
                    cancelMeetingLayout.setVisibility(View.GONE);
                    isShowInputMethod = true;
                } else {
                    // When the keyboard closes, the buttons return as setData sets them: status 0
                    // shows start, plus cancel for the creator only; status 1 shows only the
                    // cancel layout (join); any other status shows both (reuse and delete).
                    if (conference.status == 0) {
                        startMeeting.setVisibility(View.VISIBLE);
                        if (conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue())) {
                            cancelMeetingLayout.setVisibility(View.VISIBLE);
                        } else {
                            cancelMeetingLayout.setVisibility(View.GONE);
                        }
                    } else if (conference.status == 1) {
                        startMeeting.setVisibility(View.GONE);
                        cancelMeetingLayout.setVisibility(View.VISIBLE);
                    } else {
                        startMeeting.setVisibility(View.VISIBLE);
                        cancelMeetingLayout.setVisibility(View.VISIBLE);
                    }
                    isShowInputMethod = false;
                }
            }
        });

    }

    /**
     * Fills the id and flags from the launching intent, with defaults of true for refresh and
     * false for both call flags.
     */
    private void getIntentData() {
        conferenceId = getIntent().getStringExtra(CONFERENCE_ID);
        isNeedRefresh = getIntent().getBooleanExtra(NEED_REFRESH, true);
        isFromCall = getIntent().getBooleanExtra(IS_FROM_CALL, false);
        isConnected = getIntent().getBooleanExtra(IS_CONNECTED, false);

    }

    /**
     * Any call-state event while this screen belongs to a call switches to the on-call label and
     * shows the calling image, whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceCallStateEvent(ConferenceCallStateEvent event) {
        if (isFromCall) {
            cancelMeetingLayout.setVisibility(View.VISIBLE);
            startMeeting.setVisibility(View.GONE);
            callingImg.setVisibility(View.VISIBLE);
            cancelMeeting.setText(R.string.conference_call_on_call);
            isConnected = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferencePushEvent(ConferencePushEvent event) {
        // A push for the displayed conference triggers a fresh list query and clears its unread
        // marker; pushes for other ids are ignored.
        if (conference != null && event.conferenceId.equals(conference.conferenceId)) {
            queryConferenceList();
            deleteReadedInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceListResponseEvent(ConferenceListResponseEvent event) {
        dismissWaitingDialog();
        DTConferenceCallListResponse response = event.getResponse();
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            SharedPreferencesUtilForConferenceCall.saveConferenceInfos(response.localCache);
            parseInfos(response.localCache);
            deleteReadedInfo();
            if (AccountManager2.getInstance().isPending()) {
                setEnteredConference();
            }
            // Repeats onCreate's one-time notify, for the case where the conference was unknown
            // until this response.
            if (!SharedPreferencesUtilForConferenceCall.getSendNotify(conferenceId) && conference != null && !conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue())) {
                DTConferenceCallNotifyPushCmd notifyPushCmd = new DTConferenceCallNotifyPushCmd(conference.creatorId, conferenceId, null);
                TpClient.getInstance().sendConferenceCallNotityPush(notifyPushCmd);
                SharedPreferencesUtilForConferenceCall.saveSendNotify(conferenceId);
            }
        } else {
            Toast.makeText(this, R.string.conference_call_get_list_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceModifyResponseEvent(ConferenceModifyResponseEvent event) {
        dismissWaitingDialog();
        DTConferenceCallModifyResponse response = event.getResponse();
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            // A null pending copy means no modify was started from this screen, so the response is
            // ignored.
            if (modifyConference == null) {
                return;
            }
            String conferenceString = modifyConference.getJson();
            // Promotes the pending copy to the current conference and caches it. setData then
            // re-parses the JSON, so the baseline also matches the saved state.
            conference = modifyConference;
            modifyConference = null;
            SharedPreferencesUtilForConferenceCall.saveConferenceInfo(conference.conferenceId, conferenceString);
            attendeesList.addAll(addedList);
            setData(conferenceString);

        } else if (response.getErrCode() == 2503) {
            modifyConference = null;
            Toast.makeText(this, getString(R.string.conference_call_schedule_max_attendees_response, response.maxAttendees), Toast.LENGTH_SHORT).show();
        } else {
            modifyConference = null;
            Toast.makeText(this, R.string.conference_call_modify_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceCancelResponseEvent(ConferenceCancelResponseEvent event) {
        dismissWaitingDialog();
        DTRestCallBase response = event.getResponse();
        if (response.getErrCode() == 0 && response.getResult() == 1 && conference != null) {
            conference.status = 3;
            String conferenceString = conference.getJson();
            SharedPreferencesUtilForConferenceCall.saveConferenceInfo(conference.conferenceId, conferenceString);
            finish();
        } else {
            Toast.makeText(this, R.string.conference_call_cancel_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceDeleteResponseEvent(ConferenceDeleteResponseEvent event) {
        dismissWaitingDialog();
        DTRestCallBase response = event.getResponse();
        if (response.getErrCode() == 0 && response.getResult() == 1 && conference != null) {
            conference.status = 4;
            SharedPreferencesUtilForConferenceCall.saveConferenceInfo(conference.conferenceId, conference.getJson());
            SharedPreferencesUtilForConferenceCall.removeUnread(conference.conferenceId);
            Intent intent = new Intent();
            intent.putExtra(CONFERENCE_ID, conference.conferenceId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, R.string.conference_call_delete_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard matters because onResume runs every time the screen returns to the front.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Normally onPause has already unregistered, so the guard usually skips this.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results are ignored until a conference has been loaded.
        if (conference == null) {
            return;
        }
        if (requestCode == REMIND_STATE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // The new remind value is only stored on the current conference and shown with the
            // same label mapping setData uses; no server request is sent here.
            conference.remind = (short) data.getIntExtra("remind_state", 0);
            if (conference.remind == 1) {
                reminderText.setText(R.string.conference_call_schedule_remind_quarter_hour);
            } else if (conference.remind == 2) {
                reminderText.setText(R.string.conference_call_schedule_remind_half_hour);
            } else if (conference.remind == 3) {
                reminderText.setText(R.string.conference_call_schedule_remind_one_hour);
            } else {
                reminderText.setText(R.string.null_string);
            }
        } else if (requestCode == REMIND_LIST_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }

            // Re-renders from whatever the cache holds for the id returned by the reminder-list
            // screen.
            String confreenceInfo = SharedPreferencesUtilForConferenceCall.getConferenceInfo(data.getStringExtra(CONFERENCE_ID));
            setData(confreenceInfo);

        } else if (requestCode == 1005 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            if (data.getSerializableExtra("selected_list") == null) {
                return;
            }
            // The pending copy is a JSON round trip of the current conference, so the displayed
            // conference stays untouched until the server confirms the modify.
            addedList.clear();
            modifyConference = new Conference();
            modifyConference.parseJson(conference.getJson());

            addedList.addAll((ArrayList<ConferenceCallContactModel>) data.getSerializableExtra("selected_list"));
            if (addedList.size() > 0) {
                for (ConferenceCallContactModel model : addedList) {
                    // Type codes match those given in showAttedeesHeadImg: 1 becomes an
                    // ElraniaUser, 2 a PhoneUser and 3 an EmailUser.
                    if (model.getType() == 1) {
                        ElraniaUser user = new ElraniaUser();
                        user.userId = model.getUserId();
                        user.userName = model.getUserName();
                        modifyConference.elraniaUsers.add(user);
                    } else if (model.getType() == 2) {
                        PhoneUser user = new PhoneUser();
                        user.phoneNumber = model.getPhoneNum();
                        // The country code comes from the model first, then from the number, then
                        // from the device: a number with no derivable code gets
                        // String.valueOf(DTSystemContext.getCountryCode()).
                        if (model.getCountryCode() != null && !model.getCountryCode().isEmpty()) {
                            user.countryCode = model.getCountryCode();
                        } else {
                            String countryCode = DtUtil.getCountryCodeByPhoneNumber(model.getPhoneNum());
                            if (countryCode == null || countryCode.isEmpty()) {
                                countryCode = String.valueOf(DTSystemContext.getCountryCode());
                            }
                            user.countryCode = countryCode;
                        }

                        modifyConference.phoneUsers.add(user);
                    } else if (model.getType() == 3) {
                        EmailUser user = new EmailUser();
                        user.email = model.getEmail();
                        modifyConference.emailUsers.add(user);
                    }
                }
            }

            // The full attendee lists go to the server; the response handler finishes the change.
            startModify(modifyConference);
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            String conferenceId = data.getStringExtra(CONFERENCE_ID);
            startList(conferenceId);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.conference_call_detail_back) {
            dispatchBackPressed();
            return;
        }
        if (conference == null) {
            return;
        }
        if (id == R.id.conference_call_detail_notify) {
            showNotifyDialog();

        } else if (id == R.id.conference_call_detail_attendees_layout) {
            startRemindList();

        } else if (id == R.id.conference_call_detail_cancel_meeting) {
            // The action is chosen by the button's current label, which setData and the call-state
            // handler set; changing those strings changes what a tap does.
            String btnText = ((TextView) v).getText().toString();
            if (btnText.equals(getString(R.string.conference_call_cancel_meeting))) {
                showCancelMeetingDialog();
            } else if (btnText.equals(getString(R.string.conference_call_delete))) {
                DialogUtil.ShowConferenceDeleteDialog(this, conference.conferenceId);
            } else if (btnText.equals(getString(R.string.conference_call_join_conference))) {
                startConferenceCallWithPreCheck();
            } else if (btnText.equals(getString(R.string.conference_call_calling)) || btnText.equals(getString(R.string.conference_call_on_call))) {
                startConferenceCallWithPreCheck();
            }

        } else if (id == R.id.conference_call_detail_start_meeting) {
            String btnText = ((TextView) v).getText().toString();
            if (btnText.equals(getString(R.string.conference_call_start_meeting))) {
                startConferenceCallWithPreCheck();
            } else if (btnText.equals(getString(R.string.conference_call_reuse))) {
                Intent intent = new Intent(this, ConferenceScheduleActivity.class);
                intent.putExtra(ConferenceScheduleActivity.IS_REUSE, true);
                intent.putExtra(ConferenceScheduleActivity.CONFERENCE, conference);
                startActivityForResult(intent, 1000);
            }

        } else if (id == R.id.conference_call_detail_subject_edit) {
            // Makes the subject field editable and focused, puts the cursor at the end and opens
            // the keyboard.
            subjectText.setEnabled(true);
            subjectText.setFocusable(true);
            subjectText.setFocusableInTouchMode(true);
            subjectText.requestFocus();
            subjectText.setCursorVisible(true);
            subjectText.setInputType(InputType.TYPE_CLASS_TEXT);
            subjectText.setSelection(subjectText.getText().toString().length());
            ToolsForAll.ShowInputMethod(this);
        } else if (id == R.id.conference_call_detail_date_edit) {
            ToolsForAll.hideSoftInputMethod(this);
            // The popup exists only after setData has built it, so before data arrives this tap
            // does nothing.
            if (datePickWindow != null) {
                datePickWindow.showAtLocation(descriptionText.getRootView(), Gravity.BOTTOM, 0, 0);
            }

        } else if (id == R.id.conference_call_detail_description_edit) {
            descriptionText.setEnabled(true);
            descriptionText.setFocusable(true);
            descriptionText.setFocusableInTouchMode(true);
            descriptionText.requestFocus();
            descriptionText.setCursorVisible(true);
            descriptionText.setMaxLines(8);
            descriptionText.setSelection(descriptionText.getText().toString().length());
            ToolsForAll.ShowInputMethod(this);
        } else if (id == R.id.conference_call_detail_reminder_text) {
            startRemindState();

        } else if (id == R.id.date_pick_done) {
            // A time in the past shows an error and leaves the popup open.
            if (datePicker.getSelectedDate().getTime() < System.currentTimeMillis()) {
                Toast.makeText(this, R.string.conference_call_schedule_wrong_date, Toast.LENGTH_SHORT).show();
                return;
            }
            dateText.setText(ToolsForTime.GetSystemTime(datePicker.getSelectedDate(), false));

            // planTime is stored in whole seconds: 90,500 ms becomes 90 after integer division.
            conference.planTime = datePicker.getSelectedDate().getTime() / 1000;
            datePickWindow.dismiss();

        } else if (id == R.id.date_pick_back) {
            datePickWindow.dismiss();
        } else if (id == R.id.conference_call_detail_diain_num_text) {
            // Dials the dial-in number followed by a DTMF suffix that the string resource formats
            // around bridgeId.
            PhoneDialer.dial("tel:" + conference.dialInNumber + getString(R.string.conference_call_dtmf_patten_local, conference.bridgeId), this);
        }

    }

    /**
     * The result is only set when something changed; finish runs either way.
     */
    private void checkNeedResetAndFinish() {
        if (isConferenceChanged()) {
            prepareToResetConference();
        }
        finish();
    }

    /**
     * The response arrives in handleConferenceListResponseEvent.
     */
    private void queryConferenceList() {
        DTConferenceCallListCmd listCmd = new DTConferenceCallListCmd();
        listCmd.isOwner = 3;
        TpClient.getInstance().queryConferenceCallList(listCmd);
    }

    private void deleteReadedInfo() {
        if (conference != null) {
            SharedPreferencesUtilForConferenceCall.removeUnread(conference.conferenceId);
        }
    }

    /**
     * Copies the field text into conference first, then treats any difference between the two
     * serialized forms as a change.
     */
    private boolean isConferenceChanged() {
        if (conference == null) {
            return false;
        }
        generateCurrentConference();

        return !oldConference.getJson().equals(conference.getJson());
    }

    /**
     * Sets the result only; the caller finishes the activity.
     */
    private void prepareToResetConference() {
        Intent intent = new Intent();
        intent.putExtra(RESET_DATA, conference);
        setResult(RESULT_OK, intent);
    }

    /**
     * Writes the subject and description fields into conference; other fields change only through
     * their own handlers.
     */
    private void generateCurrentConference() {
        if (conference == null) {
            return;
        }
        conference.theme = subjectText.getText().toString();
        conference.outline = descriptionText.getText().toString();
    }

    private void setDefaultScheduleTime() {
        calendar = Calendar.getInstance();
        // planTime is in seconds, so it is multiplied by 1000 to get milliseconds.
        calendar.setTimeInMillis(conference.planTime * 1000);
    }

    /**
     * Builds the popup only once, so later setData calls keep the picker created with the first
     * calendar.
     */
    private void creatDatePickView() {
        if (datePicker != null) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.date_pick_dialog_for_conference_call, null);
        LinearLayout done = (LinearLayout) view.findViewById(R.id.date_pick_done);
        LinearLayout back = (LinearLayout) view.findViewById(R.id.date_pick_back);
        done.setOnClickListener(this);
        back.setOnClickListener(this);
        datePicker = new DatePickerHelper(view.findViewById(R.id.timePicker), R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.ampm, calendar);

        // A full-screen popup with a transparent background; being focusable, it takes touches and
        // the back key while shown.
        datePickWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        datePickWindow.setFocusable(true);
        datePickWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Places the creator's head in the middle and two heads below it at either side. nSide is the
     * distance between circle centres (side radius + middle radius + top margin); with nSide 100
     * the side heads sit 86 px left and right (100·√3/2) and 150 px down (1.5·100).
     */
    private void layoutThreeImages() {
        RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams) attendeesNum.getLayoutParams();
        circleParams.bottomMargin = (int) (50 * Global.ScaledDensity);
        attendeesNum.setLayoutParams(circleParams);

        attendeeOne.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attendeeTwo.getLayoutParams();
        int nSide = (int) (this.getResources().getDimension(R.dimen.conference_detail_side_round_circle) / 2
                + getResources().getDimension(R.dimen.conference_detail_middle_round_circle) / 2
                + getResources().getDimension(R.dimen.conference_datail_middle_round_circle_margin_top));

        int left = (int) (nSide * Math.sqrt(3) / 2);
        int top = (int) (nSide * 1.5);

        params.leftMargin = left;
        params.topMargin = top;
        attendeeTwo.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) attendeeThree.getLayoutParams();
        params.leftMargin = 0 - left;
        params.topMargin = top;
        attendeeThree.setLayoutParams(params);
    }

    private void layoutTwoImages() {
        RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams) attendeesNum.getLayoutParams();
        // A larger bottom margin than the three-head layout, 70 against 50 scaled pixels; the
        // middle head is hidden.
        circleParams.bottomMargin = (int) (70 * Global.ScaledDensity);
        attendeesNum.setLayoutParams(circleParams);

        attendeeOne.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attendeeTwo.getLayoutParams();
        int nSide = (int) (this.getResources().getDimension(R.dimen.conference_detail_side_round_circle) / 2
                + getResources().getDimension(R.dimen.conference_detail_middle_round_circle) / 2
                + getResources().getDimension(R.dimen.conference_datail_middle_round_circle_margin_top));

        // Both side heads are offset by nSide on each axis, mirrored left and right by the sign of
        // leftMargin.
        params.leftMargin = nSide;
        params.topMargin = nSide;
        attendeeTwo.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) attendeeThree.getLayoutParams();
        params.leftMargin = 0 - nSide;
        params.topMargin = nSide;
        attendeeThree.setLayoutParams(params);
    }

    private void setData(String conferenceInfo) {
        // Null or empty input keeps the previous state on screen.
        if (conferenceInfo == null || conferenceInfo.isEmpty()) {
            return;
        }
        // Parses twice so the baseline stays independent of later edits to conference.
        conference = new Conference();
        conference.parseJson(conferenceInfo);

        oldConference = new Conference();
        oldConference.parseJson(conferenceInfo);
        // Shows the total across the three attendee lists minus one: 2 app users, 1 phone and 1
        // email give 3.
        attendeesNum.setAttendeesNum(String.valueOf(conference.elraniaUsers.size() + conference.phoneUsers.size() + conference.emailUsers.size() - 1));
        showAttedeesHeadImg();
        // A blank or whitespace-only theme falls back to the default conference title.
        if (conference.theme != null && !conference.theme.trim().isEmpty()) {
            subjectText.setText(conference.theme);
        } else {
            subjectText.setText(R.string.conference_call);
        }
        dateText.setText(ToolsForTime.GetSystemTime(new Date(conference.planTime * 1000), false));
        if (conference.remind == 1) {
            reminderText.setText(R.string.conference_call_schedule_remind_quarter_hour);
        } else if (conference.remind == 2) {
            reminderText.setText(R.string.conference_call_schedule_remind_half_hour);
        } else if (conference.remind == 3) {
            reminderText.setText(R.string.conference_call_schedule_remind_one_hour);
        } else {
            // With no reminder set, the empty row is shown only to the creator of a status-0
            // conference; otherwise the whole row and its divider are hidden.
            if (conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue()) && conference.status == 0) {
                ((LinearLayout) reminderText.getParent()).setVisibility(View.VISIBLE);
                reminderDivider.setVisibility(View.VISIBLE);
                reminderText.setText(R.string.null_string);
            } else {
                ((LinearLayout) reminderText.getParent()).setVisibility(View.GONE);
                reminderDivider.setVisibility(View.GONE);
            }
        }

        // Editing controls appear only for the creator of a status-0 conference whose plan time is
        // still ahead; in every other case the reminder row also stops responding to taps.
        if (conference.status != 0 || !conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue()) || System.currentTimeMillis() >= conference.planTime * 1000) {
            reminderText.setOnClickListener(null);
            subjectEdit.setVisibility(View.GONE);
            dateSet.setVisibility(View.GONE);
            reminderImg.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
        } else {
            subjectEdit.setVisibility(View.VISIBLE);
            dateSet.setVisibility(View.VISIBLE);
            reminderImg.setVisibility(View.VISIBLE);
            descriptionEdit.setVisibility(View.VISIBLE);
        }

        // The notify button is shown only to the creator, and only for status 0 or 1.
        if ((conference.status == 0 || conference.status == 1) && conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue())) {
            notify.setVisibility(View.VISIBLE);
        } else {
            notify.setVisibility(View.GONE);
        }

        // Sets the button labels that onClick later compares against to pick an action.
        if (conference.status == 0) {
            startMeeting.setText(R.string.conference_call_start_meeting);
            cancelMeeting.setText(R.string.conference_call_cancel_meeting);
            if (conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue())) {
                cancelMeetingLayout.setVisibility(View.VISIBLE);
            } else {
                cancelMeetingLayout.setVisibility(View.GONE);
            }
        } else if (conference.status == 1) {
            startMeeting.setVisibility(View.GONE);
            cancelMeeting.setText(R.string.conference_call_join_conference);

        } else {
            startMeeting.setVisibility(View.VISIBLE);
            cancelMeetingLayout.setVisibility(View.VISIBLE);
            cancelMeeting.setVisibility(View.VISIBLE);
            startMeeting.setText(R.string.conference_call_reuse);
            cancelMeeting.setText(R.string.conference_call_delete);
        }

        // A running call overrides the status-based buttons: only the cancel layout stays,
        // labelled on-call or calling, with the calling animation.
        if (isFromCall) {
            cancelMeetingLayout.setVisibility(View.VISIBLE);
            startMeeting.setVisibility(View.GONE);
            callingImg.setVisibility(View.VISIBLE);
            // The cast requires the calling image's background to be an animation drawable.
            AnimationDrawable background = (AnimationDrawable) callingImg.getBackground();
            background.start();
            if (isConnected) {
                cancelMeeting.setText(R.string.conference_call_on_call);
            } else {
                cancelMeeting.setText(R.string.conference_call_calling);
            }
        }

        if (conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue())) {
            hostText.setText(R.string.me);
        } else {
            hostText.setText(conference.creatorName);
        }
        dialinNumText.setText(DtUtil.getFormatedPrivatePhoneNumber(conference.dialInNumber));
        accessCodeText.setText(conference.bridgeId);
        descriptionText.setText(conference.outline);

        // The calendar must be set before the popup is built, because creatDatePickView hands it
        // to the picker.
        setDefaultScheduleTime();
        creatDatePickView();

        // The branches above may have shown the buttons again, so they are re-hidden while the
        // keyboard is up.
        if (isShowInputMethod) {
            cancelMeetingLayout.setVisibility(View.GONE);
            startMeeting.setVisibility(View.GONE);
        }

    }

    /**
     * Searches the returned JSON strings for conferenceId, skipping null or empty entries, and
     * renders the first match. When nothing matches, it shows a dialog whose OK button closes the
     * screen.
     */
    private void parseInfos(String infos[]) {
        if (infos == null || infos.length == 0) {
            return;
        }
        if (infos.length > 0) {
            Conference conference = null;
            for (int i = 0; i < infos.length; i++) {
                if (infos[i] == null || infos[i].isEmpty()) {
                    continue;
                }
                conference = new Conference();
                conference.parseJson(infos[i]);
                if (conferenceId.equals(conference.conferenceId)) {
                    setData(infos[i]);
                    return;
                }
            }

            CustomDialog.createOneButtonDialog(this, getString(R.string.notification), getString(R.string.can_not_find_conference),
                    null, getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        }

    }

    /**
     * Pending copy that lives from the contact-picker result until the modify response arrives.
     */
    private Conference modifyConference;
    /**
     * Contacts chosen in the most recent add-attendees pick.
     */
    private ArrayList<ConferenceCallContactModel> addedList = new ArrayList<ConferenceCallContactModel>();

    /**
     * Copies the pending conference into a modify command; the attendee field serializes all three
     * lists, existing attendees included. The wait dialog is dismissed by the modify response
     * handler.
     */
    private void startModify(Conference modifyConference) {
        if (modifyConference == null) {
            return;
        }
        showWaitingDialog(R.string.wait);
        DTConferenceCallModifyCmd modifyCmd = new DTConferenceCallModifyCmd();
        modifyCmd.conferenceId = modifyConference.conferenceId;
        modifyCmd.thmem = modifyConference.theme;
        modifyCmd.outLine = modifyConference.outline;
        modifyCmd.planTime = modifyConference.planTime;
        modifyCmd.remind = modifyConference.remind;
        modifyCmd.language = DTSystemContext.getISOLanguageCode();
        modifyCmd.platformType = 1;
        modifyCmd.fromCountryCode = DTSystemContext.getISOCode();
        modifyCmd.attendees = DTConferenceCallModifyCmd.toJsonRep(modifyConference.elraniaUsers, modifyConference.phoneUsers, modifyConference.emailUsers);
        TpClient.getInstance().modifyConferenceCall(modifyCmd);
    }

    private void setEnteredConference() {
        AccountManager2.getInstance().saveIsFirstConference(false);
    }

    /**
     * Only the yes button sends the cancel request; no just closes the dialog.
     */
    private void showCancelMeetingDialog() {
        CustomDialog.createTwoButtonDialog(this, getString(R.string.conference_call_cancel_meeting),
                getString(R.string.conference_call_cancel_meeting_dialog_content), null,
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelMeeting();
                    }
                },
                getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
    }

    private void cancelMeeting() {
        if (conference == null) {
            return;
        }
        // Records the cancel in analytics before sending; the response handler dismisses the wait
        // dialog.
        GaTracker.getInstance().sendRoutedEvent("conference", "conference_cancel", null, 0);

        showWaitingDialog(R.string.wait);
        DTConferenceCallCancelCmd cancelCmd = new DTConferenceCallCancelCmd();
        cancelCmd.conferenceId = conference.conferenceId;
        cancelCmd.fromCountryCode = DTSystemContext.getISOCode();
        TpClient.getInstance().cancelConferenceCall(cancelCmd);
    }

    /**
     * Builds a share menu whose first entry always opens the contact picker, followed by one entry
     * for each recognised messaging app found installed by package name.
     */
    private void showNotifyDialog() {
        createWXManager();
        ArrayList<String> list = new ArrayList<String>();

        if (DtUtil.isPackageInstalled("com.whatsapp", this)) {
            list.add(getString(R.string.invite_via_whatsapp));
        }

        if (DtUtil.isPackageInstalled("com.tencent.mobileqq", this)) {
            list.add(getString(R.string.invite_via_qq));
        }

        // Sized one larger than the list, because slot 0 holds the fixed contact-picker choice;
        // icons runs parallel to choices.
        final String[] choices = new String[list.size() + 1];
        int[] icons = new int[list.size() + 1];
        choices[0] = getString(R.string.conference_call_share_remind_via_sms_or_email);
        icons[0] = R.drawable.icon_no_schedule;

        for (int i = 0; i < list.size(); i++) {
            choices[i + 1] = list.get(i);
            if (choices[i + 1].equals(getString(R.string.invite_via_whatsapp))) {
                icons[i + 1] = R.drawable.icon_invite_whatsapp;
            } else if (choices[i + 1].equals(getString(R.string.invite_via_qq))) {
                icons[i + 1] = R.drawable.icon_invite_qq;
            } else if (choices[i + 1].equals(getString(R.string.invite_via_wechat))) {
                icons[i + 1] = R.drawable.icon_invite_wechat;
            }
        }

        DialogFactory.showIconDialog(this, getString(R.string.conference_call_contact_list), null, choices, icons, getString(R.string.cancel),
                new DialogFactory.ItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // Dispatches on the label text rather than the index, because the set of
                        // entries depends on what is installed.
                        if (choices[which].equals(getString(R.string.invite_via_whatsapp))) {
                            InviteUtil.shareWhatsAppConference(ConferenceDetailActivity.this, conference.creatorName, conference.theme,
                                    conference.planTime, conference.dialInNumber, conference.bridgeId);
                        } else if (choices[which].equals(getString(R.string.invite_via_qq))) {
                            InviteUtil.inviteViaQQ(ConferenceDetailActivity.this, conference.creatorName, conference.theme,
                                    conference.planTime, conference.dialInNumber, conference.bridgeId);
                        } else if (choices[which].equals(getString(R.string.invite_via_wechat))) {
                            // nothing to do for WeChat
                        } else {
                            // Excludes current attendees by user id, phone number or email
                            // according to their type; the picker's result comes back as request
                            // code 1005.
                            Intent it = new Intent(ConferenceDetailActivity.this, ConferenceContactListActivity.class);
                            ArrayList<Object> excluedList = new ArrayList<Object>();
                            for (ConferenceCallContactModel model : attendeesList) {
                                if (model.getType() == 1) {
                                    excluedList.add(model.getUserId());
                                } else if (model.getType() == 2) {
                                    excluedList.add(model.getPhoneNum());
                                } else if (model.getType() == 3) {
                                    excluedList.add(model.getEmail());
                                }
                            }

                            it.putExtra("exclude_list", excluedList);

                            startActivityForResult(it, 1005);
                        }

                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void createWXManager() {
    }

    private void startConferenceCallWithPreCheck() {
        // The call starts only when the privilege check runs the callback, and then only after its
        // own balance check, using the dial-in number, bridge id and conference id.
        CallPurchaseHelper.ensureCallPrivilege(this, new Runnable() {
            @Override
            public void run() {
                CallStarter.callWithBalanceCheck(ConferenceDetailActivity.this, conference.dialInNumber, conference.bridgeId,
                        conference.conferenceId);
            }
        });
    }

    private void startRemindList() {
        if (conference == null) {
            return;
        }
        Intent intent = new Intent(this, ConferenceRemindListActivity.class);
        intent.putExtra("attendees_list", attendeesList);
        intent.putExtra("conference_id", conferenceId);
        // Flushes the subject and description edits into conference before passing it on.
        generateCurrentConference();
        intent.putExtra("conference", conference);
        startActivityForResult(intent, REMIND_LIST_REQUEST_CODE);
    }

    private void startRemindState() {
        if (conference == null) {
            return;
        }
        // Passes the current remind value so the state screen can start from it; the result comes
        // back as REMIND_STATE_REQUEST_CODE.
        Intent intent = new Intent(this, ConferenceRemindStateActivity.class);
        intent.putExtra("remind_state", (int) conference.remind);
        startActivityForResult(intent, REMIND_STATE_REQUEST_CODE);
    }

    private void startList(String conferenceId) {
        // Decrypts every cached entry into an array, in the map's iteration order, and opens the
        // list screen focused on the given id; with an empty cache nothing opens.
        Map<String, ?> all = SharedPreferencesUtilForConferenceCall.getAllConferenceInfo();
        if (all.size() > 0) {
            String conferenceString[] = new String[all.size()];
            Iterator iterator = all.entrySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                conferenceString[i] = DtUtil.decryptText(entry.getValue());
                i++;
            }
            Intent intent = new Intent(this, ConferenceListActivity.class);
            intent.putExtra("conference_info", conferenceString);
            intent.putExtra("need_detial", true);
            intent.putExtra("start_conference_id", conferenceId);
            startActivity(intent);
        }

    }

    /**
     * Rebuilds attendeesList and collects head candidates in order: app users, then phones, then
     * emails. Known contacts are used where found, and placeholders named after the id, number or
     * address otherwise; headerList keeps at most the first 3.
     */
    private void showAttedeesHeadImg() {
        if (conference != null) {
            attendeesList.clear();

            ArrayList<ContactListItemModel> headerList = new ArrayList<ContactListItemModel>();

            ArrayList<ElraniaUser> elraniaUsers = conference.elraniaUsers;
            for (ElraniaUser user : elraniaUsers) {
                // User ids are parsed as longs for the contact lookup and the placeholder.
                ContactListItemModel headerModel = ContactDataManager.getInstance().getContactById(Long.parseLong(user.userId));
                // A known contact found once the list already holds 3 is not added, but it still
                // becomes the attendee's contact model.
                if (headerModel != null && headerList.size() < 3) {
                    headerList.add(headerModel);
                } else if (headerModel == null) {
                    headerModel = new ContactListItemModel();
                    headerModel.setUserId(Long.parseLong(user.userId));
                    headerModel.setContactName(user.userName);
                    if (headerList.size() < 3) {
                        headerList.add(headerModel);
                    }
                }
                ConferenceCallContactModel model = new ConferenceCallContactModel();
                model.setContactModel(headerModel);
                model.setType(1);
                model.setUserId(user.userId);
                model.setUserName(user.userName);
                // Only app users are filtered for the current user; phone and email entries are
                // always added.
                if (!user.userId.equals(AccountManager2.getInstance().getUserIdValue())) {
                    attendeesList.add(model);
                }

            }

            ArrayList<PhoneUser> phoneUsers = conference.phoneUsers;
            for (PhoneUser user : phoneUsers) {
                ContactListItemModel headerModel = ContactDataManager.getInstance().findContactByNumber(user.phoneNumber);
                if (headerModel != null && headerList.size() < 3) {
                    headerList.add(headerModel);
                } else if (headerModel == null) {
                    headerModel = new ContactListItemModel();
                    headerModel.setContactName(user.phoneNumber);
                    if (headerList.size() < 3) {
                        headerList.add(headerModel);
                    }
                }
                ConferenceCallContactModel model = new ConferenceCallContactModel();
                model.setContactModel(headerModel);
                model.setType(2);
                model.setPhoneNum(user.phoneNumber);
                model.setCountryCode(user.countryCode);
                attendeesList.add(model);
            }
            ArrayList<EmailUser> emailUsers = conference.emailUsers;

            for (EmailUser user : emailUsers) {
                ContactListItemModel headerModel = ContactDataManager.getInstance().findContactByEmail(user.email);
                if (headerModel != null && headerList.size() < 3) {
                    headerList.add(headerModel);
                } else if (headerModel == null) {
                    headerModel = new ContactListItemModel();
                    headerModel.setContactName(user.email);
                    if (headerList.size() < 3) {
                        headerList.add(headerModel);
                    }
                }
                ConferenceCallContactModel model = new ConferenceCallContactModel();
                model.setContactModel(headerModel);
                model.setType(3);
                model.setEmail(user.email);
                attendeesList.add(model);
            }

            ContactListItemModel head[] = new ContactListItemModel[2];
            if (headerList.size() >= 3) {
                layoutThreeImages();
                // With three or more candidates, the creator's head always goes in the middle
                // slot.
                HeadImgMgr.getInstance().displayContactHead(0L, Long.parseLong(conference.creatorId), 0L, null, attendeeOne);

                // pick up to two attendees that are neither the creator nor the current user
                int j = 0;
                for (int i = 0; i < headerList.size(); i++) {
                    ContactListItemModel model = headerList.get(i);
                    if (!String.valueOf(model.getUserId()).equals(conference.creatorId) && !String.valueOf(model.getUserId()).equals(AccountManager2.getInstance().getUserIdValue())) {
                        head[j] = model;
                        // Stops after the second pick: candidates [creator, A, B, C] give head =
                        // [A, B].
                        if (j == 1) {
                            break;
                        }
                        j++;
                    }
                }

                // When the viewer is the creator, both side slots show picked attendees; a
                // candidate with contact id and user id both 0 is drawn as a local head from its
                // name.
                if (conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue())) {
                    if (head[0].getContactId() == 0 && head[0].getUserId() == 0) {
                        HeadImgMgr.getInstance().displayHeadFile(0, HeadImgMgr.HeaderType.Local, attendeeTwo, head[0].getContactName());
                    } else {
                        HeadImgMgr.getInstance().displayContactHead(head[0].getContactId(), head[0].getUserId(), head[0].getSocialID(), head[0].getPhotoUrl(), attendeeTwo);
                    }
                    if (head[1].getContactId() == 0 && head[1].getUserId() == 0) {
                        HeadImgMgr.getInstance().displayHeadFile(0, HeadImgMgr.HeaderType.Local, attendeeThree, head[1].getContactName());
                    } else {
                        HeadImgMgr.getInstance().displayContactHead(head[1].getContactId(), head[1].getUserId(), head[1].getSocialID(), head[1].getPhotoUrl(), attendeeThree);
                    }
                } else {
                    // For any other viewer, the viewer's own head goes in attendeeThree and the
                    // first pick in attendeeTwo.
                    HeadImgMgr.getInstance().displayContactHead(0L, Long.parseLong(AccountManager2.getInstance().getUserIdValue()), 0L, null, attendeeThree);

                    if (head[0].getContactId() == 0 && head[0].getUserId() == 0) {
                        HeadImgMgr.getInstance().displayHeadFile(0, HeadImgMgr.HeaderType.Local, attendeeTwo, head[0].getContactName());
                    } else {
                        HeadImgMgr.getInstance().displayContactHead(head[0].getContactId(), head[0].getUserId(), head[0].getSocialID(), head[0].getPhotoUrl(), attendeeTwo);
                    }
                }

            } else if (headerList.size() == 2) {
                // Exactly two candidates: the creator's head goes in attendeeThree. The creator
                // sees the other candidate in attendeeTwo ([creator, X] gives X); any other viewer
                // sees their own head there.
                layoutTwoImages();

                HeadImgMgr.getInstance().displayContactHead(0L, Long.parseLong(conference.creatorId), 0L, null, attendeeThree);

                if (conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue())) {
                    head[0] = headerList.get(0);
                    if (String.valueOf(head[0].getUserId()).equals(conference.creatorId)) {
                        head[0] = headerList.get(1);
                    }
                    if (head[0].getContactId() == 0 && head[0].getUserId() == 0) {
                        HeadImgMgr.getInstance().displayHeadFile(0, HeadImgMgr.HeaderType.Local, attendeeTwo, head[0].getContactName());
                    } else {
                        HeadImgMgr.getInstance().displayContactHead(head[0].getContactId(), head[0].getUserId(), head[0].getSocialID(), head[0].getPhotoUrl(), attendeeTwo);
                    }
                } else {
                    HeadImgMgr.getInstance().displayContactHead(0L, Long.parseLong(AccountManager2.getInstance().getUserIdValue()), 0L, null, attendeeTwo);
                }

            }
        }

    }
}
