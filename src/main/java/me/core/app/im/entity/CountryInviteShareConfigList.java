package me.core.app.im.entity;

import java.util.List;

/**
 * Invite share types (package names) offered in the countries listed (ISO codes).
 */
public class CountryInviteShareConfigList {
    public List<String> supportInviteShareCountryList;
    public List<String> inviteShareTypeList;

    public List<String> getSupportInviteShareCountryList() { return supportInviteShareCountryList; }

    public List<String> getInviteShareTypeList() { return inviteShareTypeList; }
}
