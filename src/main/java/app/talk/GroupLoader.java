/*
 * Reads one group from the database on whatever thread runs it, then posts a GroupLoadedTask
 * through executeInMainthread to update the manager's map and run the callback.
 */
package app.talk;

import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.DTApplication;

//Load group info from database
public class GroupLoader implements Runnable {
    public final TalkManager talkManager;
    public final String groupId;
    public final Runnable callback;

    public GroupLoader(final TalkManager talkManager, final String groupId, final Runnable callback) {
        this.talkManager = talkManager;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Null when dt_group has no row for the id.
        GroupModel group = TalkDbUtil.getGroupById(groupId);
        DTApplication.getInstance().executeInMainthread(new GroupLoadedTask(this, group));
    }
}
