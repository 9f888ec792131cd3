/*
 * Shows a two-page order screen, where a ViewPager switches between an order list and a
 * booked-order list, and the page-change listener and click handler keep the pager and two tab
 * views in step. A badge on the second tab shows the booked-order count. The count comes first
 * from the YDnum intent extra, then from the getTotalYD request that getPrenews sends on resume,
 * on restart and on the refresh event. Each successful reply stores the count in YDNum, posts
 * refresh events to two other screens and messages the handler, which draws or hides the badge.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package xyz.belnenix.cloudpos.activitys;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.fragments.BookOrdersFragment;
import xyz.belnenix.cloudpos.pub.fragments.OrderListFragment;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.BadgeView;

public class OrderTrueActivity extends BaseFragmentActivity {

	/**
	 * Page name reported to MobclickAgent, opened by onPageStart in onResume and closed by
	 * onPageEnd in onPause.
	 */
	private final String mPageName = "Y_ORDER_VIEW";
	
	/**
	 * Builds a fresh fragment per request: position 0 gives the order list, any other position the
	 * booked-order list, and getCount limits the pager to two pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new OrderListFragment() : new BookOrdersFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in the default locale; a position other than 0 or 1 yields
			// null.
			Locale l = Locale.getDefault();
			String str = null;
			switch (position) {
				case 0:
					str = getString(R.string.title_section1).toUpperCase(l);
					break;
				case 1:
					str = getString(R.string.title_section2).toUpperCase(l);
					break;
			}
			return str;
		}
	}

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private TextView hasSalesedBtn, willSalesBtn;
	private Button willSalesBBtn;
	private TextView num_tv;
	/**
	 * Latest booked-order count from getPrenews; the handler reads it to decide whether the badge
	 * shows.
	 */
	private int YDNum = 0;
	/**
	 * Created the first time a positive count arrives and reused afterwards, so a zero count can
	 * hide it only once it exists.
	 */
	private BadgeView badge = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_true);
		ActAllManage.add(this.getClass().getName(), this);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected String setTitle() {
		return "实物订单";
	}

	@Override
	protected void findView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		hasSalesedBtn = (TextView) findViewById(R.id.has_salesed_btn);
		willSalesBtn = (TextView) findViewById(R.id.will_sales_btn);
		num_tv = (TextView) findViewById(R.id.book_order_num_tv);
		willSalesBBtn = (Button) findViewById(R.id.will_sales_b_btn);
	}

	@Override
	protected void initView() {
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		hasSalesedBtn.setSelected(true);

		// The launching intent can ask for the default notification sound, which plays once when
		// the screen opens.
		if (getIntent().getBooleanExtra("isPlaySound", false)) {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
		}

		String num = getIntent().getStringExtra("YDnum");

		// The extra arrives as text: "3" puts a badge reading 3 on the booked-order tab, while "0"
		// hides a badge only if one already exists.
		if (num != null) {
			int number = Integer.parseInt(num);
			if (number > 0) {
				badge = new BadgeView(context, willSalesBtn);
				badge.setText(num);
				badge.setTextSize(10);
				badge.setBadgePosition(2);
				badge.setBadgeMargin(55, 30);
				badge.show();
			} else {
				if (badge != null) {
					badge.hide();
				}
			}
		}
	}

	/**
	 * Built with no looper argument, so it binds to the thread that creates the activity; badge
	 * drawing requested from the request callback runs there, and only message 1 is acted on.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				if (YDNum > 0) {
					if (badge == null) badge = new BadgeView(context, willSalesBtn);
					badge.setText(String.valueOf(YDNum));
					badge.setTextSize(10);
					badge.setBadgePosition(2);
					badge.setBadgeMargin(55, 30);
					badge.show();
				} else {
					if (badge != null) {
						badge.hide();
					}
				}
			}

		};

	};

	@Override
	protected void setListener() {

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
					// Mirrors swipes onto the tab views: the current page's tab is selected, and
					// the other tab plus willSalesBBtn are cleared.
					if (position == 0){
						hasSalesedBtn.setSelected(true);
						willSalesBtn.setSelected(false);
						willSalesBBtn.setSelected(false);
					}else if (position == 1){
						hasSalesedBtn.setSelected(false);
						willSalesBtn.setSelected(true);
						willSalesBBtn.setSelected(false);
					}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.has_salesed_btn :
				// Tapping a tab scrolls the pager smoothly, which in turn fires onPageSelected to
				// update the tab selection.
				mViewPager.setCurrentItem(0, true);
				break;
			case R.id.will_sales_btn:
				mViewPager.setCurrentItem(1, true);
				break;
		}
	}
	/**
	 * 方法描述：接收到通信
	 */
	public void onEvent(String event) {
		// A new order (push type 21) triggers a recount.
		if (event.equals("OrderTrueActivity_refresh")) {
			getPrenews();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getPrenews();
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Refetches the count each time the screen returns to the foreground, so the badge
		// reflects orders that arrived meanwhile.
		getPrenews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法描述：获取消息数量
	 */
	private void getPrenews() {

		Map<String, String> map = new HashMap<String, String>();
		// The count is requested for the logged-in member's shop.
		map.put("shopid", BaseApplication.getMember().getShopid());
		new PosRequest() {

			@Override
			public void onFinish(String result) {
				System.out.println(result);
				try {
					Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();
					ResponseBean<Map<String, Integer>> rBean = new Gson().fromJson(result, type);
					if ("0000".equals(rBean.getCode())) {
						Map<String, Integer> map = rBean.getDetailInfo();

						// If YDnum is missing from the reply, unboxing the null Integer throws;
						// the catch prints it and YDNum keeps its old value.
						YDNum = map.get("YDnum");
						// Other screens that show order counts are told to refresh before the
						// badge is updated through the handler.
						EventBus.getDefault().post("OrderManagerFragment_refresh");
						EventBus.getDefault().post("IndexPage1Fragment_refresh");
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("Porder", "getTotalYD", map);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops the bus from delivering refresh events to this destroyed
		// instance.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
