/*
 * Routes UI events by key to at most one listener per key, held in a map on a lazily created
 * singleton. dispatchEvent and dispatchRefreshUI look the key up and call handleEvent or
 * handleRefreshUI, and a key with no listener is ignored. The notify methods send refresh events
 * only when the chat screen is showing the given conversation.
 */
package me.core.app.im.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.message.DTMessage;

public class UiEventDispatcher {

    public static volatile UiEventDispatcher instance = null;

    /**
     * A plain HashMap with no locking; registering again with the same key replaces the earlier
     * listener.
     */
    public Map listenerMap = new HashMap();

    public static UiEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (UiEventDispatcher.class) {
                if (instance == null) {
                    instance = new UiEventDispatcher();
                }
            }
        }

        return instance;
    }

    public void dispatchEvent(int key, Object param) {
        // The int key is boxed to Integer for the lookup, so it matches only keys registered as
        // Integer; a Long key of the same value is not found, because Integer.equals(Long) is
        // false.
        UiEventListener listener = (UiEventListener) listenerMap.get(key);
        if (listener != null) {
            listener.handleEvent(key, param);
        }
    }

    public void dispatchRefreshUI(int key, Object param) {
        UiEventListener listener = (UiEventListener) listenerMap.get(key);
        if (listener != null) {
            listener.handleRefreshUI(key, param);
        }
    }

    public void notifyChatRead(String conversationUserId) {
        // Sends refresh 288 only when the current activity is a chat whose conversation user id
        // equals the argument.
        if (DtUtil.isCurrentActivityChat() && ChatMgr.getInstance().getCurrentConversationUserId().equals(conversationUserId))
            UiEventDispatcher.getInstance().dispatchRefreshUI(288, null);
    }

    public void notifyChatStateChanged(String conversationUserId) {
        if (DtUtil.isCurrentActivityChat() && ChatMgr.getInstance().getCurrentConversationUserId().equals(conversationUserId))
            UiEventDispatcher.getInstance().dispatchRefreshUI(297, null);
    }

    public void notifyNewMessage(String conversationUserId, DTMessage message) {
        if (DtUtil.isCurrentActivityChat() && ChatMgr.getInstance().getCurrentConversationUserId().equals(conversationUserId))
            UiEventDispatcher.getInstance().dispatchRefreshUI(295, message);
    }

    /**
     * Any Number is accepted, but only Integer keys can be reached by the int-keyed dispatch
     * methods.
     */
    public void registerListener(Number key, UiEventListener listener) {
        listenerMap.put(key, listener);
    }

    /**
     * Removes every key mapped to this exact instance, compared with ==. Keys are collected first
     * and removed after the loop, because calling map.remove while the entry iterator is in use
     * would throw ConcurrentModificationException.
     */
    public void unregisterListener(UiEventListener listener) {
        Iterator it = listenerMap.entrySet().iterator();
        ArrayList<Object> keys = new ArrayList<>();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() == listener)
                keys.add(entry.getKey());
        }

        for (Object key : keys) {
            listenerMap.remove(key);
        }
    }


}
