/*
 * Shows a dialog asking for contact access in a given scene and reports the choice through
 * listener: true from the allow button, false from skip, dismissing afterwards.
 */
package me.core.app.im.dialog.requestcontact

import android.app.Activity
import android.os.Bundle

import app.binding.RequestContactsDialogBinding

import me.core.app.im.dialog.SuperDialog
import me.elrania.app.im.core.R

class RequestContactsDialog(
    val activity: Activity,
    val scene: ContactsScene,
    val listener: (Boolean) -> Unit
) :
    SuperDialog(activity, R.style.TranslucentFloatDialog) {

    private var _binding: RequestContactsDialogBinding? = null
    /**
     * Valid only after onCreate has inflated the layout; earlier access fails on the non-null
     * assertion.
     */
    private val binding get() = _binding!!

    private fun initView() {
        binding.btnAllowAccess.setOnClickListener {
            listener.invoke(true)
            dismiss()
        }
        binding.btnSkip.setOnClickListener {
            listener.invoke(false)
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = RequestContactsDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        // Outside taps and the back key cannot close the dialog, so the user answers with one of
        // the two buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
