/*
 * Orders offer wall items by click time, newest first, using only the sign of the difference
 * between the two times.
 */
package comparators;

import java.util.Comparator;

import me.core.app.im.superofferwall.DTSuperOfferWallObject;

/**
 * 按点击时间从新到旧排列
 *
 */
public class OfferWallClickComparator implements Comparator<DTSuperOfferWallObject> {

	public int compare(DTSuperOfferWallObject lhs, DTSuperOfferWallObject rhs) {
		long value = lhs.getClickedTime() - rhs.getClickedTime();
		if (value > 0)
			return -1;

		return value < 0 ? 1 : 0;
	}

}
