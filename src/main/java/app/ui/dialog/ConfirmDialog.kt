/*
 * Shows a confirm/cancel dialog pinned to the bottom and stretched to full width, whose texts and
 * click handlers are plain properties set before the view exists. The builder resolves string
 * resources as each setter is called, and build copies only the values that were set onto a new
 * ConfirmDialog. onCreate then applies them to the inflated layout. Because onCreate runs on the
 * first show, property changes made after that do not appear.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import me.elrania.app.expression.R

/**
 * 确认 / 取消 弹窗，支持自定义描述文案、确认与取消按钮文案及点击回调，显示在屏幕底部。
 */
class ConfirmDialog(context: Context) : Dialog(context, R.style.ConfirmDialogStyle) {

    var message: String? = null
    var confirmText: String? = null
    var cancelText: String? = null
    var confirmListener: View.OnClickListener? = null
    var cancelListener: View.OnClickListener? = null
    /**
     * When false, the confirm button runs its listener but leaves the dialog open; cancel always
     * dismisses.
     */
    var dismissOnConfirm = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_confirm)

        // A null property leaves the layout's own text in place. The layout must contain tv_desc,
        // tv_confirm and tv_cancel, or these lookups throw.
        message?.let { findViewById<TextView>(R.id.tv_desc)!!.text = it }

        confirmText?.let { findViewById<TextView>(R.id.tv_confirm)!!.text = it }
        cancelText?.let { findViewById<TextView>(R.id.tv_cancel)!!.text = it }

        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener {
            // The listener runs before dismiss, so it still sees the dialog showing.
            confirmListener?.onClick(it)
            if (dismissOnConfirm) {
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            cancelListener?.onClick(it)
            dismiss()
        }
    }

    override fun show() {
        // The attributes are applied after super.show, giving a dialog on the bottom edge that is
        // as wide as the screen and as tall as its content.
        super.show()
        val window = window
        val lp = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    class ConfirmDialogBuilder(private val context: Context) {
        private var message: String? = null
        private var confirmText: String? = null
        private var cancelText: String? = null
        private var confirmListener: View.OnClickListener? = null
        private var cancelListener: View.OnClickListener? = null
        /**
         * No builder method changes cancelable or dismissOnConfirm, so every built dialog is
         * cancelable and closes on confirm.
         */
        private var cancelable: Boolean = true
        private var dismissOnConfirm: Boolean = true

        fun setMessage(@StringRes messageResId: Int): ConfirmDialogBuilder {
            this.message = context.getString(messageResId)
            return this
        }

        fun setConfirmButton(@StringRes textResId: Int, listener: View.OnClickListener): ConfirmDialogBuilder {
            this.confirmText = context.getString(textResId)
            this.confirmListener = listener
            return this
        }

        fun setCancelButton(@StringRes textResId: Int, listener: View.OnClickListener? = null): ConfirmDialogBuilder {
            this.cancelText = context.getString(textResId)
            this.cancelListener = listener
            return this
        }

        fun build(): ConfirmDialog {
            val dialog = ConfirmDialog(context)
            message?.let { dialog.message = it }
            confirmText?.let { dialog.confirmText = it }
            confirmListener?.let { dialog.confirmListener = it }
            cancelText?.let { dialog.cancelText = it }
            cancelListener?.let { dialog.cancelListener = it }
            dialog.setCancelable(cancelable)
            dialog.dismissOnConfirm = dismissOnConfirm
            return dialog
        }

        fun show(): Dialog {
            val dialog = build()
            dialog.show()
            return dialog
        }
    }
}
