/*
 * Runs every delivered message on the main thread's looper and hands it to at most one listener,
 * so code that posts to the shared instance gets its message handled on the UI thread. The nested
 * holder class creates that instance when it is first touched. Each setHandleMsgListener call
 * replaces the previous listener.
 */
package me.dt.libok.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <p>handler处理类<br/>
 * </p>
 */

public class OKGlobalHandler extends Handler {
    public static class OKGlobalHandlerHolder {
        public static OKGlobalHandler INSTANCE = new OKGlobalHandler();
    }

    public OKGlobalHandler() {
        super(Looper.getMainLooper());
    }

    public static OKGlobalHandler getInstance() {
        return OKGlobalHandlerHolder.INSTANCE;
    }

    public OKGlobalHandler.HandleMsgListener mMsgListener;

    public OKGlobalHandler.HandleMsgListener getHandleMsgListener() {
        return mMsgListener;
    }

    public void setHandleMsgListener(HandleMsgListener msgListener) {
        mMsgListener = msgListener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // With no listener set, a message gets only the base handling and is otherwise dropped.
        if (getHandleMsgListener() != null) {
            getHandleMsgListener().handleMsg(msg);
        }
    }

    public interface HandleMsgListener {
        void handleMsg(Message msg);
    }
}
