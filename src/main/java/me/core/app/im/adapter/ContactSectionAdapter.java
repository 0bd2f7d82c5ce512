/*
 * Extends ListAdapter with per-row section title and tag lookups and a NewContactsSideBar hook.
 */
package me.core.app.im.adapter;

import android.widget.ListAdapter;

import me.core.app.im.view.NewContactsSideBar;

public interface ContactSectionAdapter extends ListAdapter {
    public String getSectionTitle(int position);
    public String getSectionTag(int position);
    public void setSideBar(NewContactsSideBar sideBar);
}
