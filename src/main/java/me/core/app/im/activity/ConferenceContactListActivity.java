/*
 * Picks conference call attendees, either from a contact list view or from text typed into it.
 * Excluded entries and preselected contacts arrive as intent extras and are given to the list view
 * before it loads. On OK, any selection is returned under SELECTED_LIST with RESULT_OK. With no
 * selection, the last typed text is matched to a contact, or turned into one phone or email
 * attendee and checked against the exclude list. Empty, invalid or already-excluded input shows a
 * dialog and keeps the screen open.
 */
package me.core.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import app.dialog.CustomDialog;
import app.stats.GaTracker;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.EmailUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.view.ContactsListViewForConferenceCall;
import me.elrania.app.im.core.R;

public class ConferenceContactListActivity extends DTActivity implements View.OnClickListener {

    /**
     * Used both as the incoming preselection key and as the key of the returned result.
     */
    public static final String SELECTED_LIST = "selected_list";
    public static final String EXCLUDE_LIST = "exclude_list";
    private static final String screenTag = "ConferenceContactListActivity";
    private ContactsListViewForConferenceCall listView;
    private LinearLayout back;
    private LinearLayout ok;
    /**
     * Stays null when the intent carries no exclude list, so every lookup checks for null first.
     * Entries are compared with equals to a parsed phone number, the raw text, or an email.
     */
    private ArrayList<String> excludeList;
    /**
     * Created in the constructor, so it is never null even without a SELECTED_LIST extra.
     */
    private ArrayList<ConferenceCallContactModel> selectedList;

    public ConferenceContactListActivity() {
        selectedList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_call_contact_list);
        GaTracker.getInstance().trackScreen(screenTag);

        listView = (ContactsListViewForConferenceCall) findViewById(R.id.conference_call_contact_list_listview);
        back = (LinearLayout) findViewById(R.id.conference_call_contact_list_back);
        back.setOnClickListener(this);
        ok = (LinearLayout) findViewById(R.id.conference_call_contact_list_ok);
        ok.setOnClickListener(this);
        // Must run before the two setters below. Otherwise the list view gets a null exclude list
        // and an empty selection.
        getIntentData();
        listView.setExcludeList(excludeList);
        listView.setSelectedList(selectedList);
        listView.loadContactsList();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listView.onFinished();
    }

    private void getIntentData() {
        if (getIntent().getSerializableExtra(EXCLUDE_LIST) != null) {
            excludeList = new ArrayList<>();
            // Accepts any serialized Collection of strings and copies it into a new ArrayList.
            excludeList.addAll((Collection<String>) getIntent().getSerializableExtra(EXCLUDE_LIST));
        }
        if (getIntent().getSerializableExtra(SELECTED_LIST) != null) {
            // This extra must be an ArrayList. Its items are appended to the list made in the
            // constructor.
            selectedList.addAll((ArrayList<ConferenceCallContactModel>) getIntent().
                    getSerializableExtra(SELECTED_LIST));
        }
    }

    /**
     * Trims and processes the text, and for numbers that isMexicoNumber accepts, drops the 1 or 01
     * after the 52 prefix. For example, "5215512345678" becomes "525512345678" and "+5201..."
     * becomes "+52...". The result of parserPhoneNumber may be null, and the caller handles that
     * case.
     */
    private String getParsedPhoneNumber(String text) {
        String newText = PhoneNumberParser.getProcessedString(text.trim());
        if (PhoneNumberParser.isMexicoNumber(newText) != null) {
            if (newText.startsWith("521")) {
                newText = "52" + newText.substring(3);
            } else if (newText.startsWith("+521")) {
                newText = "+52" + newText.substring(4);
            } else if (newText.startsWith("5201")) {
                newText = "52" + newText.substring(4);
            } else if (newText.startsWith("+5201")) {
                newText = "+52" + newText.substring(5);
            }
        }
        newText = PhoneNumberParser.parserPhoneNumber(newText);
        return newText;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.conference_call_contact_list_back) {
                finish();
        } else if (id == R.id.conference_call_contact_list_ok) {
                Intent intent = new Intent();
                // A selection made in the list view wins, and any typed text is then ignored.
                if (listView.getSelectedList() != null && listView.getSelectedList().size() > 0) {
                    intent.putExtra(SELECTED_LIST, listView.getSelectedList());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ArrayList<ConferenceCallContactModel> list = new ArrayList<>();
                    String text = listView.getLastInputText();
                    if (text != null && !text.trim().isEmpty()) {
                        
                        // The map holds "model" and "position", where a position of -1 means the
                        // text matched no listed contact. Unboxing "position" needs that key to be
                        // present.
                        Map<String, Object> map = listView.buildContactModelFromInput(text);
                        ConferenceCallContactModel model = (ConferenceCallContactModel)map.get("model");
                        int position = ((Integer)map.get("position")).intValue();
                        
                        // A matched contact is returned on its own, with no exclude-list check on
                        // this path.
                        if (position != -1) {
                            list.add(model);
                            intent.putExtra(SELECTED_LIST, list);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }

                        // Typed phone numbers become a type 2 attendee with contact id -1, because
                        // they are not tied to a stored contact.
                        if (PhoneNumberUtils.isStringLikePhone(text)) {
                            ConferenceCallContactModel conferenceCallContactModel = new ConferenceCallContactModel();
                            ContactListItemModel contactListItemModel = new ContactListItemModel();
                            conferenceCallContactModel.setContactModel(contactListItemModel);
                            conferenceCallContactModel.setType(2);
                            conferenceCallContactModel.getContactModel().setContactId(-1);
                            // When parsing succeeds, the parsed form is used for the name, number,
                            // display string and country code, and for the exclude check.
                            String phoneNum = getParsedPhoneNumber(text);
                            if(phoneNum != null) {
                                conferenceCallContactModel.getContactModel().setContactName(phoneNum);
                                conferenceCallContactModel.getContactModel().setContactNum(phoneNum);
                                conferenceCallContactModel.getContactModel().setContactShowNumString(phoneNum);

                                conferenceCallContactModel.setPhoneNum(phoneNum);
                                conferenceCallContactModel.setCountryCode(DtUtil.getCountryCodeByPhoneNumber(phoneNum));
                                
                                // A duplicate shows a warning and returns without a result, so the
                                // user can edit the input and try again.
                                if (excludeList != null) {
                                    for (String number : excludeList) {
                                        if (number.equals(phoneNum)) {
                                            CustomDialog.createOneButtonDialog(ConferenceContactListActivity.this, getString(R.string.warning), getString(R.string.conference_call_already_invited), null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }
                                list.add(conferenceCallContactModel);
                            } else {
                                // Parsing failed, so the raw text is stored and compared instead.
                                // The attendee is then only returned after the user confirms in a
                                // dialog.
                                conferenceCallContactModel.getContactModel().setContactName(text);
                                conferenceCallContactModel.getContactModel().setContactNum(text);
                                conferenceCallContactModel.getContactModel().setContactShowNumString(text);
                                conferenceCallContactModel.setPhoneNum(text);
                                conferenceCallContactModel.setCountryCode(DtUtil.getCountryCodeByPhoneNumber(text));

                                if (excludeList != null) {
                                    for (String number : excludeList) {
                                        if (number.equals(text)) {
                                            CustomDialog.createOneButtonDialog(ConferenceContactListActivity.this, getString(R.string.warning), getString(R.string.conference_call_already_invited), null, getString(R.string.ok), new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }
                                list.add(conferenceCallContactModel);
                                // The result is set only if the user presses OK in that dialog.
                                // Cancel leaves the screen open with nothing returned.
                                showLooksPhoneNumberNotCorrect(intent, list);
                                return;
                            }
                        } else {
                            // Text that does not look like a phone number is accepted only as a
                            // valid email. It becomes a type 3 attendee keyed by the text as
                            // typed.
                            if(EmailUtil.isValidateEmail(text)) {
                                ConferenceCallContactModel conferenceCallContactModel = new ConferenceCallContactModel();
                                ContactListItemModel contactListItemModel = new ContactListItemModel();
                                conferenceCallContactModel.setContactModel(contactListItemModel);
                                conferenceCallContactModel.setType(3);
                                conferenceCallContactModel.getContactModel().setContactId(-1);
                                conferenceCallContactModel.getContactModel().setContactName(text);
                                conferenceCallContactModel.getContactModel().setContactNum(text);
                                conferenceCallContactModel.getContactModel().setContactShowNumString(text);
                                conferenceCallContactModel.setEmail(text);

                                if (excludeList != null) {
                                    for (String mail : excludeList) {
                                        if (mail.equals(text)) {
                                            CustomDialog.createOneButtonDialog(ConferenceContactListActivity.this, getString(R.string.warning), getString(R.string.conference_call_already_invited), null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }
                                list.add(conferenceCallContactModel);
                            } else {
                                // The text is neither phone-like nor an email, so there is no
                                // attendee to return.
                                showNoAttendeesDialog();
                                return;
                            }
                        }
                        // Shared exit for the parsed-phone and email branches, returning a
                        // one-element list.
                        intent.putExtra(SELECTED_LIST, list);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showNoAttendeesDialog();
                    }
                }
        }
    }

    /**
     * Only dismisses itself and leaves the screen open so the user can pick again.
     */
    private void showNoAttendeesDialog() {
        CustomDialog.createOneButtonDialog(ConferenceContactListActivity.this,
                getString(R.string.conference_call_contact_list),
                getString(R.string.conference_call_schedule_no_attendees_dialog_content), null,
                getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The parameters are final because the OK listener captures them and fills the result after
     * the dialog closes.
     */
    private void showLooksPhoneNumberNotCorrect(final Intent intent, final ArrayList<ConferenceCallContactModel> list) {
        CustomDialog.createTwoButtonDialog(ConferenceContactListActivity.this,
                getString(R.string.warning),
                getString(R.string.looks_phone_number_content),
                null,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        intent.putExtra(
                                SELECTED_LIST,
                                list);
                        setResult(RESULT_OK,
                                intent);
                        finish();
                    }
                });
    }
}
