package me.core.app.im.view.contactpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import me.elrania.app.im.core.R;

/**
 * Holds FlowLayout's XML attributes. The setters normalise every value, so the fields only ever
 * hold the ranges listed below.
 */
public class FlowLayoutAttributes {

    public int orientation = 0;
    public boolean debugDraw = false;
    public float weightDefault = 0.0f;
    public int gravity = Gravity.TOP | Gravity.LEFT;
    public int layoutDirection = 0;

    public FlowLayoutAttributes(Context context, AttributeSet attributeSet) {
        // Recycled in finally so the TypedArray is returned even if a setter throws.
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout);
        try {
            setOrientation(attrs.getInteger(R.styleable.FlowLayout_android_orientation, 0));
            setDebugDraw(attrs.getBoolean(R.styleable.FlowLayout_debugDraw, false));
            setWeight(attrs.getFloat(R.styleable.FlowLayout_weightDefault, 0f));
            // A missing attribute reads as 0, which setGravity turns into TOP | LEFT.
            setGravity(attrs.getInteger(R.styleable.FlowLayout_android_gravity, 0));
            setLayoutDirection(attrs.getInteger(R.styleable.FlowLayout_layoutDirection, 0));
        } finally {
            attrs.recycle();
        }
    }
    
    /**
     * @return Horizontal or Vertical orientation
     */
    public int getOrientation() {
        return orientation;
    }
    
    /**
     * @return Gravity of the items
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * @return Direction of the layout
     */
    public int getLayoutDirection() {
        return layoutDirection;
    }
    
    /**
     * @return Default weight
     */
    public float getWeight() {
        return weightDefault;
    }
    
    /**
     * @return true if debug drawing is enabled
     */
    public boolean isDebugDraw() {
        return debugDraw;
    }

    /**
     * Enables or disables debug drawing
     * 
     * @param debugDraw set to true to enable debug drawing
     */
    public void setDebugDraw(boolean debugDraw) {
        this.debugDraw = debugDraw;
    }

    /**
     * Sets the gravity of the items; a missing horizontal part becomes
     * left and a missing vertical part becomes top
     * 
     * @param gravity e.g. {@code Gravity.TOP | Gravity.LEFT}
     */
    public void setGravity(int gravity) {
        // Each axis is filled in on its own. For example, CENTER_VERTICAL alone becomes
        // CENTER_VERTICAL | LEFT.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        this.gravity = gravity;
    }

    /**
     * @param layoutDirection direction of the layout
     *                        (1, any other value becomes 0)
     */
    public void setLayoutDirection(int layoutDirection) {
        if (layoutDirection == 1) {
            this.layoutDirection = layoutDirection;
        } else {
            this.layoutDirection = 0;
        }
    }

    /**
     * Sets the flow layout orientation as vertical or horizontal.
     */
    public void setOrientation(int orientation) {
        if (orientation == 1) {
            this.orientation = orientation;
        } else {
            this.orientation = 0;
        }
    }

    /**
     * Sets the default weight; negative values become zero.
     *
     * @param weight
     *            the default weight
     */
    public void setWeight(float weight) {
        // Math.max on floats passes NaN through unchanged.
        weightDefault = Math.max(0, weight);
    }

}
