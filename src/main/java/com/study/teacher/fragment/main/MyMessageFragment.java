/*
 * Lists the teacher's messages with pull-to-refresh and load-more, using the creation time of the
 * last message as the paging cursor. The cursor starts at the current time. The list is set up and
 * loaded only if the teacher is logged in when the view is created. A refresh resets the cursor
 * and replaces the items, and a load-more appends to them. Tapping a message opens MessageActivity
 * with that message as JSON.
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
import com.study.library.model.Message;
import com.study.library.view.RefreshLoadMoreListView;
import com.study.teacher.TeacherStaticValues;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.message.MessageActivity;
import com.study.teacher.viewholder.MessageHolder;
import com.pelbeza.commons.adapter.ModelAdapter;
import com.pelbeza.commons.base.AndFragment;

import java.util.List;

import org.json.JSONObject;

public class MyMessageFragment extends AndFragment implements
        RefreshLoadMoreListView.RefreshLoadMoreListener, AdapterView.OnItemClickListener {

    private final static int REFRESH_DATA = 0;
    private final static int MORE_DATA = 1;
    private ModelAdapter<Message> adapter;
    /**
     * Paging cursor: the current time in milliseconds at first, then the created time of the last
     * loaded message.
     */
    private Long lastWeight;
    private RefreshLoadMoreListView rlmLV;


    @Override
    protected int contentView() {
        return R.layout.fragment_message;
    }

    @Override
    public void onRefreshUI() {

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("我的消息");
        // When logged out, the adapter and list view stay unset and no request is sent.
        if (UserModelManage.getInstance().isLogin()) {
            adapter = new ModelAdapter<>(getActivity(), R.layout.item_my_message, MessageHolder.class);
            rlmLV = (RefreshLoadMoreListView) view.findViewById(R.id.rlm_lv);
            rlmLV.setAdapter(adapter);
            rlmLV.setRefreshLoadMoreListener(this);
            rlmLV.setOnItemClickListener(this);
            // Starting the cursor at now makes the first page begin with the newest messages.
            lastWeight = System.currentTimeMillis();
            getListData(REFRESH_DATA);
        }
    }

    private void getListData(final int refrshType) {
        // Arguments after the callback are the cursor, the page size and the teacher id, an order
        // that differs from getTeacherQuestions.
        TeacherApi.listMessages(aq, new ResultCallback() {
            @Override
            protected void onComplete(String url, JSONObject json) {
                super.onComplete(url, json);
                rlmLV.onRefreshComplete();
            }


            @Override
            protected void onNetError(String url, AjaxStatus error) {
                super.onNetError(url, error);
                rlmLV.setFootViewText(R.string.network_error);

            }

            @Override
            protected void onResultSuccess(JSONObject json) {
                List<Message> message = dataAsBeans(json, Message.class);
                // Items change only on a non-empty page, so a refresh that returns nothing keeps
                // the old list on screen.
                if (message.size() > 0) {
                    if (refrshType == REFRESH_DATA) {
                        adapter.setItems(message);
                    } else {
                        adapter.addItems(message);
                    }

                    // Advances the cursor to the created time of the last message in this page.
                    lastWeight = message.get(message.size() - 1).getCreatedTime();
                    // A full page of PAGESIZE messages allows another load-more; unlike the
                    // empty-page case, this call shows no footer view.
                    rlmLV.setHasMoreNoFooterView(message.size() == TeacherStaticValues.PAGESIZE);
                } else {
                    // An empty page ends paging.
                    rlmLV.setHasMore(false);
                }
            }
        }, lastWeight, TeacherStaticValues.PAGESIZE, UserModelManage.getInstance().getTeacher().getId());
    }

    @Override
    public void onRefresh() {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        rlmLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resets the cursor to now so the refresh asks for the newest page again.
        lastWeight = System.currentTimeMillis();
        getListData(REFRESH_DATA);
    }

    @Override
    public void onMore() {
        getListData(MORE_DATA);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headers = rlmLV.getRefreshableView().getHeaderViewsCount();
        // Skips header rows and positions past the loaded items before indexing the adapter.
        if (adapter == null || position < headers || adapter.getCount() <= position - headers) {
            return;
        }
        Message message = adapter.getItem(position - rlmLV.getRefreshableView().getHeaderViewsCount());
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        // Passes the whole message to MessageActivity as a JSON string.
        intent.putExtra("message", JSON.toJSONString(message));
        startActivity(intent);
    }
}
