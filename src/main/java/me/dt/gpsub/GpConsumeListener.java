package me.dt.gpsub;

public interface GpConsumeListener {
    void onConsumeSuccess(String purchaseToken);

    void onConsumeFail(int resultCode, String message);
}
