package me.syvovik.app.im.datatype;

public class DTDeleteCallRecordingResponse extends DTRestCallBase {
}
