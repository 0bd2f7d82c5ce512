/*
 * Payload-free message of type 3: writeTo emits only the 2-byte type code, and any write error is
 * printed and swallowed.
 */
package net.lorrinex;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class SimplePduType3 extends Pdu {

    public SimplePduType3() {
        setType((short) 3);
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
