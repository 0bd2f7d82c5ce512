package jwt;

import me.core.app.im.mvp.modules.point.webview.data.ClientToJsBaseData;

/** The client data handed to the app's web pages, read now. */
public class ClientDataUtils {
    public static ClientToJsBaseData getClientToJsBaseData() {
        return new ClientToJsBaseData();
    }
}
