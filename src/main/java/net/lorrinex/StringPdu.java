/*
 * Reads a string body from a stream: an 8-byte big-endian length, then content that
 * NotificationHelper.readStringOfLength decodes using that length. No type code is read here, so
 * the stream must already be positioned at the length field.
 */
package net.lorrinex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import me.syvovik.app.im.log.TZLog;
import app.datatransfer.NotificationHelper;

public class StringPdu extends Pdu{

    public String value;

    public String getValue() {
        return value;
    }

    public boolean readFrom(InputStream stream) {

        // readFrom returns true only when a non-null string comes back. The value is stored even
        // when it is null, but left unchanged if reading throws.
        boolean ret = false;
         DataInputStream iis = new DataInputStream(stream);

        try {
            long strLen = iis.readLong();
            String resultStr1 = NotificationHelper.readStringOfLength(strLen, iis);
            if (resultStr1 != null) {
                ret = true;
            }
            setValue(resultStr1);
        } catch (IOException e) {
            TZLog.i("LocalSocketPduKeyInfo", "read stream failed....");
            e.printStackTrace();
        }

        return ret;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
