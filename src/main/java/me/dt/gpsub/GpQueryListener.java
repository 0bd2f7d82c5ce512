package me.dt.gpsub;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface GpQueryListener {
    void onQuerySuccess(String type, List<ProductDetails> productDetailsList);

    void onQueryFail(int resultCode, String message);
}
