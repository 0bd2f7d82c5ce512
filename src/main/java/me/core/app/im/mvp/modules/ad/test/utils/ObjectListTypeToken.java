/*
 * Captures the generic type List<Object> as a Gson TypeToken, which a plain class literal cannot
 * express.
 */
package me.core.app.im.mvp.modules.ad.test.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ObjectListTypeToken extends TypeToken<List<Object>>{}
