/*
 * Lets the user pick a bank type and then one of its sub-branches, and returns both to the calling
 * activity. onCreate reads the merchant province and city, then loadBankTypes selects the first
 * type and chains into loadSubBanks. loadSubBanks filters branches by that type, the search text
 * and the area codes. Tapping a type reloads the branch list. Tapping a branch, or confirming in
 * the top bar, ends the screen through returnSelectedBank.
 */
package com.code.youpos.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.code.ldposyou.R;
import com.code.youpos.util.StringUtils;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.base.ActivityManager;
import com.code.youpos.common.bean.Area;
import com.code.youpos.common.bean.BankType;
import com.code.youpos.common.bean.BankTypeList;
import com.code.youpos.common.bean.SubBank;
import com.code.youpos.common.bean.SubBankList;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.ui.adapter.SubBankAdapter;
import com.code.youpos.ui.adapter.BankTypeAdapter;
import com.code.youpos.ui.view.TopView;
import com.code.youpos.ui.view.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *@类描述：银行类别列表
 **/
public class SelectedBankActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Replaced by the server responses; the adapters are built in initView with these initial
	 * empty lists and later receive new lists through setData.
	 */
	private List<BankType> bankTypes = new ArrayList<>();
	private List<SubBank> subBanks = new ArrayList<>();
	private BankTypeAdapter bankTypeAdapter;
	private SubBankAdapter subBankAdapter;
	/**
	 * Both start null; returnSelectedBank sends the selection only when both are set, otherwise
	 * result 101.
	 */
	private BankType selectedBankType;
	private SubBank selectedSubBank;
	private Area merchantProvince, merchantCity;
	private EditText searchEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_bank);
		// getExtras must be non-null here. A missing area key leaves the field null, and
		// loadSubBanks then sends an empty code.
		Bundle bundle = getIntent().getExtras();
		merchantProvince = (Area) bundle.getSerializable("merchantProvinceBank");
		merchantCity = (Area) bundle.getSerializable("merchantCityBank");
		initView();
		loadBankTypes();
	}

	private void loadBankTypes() {
		Map<String, String> param = new HashMap<>();
		// Page 1 with pageSize 10000 fetches all types in one request. A non-empty result
		// highlights and selects the first type and loads its branches right away.
		param.put("pageNo", "1");
		param.put("pageSize", "10000");
		addDisposable(NetWorks.QueryBankList(param, new CommDataObserver<BankTypeList>(this) {
			@Override
			public void onSuccess(BankTypeList data) {
				bankTypes = data.getBankList();
				if (bankTypes != null && bankTypes.size() != 0) {
					bankTypeAdapter.setData(bankTypes, 0);
					selectedBankType = bankTypes.get(0);
					loadSubBanks();
				}else {
					showToast("请选择其他银行...");
				}
			}
		}));
	}

	private void loadSubBanks() {
		// Guards the search action, which can fire before the type list has loaded.
		if(selectedBankType == null) {
			showToast("请先选择银行类别！");
			return;
		}
		Map<String, String> param = new HashMap<>();
		// The search text is read when the request is built, so both the search action and a type
		// tap apply the current filter.
		param.put("bankName", searchEdit.getText().toString().trim());
		param.put("typeCode", selectedBankType.getTypeCode());
		// A null area or blank code is sent as an empty string, so provinceCode and cityCode are
		// always present in the request.
		if(merchantProvince != null && !StringUtils.isEmpty(merchantProvince.getCityCode())) {
			param.put("provinceCode", merchantProvince.getCityCode());
		}else {
			param.put("provinceCode", "");
		}
		if(merchantCity != null && !StringUtils.isEmpty(merchantCity.getCityCode())) {
			param.put("cityCode", merchantCity.getCityCode());
		}else {
			param.put("cityCode", "");
		}
		param.put("pageNo", "1");
		param.put("pageSize", "10000");
		addDisposable(NetWorks.QuerySubbranchList(param, new CommDataObserver<SubBankList>(this) {
			@Override
			public void onSuccess(SubBankList data) {
				subBanks = data.getSubBankList();
				// As with types, the first branch is preselected, so confirming without tapping
				// returns it.
				if (subBanks != null && subBanks.size() != 0) {
					subBankAdapter.setData(subBanks, 0);
					selectedSubBank = subBanks.get(0);
				}else {
					showToast("请选择其他银行...");
				}
			}
		}));
	}
	
	@Override
	public void onBackPressed() {
		// 101 tells the caller that nothing was chosen, the same code returnSelectedBank uses when
		// a selection is missing.
		setResult(101);
		ActivityManager.getInstance().finishActivity(this);
	}
	
	private OnViewClickListener topViewListener = new OnViewClickListener() {
		@Override
		public void onViewClick(View view) {
			switch (view.getId()) {
				case R.id.back:
					onBackPressed();
					break;
				case R.id.ok_submit:
					returnSelectedBank();
					break;
			}
		}
	};
	
	private void returnSelectedBank() {
		if(selectedSubBank != null && selectedBankType != null) {
			Intent intent = new Intent();  
			Bundle bundle=new Bundle();
			bundle.putSerializable("selectedSubBank", selectedSubBank);
			bundle.putSerializable("selectedBankType", selectedBankType);
			bundle.putString("type", "2");
	        intent.putExtras(bundle);
	        // The extras carry both selections plus type "2".
	        setResult(RESULT_OK, intent);
		}else {
			setResult(101);
		}
		ActivityManager.getInstance().finishActivity(this);
	}

	private void initView() {
		TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(topViewListener);
        topView.setOkSubmitOnclick(topViewListener);
        ListView bankTypeListView = findViewById(R.id.father_list);
        ListView subBankListView = findViewById(R.id.son_list);
        searchEdit = findViewById(R.id.et_search);
        // 绑定监听事件
	    bankTypeListView.setOnItemClickListener(this);
	    subBankListView.setOnItemClickListener(this);
	    bankTypeAdapter = new BankTypeAdapter(this, bankTypes, -1);
	    subBankAdapter = new SubBankAdapter(this, subBanks, -1);
	    bankTypeListView.setAdapter(bankTypeAdapter);
	    subBankListView.setAdapter(subBankAdapter); 
	    
	    searchEdit.setOnEditorActionListener((textView, actionId, event) -> {
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				loadSubBanks();
			}
			// Returning false lets the editor continue its default handling of the action after
			// the reload is started.
			return false;
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener and are told apart by parent id. A type tap empties the
		// branch list, clears its highlight (-1) and the chosen branch before reloading, so old
		// branches are neither shown nor returned while the request runs.
		if(parent.getId() == R.id.father_list) {
			selectedBankType = bankTypes.get(position);
			bankTypeAdapter.setSelectedPosition(position);
			selectedSubBank = null;
			subBanks = new ArrayList<>();
			subBankAdapter.setData(subBanks, -1);
			loadSubBanks();
		}else if(parent.getId() == R.id.son_list) {
			// Picking a branch finishes the screen at once with the selection.
			if(subBanks != null && subBanks.size() != 0) {
				selectedSubBank = subBanks.get(position);
				subBankAdapter.setSelectedPosition(position);
				returnSelectedBank();
			}
		}
	}
	
}
