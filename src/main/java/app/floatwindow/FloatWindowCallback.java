/*
 * Lets a float window report cancel and confirm clicks, passing itself as the argument.
 */
package app.floatwindow;

public interface FloatWindowCallback {
    void clickCancel(BaseFloatWindowView v);
    void clickSure(BaseFloatWindowView v);
}
