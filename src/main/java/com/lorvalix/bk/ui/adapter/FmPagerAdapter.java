/*
 * Pages an image-word category view. The adapter keeps the caller's two lists as given. Page count
 * comes from the fragments, and titles come from categories at the same index. categories must
 * therefore have at least as many entries as fragments, in the same order.
 */
package com.lorvalix.bk.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvalix.bk.HttpModule.netHelper.Response.CategoryInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the image-word categories: page i is fragment i, titled with category i's title.
 */
public class FmPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<CategoryInfoResponse> categories;
    private List<Fragment> fragments;

    public FmPagerAdapter(FragmentManager fm, ArrayList<CategoryInfoResponse> categories, List<Fragment> fragments) {
        super(fm);
        this.categories = categories;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager has no fragment for the position
        // yet, and receives the caller's prebuilt instance.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Index i of categories must match fragment i; a shorter categories list throws
        // IndexOutOfBoundsException.
        return categories.get(position).getTitle();
    }
}
