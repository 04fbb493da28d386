package com.study.teacher.fragment.rank;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.earn.teacher.R;
import com.study.library.adapter.TabCommonAdapter;
import com.study.library.model.RankType;
import com.study.library.tools.ToolUtil;
import com.study.teacher.fragment.main.RankFragment;
import com.pelbeza.commons.base.AndFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜: three RankFragment tabs that differ only by the RankType argument.
 */
public class RankContainerFragment extends AndFragment {

    /**
     * Only these three types are served by TeacherApi_1_2.rank, so RankFragment handles no other.
     */
    private static final RankType[] TYPES = new RankType[]{
            RankType.GOLD,
            RankType.CORRECT,
            RankType.WITHDRAWAL,
    };
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private List<TabCommonAdapter.FragmentHolder> fragList;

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
        // Rebuilt each time the view is created; the tab order follows TYPES.
        fragList = new ArrayList<TabCommonAdapter.FragmentHolder>();
        for (RankType type : TYPES) {
            // RankFragment reads the type with getInt and needs the bundle to be there.
            Bundle bundle = new Bundle();
            bundle.putInt(RankType.RANKTYPE, type.getId());
            // Each tab gets its own Bundle holding the type's id, and its title comes from the
            // type's name resource.
            fragList.add(new TabCommonAdapter.FragmentHolder(RankFragment.class, getString(type.getNameRes()), bundle));
        }

        // The child fragment manager ties the tab fragments to this fragment rather than to the
        // activity.
        TabCommonAdapter adapter = new TabCommonAdapter(getChildFragmentManager(), fragList);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of 2 keeps all three tabs in memory.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        // An 8 dp gap between pages, converted to pixels; for example, 16 px at a density of 2.
        pager.setPageMargin(ToolUtil.dp2px(getActivity(), 8));
        tabs.setViewPager(pager);
        setTitle("排行榜");
    }
}
