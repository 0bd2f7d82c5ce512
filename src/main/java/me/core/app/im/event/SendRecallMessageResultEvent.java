/*
 * Wraps one content string, given to the constructor and read back unchanged through getContent.
 */
package me.core.app.im.event;

public class SendRecallMessageResultEvent {
    private String content;

    public SendRecallMessageResultEvent(String content){
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
