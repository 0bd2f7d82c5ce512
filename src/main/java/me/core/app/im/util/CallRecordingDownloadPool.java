package me.core.app.im.util;

import java.util.ArrayList;
import java.util.List;

import callrecording.CallRecordingMgr;
import me.core.app.im.call.recording.CallRecordingItem;

/**
 * Downloads call recordings one at a time: the one the user picked first, then the rest of the
 * list. Recordings are picked by recording id, or in the "ById" queue by transaction id.
 */
public class CallRecordingDownloadPool {
    private static final List<CallRecordingItem> queue = new ArrayList<>();
    private static final List<CallRecordingItem> queueById = new ArrayList<>();
    private static long recordingId;
    private static long transactionId;

    public static synchronized void setList(List<CallRecordingItem> list) {
        queue.clear();
        queue.addAll(list);
    }

    public static synchronized void setListById(List<CallRecordingItem> list) {
        queueById.clear();
        queueById.addAll(list);
    }

    public static void setRecordingId(long id) {
        recordingId = id;
    }

    public static void setRecordingIdForId(long id) {
        transactionId = id;
    }

    /** Moves the picked recording to the front and starts the first that can be downloaded. */
    public static synchronized void processDownload() {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).recordingId == recordingId) {
                queue.add(0, queue.remove(i));
                break;
            }
        }
        startNext(queue);
    }

    public static synchronized void processDownloadById() {
        for (int i = 0; i < queueById.size(); i++) {
            if (queueById.get(i).transactionId == transactionId) {
                queueById.add(0, queueById.remove(i));
                break;
            }
        }
        startNext(queueById);
    }

    private static void startNext(List<CallRecordingItem> list) {
        while (!list.isEmpty() && !CallRecordingMgr.getInstance().parseUrlForTask(list.get(0))) {
            list.remove(0);
        }
    }

    /** A recording finished or failed: goes on with the next. */
    public static synchronized void notifyDownloadNext(CallRecordingItem item) {
        queue.remove(item);
        startNext(queue);
    }

    public static synchronized void notifyDownloadByIdNext(CallRecordingItem item) {
        queueById.remove(item);
        startNext(queueById);
    }

    public static synchronized void removeFromDownlist(CallRecordingItem item) {
        queue.remove(item);
        queueById.remove(item);
    }
}
