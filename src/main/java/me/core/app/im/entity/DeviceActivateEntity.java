package me.core.app.im.entity;

/**
 * Message body telling the user's devices that another device was activated, and by which
 * account (phone number, email or Facebook name).
 */
public class DeviceActivateEntity {
    public String actifeInfo_deviceName;
    public long actifeInfo_deviceTime;
    public String actifeInfo_email;
    public String actifeInfo_facebookName;
    public String actifeInfo_phoneNumber;

    public String getActifeInfo_deviceName() { return actifeInfo_deviceName; }

    public void setActifeInfo_deviceName(String deviceName) { this.actifeInfo_deviceName = deviceName; }

    public long getActifeInfo_deviceTime() { return actifeInfo_deviceTime; }

    public void setActifeInfo_deviceTime(long deviceTime) { this.actifeInfo_deviceTime = deviceTime; }

    public String getActifeInfo_email() { return actifeInfo_email; }

    public void setActifeInfo_email(String email) { this.actifeInfo_email = email; }

    public String getActifeInfo_facebookName() { return actifeInfo_facebookName; }

    public void setActifeInfo_facebookName(String facebookName) { this.actifeInfo_facebookName = facebookName; }

    public String getActifeInfo_phoneNumber() { return actifeInfo_phoneNumber; }

    public void setActifeInfo_phoneNumber(String phoneNumber) { this.actifeInfo_phoneNumber = phoneNumber; }
}
