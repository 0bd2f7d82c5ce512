/*
 * Confirmation dialog with delete and cancel buttons. Tapping either button passes that button's
 * view id to the OnClickDo callback, if one was given, and then dismisses. Tapping the root area
 * only dismisses, with no callback. The views are wired in onCreate, after the layout is set.
 */
package com.lzy.imagepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lzy.imagepicker.listener.OnClickDo;

import me.elrania.app.im.core.R;

public class DeleteAlertDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnClickDo onClickDo;

    public DeleteAlertDialog(Context context, int theme, OnClickDo onClickDo) {
        super(context, theme);
        this.context = context;
        this.onClickDo = onClickDo;
    }

    public void initView() {
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.popup_choose_delete).setOnClickListener(this);
        findViewById(R.id.popup_choose_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The caller tells delete from cancel by comparing this id with R.id.popup_choose_delete.
        // Dismissal follows either way, so the callback runs while the dialog is still showing.
        if (onClickDo != null) onClickDo.onClick(viewId);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_dialog_delete_alert);
        initView();
    }

}
