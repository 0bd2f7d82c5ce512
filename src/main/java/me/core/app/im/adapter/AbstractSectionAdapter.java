/*
 * Declares an abstract list adapter that is also a ContactSectionAdapter and a SectionIndexer.
 * Subclasses supply the counts, items, section titles and section positions, while the two indexer
 * lookups below are given fixed defaults.
 */
package me.core.app.im.adapter;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AbstractSectionAdapter extends BaseAdapter implements ContactSectionAdapter, SectionIndexer {	

	public abstract boolean isSectionHeader(int position);
	public abstract String getSectionHeader(int position);
	public abstract String getSectionSubtitle(int position);

	@Override
	public abstract String getSectionTitle(int position);
	@Override
	public abstract int getPositionForSection(int section);
	@Override
	public abstract int getCount();
	public abstract int getSectionCount();
	@Override
	public abstract Object getItem(int position);

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
