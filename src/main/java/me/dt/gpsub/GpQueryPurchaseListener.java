package me.dt.gpsub;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GpQueryPurchaseListener {
    void onSuccess(String type, List<Purchase> purchases);

    void onFailed(int resultCode, String message);
}
