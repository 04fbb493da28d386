/*
 * Base fragment that inflates the layout id from contentView() and binds an AndQuery to its root
 * in aq for subclasses. It adds title, intent and toast helpers.
 */
package com.pelbeza.commons.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelbeza.commons.androidquery.AndQuery;

public abstract class AndFragment extends SherlockFragment {
	/**
	 * 绑定到contentView()布局的根视图，在onCreateView中创建
	 */
	protected AndQuery aq;

	/**
	 * 布局资源id
	 */
	protected abstract int contentView();

	public abstract void onRefreshUI();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(contentView(), container, false);
		// aq is null until onCreateView runs and is replaced each time the view is recreated.
		aq = new AndQuery(getActivity(), view);
		return view;
	}

	public void setTitle(String title) {
		// A null or empty title leaves the current action bar title unchanged.
		if (!TextUtils.isEmpty(title)) {
			getSherlockActivity().getSupportActionBar().setTitle(title);
		}
	}

	public void startActivityClass(Class<?> cls) {
		startActivity(intent(cls));
	}

	public Intent intent(Class<?> cls) {
		return new Intent(getActivity(), cls);
	}

	// 回调可能在fragment离开Activity之后到达，此时不再提示
	public void showToastShort(String tip) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToastShort(int resId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToastLong(String tip) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), tip, Toast.LENGTH_LONG).show();
		}
	}
}
