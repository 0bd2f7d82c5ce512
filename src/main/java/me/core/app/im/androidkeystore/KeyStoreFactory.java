package me.core.app.im.androidkeystore;

public class KeyStoreFactory {
	public static KeyStore create() {
		return KeyStore.getDefault();
	}
}
