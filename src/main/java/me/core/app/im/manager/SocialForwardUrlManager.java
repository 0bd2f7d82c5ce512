/*
 * Picks a share URL for shareType 0 or 1 from the app invite config. Shared preferences keep a
 * map, per share type, of those URLs to a used mark, and the method hands out one not yet marked.
 * A current-locale language starting with "zh" picks the CN list, and any other language picks the
 * US list. When the language differs from the last stored one, the saved map for this type is
 * cleared first. The map is then brought in line with the config list before an unused URL is
 * returned. Null means no config, no list, or every URL marked used.
 */
package me.core.app.im.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.core.app.im.entity.AppInviteConfig;
import me.core.app.im.entity.SocialForwardCountryConfig;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.log.TZLog;

public abstract class SocialForwardUrlManager {
    public static String getForwardUrl(int shareType) {
        AppInviteConfig appInviteConfig = AppConfig.getInstance().getAppInviteConfig();
        if (appInviteConfig == null) {
            return null;
        }
        SocialForwardCountryConfig config = appInviteConfig.socialForwardCountryConfig;
        if (config == null) {
            return null;
        }
        String language = ToolsForTime.getCurrentLocale().getLanguage();
        SocialForwardCountryConfig.CountryConfigBean configByLangBean = config.getUS();
        // For example, "zh" selects the CN bean, while "en" or an empty language stays on the US
        // bean.
        if (!org.apache.commons.lang.StringUtils.isEmpty(language) && language.startsWith("zh")) {
            configByLangBean = config.getCN();
        }
        if (configByLangBean == null) {
            TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL configByLangBean empty");
            return null;
        }
        String lang = SharedPreferencesUtilForInvite.getSocialForwardCountry();
        TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL lastLang:" + lang + " current: " + language);
        // On a language change only the current shareType's map is cleared; the other type's map
        // is cleared when that type is next requested.
        if (org.apache.commons.lang.StringUtils.isEmpty(lang) || !lang.equals(language)) {
            TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL update language and clear");
            SharedPreferencesUtilForInvite.setSocialForwardCountry(language);
            SharedPreferencesUtilForInvite.updateSocialForwardConfig(null, shareType);
        }
        List<String> urlList = null;
        // Any shareType other than 0 or 1 leaves urlList null, which clears that type's stored map
        // and returns null.
        if (shareType == 0) {
            urlList = configByLangBean.getFacebookForwardList();
        } else if (shareType == 1) {
            urlList = configByLangBean.getTwitterForwardList();
        }
        TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL shareType: " + shareType);
        if (urlList == null || urlList.size() == 0) {
            TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL clear local");
            SharedPreferencesUtilForInvite.updateSocialForwardConfig(null, shareType);
            return null;
        }
        Map<String, Boolean> localMap = SharedPreferencesUtilForInvite.getSocialForwardConfig(shareType);
        if (localMap == null) {
            localMap = new HashMap<>();
        }
        // With no stored map, every URL is saved as unused and the first URL in list order is
        // returned, still marked false.
        if (localMap.size() == 0) {
            String firstUrl = "";
            for (int i = 0; i < urlList.size(); i++) {
                String str = urlList.get(i);
                if (i == 0) {
                    firstUrl = str;
                }
                localMap.put(str, false);
            }
            TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL save all");
            SharedPreferencesUtilForInvite.updateSocialForwardConfig(localMap, shareType);
            return firstUrl;
        }
        TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL check delete old");
        boolean isDeleteOld = false;
        // Removal goes through the iterator because removing from the map during this loop would
        // throw ConcurrentModificationException.
        Iterator<Map.Entry<String, Boolean>> iterator = localMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> entry = iterator.next();
            if (!urlList.contains(entry.getKey())) {
                isDeleteOld = true;
                TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL delete: " + entry.getKey());
                iterator.remove();
            }
        }
        TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL check new add");
        boolean isExistNew = false;
        for (int i = 0; i < urlList.size(); i++) {
            String str = urlList.get(i);
            if (!localMap.containsKey(str)) {
                isExistNew = true;
                TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL add: " + str);
                localMap.put(str, false);
            }
        }
        // Writes back only when an entry was removed or added.
        if (isDeleteOld || isExistNew) {
            TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL update needed isDeleteOld=" + isDeleteOld + " isExistNew=" + isExistNew);
            SharedPreferencesUtilForInvite.updateSocialForwardConfig(localMap, shareType);
        }
        // Returns the first unused key in the map's own iteration order, which need not follow the
        // order of the config list.
        for (Map.Entry<String, Boolean> entry : localMap.entrySet()) {
            if (!entry.getValue()) {
                TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL find unused one: " + entry.getKey());
                return entry.getKey();
            }
        }
        TZLog.d("SharedMultiLanguageMgr", "Social Forward, getForwardURL url all used");
        // Reached only when every stored URL is marked true; this method itself only ever stores
        // false marks.
        return null;
    }
}
