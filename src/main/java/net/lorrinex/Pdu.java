/*
 * Base for messages; mType is the 2-byte code each subclass writes first.
 */
package net.lorrinex;

public abstract class Pdu {
    public short mType;

    public void setType(short type)
    {
        mType = type;
    }
}
