/*
 * Conversation subclass of type 3 that adds an owner id, a display name, an unknown count and the
 * list of target phone numbers. ConversationManager.buildConversation fills that list from the
 * members or from the conversation id. It also counts sends, but only while sentSms is true.
 */
package app.conversation;

import java.util.ArrayList;

import me.syvovik.app.im.util.Preconditions;

public class GroupConversation extends Conversation {

    /**
     * local display name of this group
     */
    public String displayName;

    public int unknownCount;


    /**
     * user id for owner of this conversation
     */
    public String ownerId;

    /**
     * all raw phone numbers
     */
    public ArrayList<String> phoneNumbers;

    public boolean sentSms;
    public int sendCount;

    public GroupConversation() {
        super();
        setType(3);
        // The phone-number list is created here, so addPhoneNumber and addPhoneNumbers can append
        // without a null check.
        phoneNumbers = new ArrayList<String>();
    }

    public boolean isSystemOwner() {
        boolean flag = false;
        // Calling equals on the literal makes a null ownerId give false rather than throw.
        if ("140800000000".equals(ownerId)) {
            flag = true;
        }
        return flag;
    }

    public boolean isSentSms() {
        return sentSms;
    }

    public void resetSendCount(){
        sendCount = 0;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUnknownCount(int unknownCount) {
        this.unknownCount = unknownCount;
    }

    public void setSentSms(boolean sentSms) {
        this.sentSms = sentSms;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void addPhoneNumber(String phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }

    public void addPhoneNumbers(ArrayList<String> phoneNumbers){
        // The bulk add requires an empty list, so it can set the numbers once; after
        // addPhoneNumber or an earlier call, the checkState condition fails.
        Preconditions.checkState("target phone number list size is not 0 size = " + this.phoneNumbers.size(),this.phoneNumbers.size()==0);
        this.phoneNumbers.addAll(phoneNumbers);
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getUnknownCount() {
        return unknownCount;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    /** The owner of an SMS conversation is its private phone number. */
    public String getPrivatePhoneNumber() {
        return ownerId;
    }

    public ArrayList<String> getTargetPhoneNumbers() {
        return phoneNumbers;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void incrementSendCount() {
        // With sentSms false this does nothing; after setSentSms(true), two calls take sendCount
        // from 0 to 2 until resetSendCount.
        if (isSentSms()) {
            sendCount += 1;
        }
    }
}
