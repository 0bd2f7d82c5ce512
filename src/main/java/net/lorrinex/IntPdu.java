/*
 * Message of type 6 carrying one int: writeTo emits the 2-byte type and then the value as 4
 * big-endian bytes, 6 bytes in all, and prints and swallows any write error.
 */
package net.lorrinex;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class IntPdu extends Pdu {

    public int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public IntPdu() {
        setType((short) 6);
    }

    public void writeTo(OutputStream stream) {

        try {
             DataOutputStream os = new DataOutputStream(stream);
            os.writeShort(mType);
            os.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
