/*
 * Shows another student's profile header above a paged list of that student's questions fetched
 * from the server, with pull-to-refresh and load-more. onViewCreated builds the header and
 * adapter, reads the student as JSON from the activity intent, paints the header from it, asks the
 * server for a fresh copy and loads the first page. The student field and the lastWeight cursor
 * are shared by the header, the question requests and the click handlers. With no student in the
 * intent, no request is made and the list stays empty. Refresh resets the cursor and replaces the
 * items, while load-more reuses the cursor left by the last page and appends.
 */
package com.study.teacher.fragment.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.StudentApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.model.Question;
import com.study.library.model.QuestionStatus;
import com.study.library.model.Student;
import com.study.library.model.Subject;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.ui.QuestionDetailActivity;
import com.study.teacher.ui.RechargeToStudentActivity;
import com.study.teacher.ui.circle.StudentCircleOfOnePersonActivity;
import com.study.teacher.viewholder.QuestionHolder;
import com.pelbeza.commons.adapter.ModelAdapter;
import com.pelbeza.commons.base.AndFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * 他人的学生版主页
 */
public class OtherStudentMainFragment extends AndFragment implements RefreshLoadMoreListView.RefreshLoadMoreListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Passed to getListData as its type, so the success callback knows whether to replace the
     * adapter's items (REFRESH_DATA) or append to them (MORE_DATA).
     */
    private final int REFRESH_DATA = 0;
    private final int MORE_DATA = 1;
    private RefreshLoadMoreListView rlmLV;
    private ModelAdapter<Question> adapter;
    /**
     * Paging cursor that is sent with every question request: Long.MAX_VALUE before the first page
     * and after each refresh, otherwise the weight of the last question received.
     */
    private Long lastWeight;
    /**
     * Set from the intent extra and later replaced by the server copy; null when the intent
     * carries no student.
     */
    private Student student;

    @Override
    public void onRefreshUI() {

    }

    @Override
    protected int contentView() {
        return R.layout.fragment_other_personal_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlmLV = (RefreshLoadMoreListView) view.findViewById(R.id.rlm_lv);
        // The header is inflated with no parent and added as a non-selectable list header, so it
        // scrolls with the questions and occupies the list's first position, which onItemClick
        // subtracts.
        View headView = getLayoutInflater(savedInstanceState).inflate(R.layout.item_person_center_head, null);
        ListView lv = rlmLV.getRefreshableView();
        lv.addHeaderView(headView, null, false);
        // Sets up the shared header layout for a student: msg_rl, the certificate tag and school
        // are hidden, and msg_rl_student_client is shown. The avatar, post link and transfer
        // button are routed to onClick.
        aq.id(headView).id(R.id.msg_rl).gone();
        aq.id(headView).id(R.id.certificate_tag_img).gone();
        aq.id(headView).id(R.id.school).gone();
        aq.id(headView).id(R.id.head_img).clicked(this);
        aq.id(headView).id(R.id.msg_rl_student_client).visible();
        aq.id(headView).id(R.id.goto_post_ll).clicked(this);
        aq.id(headView).id(R.id.transfer_btn).clicked(this);
        adapter = new ModelAdapter<Question>(getActivity(), R.layout.listitem_main, QuestionHolder.class);
        adapter.addClickListener(R.id.photo_tv);

        rlmLV.setAdapter(adapter);
        rlmLV.setRefreshLoadMoreListener(this);
        rlmLV.setOnItemClickListener(this);

        // The student must be parsed before initUserInfo, updateUserInfo and getListData, which
        // all read it. The cursor is set to Long.MAX_VALUE so the first request starts from the
        // top.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("intent_student")) {
            String studentStr = intent.getStringExtra("intent_student");
            student = JSON.parseObject(studentStr, Student.class);
        }
        initUserInfo(student);
        updateUserInfo();
        lastWeight = Long.MAX_VALUE;
        getListData(REFRESH_DATA);
    }

    /**
     * Paints the header from the given student and keeps it in the field; a null argument changes
     * nothing.
     */
    private void initUserInfo(Student student) {
        if (student != null) {
            this.student = student;
            // Appending "" turns the value into a string. For ints this keeps AQuery's text(int)
            // from reading the number as a string resource id, and a null name shows as "null".
            aq.id(R.id.user_name).text(student.getName() + "");
            if (!TextUtils.isEmpty(student.getDescription())) {
                aq.id(R.id.user_describe).text(student.getDescription());
            } else {
                aq.id(R.id.user_describe).text(R.string.student_describe);
            }
            aq.id(R.id.level_tv).text(student.getLevel() + "");
            aq.id(R.id.level_title).text(student.getLevelName(getActivity()));

            // Progress is the share of the current level already earned, as a percentage: start
            // 100, next 300 and experience 250 give (250-100)*100/200 = 75. A zero step skips the
            // update, avoiding division by zero and leaving the bar unchanged.
            int levelStep = student.getNextExperience() - student.getStartExperience();
            if (levelStep != 0) {
                int progress = (student.getExperience() - student.getStartExperience()) * 100 / levelStep;
                aq.id(R.id.level_progressbar).getProgressBar().setProgress(progress);
            }

            // Emptiness is tested on the full avatar, but the small one is loaded; without an
            // avatar the cached default head drawable is shown.
            if (!TextUtils.isEmpty(student.getAvatar())) {
                aq.id(R.id.head_img).image(student.getSmallAvatar());
            } else {
                aq.id(R.id.head_img).image(aq.getCachedImage(R.drawable.head_bg));
            }

            aq.id(R.id.question_num_tv).text(student.getQuestionCount() + "");
            aq.id(R.id.post_num_tv).text(student.getPostCount() + "");
        }
    }

    /**
     * Requests the student by id and repaints the header when the reply parses. It needs the field
     * already set, so it runs only after the intent extra has been read.
     */
    private void updateUserInfo() {
        if (student != null) {
            StudentApi.getStudent(aq, new ResultCallback() {
                @Override
                protected void onResultSuccess(JSONObject json) {
                    // Replaces the passed-in student with the server copy; a null result keeps
                    // the one shown.
                    Student fresh = dataAsBean(json, Student.class);
                    if (fresh != null) {
                        student = fresh;
                        initUserInfo(student);
                    }
                }
            }, student.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests one page of the student's questions, sending lastWeight as the cursor, PAGESIZE as
     * the limit, and QuestionStatus.ANSWERED_PAID with Subject.ALL as filters.
     */
    private void getListData(final int type) {
        if (student != null) {
            StudentApi.getStudentQuestions(aq, new ResultCallback() {
                                               @Override
                                               protected void onComplete(String url, JSONObject object) {
                                                   super.onComplete(url, object);
                                                   // Ends the list's refresh or load-more indicator
                                                   // when the request completes.
                                                   rlmLV.onRefreshComplete();
                                               }

                                               @Override
                                               protected void onNetError(String url, AjaxStatus status) {
                                                   super.onNetError(url, status);
                                                   // On network failure only the footer shows the
                                                   // network error text. Items and cursor are
                                                   // untouched, so the next load-more asks from the
                                                   // same weight.
                                                   rlmLV.setFootViewText(R.string.network_error);
                                               }

                                               @Override
                                               protected void onResultSuccess(JSONObject json) {
                                                   List<Question> questions = dataAsBeans(json, Question.class);
                                                   // A page of exactly PAGESIZE items keeps load-more
                                                   // on; a shorter page turns it off. An empty page
                                                   // also turns it off and leaves the adapter's items
                                                   // as they are. The cursor moves to the last item's
                                                   // weight for the next MORE_DATA request.
                                                   if (questions.size() > 0) {
                                                       if (type == REFRESH_DATA) {
                                                           adapter.setItems(questions);
                                                       } else {
                                                           adapter.addItems(questions);
                                                       }
                                                       lastWeight = questions.get(questions.size() - 1).getWeight();
                                                       rlmLV.setHasMore(questions.size() == TeacherStaticValues.PAGESIZE);
                                                   } else {
                                                       rlmLV.setHasMore(false);
                                                   }
                                               }
                                           }, student.getId(), lastWeight, TeacherStaticValues.PAGESIZE, QuestionStatus.ANSWERED_PAID,
                    Subject.ALL);
        }
    }

    @Override
    public void onRefresh() {
        // Stamps the pull header with the current date and time, abbreviated, before reloading
        // from the top.
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        rlmLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        lastWeight = Long.MAX_VALUE;
        getListData(REFRESH_DATA);
    }

    @Override
    public void onMore() {
        getListData(MORE_DATA);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header row, so with one header, position 1 is adapter item 0.
        // Clicks on the header or outside the adapter range are ignored.
        int itemPosition = position - rlmLV.getRefreshableView().getHeaderViewsCount();
        if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
            Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
            // Hands the question to the detail screen as a JSON string under "question".
            intent.putExtra("question", JSON.toJSONString(adapter.getItem(itemPosition)));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img:
                if (student != null) {
                    // Shows the avatar enlarged, passing both the small and the full avatar URLs.
                    new ScaleImageDialog(getActivity()).show(student.getSmallAvatar(), student.getAvatar(), aq);
                }
                break;
            case R.id.goto_post_ll:
                Intent intent = new Intent(getActivity(), StudentCircleOfOnePersonActivity.class);
                // Passes the student on as JSON under the same "intent_student" key this fragment
                // reads.
                intent.putExtra("intent_student", JSON.toJSONString(student));
                startActivity(intent);
                break;
            case R.id.transfer_btn:
                if (student != null) {
                    // Opens the transfer screen with only the student's id.
                    startActivity(new Intent(getActivity(), RechargeToStudentActivity.class).putExtra("studentId", student.getId()));
                }
                break;
        }
    }
}
