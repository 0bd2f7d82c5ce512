/*
 * Checked exception carrying a message, declared by MessageUploader's upload-creation methods.
 */
package me.core.app.im.cdn;

public class UploadCreateFailedException extends Exception {
    public UploadCreateFailedException(String errorMsg) {
        super(errorMsg);
    }
}
