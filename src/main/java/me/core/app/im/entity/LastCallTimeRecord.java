package me.core.app.im.entity;

/**
 * When the user last called from a conversation, kept as JSON in the preferences.
 */
public class LastCallTimeRecord {
    public String conversationId;
    public String phoneNumber;
    public long lastCallTime;

    public String getConversationId() { return conversationId; }

    public void setConversationId(String conversationId) { this.conversationId = conversationId; }

    public String getPhoneNumber() { return phoneNumber; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public long getLastCallTime() { return lastCallTime; }

    public void setLastCallTime(long lastCallTime) { this.lastCallTime = lastCallTime; }
}
