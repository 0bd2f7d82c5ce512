/*
 * Schedules DTTask objects in two queues on the main thread and watches them with a repeating pump
 * timer. A serial task starts only when it reaches the head of the serial queue, while a
 * concurrent task starts as soon as it is enqueued. Completions arrive by task id through
 * onTaskDone, which removes the task, re-enqueues it when onDone grants a retry, and starts the
 * next serial task. Each timer tick adds elapsed time, times out stuck tasks, drops finished heads
 * and starts waiting tasks. The timer stops once both queues are empty.
 */
package me.core.app.im.task;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class TaskManager implements DTTimer.TimerListener {
    /**
     * Holds serial tasks in arrival order; only the head is ever started.
     */
    public Queue serialQueue = new LinkedList();
    /**
     * Holds concurrent tasks; several may be running at once, and finished ones leave only from
     * the head or through a completion callback.
     */
    public Queue concurrentQueue = new LinkedList();
    public DTTimer pumpTimer = null;
    /**
     * Bound to the main looper, so every enqueue takes effect on the main thread after the current
     * message finishes.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public static abstract class TaskManagerHolder {
        public static final TaskManager instance = new TaskManager();

        public static TaskManager get() {
            return instance;
        }
    }

    public static TaskManager getInstance() {
        return TaskManagerHolder.get();
    }

    private void startTimer() {
        if (pumpTimer == null) {
            // The timer is created with 2000 and reused until stopTimer clears it; onTimer credits
            // its interval to each running task.
            pumpTimer = new DTTimer(2000, true, this);
        }

        pumpTimer.start();
    }

    private void stopTimer() {
        if (pumpTimer != null) {
            pumpTimer.stop();
            pumpTimer = null;
        }
    }

    /**
     * The work is posted, not done inline, so a task enqueued from a completion callback is added
     * after that callback finishes, at the tail of its queue.
     */
    public void enqueue(final DTTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (task.getExecuteMode() == DTTask.TaskExecuteMode.SERIAL) {
                        // 串行任务按先进先出原则执行
                        serialQueue.offer(task);
                        // A size of 1 means the new task is the head, so it starts now; otherwise
                        // it waits for onSerialDone or the timer to reach it.
                        if (serialQueue.size() == 1) {
                            task.start2();
                        }
                    } else {
                        // 并行任务直接执行
                        concurrentQueue.offer(task);
                        task.start2();
                    }

                    // Every enqueue restarts the timer, so it runs again after an empty-queue
                    // stop.
                    startTimer();
                }
            }
        });
    }

    public final DTTask peekConcurrent() {
        synchronized (TaskManager.this) {
            return (DTTask) concurrentQueue.peek();
        }
    }

    public final DTTask peekSerial() {
        synchronized (TaskManager.this) {
            return (DTTask) serialQueue.peek();
        }
    }

    public final DTTask pollConcurrent() {
        synchronized (TaskManager.this) {
            return (DTTask) concurrentQueue.poll();
        }
    }

    public final DTTask pollSerial() {
        synchronized (TaskManager.this) {
            return (DTTask) serialQueue.poll();
        }
    }

    /**
     * Returns the first concurrent task still in INIT, such as one sent back for a retry or one
     * whose start2 refused to start, or null if there is none.
     */
    public final DTTask findPendingConcurrent() {
        synchronized (TaskManager.this) {
            for (Object o : concurrentQueue) {
                DTTask task = (DTTask) o;
                if (task.getState() == DTTask.TaskState.INIT) {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * The serial queue is searched before the concurrent one. A task matches only when its type
     * and its non-null tag both equal the arguments, and a null tag always yields null.
     */
    public DTTask findByTag(Object tag, DTTask.TaskType type) {
        synchronized (TaskManager.this) {
            DTTask targetTask = null;

            if (tag != null) {
                // Search for the queues.
                for (Object o : serialQueue) {
                    DTTask task = (DTTask) o;
                    if (task.getTag() != null && task.getTaskType() == type && tag.equals(task.getTag())) {
                        TZLog.i("DTTaskManager", "getTaskByTag found in serial queue by tag = " + tag.toString());
                        targetTask = task;
                        break;
                    }
                }

                if (targetTask != null) {
                    return targetTask;
                }

                for (Object o : concurrentQueue) {
                    DTTask task = (DTTask) o;
                    if (task.getTag() != null && task.getTaskType() == type && tag.equals(task.getTag())) {
                        TZLog.i("DTTaskManager", "getTaskByTag found in concurrent queue by tag = " + tag.toString());
                        targetTask = task;
                        break;
                    }
                }
            }

            return targetTask;
        }
    }

    /**
     * Returns the first task of the given type, searching the serial queue first, whatever its
     * state or tag.
     */
    public DTTask findByType(DTTask.TaskType type) {
        synchronized (TaskManager.this) {
            DTTask targetTask = null;


            // Search for the serial queue.
            for (Object o : serialQueue) {
                DTTask task = (DTTask) o;
                if (type.equals(task.getTaskType())) {
                    TZLog.i("DTTaskManager", "getTaskByType found in serial queue by taskType = " + type);
                    targetTask = task;
                    break;
                }
            }

            if (targetTask != null) {
                return targetTask;
            }

            // Search for the concurrent queue.
            for (Object o : concurrentQueue) {
                DTTask task = (DTTask) o;
                if (type.equals(task.getTaskType())) {
                    TZLog.i("DTTaskManager", "getTaskByType found in concurrent queue by taskType = " + type);
                    targetTask = task;
                    break;
                }
            }

            return targetTask;
        }
    }

    /**
     * Finds the task by id, lets onDone record the result, and removes the task. When a retry is
     * granted, the task goes back to INIT and is re-enqueued, which starts it again on the main
     * thread.
     */
    public final boolean onConcurrentDone(int taskId, boolean isSuccessful) {
        synchronized (TaskManager.this) {
            DTTask targetTask = null;
            boolean isStart = false;

            // Search for the concurrent queue.
            for (Object o : concurrentQueue) {
                DTTask task = (DTTask) o;
                if (task.getTaskId() == taskId) {
                    targetTask = task;
                    isStart = task.onDone(isSuccessful);
                    break;
                }
            }

            if (targetTask != null) {
                concurrentQueue.remove(targetTask);

                if (isStart) {
                    targetTask.setState(DTTask.TaskState.INIT);
                    enqueue(targetTask);
                }
                return true;
            }

            TZLog.d("DTTaskManager", "can't find the task in concurrent queue");
            return false;
        }
    }

    /**
     * Works like onConcurrentDone for the serial queue, then starts the new head if it is still
     * INIT. Example: with tasks 101 and 102 queued, a success for 101 removes it and starts 102.
     * If 101 had failed with a retry left, it would also be posted to rejoin the queue behind 102.
     */
    public final boolean onSerialDone(int taskId, boolean isSuccessful) {
        TZLog.d("DTTaskManager", String.format("onSerialTaskDone taskId(%d) isSuccessful(%b)", taskId, isSuccessful));
        synchronized (TaskManager.this) {
            // Search for the serial queue.
            DTTask targetTask = null;
            boolean isStart = false;
            for (Object o : serialQueue) {
                DTTask task = (DTTask) o;
                if (task.getTaskId() == taskId) {
                    targetTask = task;
                    isStart = task.onDone(isSuccessful);
                    break;
                }
            }

            if (targetTask != null) {
                serialQueue.remove(targetTask);

                if (isStart) {
                    targetTask.setState(DTTask.TaskState.INIT);
                    enqueue(targetTask);
                }

                // Trigger next task to run.
                DTTask nextTask = peekSerial();
                if (nextTask != null && nextTask.getState() == DTTask.TaskState.INIT) {
                    TZLog.d("DTTaskManager", String.format("start front task type(%s) taskId(%d)"
                            , nextTask.getTaskType().toString(), nextTask.getTaskId()));
                    nextTask.start2();
                }
                return true;
            }

            TZLog.d("DTTaskManager", "can't find the task in serial queue");
            return false;
        }
    }

    /**
     * Task ids are unique, so the serial queue is tried first and the concurrent queue only when
     * no serial task has the id; an unknown id only logs.
     */
    public void onTaskDone(int taskId, boolean isSuccessful) {
        TZLog.d("DTTaskManager", String.format("onTaskDone taskId(%d) isSuccessful(%b)", taskId, isSuccessful));
        if (!onSerialDone(taskId, isSuccessful)) {
            onConcurrentDone(taskId, isSuccessful);
        }
    }

    @Override
    public void onTimer(DTTimer timer) {
        synchronized (TaskManager.this) {
            // Ticks from any other timer are ignored.
            if (timer.equals(pumpTimer)) {
                if (!serialQueue.isEmpty()
                        || !concurrentQueue.isEmpty()) {
                    // Update timeout tasks.
                    if (!serialQueue.isEmpty()) {
                        for (Object o : serialQueue) {
                            DTTask task = (DTTask) o;
                            // Only tasks in START accrue time. With a 2000 ms interval and the
                            // 30000 ms default timeout, the sixteenth tick brings elapsedTime to
                            // 32000, which exceeds the limit.
                            task.addElapsed(pumpTimer.getInterval());

                            if (task.getElapsedTime() > task.getTimeoutMillis()) { // time out
                                TZLog.i("DTTaskManager", "time out..." + task.getTaskId());
                                // A timed-out task stays in the queue. It either becomes DONE and
                                // is later polled at the head, or returns to INIT to be started
                                // again if a retry remains; its elapsedTime resets only when
                                // start2 runs.
                                if (task.onDone(false)) {
                                    TZLog.i("DTTaskManager", "need start...");
                                    task.setState(DTTask.TaskState.INIT);
                                }
                            }
                        }

                        // Execute next task if the front task is done.
                        DTTask nextTask = peekSerial();
                        // Only the head is examined, and at most one finished head is removed per
                        // tick, so a finished head delays the next serial start until the
                        // following tick.
                        if (nextTask.getState() == DTTask.TaskState.CANCEL
                                || nextTask.getState() == DTTask.TaskState.DONE) {
                            TZLog.d("DTTaskManager", String.format("front task id(%d) type(%s) already changed to state(%s)"
                                    , nextTask.getTaskId(), nextTask.getTaskType().toString(), nextTask.getState().toString()));
                            pollSerial();
                        } else if (nextTask.getState() == DTTask.TaskState.INIT) {
                            TZLog.d("DTTaskManager", String.format("onTimer start front task id(%d) type(%s) "
                                    , nextTask.getTaskId(), nextTask.getTaskType().toString()));
                            nextTask.start2();
                        }
                    }

                    if (!concurrentQueue.isEmpty()) {
                        for (Object o : concurrentQueue) {
                            DTTask task = (DTTask) o;
                            task.addElapsed(pumpTimer.getInterval());

                            if (task.getElapsedTime() > task.getTimeoutMillis()) { // time out
                                TZLog.i("DTTaskManager", "time out..." + task.getTaskId());
                                if (task.onDone(false)) {
                                    TZLog.i("DTTaskManager", "need start...");
                                    task.setState(DTTask.TaskState.INIT);
                                }
                            }
                        }

                        // Remove the finished/cancelled task on the head.
                        DTTask headTask = peekConcurrent();
                        // Only the head is checked; a finished task behind a running head stays
                        // queued until it reaches the head or its completion arrives.
                        if (headTask.getState() == DTTask.TaskState.CANCEL
                                || headTask.getState() == DTTask.TaskState.DONE) {
                            TZLog.d("DTTaskManager", String.format("front task id(%d) type(%s) already changed to state(%s)"
                                    , headTask.getTaskId(), headTask.getTaskType().toString(), headTask.getState().toString()));
                            pollConcurrent();
                        }

                        // Start the first pending concurrent task.
                        DTTask pendingTask = findPendingConcurrent();
                        if (pendingTask != null) {
                            TZLog.d("DTTaskManager", String.format("execute concurrent task id(%d) type(%s) "
                                    , pendingTask.getTaskId(), pendingTask.getTaskType().toString()));
                            pendingTask.start2();
                        }
                    }
                } else {
                    TZLog.d("DTTaskManager", "stop timer when task queue is empty");
                    // Stopping here leaves pumpTimer null, so startTimer builds a new timer on the
                    // next enqueue.
                    stopTimer();
                }
            }
        }
    }
}
