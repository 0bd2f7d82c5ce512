/*
 * Holds four lists of ad provider type codes (free, no-free, recent and assist) built from the
 * non-incentive NativeAdConfig in AdConfig, and answers whether a type is in a list. initAdLists
 * rebuilds all four together. Each init method clears its list, copies the configured values and
 * falls back to {22, 39, 34} when nothing was copied, so after a rebuild no list is empty. The
 * plain getters rebuild lazily when their list is empty and, in test mode, return mock lists from
 * NativeAdListMockDataManager; the Cached getters always return the real lists. The refresh period
 * is kept here and pushed, in seconds, to NonincentiveAdShowManager.
 */
package me.core.app.im.ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ad.util.AdUtils;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.event.GetFreeADListEvent;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.mvp.test.nativeadlist.NativeAdListMockDataManager;
import me.syvovik.app.im.log.TZLog;

public class NonIncentiveAdListManager {

    /**
     * The four list fields are changed in place by the init methods, so list references already
     * handed out by the getters see later rebuilds.
     */
    public List freeAdList = new ArrayList();

    /**
     * Seconds. The constructor overwrites this default of 10 with AdConfig's
     * nonincentiveAdRefreshPeriod, and setRefreshPeriod overwrites it with any nonzero value.
     */
    public int refreshPeriod = 10;

    public List noFreeAdList = new ArrayList();

    public List recentAdList = new ArrayList();

    public List assistAdList = new ArrayList();

    public NonIncentiveAdListManager(){
        initAdLists();
        refreshPeriod = AdConfig.getInstance().nonincentiveAdRefreshPeriod;
    }

    public static NonIncentiveAdListManager getInstance() {
        // The holder creates the instance when getInstance first loads it, and that construction
        // runs initAdLists and reads AdConfig at that moment.
        return AdListManagerHolder.instance;
    }

    public List getAssistAdList(){
        // An empty list triggers a full initAdLists, which rebuilds all four lists, not just this
        // one.
        if(assistAdList.size() == 0){
            initAdLists();
        }
        if(NativeAdListMockDataManager.getInstance().isTestMode()){
            // In test mode this returns the mock recent list; there is no separate mock assist
            // list.
            return  NativeAdListMockDataManager.getInstance().getRecentAdList2();
        }else{
            return assistAdList;
        }
    }

    public List getAdListForPlacement(int placement){
        NativeAdConfig nativeAdList = AdConfig.getInstance().getNonIncentiveAdList();
        if(nativeAdList != null){
            // With no config the result is an empty list; the default fallback types do not apply
            // here.
            return nativeAdList.getDynamicAdListByPlacement(placement);
        }
        return new ArrayList();
    }

    public List getFreeAdList(){
        if(freeAdList.size() == 0)
            initAdLists();

        if(NativeAdListMockDataManager.getInstance().isTestMode()){
            return NativeAdListMockDataManager.getInstance().getFreeAdList2();
        }else{
            return freeAdList;
        }

    }

    public List getNoFreeAdList(){
        if(noFreeAdList.size() == 0)
            initAdLists();

        if(NativeAdListMockDataManager.getInstance().isTestMode()){
            return NativeAdListMockDataManager.getInstance().getNoFreeAdList2();
        }else{
            return noFreeAdList;
        }

    }

    /**
     * Unlike getAssistAdList, this and the other Cached getters never switch to test-mode data.
     */
    public List getAssistAdListCached(){
        if(assistAdList.size() == 0){
            initAdLists();
        }
        return assistAdList;
    }

    public List getFreeAdListCached(){
        if(freeAdList.size() == 0)
            initAdLists();

        return freeAdList;
    }

    public List getNoFreeAdListCached(){
        if(noFreeAdList.size() == 0)
            initAdLists();

        return noFreeAdList;
    }

    public List getRecentAdListCached(){
        if(recentAdList.size() == 0){
            initAdLists();
        }
        return recentAdList;
    }

    public List getRecentAdList(){
        if(recentAdList.size() == 0){
            initAdLists();
        }
        if(NativeAdListMockDataManager.getInstance().isTestMode()){
            return  NativeAdListMockDataManager.getInstance().getRecentAdList2();
        }else{
            return recentAdList;
        }
    }

    public int getRefreshPeriod() {
        return refreshPeriod;
    }

    public final void initAdLists() {
        NativeAdConfig nativeAdList = AdConfig.getInstance().getNonIncentiveAdList();
        if (nativeAdList != null) {
            // When ad config is enabled, each of these two lists combines the message-list extra
            // list with its own configured list through AdUtils.mergeLists. Otherwise the
            // configured lists are used as they stand.
            if (AdConfig.getInstance().isAdConfigEnabled()) {
                List<Integer> noFreeAdList = AdUtils.mergeLists(nativeAdList.getMsgListPageDynamicAdListExtra(), nativeAdList.getNonIncentiveNoFree());
                initNoFreeAdList(noFreeAdList);
                List<Integer> freeAdList = AdUtils.mergeLists(nativeAdList.getMsgListPageDynamicAdListExtra(), nativeAdList.getNonIncentiveEx());
                initFreeAdList(freeAdList);
            } else {
                initNoFreeAdList(nativeAdList.getNonIncentiveNoFree());
                initFreeAdList(nativeAdList.getNonIncentiveEx());
            }
            initRecentAdList(nativeAdList.getCallRecentsNativeAdList());
            initAssistAdList(nativeAdList.getAssistNativeAdList());
        } else {
            // With no config, all four lists fall back to the default types.
            initNoFreeAdList(null);
            initFreeAdList(null);
            initRecentAdList(null);
            initAssistAdList(null);
        }
        // These refer to the fields, because the locals with the same names are out of scope here.
        // Only the free and no-free lists are reordered; the recent and assist lists are not.
        resetAdListWithBlackList(freeAdList);
        resetAdListWithBlackList(noFreeAdList);
    }

    public final void initAssistAdList(List assistList) {
        assistAdList.clear();
        if(assistList != null){
            for (int i = 0; i < assistList.size(); i++) {
                assistAdList.add(assistList.get(i));
            }
        }

        if (assistAdList == null || assistAdList.size() == 0) {
            int[] noFree = {22, 39, 34};
            for (int i = 0; i < noFree.length; i++) {
                assistAdList.add(noFree[i]);
            }
        }
        TZLog.i("NonIncentiveAdListManager", "initAssistNativeAdList mAssistNativeAdList: "+Arrays.toString(assistAdList.toArray()));

    }

    /**
     * 根据配置初始化配置为free广告的adtype
     */
    public final void initFreeAdList(List exList) {

        freeAdList.clear();

        if (exList != null) {
            // addAll copies the elements into the field list, so later changes to exList do not
            // reach it.
            freeAdList.addAll(exList);
        }
        if (freeAdList.size() == 0) {
            int[] free = {22, 39, 34};
            for (int i : free) {
                freeAdList.add(i);
            }
        }
        TZLog.i("NonIncentiveAdListManager", "initFreeAdList adType: "+Arrays.toString(freeAdList.toArray()));

    }

    /**
     * 根据配置初始化配置为非free广告的adtype
     */
    public final void initNoFreeAdList(List noFreeList) {
        noFreeAdList.clear();
        if (noFreeList != null) {
            for (int i = 0; i < noFreeList.size(); i++) {
                // Each element is cast to Integer, so a non-Integer entry in the configured list
                // throws ClassCastException here.
                noFreeAdList.add((Integer) noFreeList.get(i));
            }
        }
        if (noFreeAdList.size() == 0) {
            int[] noFree = {22, 39, 34};
            for (int i : noFree) {
                noFreeAdList.add(i);
            }
        }
        TZLog.i("NonIncentiveAdListManager", "initNoFreeAdList noFreeAdList: "+Arrays.toString(noFreeAdList.toArray()));
    }

    public final void initRecentAdList(List recentList){
        recentAdList.clear();
        if (recentList != null) {
            for (int i = 0; i < recentList.size(); i++) {
                recentAdList.add((Integer) recentList.get(i));
            }
        }
        if (recentAdList.size() == 0) {
            int[] noFree = {22, 39, 34};
            for (int i : noFree) {
                recentAdList.add(i);
            }
        }
        TZLog.i("NonIncentiveAdListManager", "initRecentAdList mRecentAdList: "+Arrays.toString(recentAdList.toArray()));
    }

    public boolean isAssistAdType(int adType, int placement){
        boolean isAssistAdType = false;
        // Reads the field directly, so unlike isRecentAdType it neither rebuilds an empty list nor
        // switches to test-mode data; placement is ignored.
        List adList = assistAdList;
        if(adList != null && !adList.isEmpty()){
            for(Integer tmp : (List<Integer>) adList){
                if (adType == tmp) {
                    isAssistAdType = true;
                    break;
                }
            }
        }
        return isAssistAdType;
    }
    /**
     * placement is ignored. Membership is tested against getRecentAdList, so test-mode data and
     * rebuilds apply.
     */
    public boolean isRecentAdType(int adType, int placement){
        boolean isRecentAdType = false;
        List adList = getRecentAdList();
        if(adList != null && !adList.isEmpty()){
            for(Integer tmp : (List<Integer>) adList){
                if (adType == tmp) {
                    isRecentAdType = true;
                    break;
                }
            }
        }
        return isRecentAdType;
    }

    public boolean isNoFreeAdType(int adType, int placement){
        boolean isNoFree = false;
        // Goes through getNoFreeAdList, so an empty list is rebuilt and test mode uses the mock
        // list; placement is ignored.
        List noFreeAdList = getNoFreeAdList();
        if (noFreeAdList != null && !noFreeAdList.isEmpty()) {
            for (Integer tmp : (List<Integer>) noFreeAdList) {
                if (adType == tmp.intValue()) {
                    isNoFree = true;
                    break;
                }
            }
        }
        return isNoFree;
    }

    public void reloadAdLists(){
        initAdLists();
    }

    public static abstract class AdListManagerHolder {
        public static NonIncentiveAdListManager instance = new NonIncentiveAdListManager();
    }

    public final void resetAdListWithBlackList(List adList) {
        if (adList == null){
            return;
        }
        boolean isInreview =  AppConfig.getInstance().isFaceBookInReview();
        TZLog.i("NonIncentiveAdListManager", "resetAdListWithBlackListAd isFacebookInreview = " + isInreview);
		// When the in-review flag is set, the first 39 in the list moves to the front and the
		// other entries keep their order. For example, [22, 34, 39] becomes [39, 22, 34]. A list
		// without 39 is left unchanged.
		if (isInreview) {
			for (int i = 0; i < adList.size(); i++) {
				if((Integer)adList.get(i) == 39){
					Object obj = adList.remove(i);
					adList.add(0, (Integer)obj);
					break;
				}
			}
		}
        TZLog.i("NonIncentiveAdListManager", "resetAdListWithBlackListAd is not in blackList , adlist = " + Arrays.toString(adList.toArray()));
    }

    public void setNoFreeAdList(NativeAdConfig nativeAdConfig) {
        if (nativeAdConfig != null) {
            // The passed config is only checked for null. The lists are rebuilt from AdConfig, and
            // a GetFreeADListEvent is then posted for subscribers.
            initAdLists();
            TZLog.i("NonIncentiveAdListManager", "setNoFreeAdList noFreeAdList: " + Arrays.toString(noFreeAdList.toArray()));
            // Any Throwable raised while posting is caught and ignored, so the rebuild above
            // stands either way.
            try {
                EventBus.getDefault().post(new GetFreeADListEvent());
            } catch (Throwable e) {

            }
        }
    }

    public void setRefreshPeriod(int refreshPeriod) {
        TZLog.i("NonIncentiveAdListManager", "setRefreshPeriod refreshPeriod = " + refreshPeriod);
        // Zero is ignored and the old period is kept. The delay is still pushed: for example, a
        // period of 15 becomes 15000 ms in NonincentiveAdShowManager.
        if(refreshPeriod != 0){
            this.refreshPeriod = refreshPeriod;
        }

        TZLog.i("NonIncentiveAdListManager", "setRefreshPeriod setDelayTime = " + refreshPeriod);

        NonincentiveAdShowManager.getInstance().setDelayTime(this.refreshPeriod);
    }
}
