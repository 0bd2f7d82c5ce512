package me.dt.gpsub;

public interface GpServiceConnectListener {
    void onServiceConnectFinish(boolean success, int resultCode, String message);

    void onServiceDisConnect();
}
