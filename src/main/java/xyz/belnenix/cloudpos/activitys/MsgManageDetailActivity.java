/*
 * Shows one message's title, time, content and picture. The message arrives as a MsgListBean in
 * "mBean", as an "id" string, or as both. Title and content are filled straight away from the bean
 * if one was passed; the full detail is then fetched from Shop/myMsgDetail. All text fields are
 * refilled from the response only when an id was passed, but the picture is always taken from the
 * response. On creation it also posts an EventBus refresh to the list fragment named in
 * REQUEST_NAME.
 */
package xyz.belnenix.cloudpos.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.MsgListBean;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.Math;
import xyz.belnenix.cloudposlib.views.EToast;

/** 消息详情 */
public class MsgManageDetailActivity extends BaseActivity {

	private TextView titleTV, timeTV, contentTV;

	private MsgListBean bean;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	private ImageView imageView;

	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msg_manage_detail);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);

		String name = getIntent().getStringExtra("REQUEST_NAME");
		// A missing or empty name posts nothing; any non-empty name other than
		// "ManagerListFragment" refreshes ManagementInfoFragment.
		if (!TextUtils.isEmpty(name)) {
			if (name.equals("ManagerListFragment")) {
				EventBus.getDefault().post("ManagerListFragment_refresh");
			} else
				EventBus.getDefault().post("ManagementInfoFragment_refresh");
		}
	}

	@Override
	protected String setTitle() {
		return "消息详情";
	}

	@Override
	protected void findView() {
		// Either extra may be absent; bean is null when "mBean" was not passed.
		bean = (MsgListBean) getIntent().getSerializableExtra("mBean");
		id = getIntent().getStringExtra("id");

		titleTV = (TextView) findViewById(R.id.title_tv);
		timeTV = (TextView) findViewById(R.id.time_tv);
		contentTV = (TextView) findViewById(R.id.content_tv);
		imageView = (ImageView) findViewById(R.id.imageview);
	}

	@Override
	protected void initView() {

		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Images are cached on disk
		// only and drawn with a 3dp corner radius, converted to pixels, and a 2px margin.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.displayer(
						new RoundedBitmapDisplayer(Math.dip2px(context, 3), 2))
				.build();
		imageLoader = ImageLoader.getInstance();

		// Prefills from the intent bean so the screen is not blank while the request runs; the
		// time field stays empty in this case.
		if (bean != null) {
			titleTV.setText(bean.getTitle());
			contentTV.setText(bean.getContent());
		}

		getData();
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		// The bean's id is sent when the id extra is empty or a bean was passed; the id extra is
		// used only when it is non-empty and no bean was given.
		if (TextUtils.isEmpty(id) || bean != null)
			map.put("id", bean.getId());
		else
			map.put("id", id);
		map.put("shopid", MyApplication.getMember().getShopid());
		new PosRequest() {
			@Override
			public void onFinish(String result) {
				try {

					Type type = new TypeToken<ResponseBean<MsgListBean>>() {
					}.getType();
					ResponseBean<MsgListBean> rBean = new Gson().fromJson(
							result, type);
					if ("0000".equals(rBean.getCode())) {
						// Replaces the intent bean with the server's copy, which also supplies the
						// picture URL.
						bean = rBean.getDetailInfo();

						// 如果是通知跳转可见
						if (!TextUtils.isEmpty(id)) {
							titleTV.setText(bean.getTitle());
							timeTV.setText(bean.getTime());
							contentTV.setText(bean.getContent());
						}
						// 图片更新
						imageLoader.displayImage(bean.getPic(), imageView,
								options);

					} else {
						EToast.show(context, rBean.getMessage());
					}
					// This check runs on its own after the branch above, so a "-1" reply shows the
					// server message and then the network-settings hint.
					if ("-1".equals(rBean.getCode())) {
						EToast.show(MsgManageDetailActivity.this, "请查看网络设置");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}.post("Shop", "myMsgDetail", map);
	}

	/**
	 * Page name reported to the analytics agent; onPageStart and onPageEnd are paired in onResume
	 * and onPause so each visit is timed.
	 */
	private final String mPageName = "Y_NOTICE_DETAIL_VIEW";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
