/*
 * Inflates fragment_circle_teacher, while its refresh, load-more and UI-refresh callbacks are
 * empty, so it loads no data.
 */
package com.study.teacher.fragment.circle;

import com.earn.teacher.R;
import com.study.library.fragment.BaseFragment;
import com.study.library.view.RefreshLoadMoreListView;

public class TeacherCircleFragment extends BaseFragment implements
		RefreshLoadMoreListView.RefreshLoadMoreListener {

	@Override
	protected int contentView() {
		return R.layout.fragment_circle_teacher;
	}

	@Override
	public void onRefreshUI() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
	}
}
