/*
 * Payload-free message of type 4: writeTo emits only the 2-byte type code, and any write error is
 * printed and swallowed.
 */
package net.lorrinex;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class SimplePduType4 extends Pdu {

    public SimplePduType4() {
        setType((short) 4);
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
