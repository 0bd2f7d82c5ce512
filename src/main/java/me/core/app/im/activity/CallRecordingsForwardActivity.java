/*
 * Lets the user forward one call recording by email. It loads the recording named by the ItemId
 * extra and prefills a message body from its time, duration and number. Recipient addresses are
 * typed in or picked through the contact email picker. Send does not mail anything itself: once
 * address, title and body are non-empty and every address is valid, it returns them with the
 * recording id to the calling activity through setResult and finishes. The send button stays
 * disabled while the address field is blank.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callhistory.db.ContactDbManager;
import app.stats.GaTracker;

import callrecording.CallRecordingDataManager;
import callrecording.RecordingUtil;

import guide.ContactsPermissionHelper;

import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.PendingMessageQueue;
import me.core.app.im.util.EmailUtil;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.log.TZLog;

public class CallRecordingsForwardActivity extends DTActivity implements View.OnClickListener {

    private static String tag = "CallRecordingsForwardActivity";

    /**
     * Id taken from the ItemId extra; recordingIdStr is its string form, used both for the lookup
     * and in the result intent.
     */
    private Long recordingId;
    private String recordingIdStr;
    private Resources res;

    private LinearLayout mBackLayout;
    private LinearLayout mSendLayout;
    private Button mSendBtn;

    private EditText emailEdit;
    private EditText contentText;
    private EditText titleEdit;

    /**
     * The recording being forwarded. onCreate closes the screen when it cannot be found, so the
     * views are wired only when it is set.
     */
    private CallRecordingItem item;
    private ImageView selectImage;


    /**
     * getLongExtra defaults to 0, so a missing ItemId falls into the recordingId <= 0 branch and
     * closes the screen. The views are initialised only after the recording is found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_recordings_forward);

        res = getResources();

        GaTracker.getInstance().trackScreen(tag);
        GaTracker.getInstance().sendEvent("call_recordings_forward", "call_recordings_forward_view", null, 0L);

        Intent intent = getIntent();
        if (intent != null) {
            recordingId = intent.getLongExtra("ItemId", 0);
            recordingIdStr = String.valueOf(recordingId);
            if (recordingId > 0) {
                item = CallRecordingDataManager.getInstance().getRecordingById(recordingIdStr);
                if (item != null) {
                    initView();
                    setListener();
                } else {
                    TZLog.e(tag, "onCreate CallRecordingItem == null");
                    finish();
                }

            } else {
                TZLog.e(tag, "onCreate recordingId <= 0");
                finish();
            }
        } else {
            TZLog.e(tag, "onCreate intent == null");
            finish();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        TZLog.d(tag, "onStart...");
    }

    //e-mail
    private boolean checkIsValidEmail(String emails) {
        boolean isValid = true;
        if (emails == null || emails.isEmpty()) {
            isValid = false;
        } else {
            if (emails.contains(",")) {
                String[] emailList = emails.split(",");
                int size = emailList.length;
                for (int i = 0; i < size; i++) {
                    String mail = emailList[i];
                    if (!EmailUtil.CheckIsValidEmail(mail, CallRecordingsForwardActivity.this)) {
                        TZLog.e(tag, "checkIsValidEmail emails[" + i + "]=" + mail);
                        isValid = false;
                        break;
                    } else {
                        isValid = true;
                    }
                }
            } else {
                if (EmailUtil.CheckIsValidEmail(emails, CallRecordingsForwardActivity.this)) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            }
        }
        return isValid;
    }


    private void getElraniaEmails() {
        // If runWithPermission returns false, the picker is not opened in this call; its success
        // callback only reloads the contacts.
        boolean hasE = runWithPermission("voice_send", true,
                new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"},
                new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(final PermissionManager.PermissionResult result) {
                DTApplication.getInstance().reloadContacts();
            }

            @Override
            public void onFail(final PermissionManager.PermissionResult result, final boolean shouldShow) {

            }
        });
        if (!hasE) {
            return;
        }

        // The email-list flag job starts only when the pending queue's sent list exists and is
        // empty.
        if (PendingMessageQueue.getInstance().getSentList() != null
                && PendingMessageQueue.getInstance().getSentList().size() == 0) {
            ContactDbManager.setEmailListFlagAsync();
        }

        // Request code 22 is matched in onActivityResult to read the chosen addresses.
        Intent it = new Intent(this, SelectElraniaUserEmailActivity.class);
        startActivityForResult(it, 22);
    }


    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.forward_back);
        mSendLayout = (LinearLayout) findViewById(R.id.forward_send);
        mSendBtn = (Button) findViewById(R.id.forward_send_btn);
        selectImage = (ImageView) findViewById(R.id.forward_select_contact);
        emailEdit = (EditText) findViewById(R.id.forward_editText);
        contentText = (EditText) findViewById(R.id.forward_content);
        titleEdit = (EditText) findViewById(R.id.forward_title);


    }

    /**
     * Besides wiring the clicks, this starts with send disabled and fills the body. The text
     * watcher then keeps the send state in step with the address field.
     */
    private void setListener() {
        mBackLayout.setOnClickListener(this);
        mSendLayout.setOnClickListener(this);
        selectImage.setOnClickListener(this);

        //set disable
        setSendBtnForDisable();

        // createTime is multiplied by 1000 to get milliseconds, so 12.5 becomes 12500. Casting
        // duration to int drops the fraction, so 61.9 becomes 61.
        if (item != null) {
            String timeStr = ToolsForTime.GetSystemTimeForShort((long) (item.createTime * 1000.0));
            String durationStr = RecordingUtil.formatDurationOrDefault((int) item.duration);
            TZLog.d(tag, "setListener timeStr=" + timeStr + "; duration=" + durationStr + "; phone=" + item.phoneNum);

            // The format arguments go in this order: time, duration, phone number.
            String content = String.format(res.getString(R.string.record_forward_content), timeStr, durationStr, item.phoneNum);
            contentText.setText(content);


        } else {
            TZLog.e(tag, "setListener item == null");
            finish();
        }

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled whenever the trimmed text is non-empty; the addresses are
                // validated only on send. The cursor is left where the user put it.
                String email = s.toString().trim();
                checkSendBtnEnabled(email);
            }
        });


    }

    /**
     * Enables send for any non-empty string and disables it otherwise.
     */
    private void checkSendBtnEnabled(String email) {
        if (email != null && !email.isEmpty()) {
            setSendBtnForEnabled();
        } else {
            setSendBtnForDisable();
        }
    }


    /**
     * Disables both the layout, which carries the click listener, and the button, and greys the
     * button text.
     */
    private void setSendBtnForDisable() {
        mSendLayout.setEnabled(false);
        mSendBtn.setEnabled(false);
        mSendBtn.setTextColor(res.getColor(R.color.btn_top_blue_gray_text_color));
    }


    private void setSendBtnForEnabled() {
        //set enable
        mSendLayout.setEnabled(true);
        mSendBtn.setEnabled(true);
        mSendBtn.setTextColor(res.getColor(R.color.white));
    }


    /**
     * Only request 22 with RESULT_OK is handled. setText fires the address watcher, so a non-empty
     * pick also enables send; the cursor is then moved to the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                String selectedEmails = data.getStringExtra("mails");

                if (emailEdit != null) {
                    emailEdit.setText(selectedEmails);
                    emailEdit.setSelection(emailEdit.getText().length());
                }

            }
        }
    }

    /**
     * Back finishes with no result. Send returns with only a log line when the trimmed address,
     * title or body is empty, and does nothing further when an address fails validation. Otherwise
     * it finishes with RESULT_OK and the extras recordID, mails, title and content.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.forward_back) {
            finish();
        } else if (id == R.id.forward_send) {
            String forwardEmail = emailEdit.getText().toString().trim();
            String forwardTitle = titleEdit.getText().toString().trim();
            String forwardContent = contentText.getText().toString().trim();

            if (forwardEmail == null || forwardEmail.isEmpty()) {
                TZLog.e(tag, "forward_send...email == null");
                return;
            }

            if (forwardTitle == null || forwardTitle.isEmpty()) {
                TZLog.e(tag, "forward_send...title == null");
                return;
            }

            if (forwardContent == null || forwardContent.isEmpty()) {
                TZLog.e(tag, "forward_send...content == null");
                return;
            }

            if (checkIsValidEmail(forwardEmail)) {
                Intent intent = new Intent();
                intent.putExtra("recordID", recordingIdStr);
                intent.putExtra("mails", forwardEmail);
                intent.putExtra("title", forwardTitle);
                intent.putExtra("content", forwardContent);

                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.forward_select_contact) {
            //get the users' emails once the contacts permission is granted
            ContactsPermissionHelper.requestContacts(ContactsScene.CallRecord, hasPermission -> {
                if (hasPermission) {
                    getElraniaEmails();
                }
                return null;
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        TZLog.d(tag, "onPause...");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.d(tag, "onDestory...");
    }


}
