package me.core.app.im.secretary;

import java.util.ArrayList;
import java.util.Iterator;

import me.syvovik.app.im.datatype.message.DTMessage;

/** Secretary messages still waiting to be shown to the user, until their type is dealt with. */
public class SecretaryDialogManager {
	private static final SecretaryDialogManager sInstance = new SecretaryDialogManager();
	private final ArrayList<DTMessage> secretaryList = new ArrayList<>();

	public static SecretaryDialogManager getInstance() {
		return sInstance;
	}

	public synchronized void addNewSecretaryToList(DTMessage message) {
		secretaryList.add(message);
	}

	public synchronized void removeSecretary(int msgType) {
		Iterator<DTMessage> it = secretaryList.iterator();
		while (it.hasNext()) {
			if (it.next().getMsgType() == msgType) {
				it.remove();
			}
		}
	}
}
