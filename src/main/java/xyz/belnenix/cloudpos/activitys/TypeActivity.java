/*
 * Lets the user pick one demand type from a list loaded from the server and returns the choice to
 * the caller. getData posts ShopSelect/buyType with no parameters, puts an extra "全部" entry with
 * id "-1" at the top, and only then creates and attaches the adapter. Tapping a row records its id
 * and explain text and highlights it. The end button returns the choice with RESULT_OK, while the
 * close icon finishes without setting a result.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.TypeAdater;
import xyz.belnenix.cloudpos.beans.TypeBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;

public class TypeActivity extends BaseActivity implements View.OnClickListener {
	private ListView ll_list1;// 分类
	private List<TypeBean> mData=new ArrayList<TypeBean>();
	private TypeAdater mAdapter;
	private ImageView iv_right;
	private Button bt_end;
	/**
	 * Both stay null until a row is tapped. The end button checks only name.
	 */
	private String name;
	private String ids;
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_type);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
		getData();
	}
	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {
		ll_list1=(ListView)findViewById(R.id.ll_list1);
		iv_right=(ImageView)findViewById(R.id.iv_right);
		// Click handling is wired here rather than in setListener.
		iv_right.setOnClickListener(this);
		bt_end=(Button)findViewById(R.id.bt_end);
		bt_end.setOnClickListener(this);
		
	}

	
	@Override
	protected void initView() {
	}

	@Override
	protected void setListener() {
		ll_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ids=mData.get(position).getId();
				name=mData.get(position).getExplain();			
				// The highlight is drawn by the adapter from this position, and the invalidation
				// redraws the rows.
				mAdapter.setSelectedPosition(position);
				mAdapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_right:
			finish();
			break;
		case R.id.bt_end:
			// Blocks returning until a row has been chosen.
			if(TextUtils.isEmpty(name)){
				EToast.show(this, "请选择需求类型！");
				return;
			}
			Intent intent=new Intent();
			intent.putExtra("name", name);
			intent.putExtra("ids", ids);
			// The extras "name" and "ids" carry the chosen type's explain text and id.
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}
	public void getData(){
		showProgress("");
		Map<String, String> mp=new HashMap<String, String>();
		new PosRequest(){
			@Override
			public void onFinish(String result) {
				try {
					Type type = new TypeToken<ResponseBean<List<TypeBean>>>() {
					}.getType();
					ResponseBean<List<TypeBean>> rBean=new Gson().fromJson(result, type);
					// On any other code or a parse failure no adapter is attached, so the list
					// stays empty.
					if("0000".equals(rBean.getCode())){
						TypeBean typeBean=new TypeBean();
						// The "-1" id marks the synthetic all-types entry, which is added even
						// when detailInfo is null.
						typeBean.setId("-1");
						typeBean.setExplain("全部");
						mData.add(typeBean);
						if(rBean.getDetailInfo()!=null){
							mData.addAll(rBean.getDetailInfo());
						}
						mAdapter=new TypeAdater(TypeActivity.this, mData);
						ll_list1.setAdapter(mAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs after success, a server error or an exception alike, so the progress
					// indicator always closes.
					hideProgress();
				}
			}
		}.post("ShopSelect", "buyType", mp);
	}
}
