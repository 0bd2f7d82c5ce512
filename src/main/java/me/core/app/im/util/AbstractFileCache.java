/*
 * Base for file caches: subclasses name a directory, which is created on construction, and map
 * each key to a file path inside it.
 */
package me.core.app.im.util;

import android.content.Context;

import java.io.File;

public  abstract class AbstractFileCache {
	

	public AbstractFileCache(Context context) {
		// Runs before subclass field initializers, so an override of getCacheDir must not depend
		// on subclass instance fields.
		dirString = getCacheDir();
		FileHelper.createDirectory(dirString);
	}

	
	public abstract String getSavePath(String filePath);
	private String dirString;

	public abstract String getCacheDir();
	
	public void clear() {
		FileHelper.deleteDirectory(dirString);
	}


	public File getFile(String url) {
		String filename = getSavePath(url);
		File f = new File(filename);
		return f;
	}


}
