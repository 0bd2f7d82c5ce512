/*
 * Wraps one mutable int, read through the public field or getValue.
 */
package app.dateutil;

public class ValueHolder {
    public int value;
    
    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
