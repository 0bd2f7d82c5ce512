package app.talk;

/** What the push-to-talk screen hears from TalkManager. */
public interface TalkListener {
    void onVoicePlayerStarted(String talkSessionId, String buddyId);

    /** This user's recording ended. */
    void onTalkStopped();

    /** Seconds recorded so far. */
    void onTimeUpdate(int time);

    void onVolumeUpdate(int volume);

    /** The user stopped being heard. */
    void onSpeakerUpdated(String userId);

    /** Playback of a missed voice message moved on; remainTime is what is left of it. */
    void onMissVoicePlayed(int remainTime, String msgId, String senderId);
}
