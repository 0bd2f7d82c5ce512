/*
 * Shows a list of strings under catalog headers computed by ToolsForListView.getCatalog, with at
 * most one radio-checked row. As the list scrolls, an attached and visible sidebar shows the
 * catalog of the first visible row. getPositionForSection maps a section character back to the
 * first matching row. setSideBar supplies the sidebar that the scroll callback uses.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.util.ToolsForListView;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;

public class ContactCatalogAdapter extends BaseAdapter implements 
    ContactSectionAdapter, SectionIndexer, AbsListView.OnScrollListener{
	public ArrayList<String> contacts;	
	public Context context;
	public int selectedPosition = -1;// 选中的位置
	public NewContactsSideBar sideBar;
	
	public ContactCatalogAdapter (Context context, ArrayList<String> contacts, int selectedPosition) {
		this.context = context;
		this.selectedPosition = selectedPosition;
		this.contacts = contacts;
	}
	
	public String getContact(int position) {
		return (String) contacts.get(position);
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public String getSectionTitle(int position) {
       return ToolsForListView.getCatalog(getContact(position));
	}
	
	@Override
	public String getSectionTag( int position) {
	    return null;
	}

	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
		// Nothing is shown until setSideBar has been called and the sidebar is visible.
		if (sideBar != null && sideBar.isShown()) {
			sideBar.showCatalog(getSectionTitle(firstVisibleItem));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan that compares the first char of each row's catalog with section as
		// a char code. For example, section 66 matches the first row whose catalog starts with B.
		// It returns -1 when nothing matches, and every catalog must be non-empty or the index 0
		// access throws.
		int count = getCount();
		for (int i = 0; i < count; i++) {
			String catalog = ToolsForListView.getCatalog(getContact(i));
			char firstChar = catalog.toCharArray()[0];
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

    public class ContactViewHolder {
    	public TextView nameText;
    	public RadioButton checkBox;
    	public TextView headerText;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gv_state_item, null);
			viewHolder = new ContactViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.state_item_name);
			viewHolder.checkBox = (RadioButton) convertView.findViewById(R.id.state_item_radio);
			viewHolder.headerText = (TextView) convertView.findViewById(R.id.contact_header_text);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}
		String catalog = getSectionTitle(position);
		// A header appears on the first row and wherever the catalog differs from the previous
		// row's: catalogs A, A, B show headers on rows 0 and 2 only.
		if (position == 0) {
			viewHolder.headerText.setVisibility(View.VISIBLE);
			viewHolder.headerText.setText(catalog);
		} else {
			if (catalog.equals(getSectionTitle(position - 1))) {
				viewHolder.headerText.setVisibility(View.GONE);
			} else {
				viewHolder.headerText.setVisibility(View.VISIBLE);
				viewHolder.headerText.setText(catalog);
			}
		}
        
		viewHolder.nameText.setText(this.contacts.get(position));
		// With selectedPosition at -1 the radio state is not written, so a recycled row keeps the
		// check it had; otherwise only the row at selectedPosition is checked.
		if (selectedPosition != -1) {
			if (position == selectedPosition) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		}
    	
    	return convertView;
    }

	@Override
	public void setSideBar(NewContactsSideBar sideBar) {
		this.sideBar = sideBar;
	}
}
