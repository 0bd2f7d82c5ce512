package app.client.im.core.data;

import app.client.im.core.product.ProductCache;

/** Purchase data kept between pages; reset drops it so a page loads fresh products. */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        ProductCache.getInstance().clear();
    }
}
