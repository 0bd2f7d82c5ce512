/*
 * Payload-free message of type 7: writeTo emits only the 2-byte type code, and any write error is
 * printed and swallowed.
 */
package net.lorrinex;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class SimplePduType7 extends Pdu {

    public SimplePduType7() {
        setType((short) 7);
    }

    public void writeTo(OutputStream stream) {
        try {
             DataOutputStream os = new DataOutputStream(stream);
            os.writeShort(mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
