package me.core.app.im.entity;

import java.io.Serializable;
import java.util.ArrayList;

import me.syvovik.app.im.entity.HilightType;

/**
 * One row of the contact list: an address-book contact (contactId), an app user (userId,
 * elraniaId), or both when they are linked. The name shown is the nickname the user gave, else
 * the address-book name, else the app user's own name.
 */
public class ContactListItemModel implements Serializable {

    /**
     * One phone number or email of a contact. data is the normalised text, mOriginalData the
     * text as stored in the address book, md5Data its hash as sent to the server; type is the
     * phone/email label type.
     */
    public static class ContactDataEntry implements Serializable {
        public String data;
        public String mOriginalData;
        public String md5Data;
        public int type;
        public int dataType;
        /** Set once this number's country code has been stored. */
        public boolean savedToLocal;

        /** A number is parsed (normalised and hashed) once it has its MD5, not the offline copy of its original text. */
        public boolean hasParsed() { return md5Data != null && !md5Data.isEmpty() && !md5Data.equals(mOriginalData); }

        public boolean isSavedToLocal() { return savedToLocal; }

        public void setSavedToLocal(boolean savedToLocal) { this.savedToLocal = savedToLocal; }

        public String getData() { return data; }

        public void setData(String data) { this.data = data; }

        public String getmOriginalData() { return mOriginalData; }

        public void setmOriginalData(String originalData) { this.mOriginalData = originalData; }

        public String getMd5Data() { return md5Data; }

        public void setMd5Data(String md5Data) { this.md5Data = md5Data; }

        public int getType() { return type; }

        public void setType(int type) { this.type = type; }

        public int getDataType() { return dataType; }

        public void setDataType(int dataType) { this.dataType = dataType; }
    }

    public long contactId;
    public long userId;
    public long elraniaId;
    public long socialID;
    public String contactName;
    public String nickName;
    /** The app user's own display name. */
    public String elraniaName;
    public String pingyinName;
    public String contactNum;
    public String contactShowNumString;
    public boolean needShowNum;
    public int dataDesc;
    public int dataType;
    public int versionCode;
    public int flag;
    public int queryState;
    public int callCount;
    public int msgCount;
    /** Number count as loaded, used while the number list is not loaded. */
    public int phoneCount;
    public String additionalInfo;
    public String photoUrl;
    public byte[] photo;
    public byte[] localPhoto;
    public ArrayList<ContactDataEntry> phoneNumberArray;
    public ArrayList<ContactDataEntry> emailArray;
    public transient HilightType hilightType;
    public boolean isSelected;
    /** Position in the list before the last re-sort. */
    public int oldPosition;

    public ContactListItemModel() {}

    public Object copy() {
        ContactListItemModel model = new ContactListItemModel();
        model.copy(this);
        return model;
    }

    /** Takes every field of src; the number and email lists are shared, not cloned. */
    public void copy(ContactListItemModel src) {
        contactId = src.contactId;
        userId = src.userId;
        elraniaId = src.elraniaId;
        socialID = src.socialID;
        contactName = src.contactName;
        nickName = src.nickName;
        elraniaName = src.elraniaName;
        pingyinName = src.pingyinName;
        contactNum = src.contactNum;
        contactShowNumString = src.contactShowNumString;
        needShowNum = src.needShowNum;
        dataDesc = src.dataDesc;
        dataType = src.dataType;
        versionCode = src.versionCode;
        flag = src.flag;
        queryState = src.queryState;
        callCount = src.callCount;
        msgCount = src.msgCount;
        phoneCount = src.phoneCount;
        additionalInfo = src.additionalInfo;
        photoUrl = src.photoUrl;
        photo = src.photo;
        localPhoto = src.localPhoto;
        phoneNumberArray = src.phoneNumberArray;
        emailArray = src.emailArray;
        hilightType = src.hilightType;
        isSelected = src.isSelected;
    }

    public long getContactId() { return contactId; }

    public void setContactId(long contactId) { this.contactId = contactId; }

    public long getUserId() { return userId; }

    public void setUserId(long userId) { this.userId = userId; }

    public long getElraniaId() { return elraniaId; }

    public void setElraniaId(long elraniaId) { this.elraniaId = elraniaId; }

    public long getSocialID() { return socialID; }

    public void setSocialID(long socialID) { this.socialID = socialID; }

    /** The address-book name as stored. */
    public String getContactNameRaw() { return contactName; }

    /** The nickname when one is set, else the address-book name. */
    public String getContactName() {
        return isEmpty(nickName) ? contactName : nickName;
    }

    public void setContactName(String contactName) { this.contactName = contactName; }

    /** Nickname, address-book name, then the app user's name; null when there is none. */
    public String getContactNameForUI() {
        String name = getContactName();
        if (isEmpty(name)) {
            name = elraniaName;
        }
        return isEmpty(name) ? null : name;
    }

    public String getDisplayName() { return getContactNameForUI(); }

    public String getNickName() { return nickName; }

    public void setNickName(String nickName) { this.nickName = nickName; }

    public String getPingyinName() { return pingyinName; }

    public void setPingyinName(String pingyinName) { this.pingyinName = pingyinName; }

    public String getContactNum() { return contactNum; }

    public void setContactNum(String contactNum) { this.contactNum = contactNum; }

    public String getContactShowNumString() { return contactShowNumString; }

    public void setContactShowNumString(String showNum) { this.contactShowNumString = showNum; }

    public boolean isNeedShowNum() { return needShowNum; }

    public void setNeedShowNum(boolean needShowNum) { this.needShowNum = needShowNum; }

    public int getDataDesc() { return dataDesc; }

    public void setDataDesc(int dataDesc) { this.dataDesc = dataDesc; }

    public int getDataType() { return dataType; }

    public void setDataType(int dataType) { this.dataType = dataType; }

    public int getVersionCode() { return versionCode; }

    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }

    public int getFlag() { return flag; }

    public void setFlag(int flag) { this.flag = flag; }

    public int getQueryState() { return queryState; }

    public void setQueryState(int queryState) { this.queryState = queryState; }

    public int getCallCount() { return callCount; }

    public void setCallCount(int callCount) { this.callCount = callCount; }

    public int getMsgCount() { return msgCount; }

    public void setMsgCount(int msgCount) { this.msgCount = msgCount; }

    public String getAdditionalInfo() { return additionalInfo; }

    public void setAdditionalInfo(String additionalInfo) { this.additionalInfo = additionalInfo; }

    public String getPhotoUrl() { return photoUrl; }

    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }

    public byte[] getPhoto() { return photo; }

    public void setPhoto(byte[] photo) { this.photo = photo; }

    public void setLocalPhoto(byte[] localPhoto) { this.localPhoto = localPhoto; }

    public ArrayList<ContactDataEntry> getPhoneNumberArray() { return phoneNumberArray; }

    public void setPhoneNumberArray(ArrayList<ContactDataEntry> phoneNumberArray) { this.phoneNumberArray = phoneNumberArray; }

    public ArrayList<ContactDataEntry> getEmailArray() { return emailArray; }

    public void setEmailArray(ArrayList<ContactDataEntry> emailArray) { this.emailArray = emailArray; }

    public boolean hasPhoneNumber() { return getPhoneCount() > 0; }

    public int getPhoneCount() { return phoneNumberArray == null ? phoneCount : phoneNumberArray.size(); }

    public void setPhoneCount(int phoneCount) { this.phoneCount = phoneCount; }

    /** Phone numbers first, then emails. */
    public ArrayList<ContactDataEntry> getAllContactDataEntryList() {
        ArrayList<ContactDataEntry> all = new ArrayList<>();
        if (phoneNumberArray != null) {
            all.addAll(phoneNumberArray);
        }
        if (emailArray != null) {
            all.addAll(emailArray);
        }
        return all;
    }

    public ContactDataEntry getDataEntryByMd5(String md5) {
        for (ContactDataEntry entry : getAllContactDataEntryList()) {
            if (md5 != null && md5.equals(entry.md5Data)) {
                return entry;
            }
        }
        return null;
    }

    public HilightType getHilightType() { return hilightType; }

    public boolean isGroup() { return false; }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactListItemModel)) {
            return false;
        }
        ContactListItemModel other = (ContactListItemModel) o;
        return contactId == other.contactId && userId == other.userId
                && (contactNum == null ? other.contactNum == null : contactNum.equals(other.contactNum));
    }

    @Override
    public int hashCode() {
        return (int) (contactId * 31 + userId) * 31 + (contactNum == null ? 0 : contactNum.hashCode());
    }

    @Override
    public String toString() {
        return "ContactListItemModel contactId=" + contactId + " userId=" + userId + " name=" + getContactNameForUI()
                + " num=" + contactNum;
    }
}
