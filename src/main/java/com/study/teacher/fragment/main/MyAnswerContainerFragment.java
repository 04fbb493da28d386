/*
 * Shows three tabs, each holding a MyAnswerFragment that lists answers of one AnswerStatus. The
 * status is passed in the arguments bundle under ANSWEREDTYPE: UNPAID, REQUEST and PAID, in the
 * same order as the CONTENT titles. TabCommonAdapter builds the pages on the child fragment
 * manager, and the tab strip is bound to the pager.
 */
package com.study.teacher.fragment.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.earn.teacher.R;
import com.study.library.adapter.TabCommonAdapter;
import com.study.library.model.AnswerStatus;
import com.study.library.tools.ToolUtil;
import com.pelbeza.commons.base.AndFragment;

import java.util.ArrayList;
import java.util.List;

public class MyAnswerContainerFragment extends AndFragment {

    private TabCommonAdapter adapter;
    private List<TabCommonAdapter.FragmentHolder> fragList;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    public static int mPagerPosition = 0;
    public static int mPagerOffsetPixels;
    /**
     * Tab titles; index i labels the i-th holder added to fragList.
     */
    private static final String[] CONTENT = new String[]{
            "待评价",
            "申请仲裁",
            "已完成",
    };

    @Override
    protected int contentView() {
        return R.layout.fragment_my_answer_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefreshUI() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragList = new ArrayList<TabCommonAdapter.FragmentHolder>();

        // MyAnswerFragment reads this string back in onViewCreated and sends it as the status
        // filter of its request.
        Bundle bundle1 = new Bundle();
        bundle1.putString(AnswerStatus.ANSWEREDTYPE, AnswerStatus.UNPAID.toString());
        fragList.add(new TabCommonAdapter.FragmentHolder(MyAnswerFragment.class, CONTENT[0], bundle1));

        Bundle bundle2 = new Bundle();
        bundle2.putString(AnswerStatus.ANSWEREDTYPE, AnswerStatus.REQUEST.toString());
        fragList.add(new TabCommonAdapter.FragmentHolder(MyAnswerFragment.class, CONTENT[1], bundle2));


        Bundle bundle3 = new Bundle();
        bundle3.putString(AnswerStatus.ANSWEREDTYPE, AnswerStatus.PAID.toString());
        fragList.add(new TabCommonAdapter.FragmentHolder(MyAnswerFragment.class, CONTENT[2], bundle3));


        // Uses the child fragment manager so the three list pages belong to this container.
        adapter = new TabCommonAdapter(getChildFragmentManager(), fragList);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps all of them alive from any position; for example,
        // from page 0 it retains pages 1 and 2.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        pager.setPageMargin(ToolUtil.dp2px(getActivity(), 8));
        tabs.setViewPager(pager);
        setTitle("我的回答");
    }




}
