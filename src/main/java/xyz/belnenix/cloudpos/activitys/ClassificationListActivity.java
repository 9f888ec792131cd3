/*
 * Lets the user pick a goods category and returns it to the caller. The category list is requested
 * once with no parameters. On code "0000" it is appended to the list that backs the adapter.
 * Tapping a row sends that bean back as the "bean" extra with RESULT_OK and closes the screen.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.ClassificationAdapter;
import xyz.belnenix.cloudpos.pub.beans.ClassificationBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EListView;

public class ClassificationListActivity extends BaseActivity {

	private List<ClassificationBean> mBeans;
	private ClassificationAdapter mAdapter;
	private EListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_classification_list);
		ActAllManage.add(this.getClass().getName(), this);
		super.onCreate(savedInstanceState);
		// The request callback fills mBeans and notifies mAdapter, so it is started only after
		// super.onCreate.
		getData();
	}

	@Override
	protected String setTitle() {
		return "选择分类";
	}

	@Override
	protected void findView() {
		mListView = (EListView) findViewById(R.id.listview);

	}

	@Override
	protected void initView() {
		// Auto-loading is turned off because the whole list arrives in one response.
		mListView.setCanAutoLoading(false);
		mBeans = new ArrayList<ClassificationBean>();
		mAdapter = new ClassificationAdapter(context, mBeans);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes mBeans directly, so the list and the adapter must stay in
				// the same order.
				intent.putExtra("bean", (Serializable)mBeans.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	private void getData() {
		Map<String, String> mp = new HashMap<String, String>();
		// Unlike the other requests, this one uses the post overload without a base URL.
		new PosRequest() {
			@Override
			public void onFinish(String response) {
				try {
					Type type = new TypeToken<ResponseBean<List<ClassificationBean>>>() {
					}.getType();
					Gson gson = new Gson();
					ResponseBean<List<ClassificationBean>> rBean = gson.fromJson(
							response, type);
					String code = rBean.getCode();
					if ("0000".equals(code)) {
						// Rows are appended, not replaced, so each call to getData adds the full
						// list again. Failures and other codes leave the list empty.
						mBeans.addAll(rBean.getDetailInfo());
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("Goods", "Goodstype", mp);
	}
}
