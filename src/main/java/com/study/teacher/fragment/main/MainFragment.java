/*
 * Hosts a two-tab pager: tab 0 shows AnswerRaceFragment and tab 1 shows MyQuestionFragment, each
 * titled from CONTENT. The pages are built by TabCommonAdapter on the child fragment manager, and
 * the tab strip is bound to the pager so tab taps and swipes stay in step.
 */
package com.study.teacher.fragment.main;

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

public class MainFragment extends AndFragment {
    /**
     * Tab titles; each index matches the order in which fragList adds its page.
     */
    private static final String[] CONTENT = new String[]{"抢答问题", "向我问的问题"};

    private List<TabCommonAdapter.FragmentHolder> fragList;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;

    @Override
    protected int contentView() {
        return R.layout.fragment_main;
    }

    @Override
    public void onRefreshUI() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragList = new ArrayList<TabCommonAdapter.FragmentHolder>();
        fragList.add(new TabCommonAdapter.FragmentHolder(AnswerRaceFragment.class, CONTENT[0]));
        fragList.add(new TabCommonAdapter.FragmentHolder(MyQuestionFragment.class, CONTENT[1]));

        // The child fragment manager makes the tab pages belong to this fragment rather than to
        // the activity.
        TabCommonAdapter adapter = new TabCommonAdapter(getChildFragmentManager(), fragList);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both pages alive while either one is shown.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        pager.setPageMargin(ToolUtil.dp2px(getActivity(), 8));
        tabs.setViewPager(pager);
        setTitle("我要答题");
    }

}
