/*
 * Inverts another interpolator by returning 1 minus its output, so a linear delegate maps input 0
 * to 1 and input 1 to 0.
 */
package me.core.app.im.googleplay.burn

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

class ReverseInterpolator(val delegate: Interpolator) : Interpolator {

    constructor() : this(LinearInterpolator())

    override fun getInterpolation(input: Float): Float {
        return 1 - delegate.getInterpolation(input)
    }
}
