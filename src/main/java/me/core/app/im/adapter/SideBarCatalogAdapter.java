package me.core.app.im.adapter;

import me.core.app.im.view.NewContactsSideBar;

/**
 * Adapter whose rows carry a catalog letter (and a sub catalog) for the contacts side bar.
 */
public interface SideBarCatalogAdapter {
    String getCatalog(int position);

    String getSubCatalog(int position);

    void setSideBar(NewContactsSideBar sideBar);
}
