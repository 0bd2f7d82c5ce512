package comparators;

import java.util.Comparator;

import me.core.app.im.entity.GroupModel;
import me.core.app.im.util.PingYinUtil;

/**
 * 群名称比较
 *
 */
public class GroupNameComparator implements Comparator<GroupModel> {

	public int compare(GroupModel group1, GroupModel group2) {
		try {
			// Groups are ordered by their lower-cased first-spell keys. Any Throwable from the
			// conversion or the comparison returns -1.
			return PingYinUtil.converterToFirstSpell(group1.getGroupName()).toLowerCase()
					.compareTo(PingYinUtil.converterToFirstSpell(group2.getGroupName()).toLowerCase());
		}catch (Throwable e) {
			return -1;
		}
	}

}
