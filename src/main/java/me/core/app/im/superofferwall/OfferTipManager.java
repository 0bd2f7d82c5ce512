/*
 * Keeps the offer tips from the server's tip config and decides which one to show and where.
 * requestOfferTipConfig asks TpClient for the config. handleOfferWallTipConfig takes the response
 * and skips the update when its md5Key equals the key saved through AccountManager2; otherwise it
 * saves the key, replaces offerTips and reports to the single config listener. showOfferTipByType
 * filters offerTips by type and by each tip's recorded show time. It then shows a dialog directly,
 * hands an unclicked matching super offerwall offer to the tip listeners, or matches the tips
 * against a given offer.
 */
package me.core.app.im.superofferwall;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

import app.dialog.OfferTipDialog;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetOWTipConfigResponse;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferTipManager {
    //该listener用户在请求offertip配置之后，告诉app，配置请求下来了。
    public interface OfferTipConfigListener{
        void onConfigLoaded(int error,int offerWallType);
    }

    //在超级offerwall里找到与offertip对应的offer之后回调
    public interface SuperOfferWallTipListener{
        void showSuperOfferWallTipAfter(OfferTip offerTip, DTSuperOfferWallObject superOfferWallObject);
    }

    public final String logTag = "OfferTipManager";

    /**
     * Holder idiom: the singleton is built when this class is first used, normally from
     * getInstance, and the null tag only routes to the no-argument constructor.
     */
    public abstract static class OfferTipManagerHolder{
        public static final  OfferTipManager instance = new OfferTipManager(null);
    }

    /**
     * Raw list of OfferTip objects in server order; updateOfferTips replaces it only with a
     * non-empty list.
     */
    public ArrayList offerTips = new ArrayList();
    /**
     * showOfferTipByType refuses to open another dialog while this one is showing; the dialogs
     * that method creates are not stored here, so setDialog is what fills it.
     */
    public OfferTipDialog dialog = null;
    public int offerWallType;
    /**
     * Single config listener; it stays set across requests until clearListener runs or a new
     * non-null listener replaces it.
     */
    public OfferTipConfigListener listener = null;
    public ArrayList tipListeners = new ArrayList();

    public Handler handler = new Handler();

    public static OfferTipManager getInstance(){
        return OfferTipManagerHolder.instance;
    }

    public OfferTipManager(OfferTipManagerConstructorTag tag) {
        this();
    }

    public OfferTipManager () {
        this.tipListeners.clear();
    }

    /**
     * Drops every earlier listener first, so this setter leaves exactly one registered.
     */
    public void setSuperOfferWallTipListener(SuperOfferWallTipListener listener) {
        this.tipListeners.clear();
        this.tipListeners.add(listener);
    }

    public void removeSuperOfferWallTipListener(SuperOfferWallTipListener listener) {
        this.tipListeners.remove(listener);
    }

    /**
     * Show times come from a JSON object in getContactNote, keyed by tipId, holding the last show
     * time. A null or empty note, a missing key or unparsable JSON all leave showTime at 0, which
     * counts as never shown and so showable. Otherwise lifeTime decides: 3 hides the tip for good,
     * 2 hides it when GetDifferedDayFromDay is true for the stored time and now, 1 always shows
     * it, and any other value hides it.
     */
    public final boolean isOfferTipShowable(OfferTip tip) {
        if (tip == null) {
            return false;
        }

        String offerTipInfoJson = AccountManager2.getInstance().getContactNote();
        if (offerTipInfoJson == null || offerTipInfoJson.isEmpty()) {
            return true;
        }

        long showTime = 0;
        try {
            JSONObject jsonObject = new JSONObject(offerTipInfoJson);
            showTime = jsonObject.getLong(tip.tipId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        //没有显示记录
        if (showTime == 0) {
            return true;
        }

        if (tip.lifeTime == 3) {
            return false;
        }

        if (tip.lifeTime == 2) {
            if (ToolsForTime.GetDifferedDayFromDay(showTime, System.currentTimeMillis())) {
                return false;
            } else {
                return true;
            }
        }

        if (tip.lifeTime == 1) {
            return true;
        }
        return false;
    }

    public int getOfferWallType() {
        return offerWallType;
    }

    /**
     * Linear scan keeping offerTips order; the result is a new list, so callers may change it
     * without touching offerTips.
     */
    public final ArrayList getOfferTipsByType(int tipType) {
        ArrayList list = new ArrayList();
        Iterator iteratorTips = offerTips.iterator();
        while(iteratorTips.hasNext()){
            OfferTip tip = (OfferTip) iteratorTips.next();
            if(tip.tipType == tipType){
                list.add(tip);
            }
        }
        return list;
    }

    public OfferTipDialog getDialog() {
        return dialog;
    }

    public void requestOfferTipConfig() {
        requestOfferTipConfigWithListener(null);
    }
    /**
     * A null listener keeps the one set earlier rather than clearing it.
     */
    public void requestOfferTipConfigWithListener(OfferTipConfigListener listenerIn) {
        if (listenerIn != null) {
            this.setListener(listenerIn);
        }
        TpClient.getInstance().getOfferWallTipConfig();
    }

    public void handleOfferWallTipConfig(DTGetOWTipConfigResponse response) {
        TZLog.d(logTag, "handleOfferWallTipConfig");

        if (response.getErrCode() == 0) {
            // The same key as last time means the config is unchanged, so offerTips is kept and
            // the listener hears (0, 0). For example, a saved key "k1" and a response key "k1"
            // return here without touching the tips. A null md5Key never matches, so it is saved
            // and the tips are reloaded.
            if (response.md5Key != null && response.md5Key.equals(AccountManager2.getInstance().getInviteSource())) {
                if (listener != null) {
                    listener.onConfigLoaded(0, 0);
                }
                return;
            } else {
                AccountManager2.getInstance().setInviteSource(response.md5Key);
            }

            ArrayList<OfferTip> offerTipList = response.offerTipList;
            // updateOfferTips ignores an empty list, so an empty config keeps the old tips while
            // the listener is still told 0; the second callback argument is the number of tips
            // received.
            updateOfferTips(offerTipList);
            if (listener != null) {
                listener.onConfigLoaded(0, offerTipList.size());
            }
        } else {
            TZLog.d(logTag, "handleOfferWallTipConfig, response errorCode:" +response.getErrCode());
            // Failures report the server error code with 0 as the second argument and leave
            // offerTips unchanged.
            if (listener != null) {
                listener.onConfigLoaded(response.getErrCode(), 0);
            }
        }
    }



    public void clearListener(){
        this.listener = null;
    }

    /**
     * Replaces the whole list only for non-empty input; null or empty input keeps the current
     * tips.
     */
    public final void updateOfferTips(ArrayList list) {
        if (list != null && list.size() > 0) {
            this.offerTips.clear();
            this.offerTips.addAll(list);
        }
    }


    public void setOfferWallType(int type){
        this.offerWallType = type;
    }

    public void setDialog(OfferTipDialog dialog) {
        this.dialog = dialog;
    }

    public void setListener(OfferTipConfigListener listener){
        this.listener = listener;
    }

    /**
     * Walks the tips in order, skipping null tips and tips with no matching super offerwall offer,
     * and stops at the first one whose offer has not been clicked; tips for clicked offers are
     * passed over. That tip and offer go to every non-null tip listener, and when no pair is found
     * no listener is called.
     */
    public final void showOfferTipAfterSuperOfferWall(Activity activity, ArrayList offerTipList) {
        TZLog.d(logTag, "showOfferTipAfterSuperOfferWall");
        if (offerTipList == null || offerTipList.size() == 0) {
            return;
        }
        TZLog.d(logTag, "showOfferTipAfterSuperOfferWall, offerTipList size:" + offerTipList.size());

        DTSuperOfferWallObject superOfferWallObject = null;
        OfferTip offerTip = null;
        Iterator iterator = offerTipList.iterator();
        while (iterator.hasNext()) {
            OfferTip tip = (OfferTip) iterator.next();
            if (tip == null) {
                continue;
            }
            TZLog.d(logTag, "showOfferTipAfterSuperOfferWall, adType:" + tip.adType + "; offerName:" + tip.offerName);
            DTSuperOfferWallObject offerWallObject = SuperOfferwallMgr.getInstance().getOfferByTip(tip);
            if (offerWallObject == null) {
                TZLog.d(logTag, "showOfferTipAfterSuperOfferWall, not find in super offer wall.");
                continue;
            }
            TZLog.d(logTag, "showOfferTipAfterSuperOfferWall, find in super offer wall.");
            if (!SuperOfferwallMgr.getInstance().isOfferClicked(offerWallObject)) {
                offerTip = tip;
                superOfferWallObject = offerWallObject;
                break;
            }
        }

        TZLog.d(logTag, "showOfferTipAfterSuperOfferWall, for end");
        if (superOfferWallObject != null) {
            TZLog.d(logTag, "showOfferTipAfterSuperOfferWall, find in super offer wall list");
            Iterator iterator2 = tipListeners.iterator();
            while(iterator2.hasNext()){
                SuperOfferWallTipListener listener = (SuperOfferWallTipListener) iterator2.next();
                if (listener != null) {
                    listener.showSuperOfferWallTipAfter(offerTip, superOfferWallObject);
                }
            }
        } else {
            TZLog.d(logTag, "showOfferTipAfterSuperOfferWall, not find in super offer wall list");
        }
    }

    /**
     * Returns false without showing anything when the activity is null or finishing, the stored
     * dialog is showing, or no tip of this type is showable. Type 2 shows the first showable tip
     * with no offer attached, and type 1 hands the list to showOfferTipAfterSuperOfferWall. Types
     * 3 and 4 need the offer passed in, and other types show nothing.
     */
    public boolean showOfferTipByType(Activity activity, int tipType, DTSuperOfferWallObject superOfferWallObject) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        TZLog.d(logTag, "showOfferTipByType, tipType:" + tipType);
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        ArrayList allOfferTipList = getOfferTipsByType(tipType);
        TZLog.d(logTag, "showOfferTipByType, allOfferTipList size:" + allOfferTipList.size());
        if (allOfferTipList.size() == 0) {
            return false;
        }

        ArrayList canShowOfferTipList = new ArrayList();
        Iterator iterator =  allOfferTipList.iterator();
        while(iterator.hasNext()){
            OfferTip offerTip = (OfferTip) iterator.next();
            if (isOfferTipShowable(offerTip)) {
                canShowOfferTipList.add(offerTip);
            }
        }

        TZLog.d(logTag, "showOfferTipByType, canShowOfferTipList size:" + canShowOfferTipList.size());
        if (canShowOfferTipList.size() == 0 ) {
            return false;
        }

        if (tipType == 2) {
            OfferTip offerTip = (OfferTip) canShowOfferTipList.get(0);
            return new OfferTipDialog(activity, R.style.dialog, offerTip, null).showOfferTip();
        }
        if (tipType == 1) {
            showOfferTipAfterSuperOfferWall(activity, canShowOfferTipList);
            // Always false for type 1, even when a tip listener was notified.
            return false;
        }
        if (tipType == 3 || tipType == 4) {
            return showOfferTipBeforeSuperOfferWall(activity, canShowOfferTipList, superOfferWallObject);
        }
        return false;
    }

    /**
     * A tip matches when its adType equals the offer's provider type and the normalized names pass
     * StringUtils.containsIgnoreCase in either order. Only the first match is shown.
     */
    public final boolean showOfferTipBeforeSuperOfferWall(Activity activity, ArrayList offerList, DTSuperOfferWallObject superOfferWallObject) {
        TZLog.d(logTag, "showOfferTipOneSuperOfferWallBefor");
        // A null offer or a null offer name means nothing can match.
        if (superOfferWallObject == null) {
            return false;
        }

        if (superOfferWallObject.getName() == null) {
            return false;
        }

        String offerName = SuperOfferwallUtils.normalizeOfferName(superOfferWallObject.getName());
        TZLog.d(logTag, "showOfferTipOneSuperOfferWallBefor, offerWallItemName:" + offerName);

        boolean finded = false;
        String tipName = null;
        OfferTip matchTip = null;
        Iterator iterator = offerList.iterator();
        while (iterator.hasNext()) {
            OfferTip tip = (OfferTip) iterator.next();
            // normalizeOfferName turns a null tip name into an empty string, and an empty name is
            // contained in every string, so such a tip matches any offer with the same adType.
            // Example: offer "Gem Rush - Play" normalizes to "Gem Rush" and matches a tip named
            // "gem rush" of the same adType.
            tipName = SuperOfferwallUtils.normalizeOfferName(tip.offerName);
            if (superOfferWallObject.getAdProviderType() == tip.adType && (StringUtils.containsIgnoreCase(offerName, tipName) || StringUtils.containsIgnoreCase(tipName, offerName))) {
                finded = true;
                matchTip = tip;
                break;
            }
        }

        if (!finded) {
            return false;
        }

        return new OfferTipDialog(activity, R.style.dialog, matchTip, superOfferWallObject).showOfferTip();
    }
}
