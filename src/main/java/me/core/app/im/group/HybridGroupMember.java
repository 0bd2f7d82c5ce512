/*
 * Holds one group member's identity as a raw id plus a raw type, with status, type, flag, suspend
 * and naming fields filled through plain setters. The raw id doubles as the contact number.
 * getDisplayName picks a name through a fixed fallback chain: it consults ContactDataManager by
 * user id and by number, then falls back to the stored names or an empty string.
 */
package me.core.app.im.group;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

public class HybridGroupMember extends ContactListItemModel {
    /**
     * Its meaning depends on mRawType: code here parses type 1 as a numeric user id and treats
     * types 2 and 3 as phone numbers.
     */
    private String mRawId;
    private int mRawType;
    private int mMemberStatus;
    private int mMemberType;
    private long mMemberFlag;
    /**
     * HybridGroup reads this to leave suspended members out of its lists and counts, and of its
     * own self entry.
     */
    private boolean mIsSuspend;
    private String mAliasName;
    private String mNameInOwnerAddressBook;
    private String mProfileName;
    private String mDisplayName;
    private int mAppLevel;

    public boolean IsSuspend() {
        return mIsSuspend;
    }

    public String getAliasName() {
        return mAliasName;
    }

    public int getAppLevel() {
        return mAppLevel;
    }

    public String getNameInOwnerAddressBook() {
        return mNameInOwnerAddressBook;
    }

    public String getProfileName() {
        return mProfileName;
    }

    public String getRawId() {
        return mRawId;
    }

    public int getRawType() {
        return mRawType;
    }

    public int getMemberStatus() {
        return mMemberStatus;
    }

    public int getMemberType() {
        return mMemberType;
    }

    public long getMemberFlag() {
        return mMemberFlag;
    }

    public void setIsSuspend(boolean mIsSuspend) {
        this.mIsSuspend = mIsSuspend;
    }

    public void setAliasName(String mAliasName) {
        this.mAliasName = mAliasName;
    }

    public void setAppLevel(int mAppLevel) {
        this.mAppLevel = mAppLevel;
    }

    public void setNameInOwnerAddressBook(String mNameInOwnerAddressBook) {
        this.mNameInOwnerAddressBook = mNameInOwnerAddressBook;
    }

    public void setProfileName(String mProfileName) {
        this.mProfileName = mProfileName;
    }

    public void setRawId(String mRawId) {
        this.mRawId = mRawId;
    }

    public void setRawType(int mRawType) {
        this.mRawType = mRawType;
    }

    public void setMemberStatus(int mMemberStatus) {
        this.mMemberStatus = mMemberStatus;
    }

    public void setMemberType(int mMemberType) {
        this.mMemberType = mMemberType;
    }

    public void setMemberFlag(long mMemberFlag) {
        this.mMemberFlag = mMemberFlag;
    }

    /**
     * Whatever the raw type, the raw id serves as the contact number.
     */
    @Override
    public String getContactNum() {
        return getRawId();
    }

    /**
     * Fallback order is a non-empty alias, then the name of the contact found by user id, then a
     * non-empty profile name, then a name chosen by raw type, then the contact name, and otherwise
     * an empty string.
     */
    @Override
    public String getDisplayName() {
        if (mAliasName != null && !"".equals(mAliasName)) {
            return mAliasName;
        }
        long userId = getUserId();
        // For example, raw id "12345" gives userId 12345. A raw id that is not a decimal number
        // makes Long.valueOf throw NumberFormatException.
        if (userId == 0 && getRawType() == 1) {//USER_ID
            userId = Long.valueOf(getRawId());
        }

        ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(userId);
        if (contact != null) {
            String contactName = contact.getContactNameForUI();
            if (contactName != null && !"".equals(contactName)) {
                return contactName;
            }
        }

        if (mProfileName != null && !"".equals(mProfileName)) {
            return mProfileName;
        }

        if (getRawId() != null && !"".equals(getRawId())) {
            // For the phone-number types this branch always returns, either the display name of a
            // contact found by the number or the number formatted by DtUtil.
            if (getRawType() == 2 || getRawType() == 3) {
                String localNum = getRawId();
                ContactListItemModel myCall = ContactDataManager.getInstance().findContactByNumber(localNum);
                if (myCall != null) {
                    return myCall.getDisplayName();
                } else {
                    localNum = DtUtil.getFormatedPhoneNumber(getRawId());
                    return localNum;
                }
            } else if (getRawType() == 1) {
                if (getContactName() != null && !"".equals(getContactName())) {
                    return getContactName();
                }

                // Reuses the contact found by user id above. When it is null, type 1 falls through
                // to the identical contact-name check below, which has already failed, so the
                // result is an empty string.
                if (contact != null) {
                    return DTApplication.getInstance().getString(R.string.elrania_id)
                            + " " + contact.getElraniaId();
                }
            }
        }
        if (getContactName() != null && !"".equals(getContactName())) {
            return getContactName();
        }

        return "";
    }

    /**
     * The value logged under the label contactName is mNameInOwnerAddressBook, not getContactName.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" rawId = ").append(mRawId)
                .append(" rawType = ").append(mRawType)
                .append(" memberStatus = ").append(mMemberStatus)
                .append(" memberType = ").append(mMemberType)
                .append(" memberFlag = ").append(mMemberFlag)
                .append(" isSuspend = ").append(mIsSuspend)
                .append(" aliasName = ").append(mAliasName)
                .append(" contactName = ").append(mNameInOwnerAddressBook)
                .append(" profileName = ").append(mProfileName)
                .append(" userId = ").append(getUserId())
                .append(" appLevel = ").append(mAppLevel);
        return sb.toString();
    }
}
