package me.core.app.im.androidkeystore;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import me.core.app.im.manager.DTApplication;

/** Key/value store of small byte records kept in a private app directory. */
public class KeyStore {
	public enum State {
		UNLOCKED, LOCKED, UNINITIALIZED
	}

	private static KeyStore sInstance;
	private final File mDir;

	KeyStore(File dir) {
		mDir = dir;
	}

	public static synchronized KeyStore getDefault() {
		if (sInstance == null) {
			sInstance = new KeyStore(DTApplication.getInstance().getDir("androidkeystore", Context.MODE_PRIVATE));
		}
		return sInstance;
	}

	public State getState() {
		return mDir.isDirectory() ? State.UNLOCKED : State.UNINITIALIZED;
	}

	private File fileOf(String key) {
		return new File(mDir, Integer.toHexString(key.hashCode()));
	}

	public byte[] read(String key) {
		File f = fileOf(key);
		if (!f.exists()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(f)) {
			byte[] data = new byte[(int) f.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) break;
				n += r;
			}
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean write(String key, byte[] value) {
		try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
			out.write(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
