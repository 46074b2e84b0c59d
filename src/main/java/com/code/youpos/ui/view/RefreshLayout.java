/*
 * Adds load-more to SwipeRefreshLayout. On the first layout in which one is found, it searches its
 * children depth-first for an AbsListView and gives that list a scroll listener. When the user
 * scrolls the list to its last row, loadMore sets loading, adds a footer row and calls the
 * listener. The caller ends the load with setLoading(false). The loading flag keeps further
 * scrolls from calling again until then, and no load starts while a refresh is running.
 */
package com.code.youpos.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh that also loads more: when the list inside is scrolled to its last row, the
 * load listener is called once and a "加载中..." row shows until setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoadMore();
    }

    private OnLoadListener onLoadListener;
    private AbsListView listView;
    private TextView footerView;
    private boolean loading;
    /**
     * The list's last reported scroll state. Idle until the user first scrolls.
     */
    private int lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Only a ListView gets the footer; for another AbsListView, such as a grid, only the flag
        // changes.
        if (listView instanceof ListView) {
            ListView list = (ListView) listView;
            if (loading) {
                // If the list already has any footer, no footer is added. The footer is added as
                // not selectable.
                if (list.getFooterViewsCount() == 0) {
                    list.addFooterView(footer(), null, false);
                }
            } else if (footerView != null) {
                // Removing is only tried once the footer has been created.
                list.removeFooterView(footerView);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The list is looked up only until one is found and is then kept. A layout with no list
        // inside searches again on the next layout.
        if (listView == null) {
            listView = findList(this);
            if (listView != null) {
                // An AbsListView holds one scroll listener, so this one and any other set on the
                // same list replace each other.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        lastScrollState = scrollState;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Only a scroll by the user reaches the end; filling the list does not.
                        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                        if (atEnd && lastScrollState != SCROLL_STATE_IDLE) {
                            loadMore();
                        }
                    }
                });
            }
        }
    }

    private void loadMore() {
        if (loading || isRefreshing() || onLoadListener == null) {
            return;
        }
        // The flag is set before the listener runs, so scroll events during the load return early
        // from loadMore.
        setLoading(true);
        onLoadListener.onLoadMore();
    }

    private TextView footer() {
        if (footerView == null) {
            footerView = new TextView(getContext());
            footerView.setText("加载中...");
            footerView.setTextColor(Color.parseColor("#999999"));
            footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            footerView.setGravity(Gravity.CENTER);
            // 12 dp of padding above and below, rounded to whole pixels.
            int padding = Math.round(12 * getResources().getDisplayMetrics().density);
            footerView.setPadding(0, padding, 0, padding);
        }
        return footerView;
    }

    /**
     * Depth-first in child order; the first AbsListView found wins.
     */
    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
