/*
 * Base activity for ActionBarSherlock screens. It turns on the Up affordance in onCreate, handles
 * the home item by finishing, and offers helpers that swap a fragment into a container.
 */
package com.pelbeza.commons.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class AndActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * 点击ActionBar的返回区域，关闭页面
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 替换fragment (不加入回退栈)
	 */
	public void replaceFragment(int containerId, Fragment fragment) {
		// Commits without addToBackStack, so Back leaves the activity instead of restoring the
		// previous fragment.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	public void replaceFragment(Fragment fragment) {
		// Uses the window's content root as the container, so the activity needs no layout of its
		// own.
		replaceFragment(android.R.id.content, fragment);
	}
}
