/*
 * Finishes a GroupLoader run by putting the loaded group into the talk manager's shared groupMap,
 * creating the map if needed, and then running the loader's callback.
 */
package app.talk;

import java.util.HashMap;

import me.core.app.im.entity.GroupModel;
import me.syvovik.app.im.log.TZLog;

public class GroupLoadedTask implements Runnable {
    public final GroupLoader loader;
    public final GroupModel group;

    public GroupLoadedTask(final GroupLoader loader, final GroupModel group) {
        this.loader = loader;
        this.group = group;
    }

    @Override
    public void run() {
        if (group != null) {
            if (loader.talkManager.groupMap == null) {
                loader.talkManager.groupMap = new HashMap<String, GroupModel>();
            }

            // Keyed by the id string the loader queried with; stored before the callback runs so
            // the callback can already read it.
            loader.talkManager.groupMap.put(loader.groupId, group);

            if (loader.callback != null) {
                loader.callback.run();
            }

            TZLog.d("DTTalkMgr", "loadGroupFromDB group: "
                + group.getGroupId()
                + " sub user count: "
                + group.getSubUserList().size());
            return;
        }
        
        TZLog.e("DTTalkMgr", "loadGroupFromDB load group "+loader.groupId+" failed.");

        // The callback runs on failure too, so a waiter always continues and must check groupMap
        // to learn whether the group arrived.
        if (loader.callback != null) {
            loader.callback.run();
        }
    }
}
