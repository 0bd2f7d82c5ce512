/*
 * A Gson type token for Object that holds a ReportManager field.
 */
package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

class ReportObjectType extends TypeToken<Object> {
    ReportManager reportManager;

    public ReportObjectType(ReportManager reportManager) {
    }
}
