/*
 * Shows, on a contact's profile, which caller ID is used for that contact and lets the user pick
 * another one from a dialog. onBindActivity decides from the contact and the current caller ID
 * list whether to show the row, shows the stored caller ID, and attaches the click handler. A tap
 * rebuilds the list, marks the stored entry with a check icon, and on selection saves the number
 * under the contact id and updates the label. The model field stored at bind time is read again
 * when the user taps, so onBindActivity must run before any click.
 */
package me.core.app.im.newprofile.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dialog3.DialogFactory;
import app.stats.GaTracker;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.util.SharedPreferencesUtilForCallerId;
import me.core.app.im.util.ToolsForCallerIdSetting;
import me.elrania.app.im.core.R;

public class ChooseNumberView extends LinearLayout {
    public TextView callerIdText;
    /**
     * Set by onBindActivity and read again in onClickChooseNumber; the click handler is attached
     * only after needShowCallerId has confirmed it is non-null with a non-zero contact id.
     */
    public ContactListItemModel model;

    public ChooseNumberView(Context context) {
        this(context, null);
    }

    public ChooseNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.profile_choose_phone_number_view, this);
        callerIdText = (TextView)findViewById(R.id.choose_phone_number);
    }
    
    /**
     * When the row is hidden with GONE the method returns early, so the click listener is attached
     * only on the visible path.
     */
    public void onBindActivity(ContactListItemModel model ){
        this.model = model;
        if (!needShowCallerId(model)) {
            setVisibility(GONE);
            return;
        }

        // show caller id
        String callerId = SharedPreferencesUtilForCallerId.getCallerIdFromContact(String.valueOf(model.getContactId()));
        String[] callerIdList = ToolsForCallerIdSetting.getCallerIdList();
        // A stored caller ID that is no longer in the current list is shown as empty rather than
        // stale; for example, stored "A" with list {"B"} fills the label with "".
        if (!isSelectableCallerId(callerId, callerIdList)) {
            callerId = "";
        }

        // Both branches format the same string resource, so an empty caller ID still shows the
        // label text with an empty argument.
        if (TextUtils.isEmpty(callerId)) {
            callerIdText.setText(getContext().getString(R.string.profile_callerId, ""));
        } else {
            callerIdText.setText(getContext().getString(R.string.profile_callerId, callerId));
        }
        setVisibility(VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickChooseNumber();
            }
        });
    }
    
    private void onClickChooseNumber() {
        // The list is read again at tap time, so it can differ from the one used at bind time; an
        // empty list makes the tap do nothing.
        String[] callerIdList = ToolsForCallerIdSetting.getCallerIdList();
        if (callerIdList.length == 0) {
            return;
        }

        String callerId = SharedPreferencesUtilForCallerId.getCallerIdFromContact(String.valueOf(model.getContactId()));
        // Holds one slot per list entry, with only the selected slot set to the check icon and the
        // rest left at 0; null means no entry is marked. Example: list {"A","B","C"} with stored
        // "B" gives {0, icon_sel, 0}.
        final int[] imageIds;
        if (isSelectableCallerId(callerId, callerIdList)) {
            Integer selectedIndex = null;
            // The loop does not break, so if the list holds duplicates the last matching index is
            // marked.
            for (int i = 0; i < callerIdList.length; i++) {
                if (callerIdList[i].equals(callerId)) {
                    selectedIndex = i;
                }
            }
            if (selectedIndex != null) {
                imageIds = new int[callerIdList.length];
                imageIds[selectedIndex] = R.drawable.icon_sel;
            } else {
                imageIds = null;
            }
        } else {
            imageIds = null;
        }

        // The dismiss listener casts the clicked view's tag to a Dialog, so it depends on
        // DialogFactory storing the dialog in that tag.
        DialogFactory.showCallerIdDialog(
                getContext(),
                getContext().getString(R.string.callerid_setting_select_dialog_title),
                getContext().getString(R.string.callerid_setting_select_dialog_note),
                callerIdList,
                imageIds,
                false,
                new DialogFactory.ItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The event sent depends on whether PrivatePhoneDataManager knows the
                        // chosen number as a private phone; any other number counts as a bound
                        // phone.
                        if (PrivatePhoneDataManager.getInstance().getItemByPhoneNumber(callerIdList[which]) != null) {
                            GaTracker.getInstance().sendRoutedEvent("callid_setting", "callerid_user_set_callerid_private_phone", null, 0L);
                        } else {
                            GaTracker.getInstance().sendRoutedEvent("callid_setting", "callerid_user_set_callerid_bind_phone", null, 0L);
                        }
                        // Saved under the contact id as a string, the same key that onBindActivity
                        // and onClickChooseNumber read back.
                        SharedPreferencesUtilForCallerId.saveCallerIdToContact(String.valueOf(model.getContactId()), callerIdList[which]);
                        callerIdText.setText(getContext().getString(R.string.profile_callerId, callerIdList[which]));
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog)v.getTag()).dismiss();
                    }
                }
        );
    }

    /**
     * Returns true only for a non-empty ID that equals an entry; a null or empty list always gives
     * false.
     */
    private boolean isSelectableCallerId(String callerId, String[] callerIdList) {
        if (TextUtils.isEmpty(callerId) || callerIdList == null || callerIdList.length == 0) {
            return false;
        }
        boolean isSelectable = false;
        for (String id : callerIdList) {
            if (callerId.equals(id)) {
                isSelectable = true;
                break;
            }
        }
        return isSelectable;
    }

    /**
     * The row is shown only for a non-null contact with a non-zero id and a phone number, and only
     * while at least one caller ID exists.
     */
    private boolean needShowCallerId(ContactListItemModel model) {
        return model != null && model.getContactId() != 0 && model.hasPhoneNumber() && ToolsForCallerIdSetting.getCallerIdList().length > 0;
    }
}
