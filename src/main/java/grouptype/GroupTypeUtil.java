package grouptype;

import app.group.GroupServiceManager;
import app.talk.TalkManager;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.ContactDataManager;

/**
 * Group types: 1 a friends group, 2 a public group, 3 a push-to-talk group, 6 a group of persons,
 * and 7, 8, 9 the group-service (hybrid) groups of phone numbers kept by GroupServiceManager.
 */
public final class GroupTypeUtil {

    public static boolean isHybridGroupType(int groupType) {
        return groupType == 7 || groupType == 8 || groupType == 9;
    }

    public static boolean isHybridGroup(int groupType) {
        return isHybridGroupType(groupType);
    }

    public static boolean isPstnGroup(int groupType) {
        return isHybridGroupType(groupType);
    }

    public static boolean isPstnGroupType(int groupType) {
        return isHybridGroupType(groupType);
    }

    public static boolean isTalkGroup(int groupType) {
        return groupType == 3;
    }

    /**
     * The type of the known group with this id, looked up in each group store; a group not yet
     * kept (just created, or being downloaded) has its type in the last digit of its id, as the
     * server hands ids out.
     */
    public static int getGroupType(long groupId) {
        GroupModel group = GroupServiceManager.getInstance().getGroup(groupId);
        if (group == null) {
            group = ContactDataManager.getInstance().getGroupById(groupId);
        }
        if (group == null) {
            group = TalkManager.getInstance().getGroupModel(String.valueOf(groupId));
        }
        return group == null ? (int) (groupId % 10) : group.getGroupType();
    }

    public static int getGroupTypeById(long groupId) {
        return getGroupType(groupId);
    }

    public static int getGroupTypeFromId(long groupId) {
        return getGroupType(groupId);
    }
}
