/*
 * Shows one pushed message that arrives as a JSON string in the activity's "message" extra, and
 * reacts according to its type. Depending on the type, it resets a PushMessageReceiver record,
 * hides the question-detail button, opens another screen and finishes this one, or refreshes
 * teacher info through UserModelManage. Most types then pass through to
 * MessageHandler.messageShow, which fills the detail text view. The message's description is
 * itself JSON, and the private helpers read its "question", "withdrawal" and "reason" keys. The
 * parsed message is kept in a field so onClick can reopen its question later.
 */
package com.study.teacher.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.earn.teacher.R;
import com.study.library.model.Message;
import com.study.library.model.Question;
import com.study.library.model.Withdrawal;
import com.study.teacher.fragment.circle.CircleDetailFragment;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.push.PushMessageReceiver;
import com.study.teacher.ui.QuestionDetailOfMyActivity;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.ui.circle.CircleDetailActivity;
import com.study.teacher.utils.MessageHandler;
import com.pelbeza.commons.base.AndFragment;

public class MessageDetailFragment extends AndFragment implements View.OnClickListener{
	
	/**
	 * Stays null when the intent has no "message" extra; in that case both messageDeal and onClick
	 * do nothing.
	 */
	private Message message=null;
	
	@Override
	public void onRefreshUI() {
		
	}
	
	@Override
	protected int contentView() {
		return R.layout.fragment_message_detail;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The extra is a serialized Message, read back with fastjson.
		if (getActivity().getIntent().hasExtra("message")) {
			 String  messageStr=getActivity().getIntent().getStringExtra("message");
			  message =JSON.parseObject(messageStr, Message.class);
		}
		messageDeal(message);
		// The button reopens the question embedded in the description; several types hide it in
		// messageDeal.
		aq.id(R.id.question_detail).clicked(this);
	}
	
	/**
	 * 信息处理，根据不同的消息类型，显示不同的内容
	 */
	public void messageDeal(Message message){
		if (message!=null) {
			Withdrawal tWithdrawal=null;
			switch (message.getType()) {
			    case CERTIFICATE_APPLY_SUCCESS:
				case CERTIFICATE_APPLY_FAILED:
				case COMMON_MESSAGE:
					PushMessageReceiver.commonMessageId=-1; //清空记录
					
					aq.id(R.id.question_detail).gone();
					break;
				case NEW_QUESTION:
				case NEW_QUESTION_FOR_TARGET_TEACHER:
					PushMessageReceiver.newQuestionId=-1;//清空记录
					//答疑教师新问题推送  
					Question question = getQuestionFromMessage(message);
					if(question != null){
						Intent intent = new Intent(getActivity(), ResponderActivity.class);
						intent.putExtra("questionid", question.getId());
						startActivity(intent);
					}
					getActivity().finish();
					break;
				// 课程已支付
				case PAID:
					UserModelManage.getInstance().updateTeacherInfor(getActivity());
					break;
				case REFUND_REJECT:
					UserModelManage.getInstance().updateTeacherInfor(getActivity());
					break;
				case QUESTION_ADDITIONAL_COMMENT://答疑追评
					PushMessageReceiver.commonMessageId=-1; //清空记录
					
					Question mQuestion =getQuestionFromMessage(message);
					if (mQuestion!=null) {
						Intent intent=new Intent(getActivity(), QuestionDetailOfMyActivity.class);
						// The raw "question" JSON is forwarded unchanged, unlike onClick, which
						// re-serializes the parsed Question.
						JSONObject jsonObject=JSON.parseObject(message.getDescription());
			            String mQuestionJson=jsonObject.getString("question");
						intent.putExtra("question", mQuestionJson);
						startActivity(intent);
						getActivity().finish();
					} else {
						// Returning here skips messageShow at the end, so nothing is displayed for
						// this message.
						return;
					}
					break;
				case WITHDRAWAL_SUCCESS:
					// Only the null check uses the parsed withdrawal. The rest of the case still
					// runs within this call after finish() is requested.
					tWithdrawal=getWithdrawal(message);
					if (tWithdrawal==null) {
						getActivity().finish();
					}
					//提现成功
					aq.id(R.id.question_detail).gone();
					UserModelManage.getInstance().updateTeacherInfor(getActivity());
					break;
				case WITHDRAWAL_FAILED:
					tWithdrawal=getWithdrawal(message);
					if (tWithdrawal==null) {
						getActivity().finish();
					}
					aq.id(R.id.question_detail).gone();
					UserModelManage.getInstance().updateTeacherInfor(getActivity());
					break;
					
				case STUDENT_POST_COMMENT://学生点赞，评论动态
					// For likes and comments, the post is nested under "studentPost"; for
					// STUDENT_POST, the whole description is the post.
					String studentPost=JSON.parseObject(message.getDescription()).getString("studentPost");
					Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
					intent.putExtra(CircleDetailFragment.POST_KEY, studentPost);
					startActivity(intent);
					getActivity().finish();
					break;	
				case STUDENT_POST://学生发布动态
					studentPost=message.getDescription();
					// Reuses the intent variable declared in the previous case, because all cases
					// of a switch share one scope.
					intent = new Intent(getActivity(), CircleDetailActivity.class);
					intent.putExtra(CircleDetailFragment.POST_KEY, studentPost);
					startActivity(intent);
					getActivity().finish();
					break;	
				default:
					break;
			}
			// Also runs for types that started another activity and called finish(); only the
			// early return above skips it.
			MessageHandler.messageShow(message, aq.id(R.id.message_detail).getTextView());
		}
	}
	
	/**
	 * 从message中获取提现信息
	 */
	private Withdrawal getWithdrawal(Message message){
		// Returns null when the description is empty, when "withdrawal" is missing or empty, or
		// when parsing it throws, because that exception is swallowed. Only the inner parse is
		// inside the try.
		String descriStr = message.getDescription();
		
		Withdrawal withdrawal = null;
		if(!TextUtils.isEmpty(descriStr)){
			JSONObject jsonObj = JSON.parseObject(descriStr);
			String withdrawalStr = jsonObj.getString("withdrawal");
			if(!TextUtils.isEmpty(withdrawalStr)){
				try {
					withdrawal = JSON.parseObject(withdrawalStr, Withdrawal.class);
				} catch (Exception e) {
				}
			}
		}
		return withdrawal;
	}
	
	/**
	 * 从message中获取 Question详情
	 */
	private Question getQuestionFromMessage(Message message){
		// Works the same way as getWithdrawal, but for the "question" key, and returns null in the
		// same cases.
		String descriStr = message.getDescription();
		
		Question question = null;
		if(!TextUtils.isEmpty(descriStr)){
			JSONObject jsonObj = JSON.parseObject(descriStr);
			String questionStr = jsonObj.getString("question");
			if(!TextUtils.isEmpty(questionStr)){
				try {
					question = JSON.parseObject(questionStr, Question.class);
				} catch (Exception e) {
				}
			}
		}
		return question;
	}
	
	/**
	 * 从message中获取拒绝原因
	 */
	private String getReason(Message message){
		// Returns "" for an empty description. Otherwise it returns the "reason" value, which
		// fastjson gives as null when the key is absent.
		String descriStr = message.getDescription();
		String reason = "";
		
		if(!TextUtils.isEmpty(descriStr)){
			JSONObject jsonObj = JSON.parseObject(descriStr);
			reason = jsonObj.getString("reason");
		}
		return reason; 
	}
	@Override
	public void onClick(View v) {
		// The question is parsed again on every click. If the message carries no question, the
		// click does nothing.
		if (message!=null) {
			Question question=getQuestionFromMessage(message);
			if (question!=null) {
				switch (v.getId()) {
					case R.id.question_detail:
						Intent intent=new Intent(getActivity(), QuestionDetailOfMyActivity.class);
						// Serializes the parsed Question again, so the extra holds only the fields
						// that Question maps.
						intent.putExtra("question", JSON.toJSONString(question));
						startActivity(intent);
						break;
	
					default:
						break;
				}
			}
		}
	}
}
