package navigator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import me.elrania.app.expression.widget.indicator.MagicIndicator

/** A row of dots, one per page, centred in the view; the current page's dot has its own colour. */
class CircleNavigator(context: Context) : View(context), MagicIndicator.IPagerNavigator {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var circleCount = 0
    private var selectedColor = 0
    private var unSelectedColor = 0
    private var radius = 0
    private var followTouch = false
    private var current = 0

    fun setCircleCount(count: Int) { circleCount = count; invalidate() }
    fun setSelectedColor(color: Int) { selectedColor = color; invalidate() }
    fun setUnSelectedColor(color: Int) { unSelectedColor = color; invalidate() }
    fun setRadius(radius: Int) { this.radius = radius; invalidate() }
    fun setFollowTouch(followTouch: Boolean) { this.followTouch = followTouch }

    override fun onDraw(canvas: Canvas) {
        val spacing = radius * 3f
        var x = (width - spacing * (circleCount - 1)) / 2
        for (i in 0 until circleCount) {
            paint.color = if (i == current) selectedColor else unSelectedColor
            canvas.drawCircle(x, height / 2f, radius.toFloat(), paint)
            x += spacing
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) { current = position; invalidate() }

    override fun onPageScrollStateChanged(state: Int) {}
}
