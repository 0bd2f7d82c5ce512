package app.datatransfer;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Reading the length-prefixed strings of the data transfer stream. */
public class NotificationHelper {
    /** Reads exactly length bytes as UTF-8; a negative length or one past int range gives null. */
    public static String readStringOfLength(long length, DataInputStream in) throws IOException {
        if (length < 0 || length > Integer.MAX_VALUE) {
            return null;
        }
        byte[] bytes = new byte[(int) length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
