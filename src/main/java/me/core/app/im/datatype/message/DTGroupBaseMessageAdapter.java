/*
 * Gson adapter that wraps each DTGroupBaseMessage as {"type": runtime simple class name,
 * "properties": fields} and restores the same concrete subclass from that envelope. It matches the
 * general message adapter in this package but does no extra work for nested messages.
 */
package me.core.app.im.datatype.message;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.log.TZLog;

public class DTGroupBaseMessageAdapter implements JsonSerializer<DTGroupBaseMessage>,
JsonDeserializer<DTGroupBaseMessage> {
	private static final String TAG = "DTGroupBaseMessageAdapter";

    @Override
    public DTGroupBaseMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // A missing "type" key makes get return null, so this throws a NullPointerException, not a
        // JsonParseException.
        String type = jsonObject.get("type").getAsString();
        JsonElement element = jsonObject.get("properties");
        
		TZLog.d(TAG, "deserialize type = " + type);

        try {

            // Loads the named class only from me.core.app.im.datatype.message. For example,
            // "DTGroupCreateMessage" yields a DTGroupCreateMessage with all its fields filled in.
            return context.deserialize(element, Class.forName("me.core.app.im.datatype.message." + type));
        } catch (ClassNotFoundException cnfe) {
            throw new JsonParseException("Unknown element type: " + type, cnfe);
        }
    }

    @Override
    public JsonElement serialize(DTGroupBaseMessage src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.add("type", new JsonPrimitive(src.getClass().getSimpleName()));
        // Uses the runtime class so the subclass's own fields, such as a group name, are included.
        result.add("properties", context.serialize(src, src.getClass()));

        return result;
    }    

}
