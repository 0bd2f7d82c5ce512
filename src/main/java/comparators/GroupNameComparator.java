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
		// Groups are ordered by their lower-cased first-spell keys. A null name sorts as an empty
		// key, and a name whose conversion fails is ordered by its lower-cased name.
		return spellKey(group1).compareTo(spellKey(group2));
	}

	private static String spellKey(GroupModel group) {
		String name = group.getGroupName();
		if (name == null) {
			return "";
		}
		try {
			String spell = PingYinUtil.converterToFirstSpell(name);
			return (spell != null ? spell : name).toLowerCase();
		}catch (Throwable e) {
			return name.toLowerCase();
		}
	}

}
