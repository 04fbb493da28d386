/*
 * Shows a paged, pull-to-refresh list of the teacher's questions for the status passed in the
 * fragment arguments. Paging uses a cursor: lastWeight starts at Long.MAX_VALUE and is sent with
 * PAGESIZE. After each non-empty page it moves to the weight of the last item. A refresh resets
 * the cursor and replaces the items, and a load-more appends to them. Tapping a question opens the
 * responder screen while it is being answered, or otherwise a detail screen that receives the
 * question as JSON.
 */
package com.study.teacher.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.model.AnswerStatus;
import com.study.library.model.Question;
import com.study.library.model.QuestionStatus;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.QuestionDetailOfMyActivity;
import com.study.teacher.ui.ResponderActivity;
import com.study.teacher.viewholder.MyQuestionHolder;
import com.pelbeza.commons.adapter.ModelAdapter;
import com.pelbeza.commons.base.AndFragment;

import java.util.List;

import org.json.JSONObject;

public class MyAnswerFragment extends AndFragment implements
        RefreshLoadMoreListView.RefreshLoadMoreListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request kinds: REFRESH_DATA replaces the list and MORE_DATA appends to it.
     */
    private final static int REFRESH_DATA = 0;
    private final static int MORE_DATA = 1;
    private ModelAdapter<Question> adapter;
    /**
     * Paging cursor, taken from the weight of the last loaded question.
     */
    private Long lastWeight;
    /**
     * Stays null when the arguments lack ANSWEREDTYPE, and is sent as it is.
     */
    private String status;
    private RefreshLoadMoreListView rlmLV;
    @Override
    protected int contentView() {
        return R.layout.fragment_my_answer;
    }

    @Override
    public void onRefreshUI() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey(AnswerStatus.ANSWEREDTYPE)) {
            status = bundle.getString(AnswerStatus.ANSWEREDTYPE);
        }
        adapter = new ModelAdapter<>(getActivity(), R.layout.item_my_answer, MyQuestionHolder.class);
        rlmLV = (RefreshLoadMoreListView) view.findViewById(R.id.rlm_lv);
        adapter.addClickListener(R.id.photo_tv);
        rlmLV.setAdapter(adapter);
        rlmLV.setRefreshLoadMoreListener(this);
        rlmLV.setOnItemClickListener(this);
        // Resetting the cursor before the first load makes the first page start from the top.
        lastWeight = Long.MAX_VALUE;
        getListData(REFRESH_DATA);
    }

    /**
     * refrshType is captured by the callback so the reply knows whether to replace or append.
     */
    private void getListData(final int refrshType) {
        // Sends nothing when logged out: the list stays empty and the pull-to-refresh spinner is
        // stopped.
        if (UserModelManage.getInstance().isLogin()) {
            TeacherApi.getTeacherQuestions(aq, new ResultCallback() {
                @Override
                protected void onComplete(String url, JSONObject json) {
                    super.onComplete(url, json);
                    // Stops the pull-to-refresh spinner once the request finishes.
                    rlmLV.onRefreshComplete();
                }


                @Override
                protected void onNetError(String url, AjaxStatus error) {
                    super.onNetError(url, error);
                    // On a network failure the footer shows the error text, and the items already
                    // loaded stay.
                    rlmLV.setFootViewText(R.string.network_error);

                }

                @Override
                protected void onResultSuccess(JSONObject json) {
                    List<Question> questions = dataAsBeans(json, Question.class);
                    if (questions != null) {
                        if (questions.size() >= 0) {
                            // A refresh replaces all items, and a load-more adds the page to the
                            // end.
                            if (refrshType == REFRESH_DATA) {
                                adapter.setItems(questions);
                            } else {
                                adapter.addItems(questions);
                            }
                            if (questions.size() > 0) {
                                // The cursor moves only on a non-empty page, so an empty reply
                                // leaves it where it was.
                                lastWeight = questions.get(questions.size() - 1).getWeight();
                            }

                            // Paging continues only after a full page: exactly PAGESIZE items
                            // allows another load-more, and a shorter page ends it.
                            rlmLV.setHasMore(questions.size() == TeacherStaticValues.PAGESIZE);

                        } else {
                            rlmLV.setHasMore(false);
                        }
                    }


                }
            }, UserModelManage.getInstance().getTeacher().getId(), lastWeight, TeacherStaticValues.PAGESIZE, status);
        } else {
            rlmLV.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Shows the time of this refresh as the last-updated label.
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        rlmLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resets the cursor so the refresh asks for the first page again.
        lastWeight = Long.MAX_VALUE;
        getListData(REFRESH_DATA);
    }

    @Override
    public void onMore() {
        getListData(MORE_DATA);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows and positions past the items are ignored; the header count is subtracted
        // afterwards to get the adapter index.
        int headers = rlmLV.getRefreshableView().getHeaderViewsCount();
        if (adapter == null || position < headers || adapter.getCount() <= position - headers) {
            return;
        }
        // Subtracts the list's header rows to turn the list position into an adapter index.
        Question question = adapter.getItem(position - rlmLV.getRefreshableView().getHeaderViewsCount());
        // An ANSWERING question goes to the responder screen with only its id; any other status
        // opens the detail screen with the whole question serialized to JSON.
        if (question.getStatus() == QuestionStatus.ANSWERING) {
            Intent intent = new Intent(getActivity(), ResponderActivity.class);
            intent.putExtra("questionid", question.getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), QuestionDetailOfMyActivity.class);
            intent.putExtra("question", JSON.toJSONString(question));
            startActivity(intent);
        }

    }
}
