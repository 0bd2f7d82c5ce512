/*
 * A rating prompt that cannot be cancelled by back or outside taps, sized to 80% of the screen
 * width. Each of its two buttons dismisses the dialog first and then forwards to a caller-supplied
 * listener. onCreate inflates the layout and wires the buttons, and show applies the width.
 */
package me.core.app.im.rating.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.binding.DialogGuideRateAppBinding
import me.core.app.im.dialog.SuperDialog
import me.core.app.im.util.ScreenUtils
import me.elrania.app.im.core.R

class GuideRateAppToGooglePlayDialog(activity: Activity) :
    SuperDialog(activity, R.style.TranslucentFloatDialog) {
    private lateinit var binding: DialogGuideRateAppBinding
    /**
     * Must be assigned before a button is tapped, or the lateinit access throws; the same applies
     * to onSkipClickListener.
     */
    lateinit var onConfirmClickListener: View.OnClickListener
    lateinit var onSkipClickListener: View.OnClickListener
    private fun initView() {
        binding.confirmClick.setOnClickListener { v ->
            dismiss()
            onConfirmClickListener.onClick(binding.confirmClick)
        }
        binding.skipClick.setOnClickListener { v ->
            dismiss()
            onSkipClickListener.onClick(binding.skipClick)
        }
    }

    private fun setDialogWidth() {
        val window = window
        val layoutParams = window?.attributes
        // E.g. a 1080-pixel-wide screen gives a width of 864.
        layoutParams?.width = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
        window?.attributes = layoutParams
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogGuideRateAppBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    override fun show() {
        // Runs after super.show(), which triggers onCreate on the first show, so the width is
        // reapplied on every show.
        super.show()
        setDialogWidth()
    }
}
