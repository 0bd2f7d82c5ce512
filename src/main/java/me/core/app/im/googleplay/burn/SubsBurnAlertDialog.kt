/*
 * Shows a non-cancelable alert with a title, styled content and either two side-by-side buttons or
 * one middle button. Callers set the public properties before showing it, because onCreate
 * inflates the layout and applies them only once. Content must be assigned first, or initView
 * throws. Each button runs its listener, then dismisses.
 */
package me.core.app.im.googleplay.burn

import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import app.binding.SubsBurnAlertBinding
import me.core.app.im.dialog.SuperDialog
import me.elrania.app.im.core.R

open class SubsBurnAlertDialog(activity: Activity) : SuperDialog(activity, R.style.TranslucentFloatDialog) {
    private lateinit var binding: SubsBurnAlertBinding
    var title: String = ""
    lateinit var content: SpannableString
    var firstButtonText: String = ""
    var secondButtonText: String = ""
    var onFirstClickListener: View.OnClickListener? = null
    var onSecondClickListener: View.OnClickListener? = null

    private fun initView() {
        // An empty title leaves the layout's own title text in place.
        if(title.isNotEmpty())binding.tvTitle.text = title
        binding.tvContent.text = content
        // Two buttons appear only when both texts are non-empty. For example, "OK" with "" falls
        // through to a single middle button reading "OK".
        if(firstButtonText.isNotEmpty() && secondButtonText.isNotEmpty()){
            binding.clContainer.visibility = View.VISIBLE
            binding.tvMiddle.visibility = View.GONE
            binding.tvLeft.text = firstButtonText
            binding.tvRight.text = secondButtonText
            binding.tvLeft.setOnClickListener { onFirstButtonClick(binding.tvLeft) }
            binding.tvRight.setOnClickListener {
                onSecondClickListener?.onClick(binding.tvRight)
                dismiss()
            }
        }else{
            binding.clContainer.visibility = View.GONE
            binding.tvMiddle.visibility = View.VISIBLE
            binding.tvMiddle.text = firstButtonText
            binding.tvMiddle.setOnClickListener { onFirstButtonClick(binding.tvMiddle) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubsBurnAlertBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        // With back and outside taps disabled, only the buttons close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    /**
     * Both the left and middle buttons route here, so subclasses can override this to change that
     * behavior.
     */
    open fun onFirstButtonClick(view:View){
        onFirstClickListener?.onClick(view)
        dismiss()
    }
}
