package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type token for Object, referencing a ReportManager instance.
 */
class ReportObjectTypeCopy extends TypeToken<Object> {
    ReportManager this$0;

    public ReportObjectTypeCopy(ReportManager reportManager) {
    }
}
