package me.core.app.im.entity;

import java.io.Serializable;
import java.util.ArrayList;

import me.syvovik.app.im.entity.HilightType;

/**
 * One invite target: a contact's phone number or email (data as in the address book, rawData as
 * normalised), with the match highlight of a keypad search.
 */
public class InviteContactListItemModel implements Serializable, Cloneable {
    public long contactId;
    public String contactName;
    public String pinyin;
    public String data;
    public String rawData;
    public int dataType;
    public boolean selected;
    public transient HilightType mHilightType;

    public long getContactId() { return contactId; }

    public void setContactId(long contactId) { this.contactId = contactId; }

    public String getContactName() { return contactName; }

    public void setContactName(String contactName) { this.contactName = contactName; }

    public String getPinyin() { return pinyin; }

    public void setPinyin(String pinyin) { this.pinyin = pinyin; }

    public String getData() { return data; }

    public void setData(String data) { this.data = data; }

    public String getRawData() { return rawData; }

    public void setRawData(String rawData) { this.rawData = rawData; }

    public int getDataType() { return dataType; }

    public void setDataType(int dataType) { this.dataType = dataType; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public HilightType getmHilightType() { return mHilightType; }

    /** Marks the match kind (1 name, 2 number) the highlight letters belong to. */
    public void addHilightType(byte type) {
        if (mHilightType == null) {
            mHilightType = new HilightType();
        }
        mHilightType.addHilightType(type);
    }

    public void setHilightLetters(byte type, ArrayList positions) {
        if (mHilightType == null) {
            mHilightType = new HilightType();
        }
        mHilightType.setHilightLetters(type, positions);
    }

    public ArrayList getHilightLetters(byte type) {
        return mHilightType == null ? null : mHilightType.getHilightLetters(type);
    }

    @Override
    public InviteContactListItemModel clone() {
        try {
            return (InviteContactListItemModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "InviteContactListItemModel contactId=" + contactId + " name=" + contactName + " data=" + rawData;
    }
}
