/*
 * Sets up a two-tab screen: a student circle list and a teacher circle fragment, each paged by a
 * ViewPager, with a sliding tab strip bound to the pager and the screen titled.
 */
package com.study.teacher.fragment.circle;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.earn.teacher.R;
import com.study.library.adapter.TabCommonAdapter;
import com.study.library.tools.ToolUtil;
import com.pelbeza.commons.base.AndFragment;

import java.util.ArrayList;
import java.util.List;

public class CircleMainFragment extends AndFragment {

	/**
	 * Tab titles by page index: 0 goes with the student list fragment and 1 with the teacher
	 * fragment.
	 */
	private static final String[] CONTENT = new String[] { "学生圈", "老师圈" };
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private List<TabCommonAdapter.FragmentHolder> fragList;

	@Override
	protected int contentView() {
		return R.layout.fragment_main;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		fragList = new ArrayList<TabCommonAdapter.FragmentHolder>();
		fragList.add(new TabCommonAdapter.FragmentHolder(StudentCircleTypeListFragment.class, CONTENT[0]));
		fragList.add(new TabCommonAdapter.FragmentHolder(TeacherCircleFragment.class, CONTENT[1]));
		

		// Uses the child fragment manager, so the tab fragments are nested in this fragment.
		TabCommonAdapter adapter = new TabCommonAdapter(getChildFragmentManager(), fragList);

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// With only two pages, a limit of 2 keeps both tab fragments alive while switching.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);
		pager.setPageMargin(ToolUtil.dp2px(getActivity(), 8));
		// Must follow setAdapter, because the tab strip reads its titles and page count from the
		// pager's adapter.
		tabs.setViewPager(pager);
		
		setTitle("圈子");
	}

	@Override
	public void onRefreshUI() {
		
	}
}
