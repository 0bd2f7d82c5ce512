package me.syvovik.app.im.datatype;

public class DTForwardCallRecordingResponse extends DTRestCallBase {
}
