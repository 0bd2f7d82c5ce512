/*
 * Keeps an editable, persisted copy of native ad list settings for test screens. One shared
 * manager loads the copy from the mock store when it is created. When nothing is stored, it fills
 * the copy instead from the live AdConfig lists, the cached lists of NonIncentiveAdListManager and
 * five keyed VideoInterstitialConfig position lists. Reflection over fields marked with Labeled
 * turns the copy into named lists for display. save writes the copy back as JSON, and
 * applyTestConfig pushes the position lists and the test flag into VideoInterstitialConfig;
 * changes reach the store the constructor reads only after save runs.
 */
package me.core.app.im.mvp.test.nativeadlist;

import android.util.SparseArray;

import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.configs.NativeAdList;
import me.core.app.im.ad.NonIncentiveAdListManager;
import me.core.app.im.mvp.test.MockDataStore;
import me.core.app.im.mvp.test.TestAdFlags;

import app.model.Labeled;
import app.model.NamedItems;

public class NativeAdListMockDataManager extends MockDataStore {
    /**
     * Working copy that every getter, save and applyTestConfig read; the constructor replaces it
     * wholesale when stored JSON is found.
     */
    public NativeAdListMockData mockData;

    /**
     * Holds the one shared instance, built when this holder class is first initialized, which
     * happens on the first getInstance call; being abstract, the holder itself cannot be
     * instantiated.
     */
    public abstract static class InstanceHolder {
        public static NativeAdListMockDataManager instance = new NativeAdListMockDataManager();

        public static NativeAdListMockDataManager get() {
            return instance;
        }
    }

    public static NativeAdListMockDataManager getInstance() {
        return InstanceHolder.get();
    }

    public NativeAdListMockDataManager() {
        mockData = new NativeAdListMockData();

        // Starts from an empty copy, then prefers stored JSON; a missing value and "{}" both count
        // as nothing stored and trigger a sync from the live config instead. A null parse result
        // is replaced by an empty copy, so mockData is not null once construction finishes.
        String str = super.getMockData("key_test_native_adlist_mock_data");
        if (null != str && !"{}".equals(str)) {
            Gson gson = new Gson();
            mockData = gson.fromJson(str, NativeAdListMockData.class);
            if (null == mockData) {
                mockData = new NativeAdListMockData();
            }
        } else {
            syncFromAdConfig();
        }
    }

    /**
     * Reads the flag from TestAdFlags, not the testMode kept inside the mock copy; that one is
     * reached only through getTestMode2.
     */
    public boolean isTestMode() {
        return TestAdFlags.getInstance().isTestModeActive();
    }

    /**
     * Overwrites every list of the copy with current live values, but does not save. When AdConfig
     * has no instance, nothing is touched and the copy stays as it was.
     */
    public void syncFromAdConfig() {
        if (null != AdConfig.getInstance()) {
            NativeAdList nativeAdList = AdConfig.getInstance().getNativeAdList();
            mockData.asynConfig(nativeAdList, NonIncentiveAdListManager.getInstance());
        }
    }

    /**
     * Serializes the whole copy, including the inherited NativeAdList fields and the testMode
     * flag, under the same key the constructor reads.
     */
    public void save() {
        String json = new Gson().toJson(mockData);
        super.putMockData("key_test_native_adlist_mock_data", json);
    }

    public void applyTestConfig() {
        // The SparseArray handed over holds the copy's own list objects, keyed as
        // generalAdPositionList builds them.
        VideoInterstitialConfig.getInstance().setAdPositionListSArrayForTest(getAdPositionList());
        VideoInterstitialConfig.getInstance().setTestMode(isTestMode());
    }

    /**
     * Builds a new SparseArray on each call, with keys 14, 31, 15, 1 and 33.
     */
    public SparseArray getAdPositionList() {
        return mockData.generalAdPositionList();
    }

    // Reads a labeled list field of the mock data together with its display name
    public final NamedItems readAnnotatedField(Field field) {
        NamedItems items = null;
        // Fields without Labeled yield null, which getAllMockEntries uses to skip them. An
        // annotated field must hold a List, since its value is cast without a check. On
        // IllegalAccessException the trace is printed and null is returned.
        Labeled annotation = field.getAnnotation(Labeled.class);
        if (null != annotation) {
            String name = annotation.name();
            try {
                // The fields are private, so access is opened just for this read and closed again
                // afterwards.
                field.setAccessible(true);
                List data = (List) field.get(mockData);
                field.setAccessible(false);
                items = new NamedItems(name, data);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public List<NamedItems> getAllMockEntries() {
        // Result order is fixed: labeled fields declared on NativeAdList come first, then those
        // declared on NativeAdListMockData. Every value is read from the mock copy, not from the
        // live config.
        List<NamedItems> test_items = new ArrayList();

        NamedItems nativeAdList;

        /**
         * Merge from `NativeAdList`
         */
        Field[] fields = NativeAdList.class.getDeclaredFields();
        for (Field field : fields) {
            nativeAdList = readAnnotatedField(field);
            if (null != nativeAdList) {
                test_items.add(nativeAdList);
            }
        }

        // Reading NativeAdList fields from mockData above works because the copy is a NativeAdList
        // subclass. Here, unlabeled fields such as testMode are left out.
        fields = NativeAdListMockData.class.getDeclaredFields();
        for (Field field : fields) {
            nativeAdList = readAnnotatedField(field);
            if (null != nativeAdList) {
                test_items.add(nativeAdList);
            }
        }

        return test_items;
    }


    /**
     * Inherits the NativeAdList lists and adds labeled lists for the non-incentive chains and five
     * keyed position chains. Gson builds it from stored JSON, so fields absent from that JSON keep
     * their empty initial lists.
     */
    public static class NativeAdListMockData extends NativeAdList {
        /**
         * Persisted with the copy but read only through getTestMode2; applyTestConfig ignores it.
         */
        private boolean testMode = false;

        @Labeled(name = "免费短信广告链")
        private ArrayList<Integer> freeAdList = new ArrayList<>();

        @Labeled(name = "非免费短信广告链")
        private List<Integer> noFreeAdList = new ArrayList<>();

        @Labeled(name = "Recent广告链")
        private List<Integer> mRecentAdList = new ArrayList<>();

        @Labeled(name = "小秘书广告链")
        private List<Integer> mAssistNativeAdList = new ArrayList<>();

        @Labeled(name = "广告位:FeelingLuck end 广告链")
        private List<Integer> mFeelingLuckEndAdList = new ArrayList<>();

        @Labeled(name = "广告位:Checkin end 广告链")
        private List<Integer> mCheckinEndAdList = new ArrayList<>();

        @Labeled(name = "广告位:Checkin end 广告链")
        private List<Integer> mAfterCallEndAdList = new ArrayList<>();

        @Labeled(name = "广告位:Secret 进入广告链")
        private List<Integer> mEnterSecretAdList = new ArrayList<>();

        @Labeled(name = "广告位:新三广告链")
        private List<Integer> mNew3AdList = new ArrayList<>();


        /**
         * Each list is cleared before it is refilled, so repeated syncs replace contents rather
         * than append. The first seventeen lists come from the getReal getters of the given
         * NativeAdList, the next four from the cached lists of listManager, and the last five from
         * VideoInterstitialConfig by key.
         */
        public void asynConfig(NativeAdList nativeAdList, NonIncentiveAdListManager listManager) {
            this.checkinLoadingNativeAdList.clear();
            this.checkinLoadingNativeAdList.addAll(nativeAdList.getRealCheckinLoadingNativeAdList());

            this.feelLuckyLoadingNativeAdList.clear();
            this.feelLuckyLoadingNativeAdList.addAll(nativeAdList.getRealFeelLuckyLoadingNativeAdList());

            this.endCallLoadingNativeAdList.clear();
            this.endCallLoadingNativeAdList.addAll(nativeAdList.getRealEndCallLoadingNativeAdList());

            this.lotteryPurchaseLoadingNativeAdList.clear();
            this.lotteryPurchaseLoadingNativeAdList.addAll(nativeAdList.getRealLotteryPurchaseLoadingNativeAdList());

            this.lotteryCheckLoadingNativeAdList.clear();
            this.lotteryCheckLoadingNativeAdList.addAll(nativeAdList.getRealLotteryCheckLoadingNativeAdList());

            this.lotteryClaimLoadingNativeAdList.clear();
            this.lotteryClaimLoadingNativeAdList.addAll(nativeAdList.getRealLotteryClaimLoadingNativeAdList());

            this.checkinEndShowNewNativeAdList.clear();
            this.checkinEndShowNewNativeAdList.addAll(nativeAdList.getRealCheckinEndShowNewNativeAdList());

            this.feelLuckyEndShowNativeAdList.clear();
            this.feelLuckyEndShowNativeAdList.addAll(nativeAdList.getRealFeelLuckyEndShowNativeAdList());

            this.endCallEndShowNativeAdList.clear();
            this.endCallEndShowNativeAdList.addAll(nativeAdList.getRealEndCallEndShowNativeAdList());

            this.watchVideoEndShowNativeAdList.clear();
            this.watchVideoEndShowNativeAdList.addAll(nativeAdList.getRealWatchVideoEndShowNativeAdList());

            this.lotteryBottomNativeAdList.clear();
            this.lotteryBottomNativeAdList.addAll(nativeAdList.getRealLotteryBottomNativeAdList());

            this.redeemNativeAdList.clear();
            this.redeemNativeAdList.addAll(nativeAdList.getRealRedeemNativeAdList());

            this.chatNativeAdList.clear();
            this.chatNativeAdList.addAll(nativeAdList.getRealChatNativeAdList());

            this.miraVoNativeAdList.clear();
            this.miraVoNativeAdList.addAll(nativeAdList.getRealMiraVoNativeAdList());

            this.videoAfterVideoNativeAdList.clear();
            this.videoAfterVideoNativeAdList.addAll(nativeAdList.getRealVideoAfterVideoNativeAdList());

            this.videoAfterInterstitialNativeAdList.clear();
            this.videoAfterInterstitialNativeAdList.addAll(nativeAdList.getRealVideoAfterInterstitialNativeAdList());

            this.newChat3NativeAdList.clear();
            this.newChat3NativeAdList.addAll(nativeAdList.getRealNewChat3NativeAdList());

            this.freeAdList.clear();
            this.freeAdList.addAll(listManager.getFreeAdListCached());

            this.noFreeAdList.clear();
            this.noFreeAdList.addAll(listManager.getNoFreeAdListCached());

            this.mRecentAdList.clear();
            this.mRecentAdList.addAll(listManager.getRecentAdListCached());

            this.mAssistNativeAdList.clear();
            this.mAssistNativeAdList.addAll(listManager.getAssistAdListCached());

            this.mFeelingLuckEndAdList.clear();
            // A null position list leaves the target empty after the clear. The keys 14, 31, 15, 1
            // and 33 used here must match those in generalAdPositionList, or a synced list would
            // be published under a different position.
            List<Integer> adList = VideoInterstitialConfig.getInstance().getRealAdPositionListWithPosition(14);
            if (null != adList) this.mFeelingLuckEndAdList.addAll(adList);

            this.mCheckinEndAdList.clear();
            adList = VideoInterstitialConfig.getInstance().getRealAdPositionListWithPosition(31);
            if (null != adList) this.mCheckinEndAdList.addAll(adList);

            this.mAfterCallEndAdList.clear();
            adList = VideoInterstitialConfig.getInstance().getRealAdPositionListWithPosition(15);
            if (null != adList) this.mAfterCallEndAdList.addAll(adList);

            this.mEnterSecretAdList.clear();
            adList = VideoInterstitialConfig.getInstance().getRealAdPositionListWithPosition(1);
            if (null != adList) this.mEnterSecretAdList.addAll(adList);

            this.mNew3AdList.clear();
            adList = VideoInterstitialConfig.getInstance().getRealAdPositionListWithPosition(33);
            if (null != adList) this.mNew3AdList.addAll(adList);

        }

        public boolean getTestMode() {
            return testMode;
        }

        public void setTestMode(boolean testMode) {
            this.testMode = testMode;
        }


        /**
         * Maps the same five keys read in asynConfig to their lists; the lists go in by reference,
         * not as copies.
         */
        public SparseArray<List<Integer>> generalAdPositionList() {
            SparseArray<List<Integer>> adPositionList = new SparseArray<>();

            adPositionList.put(14, this.mFeelingLuckEndAdList);
            adPositionList.put(31, this.mCheckinEndAdList);
            adPositionList.put(15, this.mAfterCallEndAdList);
            adPositionList.put(1, this.mEnterSecretAdList);
            adPositionList.put(33, this.mNew3AdList);

            return adPositionList;
        }

        public ArrayList<Integer> getFreeAdList() {
            return freeAdList;
        }

        public List<Integer> getNoFreeAdList() {
            return noFreeAdList;
        }

        public List<Integer> getRecentAdList() {
            return mRecentAdList;
        }

        public List<Integer> getAssistNativeAdList() {
            return mAssistNativeAdList;
        }
    }

    /**
     * Reads and writes the flag stored inside the mock copy, which save persists; it is separate
     * from isTestMode.
     */
    public void setTestMode2(boolean testMode) {
        mockData.setTestMode(testMode);
    }

    public boolean getTestMode2() {
        return mockData.getTestMode();
    }


    /**
     * These return the copy's own list objects, so changes made through them alter the copy
     * directly.
     */
    public ArrayList<Integer> getFreeAdList2() {
        return mockData.getFreeAdList();
    }

    public List<Integer> getNoFreeAdList2() {
        return mockData.getNoFreeAdList();
    }

    public List<Integer> getRecentAdList2() {
        return mockData.getRecentAdList();
    }

    /**
     * These forward to the getReal getters inherited from NativeAdList, so they read the mock copy
     * rather than the live AdConfig lists.
     */
    public List<Integer> getCheckinLoadingNativeAdList() {
        return mockData.getRealCheckinLoadingNativeAdList();
    }

    public List<Integer> getFeelLuckyLoadingNativeAdList() {
        return mockData.getRealFeelLuckyLoadingNativeAdList();
    }

    public List<Integer> getEndCallLoadingNativeAdList() {
        return mockData.getRealEndCallLoadingNativeAdList();
    }

    public List<Integer> getLotteryPurchaseLoadingNativeAdList() {
        return mockData.getRealLotteryPurchaseLoadingNativeAdList();
    }

    public List<Integer> getLotteryCheckLoadingNativeAdList() {
        return mockData.getRealLotteryCheckLoadingNativeAdList();
    }

    public List<Integer> getLotteryClaimLoadingNativeAdList() {
        return mockData.getRealLotteryClaimLoadingNativeAdList();
    }

    public List<Integer> getCheckinEndShowNewNativeAdList() {
        return mockData.getRealCheckinEndShowNewNativeAdList();
    }

    public List<Integer> getFeelLuckyEndShowNativeAdList() {
        return mockData.getRealFeelLuckyEndShowNativeAdList();
    }

    public List<Integer> getEndCallEndShowNativeAdList() {
        return mockData.getRealEndCallEndShowNativeAdList();
    }

    public List<Integer> getWatchVideoEndShowNativeAdList() {
        return mockData.getRealWatchVideoEndShowNativeAdList();
    }

    public List<Integer> getLotteryBottomNativeAdList() {
        return mockData.getRealLotteryBottomNativeAdList();
    }

    public List<Integer> getRedeemNativeAdList() {
        return mockData.getRealRedeemNativeAdList();
    }

    public List<Integer> getChatNativeAdList() {
        return mockData.getRealChatNativeAdList();
    }

    public List<Integer> getMiraVoNativeAdList() {
        return mockData.getRealMiraVoNativeAdList();
    }

    public List<Integer> getVideoAfterVideoNativeAdList() {
        return mockData.getRealVideoAfterVideoNativeAdList();
    }

    public List<Integer> getVideoAfterInterstitialNativeAdList() {
        return mockData.getRealVideoAfterInterstitialNativeAdList();
    }

    public List<Integer> getNewChat3NativeAdList() {
        return mockData.getRealNewChat3NativeAdList();
    }
}
