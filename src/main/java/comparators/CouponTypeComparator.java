/*
 * Sorts coupons by discount, largest first. If either coupon is null the result is -1, whichever
 * side it is on.
 */
package comparators;

import java.util.Comparator;

import me.syvovik.app.im.datatype.DTCouponType;

/**
 * 用于比较两个优惠卷大小
 *
 */
public class CouponTypeComparator implements Comparator<DTCouponType>{

	public int compare(DTCouponType lhs, DTCouponType rhs){
		if(lhs == null || rhs == null) return -1;
		if(lhs.discount < rhs.discount)
			return 1;
		else if(lhs.discount > rhs.discount)
			return -1;
		else
			return 0;
	}

}
