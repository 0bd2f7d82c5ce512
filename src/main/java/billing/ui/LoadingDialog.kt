/*
 * Defines a progress dialog for billing that the user cannot dismiss by back press or outside
 * touch, with a fixed width of 150 dp.
 */
package billing.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

import me.elrania.app.im.core.R

class LoadingDialog(context: Context) :
    AlertDialog(context, R.style.LoadingDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.billing_progress_dialog)
        // Converts 150 dp to pixels by screen density, e.g. 150 × 2.0 = 300 px, while the height
        // wraps the layout content.
        window?.setLayout((150 * context.resources.displayMetrics.density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
