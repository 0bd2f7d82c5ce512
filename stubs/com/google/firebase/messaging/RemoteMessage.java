// Stand-in for Firebase Messaging's RemoteMessage (com.google.firebase.messaging, not served): a message held in a Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public String getMessageType() {
		return bundle.getString("message_type");
	}

	public int getPriority() {
		return 0;
	}

	/** The message's data payload: every String entry except from and message_type. */
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String && !key.equals("from") && !key.equals("message_type")) {
				data.put(key, (String) value);
			}
		}
		return data;
	}
}
