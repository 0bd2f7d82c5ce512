/*
 * Persists a redeem hot-time string under the key redeem_hot_time in the sp_layout_view
 * preferences through SPUtils. It uses the application context, so callers need not supply one.
 */
package app.redeem;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;

public abstract class RedeemStore {

    public static void saveRedeemHotTime(String time){
        SPUtils.put(DTApplication.getInstance().getApplicationContext(),
                "sp_layout_view", "redeem_hot_time", time);
    }

    // Clears the whole "sp_layout_view" preference file.
    public static void clearRedeemHotTime(){
        SPUtils.clear("sp_layout_view");
    }

}
