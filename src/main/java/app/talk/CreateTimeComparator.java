/*
 * Orders TalkSession objects newest first by creation time; compare casts both arguments, so any
 * other type throws ClassCastException.
 */
package app.talk;

import java.util.Comparator;

public class CreateTimeComparator implements Comparator<Object> {

    public int compareByCreateTime(TalkSession talkSession1, TalkSession talkSession2) {
        // Compares instead of subtracting, so large gaps cannot overflow; 200 against 100 gives
        // -1, so 200 sorts first.
        return talkSession1.getCreateTime() > talkSession2.getCreateTime() ? -1
                : (talkSession1.getCreateTime() < talkSession2.getCreateTime() ? 1 : 0);
    }

    @Override
    public int compare(Object objectSession1, Object objectSession2) {
        return compareByCreateTime((TalkSession) objectSession1, (TalkSession) objectSession2);
    }

}
