package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

/**
 * Final type token for Object, holding no ReportManager reference.
 */
final class ReportManager$8 extends TypeToken<Object> {
    public ReportManager$8() {
    }
}
