package me.core.app.im.entity;

/**
 * Message body telling the other devices an email was unbound: the md5 of the two
 * numbers and of the email involved.
 */
public class UnbindEmailEntity {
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
