/*
 * Shows a bottom sheet with an optional title, a list of tappable text rows and one bottom button,
 * all assembled through the nested Builder. The Builder collects a title and (text, color
 * resource, listener) triples, and create() hands them to the dialog before it is shown. onCreate
 * then turns the last triple into the bottom button and the others into rows with divider lines
 * between them. Each row and the button run their listener, if one is set, and then dismiss the
 * sheet. onStart sets the sheet's peek height to the measured content height.
 */
package me.core.app.im.phonenumber.nodisturb.dialog

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.binding.PhoneNumberBottomAlertBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lzy.imagepicker.util.Utils
import me.elrania.app.im.core.R

class PhoneNumberBottomAlertDialog(private val activity: Activity) :
    BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme) {

    /**
     * Inflated and set as content when the dialog is constructed, which happens before title and
     * items are assigned.
     */
    private val binding =
        PhoneNumberBottomAlertBinding.inflate(LayoutInflater.from(context)).also {
            setContentView(it.root)
        }

    /**
     * Both lateinit values are assigned only by Builder.create(). A dialog shown without them
     * makes populateContent throw when it reads them.
     */
    private lateinit var title: String
    private lateinit var items: List<Triple<String, Int, View.OnClickListener?>>

    class Builder(private val activity: Activity) {
        private val items = arrayListOf<Triple<String, Int, View.OnClickListener?>>()
        private var title: String = ""

        private var cancelable: Boolean = true
        private var canceledOnTouchOutside: Boolean = true

        /**
         * item包含名称, 色值, 点击后的回调
         */
        fun addItem(text: String, @ColorRes textColor: Int, onClickListener: View.OnClickListener?): Builder {
            this.items.add(Triple(text, textColor, onClickListener))
            return this
        }

        fun addDefaultItem(text: String, onClickListener: View.OnClickListener?): Builder {
            // Uses R.color.main_logo_color as the text color.
            addItem(text, R.color.main_logo_color, onClickListener)
            return this
        }

        fun create(): PhoneNumberBottomAlertDialog = PhoneNumberBottomAlertDialog(activity).run {
            this.title = this@Builder.title
            this.items = this@Builder.items
            this.setCancelable(this@Builder.cancelable)
            this.setCanceledOnTouchOutside(this@Builder.canceledOnTouchOutside)
            return@run this
        }

        // Returns Unit, unlike setTitle, so it cannot be chained.
        fun setCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
            this.canceledOnTouchOutside = canceledOnTouchOutside
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun show() {
            this.create().show()
        }
    }

    private fun createItemViews(items: List<Triple<String, Int, View.OnClickListener?>>) =
        items.map {
            val (text, textColor, onClickListener) = it
            TextView(activity).apply {
                this.text = text
                // textColor is a color resource id, which is resolved to a color value here.
                this.setTextColor(ContextCompat.getColor(activity, textColor))
                this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                this.gravity = Gravity.CENTER
                this.setOnClickListener { onItemClicked(onClickListener, this@PhoneNumberBottomAlertDialog, it) }
            }
        }

    private fun createItemLayoutParams() = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
    )

    private fun populateContent() {
        // An empty title, which is the Builder default, hides the whole title area.
        if (title.isEmpty()) {
            binding.llTitle.visibility = View.GONE
        } else {
            binding.llTitle.visibility = View.VISIBLE
            binding.tvTitle.text = title
        }

        // With fewer than two items there is no row to go beside the bottom button, so the sheet
        // closes as soon as it is created.
        if (items.size < 2) {
            this.dismiss()
            return
        }
        // The last item is shown as the bottom button, the rest as list rows
        val bottomItem = items.last()
        binding.btnBottom.text = bottomItem.first
        binding.btnBottom.setTextColor(
            ContextCompat.getColor(
                activity, bottomItem.second
            )
        )
        binding.btnBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        binding.btnBottom.setOnClickListener {
            onButtonClicked(bottomItem, this@PhoneNumberBottomAlertDialog, it)
        }

        // Example: with three items, the first two become 52 dp rows with one divider between them
        // and the third becomes the bottom button. A divider is inflated after every row except
        // the last.
        val itemViews = createItemViews(items.subList(0, items.size - 1))
        itemViews.forEachIndexed { index, textView ->
            binding.llItems.addView(textView, createItemLayoutParams().apply {
                this.height = Utils.dp2px(activity, 52f)
            })
            if (index != itemViews.size - 1) {
                LayoutInflater.from(activity).inflate(R.layout.include_light_line, binding.llItems)
            }
        }
    }

    /**
     * Builds and shows a new, separate dialog from a fresh Builder on the same activity, and
     * leaves this instance unchanged.
     */
    fun buildAndShow(buildAction: Builder.() -> Unit) {
        Builder(activity).also { it.buildAction() }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        populateContent()
    }

    override fun onStart() {
        super.onStart()
        try {
            // The parent is the container that the bottom sheet wraps around the content.
            // BottomSheetBehavior.from throws if that view has no bottom sheet behavior, and the
            // catch only prints the trace.
            val parent = binding.rootLayoutAlias.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            // Measuring with unspecified size gives the content's full natural height, so the
            // sheet opens showing every row instead of cutting part of them off.
            parent.measure(0, 0)
            behavior.peekHeight = parent.measuredHeight
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private fun onItemClicked(onClick: View.OnClickListener?, dialog: PhoneNumberBottomAlertDialog, view: View) {
            // The caller's listener runs before dismiss, so it runs while the dialog is still
            // showing.
            onClick?.onClick(view)
            dialog.dismiss()
        }

        private fun onButtonClicked(bottomItem: Triple<String, Int, View.OnClickListener?>, dialog: PhoneNumberBottomAlertDialog, view: View) {
            bottomItem.third?.onClick(view)
            dialog.dismiss()
        }
    }

}
