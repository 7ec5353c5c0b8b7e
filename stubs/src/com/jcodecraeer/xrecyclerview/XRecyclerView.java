/*
 * Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview), which no registry here serves: a
 * RecyclerView that wraps the caller's adapter. Position 0 is the pull-refresh header, then come
 * the added header views, then the caller's items, then (with loading more enabled) a footer; the
 * caller's holders therefore report layout positions that include the headers. A drag down at the
 * top past a threshold calls onRefresh until refreshComplete(); reaching the end when idle calls
 * onLoadMore once until loadMoreComplete().
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Both the pull-refresh header and the load-more footer are the same dot indicator here, and
 * refreshComplete() and loadMoreComplete() set their height to 0 at once. The library instead
 * shows an arrow-and-text refresh header and a text footer, and animates the header back when
 * refreshing ends.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER = 10002;

    private final List<View> headerViews = new ArrayList<>();
    private final View refreshHeader;
    private final View footer;
    private final int indicatorSize;
    private final WrapAdapter wrapAdapter = new WrapAdapter();
    private Adapter adapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY = -1;
    private LoadingListener loadingListener;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }
    };

    /**
     * This is the only constructor here, so the view can be inflated from a layout file but cannot
     * be built in code from a Context alone. The library also has an XRecyclerView(Context)
     * constructor.
     */
    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorSize = (int) (50 * getResources().getDisplayMetrics().density);
        refreshHeader = new AVLoadingIndicatorView(context);
        refreshHeader.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footer = new AVLoadingIndicatorView(context);
        footer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        wrapAdapter.notifyDataSetChanged();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        wrapAdapter.notifyDataSetChanged();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void refreshComplete() {
        refreshing = false;
        setHeight(refreshHeader, 0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        setHeight(footer, 0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(observer);
        super.setAdapter(wrapAdapter);
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pullRefreshEnabled && !refreshing) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = e.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0) {
                        downY = e.getRawY();
                    }
                    int pull = (int) ((e.getRawY() - downY) / 2);
                    if (pull > 0 && refreshHeader.getParent() != null) {
                        setHeight(refreshHeader, Math.min(pull, indicatorSize * 2));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    if (refreshHeader.getLayoutParams().height >= indicatorSize) {
                        refreshing = true;
                        setHeight(refreshHeader, indicatorSize);
                        if (loadingListener != null) {
                            loadingListener.onRefresh();
                        }
                    } else {
                        setHeight(refreshHeader, 0);
                    }
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        int count = wrapAdapter.getItemCount();
        int children = getChildCount();
        if (state == SCROLL_STATE_IDLE && loadingListener != null && loadingMoreEnabled && !loadingMore
                && !refreshing && children > 0 && count > children
                && getChildAdapterPosition(getChildAt(children - 1)) >= count - 1) {
            loadingMore = true;
            setHeight(footer, indicatorSize);
            loadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private boolean isItem(int position) {
            int item = position - 1 - headerViews.size();
            return item >= 0 && item < adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return 1 + headerViews.size() + (adapter == null ? 0 : adapter.getItemCount()) + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            } else if (position <= headerViews.size()) {
                return TYPE_HEADER + position - 1;
            } else if (isItem(position)) {
                return adapter.getItemViewType(position - 1 - headerViews.size());
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new ViewHolder(refreshHeader) { };
            } else if (viewType == TYPE_FOOTER) {
                return new ViewHolder(footer) { };
            } else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                return new ViewHolder(headerViews.get(viewType - TYPE_HEADER)) { };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - 1 - headerViews.size());
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager manager = (GridLayoutManager) getLayoutManager();
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isItem(position) ? 1 : manager.getSpanCount();
                    }
                });
            }
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
