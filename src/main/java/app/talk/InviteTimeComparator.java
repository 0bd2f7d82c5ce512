/*
 * Orders TalkSession objects most recently invited first by receive-invite time; compare casts
 * both arguments to TalkSession.
 */
package app.talk;

import java.util.Comparator;

public class InviteTimeComparator implements Comparator<Object> {

    public int compareByInviteTime(TalkSession talkSession1, TalkSession talkSession2) {
        // Equal times return 0; 500 against 300 returns -1, so 500 sorts first.
        return talkSession1.getReceiveInviteTime() > talkSession2.getReceiveInviteTime()
                ? -1 : (talkSession1.getReceiveInviteTime() < talkSession2.getReceiveInviteTime() ? 1 : 0);
    }

    @Override
    public int compare(Object objectSession1, Object objectSession2) {
        return compareByInviteTime((TalkSession) objectSession1, (TalkSession) objectSession2);
    }

}
