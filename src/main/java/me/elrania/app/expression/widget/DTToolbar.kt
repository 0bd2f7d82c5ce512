/*
 * Inflates a toolbar with a title, a right-hand menu text and a back icon, and gives the
 * back-button area a two-colour selector background. Each setter looks up its view by id on every
 * call and dereferences it with !!, so a layout without that id throws a NullPointerException. The
 * constructor requires a non-null AttributeSet, so the view is meant to be inflated from XML.
 */
package me.elrania.app.expression.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import me.elrania.app.expression.R
import me.dt.util.ui.widget.DrawableCreator

class DTToolbar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.expression_layout_toolbar, this, true)

        // The selector is built from two colour strings; the resulting drawable becomes the back
        // area's background below.
        val creator = DrawableCreator.SelectorBuilder("#00000000", "#FF0083cd")

        val toolbarBackButtonContainer = findViewById<FrameLayout>(R.id.fl_toolbar_back_area)
        toolbarBackButtonContainer!!.background = creator.build()
    }

    //set title content
    fun setTitle(@StringRes titleResId: Int) {
        findViewById<TextView>(R.id.tv_toolbar_title)!!.setText(titleResId)
    }

    fun setTitle(titleContent: String) {
        val titleTextView = findViewById<TextView>(R.id.tv_toolbar_title)
        titleTextView!!.text = titleContent
    }

    //set right menu content
    fun setRightMenuText(@StringRes menuTextResId: Int) {
        findViewById<TextView>(R.id.tv_toolbar_menu)!!.setText(menuTextResId)
    }

    fun setRightMenuText(menuText : String) {
        val rightMenu = findViewById<TextView>(R.id.tv_toolbar_menu)
        rightMenu!!.text = menuText
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    fun setRightMenuVisibility(visibility : Int) {
        findViewById<TextView>(R.id.tv_toolbar_menu)!!.visibility = visibility
    }

    //set for back button icon
    fun setBackIcon(@DrawableRes resId: Int) {
        findViewById<ImageView>(R.id.iv_toolbar_back)!!.setImageResource(resId)
    }

    //click for back button or right menu button
    fun setBackIconClickListener(listener: View.OnClickListener) {
        // The listener goes on the whole back area, not the icon, so the full area responds to
        // taps and shows the selector background.
        findViewById<FrameLayout>(R.id.fl_toolbar_back_area)!!.setOnClickListener(listener)
    }

    fun setRightMenuClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_toolbar_menu)!!.setOnClickListener(listener)
    }

}
