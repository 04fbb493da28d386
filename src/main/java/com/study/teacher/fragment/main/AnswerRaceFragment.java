/*
 * Shows a paged, pull-to-refresh list of questions for teachers to answer, filtered by the grade
 * and subject saved in CommonModelManageLibrary, with an optional single-image ad header. Every
 * fetch goes through getQuestionData, which sends the saved grade, subject, the lastWeight cursor
 * and the page size; a refresh or filter change resets lastWeight to Long.MAX_VALUE and replaces
 * the list, while loading more appends and moves the cursor to the last item's weight. Tapping a
 * row opens ResponderActivity, and both filter buttons open one shared dialog that saves the
 * choice and reloads.
 */
package com.study.teacher.fragment.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.animation.FixedSpeedScroller;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.GradeAndSubjectDialog;
import com.study.library.model.Grade;
import com.study.library.model.Question;
import com.study.library.model.Subject;
import com.study.library.modelmanage.CommonModelManageLibrary;
import com.study.library.tools.SharedPreferencesUtil;
import com.study.library.tools.ToolUtil;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.library.view.RoundedImageView;
import com.study.library.view.ViewPagerInScroll;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.utils.ToolUtilTeacher;
import com.study.teacher.viewholder.QuestionHolder;
import com.pelbeza.commons.adapter.ModelAdapter;
import com.pelbeza.commons.base.AndFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我要答题页面
 * 
 */
public class AnswerRaceFragment extends AndFragment implements RefreshLoadMoreListView.RefreshLoadMoreListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Preference key read by getGold; when absent the tip dialog is shown.
	 */
	private static final String SHALL_TIP = "shall_tip";

	private ViewPagerInScroll mAdsPager;

	private CirclePageIndicator mAdsIndicator;

	private List<ImageView> imagesList;

	private View mHeaderAdsView;

	private ViewPagerAdapter mAdsPagerAdapter;
	
	private RefreshLoadMoreListView rlmLV;

	private ModelAdapter<Question> adapter;

	/**
	 * Request modes for getQuestionData: REFRESH_DATA and FILTER_DATA replace the adapter items,
	 * MORE_DATA appends them.
	 */
	private static final int REFRESH_DATA = 0;

	private static final int FILTER_DATA = 1;

	private static final int MORE_DATA = 2;

	private List<Question> questions;

	/**
	 * Paging cursor sent with each request: Long.MAX_VALUE starts from the top, otherwise it holds
	 * the weight of the last question received.
	 */
	private Long lastWeight;

	private Button gradeButton;

	private Button subjectButton;

	private GradeAndSubjectDialog gradeSelectedDialog;

	@Override
	protected int contentView() {
		return R.layout.fragment_main_right;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 1.构造一个Adapter
		adapter = new ModelAdapter<Question>(getActivity(), R.layout.listitem_main, QuestionHolder.class);
		// Clicks on the avatar and photo views inside each row are registered with the adapter,
		// separately from the whole-row click handled in onItemClick.
		adapter.addClickListener(R.id.avatar_iv);
		adapter.addClickListener(R.id.photo_tv);

		// 2.定义mListView并注册点击事件
		rlmLV = (RefreshLoadMoreListView) view.findViewById(R.id.rlm_lv);
		rlmLV.setOnItemClickListener(this);

		gradeButton = aq.id(R.id.grade_select).getButton();
		gradeButton.setOnClickListener(this);
		subjectButton = aq.id(R.id.subject_select).getButton();
		subjectButton.setOnClickListener(this);

		String gradeName = getString(CommonModelManageLibrary.getInstance().getGrade(getActivity()).getNameRes());
		String subjectName = getString(CommonModelManageLibrary.getInstance().getSubject(getActivity()).getNameRes());
		// The saved selection is shown by its name, except the all-inclusive option, which gets a
		// longer label naming grade or subject.
		if ("全部".equals(gradeName)) {
			gradeButton.setText("全部年级");
		} else {
			gradeButton.setText(gradeName);
		}
		if ("全部".equals(subjectName)) {
			subjectButton.setText("全部科目");
		} else {
			subjectButton.setText(subjectName);
		}

		setTitle("我要答题");

		// 3.对应的headview
		mHeaderAdsView = View.inflate(getActivity(), R.layout.layout_list_header_ads, null);
		// 重新设置广告轮播图的宽高
		int screenWidth = ToolUtil.getScreenWidth(getActivity()) - ToolUtil.dp2px(getActivity(), 10) * 2;
		// Header height keeps a 110:720 ratio to the usable width (screen width minus 10dp on each
		// side) plus 5dp; on a 1080 px screen at density 3 the width is 1020, giving 1020*110/720
		// = 155 plus 15 = 170 px.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenWidth * 110 / 720 + ToolUtil.dp2px(getActivity(), 5));
		mHeaderAdsView.setLayoutParams(lp);
		// 获取到广告轮播组件
		mAdsPager = (ViewPagerInScroll) mHeaderAdsView.findViewById(R.id.pager_ad);
		mAdsPager.setDisallowInterceptTouchEventView((ViewGroup) mAdsPager.getParent());
		mAdsIndicator = (CirclePageIndicator) mHeaderAdsView.findViewById(R.id.indicator_dot);

		// 设置ViewPager的scroller
		try {
			// Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller with a
			// decelerating interpolator; if the field cannot be found or set, the exception is
			// printed and the default scroller stays.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mAdsPager.getContext(), new DecelerateInterpolator());
			mField.set(mAdsPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置ViewPager的scroller
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mAdsPager.getContext(), new DecelerateInterpolator());
			mField.set(mAdsPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only one ad image is built; tapping it calls ToolUtilTeacher.updateToThumb.
		imagesList = new ArrayList<ImageView>();
		RoundedImageView adImageView = new RoundedImageView(getActivity());
		adImageView.setHasPressDownShade(true);
		adImageView.setBackgroundResource(R.drawable.ad1);
		adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		adImageView.setRoundBackground(true);
		imagesList.add(adImageView);

		adImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolUtilTeacher.updateToThumb(getActivity());
			}
		});
		mAdsPagerAdapter = new ViewPagerAdapter(imagesList);
		mAdsPager.setAdapter(mAdsPagerAdapter);

		mAdsIndicator.setViewPager(mAdsPager);

		// The header is added only when ads are enabled, so list positions are offset by it only
		// in that case; onItemClick subtracts the header count to undo this.
		if (ToolUtilTeacher.isAdOpen(getActivity())) { // 广告开启
			rlmLV.getRefreshableView().addHeaderView(mHeaderAdsView);
		}
		rlmLV.setAdapter(adapter);
		rlmLV.setRefreshLoadMoreListener(this);
		// The first load starts from the top of the list.
		lastWeight = Long.MAX_VALUE;
		getQuestionData(REFRESH_DATA);
	}

	private void getQuestionData(final int type) {
		TeacherApi.getReadyQuestions(aq, new ResultCallback() {
			@Override
			protected void onComplete(String url, JSONObject json) {
				super.onComplete(url, json);
				// Clears the pull-to-refresh indicator when the request completes.
				rlmLV.onRefreshComplete();
			}

			@Override
			protected void onNetError(String url, AjaxStatus status) {
				super.onNetError(url, status);
				rlmLV.setFootViewText(R.string.network_error);
			}

			@Override
			protected void onResultSuccess(JSONObject json) {
				// A null list leaves the adapter, cursor and has-more flag unchanged. The cursor
				// moves only for a non-empty page, and more pages are expected only when exactly
				// PAGESIZE items came back; a shorter page ends paging.
				questions = dataAsBeans(json, Question.class);
				if (null != questions) {
					switch (type) {
					case REFRESH_DATA:
						adapter.setItems(questions);
						break;
					case FILTER_DATA:
						adapter.setItems(questions);
						break;
					case MORE_DATA:
						adapter.addItems(questions);
						break;
					}
					if (questions.size() > 0) {
						lastWeight = questions.get(questions.size() - 1).getWeight();
					}
					rlmLV.setHasMore(questions.size() == TeacherStaticValues.PAGESIZE);
				}
			}
		}, CommonModelManageLibrary.getInstance().getGrade(getActivity()), CommonModelManageLibrary.getInstance().getSubject(getActivity()), lastWeight,
				TeacherStaticValues.PAGESIZE);
	}

	@Override
	public void onRefresh() {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		rlmLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A manual refresh restarts paging from the top and replaces the items.
		lastWeight = Long.MAX_VALUE;
		getQuestionData(REFRESH_DATA);
	}

	@Override
	public void onMore() {
		// Fetches the next page using the current lastWeight cursor.
		getQuestionData(MORE_DATA);
		rlmLV.setHasMore(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include header views, so with the ad header present position 1 maps to item 0;
		// the bounds check ignores the header itself (i = -1) and any row past the last item.
		int i = position - rlmLV.getRefreshableView().getHeaderViewsCount();
		if (i >= 0 && adapter != null && i < adapter.getCount()) {
			Intent intent = new Intent(getActivity(), ResponderActivity.class);
			intent.putExtra("questionid", adapter.getItem(i).getId());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grade_select:
		case R.id.subject_select:
			// Created once and reused for both buttons; its callback saves the chosen grade and
			// subject so later fetches use them, then resets the cursor and reloads in FILTER_DATA
			// mode.
			if (gradeSelectedDialog == null) {
				gradeSelectedDialog = new GradeAndSubjectDialog(getActivity(), "选择年级和科目", true) {
					@Override
					public void getValue(Grade grade, Subject subject) {
						dismiss();
						String gradeName = getString(grade.getNameRes());
						String subjectName = getString(subject.getNameRes());
						if ("全部".equals(gradeName)) {
							gradeButton.setText("全部年级");
						} else {
							gradeButton.setText(gradeName);
						}
						if ("全部".equals(subjectName)) {
							subjectButton.setText("全部科目");
						} else {
							subjectButton.setText(subjectName);
						}
						CommonModelManageLibrary.getInstance().saveGrade(grade, getActivity());
						CommonModelManageLibrary.getInstance().saveSubject(subject, getActivity());
						lastWeight = Long.MAX_VALUE;
						getQuestionData(FILTER_DATA);
					}
				};
			}
			gradeSelectedDialog.show();
			break;
		}
	}

	/**
	 * Serves the fixed list of ad image views as pages.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private List<ImageView> images;

		public ViewPagerAdapter(List<ImageView> imagesList) {
			this.images = imagesList;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView(images.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// A view can have only one parent, so the image is detached from any earlier container
			// before being added here.
			if (images.get(position).getParent() != null) {
				((ViewGroup) images.get(position).getParent()).removeView(images.get(position));
			}
			view.addView(images.get(position));
			return images.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild its pages whenever its data set changes.
			return POSITION_NONE;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefreshUI() {
	}

	/** 应用推广领学币功能 */
	protected void getGold() {
		// Logged-out users are sent to the login screen. For logged-in users the tip dialog
		// appears until its negative button is chosen, which stores false under SHALL_TIP; both
		// buttons then go on to showAd.
		if (UserModelManage.getInstance().isLogin()) {
			// 是否还需展示提示
			boolean shallTip = SharedPreferencesUtil.getInstance(getActivity()).getBoolean(SHALL_TIP, true);
			if (shallTip) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("温馨提示").setMessage("下载应用无需注册、无需试玩即可获得学币，首次打开后可立即卸载（可忽略页面上注册、试玩等各种要求）").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								showAd();
							}
						}).setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								showAd();
								SharedPreferencesUtil.getInstance(getActivity()).saveBoolean(SHALL_TIP, false);
							}
						});
				builder.create().show();
			} else {
				showAd();
			}
		} else {
			startActivityClass(LoginActivity.class);
		}
	}

	private void showAd() {
	}
}
