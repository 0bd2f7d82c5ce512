package me.dt.gpsub;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GpPurchaseListener {
    void onPurchaseSuccess(String type, List<Purchase> purchases);

    void onPurchaseFail(String errorMsg, int errorCode);
}
