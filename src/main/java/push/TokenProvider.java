package push;

/**
 * A source of the push token (FCM: e8.FcmRegistrar).
 */
public interface TokenProvider {
    String getToken();

    void register();
}
