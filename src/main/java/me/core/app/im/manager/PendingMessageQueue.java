/*
 * Holds two process-wide lists, one of received and one of sent messages, behind a lazily created
 * singleton. Callers fill the lists in bulk and clear them, and the getters return the live lists,
 * not copies.
 */
package me.core.app.im.manager;

import java.util.ArrayList;

public class PendingMessageQueue {
    public volatile static PendingMessageQueue instance;

    // 接收消息队列
    public ArrayList receivedList;
    // 发送消息队列
    public ArrayList sentList;

    // 单例模式，获取实例
    public static PendingMessageQueue getInstance() {
        // Double-checked locking: the volatile field makes the fully constructed instance visible
        // to threads that skip the synchronized block.
        if (instance == null) {
            synchronized (PendingMessageQueue.class) {
                if (instance == null) {
                    instance = new PendingMessageQueue();
                }
            }
        }
        return instance;
    }

    public PendingMessageQueue() {
        receivedList = new ArrayList();
        sentList = new ArrayList();
    }

    // 清空发送消息队列中的内容（消息）
    public void clearSentList() {
        if (sentList != null) {
            sentList.clear();
        }
    }

    //清空接收消息队列的内容（消息）
    public void clearReceivedList() {
        if (receivedList != null) {
            receivedList.clear();
        }
    }

    //获取发送消息队列
    public ArrayList getSentList() {
        return sentList;
    }

    //获取接收消息队列
    public ArrayList getReceivedList() {
        return receivedList;
    }

    //添加消息到发送消息队列
    public void addAllSent(ArrayList list) {
        if (list != null) {
            sentList.addAll(list);
        }
    }

    //添加消息到接收消息队列
    public void addAllReceived(ArrayList list) {
        receivedList.addAll(list);
    }
}
