package me.syvovik.app.im.datatype;

public class DtPstnCallDeleteRecordResponse extends DTRestCallBase {
}
