/*
 * Routes the hybrid library's debug, error and info logging into TZLog, returning TZLog's result
 * unchanged.
 */
package app.hybrid;

import me.dt.fasthybrid.utils.LogMgr;
import me.syvovik.app.im.log.TZLog;

public class LogAdapter implements LogMgr.LogInterface {

    @Override
    public int d(String tag, String msg) {
        return TZLog.d(tag, msg);
    }

    @Override
    public int e(String tag, String msg) {
        return TZLog.e(tag, msg);
    }

    @Override
    public int i(String tag, String msg) {
        return TZLog.i(tag, msg);
    }
}
