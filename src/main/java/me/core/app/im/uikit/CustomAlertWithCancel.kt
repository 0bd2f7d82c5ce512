/*
 * A full-width sheet anchored to the bottom of the screen. It adds one clickable row per entry in
 * items, showing the icon at the same index, plus a cancel button. Tapping a row reports that
 * row's index to listener and then dismisses the dialog; cancel only dismisses.
 */
package me.core.app.im.uikit

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import app.binding.CustomAlertWithCancelBinding
import app.binding.CustomItemWithArrowBinding
import me.core.app.im.dialog.SuperDialog
import me.elrania.app.im.core.R

class CustomAlertWithCancel(context: Context, private val items: Array<String?>, private val icons: IntArray, private val listener: ItemClickListener) :
    SuperDialog(context, R.style.TranslucentFloatDialogWithAnim) {
    private lateinit var binding: CustomAlertWithCancelBinding

    interface ItemClickListener {
        fun onClick(position: Int)
    }

    private fun initView() {
        for (i in items.indices) {
            val itemBinding = CustomItemWithArrowBinding.inflate(layoutInflater, binding.llItems, false)
            // icons must be at least as long as items, or this index throws.
            itemBinding.ivIcon.setImageResource(icons[i])
            // A null entry leaves the row text empty.
            itemBinding.tvText.text = items[i]
            // Captured per row, so each click handler reports its own position.
            val finalI: Int = i
            itemBinding.root.setOnClickListener { v ->
                listener.onClick(finalI)
                dismiss()
            }
            binding.llItems.addView(itemBinding.root)
        }
        binding.btnCancel.setOnClickListener { v -> dismiss() }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CustomAlertWithCancelBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // 设置对话框的位置和大小
        val window = window
        if (window != null) {
            // Cleared so the content spans the MATCH_PARENT width set below.
            window.decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }
        initView()
    }
}
