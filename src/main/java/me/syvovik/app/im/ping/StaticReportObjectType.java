/*
 * A final Gson type token for Object, with no fields.
 */
package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

final class StaticReportObjectType extends TypeToken<Object> {
    public StaticReportObjectType() {
    }
}
