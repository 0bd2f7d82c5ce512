/*
 * A dialog that dismisses itself on every click it receives as a listener.
 */
package me.core.app.im.dialog;

import android.view.View;

public class LostStarTipDialog extends SuperDialog implements View.OnClickListener
{
    protected LostStarTipDialog()
    {
        super(null, 0);
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
    }
}
