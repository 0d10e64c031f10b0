/*
 * Supplies a ViewPager with the fragments already held by a list of HomeTabItem, one page per tab.
 * Each time a page is instantiated, its FragmentManager tag is recorded. setNewFragments then
 * removes all recorded fragments in one transaction and starts a fresh record. Because
 * getItemPosition always answers POSITION_NONE, notifyDataSetChanged makes the pager drop and
 * rebuild every page instead of keeping the current ones.
 */
package com.evvitro.ui.home.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.evvitro.data.HomeTabItem;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<HomeTabItem> tabs;
    /**
     * Tags of pages instantiated since the last setNewFragments; one is added per instantiateItem
     * call, so a page built twice appears twice.
     */
    private List<String> tags;

    public HomeFragmentPagerAdapter(List<HomeTabItem> tabs,FragmentManager fm) {
        super(fm);
        this.tabs = tabs;
        tags = new ArrayList<>();
        this.fragmentManager = fm;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        //  不是POSITION_UNCHANGED  ， 而是 POSITION_NONE
        return PagerAdapter.POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Hands out the fragment object stored in the tab itself rather than creating one.
        return tabs.get(position).fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Make a name to identify a fragment on the view pager
     *
     * @param viewId id of view pager
     * @param id     fragment id
     * @return the fragment name
     */
    private String makeFragmentName(int viewId, long id) {
        // Same tag form FragmentPagerAdapter gives the fragments it adds, which lets
        // findFragmentByTag find them later.
        return "android:switcher:" + viewId + ":" + id;
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With pager id 7 and the default getItemId, position 2 records "android:switcher:7:2".
        tags.add(makeFragmentName(container.getId(), getItemId(position)));
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Undoes any earlier hide of a reattached fragment so the page shows.
        fragmentManager.beginTransaction().show(fragment).commit();
        return fragment;
    }

    public void setNewFragments() {
        if (tags != null) {
            FragmentTransaction transaction;
            transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < tags.size(); i++) {
                transaction.remove(fragmentManager.findFragmentByTag(tags.get(i)));
            }
            transaction.commitAllowingStateLoss();
            // Applies the removal at once instead of on a later main-loop pass, so the fragments
            // are gone when this method returns.
            fragmentManager.executePendingTransactions();
            tags.clear();
        }
    }
}
