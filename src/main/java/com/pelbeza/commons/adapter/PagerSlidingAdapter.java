/*
 * Builds a fragment pager from a fixed array of tab descriptors, each holding a title, a fragment
 * class name, a context and an optional argument bundle. The createTab overloads turn a string
 * resource and a class into that title and class name, then all delegate to the four-argument
 * form. getCount, getPageTitle and getItem all index the same array, so a position must lie in 0
 * to length minus one. Each descriptor creates its fragment on first request and keeps it for
 * later requests.
 */
package com.pelbeza.commons.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerSlidingAdapter extends FragmentPagerAdapter {

    /**
     * Array order is tab order, and the caller's varargs array is stored as passed.
     */
    private final FragmentInfo[] fragmentInfos;

    public static FragmentInfo createTab(final String title, final String className, Context context,
                                         final Bundle bundle) {
        return new FragmentInfo(title, className, context, bundle);
    }

    public static FragmentInfo createTab(final int titleRes, final Class clzz, Context context,
                                         final Bundle bundle) {
        return createTab(context.getString(titleRes), clzz.getName(), context, bundle);
    }

    /**
     * Passes a null bundle, so the fragment is instantiated without arguments.
     */
    public static FragmentInfo createTab(final int titleRes, final Class clzz, Context context) {
        return createTab(context.getString(titleRes), clzz.getName(), context, null);
    }

    public PagerSlidingAdapter(FragmentManager fm, FragmentInfo... fragmentInfos) {
        super(fm);
        this.fragmentInfos = fragmentInfos;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentInfos[position].title;
    }

    @Override
    public int getCount() {
        return fragmentInfos.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Delegates to the descriptor's cache, so repeated calls for one position return the same
        // fragment instance.
        return fragmentInfos[position].getFragment();
    }

    public static class FragmentInfo {
        private String title;
        private String className;
        private Fragment fragment;
        private Bundle bundle;
        private Context context;

        private FragmentInfo(String title, String className, Context context, Bundle bundle) {
            this.title = title;
            this.className = className;
            this.context = context;
            this.bundle = bundle;
        }

        /**
         * Builds the fragment by reflection from the stored class name and bundle on the first
         * call only; an unknown class name makes Fragment.instantiate throw.
         */
        private Fragment getFragment() {
            if (fragment == null) {
                fragment = Fragment.instantiate(context, className, bundle);
            }
            return fragment;
        }
    }
}
