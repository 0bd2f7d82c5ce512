package me.dt.imageloader;

public interface LoadResultCallback<T> {
    void onLoadSuccess(T resource);

    void onLoadFailed(Exception e);
}
