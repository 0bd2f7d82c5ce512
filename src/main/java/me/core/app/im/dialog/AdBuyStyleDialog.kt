/*
 * Shows a fixed-layout promotional dialog with an icon, a title, styled body text and one confirm
 * button, sized to 80% of the screen width. Callers fill an AdBuyStyleDialog.Builder, and its
 * build() copies every value into the dialog's private fields. onCreate then inflates the binding,
 * and init() pushes those fields into the views. Touching outside and pressing back are both
 * turned off, so within this class the confirm button and the close icon are the only ways out,
 * and both dismiss the dialog.
 */
package me.core.app.im.dialog

import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import app.binding.AdBuyStyleDialogBinding
import me.core.app.im.util.ScreenUtils
import me.elrania.app.im.core.R

/**
 * 广告样式的弹窗，标题-正文-按钮
 */
class AdBuyStyleDialog(private val activity: Activity) :
    SuperDialog(activity, R.style.TranslucentFloatDialog) {
    /**
     * Null until onCreate inflates the layout. getBinding() asserts non-null, so any view access
     * before onCreate throws.
     */
    private var binding: AdBuyStyleDialogBinding? = null


    /**
     * These lateinit fields are assigned only by Builder.build(). A dialog that is constructed
     * directly and then shown would throw in init() when it reads them.
     */
    private lateinit var title: String
    private lateinit var content: SpannableString

    @DrawableRes
    private var iconRes: Int = 0
    private lateinit var confirm: String
    private lateinit var onConfirmBtnClickListener: View.OnClickListener

    private fun getBinding(): AdBuyStyleDialogBinding {
        return binding!!
    }

    private fun init() {
        getBinding().title.text = title
        getBinding().content.text = content
        getBinding().confirmButton.text = confirm
        getBinding().titleIcon.setImageResource(iconRes)
        getBinding().confirmButton.setOnClickListener { view: View -> this.onConfirmClick(view) }
        getBinding().closeIcon.setOnClickListener { v: View -> this.onCancelClick(v) }
    }

    private fun onConfirmClick(view: View) {
        // The dialog is dismissed before the caller's listener runs, so the listener sees it
        // already closing.
        dismiss()
        onConfirmBtnClickListener.onClick(view)
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun setDialogWidth() {
        val attributes = window?.attributes // 获取对话框当前的参数值
        // Example: on a screen 1080 pixels wide, the width becomes 864 pixels. The height is left
        // as the window already had it.
        attributes?.width = (ScreenUtils.getScreenWidth(context) * 0.8).toInt() // 宽度设置为屏幕的0.8
        window?.attributes = attributes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdBuyStyleDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(getBinding().getRoot())
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        init()
    }

    override fun show() {
        super.show()
        // The width is applied after super.show(). The first show triggers onCreate, so the
        // content view and the window attributes exist by the time they are changed.
        setDialogWidth()
    }

    class Builder(private val activity: Activity) {
        private var title: String = ""
        /**
         * content and the click listener have no defaults. build() reads both, so setContent and
         * setConfirm must be called first or build() throws UninitializedPropertyAccessException.
         * The title and confirm text default to empty strings.
         */
        private lateinit var content: SpannableString

        @DrawableRes
        private var iconRes: Int = 0

        private var confirmText: String = ""
        private lateinit var onConfirmBtnClickListener: View.OnClickListener


        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: SpannableString): Builder {
            this.content = content
            return this
        }


        fun setConfirm(confirm: String, clickListener: View.OnClickListener): Builder {
            this.confirmText = confirm
            this.onConfirmBtnClickListener = clickListener
            return this
        }

        fun setIconRes(@DrawableRes iconRes: Int): Builder {
            this.iconRes = iconRes;
            return this
        }


        fun build(): AdBuyStyleDialog {
            val dialog = AdBuyStyleDialog(activity)
            dialog.title = title
            dialog.content = content
            dialog.iconRes = iconRes
            dialog.confirm = confirmText
            dialog.onConfirmBtnClickListener = onConfirmBtnClickListener
            return dialog
        }
    }
}
