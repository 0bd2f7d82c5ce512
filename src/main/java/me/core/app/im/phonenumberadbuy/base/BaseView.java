/*
 * View contract: fill from a T, show or hide, and toggle a wait dialog.
 */
package me.core.app.im.phonenumberadbuy.base;

import me.core.app.im.activity.DTActivity;

public interface BaseView<T> {

    void initUI(T t);

    void hideUI();

    void showUI();

    void showWaitDialog();

    void dismissWaitDialog();

    DTActivity getContext();
}
