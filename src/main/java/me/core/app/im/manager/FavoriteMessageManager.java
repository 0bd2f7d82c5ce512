/*
 * Keeps an in-memory list of favorite messages that mirrors FavoriteMessageDao. Every change, and
 * every reload, is queued on MainLooperThread, where the DAO call runs first and then
 * refreshFavorites re-reads all favorites and posts a FavoriteMessagePreparedEvent. Lookups scan
 * the list by a "msgId:senderId" key and find nothing until the first reload has finished.
 */
package me.core.app.im.manager;

import java.util.ArrayList;
import java.util.Iterator;

import app.callhistory.db.MainLooperThread;
import app.callhistory.db.FavoriteMessageDao;
import stats.AnalyticsTracker;
import me.core.app.im.datatype.FavoriteMessage;
import me.core.app.im.event.FavoriteMessagePreparedEvent;
import me.syvovik.app.im.datatype.message.DTMessage;

public class FavoriteMessageManager {

    /**
     * Replaced wholesale by refreshFavorites on MainLooperThread, never edited in place; null
     * until the first reload.
     */
    private ArrayList favorites;

    private FavoriteMessageManager() {

    }

    private static abstract class FavoriteManagerHolder{
        private static FavoriteMessageManager INSTANCE = new FavoriteMessageManager();
    }

    public static FavoriteMessageManager getInstance(){
        return FavoriteManagerHolder.INSTANCE;
    }

    public void addFavorite(final DTMessage message) {
        // The analytics event is sent before the null check, so it fires even when message is
        // null.
        AnalyticsTracker.getInstance().sendRoutedEvent("message_favorite", "add_message_favorite", null, 0);
        if (message != null) {
            final FavoriteMessage favoriteMessage = new FavoriteMessage();
            favoriteMessage.msg = message;
            // The timestamp is taken on the caller's thread at the moment of the call, not when
            // the background save runs.
            favoriteMessage.timestamp = System.currentTimeMillis();
            MainLooperThread.getInstance().post(new Runnable() {
                public void run() {
                    FavoriteMessageDao.getInstance().saveFavorite(favoriteMessage);
                    refreshFavorites();
                }
            });
        }
    }

    public void addFavorites(ArrayList list) {
        if (list != null && !list.isEmpty()) {
            // The list is copied before posting, so later changes the caller makes to its own list
            // cannot affect the queued task.
            final ArrayList listCopy = new ArrayList();
            listCopy.addAll(list);
            MainLooperThread.getInstance().post(new Runnable() {
                public void run() {
                    FavoriteMessageDao.getInstance().deleteFavorites(listCopy);
                    refreshFavorites();
                }
            });
        }
    }

    public void reloadFavorites() {
        MainLooperThread.getInstance().post(new Runnable() {
            public void run() {
                refreshFavorites();
            }
        });
    }

    public void refresh() {
        reloadFavorites();
    }

    public ArrayList getFavorites() {
        return this.favorites;
    }

    /**
     * key must be built as msgId + ":" + senderId; message 42 from sender 7 gives "42:7". Returns
     * the first match, or null if the list is null, empty or has no match.
     */
    public FavoriteMessage findFavorite(String key) {
        if (!(this.favorites == null || this.favorites.isEmpty())) {
            Iterator iterator = this.favorites.iterator();
            while (iterator.hasNext()) {
                FavoriteMessage favoriteMessage = (FavoriteMessage) iterator.next();
                if ((favoriteMessage.msg.getMsgId() + ":" + favoriteMessage.msg.getSenderId()).equals(key)) {
                    return favoriteMessage;
                }
            }
        }
        return null;
    }

    /**
     * A null message counts as not a favorite.
     */
    public boolean isFavorite(DTMessage message) {
        if (message == null) {
            return false;
        }
        String key = message.getMsgId() + ":" + message.getSenderId();
        return findFavorite(key) != null;
    }

    /**
     * Runs on MainLooperThread. Subscribers receive the same list object that getFavorites will
     * return afterwards.
     */
    private void refreshFavorites() {
        this.favorites = FavoriteMessageDao.getInstance().loadFavorites();
        org.greenrobot.eventbus.EventBus.getDefault().post(new FavoriteMessagePreparedEvent(this.favorites));
    }
}
