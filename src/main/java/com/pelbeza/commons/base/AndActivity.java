package com.pelbeza.commons.base;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class AndActivity extends SherlockFragmentActivity {

	/**
	 * 替换fragment (不加入回退栈)
	 */
	public void replaceFragment(int containerId, Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	public void replaceFragment(Fragment fragment) {
		replaceFragment(android.R.id.content, fragment);
	}
}
