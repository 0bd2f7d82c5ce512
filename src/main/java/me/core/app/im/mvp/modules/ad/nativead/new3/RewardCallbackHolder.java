/*
 * Routes reward responses to one registered callback held through a static weak reference, so
 * registration does not stop the callback object from being garbage-collected. setCallback
 * replaces any earlier callback. dispatchResponse drops the response when none is set or the
 * referent has been collected.
 */
package me.core.app.im.mvp.modules.ad.nativead.new3;

import java.lang.ref.WeakReference;

import me.core.app.im.datatype.New3CommonRewardResponse;

public abstract class RewardCallbackHolder {

    public static WeakReference callbackRef;


    public static void setCallback(RewardCallback callback) {
        callbackRef = new WeakReference(callback);
    }

    public static void dispatchResponse(New3CommonRewardResponse response) {
        if (callbackRef != null && callbackRef.get()!= null) {
            ((RewardCallback)callbackRef.get()).onRewardResponse(response);
        }
    }


    public interface RewardCallback {
        void onRewardResponse(New3CommonRewardResponse response);
    }
}
