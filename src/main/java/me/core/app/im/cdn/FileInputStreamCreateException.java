/*
 * Checked exception signalling that a file input source could not be opened.
 */
package me.core.app.im.cdn;

public class FileInputStreamCreateException extends Exception {
	public FileInputStreamCreateException(String msg) {
		super(msg);
	}
}
