/*
 * Checks whether an install offer's package has a Google Play detail page and reports the outcome
 * to analytics. An offer is checked only when its offertype is 1 and its package name is not
 * empty. Each skipped case is logged and counted with its own action name. The check runs on a new
 * background thread. That thread sends a GET request for the detail page, labels the event true
 * for HTTP 200 and false otherwise, and then reads the page body, which nothing here uses.
 */
package me.core.app.im.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.stats.GaTracker;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.syvovik.app.im.log.TZLog;

/**
 * 实现Offer安装相关的method
 */
public class DTOfferHelperUtil {
    /**
     * The tag is taken from DTOfferEventReportUtil, so logs from this class appear under that
     * name.
     */
    private static String TAG = DTOfferEventReportUtil.class.getSimpleName();

    /**
     * 应用详情信息页面GooglePlay
     */
    public static final String GOOGLE_PLAY_APP_DETAIL_INFO_PAGE_PRE = "https://play.google.com/store/apps/details?id=";

    public static void checkAppInGooglePlay(DTSuperOfferWallObject offerItem) {
        // 如果不是install Offer，不请求网页
        if (1 != offerItem.getOffertype()) {
            TZLog.i(TAG,"dealUserClickedOffer isnot install offer");
            GaTracker.getInstance().sendRoutedEvent("super_offerwall","is_app_exist_in_google_play_isnt_install_offer", AdProviderType.getName(offerItem.getAdProviderType()), 0);
            return;
        }
        // 如果packagename不存在，不请求网页
        if(!TextUtils.isEmpty(offerItem.getPackageName())) {
            // Android forbids network calls on the main thread, so the request runs on a new
            // thread and its returned body is discarded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAppDetailInfo(offerItem);
                }
            }).start();
        } else {
            TZLog.i(TAG,"dealUserClickedOffer packagename is null");
            GaTracker.getInstance().sendRoutedEvent("super_offerwall","is_app_exist_in_google_play_pkgname_is_null", AdProviderType.getName(offerItem.getAdProviderType()), 0);
        }
    }

    public static String getAppDetailInfo(DTSuperOfferWallObject offerItem) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // For example, package com.example.app gives the detail URL ending in
            // "?id=com.example.app".
            String urlPath = GOOGLE_PLAY_APP_DETAIL_INFO_PAGE_PRE+ offerItem.getPackageName();
            TZLog.i(TAG, "getAppDetailInfo urlPath: \n" + urlPath);
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            // 设置连接的方式
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            // 设置连接的超时时间
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            TZLog.i(TAG, "getAppDetailInfo onResponse response.code: \n" + connection.getResponseCode());
            // The label has the form "providerName|false|countryIso|true" on 200, and ends in
            // "|false" for any other code.
            if (200 == connection.getResponseCode()) {
                GaTracker.getInstance().sendRoutedEvent("super_offerwall","is_app_exist_in_google_play", AdProviderType.getName(offerItem.getAdProviderType()) + "|false|" + DtUtil.getAdCountryIso() + "|true", 0);
            }else {
                GaTracker.getInstance().sendRoutedEvent("super_offerwall","is_app_exist_in_google_play", AdProviderType.getName(offerItem.getAdProviderType()) + "|false|" + DtUtil.getAdCountryIso() + "|false", 0);
            }

            // For error codes such as 404, getInputStream throws, so the catch block logs it and
            // null is returned after the analytics event has already been sent.
            inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();
            String line = null;
            // Lines are joined without separators, so newlines from the page are lost.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            TZLog.d(TAG, "getAppDetailInfo onResponse response: \n" + response.toString());

            return response.toString();
        }  catch (Exception e) {
            e.printStackTrace();
            TZLog.i(TAG, "getAppDetailInfo exception e=" + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    TZLog.i(TAG, "getAppDetailInfo finally close resource exception e=" + e.getMessage());
                }
            }
        }
        // Null is returned whenever any exception occurred.
        return null;
    }

}
