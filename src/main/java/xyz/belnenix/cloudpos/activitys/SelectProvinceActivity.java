/*
 * Shows a fixed list of province names and returns the picked name with its code to the caller.
 * _firstArr feeds the adapter, and _listArr holds the codes at the same indexes. A tap returns
 * both under "code" and "name" with RESULT_OK and closes the screen.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.SelectProvinceAdapter;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * 选择省
 */
public class SelectProvinceActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private SelectProvinceAdapter mAdapter;
	/**
	 * Must stay index-aligned with _firstArr; both hold 31 entries.
	 */
	private String[] _listArr = { "021", "010", "020", "028", "022", "025", "027", "024", "023", "029", "0871", "0471", "0431", "0951", "0531", "0551", "0771", "0351", "0991", "0571", "0731", "0311", "0371",
			"0791", "0931", "0898", "0451", "0851", "0591", "0971", "0891" };

	private String[] _firstArr = { "上海市", "北京市", "广东省", "四川省", "天津市", "江苏省", "湖北省", "辽宁省", "重庆市", "陕西省", "云南省", "内蒙古省", "吉林省", "宁夏省", "山东省", "安徽省", "广西省","山西省", "新疆省",
			"浙江省", "湖南省", "河北省", "河南省", "江西省", "甘肃省", "海南省", "黑龙江省", "贵州省", "福建省", "青海省", "西藏省" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_base_list);
		ActAllManage.add(getClass().getName(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setTitle() {
		return "选择省份";
	}

	@Override
	protected void findView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is switched off because the list never changes.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected void initView() {
		mAdapter = new SelectProvinceAdapter(context, _firstArr);
		mPullRefreshListView.getRefreshableView().setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		mPullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The click position is one higher than the array index, so position 1 returns
				// "021" together with "上海市".
				intent.putExtra("code", _listArr[position - 1]);
				intent.putExtra("name", _firstArr[position - 1]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
}
