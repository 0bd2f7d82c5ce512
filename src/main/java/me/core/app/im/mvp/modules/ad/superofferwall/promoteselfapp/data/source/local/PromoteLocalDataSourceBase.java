/*
 * Keeps one promoted app's offer steps in a per-app file and exposes them as PromoteInfo. intData
 * must run first: it fixes the file path, log tag and AdInfo, builds the PromoteInfo snapshot and
 * loads the steps. Reads take completion and reward flags from the file and everything else from
 * AdInfo. If the file is empty or unreadable, default steps are built instead and written back
 * while the subclass reports the offer valid and not completed. Server config decides eligibility
 * by install state, country and user-id bucket, reporting through the abstract setters subclasses
 * implement.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import install.PackageInstallChecker;

import app.reminder.TaskFileStorage;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.datatype.BOOL;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.AdInfo;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.PromoteInfo;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.IPromoteInfoDataSource;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PromoteLocalDataSourceBase implements IPromoteInfoDataSource {

    /**
     * intData appends the upper-cased app name, so log lines name the app.
     */
    private String TAG = "PromoteLocalDataSourceFor";

    /**
     * Set by intData to externalDir/<appName>Task.txt; for appName Foo this is .../FooTask.txt.
     */
    private String filePath;


    private PromoteInfo promoteGoDapInfo;

    private AdInfo adInfo;


    @Override
    public void savePromoteAppInfo(@NonNull PromoteInfo promoteInfo) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void getPromoteAppInfo(@NonNull LoadPromoteAppCallbacDk callbacDk) {
        // This implementation always reports loaded, passing the snapshot from intData, which is
        // null if intData has not run.
        callbacDk.onPromotePromoteAppInfoLoaded(promoteGoDapInfo);
    }


    @Override
    public void saveStepRewardStatus(int stepNumber, boolean stepRewardStatus) {
        // Re-reads the file to get a fresh list, so the PromoteInfo handed out by
        // getPromoteAppInfo keeps its old flags.
        saveStepRewardStatus(getLetLocalFileData(), stepNumber, stepRewardStatus);
    }

    public void saveStepRewardStatus(List<PromoteInfo.Step> stepList, int stepNumber, boolean stepRewardStatus) {
        // stepNumber is one-based: step 2 updates index 1, and a number outside 1..size throws
        // IndexOutOfBoundsException.
        PromoteInfo.Step step = stepList.get(stepNumber - 1);
        step.setRewarded(stepRewardStatus);

        Gson gson = new Gson();
        // The whole list is rewritten, not just the changed step. The step array is stored as a
        // JSON string value inside the outer object, which is why reading uses optString before
        // parsing it as an array.
        String stepsJson = gson.toJson(stepList);
        TZLog.i(TAG, "obj=" + stepsJson);

        JSONObject contentJson = new JSONObject();
        try {
            // Key is the lower-cased app name plus PromoteInfo, e.g. fooPromoteInfo for Foo;
            // getLetLocalFileData looks up the same key.
            String key = adInfo.appName.toLowerCase() + "PromoteInfo";
            contentJson.put(key, stepsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = contentJson.toString();

        TZLog.i(TAG, "content=" + content);
        boolean isSave = TaskFileStorage.writeBase64File(content, DTApplication.getInstance()
                .getApplicationContext(), filePath);
        if (isSave) {

            TZLog.i(TAG, "update local step data  success");
        }
    }


    public PromoteInfo getPromoteGoDapInfo() {
        return promoteGoDapInfo;
    }


    public void intData(AdInfo adInfo) {

        // Path and adInfo are set before the read at the end, because getLetLocalFileData and
        // mockData depend on both.
        filePath = TaskFileStorage.externalDir + "/" + adInfo.appName + "Task.txt";
        TAG += adInfo.appName.toUpperCase();
        this.adInfo = adInfo;
        promoteGoDapInfo = new PromoteInfo();
        promoteGoDapInfo.setAppName(adInfo.appName);
        promoteGoDapInfo.setDescription(adInfo.description);
        promoteGoDapInfo.setLogoImgUrl(adInfo.logoImgUrl);
        promoteGoDapInfo.setLocLogoImgUrl(adInfo.locLogoImgUrl);


        List<PromoteInfo.Step> stepList = getLetLocalFileData();

        promoteGoDapInfo.setStepList(stepList);

    }


    /**
     * Reads the file on each call and matches on stepNumber, which loading sets to index plus one;
     * returns false when no step matches, e.g. for order 0.
     */
    public boolean getStepRewardStatus(int order) {

        List<PromoteInfo.Step> stepList = getLetLocalFileData();
        boolean ret = false;
        for (int i = 0; i < stepList.size(); i++) {
            PromoteInfo.Step step = stepList.get(i);
            if (step.getStepNumber() == order) {
                ret = step.isRewarded();
                return ret;
            }
        }

        return ret;
    }


    public List<PromoteInfo.Step> getUnRewardedData() {

        List<PromoteInfo.Step> list = new ArrayList<>();
        List<PromoteInfo.Step> stepList = getLetLocalFileData();
        for (int i = 0; i < stepList.size(); i++) {
            PromoteInfo.Step step = stepList.get(i);
            if (step.isComplete() && !step.isRewarded()) {
                list.add(step);
            }
        }


        return list;
    }


    public List<PromoteInfo.Step> getLetLocalFileData() {

        String content = TaskFileStorage.readBase64File(filePath);
        // No stored content: build the default steps, which mockData may also write to the file.
        if (TextUtils.isEmpty(content)) {
            TZLog.i(TAG, "local step data is empty");
            return mockData();
        }
        TZLog.i(TAG, "content = " + content);

        List<PromoteInfo.Step> stepList = new ArrayList<>();
        try {
            JSONObject contentObj = new JSONObject(content);
            String key = promoteGoDapInfo.getAppName().toLowerCase() + "PromoteInfo";

            // A missing key gives an empty string, which the JSONArray constructor rejects,
            // sending the read to the fallback below.
            String stepArray = contentObj.optString(key);

            JSONArray arry = new JSONArray(stepArray);
            int size = arry.length();
            // A length mismatch is only logged. A file longer than the AdInfo lists makes the
            // index lookups below throw, which the generic catch turns into the default steps.
            if (size != adInfo.creditNumberList.size()) {
                TZLog.d(TAG, "the size of file is " + size + "and this arry size is" + adInfo.creditNumberList
                        .size());
            }

            for (int i = 0; i < size; i++) {
                PromoteInfo.Step step = new PromoteInfo.Step();

                JSONObject item = arry.getJSONObject(i);

                // At the fourth entry, if AdInfo's fourth description does not contain the text
                // 31, the offer is flagged complete and an empty step list is returned instead of
                // the parsed steps.
                if (i == 3 && !adInfo.stepDesList.get(i).contains("31")) {
                    setIsCompetePromoteOffer(true);
                    return new ArrayList<PromoteInfo.Step>();
                }

                step.setStepNumber(item.optInt("creditNumber"));
                step.setComplete(item.optBoolean("isComplete"));
                step.setRewarded(item.optBoolean("isRewarded"));

                // Only the completion and reward flags are kept from the file; credit and
                // description come from AdInfo by index, and the number is index plus one.
                step.setCreditNumber(adInfo.creditNumberList.get(i));
                step.setStepNumber(i + 1);
                step.setStepDes(adInfo.stepDesList.get(i));
                TZLog.i(TAG, "step.toString() = " + step.toString());

                stepList.add(step);
            }

            return stepList;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            //忽略异常
            TZLog.e(TAG, "USER CHANGE FILES");
        }
        // Both a JSON error and any other exception end here and return the default steps, which
        // mockData may save over the file.
        TZLog.i(TAG, " load  local step data  Exception");
        return mockData();
    }

    /**
     * Builds one step per description, numbered from 1, incomplete and unrewarded. For example,
     * two descriptions with credits [10, 20] give steps 1 and 2 worth 10 and 20. creditNumberList
     * must be at least as long as stepDesList.
     */
    public List<PromoteInfo.Step> mockData() {
        List<PromoteInfo.Step> stepList = new ArrayList<>();


        for (int i = 0; i < adInfo.stepDesList.size(); i++) {
            PromoteInfo.Step step = new PromoteInfo.Step();

            step.setComplete(false);
            step.setCreditNumber(adInfo.creditNumberList.get(i));
            step.setStepNumber(i + 1);
            step.setStepDes(adInfo.stepDesList.get(i));
            stepList.add(step);
        }


        // Defaults are persisted only while the offer is valid and not completed, so an inactive
        // offer leaves the file as it is.
        if (isCompetePromoteOffer() || !isValid()) {
            TZLog.i(TAG, "do not save Content");
        } else {
            TZLog.i(TAG, " saveContent");
            saveContent(stepList);
        }
        return stepList;
    }


    public void saveContent(List<PromoteInfo.Step> stepList) {


        Gson gson = new Gson();
        String stepsJson = gson.toJson(stepList);
        TZLog.i(TAG, "obj=" + stepsJson);

        JSONObject contentJson = new JSONObject();
        try {
            String key = adInfo.appName.toLowerCase() + "PromoteInfo";
            contentJson.put(key, stepsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = contentJson.toString();

        TZLog.i(TAG, "content=" + content);
        boolean isSave = TaskFileStorage.writeBase64File(content, DTApplication.getInstance()
                .getApplicationContext(), filePath);
        if (isSave) {

            TZLog.i(TAG, "save local step data  success");
        }
    }


    public void handlePromoteAppServerConfigInfo(String goDapServerConfig) {

        if (TextUtils.isEmpty(goDapServerConfig)) {
            TZLog.i(TAG, "server config promote" + adInfo.appName + "Info is empty");
        } else {
            TZLog.i(TAG, "promote" + adInfo.appName + "Info = " + goDapServerConfig);

            int enabled = 0;
            int position = 0;
            boolean isSearchKeyEnabled = true;
            String url = "";
            String packageName = "";
            String searchKey = "";
            JSONArray ccList = null;
            try {
                JSONObject jsonObject = new JSONObject(goDapServerConfig);

                enabled = jsonObject.optInt("enabled");
                if (enabled == BOOL.TRUE) {
                    TZLog.i(TAG, "promote " + adInfo.appName + " server config enabled=1");
                    position = jsonObject.optInt("position");
                    packageName = jsonObject.optString("packageName");
                    url = jsonObject.optString("url");
                    // searchKey defaults to the app name and enabledSearchKey to 1, so a config
                    // without them keeps search enabled.
                    searchKey = jsonObject.optString("searchKey", adInfo.appName);
                    isSearchKeyEnabled = jsonObject.optInt("enabledSearchKey", 1) != 0;
                    ccList = jsonObject.optJSONArray("ccList");

                    // If the package or its .debug variant is installed but no local task file
                    // exists, the method returns before any validity or config is set. With a file
                    // present, it continues to the country check.
                    if (PackageInstallChecker.isPackageInstalled(DTApplication.getInstance()
                                    .getApplicationContext(),
                            packageName)
                            || PackageInstallChecker.isPackageInstalled(DTApplication.getInstance()
                                    .getApplicationContext(),
                            packageName + ".debug")) {

                        String content = TaskFileStorage.readBase64File(filePath);
                        TZLog.i(TAG, "content=" + content);

                        TZLog.i(TAG, adInfo.appName + " already installed");
                        if (TextUtils.isEmpty(content)) {// installed without a local task file
                            TZLog.i(TAG, "local file do not exist，dot not show offer");
                            return;
                        }
                    }
                    //location country code
                    for (int i = 0, length = ccList == null ? 0 : ccList.length(); i < length; i++) {
                        JSONObject item = ccList.optJSONObject(i);
                        String isoLocal = DtUtil.getRealCountryIso();
                        String iso = item.optString("iso");
                        TZLog.d(TAG, i + ": isoLocal=" + isoLocal + ",iso=" + iso);
                        if (isoLocal.equals(iso)) {
                            int ratio = item.optInt("ratio");
                            long dtid = Long.parseLong(AccountManager2.getInstance().getUserId());
                            // The user id's last two digits form a bucket 0..99. Id 12345 gives
                            // 45, which passes for ratio 50 and fails for ratio 40; ratio 0 still
                            // admits bucket 0.
                            long uid = dtid % 100;
                            // A non-empty url on the matching entry replaces the top-level url.
                            if (item.has("url")) {
                                String countryUrl = item.optString("url");
                                if (!TextUtils.isEmpty(countryUrl)) {
                                    url = countryUrl;
                                }
                            }

                            if (uid <= ratio) {
                                TZLog.d(TAG, String.format("user raito %d less than %d, ", uid, ratio));
                                int maxShowTime = jsonObject.optInt("maxShowTimesInMiraVo");
                                int showInVideo = jsonObject.optInt("showInMiraVoAfterCheckIn");
                                // Server positions are one-based, so position 3 becomes index 2;
                                // showInMiraVoAfterCheckIn counts as true only when it equals 1.
                                setConfig(true, isSearchKeyEnabled, position - 1, (showInVideo == 1), maxShowTime, packageName, url, searchKey);

                                TZLog.d(TAG, "save promote" + adInfo.appName + " server config success");
                                return;
                            } else {
                                TZLog.d(TAG, String.format("user raito %d more than %d, ", uid, ratio));
                                // Marks the offer invalid but keeps looping, so a later entry with
                                // the same iso could still call setConfig.
                                setIsValid(false);
                            }
                        }
                    }
                    TZLog.d(TAG, "iso is not valid");
                    setIsValid(false);

                } else {
                    TZLog.d(TAG, "promote " + adInfo.appName + " server config enabled=0");
                    setIsValid(false);
                }

            } catch (JSONException e) {
                TZLog.i(TAG, "save promote " + adInfo.appName + " server config failure");
                e.printStackTrace();
            }
        }
    }

    public abstract void setConfig(boolean enabled, boolean isSearchKeyEnabled, int position, boolean showIntoMiraVoAfterCheckIn, int maxShowTimesInMiraVo, String packageName, String url, String searchKey);

    /**
     * Read by mockData to decide whether defaults may be written; set true by getLetLocalFileData
     * in the fourth-entry case.
     */
    public abstract boolean isCompetePromoteOffer();

    public abstract void setIsCompetePromoteOffer(boolean isCompetePromoteOffer);

    /**
     * Also checked by mockData before saving. Set false by server-config handling when the offer
     * is disabled or the user or country does not qualify.
     */
    public abstract boolean isValid();

    public abstract void setIsValid(boolean isValid);


    public AdInfo getAdInfo() {
        return adInfo;
    }


}
