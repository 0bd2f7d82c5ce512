package intercept;

/** An InterceptLayoutListener that ignores both touches; override the ones needed. */
public class InterceptLayoutAdapter implements InterceptLayoutListener {
    @Override
    public void onTouchDown() {
    }

    @Override
    public void onOutsideTouch() {
    }
}
