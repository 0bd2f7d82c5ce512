/*
 * Handler2 implementation that ignores its input data and answers with a fixed response string.
 */
package handlers;

public class DefaultHandler implements Handler2 {

    public String label = "DefaultHandler";

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
