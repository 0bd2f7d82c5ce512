package me.core.app.im.entity;

/**
 * Message body asking the other devices to drop a second phone number: the md5 of the two
 * numbers and of the email involved.
 */
public class DeactivateSecondPhoneEntity {
    public String frist;
    public String second;
    public String email;

    public String getFrist() { return frist; }

    public void setFrist(String frist) { this.frist = frist; }

    public String getSecond() { return second; }

    public void setSecond(String second) { this.second = second; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }
}
