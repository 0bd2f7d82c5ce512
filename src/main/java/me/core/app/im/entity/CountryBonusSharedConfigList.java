package me.core.app.im.entity;

import java.util.List;

/**
 * Bonus share limits for the countries listed (ISO codes).
 */
public class CountryBonusSharedConfigList {
    public List<String> supportBonusSharedCountryList;
    public BonusSharedConfig bonusSharedConfig;

    public List<String> getSupportBonusSharedCountryList() { return supportBonusSharedCountryList; }

    public BonusSharedConfig getBonusSharedConfig() { return bonusSharedConfig; }
}
