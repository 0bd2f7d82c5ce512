package me.syvovik.app.im.datatype.message;

public class DTGroupFlagUpdateBroadcastMessage extends DTGroupBaseMessage {
}
