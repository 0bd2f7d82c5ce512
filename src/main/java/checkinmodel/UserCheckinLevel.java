package checkinmodel;

/** The user's check-in level, the one before it, and whether the last check-in changed it. */
public class UserCheckinLevel {
    public int level;
    public int lastLevel;
    public boolean levelChangeTriggered;

    @Override
    public String toString() {
        return "level=" + level + " lastLevel=" + lastLevel + " levelChangeTriggered=" + levelChangeTriggered;
    }
}
