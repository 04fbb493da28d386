/*
 * Shows the posts of one circle, passed as JSON under
 * StudentCircleTypeListFragment.CIRCLE_TYPE_KEY. Pinned posts become header views of the list, and
 * ordinary posts load in pages through getListData using the lastWeight cursor. Both requests send
 * the logged-in teacher's id, or -1 when no one is logged in, with UserType.TEACHER and the circle
 * id. Because pinned headers shift list positions, onItemClick subtracts the header count. Opening
 * a post sets mSelectPost, and onActivityResult applies the returned like state to it.
 */
package com.study.teacher.fragment.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.StudentApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.fragment.BaseFragment;
import com.study.library.model.Circle;
import com.study.library.model.CircleSortType;
import com.study.library.model.Post;
import com.study.library.model.UserType;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.circle.CircleDetailActivity;
import com.study.teacher.viewholder.CircleHolder;
import com.pelbeza.commons.adapter.ModelAdapter;

import java.util.List;

import org.json.JSONObject;

public class StudentOneCircleFragment extends BaseFragment implements
		RefreshLoadMoreListView.RefreshLoadMoreListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private RefreshLoadMoreListView rlmLV;

	private ModelAdapter<Post> adapter;

	/**
	 * Paging cursor taken from the last post's weight; unlike StudentCircleOfOnePersonFragment, it
	 * starts at 0 here.
	 */
	private long lastWeight;

	private final int REFRESH_DATA = 0;

	private final int MORE_DATA = 1;

	private int REQUEST_CODE = 0;

	private Post mSelectPost;

	private Circle mCircle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onRefreshUI() {

	}

	@Override
	protected int contentView() {
		return R.layout.fragment_circle;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Intent intent = getActivity().getIntent();
		if (intent.hasExtra(StudentCircleTypeListFragment.CIRCLE_TYPE_KEY)) {
			String circleStr = intent
					.getStringExtra(StudentCircleTypeListFragment.CIRCLE_TYPE_KEY);
			mCircle = JSON.parseObject(circleStr, Circle.class);
		}

		// Without a circle the screen closes before any request, which lets getPostStick call
		// mCircle.getId() without a check.
		if (mCircle == null) {
			getActivity().finish();
			return;
		}

		adapter = new ModelAdapter<Post>(getActivity(), R.layout.item_circle,
				CircleHolder.class);

		adapter.addClickListener(R.id.photo_iv);
		adapter.addClickListener(R.id.avatar_iv);

		rlmLV = (RefreshLoadMoreListView) aq.id(R.id.rlm_lv).getView();
		rlmLV.setAdapter(adapter);
		rlmLV.setRefreshLoadMoreListener(this);
		rlmLV.setOnItemClickListener(this);

		lastWeight = 0;
		// Both calls are asynchronous, so the pinned headers appear whenever their response
		// arrives. onRefresh never calls getPostStick again, so headers are added once per
		// onActivityCreated.
		getPostStick();
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getListData(final int type) {
		// -1 is sent as the user id when no teacher is logged in.
		long userId = -1;
		if (UserModelManage.getInstance().isLogin()) {
			userId = UserModelManage.getInstance().getTeacher().getId();
		}
		// -1 is a fallback for a missing circle, although onActivityCreated already stops the
		// screen in that case.
		int circleId = -1;
		if (mCircle != null) {
			circleId = mCircle.getId();
		}
		StudentApi.getCirclePosts(aq, new ResultCallback() {

			@Override
			protected void onComplete(String url, JSONObject object) {
				super.onComplete(url, object);
				// Runs for every response, so the pull-to-refresh indicator always stops.
				rlmLV.onRefreshComplete();
			}

			@Override
			protected void onNetError(String url, AjaxStatus status) {
				super.onNetError(url, status);
				rlmLV.setFootViewText(R.string.network_error);
			}

			@Override
			protected void onResultSuccess(JSONObject json) {
				List<Post> posts = dataAsBeans(json, Post.class);
				if (posts == null) {
					return;
				}
				if (posts.size() >= 0) {
					if (type == REFRESH_DATA) {
						adapter.setItems(posts);
					} else {
						adapter.addItems(posts);
					}
					if (posts.size() > 0) {
						// An empty page leaves the cursor at its previous value.
						lastWeight = posts.get(posts.size() - 1).getWeight();
					}
					// A short page ends load-more; a page of exactly PAGESIZE posts keeps it on.
					rlmLV.setHasMore(posts.size() == TeacherStaticValues.PAGESIZE);
				} else {
					rlmLV.setHasMore(false);
				}
			}
		}, lastWeight, TeacherStaticValues.PAGESIZE, CircleSortType.NEW_PUBLISH, userId,
				UserType.TEACHER, circleId);
	}

	@Override
	public void onRefresh() {
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		rlmLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting to 0 before a REFRESH_DATA request makes the refreshed page replace the rows
		// from the first page.
		lastWeight = 0;
		getListData(REFRESH_DATA);
	}

	private void getPostStick() {
		long userId = -1;
		if (UserModelManage.getInstance().isLogin()) {
			userId = UserModelManage.getInstance().getTeacher().getId();
		}
		StudentApi.getPostStickList(aq, new ResultCallback() {

			@Override
			protected void onResultSuccess(JSONObject json) {
				List<Post> posts = dataAsBeans(json, Post.class);
				if (posts == null) {
					return;
				}
				// Each pinned post gets its own inflated header view; the title text is only set
				// when the title is not empty, so other headers keep the layout's default text.
				for (final Post post : posts) {
					View view = View.inflate(getActivity(),
							R.layout.item_post_stick, null);
					if (!TextUtils.isEmpty(post.getTitle())) {
						TextView titleTV = (TextView) view
								.findViewById(R.id.title_tv);
						titleTV.setText(post.getTitle());
					}
					ListView lv = rlmLV.getRefreshableView();
					lv.addHeaderView(view);
					
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									CircleDetailActivity.class);
							// A pinned post also becomes mSelectPost, so a like state returned
							// from the detail screen is written into this post object.
							mSelectPost = post;
							intent.putExtra(CircleDetailFragment.POST_KEY,
									JSON.toJSONString(mSelectPost));
							startActivityForResult(intent, REQUEST_CODE);
						}
					});
				}
			}
		}, userId, UserType.TEACHER, mCircle.getId());
	}

	@Override
	public void onMore() {
		getListData(MORE_DATA);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For example, with 2 header views a tap at position 5 maps to adapter item 3.
		int itemPosition = position
				- rlmLV.getRefreshableView().getHeaderViewsCount();

		// Blocks taps on the footer or past the last row, where itemPosition would be beyond the
		// adapter.
		if (adapter == null || adapter.getCount() <= itemPosition) {
			return;
		}

		Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
		mSelectPost = adapter.getItem(itemPosition);
		intent.putExtra(CircleDetailFragment.POST_KEY,
				JSON.toJSONString(mSelectPost));
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK
				&& mSelectPost != null) {
			// Falls back to the current state when the extra is missing, so no change is applied.
			boolean isPraise = data.getBooleanExtra(
					"isPraise", mSelectPost.getIsZan());
			// The total moves by one in the liked direction; for example, 3 likes becomes 2 when
			// the post is no longer liked.
			if (mSelectPost.getIsZan() != isPraise) {
				int totalZans = mSelectPost.getTotalZans();
				if (isPraise) {
					mSelectPost.setTotalZans(++totalZans);
				} else {
					mSelectPost.setTotalZans(--totalZans);
				}
				mSelectPost.setIsZan(isPraise);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
