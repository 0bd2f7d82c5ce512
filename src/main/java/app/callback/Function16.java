/*
 * Marker interface extending kotlin.Function; it declares no invoke method itself.
 */
package app.callback;

public interface Function16 extends kotlin.Function {
}
