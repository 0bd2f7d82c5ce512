/*
 * Shows the attendees of one conference call, lets the conference creator invite more people, and
 * shows each attendee's notification state. The conference comes from intent extras first. If
 * those are incomplete, it comes from cached JSON stored under the conference id. If there is no
 * cache, a server list query runs and its reply arrives through EventBus. Inviting runs as a
 * chain: onClick opens the contact picker, onActivityResult builds a modified copy of the
 * conference and sends it, and handleConferenceModifyResponseEvent commits that copy only on
 * success. Notification state is read off the UI path and handed to the adapter through
 * mNotifyHandler.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;

import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.adapter.ConferenceCallContactAdapter;
import me.core.app.im.datatype.DTConferenceCallListCmd;
import me.core.app.im.datatype.DTConferenceCallListResponse;
import me.core.app.im.datatype.DTConferenceCallModifyCmd;
import me.core.app.im.datatype.DTConferenceCallModifyResponse;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.datatype.conference.ConferenceNotifycation;
import me.core.app.im.datatype.conference.ElraniaUser;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.ConferenceListResponseEvent;
import me.core.app.im.event.ConferenceModifyResponseEvent;
import me.core.app.im.event.ConferenceRemindResponseEvent;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtilForConferenceCall;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.greenrobot.eventbus.ThreadMode;

public class ConferenceRemindListActivity extends DTActivity implements View.OnClickListener {
    public static final int INVITE_REQUEST_CODE = 1005;
    public static final String ATTENDEES_LIST = "attendees_list";
    public static final String CONFERENCE_ID = "conference_id";
    public static final String CONFERENCE = "conference";
    private ListView listView;
    private LinearLayout back;
    private LinearLayout invite;
    /**
     * Separate copy of the loaded conference, parsed from its JSON, so later changes to conference
     * do not reach it.
     */
    private Conference oldConference;
    /**
     * Pending edited conference while a modify request is in flight. It becomes conference on
     * success and is set to null on any failure.
     */
    private Conference modifyConference;
    private ConferenceCallContactAdapter adapter;
    private ArrayList<ConferenceCallContactModel> attendeesList = new ArrayList<>();
    /**
     * People picked in the last invite. They are appended to attendeesList only after the server
     * accepts the modify.
     */
    private ArrayList<ConferenceCallContactModel> addedList = new ArrayList<>();
    /**
     * Id used to pick the right conference out of cached or server JSON. It is compared with
     * equals in parseInfos, so that path needs it to be non-null.
     */
    private String remindConferenceId;
    private TextView title;
    private static final String screenTag = "ConferenceRemindListActivity";
    private ArrayList<ConferenceNotifycation> notifycationArrayList;
    private Conference conference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_call_remind_list);
        GaTracker.getInstance().trackScreen(screenTag);
        getIntentData();

        // Falls back when the intent did not supply a usable attendee list and conference. For
        // example, an intent carrying only conference_id leaves attendeesList empty, so the cached
        // JSON is tried. If there is no cache, a server query runs and initView waits for
        // handleConferenceListResponseEvent.
        if (attendeesList.size() == 0 || conference == null) {
            String conferenceJson = SharedPreferencesUtilForConferenceCall.getConferenceInfo(remindConferenceId);
            if (conferenceJson != null && !conferenceJson.isEmpty()) {
                // Wraps the single cached JSON in an array so that parseInfos can handle cache and
                // server results the same way.
                String[] conference = new String[]{conferenceJson};
                parseInfos(conference);
                initView();
            } else {
                // This dialog is dismissed in handleConferenceListResponseEvent, on both success
                // and failure.
                showWaitingDialog(R.string.wait);
                queryConferenceList();
            }

        } else {
            initView();
        }

        // The @Subscribe handlers below receive events only while the activity is registered.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void getIntentData() {
        ArrayList<ConferenceCallContactModel> attendees = (ArrayList<ConferenceCallContactModel>) getIntent().getSerializableExtra(ATTENDEES_LIST);
        remindConferenceId = getIntent().getStringExtra(CONFERENCE_ID);
        conference = (Conference) getIntent().getSerializableExtra(CONFERENCE);
        // The attendees are accepted only when all three extras are present. The conference field
        // is still set even if the others are missing, and in that case onCreate takes the
        // fallback path with an empty list.
        if (attendees != null && remindConferenceId != null && conference != null) {
            oldConference = new Conference();
            oldConference.parseJson(conference.getJson());
            attendeesList.addAll(attendees);
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.conference_call_remind_list_listview);

        back = (LinearLayout) findViewById(R.id.conference_call_remind_list_back);
        back.setOnClickListener(this);

        invite = (LinearLayout) findViewById(R.id.conference_call_remind_list_invite);
        // Only the creator, matched by creatorId against the current user id, gets a working
        // invite button. Everyone else has it hidden.
        if (conference != null && conference.creatorId.equals(AccountManager2.getInstance().getUserIdValue())) {
            invite.setOnClickListener(this);
        } else {
            invite.setVisibility(View.GONE);
        }

        title = (TextView) findViewById(R.id.conference_call_remind_title);
        // The title shows the attendee count. On the parseInfos path this count leaves out the
        // current user, because addItemToAttendeesList skips them.
        title.setText(getString(R.string.conference_call_remind_attendees, attendeesList.size()));


        adapter = new ConferenceCallContactAdapter(this, attendeesList);

        // Reminder controls are shown only for status 0 or 1. Any other status, or no conference,
        // also hides invite, even for the creator.
        if (conference != null && (conference.status == 0 || conference.status == 1)) {
            adapter.setShowRemind(true);
        } else {
            adapter.setShowRemind(false);
            invite.setVisibility(View.GONE);
        }


        adapter.setConference(conference);
        listView.setAdapter(adapter);

        // Starts the asynchronous notification load. The adapter is redrawn when mNotifyHandler
        // receives the result.
        refreshNotifyState();
    }

    /**
     * Bound to the looper of the thread that builds the activity. It ignores the message contents
     * and uses them only as a signal that notifycationArrayList has been filled. The adapter null
     * check covers messages that arrive before initView.
     */
    private Handler mNotifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (adapter != null) {
                adapter.setNotifications(notifycationArrayList);
                adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Picks the first non-empty JSON whose conferenceId equals remindConferenceId, stores it as
     * conference plus a separate oldConference copy, and rebuilds the attendee list. If nothing
     * matches, conference and attendeesList keep their earlier values.
     */
    private void parseInfos(String[] infos) {

        if (infos == null || infos.length == 0) {
            return;
        }
        int size = infos.length;
        if (size > 0) {
            String cfInfo = null;
            for (int i = 0; i < size; i++) {
                cfInfo = infos[i];
                if (cfInfo == null || cfInfo.isEmpty()) {
                    continue;
                } else {
                    Conference conference = new Conference();
                    conference.parseJson(infos[i]);
                    if (remindConferenceId.equals(conference.conferenceId)) {
                        this.conference = conference;
                        oldConference = new Conference();
                        oldConference.parseJson(infos[i]);
                        addItemToAttendeesList();
                        break;

                    } else {
                        continue;
                    }
                }
            }
        }
    }

    private void queryConferenceList() {
        DTConferenceCallListCmd cmd = new DTConferenceCallListCmd();
        // Queries the conference list with isOwner set to 3. The reply comes back as a
        // ConferenceListResponseEvent.
        cmd.isOwner = 3;
        TpClient.getInstance().queryConferenceCallList(cmd);
    }

    /**
     * Rebuilds attendeesList from conference in a fixed order: Elrania users (type 1), then phone
     * users (type 2), then email users (type 3). Any earlier contents are discarded.
     */
    private void addItemToAttendeesList() {
        if (conference == null) {
            return;
        }
        attendeesList.clear();
        ArrayList<ContactListItemModel> iconContacts = new ArrayList<>();
        ArrayList<ElraniaUser> elraniaUsers = conference.elraniaUsers;
        for (ElraniaUser elraniaUser : elraniaUsers) {
            // userId must be numeric, because Long.parseLong throws NumberFormatException
            // otherwise.
            ContactListItemModel contactListItemModel = ContactDataManager.getInstance().getContactById(Long.parseLong(elraniaUser.userId));
            if (contactListItemModel != null) {
                if (iconContacts.size() < 3) {
                    iconContacts.add(contactListItemModel);
                }
            } else {
                // A user who is not in the local contacts gets a placeholder model that carries
                // only the id and name from the conference.
                contactListItemModel = new ContactListItemModel();
                contactListItemModel.setUserId(Long.parseLong(elraniaUser.userId));
                contactListItemModel.setContactName(elraniaUser.userName);
                if (iconContacts.size() < 3) {
                    iconContacts.add(contactListItemModel);
                }
            }

            ConferenceCallContactModel contactModel = new ConferenceCallContactModel();
            contactModel.setContactModel(contactListItemModel);
            contactModel.setType(1);
            contactModel.setUserId(elraniaUser.userId);
            contactModel.setUserName(elraniaUser.userName);
            // The current user is left out of the visible list but is still kept in
            // conference.elraniaUsers.
            if (!elraniaUser.userId.equals(AccountManager2.getInstance().getUserIdValue())) {
                attendeesList.add(contactModel);
            }

        }

        ArrayList<PhoneUser> phoneUsers = conference.phoneUsers;
        for (PhoneUser phoneUser : phoneUsers) {
            ContactListItemModel contactListItemModel = ContactDataManager.getInstance().findContactByNumber(phoneUser.phoneNumber);
            if (contactListItemModel != null) {
                if (iconContacts.size() < 3) {
                    iconContacts.add(contactListItemModel);
                }
            } else {
                // An unknown phone attendee is shown by its number.
                contactListItemModel = new ContactListItemModel();
                contactListItemModel.setContactName(phoneUser.phoneNumber);
                if (iconContacts.size() < 3) {
                    iconContacts.add(contactListItemModel);
                }
            }
            ConferenceCallContactModel contactModel = new ConferenceCallContactModel();
            contactModel.setContactModel(contactListItemModel);
            contactModel.setType(2);
            contactModel.setPhoneNum(phoneUser.phoneNumber);
            contactModel.setCountryCode(phoneUser.countryCode);
            attendeesList.add(contactModel);

        }
        ArrayList<EmailUser> emailUsers = conference.emailUsers;
        for (EmailUser emailUser : emailUsers) {
            ContactListItemModel contactListItemModel = ContactDataManager.getInstance().findContactByEmail(emailUser.email);
            if (contactListItemModel != null) {
                if (iconContacts.size() < 3) {
                    iconContacts.add(contactListItemModel);
                }
            } else {
                // An unknown email attendee is shown by its address.
                contactListItemModel = new ContactListItemModel();
                contactListItemModel.setContactName(emailUser.email);
                if (iconContacts.size() < 3) {
                    iconContacts.add(contactListItemModel);
                }
            }

            ConferenceCallContactModel contactModel = new ConferenceCallContactModel();
            contactModel.setContactModel(contactListItemModel);
            contactModel.setType(3);
            contactModel.setEmail(emailUser.email);
            attendeesList.add(contactModel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceListResponseEvent(ConferenceListResponseEvent event) {
        dismissWaitingDialog();
        DTConferenceCallListResponse response = event.getResponse();
        // Success requires both errCode 0 and result 1. Anything else shows a toast and leaves the
        // screen without an adapter.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            // Caches the whole list so the next open can use the cached path in onCreate instead
            // of querying.
            SharedPreferencesUtilForConferenceCall.saveConferenceInfos(response.localCache);
            String[] infos = response.localCache;
            parseInfos(infos);
            initView();
        } else {
            Toast.makeText(this, R.string.conference_call_get_list_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceModifyResponseEvent(ConferenceModifyResponseEvent event) {
        dismissWaitingDialog();
        final DTConferenceCallModifyResponse response = event.getResponse();
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            // The server accepted the edit, so the pending copy, which includes the new people,
            // becomes the current conference.
            this.conference = this.modifyConference;
            modifyConference = null;

            // Overwrites the cached JSON for this id so a later open shows the new attendees.
            SharedPreferencesUtilForConferenceCall.saveConferenceInfo(this.conference.conferenceId, conference.getJson());
            // Appends the picked people to the current list instead of rebuilding it, so the
            // existing order is kept and the new people come last.
            attendeesList.addAll(addedList);
            adapter.setContacts(attendeesList);
            adapter.notifyDataSetChanged();
            title.setText(getString(R.string.conference_call_remind_attendees, attendeesList.size()));

        } else if (response.getErrCode() == 2503) {
            // too many attendees
            this.modifyConference = null;
            Toast.makeText(ConferenceRemindListActivity.this, getString(R.string.conference_call_schedule_max_attendees_response, response.maxAttendees), Toast.LENGTH_SHORT).show();

        } else {
            // The pending copy is dropped, which leaves conference as it was before the invite.
            this.modifyConference = null;
            Toast.makeText(ConferenceRemindListActivity.this, R.string.conference_call_modify_error, Toast.LENGTH_SHORT).show();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceRemindResponseEvent(ConferenceRemindResponseEvent event) {
        dismissWaitingDialog();
        DTRestCallBase response = event.getResponse();
        // Reports only success or failure. The attendee list is not changed here.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            Toast.makeText(this, R.string.conference_call_remind_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.conference_call_remind_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the full attendee set of the given conference, old plus new, serialized from its three
     * user lists. The reply arrives in handleConferenceModifyResponseEvent.
     */
    private void startModify(Conference conference) {
        if (conference == null) {
            return;
        }

        showWaitingDialog(R.string.wait);
        DTConferenceCallModifyCmd cmd = new DTConferenceCallModifyCmd();
        cmd.conferenceId = conference.conferenceId;
        cmd.thmem = conference.theme;
        cmd.outLine = conference.outline;
        cmd.planTime = conference.planTime;
        cmd.remind = conference.remind;
        cmd.language = DTSystemContext.getISOLanguageCode();
        cmd.platformType = 1;
        cmd.fromCountryCode = DTSystemContext.getISOCode();
        cmd.attendees = DTConferenceCallModifyCmd.toJsonRep(conference.elraniaUsers, conference.phoneUsers, conference.emailUsers);
        TpClient.getInstance().modifyConferenceCall(cmd);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INVITE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Serializable selectedItems = data.getSerializableExtra("selected_list");
            if (selectedItems != null) {
                addedList.clear();
                // A fresh copy is parsed from the current JSON, so added people do not touch
                // conference until the server confirms.
                modifyConference = new Conference();
                modifyConference.parseJson(this.conference.getJson());
                addedList.addAll((ArrayList<ConferenceCallContactModel>) selectedItems);
                if (addedList.size() > 0) {
                    for (ConferenceCallContactModel contact : addedList) {
                        if (contact.getType() == 1) {
                            ElraniaUser elraniaUser = new ElraniaUser();
                            elraniaUser.userId = contact.getUserId();
                            elraniaUser.userName = contact.getUserName();
                            modifyConference.elraniaUsers.add(elraniaUser);
                        } else if (contact.getType() == 2) {
                            PhoneUser phoneUser = new PhoneUser();
                            phoneUser.phoneNumber = contact.getPhoneNum();
                            // The country code is chosen in order: the contact's own code, then
                            // one derived from the number, then the system country code turned
                            // into a string.
                            if (contact.getCountryCode() != null && !contact.getCountryCode().isEmpty()) {
                                phoneUser.countryCode = contact.getCountryCode();
                            } else {
                                String code = DtUtil.getCountryCodeByPhoneNumber(contact.getPhoneNum());
                                if (code == null || code.isEmpty()) {
                                    code = DTSystemContext.getCountryCode() + "";
                                }
                                phoneUser.countryCode = code;
                            }
                            modifyConference.phoneUsers.add(phoneUser);
                        } else if (contact.getType() == 3) {
                            EmailUser emailUser = new EmailUser();
                            emailUser.email = contact.getEmail();
                            modifyConference.emailUsers.add(emailUser);
                        }
                    }

                }
                // This is called even when the selection is empty. In that case it resends the
                // unchanged attendee set.
                startModify(modifyConference);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.conference_call_remind_list_invite) {
            Intent intent = new Intent(this, ConferenceContactListActivity.class);
            // Collects the identifier of each current attendee, namely userId, phone number or
            // email depending on type, so the picker can leave them out. This local list shadows
            // the field of the same name.
            ArrayList<String> attendeesList = new ArrayList<>();
            for (ConferenceCallContactModel model : this.attendeesList) {
                if (model.getType() == 1) {
                    attendeesList.add(model.getUserId());
                } else if (model.getType() == 2) {
                    attendeesList.add(model.getPhoneNum());
                } else if (model.getType() == 3) {
                    attendeesList.add(model.getEmail());
                }
            }
            intent.putExtra("exclude_list", attendeesList);
            startActivityForResult(intent, INVITE_REQUEST_CODE);
        } else if (id == R.id.conference_call_remind_list_back) {
            // The conference id is returned only when a conference was loaded. Otherwise the
            // caller gets the default cancelled result.
            if (conference != null) {
                Intent intent = new Intent();
                intent.putExtra(CONFERENCE_ID, this.conference.conferenceId);
                setResult(Activity.RESULT_OK, intent);
            }
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against unregistering when the activity is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void refreshNotifyState() {
        if (conference == null) {
            return;
        }
        // The database read runs as a Runnable on MainLooperThread. The result is written into
        // notifycationArrayList, a field shared with mNotifyHandler, and the empty message then
        // tells the handler to push it to the adapter.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifycationArrayList = DatabaseHelper.getInstance().getConferenceNotifications(conference.conferenceId);
                mNotifyHandler.sendEmptyMessage(0);
            }
        });

    }


}
