/*
 * Shows a paged list of posts written by one student, passed as JSON in the host activity's intent
 * under "intent_student". onActivityCreated parses that student and wires the adapter and list,
 * then starts a refresh. getListData fetches one page using the lastWeight cursor: a refresh
 * resets the cursor and replaces the rows, while load-more appends rows and moves the cursor to
 * the last post's weight. Tapping a row opens CircleDetailActivity for a result, and
 * onActivityResult copies the returned like state back into the selected post.
 */
package com.study.teacher.fragment.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.StudentApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.fragment.BaseFragment;
import com.study.library.model.Post;
import com.study.library.model.Student;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.ui.circle.CircleDetailActivity;
import com.study.teacher.viewholder.CircleHolder;
import com.pelbeza.commons.adapter.ModelAdapter;

import java.util.List;

import org.json.JSONObject;

public class StudentCircleOfOnePersonFragment extends BaseFragment
		implements RefreshLoadMoreListView.RefreshLoadMoreListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static String STUDENT_ID = "student_id";

	private RefreshLoadMoreListView rlmLV;

	private ModelAdapter<Post> adapter;

	/**
	 * Paging cursor sent with every request and taken from the weight of the last post received;
	 * Long.MAX_VALUE is the value used for a first-page request.
	 */
	private Long lastWeight;

	/**
	 * REFRESH_DATA and MORE_DATA are passed to getListData to choose between replacing and
	 * appending the adapter's rows.
	 */
	private final int REFRESH_DATA = 0;

	private final int MORE_DATA = 1;

	/**
	 * Matched in onActivityResult so only results from the detail screen opened here are handled.
	 */
	private int REQUEST_CODE = 0;
	
	/**
	 * Post last opened in the detail screen; onActivityResult writes the returned like state into
	 * this object and then redraws the adapter.
	 */
	private Post mSelectPost;
	
	private Student student;
	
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
		// student is only set when the extra exists, so a missing extra leaves it null and ends
		// the screen below, before getListData can call student.getId().
		if (intent.hasExtra("intent_student")) {
			String studentStr = intent
					.getStringExtra("intent_student");
			student = JSON.parseObject(studentStr, Student.class);
			setTitle(student.getName() + "的帖子");
		}
		if(student == null){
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

		// onRefresh also resets the cursor, so this assignment only sets a defined start value
		// before the first request.
		lastWeight = Long.MAX_VALUE;
		onRefresh();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getListData(final int type) {
		StudentApi.getCirclePostsOfStudent(aq, new ResultCallback() {

			@Override
			protected void onComplete(String url, JSONObject object) {
				super.onComplete(url, object);
				// Runs after every response, so the pull-to-refresh indicator stops on both
				// success and error.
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
				// A body that cannot be turned into posts leaves the current rows and cursor
				// unchanged.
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
						// The cursor only moves when the page has posts, so an empty page keeps
						// the previous cursor for the next load-more.
						lastWeight = posts.get(posts.size() - 1).getWeight();
					}
					// Only a full page enables further loading; if PAGESIZE were 10 and 7 posts
					// arrived, setHasMore(false) ends paging.
					rlmLV.setHasMore(posts.size()==TeacherStaticValues.PAGESIZE);
				} else {
					rlmLV.setHasMore(false);
				}
			}
		}, lastWeight, TeacherStaticValues.PAGESIZE,student.getId());
	}

	@Override
	public void onRefresh() {
		// Builds the "last updated" text from the current time, with date and time shown in
		// abbreviated form.
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		rlmLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		lastWeight = Long.MAX_VALUE;
		getListData(REFRESH_DATA);
	}

	@Override
	public void onMore() {
		getListData(MORE_DATA);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(adapter == null || adapter.getCount() < position){
			return ;
		}
		Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
		// The list position also counts header views, so the header count is subtracted to get the
		// adapter index.
		mSelectPost = adapter.getItem(position-rlmLV.getRefreshableView().getHeaderViewsCount());
		intent.putExtra(CircleDetailFragment.POST_KEY, JSON.toJSONString(mSelectPost));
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
			// The old state is the default for the extra, so a result without "isPraise" leaves
			// the post unchanged.
			boolean wasPraised = mSelectPost.getIsZan();
			boolean isPraise = data.getBooleanExtra("isPraise", wasPraised );
			// The like count changes by exactly one; for example, 5 likes with wasPraised false
			// and isPraise true becomes 6.
			if(wasPraised != isPraise){
				int totalZans = mSelectPost.getTotalZans();
				if(isPraise){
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
