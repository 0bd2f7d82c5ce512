/*
 * Process-wide single TopPromotionManager. getInstance returns the object created when the nested
 * InstanceHolder class is first initialized. init does nothing.
 */
package me.core.app.im.mvp.modules.ad.toppromotion;

public class TopPromotionManager {
    public static TopPromotionManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public abstract static class InstanceHolder {
        public static TopPromotionManager instance = new TopPromotionManager();

        public static TopPromotionManager getInstance() {
            return instance;
        }
    }

    public void init() {
    }


}
