/*
 * Lists the user's bank cards from BankCardAuthCardPack with pull-to-refresh. The user can add a
 * card, open the limit rules screen from the top bar, or unbind a card after confirming in a
 * dialog. Every load goes through refresh(), which empties the list and shows the spinner first;
 * onResume, the pull gesture and a successful unbind all call it, so the list is refetched on each
 * return to the screen. An item tap stores its position, which is looked up in the current cards
 * list when the dialog is confirmed.
 */
package com.code.youpos.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.code.ldposyou.R;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.common.bean.UndersignCardPack;
import com.code.youpos.util.ClickFilter;
import com.code.youpos.util.DialogUtils;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.ui.activity.homepage.AddUndersignCardActivity;
import com.code.youpos.ui.adapter.CardAdapter;
import com.code.youpos.ui.view.OnViewClickListener;
import com.code.youpos.ui.view.RefreshLayout;
import com.code.youpos.ui.view.TopView;
import com.code.youpos.ui.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行卡管理
 */
public class BankCardMangerActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, CardAdapter.CardItemClickListener {

    TopView topView;

    RefreshLayout refreshLayout;
    ListView listView;
    View emptyView;
    Button addButton;

    private List<UndersignCardPack> cards = new ArrayList<>();
    private CardAdapter cardAdapter;
    /**
     * -1 until the first item tap; onItemClick sets it and only the dialog's confirm callback
     * reads it.
     */
    private int selectedPosition = -1;

    /**
     * Clearing the adapter first keeps an old card list off screen while the request runs. An
     * empty response never hands the adapter a new list, so it stays on this cleared one.
     */
    private void refresh() {
        cards.clear();
        cardAdapter.setCards(cards);
        cardAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        loadCards();
    }

    private void initViews() {
        topView = findViewById(R.id.top_view);
        refreshLayout = findViewById(R.id.list_refresh);
        listView = findViewById(R.id.list_items);
        emptyView = findViewById(R.id.no_data);
        addButton = findViewById(R.id.add_next);

        // Routes the top bar's back button to onClick, which finishes the activity for the back
        // id.
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                openActivity(LimitRulesAct.class);
            }
        });
        addButton.setOnClickListener(this);

        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);

        cardAdapter = new CardAdapter(this, cards);
        cardAdapter.setOnItemClickListener(this);
        listView.setAdapter(cardAdapter);
    }

    private void loadCards() {
        Map<String, String> parametersMap = new HashMap<>();
        parametersMap.put("cardPackType", "0");

        // The spinner stops in both onComplete and onError, so a failed request does not leave it
        // spinning.
        addDisposable(NetWorks.BankCardAuthCardPack(parametersMap,
                new CommDataObserver<UndersignCardPack>(this) {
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
                    public void onSuccess(List<UndersignCardPack> dataList) {
                        // The field is replaced by the response list, and onItemClick positions
                        // are resolved against this list.
                        cards = dataList;
                        if (cards.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            cardAdapter.setCards(cards);
                            cardAdapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickFilter reports as fast for the same view id are ignored before any
        // navigation or finish.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.add_next:
                openActivity(AddUndersignCardActivity.class);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_manger);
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

    private void unbindCard(String cardId) {
        Map<String, String> parametersMap = new HashMap<>();
        // The unbind request carries trxTyp and the id of the chosen card.
        parametersMap.put("trxTyp", "0301");

        parametersMap.put("cardId", cardId);
        addDisposable(NetWorks.DelUndersignCard(parametersMap, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData dataList) {
                // On success the list is reloaded so the removed card disappears; failures are
                // left to the observer's own handling.
                refresh();
                refreshLayout.setRefreshing(true);
                showToast("成功解绑银行卡！");
            }
        }));
    }

    @Override
    public void onItemClick(int position) {
        // The position is kept in a field because the dialog callback runs later. Only the confirm
        // listener is given, so the card is looked up and unbound only when the user confirms.
        selectedPosition = position;
        DialogUtils.showConfirmDialog(this, "", "确定要移除银行卡？", "取消", "确定", new ConfirmDialog.ActionDialogListener() {
            @Override
            public void onClick() {
                unbindCard(cards.get(selectedPosition).getCardId());
            }
        });
    }
}
