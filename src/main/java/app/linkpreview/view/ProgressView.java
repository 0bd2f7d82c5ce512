/*
 * Presenter-typed contract receiving progress as a count against a total.
 */
package app.linkpreview.view;

import mvp.BasePresenter;

public interface ProgressView extends BasePresenter {

    void updateProgress(int progress, int total);
}
