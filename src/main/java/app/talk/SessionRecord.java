/*
 * Plain record of one session event for a user: session and user ids, a name, a numeric state and
 * a time, with a one-line toString for logs.
 */
package app.talk;

public class SessionRecord {

    public String sessionId;
    public String userId;
    public String name;
    public int state;
    public long time;

    public int getState() {
        return state;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override
    public String toString() {
        // Every field is included, in declaration order.
        return "sessionId: " + sessionId + ", userId: "+ userId + ", name: " + name + ", state: " + state + ", time: " + time;
    }
}
