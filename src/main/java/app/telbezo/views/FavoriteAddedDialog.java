/*
 * A confirmation dialog that can be dismissed by a tap outside. Otherwise it closes itself through
 * a DTTimer created with 1000, started on every show call.
 */
package app.telbezo.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.util.DTTimer;

public class FavoriteAddedDialog extends AlertDialog
{
	public FavoriteAddedDialog(Context context) 
	{
		super(context, R.style.CustomDialog);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.layout_favorite_added);

        // The window can be null here, so the scale animation is set only when a window exists.
        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.DialogScaleInAnimation);

		setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void show()
	{
		super.show();		
		// Each show call starts its own timer, whose callback dismisses this dialog.
		DTTimer dtT = new DTTimer(1000, false, new DTTimer.TimerListener() {                    
			@Override
			public void onTimer(DTTimer timer)
			{
                FavoriteAddedDialog.this.dismiss();
			}
		});
		dtT.startTimer();
	}
}
