/*
 * Dialog shown at 78% of the screen width that back presses and outside touches cannot close. It
 * closes only through its upgrade and continue buttons.
 */
package me.core.app.im.dialog;

import android.os.Bundle;
import android.view.View;

import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;

public class CreateRemoveAdDialog extends SuperDialog implements View.OnClickListener {

    protected CreateRemoveAdDialog() {
        super(null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_ad_remove);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_upgrade).setOnClickListener(this);
        findViewById(R.id.tv_continue).setOnClickListener(this);

        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (Global.WidthPixels * 0.78);
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both branches only dismiss the dialog; neither button starts any other action here.
        if (id == R.id.tv_continue) {
            dismiss();
        } else if (id == R.id.btn_upgrade) {
            dismiss();
        }
    }


}
