/*
 * Lists every circle from one request, with no paging. Refresh reloads the whole list, and
 * load-more does nothing. Tapping a circle opens StudentOneCircleActivity and passes the circle as
 * JSON under CIRCLE_TYPE_KEY, the key StudentOneCircleFragment reads back.
 */
package com.study.teacher.fragment.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.StudentApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.fragment.BaseFragment;
import com.study.library.model.Circle;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.library.viewholder.CircleTypeHolder;
import com.study.teacher.ui.circle.StudentOneCircleActivity;
import com.pelbeza.commons.adapter.ModelAdapter;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class StudentCircleTypeListFragment extends BaseFragment implements
		RefreshLoadMoreListView.RefreshLoadMoreListener, AdapterView.OnItemClickListener {

	private RefreshLoadMoreListView rlmLV;
	
	private ModelAdapter<Circle> adapter;
	
	
	
	/**
	 * Intent extra key shared with StudentOneCircleFragment, which parses the circle stored under
	 * it.
	 */
	public final static String CIRCLE_TYPE_KEY = "circle_type_key";

	@Override
	protected int contentView() {
		return R.layout.fragment_list_common;
	}

	@Override
	public void onRefreshUI() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ModelAdapter<Circle>(getActivity(),
				R.layout.item_circle_type, CircleTypeHolder.class);
		rlmLV = (RefreshLoadMoreListView) aq.id(R.id.rlm_lv).getView();
		rlmLV.setAdapter(adapter);
		rlmLV.setRefreshLoadMoreListener(this);
		rlmLV.setOnItemClickListener(this);
		// The first load starts here; later loads only come from pull-to-refresh through
		// onRefresh.
		getListData();
	}
private void getListData(){
    StudentApi.getStudentCircleList(aq,new ResultCallback() {
        @Override
        protected void onComplete(String url, JSONObject object) {
            super.onComplete(url, object);
            // Called after every response, so the refresh indicator stops whether the request
            // succeeded or failed.
            rlmLV.onRefreshComplete();
        }

        @Override
        protected void onNetError(String url, AjaxStatus status) {
            super.onNetError(url, status);
            rlmLV.setFootViewText(R.string.network_error);
        }

        @Override
        protected void onResultSuccess(JSONObject json) {

            List<Circle> items = dataAsBeans(json, Circle.class);
            if (items == null) {
                return;
            }

            //不显示id为2的圈子
            Iterator<Circle> it = items.iterator();
            while (it.hasNext()) {
                Circle circle = it.next();
                // Only the first circle whose id equals 2 is removed. The loop breaks right after
                // the removal, so the iterator is never advanced on the changed list.
                if (circle.getId() == 2) {
                    items.remove(circle);
                    break;
                }
            }

            adapter.setItems(items);
            // The whole list comes in one response, so load-more is turned off and the footer is
            // hidden.
            rlmLV.setHasMore(false);
            rlmLV.setFooterViewVisible(View.GONE);

        }
    });
}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header views count as list positions, so they are subtracted before the adapter bounds
		// check and lookup.
		int itemPosition = position - rlmLV.getRefreshableView().getHeaderViewsCount();
		if(adapter != null && adapter.getCount() > itemPosition){
			Intent intent = new Intent(getActivity(),StudentOneCircleActivity.class);
			intent.putExtra(CIRCLE_TYPE_KEY, JSON.toJSONString(adapter.getItem(itemPosition)));
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		getListData();
	}

	@Override
	public void onMore() {}

}
