package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUploadCallAndSmsRecordsCmd extends DTRestCallBase {
}
