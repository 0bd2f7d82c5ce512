/*
 * A lazily created thread with its own Looper that runs posted Runnables one after another. Tasks
 * posted before run() has built the Handler wait in pendingTasks. run() then hands them to the new
 * Handler under the same lock, so they keep their order.
 */
package app.callhistory.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class MainLooperThread extends Thread {

    public static volatile MainLooperThread instance;
    public Handler handler;
    public ArrayList<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Double-checked locking on the volatile field creates the instance once. It does not start
     * the thread.
     */
    public static MainLooperThread getInstance() {
        if (instance == null) {
            synchronized (MainLooperThread.class) {
                if (instance == null) {
                    instance = new MainLooperThread();
                }
            }
        }
        return instance;
    }

    public void post(Runnable r) {
        synchronized (pendingTasks) {
            if (handler == null) {
                pendingTasks.add(r);
            } else {
                handler.post(r);
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // Holding the pendingTasks lock means a concurrent post either queues before this flush or
        // posts straight to the new handler.
        synchronized (pendingTasks) {
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {

                }
            };
            for (Runnable task : pendingTasks) {
                handler.post(task);
            }
            pendingTasks.clear();
        }
        Looper.loop();
    }
}
