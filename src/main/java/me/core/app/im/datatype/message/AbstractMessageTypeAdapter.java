/*
 * Gson adapter that writes any AbstractMessage as an envelope {"type": runtime simple class name,
 * "properties": its fields} and reads that envelope back into the same concrete subclass. A field
 * declared as the abstract type can therefore keep its real class across a round trip. Deserialize
 * resolves the stored name inside the me.core.app.im.datatype.message package with Class.forName,
 * then lets Gson fill in the fields. Group IM messages also carry "innerMsgType", so their nested
 * msgObj is rebuilt as its own concrete class.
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

import me.syvovik.app.im.datatype.message.AbstractMessage;
import me.syvovik.app.im.datatype.message.DTGroupIMMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class AbstractMessageTypeAdapter implements JsonSerializer<AbstractMessage>,
JsonDeserializer<AbstractMessage> {
	private static final String TAG = "AbstractMessageTypeAdapter";

    @Override
    public AbstractMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // "type" is required: if the key is missing, get returns null and getAsString throws a
        // NullPointerException rather than a JsonParseException.
        String type = jsonObject.get("type").getAsString();
        JsonElement element = jsonObject.get("properties");
        
		TZLog.d(TAG, "deserialize type = " + type);

        try {

            // The name is resolved only in this one package, so any class serialized from
            // elsewhere fails here. For example, type "DtVoiceMessage" loads
            // me.core.app.im.datatype.message.DtVoiceMessage.
            AbstractMessage msg = context.deserialize(element, Class.forName("me.core.app.im.datatype.message." + type));
            // handle the DTGroupIMMessage class specially
            if(Class.forName("me.core.app.im.datatype.message." + type) == DTGroupIMMessage.class) {
            	DTGroupIMMessage deserializedMsg = (DTGroupIMMessage) msg;
            	JsonElement msgObjElement = element.getAsJsonObject().get("msgObj");
            	if(msgObjElement != null) {
            		// innerMsgType must be present whenever msgObj is. Serialize writes it exactly
            		// when getMsgObj() is non-null, so output from this adapter keeps that rule.
            		String innerMsgType = jsonObject.get("innerMsgType").getAsString();
            		deserializedMsg.setMsgObj((DTMessage) context.deserialize(msgObjElement,
                			Class.forName("me.core.app.im.datatype.message." + innerMsgType)));
            	}
            	
            }

            return msg;
        } catch (ClassNotFoundException cnfe) {
            // Turns an unknown class name into Gson's own parse error, keeping the cause.
            throw new JsonParseException("Unknown element type: " + type, cnfe);
        }
    }

    @Override
    public JsonElement serialize(AbstractMessage src, Type typeOfSrc, JsonSerializationContext context) {
    	
    	TZLog.d(TAG, "serialize src " + src.getClass().getSimpleName() + " typeOfSrc = " + typeOfSrc.toString() + " ");
        JsonObject result = new JsonObject();
        result.add("type", new JsonPrimitive(src.getClass().getSimpleName()));
        // Serializing against src.getClass() rather than the declared type writes the fields of
        // the concrete subclass.
        result.add("properties", context.serialize(src, src.getClass()));
        // special handling for DTGroupIMMessage
        if(src.getClass() == DTGroupIMMessage.class) {
        	DTGroupIMMessage groupMsg = (DTGroupIMMessage) src;
        	if(groupMsg.getMsgObj() != null) {
        		// Records only the simple name, so the inner message class must also live in the
        		// package that deserialize searches.
        		result.add("innerMsgType", new JsonPrimitive(groupMsg.getMsgObj().getClass().getSimpleName()));
        	}
        }

        return result;
    }    
    

}
