package com.pelbeza.commons.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of tabs; each tab builds its fragment on first request and
 * keeps it.
 */
public class PagerSlidingAdapter extends FragmentPagerAdapter {

    private final FragmentInfo[] fragmentInfos;

    public static FragmentInfo createTab(final String title, final String clzz, Context context,
                                         final Bundle bundle) {
        FragmentInfo info = new FragmentInfo(title, clzz, context, bundle);
        return info;
    }

    /**
     * Resolves the title from a string resource and uses the class's full name for later creation.
     */
    public static FragmentInfo createTab(final int title, final Class clzz, Context context,
                                         final Bundle bundle) {
        FragmentInfo info = createTab(context.getString(title), clzz.getName(), context, bundle);
        return info;
    }

    /**
     * Same as above with no arguments for the fragment.
     */
    public static FragmentInfo createTab(final int title, final Class clzz, Context context) {
        FragmentInfo info = createTab(context.getString(title), clzz.getName(), context, null);
        return info;
    }

    public PagerSlidingAdapter(FragmentManager fm, FragmentInfo... fragmentInfos) {
        super(fm);
        // The array is held as given, so tab count and order are fixed for the adapter's lifetime.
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
        return fragmentInfos[position].getFragment();
    }

    public static class FragmentInfo {
        private String title;
        private String clzz;
        private Fragment fragment;
        private Bundle bundle;
        private Context context;

        private FragmentInfo(String title, String clzz, Context context, Bundle bundle) {
            this.title = title;
            this.clzz = clzz;
            this.context = context;
            this.bundle = bundle;
        }

        /**
         * Creates the fragment once with the saved arguments; later calls return the same
         * instance.
         */
        private Fragment getFragment() {
            if (fragment == null) {
                fragment = Fragment.instantiate(context, clzz, bundle);
            }
            return fragment;
        }
    }
}
