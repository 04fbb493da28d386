/*
 * Wraps a pull-to-refresh list with a footer row that drives paging. A pull resets the paging
 * flags and calls onRefresh on the listener; reaching the last item or tapping the footer calls
 * onMore, but only when the list has items, more pages remain and no load is running. The caller
 * must then report the outcome through setHasMore, setHasMoreNoFooterView or finishLoadingMore,
 * which clear the loading flag and set the footer's spinner and text.
 */
package com.study.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.study.library.R;

/**
 * 具有下拉刷新，上拉加载的ListView
 *
 */
public class RefreshLoadMoreListView extends PullToRefreshListView implements
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private View footerView;
    private ProgressBar footerLoadingBar;
    private TextView footerLoadingTV;
    private RefreshLoadMoreListener refreshLoadMoreListener;
    /**
     * Starts true, so paging stays blocked until a refresh, finishLoadingMore, setHasMore,
     * setHasMoreNoFooterView or the int setFootViewText clears it.
     */
    public boolean isLoadingMore = true;
    private boolean hasMore = true;

    public RefreshLoadMoreListView(Context context) {
        super(context);
        init();
    }

    public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshLoadMoreListView(Context context, Mode mode) {
        super(context, mode);
        init();
    }

    public RefreshLoadMoreListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        init();
    }

    private void init() {
        footerView = View.inflate(getContext(), R.layout.ui_footer_refresh, null);
        footerLoadingBar = (ProgressBar) footerView.findViewById(R.id.ui_footer_loading_bar);
        footerLoadingTV = (TextView) footerView.findViewById(R.id.ui_footer_loading_tv);
        // The footer is added once, here, and its spinner and text are reused for every paging
        // state.
        getRefreshableView().addFooterView(footerView);
        setOnLastItemVisibleListener(this);
        setOnRefreshListener(this);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLastItemVisible();
            }
        });
    }
    
    public void setFooterViewColor(int color){
        if (footerView != null){
            footerView.setBackgroundColor(color);
        }
    }

    public void setFooterViewVisible(int visibility){
        if (footerView != null){
            // Footer dividers are turned off whatever visibility is passed.
            getRefreshableView().setFooterDividersEnabled(false);
            footerView.setVisibility(visibility);
        }
    }

    public void setRefreshLoadMoreListener(RefreshLoadMoreListener refreshLoadMoreListener) {
        this.refreshLoadMoreListener = refreshLoadMoreListener;
    }

    @Override
    public void onLastItemVisible() {
        // With ten rows, hasMore true and no load running, the flag is set before onMore is
        // called, so a repeat trigger while that page loads does nothing.
        if (!isEmpty() && hasMore && !isLoadingMore && refreshLoadMoreListener!=null) {
            startLoadingMore();
            refreshLoadMoreListener.onMore();
        }
    }
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        finishLoadingMore();
        if (hasMore) {
            footerLoadingBar.setVisibility(View.GONE);
            footerLoadingTV.setText(R.string.ui_load_more);
        }
    }

    /**
     * 是否还有更多的数据，当设置为false的时候，footerview不显示.
     * */
    public void setHasMoreNoFooterView(boolean hasMore) {
        this.hasMore = hasMore;
        finishLoadingMore();
        if (hasMore) {
            footerLoadingBar.setVisibility(View.GONE);
            footerLoadingTV.setText(R.string.ui_load_more);
        }else {
            footerLoadingBar.setVisibility(View.GONE);
            footerLoadingTV.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the int overload, this leaves isLoadingMore unchanged.
     */
    public void setFootViewText(String text){
        footerLoadingBar.setVisibility(View.GONE);
        footerLoadingTV.setText(text);
    }
    
    public void setFootViewText(int text){
        isLoadingMore = false;
        footerLoadingBar.setVisibility(View.GONE);
        footerLoadingTV.setText(text);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh reopens paging even after the last page was reached.
        hasMore = true;
        isLoadingMore = false;
        if (refreshLoadMoreListener!= null) {
            refreshLoadMoreListener.onRefresh();
        }
    }


    public void startLoadingMore(){
        isLoadingMore = true;
        footerLoadingBar.setVisibility(View.VISIBLE);
        footerLoadingTV.setVisibility(View.VISIBLE);
        footerLoadingTV.setText(R.string.ui_loading_more);
    }

    public void finishLoadingMore(){
        isLoadingMore = false;
        if (!hasMore) {
            footerLoadingBar.setVisibility(View.GONE);
            footerLoadingTV.setText(R.string.ui_loading_complete);
        }
        // The empty check runs last, so on an empty list its text replaces the no-more text.
        if (isEmpty()) {
            footerLoadingBar.setVisibility(View.GONE);
            footerLoadingTV.setText(R.string.ui_loading_none);
        }
    }

    private boolean isEmpty(){
        // Empty when no adapter is set or the adapter reports zero items.
        return getRefreshableView().getAdapter()==null || getRefreshableView().getAdapter().getCount()==0;
    }

    public interface RefreshLoadMoreListener {
        void onRefresh();
        void onMore();
    }
}
