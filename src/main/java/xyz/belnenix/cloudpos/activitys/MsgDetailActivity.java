/*
 * Shows one system announcement. Its title and time can come from a MsgBean passed in the intent,
 * but the content always comes from the server. getData, called from findView once the views are
 * found, posts the message id. On a "0000" reply it fills the content, and also the title and time
 * when an id extra was given, then posts a refresh string on the default EventBus.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.MsgBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;

public class MsgDetailActivity extends BaseActivity {
	private TextView titleTV, timeTV, contentTV;
	private MsgBean mBean;
	private String id;
	private final String mPageName="Y_NOTICE_DETAIL_VIEW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msg_detail);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
	}

	@Override
	protected String setTitle() {
		return "系统公告";
	}

	@Override
	protected void findView() {
		// The bean must be sent under exactly the key "MsgBen".
		mBean = (MsgBean) getIntent().getSerializableExtra("MsgBen");
		id = getIntent().getStringExtra("id");
		titleTV = (TextView) findViewById(R.id.tvx_title);
		timeTV = (TextView) findViewById(R.id.tvx_time);
		contentTV = (TextView) findViewById(R.id.tvx_content);

		getData();
	}

	@Override
	protected void initView() {
		if (mBean != null) {
			titleTV.setText(mBean.getTitle());
			timeTV.setText(mBean.getCtime());
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

	// 网络获取消息信息
	private void getData() {
		Map<String, String> map = new HashMap<>();
		// When a bean was passed, its id is used even if an id extra is also present; the id extra
		// is used only when it is non-empty and no bean came in.
		if (TextUtils.isEmpty(id) || mBean != null) {
			map.put("id", mBean.getId());
		} else {
			map.put("id", id);
		}

		showProgress("");
		new PosRequest() {

			@Override
			public void onFinish(String response) {
				// The progress indicator is hidden before parsing, so a reply that fails to parse
				// does not leave it showing.
				hideProgress();
				try {
					Type rType = new TypeToken<ResponseBean<MsgBean>>() {}.getType();
					ResponseBean<MsgBean> rBean = new Gson().fromJson(response, rType);
					if ("0000".equals(rBean.getCode())) {
						MsgBean bean = rBean.getDetailInfo();
						// When opened with an id extra, the title and time come from the server
						// and replace any text initView set from the bean.
						if (id != null) {
							titleTV.setText(bean.getTitle());
							timeTV.setText(bean.getCtime());
						}
						contentTV.setText(bean.getContent());
						// Once the server has marked it read, the message list reloads.
						EventBus.getDefault().post("TC_MsgListFragment_refresh");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}.post("SysAnnounce", "AnnDetail_v1", map);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
