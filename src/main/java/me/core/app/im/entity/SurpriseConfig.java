package me.core.app.im.entity;

/**
 * The chat "surprise" ad entries of the common config (JSON key "surpriseConfig", read with Gson):
 * a master switch (overAll 1 = on), the daily show limit, the wait for new users, and the bottom
 * and right-down entries.
 */
public class SurpriseConfig {
    public int overAll;
    public int surpriseTotalCount;
    public int newUserSpaceTime;
    public AccessConfig accessBottomConfig = new AccessConfig();
    public AccessConfig accessRightDownConfig = new AccessConfig();

    public int getOverAll() { return overAll; }

    public int getSurpriseTotalCount() { return surpriseTotalCount; }

    public int getNewUserSpaceTime() { return newUserSpaceTime; }

    public AccessConfig getAccessBottomConfig() { return accessBottomConfig; }

    public AccessConfig getAccessRightDownConfig() { return accessRightDownConfig; }

    /** One entry: switch, auto-dismiss seconds, free seconds per chat session, daily show chances. */
    public static class AccessConfig {
        public int overAll;
        public int autoDismissTime;
        public int chatSessionFreeTime;
        public double[] showChance = new double[0];

        public int getOverAll() { return overAll; }

        public int getAutoDismissTime() { return autoDismissTime; }

        public int getChatSessionFreeTime() { return chatSessionFreeTime; }

        public double[] getShowChance() { return showChance; }
    }
}
