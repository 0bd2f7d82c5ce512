package intercept;

/** Touches on an intercepting ad layout. */
public interface InterceptLayoutListener {
    /** A finger went down on the layout. */
    void onTouchDown();

    /** A touch outside the clickable areas was swallowed. */
    void onOutsideTouch();
}
