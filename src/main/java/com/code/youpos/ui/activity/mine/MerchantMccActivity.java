/*
 * Lets the user pick a merchant MCC and returns it to the calling activity as a Serializable under
 * "merchantMCC", with type "3". With the isRegister extra set there is one level: MccSel fills the
 * parent list, and tapping a parent returns it. Otherwise the first-level query fills the parent
 * list, and the first parent's mcc drives a second-level query for the child list. After that,
 * tapping a parent reloads the children and tapping a child returns it. selectedMcc is the state
 * that tells loadMccs which query to run.
 */
package com.code.youpos.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.bean.MerchantMCC;
import com.code.youpos.util.StringUtils;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.ui.adapter.MerchantMccAdapter;
import com.code.youpos.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商户MCC
 */
public class MerchantMccActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView fatherList;
    ListView secondList;

    private List<MerchantMCC> fatherMccs = new ArrayList<>();
    private MerchantMCC selectedFather;
    private MerchantMccAdapter fatherAdapter;

    private List<MerchantMCC> secondMccs = new ArrayList<>();
    private MerchantMCC selectedSecond;
    private MerchantMccAdapter secondAdapter;

    /**
     * Empty until a parent is chosen. While it is empty, loadMccs runs the first-level query;
     * otherwise it runs the second-level query for this parent code.
     */
    private String selectedMcc;
    private boolean isRegister;

    /**
     * The result is set and the activity finishes only when the needed selection exists: the
     * parent in register mode, or both parent and child otherwise. If it does not exist, the call
     * does nothing.
     */
    private void submitSelection() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (isRegister) {
            if (selectedFather != null) {
                bundle.putSerializable("merchantMCC", selectedFather);
                bundle.putString("type","3");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            if (selectedFather != null && selectedSecond != null) {
                bundle.putSerializable("merchantMCC", selectedSecond);
                bundle.putString("type","3");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void initViews() {
        // Read before any load, since loadMccs branches on it.
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        TopView topView = findViewById(R.id.top_view);
        fatherList = findViewById(R.id.father_list);
        secondList = findViewById(R.id.second_list);

        topView.setOnclick(this);

        fatherList.setOnItemClickListener(this);
        secondList.setOnItemClickListener(this);

        // Both adapters start with selected position -1 and the lists these fields hold now; later
        // loads pass new lists through setData.
        fatherAdapter = new MerchantMccAdapter(this, fatherMccs, -1);
        secondAdapter = new MerchantMccAdapter(this, secondMccs, -1);

        fatherList.setAdapter(fatherAdapter);
        secondList.setAdapter(secondAdapter);

    }

    /**
     * A null or empty parent response leaves the parent list and selection unchanged; a null or
     * empty child response empties the child list.
     */
    private void loadMccs() {
        if (isRegister) {
            addDisposable(NetWorks.MccSel(null, new CommDataObserver<MerchantMCC>(this) {
                @Override
                public void onSuccess(List<MerchantMCC> merchantMCCS) {
                    fatherMccs = merchantMCCS;
                    if (fatherMccs != null && fatherMccs.size() != 0) {
                        fatherAdapter.setData(fatherMccs, 0);
                        // In register mode the first parent is only preselected; submitSelection
                        // runs only when a parent is tapped.
                        selectedFather = fatherMccs.get(0);
                    }
                }
            }));
        } else {
            if (StringUtils.isEmpty(selectedMcc)) {
                // On first open selectedMcc is empty, so this query runs. On success item 0
                // becomes the parent and its mcc is stored, so the recursive loadMccs call takes
                // the else branch and fetches that parent's children.
                addDisposable(NetWorks.firstMccQuery(null, new CommDataObserver<MerchantMCC>(this) {
                    @Override
                    public void onSuccess(List<MerchantMCC> merchantMCCS) {
                        fatherMccs = merchantMCCS;
                        if (fatherMccs != null && fatherMccs.size() != 0) {
                            fatherAdapter.setData(fatherMccs, 0);
                            selectedFather = fatherMccs.get(0);
                            selectedMcc = selectedFather.getMcc();
                            loadMccs();
                        }
                    }
                }));
            } else {
                HashMap<String, String> parametersMap = new HashMap<>();
                // pMcc carries the code of the chosen parent.
                parametersMap.put("pMcc", selectedMcc);

                addDisposable(NetWorks.secondMccQuery(parametersMap, new CommDataObserver<MerchantMCC>(this) {
                    @Override
                    public void onSuccess(List<MerchantMCC> merchantMCCS) {
                        secondMccs = merchantMCCS;
                        if (secondMccs != null && secondMccs.size() != 0) {
                            secondAdapter.setData(secondMccs, 0);
                            // The first child is preselected, but nothing is returned until a
                            // child is tapped.
                            selectedSecond = secondMccs.get(0);
                        } else {
                            // No children: the previous parent's rows go, as their list has.
                            secondAdapter.setData(secondMccs, -1);
                        }
                    }
                }));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's back id is handled.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_mcc);
        initViews();
        loadMccs();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.father_list) {
            selectedFather = fatherMccs.get(position);
            fatherAdapter.setSelectedPosition(position);
            // If the tapped parent's mcc is empty, loadMccs runs the first-level query again, and
            // its success resets the parent to item 0.
            selectedMcc = selectedFather.getMcc();
            // Cleared so no child of the previous parent can be returned while the new children
            // load. Register mode has one level, so the tapped item is the pick.
            selectedSecond = null;
            if (isRegister) {
                submitSelection();
            } else {
                loadMccs();
            }
        } else if (parent.getId() == R.id.second_list) {
            // A child tap returns at once through submitSelection, which also needs
            // selectedFather; that is set by the first-level load or by any parent tap.
            selectedSecond = secondMccs.get(position);
            secondAdapter.setSelectedPosition(position);

            submitSelection();
        }
    }
}
