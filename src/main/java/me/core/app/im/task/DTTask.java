/*
 * Base for queued server-request tasks run by TaskManager. A subclass's start2 checks
 * checkCanStart, calls the base start2 to reset elapsed time, sends a command and sets START. The
 * manager then adds elapsed time on each tick and calls onDone, which decides whether the task
 * returns to INIT for another attempt.
 */
package me.core.app.im.task;

import me.core.app.im.manager.AppConnectionManager;
import me.syvovik.app.im.log.TZLog;

public abstract class DTTask {
    public TaskType taskType;
    public Object tag;
    /**
     * Counts the retries onDone has already granted; nothing here resets it, so it bounds retries
     * across all attempts.
     */
    public int retryTimes;
    public int maxRetries = 2;
    public int taskId;
    public long elapsedTime = 0;
    /**
     * Thirty seconds of accumulated START time; TaskManager treats a task as timed out only once
     * elapsedTime exceeds this value.
     */
    public long timeoutMillis = 30 * 1000;
    public TaskState state = TaskState.INIT;
    public TaskExecuteMode executeMode = TaskExecuteMode.SERIAL;

    /**
     * Shared by all tasks; ids start at 101 because nextId pre-increments.
     */
    public static int idCounter = 100;

    public enum TaskType {
        UPDATE_SYSTEMCONTACT,
        UPDATE_FACEBOOKCONTACT,
        DOWNLOAD_HEADIMG,
        UPLOAD_MYPROFILE,
        PROOF_VERIFY,
        GET_SMSGATEWAY,
        DELETE_CONTACTS,
        GET_APPID_CONFIGLIST,
        CLEAN_CLICKED_OFFER,
        ADD_FAVORITE_USER,
        DETELE_FAVORITE_USER,
        GET_FAVORITE_USER_LIST,
        UPLOAD_SIM_INFO,
        UPLOAD_FACEBOOK_INFO,
        UPLOAD_PACKAGE_INFO,
        UPLOAD_HDIMAGE,
        DOWNLOAD_HDIMAGE,
        GET_HDIMAGE_URL,
        BIND_PHONE_LATER
    }

    public enum TaskState {
        INIT,
        START,
        DONE,
        CANCEL
    }

    public enum TaskExecuteMode {
        CONCURRENT,
        SERIAL
    }

    public DTTask() {
        this.taskId = nextId();
    }

    public static synchronized int nextId() {
        return ++idCounter;
    }

    /**
     * Only a task still in INIT while the app is logged in may start; otherwise start2
     * implementations return false without sending anything.
     */
    public boolean checkCanStart() {
        // 1. Check task state
        //Not in init state, no continue execute.
        if (getState() != TaskState.INIT) {
            TZLog.d("Task", "start task when is not init state = " + getState() +
                    " taskType = " + getTaskType() + " taskId = " + getTaskId());
            return false;
        }

        // 2. Check app is logined
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.d("Task", "start task when app is not logined taskType = " + getTaskType() +
                    " taskId = " + getTaskId());
            return false;
        }
        return true;
    }

    public long getElapsedTime() {
        return this.elapsedTime;
    }

    public Object getTag() {
        return tag;
    }

    public TaskExecuteMode getExecuteMode() {
        return executeMode;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public TaskState getState() {
        return this.state;
    }

    public TaskType getTaskType() {
        return this.taskType;
    }

    public long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    /**
     * Marks the task DONE and returns whether it should run again. With maxRetries 2: a failure at
     * retryTimes 0 returns true and sets it to 1, a second failure sets 2 and returns true, and a
     * third returns false, giving at most three attempts. A success returns false.
     */
    public boolean onDone(boolean success) {
        TZLog.i("Task", "onTask done taskType=" + getTaskType()
                + " taskId=" + getTaskId() + " retryTimes=" + retryTimes
                + " isSuccessful=" + success);

        state = TaskState.DONE;
        if (!success) {
            if (retryTimes >= maxRetries) {
                return false;
            }
            retryTimes++;
            return true;
        }
        return false;
    }

    /**
     * Time only accrues while the task is in START, so queued or finished tasks never time out.
     */
    public void addElapsed(long elapsed) {
        if (state == TaskState.START) {
            elapsedTime += elapsed;
        }
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setExecuteMode(TaskExecuteMode executeMode) {
        this.executeMode = executeMode;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public boolean start2() {
        this.elapsedTime = 0;
        return true;
    }
}
