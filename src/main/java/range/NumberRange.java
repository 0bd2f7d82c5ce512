/*
 * Describes a list of labels in one of two forms: consecutive integers from start to end
 * inclusive, optionally printf-formatted, or a fixed string array. The count, each label and the
 * widest label length all follow from whichever form is active.
 */
package range;

public class NumberRange {
    public int end;
    public String format;
    public int start;
    public String[] values;
    public boolean useValues;

    public NumberRange(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumberRange(int minValue, int maxValue, String format) {
        this.start = minValue;
        this.end = maxValue;
        this.format = format;
    }

    public NumberRange(String[] values) {
        this.values = values;
        this.useValues = true;
    }

    /**
     * Index counts from start: with start 1 and format "%02d", index 0 gives "01". In array mode
     * start is 0 and the array entry is returned.
     */
    public String formatValue(int index) {
        int value = this.start + index;
        if (this.useValues) {
            return this.values[index];
        }
        if (this.format != null) {
            return String.format(this.format, value);
        }
        return Integer.toString(value);
    }

    public int getCount() {
        if (this.useValues) {
            return this.values.length;
        }
        // Both bounds count, so 0 to 59 gives 60.
        return (this.end - this.start) + 1;
    }

    public int getMaxWidth() {
        if (this.useValues) {
            int width = 0;
            for (String value : this.values) {
                width = Math.max(width, value.length());
            }
            return width;
        }
        // Digits of the larger magnitude, plus one for a minus sign when start is negative: -12 to
        // 5 gives 3.
        int endWidth = Integer.toString(Math.max(Math.abs(this.end), Math.abs(this.start))).length();
        return this.start < 0 ? endWidth + 1 : endWidth;
    }
}
