package me.core.app.im.manager;

import java.util.ArrayList;

import contact.DeactivatedContact;

/** Friends who deactivated their accounts, for the screens that mark them. */
public class DeactivatedContactManager {
	private static final DeactivatedContactManager INSTANCE = new DeactivatedContactManager();
	private final ArrayList<DeactivatedContact> contacts = new ArrayList<>();

	public static DeactivatedContactManager getInstance() {
		return INSTANCE;
	}

	public synchronized void add(DeactivatedContact contact) {
		contacts.add(contact);
	}
}
