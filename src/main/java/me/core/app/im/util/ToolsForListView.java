/*
 * Sizes ListViews to fit all their rows, so a list shows in full inside a scrolling parent, and
 * works out the alphabetical index letter for a contact row. Two sizing methods compute the height
 * from fixed row-height dimension resources and return it. The third measures each row view. The
 * getCatalog overloads take the first letter of a stored pinyin string when it is a Latin letter.
 * Otherwise they fall back to the string overload, which converts the display name and returns "#"
 * if no letter A–Z comes out.
 */
package me.core.app.im.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import java.util.Locale;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.core.R;

public class ToolsForListView {
    
	public static int SetListViewHeightBasedOnChildren(ListView listView, Context context) {
		// 获取listview的适配器 
		Adapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
		    return 0;
		}

		// Despite its name this holds the item count, not a pixel height; it is multiplied by the
		// fixed row height below.
		int totalHeight = listAdapter.getCount();

		float listItemHeight = context.getResources().getDimension(R.dimen.dip_list_item_height);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: 4 items with a 48 px row height and a 1 px divider give 4 × 48 + 1 × 3 = 195
		// px; the Math.max keeps an empty adapter from giving a negative gap count.
		params.height = (int) (totalHeight * listItemHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	    
		return params.height;
	}

	public static int SetListViewHeightWithTag(ListView listView, Context context, int catalogCount) {
		// 获取listview的适配器 
		Adapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
		    return 0;
		}

		int totalHeight = listAdapter.getCount();

		float listItemHeight = context.getResources().getDimension(R.dimen.dip_list_item_height);
		float listItemCatalogHeight = context.getResources().getDimension(R.dimen.dip_list_item_catalog_height);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Catalog header rows are counted by the caller and are not taken from the adapter; each
		// adds one catalog-height dimension on top of the plain row total.
		params.height = (int) (totalHeight * listItemHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1) + catalogCount * listItemCatalogHeight);
		listView.setLayoutParams(params);

		return params.height;
	}

	public static String getCatalog(InviteContactListItemModel model) {
        String sortStr = model.getPinyin();
        if (sortStr != null && !"".equals(sortStr)) {
            // Only the first character of the pinyin is used, upper-cased in the US locale so the
            // A–Z test does not depend on the device language.
            String temp = sortStr.substring(0, 1).toUpperCase(Locale.US);
            if (temp.matches("[A-Z]"))
            	return temp;
        }

        //如果姓名为英文，则首字母就不是我们想要的，这里采取直接取姓名的方式来查询对应字母
        String result = "#";
        String contactName = model.getContactName();
        if (contactName != null) {
            // Reached when the pinyin is missing, empty or starts with a non-letter; a null name
            // leaves the result as "#".
            result = getCatalog(contactName);
        }

        return result;
    }

	public static String getCatalog(ContactListItemModel model) {
		String sortStr = model.getPingyinName();
		if (sortStr != null && !"".equals(sortStr)) {
			String temp = sortStr.substring(0, 1).toUpperCase(Locale.US);
			if (temp.matches("[A-Z]"))
				return temp;
		}

		//如果姓名为英文，则首字母就不是我们想要的，这里采取直接取姓名的方式来查询对应字母
		String result = "#";
		String contactName = model.getContactNameForUI();
		if (contactName != null) {
			result = getCatalog(contactName);
		}

		return result;
	}

	public static String getCatalog(String contactName) {
		if (contactName != null && !"".equals(contactName)) {
			// The name is turned into its first-letter spelling by PingYinUtil, and the first
			// character of that string becomes the index letter if it is A–Z.
			String pinyin = PingYinUtil.converterToFirstSpell(contactName);
			String temp = pinyin.substring(0, 1).toUpperCase(Locale.US);
			if (temp.matches("[A-Z]"))
				return temp;
		}
		
		return "#";
	}

    public static void SetListViewHeightBasedOnChildren(ListView listView) {   
		// 获取listview的适配器 
		Adapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
		    return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
		    View listItem = listAdapter.getView(i, null, listView);
		    // A MeasureSpec of 0 is UNSPECIFIED with size 0, so each row is measured at its
		    // natural height with no limit from the parent.
		    listItem.measure(0, 0);
		    totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	    
    }
	
}
