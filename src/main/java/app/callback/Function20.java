/*
 * Marker interface extending kotlin.Function; it declares no invoke method itself.
 */
package app.callback;

public interface Function20 extends kotlin.Function {
}
