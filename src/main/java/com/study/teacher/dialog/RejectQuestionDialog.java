/*
 * Bottom dialog that lets a logged-in teacher reject a student's question with a reason. Tapping
 * one of three preset reasons copies its text into the edit box, where it can still be changed.
 * The post button sends the teacher's id and password, the question id and the reason through
 * TeacherApi. On success the dialog closes and the hosting activity finishes; on failure the
 * server message is shown as a toast. When no user is logged in, onCreate opens the login screen
 * instead and the post button gets no listener.
 */
package com.study.teacher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.Question;
import com.study.library.model.Teacher;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.LoginActivity;
import com.pelbeza.commons.androidquery.AndQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 老师页面 - 在线答题页面 中的 底部拒绝应答宫格 Dialog
 */

public class RejectQuestionDialog extends Dialog implements AdapterView.OnItemClickListener {

    private Activity mContext;
    private List<String> mDataList;
    private ListView mListView;
    private EditText mEditText;
    private Button postButton;

    private AndQuery aq;

    private Question mQuestion;

    /**
     * The AndQuery passed in is reused for the reject request. The question may be null, in which
     * case pressing post only shows the prompt toast.
     */
    public RejectQuestionDialog(Activity context, AndQuery q,Question question) {
        super(context, R.style.MyDialog);
        mContext = context;
        setCanceledOnTouchOutside(true);
        mQuestion = question;
        aq = q;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //第二步：获取Window，设置Dialog的样式
        setContentView(R.layout.dialog_reject_student_question);
        Window window = this.getWindow();
        // The dialog spans the full width, takes the height of its content, sits at the bottom of
        // the screen and uses the DialogButtomUpAnim window animation.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogButtomUpAnim);

        //第三步：加载内容
        initData();

        // initData must run before this line, because the adapter wraps mDataList and needs the
        // filled list.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,R.layout.item_text_normal,mDataList) ;
        mListView = (ListView)findViewById(R.id.listview);
        mListView.setAdapter(arrayAdapter);
        mListView.setOnItemClickListener(this);

        mEditText = (EditText)findViewById(R.id.reason_et);
        mEditText.clearFocus();

        postButton = (Button)findViewById(R.id.post_button);
        // Together with clearFocus above, this keeps the soft keyboard hidden when the dialog
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if(UserModelManage.getInstance().isLogin()) {
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String reason = mEditText.getText().toString();
                    // An empty reason or a null question falls to the else branch, and no request
                    // is sent.
                    if(!TextUtils.isEmpty(reason) && mQuestion != null) {
                        Teacher teacher = UserModelManage.getInstance().getTeacher();
                        TeacherApi.rejectStudentQuestion(aq,new ResultCallback() {
                            @Override
                            protected void onResultSuccess(JSONObject json) {
                                Toast.makeText(mContext,"提交成功",Toast.LENGTH_LONG).show();
                                RejectQuestionDialog.this.dismiss();
                                // After a successful rejection, finishing the activity also leaves
                                // the screen the dialog was opened from.
                                mContext.finish();


                            }

                            @Override
                            protected void onResultFailed(JSONObject json) {
                                Toast.makeText(mContext,getMsgFromData(json),Toast.LENGTH_LONG).show();

                            }
                        },teacher.getId(),teacher.getPassword(),mQuestion.getId(),reason);
                    } else {
                        Toast.makeText(mContext,"请输入拒绝理由",Toast.LENGTH_LONG).show();
                    }

                }
            });
        } else {
            // When not logged in, the login screen opens while this dialog still shows, and its
            // post button has no listener.
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
        }


    }



    /**
     * Rebuilds the three fixed preset reasons each time the dialog is created. List positions 0 to
     * 2 follow this insertion order.
     */
    private void initData() {
        mDataList = new ArrayList<>();
        mDataList.add("老师暂时有事，不方便答题");
        mDataList.add("向老师提问的小伙伴太多啦，老师已经力不从心啦，请休息一会儿再来问老师吧");
        mDataList.add("一次性发题量太大，老师hold不住啦，请分开问我吧");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on item_text_normal having a TextView as its root view. Appending ""
        // turns the CharSequence into a String.
        TextView tv= (TextView) view;
        mEditText.setText(tv.getText()+"");
    }
}
