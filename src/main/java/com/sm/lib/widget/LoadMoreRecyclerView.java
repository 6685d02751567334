/*
 * RecyclerView that asks an OnLoadMoreListener for more items when a downward scroll reaches the
 * end, and shows loading, failure or end-of-list in a LoadMoreView footer. setupLoadMore attaches
 * the footer through the HeaderFooterAdapter and installs the scroll callback. loadState and
 * loadMoreEnabled together decide whether another load may start, and the caller reports the
 * outcome through onLoadFailed or setNoMore.
 */
package com.sm.lib.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.ui.ViewUtils;

public class LoadMoreRecyclerView extends RecyclerView {
    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_FAILED = 2;
    private final int STATE_NO_MORE = 3;
    /**
     * Starts at 0, the idle value; only STATE_LOADING blocks new loads, so after a failure the
     * next downward scroll retries.
     */
    private int loadState;
    private HeaderFooterAdapter adapter;
    private LoadMoreView footerView;
    private boolean loadMoreEnabled = true;

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    private OnLoadMoreListener loadMoreListener;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 在设置完了Adapter和其它参数后设置才有效
     */
    public void setupLoadMore(final LinearLayoutManager layoutManager, OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        Adapter adapter = getAdapter();
        // The adapter must already be a HeaderFooterAdapter, since the footer is attached through
        // it on the next lines.
        if (adapter != null && adapter instanceof HeaderFooterAdapter) {
            this.adapter = (HeaderFooterAdapter) adapter;
        }
        footerView = new LoadMoreView(getContext());
        // The footer spans the full screen width and wraps its content's height.
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT));
        this.adapter.setFooter(footerView);
        // 新的一页数据到达后回到空闲状态, 以便继续加载下一页
        this.adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (loadState == STATE_LOADING) loadState = STATE_IDLE;
            }
        });
        showFooter();
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) count; a load starts once lastVisibleItem + 1
                // reaches totalItemCount, e.g. 19 + 1 >= 20 in a 20-item list.
                if (canLoadMore() && dy > 0) {
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem + 1 >= totalItemCount) {
                        loadMore(recyclerView);
                    }
                }
            }
        });
    }

    public void showFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    private boolean canLoadMore() {
        return loadState != STATE_LOADING && loadMoreEnabled;
    }

    private void loadMore(RecyclerView recyclerView) {
        // The state is set before calling the listener, so scroll events during the load cannot
        // start a second one.
        loadState = STATE_LOADING;
        footerView.showLoading();
        showFooter();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 读取更多失败时调用
     */
    public void onLoadFailed() {
        loadState = STATE_FAILED;
        footerView.showLoadFailed();
        showFooter();
    }

    /**
     * 当没有再更多数据时设置
     */
    public void setNoMore(boolean noMore) {
        // true disables loading and shows the end-of-list footer; false keeps loading on and
        // hides the footer. setLoadMoreEnabled(true) enables loading again after the end.
        loadState = noMore ? STATE_NO_MORE : STATE_IDLE;
        loadMoreEnabled = !noMore;
        if (noMore) {
            footerView.showNoMore();
            showFooter();
        } else {
            hideFooter();
        }

    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
