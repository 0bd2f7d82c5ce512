package me.syvovik.app.im.datatype.message;

public class DTGroupWelcomeMemberComebackMessage extends DTGroupBaseMessage {
}
