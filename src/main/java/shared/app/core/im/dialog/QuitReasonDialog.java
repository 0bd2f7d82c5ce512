package shared.app.core.im.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import me.elrania.app.im.core.R;

/**
 * Asks why the user leaves the offer wall. A tapped reason closes the dialog and is passed, as
 * the id of its row, to the screen, which implements Listener.
 */
public class QuitReasonDialog extends Dialog implements View.OnClickListener {

    public interface Listener {
        void onQuitReasonDialogItemClick(int reasonViewId);
    }

    private final Activity activity;

    public QuitReasonDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_quit_offerwall);
        for (int id : new int[]{R.id.ll_reason_storage, R.id.ll_reason_not_easy, R.id.ll_reason_not_like, R.id.ll_reason_no_reason}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (activity instanceof Listener) {
            ((Listener) activity).onQuitReasonDialogItemClick(v.getId());
        }
    }
}
