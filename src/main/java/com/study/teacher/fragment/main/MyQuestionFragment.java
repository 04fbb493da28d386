/*
 * Shows the questions asked to the logged-in teacher, filtered by the grade and subject stored in
 * CommonModelManageLibrary and loaded one page at a time. The first load, pull-to-refresh and a
 * new choice in the grade/subject dialog all reset lastWeight and replace the list; load-more
 * appends the next page, requested from the created time of the last question already loaded. Each
 * request reads the stored grade and subject at call time, so a new choice must be saved before
 * the reload. Results arrive in a ResultCallback that fills the adapter, moves the cursor and sets
 * whether more pages exist.
 */
package com.study.teacher.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi_1_2;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.GradeAndSubjectDialog;
import com.study.library.model.Grade;
import com.study.library.model.Question;
import com.study.library.model.Subject;
import com.study.library.modelmanage.CommonModelManageLibrary;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.viewholder.QuestionHolder;
import com.pelbeza.commons.adapter.ModelAdapter;
import com.pelbeza.commons.base.AndFragment;

import java.util.List;

import org.json.JSONObject;

public class MyQuestionFragment extends AndFragment implements RefreshLoadMoreListView.RefreshLoadMoreListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    // load modes for getQuestionData
    private static final int REFRESH_DATA = 0;
    /**
     * FILTER_DATA is handled exactly like REFRESH_DATA (the list is replaced); only MORE_DATA
     * appends.
     */
    private static final int FILTER_DATA = 1;
    private static final int MORE_DATA = 2;

    private RefreshLoadMoreListView rlmLV;
    private ModelAdapter<Question> adapter;

    /**
     * Holds only the page from the latest successful response and is overwritten by every load;
     * the adapter keeps the full list.
     */
    private List<Question> questions;
    /**
     * Built on the first tap of either button and reused after that; one dialog picks both grade
     * and subject.
     */
    private GradeAndSubjectDialog gradeSelectedDialog;
    private Button gradeButton;
    private Button subjectButton;

    // creation time of the last loaded question, used as the paging cursor
    private Long lastWeight;

    @Override
    protected int contentView() {
        return R.layout.fragment_main_right;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ModelAdapter<Question>(getActivity(), R.layout.listitem_main, QuestionHolder.class);
        adapter.addClickListener(R.id.avatar_iv);
        adapter.addClickListener(R.id.photo_tv);
        rlmLV = (RefreshLoadMoreListView) view.findViewById(R.id.rlm_lv);
        rlmLV.setAdapter(adapter);
        rlmLV.setRefreshLoadMoreListener(this);
        rlmLV.setOnItemClickListener(this);
        gradeButton = aq.id(R.id.grade_select).getButton();
        gradeButton.setOnClickListener(this);
        subjectButton = aq.id(R.id.subject_select).getButton();
        subjectButton.setOnClickListener(this);
        // These are the same stored values later passed to the request, so the button labels match
        // the filter in use. The fixed literal is swapped for a longer label on each button, the
        // same rule the dialog callback applies.
        String gradeName =  getString(CommonModelManageLibrary.getInstance().getGrade(getActivity()).getNameRes());
        String subjectName =  getString(CommonModelManageLibrary.getInstance().getSubject(getActivity()).getNameRes());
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

        // Same starting cursor that onRefresh and the filter dialog set before replacing the list.
        lastWeight = Long.MAX_VALUE;
        getQuestionData(REFRESH_DATA);
    }

    @Override
    public void onRefreshUI() {

    }

    /**
     * Loads the questions asked to the current teacher.
     * 
     * @param mode
     */
    private void getQuestionData(final int mode) {
        // The teacher id is one of the request arguments; without a teacher the footer shows a
        // login prompt and the refresh indicator is stopped, so the list never stays in its
        // loading state.
        if (UserModelManage.getInstance().getTeacher() != null) {
            TeacherApi_1_2.getAskedMeQuestions(aq, new ResultCallback() {

                        @Override
                        protected void onComplete(String url, JSONObject object) {
                            super.onComplete(url, object);
                            // Runs after the request finishes, so the refresh indicator is stopped
                            // after both success and network errors.
                            rlmLV.onRefreshComplete();
                        }

                        @Override
                        protected void onNetError(String url, AjaxStatus status) {
                            super.onNetError(url, status);
                            rlmLV.setFootViewText(R.string.network_error);
                        }

                        @Override
                        protected void onResultSuccess(JSONObject json) {
                            // When parsing yields null, the adapter, cursor and has-more flag all
                            // stay as they were.
                            questions = dataAsBeans(json, Question.class);
                            if (questions != null) {
                                switch (mode) {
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

                                // Example: a page with created times 900, 850 and 800 sets
                                // lastWeight to 800, which the next onMore sends as its cursor; an
                                // empty page leaves the cursor unchanged.
                                if (questions.size() > 0) {
                                    lastWeight = questions.get(questions.size() - 1).getCreatedTime();
                                }
                                // Only a full page offers more: with a page size of 10, ten items
                                // keep load-more on and seven turn it off.
                                rlmLV.setHasMore(questions.size() == TeacherStaticValues.PAGESIZE);
                            }
                        }

                    }, CommonModelManageLibrary.getInstance().getGrade(getActivity()),
                    CommonModelManageLibrary.getInstance().getSubject(getActivity()), lastWeight, TeacherStaticValues.PAGESIZE,
                    UserModelManage.getInstance().getTeacher().getId());
        } else {
            rlmLV.setFootViewText("请先登录 :)");
            rlmLV.onRefreshComplete();
        }
    }

   

    @Override
    public void onRefresh() {
        String label = DateUtils.formatDateTime(getActivity()
                        .getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        rlmLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Without this reset a refresh would ask for the page after the last one loaded instead of
        // the start of the list.
        lastWeight = Long.MAX_VALUE;
        getQuestionData(REFRESH_DATA);
    }

    @Override
    public void onMore() {
        getQuestionData(MORE_DATA);
        // Runs as soon as the request is started; the success callback later sets the flag again
        // from the size of the page that arrives.
        rlmLV.setHasMore(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is taken one past the data index, as getItem(position - 1) shows, so position 0
        // (the header) is skipped.
        if (adapter != null && position >= 1 && adapter.getCount() >= position) {
            Intent intent = new Intent(getActivity(), ResponderActivity.class);
            // The item at position - 1 is sent under the key "questionid". Example: with 5 items,
            // position 5 opens item 4, while position 6 fails the count check.
            intent.putExtra("questionid", adapter.getItem(position - 1).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grade_select:
            case R.id.subject_select:
                if (gradeSelectedDialog == null) {
                    gradeSelectedDialog = new GradeAndSubjectDialog(getActivity(), "选择年级和科目", true) {
                        @Override
                        public void getValue(Grade grade, Subject subject) {
                            // Labels use the same literal rule as onViewCreated. The choice is
                            // saved before getQuestionData because the request reads grade and
                            // subject back from CommonModelManageLibrary; the cursor is reset so
                            // the filtered list starts again from the top.
                            this.dismiss();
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

    @Override
    public void onResume() {
        // Nothing is reloaded on resume; data changes only through refresh, load-more and the
        // filter dialog.
        super.onResume();
    }

   
}
