package shared.app.core.im.credits.check;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.syvovik.app.im.log.TZLog;
import shared.app.core.im.callback.MissingCreditsCheckCallback;

/**
 * Decides whether the credits of the offer the user clicked last are still missing: the offer
 * was clicked but has not shown up among the completed offers. The answer goes to the callback
 * on the main thread.
 */
public class MissingCreditsChecker {
    private static final String TAG = "MissingCreditsChecker";
    private static final MissingCreditsChecker INSTANCE = new MissingCreditsChecker();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MissingCreditsChecker getInstance() {
        return INSTANCE;
    }

    public void check(final MissingCreditsCheckCallback callback) {
        final boolean missing = isLastClickedOfferUncredited();
        TZLog.i(TAG, "check missing = " + missing);
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(missing);
            }
        });
    }

    /** The most recently clicked offer, when there is one, is not in the completed list. */
    public boolean isLastClickedOfferUncredited() {
        SuperOfferwallMgr mgr = SuperOfferwallMgr.getInstance();
        ArrayList clicked = mgr.getClickedOfferList();
        DTSuperOfferWallObject last = null;
        if (clicked != null) {
            synchronized (clicked) {
                for (Object o : clicked) {
                    if (!(o instanceof DTSuperOfferWallObject)) {
                        continue;
                    }
                    DTSuperOfferWallObject offer = (DTSuperOfferWallObject) o;
                    if (offer.getClickedTime() > 0 && (last == null || offer.getClickedTime() > last.getClickedTime())) {
                        last = offer;
                    }
                }
            }
        }
        return last != null && !mgr.isOfferInCompletedOfferList(last);
    }
}
