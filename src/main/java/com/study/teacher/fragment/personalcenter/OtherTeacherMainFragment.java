/*
 * Shows another teacher's profile header above a paged list of that teacher's questions fetched
 * from the server, filtered by AnswerStatus.PAID, with pull-to-refresh and load-more.
 * onViewCreated builds the header and adapter, reads the teacher as JSON from the intent under
 * "intent_teacher", paints the header, requests a fresh copy by id and loads the first page. The
 * teacher field and the lastWeight cursor are shared by the header, the question requests and the
 * click handlers. With no teacher in the intent, no request is made. Refresh resets the cursor and
 * replaces the items, while load-more appends after the last page.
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
import com.study.library.api.TeacherApi;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.model.AnswerStatus;
import com.study.library.model.CertificateStatus;
import com.study.library.model.Question;
import com.study.library.model.Tag;
import com.study.library.model.Teacher;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.ui.QuestionDetailActivity;
import com.study.teacher.viewholder.QuestionHolder;
import com.pelbeza.commons.adapter.ModelAdapter;
import com.pelbeza.commons.base.AndFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * 他人的老师版主页
 */
public class OtherTeacherMainFragment extends AndFragment implements RefreshLoadMoreListView.RefreshLoadMoreListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Tells getListData's success callback whether to replace the adapter's items or append the
     * new page.
     */
    private final int REFRESH_DATA = 0;
    private final int MORE_DATA = 1;
    private RefreshLoadMoreListView rlmLV;
    private ModelAdapter<Question> adapter;
    /**
     * Paging cursor that is sent with each request: Long.MAX_VALUE for the first page and after
     * each refresh, otherwise the weight of the last question received.
     */
    private Long lastWeight;
    private Teacher teacher;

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
        // The header is added as a non-selectable list header, so it scrolls with the questions
        // and shifts item positions by one, which onItemClick corrects.
        View headView = getLayoutInflater(savedInstanceState).inflate(R.layout.item_person_center_head, null);
        ListView lv = rlmLV.getRefreshableView();
        lv.addHeaderView(headView, null, false);

        // For a teacher, the msg_rl block is shown (initUserInfo shows it again), and only the
        // avatar is routed to onClick.
        aq.id(headView).id(R.id.msg_rl).visible();

        aq.id(headView).id(R.id.head_img).clicked(this);
        adapter = new ModelAdapter<Question>(getActivity(), R.layout.listitem_main, QuestionHolder.class);
        // Registers both the avatar and the photo view inside each row with the adapter for
        // clicks.
        adapter.addClickListener(R.id.avatar_iv);
        adapter.addClickListener(R.id.photo_tv);

        rlmLV.setAdapter(adapter);
        rlmLV.setRefreshLoadMoreListener(this);
        rlmLV.setOnItemClickListener(this);

        // Long-pressing the school line shows the teacher's id as a long toast; returning false
        // leaves the event unconsumed.
        aq.id(R.id.school).longClicked(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (teacher != null) {
                    showToastLong(teacher.getId() + "");
                }
                return false;
            }
        });

        // The teacher must be parsed before initUserInfo, updateUserInfo and getListData, which
        // all read it.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("intent_teacher")) {
            String teacherStr = intent.getStringExtra("intent_teacher");
            teacher = JSON.parseObject(teacherStr, Teacher.class);
        }
        initUserInfo(teacher);

        updateUserInfo();
        lastWeight = Long.MAX_VALUE;
        getListData(REFRESH_DATA);
    }

    /**
     * Paints the header from the given teacher and stores it in the field; a null argument does
     * nothing.
     */
    private void initUserInfo(Teacher teacher) {
        if (teacher != null) {
            this.teacher = teacher;
            // Appending "" makes a string, so AQuery's text(int) does not read an int as a
            // resource id, and a null name shows as "null".
            aq.id(R.id.user_name).text(teacher.getName() + "");
            if (!TextUtils.isEmpty(teacher.getDescription())) {
                aq.id(R.id.user_describe).text(teacher.getDescription());
            } else {
                aq.id(R.id.user_describe).text(R.string.teacher_describe);
            }
            if (!TextUtils.isEmpty(teacher.getAvatar())) {
                aq.id(R.id.head_img).image(teacher.getSmallAvatar());
            } else {
                aq.id(R.id.head_img).image(aq.getCachedImage(R.drawable.head_bg));
            }
            // An empty identity description clears the school text instead of leaving an earlier
            // value in place.
            if (TextUtils.isEmpty(teacher.getIdentityDesc())) {
                aq.id(R.id.school).text("");
            } else {
                aq.id(R.id.school).text(teacher.getIdentityDesc());
            }

            aq.id(R.id.level_tv).text(teacher.getLevel() + "");
            aq.id(R.id.level_title).text(teacher.getLevelName(getActivity()));

            // Computes the percentage of the current level already earned: start 0, next 50 and
            // experience 20 give 20*100/50 = 40. A zero step skips the update to avoid dividing by
            // zero.
            int levelStep = teacher.getNextExperience() - teacher.getStartExperience();
            if (levelStep != 0) {
                int progress = (teacher.getExperience() - teacher.getStartExperience()) * 100 / levelStep;
                aq.id(R.id.level_progressbar).getProgressBar().setProgress(progress);
            }

            aq.id(R.id.msg_rl).visible();

            // The section title embeds the teacher's total question count.
            aq.id(R.id.des_title_tv).text("老师的回答(共" + teacher.getQuestionCount() + "条)");

            Tag tag = teacher.getTags();
            // Shows the certificate tag, labelled with the identity string, only when the tags
            // carry a certificate whose status is SUCCESS. A null tag or certificate hides it.
            if (tag != null && tag.getCertificate() != null && tag.getCertificate().getStatus() == CertificateStatus.SUCCESS) {
                aq.id(R.id.certificate_tag_img).visible();
                aq.id(R.id.certificate_tag_img).text(teacher.getIdentityString());
            } else {
                aq.id(R.id.certificate_tag_img).gone();
            }
        }
    }

    /**
     * Fetches the teacher by id and, when the reply parses, stores it and repaints the header;
     * runs only once the field is set.
     */
    private void updateUserInfo() {
        if (teacher != null) {
            TeacherApi.getTeacher(aq, new ResultCallback() {
                @Override
                protected void onResultSuccess(JSONObject json) {
                    // Overwrites the field with the server copy. A null result leaves the header
                    // and the field as they were.
                    Teacher fresh = dataAsBean(json, Teacher.class);
                    if (fresh != null) {
                        teacher = fresh;
                        initUserInfo(teacher);
                    }
                }
            }, teacher.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests one page of the teacher's questions with lastWeight as the cursor, PAGESIZE as the
     * limit and AnswerStatus.PAID as the filter.
     */
    private void getListData(final int type) {
        if (teacher != null) {
            TeacherApi.getTeacherQuestions(aq, new ResultCallback() {
                                               @Override
                                               protected void onComplete(String url, JSONObject object) {
                                                   super.onComplete(url, object);
                                                   // Ends the list's refresh or load-more indicator
                                                   // once the request completes.
                                                   rlmLV.onRefreshComplete();
                                               }

                                               @Override
                                               protected void onNetError(String url, AjaxStatus status) {
                                                   super.onNetError(url, status);
                                                   // On network failure only the footer text changes.
                                                   // The cursor is kept, so load-more asks for the same
                                                   // page again.
                                                   rlmLV.setFootViewText(R.string.network_error);
                                               }

                                               @Override
                                               protected void onResultSuccess(JSONObject json) {
                                                   List<Question> questions = dataAsBeans(json, Question.class);
                                                   // A page of exactly PAGESIZE items leaves load-more
                                                   // on, and a shorter one turns it off. An empty page
                                                   // also turns it off and leaves the current items in
                                                   // place. Otherwise the cursor advances to the last
                                                   // item's weight.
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
                                           }, teacher.getId(), lastWeight, TeacherStaticValues.PAGESIZE,
                    AnswerStatus.PAID.toString());
        }
    }

    @Override
    public void onRefresh() {
        // Sets the pull header's last-updated label to now, then reloads from the top by resetting
        // the cursor.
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
        // List positions include the header, so with one header, position 1 maps to item 0. The
        // header itself and out-of-range positions are ignored.
        int itemPosition = position - rlmLV.getRefreshableView().getHeaderViewsCount();
        if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
            Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
            // Sends the clicked question to the detail screen as JSON under "question".
            intent.putExtra("question", JSON.toJSONString(adapter.getItem(itemPosition)));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img:
                if (teacher != null) {
                    // Shows the avatar enlarged from its small and full URLs.
                    new ScaleImageDialog(getActivity()).show(teacher.getSmallAvatar(), teacher.getAvatar(), aq);
                }
                break;
        }
    }
}
