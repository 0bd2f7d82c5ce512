/*
 * Contract for handling string data and replying through a callback.
 */
package handlers;

public interface Handler2 {

    void handler(String data, CallBackFunction function);
}
