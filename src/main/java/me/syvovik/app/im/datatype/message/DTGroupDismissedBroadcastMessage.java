package me.syvovik.app.im.datatype.message;

public class DTGroupDismissedBroadcastMessage extends DTGroupBaseMessage {
}
