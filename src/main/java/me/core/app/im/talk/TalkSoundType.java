/*
 * Lists seven kinds of talk sound; the enum carries no data or behavior of its own.
 */
package me.core.app.im.talk;

public enum TalkSoundType {
    TALK_SOUND_BEGIN_TALK,
    TALK_SOUND_BUSY,
    TALK_SOUND_BEEP,
    TALK_SOUND_INVITE,
    TALK_SOUND_TALK_STOP,
    TALK_SOUND_VOICE_MESSAGE,
    TALK_SOUND_VOICE_PLAY_END
}
