/*
 * Feeds a FragmentPagerAdapter from a fragment list and a parallel title array, so tab i shows
 * titles[i] over fragments.get(i); titles needs at least as many entries as fragments.
 */
package me.core.app.im.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class NewFriendsAdapter extends FragmentPagerAdapter {
    public List fragments;
    public String[] titles;

    public NewFriendsAdapter(FragmentManager fragmentManager, List fragmentList, String[] tabs) {
        super(fragmentManager);
        fragments = fragmentList;
        titles = tabs;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
