package me.core.app.im.entity;

/**
 * One group member as synchronised between devices.
 */
public class ConMemberEntity {
    public long contactUserId;
    public String contactDisplayName;
    public long elraniaId;

    public long getContactUserId() { return contactUserId; }

    public void setContactUserId(long contactUserId) { this.contactUserId = contactUserId; }

    public String getContactDisplayName() { return contactDisplayName; }

    public void setContactDisplayName(String contactDisplayName) { this.contactDisplayName = contactDisplayName; }

    public long getElraniaId() { return elraniaId; }

    public void setElraniaId(long elraniaId) { this.elraniaId = elraniaId; }
}
