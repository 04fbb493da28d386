/*
 * Shows a ranking of teachers for one RankType, taken from the fragment arguments or GOLD by
 * default. Each refresh loads the whole ranking in a single request, numbers the entries by list
 * position and turns off load-more, so onMore has nothing to do. An inline view holder draws each
 * row, picking which rank figure to show from rankType. Tapping a row opens the teacher's page
 * with the teacher passed as a JSON string.
 */
package com.study.teacher.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi_1_2;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.Rank;
import com.study.library.model.RankType;
import com.study.library.model.RankUser;
import com.study.library.model.Teacher;
import com.study.library.tools.LogTool;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.ui.personalcenter.OtherTeacherMainActivity;
import com.pelbeza.commons.adapter.ModelAdapter;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.base.AndAdapter;
import com.pelbeza.commons.base.AndFragment;

import java.util.List;

import org.json.JSONObject;

public class RankFragment extends AndFragment implements RefreshLoadMoreListView.RefreshLoadMoreListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    @Override
    protected int contentView() {
        return R.layout.fragment_rank;
    }

    @Override
    public void onRefreshUI() {

    }

    private RefreshLoadMoreListView rlmLV;
    private ModelAdapter<RankUser> adapter;
    /**
     * Used when the arguments lack the RankType key; it decides both the request and which rank
     * figure each row shows.
     */
    private RankType rankType = RankType.GOLD;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with an arguments Bundle, since containsKey is called on it
        // without a null check.
        Bundle bundle = getArguments();
        if (bundle.containsKey(RankType.RANKTYPE)) {
            rankType = RankType.getRankType(bundle.getInt(RankType.RANKTYPE)) ;
        }
        // Keeps no per-row state: everything it shows comes from the item and AndQuery passed to
        // update.
        AndAdapter.ViewHolder<RankUser> vh =  new  AndAdapter.ViewHolder<RankUser>() {

            @Override
            public void update(RankUser item, AndQuery aq) {
                if (item != null) {
                    Teacher teacher = item.getTeacher();
                    if (teacher != null) {
                        if (!TextUtils.isEmpty(teacher.getAvatar())) {
                            // The AndQuery flags turn on memory and file caching. The avatar field
                            // is only checked for emptiness, while the small avatar URL is the one
                            // loaded.
                            aq.id(R.id.avatar_iv).image(teacher.getSmallAvatar(), true, true);
                        } else {
                            aq.id(R.id.avatar_iv).clear();
                        }
                        aq.id(R.id.name_tv).text("" + teacher.getName());
                        if (!TextUtils.isEmpty(teacher.getDescription())) {
                            aq.id(R.id.describe_tv).text(teacher.getDescription());
                        } else {
                            aq.id(R.id.describe_tv).text(R.string.teacher_describe);
                        }
                        // For certified teachers the tag view is shown and gets the identity
                        // string as its text.
                        if (teacher.isCertificate()) {
                            aq.id(R.id.certificate_tag_img).visible();
                            aq.id(R.id.certificate_tag_img).text(teacher.getIdentityString());
                        } else {
                            aq.id(R.id.certificate_tag_img).gone();
                        }
                        Rank rank = item.getRank();
                        if (rank != null) {
                            // GOLD shows the gold amount and CORRECT the correct-answer count;
                            // WITHDRAWAL shows the money amount, with a unit suffix on gold and
                            // money. The rank title is set to match.
                            switch (rankType) {
                                case GOLD:
                                    aq.id(R.id.rank_title_tv).text("财富:");
                                    aq.id(R.id.rank_name_tv).text(rank.getGold() + "学币");
                                    break;
                                case CORRECT:
                                    aq.id(R.id.rank_title_tv).text("正解数:");
                                    aq.id(R.id.rank_name_tv).text(rank.getCorrects() + "");
                                    break;
                                case WITHDRAWAL:
                                    aq.id(R.id.rank_title_tv).text("提现金额:");
                                    aq.id(R.id.rank_name_tv).text(rank.getMoney() + "元");
                                    break;
                            }
                            // The number shown is the one getListData assigned from the entry's
                            // position, not a value read from the response.
                            aq.id(R.id.rankNum_tv).text(teacher.getRank() + "");
                        }
                    }
                }
            }
        };
        // No holder class is given because createViewHolder is overridden to return vh for every
        // row.
        adapter = new ModelAdapter<RankUser>(getActivity(), R.layout.item_rank, null) {

            @Override
            protected AndAdapter.IViewHolder<RankUser> createViewHolder() {
                return vh;
            }
        };
        rlmLV = (RefreshLoadMoreListView) view.findViewById(R.id.rlm_lv);
        rlmLV.setAdapter(adapter);
        rlmLV.setRefreshLoadMoreListener(this);
        initListener();
        // The first load goes through onRefresh, so it also sets the last-updated label.
        onRefresh();
    }

    private void initListener() {
        rlmLV.setOnItemClickListener(this);
    }

    /**
     * Loads the ranking list; positions are numbered from 1.
     */
    private void getListData() {
        TeacherApi_1_2.rank(aq, rankType,  new ResultCallback() {
            
            @Override
            protected void onComplete(String url, JSONObject object) {
                super.onComplete(url, object);
                rlmLV.onRefreshComplete();
                // The whole ranking arrives in one response, so load-more is switched off after
                // every request, including failed ones.
                rlmLV.setHasMore(false);
            }

            @Override
            protected void onNetError(String url, AjaxStatus status) {
                super.onNetError(url, status);
                rlmLV.setFootViewText(R.string.network_error);
            }

            @Override
            protected void onResultSuccess(JSONObject json) {
                try {
                    // A null result throws at size() and falls into the catch, which only logs the
                    // message and leaves the adapter unchanged.
                    List<RankUser> rankUsers = dataAsBeans(json, RankUser.class);
                    if (rankUsers.size() > 0) {
                        for (int i = 0; i < rankUsers.size(); i++) {
                            // An entry without a teacher is kept, unranked, as the row code expects.
                            if (rankUsers.get(i).getTeacher() != null) {
                                // Ranks follow the list index, so entries 1, 2 and 3 are numbered
                                // 1, 2 and 3 even when entry 2 has no teacher.
                                rankUsers.get(i).getTeacher().setRank(i + 1);
                            }

                        }
                    }
                    adapter.setItems(rankUsers);
                } catch (Exception e) {
                    LogTool.log(e.getMessage());
                }
            }
            
        });
    }

    @Override
    public void onRefresh() {
        String label = DateUtils.formatDateTime(getActivity()
                .getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        rlmLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        getListData();
    }

    @Override
    public void onMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views count toward position: with one header, tapping position 1 opens adapter
        // item 0.
        position = position - rlmLV.getRefreshableView().getHeaderViewsCount();
        if (position >= 0 && position < adapter.getCount()) {
            Intent intent = new Intent(getActivity(), OtherTeacherMainActivity.class);
            // An entry without a teacher still opens the activity, only without the
            // "intent_teacher" extra.
            if(adapter.getItem(position).getTeacher()!=null){
                intent.putExtra("intent_teacher", JSON.toJSONString(adapter.getItem(position).getTeacher()));
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
