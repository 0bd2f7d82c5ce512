/*
 * Exposes one shared instance whose only job is recording the app heartbeat time in the
 * never-cleared preferences store, reached through the application context.
 */
package alarm.schedule;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;

public class HeartbeatManager {

    public abstract static class HeartbeatHolder {
        public static final HeartbeatManager instance = new HeartbeatManager();

        public static HeartbeatManager getInstance() {
            return instance;
        }
    }

    public HeartbeatManager() {
    }

    public static HeartbeatManager getInstance() {
        return HeartbeatHolder.getInstance();
    }

    /**
     * Needs no Context argument because it uses the application instance.
     */
    public void saveHeartbeatTime(){
        SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).saveAppHeartBeatTime();
    }
}
