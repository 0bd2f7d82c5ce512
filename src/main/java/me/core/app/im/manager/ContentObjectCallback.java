/*
 * Receives the id of a content object once its creation request completes.
 */
package me.core.app.im.manager;

public interface ContentObjectCallback {
    void onObjectCreated(long id);
}
