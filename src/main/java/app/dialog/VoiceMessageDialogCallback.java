/*
 * Declares what a MessageVoiceMsgDialog needs from its host: queries for the current voice
 * message, whether it can play, is ready or is playing, and whether another message is the same
 * one. It also declares notifications for playback, dialog visibility, seek and delete, each of
 * which receives the dialog.
 */
package app.dialog;

import me.core.app.im.dialog.MessageVoiceMsgDialog;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;

public interface VoiceMessageDialogCallback {

    DtVoiceMessage getVoiceMessage();

    boolean canPlayVoice(MessageVoiceMsgDialog dialog);

    boolean isVoiceReady(DtVoiceMessage voiceMessage);

    boolean isVoicePlaying();

    boolean isSameVoiceMessage(DtVoiceMessage voiceMessage);

    void onPlayStarted(MessageVoiceMsgDialog dialog);

    void onPlayProgress(MessageVoiceMsgDialog dialog);

    void onPlayPaused(MessageVoiceMsgDialog messageVoiceMsgDialog);

    void onPlayStopped(MessageVoiceMsgDialog dialog);

    void onPlayCompleted(MessageVoiceMsgDialog dialog);

    void onDialogShown(MessageVoiceMsgDialog dialog);

    void onDialogDismissed(MessageVoiceMsgDialog dialog);

    void onSeekRequested(MessageVoiceMsgDialog dialog);

    void onDeleteRequested(MessageVoiceMsgDialog dialog);
}
