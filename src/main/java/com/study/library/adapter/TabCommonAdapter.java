package com.study.library.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页通用适配器: one page per FragmentHolder, titled for PagerSlidingTabStrip.
 */
public class TabCommonAdapter extends FragmentPagerAdapter {

	/**
	 * The caller's list is kept, not copied.
	 */
	private List<FragmentHolder> fragmentHolders;

	public TabCommonAdapter(FragmentManager fm, List<FragmentHolder> fragmentHolders) {
		super(fm);
		this.fragmentHolders = fragmentHolders;
	}

	/**
	 * Called only when the FragmentManager has no fragment for the page yet, so a new instance is
	 * made each time.
	 */
	@Override
	public Fragment getItem(int position) {
		FragmentHolder holder = fragmentHolders.get(position);
		try {
			// Each fragment class needs a public no-argument constructor; any failure is rethrown
			// unchecked.
			Fragment fragment = holder.fragmentClass.newInstance();
			if (holder.args != null) {
				// The holder's Bundle is given to every fragment created for this page.
				fragment.setArguments(holder.args);
			}
			return fragment;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getCount() {
		// Changes to the list need notifyDataSetChanged to reach the pager.
		return fragmentHolders.size();
	}

	// PagerSlidingTabStrip calls toString() on the title.
	@Override
	public CharSequence getPageTitle(int position) {
		// May be null when the holder was built with a null title.
		return fragmentHolders.get(position).title;
	}

	/**
	 * 标签页的Fragment类、标题和参数
	 */
	public static class FragmentHolder {
		private Class<? extends Fragment> fragmentClass;
		private String title;
		private Bundle args;

		public FragmentHolder(Class<? extends Fragment> fragmentClass, String title) {
			// Without args, setArguments is never called.
			this(fragmentClass, title, null);
		}

		public FragmentHolder(Class<? extends Fragment> fragmentClass, String title, Bundle args) {
			this.fragmentClass = fragmentClass;
			this.title = title;
			this.args = args;
		}
	}
}
