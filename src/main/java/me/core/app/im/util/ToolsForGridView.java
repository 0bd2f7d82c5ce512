/*
 * Pins a two-column GridView's height so every row shows without scrolling, adding up the measured
 * height of each row's first item plus one divider gap between rows.
 */
package me.core.app.im.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

public class ToolsForGridView {

    public static void SetGridViewHeightBasedOnChildren(GridView gridView, float dividerHeight) {
		Adapter listAdapter = gridView.getAdapter(); 
		if (listAdapter == null) {
		    return;
		}

		int totalHeight = 0;
		
		// 两列布局，只累计每行第一个子项的高度
		for (int i = 0; i < listAdapter.getCount(); i++) {
			if (i % 2 != 0) 
				continue;
		    View listItem = listAdapter.getView(i, null, gridView);
		    listItem.measure(0, 0);
		    totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Gaps use integer division: 5 items make 3 rows and (5 − 1) / 2 = 2 gaps; 4 items make 2
		// rows and 3 / 2 = 1 gap.
		params.height = (int) (totalHeight+ dividerHeight * ((listAdapter.getCount() - 1)/2));
		gridView.setLayoutParams(params);
		 
    }
	
}
