/*
 * Serializable record of the calling user's id, the full phone number and a contact model, set
 * once in the constructor and read back through getters.
 */
package me.core.app.im.mvp.modules.vpn.uae.data;

import java.io.Serializable;

import me.core.app.im.entity.ContactListItemModel;

public class CallInfo implements Serializable {
    public long callingUserId;
    public String wholePhoneNumber;
    /**
     * Serializing a CallInfo also serializes this contact, so a non-null contact must itself be
     * serializable or writing the object fails.
     */
    public ContactListItemModel contact;

    public CallInfo(long callingUserId, String wholePhoneNumber, ContactListItemModel contact) {
        this.callingUserId = callingUserId;
        this.wholePhoneNumber = wholePhoneNumber;
        this.contact = contact;
    }

    public long getCallingUserId() {
        return callingUserId;
    }

    public ContactListItemModel getContact() {
        return contact;
    }

    public String getWholePhoneNumber() {
        return wholePhoneNumber;
    }
}
