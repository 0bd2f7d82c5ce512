/*
 * A toolbar view made of a title, a back button area and a right text button. It reads its XML
 * attributes once at construction to fill and show or hide these parts. After that, its setters
 * change the same views at runtime through the shared binding.
 */
package me.core.app.im.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.binding.ToolbarBinding
import me.elrania.app.im.core.R

class DTToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    /**
     * Property initializers run before the init block, so the binding already exists when the
     * attributes are applied below.
     */
    @JvmField
    val binding = ToolbarBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Every attribute is optional. A missing one falls back to an empty title, white title
        // text, the default back drawable, the right menu button's own text color, and both the
        // back icon and the right menu visible.
        val styleAttr =
            context.obtainStyledAttributes(attrs, R.styleable.DTToolbar)
        val title = styleAttr.getString(R.styleable.DTToolbar_title)
        val titleColor = styleAttr.getColor(R.styleable.DTToolbar_title_color, Color.WHITE)
        val backIcon = styleAttr.getResourceId(
            R.styleable.DTToolbar_back_icon,
            R.drawable.bg_navigation_back
        )
        val backIconVisible = styleAttr.getBoolean(R.styleable.DTToolbar_back_icon_visible, true)
        val rightMenuStr = styleAttr.getString(R.styleable.DTToolbar_right_menu)
        val rightMenuColor = styleAttr.getColorStateList(
            R.styleable.DTToolbar_right_menu_color
        )
        val rightMenuVisible = styleAttr.getBoolean(R.styleable.DTToolbar_right_menu_visible, true)
        binding.run {
            toolbarTvTitle.text = title ?: ""
            toolbarTvTitle.setTextColor(titleColor)
            toolbarIvBack.setImageResource(backIcon)
            toolbarBtnRightMenu.text = rightMenuStr ?: ""
            toolbarBtnRightMenu.isVisible = rightMenuVisible
            // Without the attribute, the button keeps the text color from its layout.
            rightMenuColor?.let { toolbarBtnRightMenu.setTextColor(it) }
            // Hiding the back area also moves the title to a 16dp left margin. At density 2.0 that
            // is 32px. If the title's layout params are not margin params, the margin is left
            // unchanged.
            if (backIconVisible.not()) {
                toolbarLayoutBack.isVisible = false
                // change margin
                val backMarginPx =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        context.resources.displayMetrics
                    ).toInt()
                (toolbarTvTitle.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = backMarginPx
            }
        }
        // The TypedArray is released only after every attribute has been read, since it must not
        // be read after recycling.
        styleAttr.recycle()
    }

    /**
     * The listener goes on the back container rather than the icon alone. It does not fire while
     * that container is hidden by back_icon_visible false.
     */
    fun setBackBtnClickListener(listener: OnClickListener) {
        binding.toolbarLayoutBack.setOnClickListener(listener)
    }

    fun setRightMenuClickListener(listener: OnClickListener) {
        binding.toolbarBtnRightMenu.setOnClickListener(listener)
    }

    /**
     * Setting an OnClickListener makes a view clickable again. So calling
     * setRightMenuClickListener after this with false undoes it.
     */
    fun setRightMenuClickable(isClickable: Boolean) {
        binding.toolbarBtnRightMenu.isClickable = isClickable
    }

    fun setRightMenuText(@StringRes resId: Int) {
        binding.toolbarBtnRightMenu.setText(resId)
    }

    /**
     * resId is a color resource, resolved against this view's context, not a color value.
     */
    fun setRightMenuTextColor(@ColorRes resId: Int) {
        binding.toolbarBtnRightMenu.setTextColor(ContextCompat.getColor(context, resId))
    }

    fun setTitle(@StringRes resId: Int) {
        binding.toolbarTvTitle.setText(resId)
    }

    fun setTitle(text: String) {
        binding.toolbarTvTitle.text = text
    }
}
