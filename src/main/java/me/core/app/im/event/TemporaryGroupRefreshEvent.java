/*
 * Carries a conversation id string in a public field, initialised from the constructor argument.
 */
package me.core.app.im.event;

public class TemporaryGroupRefreshEvent {
    public String conversationId;

    public TemporaryGroupRefreshEvent(String id){
        this.conversationId = id;
    }
}
