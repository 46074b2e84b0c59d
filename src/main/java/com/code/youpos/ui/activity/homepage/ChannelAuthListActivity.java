/*
 * Shows the list of channel authorisations fetched from the server, with pull-to-refresh and a
 * button that opens ChannelAuthActivity to add one. Every load goes through refresh(), which
 * empties the shown list and turns the spinner on before requesting. Both onResume and the pull
 * gesture call refresh(), so the list is refetched each time the screen comes back into view,
 * including the first time after onCreate.
 */
package com.code.youpos.ui.activity.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.code.ldposyou.R;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.bean.ChannelAuth;
import com.code.youpos.util.ClickFilter;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.ui.adapter.ChannelAuthAdapter;
import com.code.youpos.ui.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ChannelAuthListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    RefreshLayout refreshLayout;
    ListView listView;
    View emptyView;
    Button addButton;

    private List<ChannelAuth> channelAuths = new ArrayList<>();
    private ChannelAuthAdapter adapter;


    /**
     * Clearing the adapter first keeps a stale list off screen while the request runs. If the
     * response is empty, onSuccess never hands the adapter a new list, so it stays on this cleared
     * one.
     */
    private void refresh() {
        channelAuths.clear();
        adapter.setAuths(channelAuths);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        loadChannelAuths();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.list_refresh);
        listView = findViewById(R.id.list_items);
        emptyView = findViewById(R.id.no_data);
        addButton = findViewById(R.id.add_next);
        addButton.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        adapter = new ChannelAuthAdapter(this, channelAuths);
        listView.setAdapter(adapter);
    }

    private void loadChannelAuths() {
        // The spinner is switched off in both onComplete and onError, so it stops whether the
        // request finishes or fails.
        addDisposable(NetWorks.getLdChannelAuthSignList(null, new CommDataObserver<ChannelAuth>(this) {
            @Override
            public void onComplete() {
                super.onComplete();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(List<ChannelAuth> channelAuths) {
                // The callback parameter shadows the field, hence the qualified this. The field is
                // replaced by the response list, not filled from it.
                ChannelAuthListActivity.this.channelAuths = channelAuths;
                // An empty result only shows the empty view; the adapter keeps the list refresh()
                // cleared, so no rows appear.
                if (ChannelAuthListActivity.this.channelAuths.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    adapter.setAuths(ChannelAuthListActivity.this.channelAuths);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickFilter reports as fast for this view's id are dropped before any
        // navigation.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.add_next) {
            openActivity(ChannelAuthActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channelauth_list);
        initViews();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
}
