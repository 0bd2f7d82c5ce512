/*
 * Presenter-typed contract for a loading indicator and handling an incoming Intent.
 */
package app.linkpreview.view;

import android.content.Intent;

import mvp.BasePresenter;

public interface IntentActivityView extends BasePresenter {

    void showLoading();

    void hideLoading();

    void handleIntent(Intent intent);

}
