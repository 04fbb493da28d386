/*
 * Shows one post, taken as JSON from the hosting activity's intent, as a list header with its
 * comments paged below it, and lets a logged-in teacher like the post or add a comment, optionally
 * as a reply to one. onActivityCreated builds the list and header, then calls onRefresh. onRefresh
 * resets the paging cursor createdTime, reloads the first page through getListData and re-fetches
 * the post through getPostDetail to repaint the header. onMore appends further pages from the
 * cursor. Tapping a comment row goes through commentEdit to set the reply target. onPostClick
 * builds the pending comment, and postReal sends it and puts the server's copy at the top of the
 * list.
 */
package com.study.teacher.fragment.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.StudentApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.emoticons.EmoticonsBaseFragment;
import com.study.library.model.CircleComment;
import com.study.library.model.Post;
import com.study.library.model.UserType;
import com.study.library.tools.EditImageUtil;
import com.study.library.tools.TimeConversion;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.imagehandle.ImageEditActivity;
import com.study.teacher.ui.personalcenter.OtherStudentMainActivity;
import com.study.teacher.viewholder.CircleCommentHolder;
import com.pelbeza.commons.adapter.ModelAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailFragment extends EmoticonsBaseFragment implements RefreshLoadMoreListView.RefreshLoadMoreListener, AdapterView.OnItemClickListener{
	/**
	 * Intent extra key whose value is the post serialized as JSON; onActivityCreated parses it
	 * into mPost.
	 */
	public static final String POST_KEY = "postKey";
	private View mHeadView;
	private RefreshLoadMoreListView rlmLV;
	private ModelAdapter<CircleComment> adapter;
	/**
	 * Paging cursor passed to getCircleComments: 0 after onRefresh, then the createdTime of the
	 * last comment in the most recent non-empty page.
	 */
	private long createdTime = 0;
	private Post mPost;
	/**
	 * Set by commentEdit; postReal sends its user type and user id with the new comment. It is
	 * cleared after a successful post, or by onPostClick when the text lacks the reply prefix.
	 */
	private CircleComment mCircleCommentReply; //回复
	/**
	 * Built by onPostClick, and postReal reads its title as the comment text; cleared after a
	 * successful post.
	 */
	private CircleComment mLastCircleComment; //当前编辑对象

	/**
	 * Action codes for getListData: REFRESH_DATA replaces the adapter items and MORE_DATA appends
	 * to them.
	 */
	private final int REFRESH_DATA = 0;
	private final int MORE_DATA = 1;
	

	
	@Override
	protected int contentView() {
		return R.layout.fragment_circle_detail;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewGroup root = (ViewGroup) aq.id(R.id.container_rl).getView();
		ViewGroup emoticonsCover = (ViewGroup) aq.id(R.id.footer_for_emoticons).getView();
		ViewGroup footer = (ViewGroup) aq.id(R.id.comment_footer_container).getView();

		initCommonEmoticons(root, footer, emoticonsCover);

		// mPost must be set here, before onRefresh, because getListData and getPostDetail both
		// read mPost.getId().
		String postStr = getActivity().getIntent().getStringExtra(POST_KEY);
		mPost = JSON.parseObject(postStr,Post.class);
		rlmLV = (RefreshLoadMoreListView) aq.id(R.id.rlm_lv).getView();
		rlmLV.setFooterViewColor(getResources().getColor(
				R.color.additional_question_bg));

		mHeadView = getActivity().getLayoutInflater().inflate(
				R.layout.circle_detail_head, null);
		mHeadView.findViewById(R.id.container_ll).setBackgroundColor(getResources().getColor(R.color.white));
		ListView lv = rlmLV.getRefreshableView();
		// The header takes list positions, so onItemClick and commentEdit offset row indexes by
		// getHeaderViewsCount().
		lv.addHeaderView(mHeadView);
		adapter = new ModelAdapter<CircleComment>(getActivity(),
				R.layout.item_circle_comment, CircleCommentHolder.class);
		adapter.addClickListener(R.id.avatar_iv);
		adapter.addClickListener(R.id.comment_tv);
		adapter.addClickListener(R.id.photo_iv);

		rlmLV.setAdapter(adapter);
		rlmLV.setRefreshLoadMoreListener(this);
		rlmLV.setOnItemClickListener(this);

		/** first refresh */
		onRefresh();

		// The header is filled at once from the intent's copy of the post; the getPostDetail
		// request started by onRefresh repaints it when the server copy arrives.
		initHeadViewData(mPost);
		initListener();
	}

	private void initListener() {
		// Every touch on the list calls closeKeyboard, and its return value decides whether the
		// touch is consumed.
		rlmLV.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return closeKeyboard();
			}
		});

	    aq.id(mHeadView).id(R.id.photo_iv).clicked(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				// Passes both the small and the full picture URL of the post to the zoom dialog.
				new ScaleImageDialog(getActivity()).show(mPost.getSmallPicUrl(),mPost.getPicUrl(),aq);
		    }
		});

	    aq.id(mHeadView).id(R.id.user_rl).clicked(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				// Posts without a student open nothing; otherwise the student is passed on as JSON
				// under "intent_student".
				if (mPost!=null && mPost.getStudent() != null) {
					Intent mIntent = new Intent(getActivity(), OtherStudentMainActivity.class);
					mIntent.putExtra("intent_student",JSON.toJSONString(mPost.getStudent()));
					startActivity(mIntent);
				}
		    }
		});

	    aq.id(mHeadView).id(R.id.praise_tv).clicked(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Logged-out users are sent to login. Otherwise the icon flips at once from the
		    	// current isZan value, before the request returns.
		    	if (!UserModelManage.getInstance().isLogin()) {
					startActivityClass(LoginActivity.class);
				}else {
					if (mPost.getIsZan()) {
						aq.id(R.id.praise_tv).getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise, 0, 0, 0);
					}else{
						aq.id(R.id.praise_tv).getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pressed, 0, 0, 0);
					}
					
					StudentApi.praisePost(aq, new ResultCallback() {
						@Override
						protected void onResultSuccess(JSONObject json) {
							try {
								showToastLong(json.getString("data"));
							} catch (JSONException e) {
							}
							// On success the liked flag toggles and is handed back to the calling
							// activity as "isPraise". The count is parsed from the displayed text
							// and moved by one, e.g. "5" becomes "6" when the post is now liked.
							mPost.setIsZan(!mPost.getIsZan());
							Intent intent = getActivity().getIntent();
							intent.putExtra("isPraise", mPost.getIsZan());
							getActivity().setResult(Activity.RESULT_OK, intent);
							if (!mPost.getIsZan()) {
								int num = Integer.parseInt(aq.id(R.id.praise_tv).getText().toString())-1;
								aq.id(R.id.praise_tv).text(""+num);
							}else{
								int num = Integer.parseInt(aq.id(R.id.praise_tv).getText().toString())+1;
								aq.id(R.id.praise_tv).text(""+num);
							}
						}
						@Override
						protected void onResultFailed(JSONObject json) {
							showToastLong(getMsgFromData(json));
							if (!mPost.getIsZan()) {
								aq.id(R.id.praise_tv).getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise, 0, 0, 0);
								int num = Integer.parseInt(aq.id(R.id.praise_tv).getText().toString())-1;
								aq.id(R.id.praise_tv).text(""+num);
							}else{
								aq.id(R.id.praise_tv).getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pressed, 0, 0, 0);
								int num = Integer.parseInt(aq.id(R.id.praise_tv).getText().toString())+1;
								aq.id(R.id.praise_tv).text(""+num);
							}
						}
					}, UserModelManage.getInstance().getTeacher().getId(), UserType.TEACHER, UserModelManage.getInstance().getTeacher().getPassword(), mPost.getId());
				}
		    }
		});

	}

	/**
	 * Fills the header from the given post. Student name, avatar and level appear only when a
	 * student is attached. The title is hidden when empty. The photo is hidden when there is no
	 * full picture URL, and otherwise shows the small one. The like and comment totals become
	 * plain text, and the like icon follows isZan.
	 */
	private void initHeadViewData(Post item) {
		if (item.getStudent()!=null) {
			aq.id(R.id.user_name_tv).text(item.getStudent().getName()); //发帖人姓名
			aq.id(R.id.avatar_iv).image(item.getStudent().getSmallAvatar(),true,true);
			aq.id(R.id.level_tv).text(item.getStudent().getLevelName(aq.getContext())+" Lv"+item.getStudent().getLevel()); //发帖人等级
		}
		
		if (TextUtils.isEmpty(item.getTitle())) {
			aq.id(R.id.title).gone();
		}else {
			aq.id(R.id.title).text(item.getTitle()); //发帖内容
		}
		
		
		if (!TextUtils.isEmpty(item.getPicUrl())) {
			aq.id(R.id.photo_iv).image(item.getSmallPicUrl(),true,true);
		}else {
			aq.id(R.id.photo_iv).gone();
		}
		aq.id(R.id.time_tv).text(TimeConversion.TimeToNowListShow(item.getCreatedTime())); //发帖时间
		aq.id(R.id.praise_tv).text(""+item.getTotalZans()); //点赞
		aq.id(R.id.comments_tv).text(""+item.getTotalComments()); //评论总数

		
		if(item.getIsZan() ){
			aq.id(R.id.praise_tv).getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pressed, 0, 0, 0);
		}else{
			aq.id(R.id.praise_tv).getTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise,0,0, 0);
		}	
		
	}

	/**
	 * Requests PAGESIZE comments after createdTime. Each returned comment is marked as host when
	 * its student equals the post's student. onComplete ends the refresh indicator in every case,
	 * and a network error shows a message in the list footer.
	 */
	private void getListData(int actionType) {
		StudentApi.getCircleComments(aq, new ResultCallback() {
			@Override
			protected void onComplete(String url, JSONObject object) {
				super.onComplete(url, object);
				rlmLV.onRefreshComplete();
			}

			@Override
			protected void onNetError(String url, AjaxStatus status) {
				super.onNetError(url, status);
				rlmLV.setFootViewText(R.string.network_error);
			}

			@Override
			protected void onResultSuccess(JSONObject json) {
				List<CircleComment> comments = dataAsBeans(json,
						CircleComment.class);
				
				if (comments!=null) {
					for ( CircleComment cc : comments) {
						if (mPost.getStudent()!=null && mPost.getStudent().equals(cc.getStudent())) {
							cc.setIsHost(true);
						}else {
							cc.setIsHost(false);
						}
					}

					if (comments.size() >= 0) {
						// REFRESH_DATA replaces the items and MORE_DATA appends them.
						if (actionType == REFRESH_DATA)
							adapter.setItems(comments);
						else
							adapter.addItems(comments);
						// An empty page leaves the cursor unchanged, so the next onMore asks from
						// the same point.
						if (comments.size() > 0) {
							createdTime = comments.get(comments.size() - 1)
									.getCreatedTime();
						}
						// More pages are assumed only when the page came back full, e.g. with
						// PAGESIZE 20 a page of 20 keeps loading enabled and a page of 13 stops
						// it.
						rlmLV.setHasMore(comments.size() == TeacherStaticValues.PAGESIZE);
					} else
						rlmLV.setHasMore(false);
				}
			}
		}, createdTime, mPost.getId(), TeacherStaticValues.PAGESIZE);
	}

	@Override
	public void onRefresh() {
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		/*** Update the LastUpdatedLabel ***/
		rlmLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Resetting the cursor to 0 makes getListData fetch the first page, which then replaces
		// all items.
		createdTime = 0;
		getListData(REFRESH_DATA);
		//重新请求帖子详情，
		getPostDetail();
	}

	private void getPostDetail() {
		// Stays -1 when nobody is logged in; otherwise it is the teacher's id.
		long userId = -1;
		if (UserModelManage.getInstance().isLogin()) {
			userId = UserModelManage.getInstance().getTeacher().getId();
		}
		
		StudentApi.getPostDetail(aq, new ResultCallback() {
			
			@Override
			protected void onResultSuccess(JSONObject json) {
				// Replaces mPost with the server copy, so later likes and comments use its fields.
				mPost = this.dataAsBean(json, Post.class);
				initHeadViewData(mPost);
			}
			
		}, mPost.getId(), userId, UserType.TEACHER);
	}

	@Override
	public void onRefreshUI() {
		
	}
	
	@Override
	public void onMore() {
		getListData(MORE_DATA);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts header views, so only positions that map to an adapter index from 0 to
		// count-1 pass. With one header, position 3 maps to comment index 2.
		if (adapter!=null && adapter.getCount()>position-rlmLV.getRefreshableView().getHeaderViewsCount() && position>=rlmLV.getRefreshableView().getHeaderViewsCount()) {
			commentEdit(position-rlmLV.getRefreshableView().getHeaderViewsCount());
		}
	}
	
	//回复 开始状态
	public void commentEdit(int position) {
		mCircleCommentReply = adapter.getItem(position);
		// Builds an HTML reply prefix from the comment's id, floor and name, and puts it in the
		// input through showKeyboard. The list then scrolls to that row, past the header.
		String replyPrefix = "回复<a href='" + mCircleCommentReply.getId() + "' mce_href='" + mCircleCommentReply.getId() + "'><font color='#0d9bd8'>" + mCircleCommentReply.getFloor() + "楼" +mCircleCommentReply.getName() +"</font></a>:";
		showKeyboard(replyPrefix);
		rlmLV.getRefreshableView().setSelection(rlmLV.getRefreshableView().getHeaderViewsCount()+position);
	}
	
	@Override
	public void onPostClick(String postStr) {
		if (!UserModelManage.getInstance().isLogin()) {
			startActivityClass(LoginActivity.class);
		}else {
			CircleComment circleComment = new CircleComment();
			// The local id and floor are one above those of the first adapter item, e.g. floor 7
			// gives 8, or 1 when the list is empty. The server's copy is what gets added to the
			// list.
			if (adapter.getCount()>0) {
				circleComment.setId(adapter.getItem(0).getId()+1);
				circleComment.setFloor(adapter.getItem(0).getFloor()+1);
			}else {
				circleComment.setId(1);
				circleComment.setFloor(1);
			}
			
			//这个时间与网络上的数据库不一致，需要走刷新
			circleComment.setCreatedTime(System.currentTimeMillis());
			circleComment.setTeacher(UserModelManage.getInstance().getTeacher());
			// Strips the editor's paragraph tags from the trimmed text.
			circleComment.setTitle(postStr.trim().replace("<p dir=\"ltr\">","").replace("</p>","")); //发帖内容
			circleComment.setPostId(mPost.getId());
			// Host here means the post's teacher equals the logged-in teacher.
			if (mPost.getTeacher()!=null && mPost.getTeacher().equals(UserModelManage.getInstance().getTeacher())) {
				circleComment.setIsHost(true);
			}else {
				circleComment.setIsHost(false);
			}
			// Text that does not start with this exact entity-encoded prefix drops the reply
			// target, so the comment is sent without a reply user.
			if (!circleComment.getTitle().startsWith("&#22238;&#22797;")) {
				mCircleCommentReply = null;
			}		
			
			mLastCircleComment = circleComment;

			// shallCommit, uploadBitmap, picUrl and isUploadImging belong to the base class. An
			// upload starts only when a bitmap is waiting with no URL yet and no upload is
			// running, and postReal is called here only while no upload is running.
			shallCommit = true;
			if (uploadBitmap!=null && TextUtils.isEmpty(picUrl) && !isUploadImging) {
				uploadPic();
			}
			if (!isUploadImging) {
				postReal();
			}
			
		}
	}

	@Override
	public void postReal() {
		// Comments are only sent by a logged-in user; otherwise the login screen opens.
		if (UserModelManage.getInstance().isLogin()) {
			// A comment needs either non-empty text or an uploaded picture URL.
			if ((mLastCircleComment!=null && !TextUtils.isEmpty(mLastCircleComment.getTitle())) || !TextUtils.isEmpty(picUrl)) {
				UserType userType = null;
				// A null userType and a userId of -1 are sent when there is no reply target.
				long userId = -1;
				if (mCircleCommentReply!=null) {
					userType = mCircleCommentReply.getUserType();
					userId = mCircleCommentReply.getUserId();
				}
				
				String title = null;
				if (mLastCircleComment!=null) {
					title = mLastCircleComment.getTitle();
				}
				
				// The dialog is dismissed in onComplete, whether the request succeeds or fails.
				getProgressDialog().show();
				StudentApi.postCommentTeacher(aq, new ResultCallback() {
					@Override
					protected void onResultSuccess(JSONObject json) {
						showToastShort("评论成功！");
						// After success the list scrolls to the first comment row, where the new
						// comment is inserted.
						rlmLV.getRefreshableView().setSelection(rlmLV
								.getRefreshableView().getHeaderViewsCount());
						picUrl = null;
						uploadBitmap = null;
						mCircleCommentReply = null;
						//提交成功之后，草稿箱图片被清空，状态复位
						shallCommit =false;
						commentEditText.setText("");
						postImg.setImageDrawable(null);
						mLastCircleComment = null;
						EditImageUtil.getInstance().removeImageFile();
						isUploadImging =false;
						
						
						// The comment returned by the server gets the current teacher attached
						// before it is put first in the list.
						CircleComment circleComment = dataAsBean(json, CircleComment.class);
						if (circleComment!=null) {
							circleComment.setTeacher(UserModelManage.getInstance().getTeacher());
							adapter.addItemFirst(circleComment);
						}
					}

					@Override
					protected void onResultFailed(JSONObject json) {
						showToastShort(getMsgFromData(json));
					}

					@Override
					protected void onComplete(String url, JSONObject object) {
						super.onComplete(url, object);
						getProgressDialog().dismiss();
					}
				}, UserModelManage.getInstance().getTeacher()
						.getId(), 
						UserModelManage.getInstance().getTeacher().getPassword(), 
						mPost.getId(), title, userType, userId,picUrl);
			}else {
				// Reached when there is neither text nor a picture URL to send.
				Toast.makeText(getActivity(),"请用文字或者照片描述你的评论", Toast.LENGTH_SHORT).show();
			}
		}else {
			startActivityClass(LoginActivity.class);
		}
	}
	

	@Override
	public void startImageEditActivity() {
		// Opens the image editor for a result under request code EditImageUtil.PHOTOOK.
		Intent intent = new Intent(getActivity(), ImageEditActivity.class);
		startActivityForResult(intent, EditImageUtil.PHOTOOK);
	}
}
