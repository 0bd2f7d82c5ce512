/*
 * View contract for a screen with an action title, tip and report button texts, styled answer text
 * and closing.
 */
package app.linkpreview.view;

import android.content.Context;
import android.text.SpannableStringBuilder;

import mvp.BaseView;

public interface AnswerView extends BaseView {

    void setActionTitle(String title);

    void setTipTvAndReportButText(String tipsText, String reportButText);

    void setAnswerTvText(SpannableStringBuilder s);

    Context getViewContext();

    void finishActivity();
}
