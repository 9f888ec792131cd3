/*
 * Shows a four-page pager of message lists, with a row of tab TextViews and one badge ImageView
 * per tab that is visible while that category has a positive count. At start the counts come from
 * a serialized MsgCount extra, and the pager opens on the first page whose count is positive.
 * Later refreshes come from the server on onRestart or on EventBus string events; they pass
 * through a Handler and only toggle badges, so the current page stays put. One page index ties
 * everything together: 0 is ggcount/ChatListFragment, 1 iposcount/ManagerListFragment, 2
 * ysgcount/ManagementInfoFragment and 3 syscount/MsgListFragment.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.MsgCount;
import xyz.belnenix.cloudpos.fragments.ChatListFragment;
import xyz.belnenix.cloudpos.fragments.ManagementInfoFragment;
import xyz.belnenix.cloudpos.fragments.ManagerListFragment;
import xyz.belnenix.cloudpos.pub.fragments.MsgListFragment;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/** 商城消息列表 */
public class MsgListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private MsgListActivity.SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msg);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
		// Paired with the unregister in onDestroy; without that, the bus would keep a reference to
		// this destroyed activity and keep delivering onEvent to it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** 监听EventBus */
	@SuppressWarnings("unused")
	public void onEvent(String eventId) {
		// Both event ids trigger the same count refresh; any other string is ignored.
		if (eventId.equals("TC_MsgListActivity_refresh")) {
			getPrenews();
		}
		if (eventId.equals("MsgListActivity_refresh")) {
			getPrenews();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches the counts whenever the user comes back to this screen from another activity,
		// so the badges reflect messages read meanwhile.
		getPrenews();
	}

	@Override
	protected String setTitle() {
		return "消息";
	}

	// 信息统计控件
	private ImageView hasSalesedBtn_flag, willSalesBtn_flag, bt_manager_flag,
			bt_Management_flag;

	// 选项
	private TextView hasSalesedBtn, willSalesBtn, bt_manager, bt_Management;

	/** 保存菜单项的TextView */
	private TextView[] tvs = new TextView[4];

	@Override
	protected void findView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);

		hasSalesedBtn = (TextView) findViewById(R.id.has_salesed_btn);
		hasSalesedBtn_flag = (ImageView) findViewById(R.id.has_salesed_btn_flag);
		willSalesBtn = (TextView) findViewById(R.id.will_sales_btn);
		willSalesBtn_flag = (ImageView) findViewById(R.id.will_sales_btn_flag);

		bt_manager = (TextView) findViewById(R.id.bt_manager);
		bt_manager_flag = (ImageView) findViewById(R.id.bt_manager_flag);
		bt_Management = (TextView) findViewById(R.id.bt_Management);
		bt_Management_flag = (ImageView) findViewById(R.id.bt_Management_flag);

		// tvs is indexed by page number, not by layout order: hasSalesedBtn goes in slot 3 so that
		// tvs[i] is the tab for page i everywhere it is used.
		tvs[0] = willSalesBtn;
		tvs[1] = bt_manager;
		tvs[2] = bt_Management;
		tvs[3] = hasSalesedBtn;
	}

	@Override
	protected void initView() {

		mSectionsPagerAdapter = new MsgListActivity.SectionsPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// With four pages, a limit of 3 keeps every page alive, so switching tabs never recreates
		// a fragment.
		mViewPager.setOffscreenPageLimit(3);// 3不被销毁的 页数

		MsgCount msgCount = (MsgCount) getIntent().getSerializableExtra(
				"MsgCount");
		// A missing extra gives a null map, which getMsgCount treats as having no counts and so
		// opens page 0.
		Map<String, Integer> map = msgCount != null ? msgCount.map : null;

		getMsgCount(map, 0);
	}

	/**
	 * Each of the four keys with a count above zero adds its page index to num and shows its
	 * badge; a missing or non-positive count hides the badge. A null map leaves all badges
	 * untouched. With flag 0 the pager jumps to the first flagged page; any other flag only
	 * updates badges. Example: {ggcount:0, iposcount:2, syscount:5} gives num=[1,3], badges 1 and
	 * 3 shown, 0 and 2 hidden, and page 1 opened.
	 */
	private void getMsgCount(Map<String, Integer> map, int flag) {
		List<Integer> num = new ArrayList();
		if (map != null) {
			if (map.get("ggcount") != null && map.get("ggcount") > 0) {
				num.add(0);
				willSalesBtn_flag.setVisibility(View.VISIBLE);
			} else {
				willSalesBtn_flag.setVisibility(View.GONE);
			}

			if (map.get("iposcount") != null && map.get("iposcount") > 0) {
				num.add(1);
				bt_manager_flag.setVisibility(View.VISIBLE);
			} else {
				bt_manager_flag.setVisibility(View.GONE);
			}

			if (map.get("ysgcount") != null && map.get("ysgcount") > 0) {
				num.add(2);
				bt_Management_flag.setVisibility(View.VISIBLE);
			} else {
				bt_Management_flag.setVisibility(View.GONE);
			}

			if (map.get("syscount") != null && map.get("syscount") > 0) {
				num.add(3);
				hasSalesedBtn_flag.setVisibility(View.VISIBLE);
			} else {
				hasSalesedBtn_flag.setVisibility(View.GONE);
			}
		}

		// Falls back to page 0 when nothing is positive or the map is null, so num.get(0) below
		// always has a value.
		if (num.size() == 0) {
			num.add(0);
		}

		if (flag == 0) {
			mViewPager.setCurrentItem(num.get(0));
			// The tab is selected directly because ViewPager does not call onPageSelected when the
			// target page is already current, as page 0 is at start.
			tvs[num.get(0)].setSelected(true);
		}
		num.clear();
	}

	@Override
	protected void setListener() {
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					// Exactly one tab ends up selected; any index other than 0–2 is treated as
					// page 3. This runs for both swipes and tab taps.
					@Override
					public void onPageSelected(int index) {
						if (index == 0) {
							willSalesBtn.setSelected(true);
							bt_manager.setSelected(false);
							bt_Management.setSelected(false);
							hasSalesedBtn.setSelected(false);
						} else if (index == 1) {
							willSalesBtn.setSelected(false);
							bt_manager.setSelected(true);
							bt_Management.setSelected(false);
							hasSalesedBtn.setSelected(false);
						} else if (index == 2) {
							willSalesBtn.setSelected(false);
							bt_manager.setSelected(false);
							bt_Management.setSelected(true);
							hasSalesedBtn.setSelected(false);
						} else {
							willSalesBtn.setSelected(false);
							bt_manager.setSelected(false);
							bt_Management.setSelected(false);
							hasSalesedBtn.setSelected(true);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Tab ids map to the same page indices as tvs; the smooth scroll then triggers
		// onPageSelected, which moves the highlight.
		switch (v.getId()) {
		case R.id.has_salesed_btn:
			// 已销售
			mViewPager.setCurrentItem(3, true);
			break;
		case R.id.will_sales_btn:
			// 待销售
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.bt_manager:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.bt_Management:
			mViewPager.setCurrentItem(2, true);
			break;
		}
	}

	/**
	 * Posts the shop id to Shop/msgCount and parses the reply as a map of counts. Only a reply
	 * whose code equals "0000" is forwarded; parse errors are printed and the badges stay as they
	 * were.
	 */
	private void getPrenews() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", BaseApplication.getMember().getShopid());
		new PosRequest() {
			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(String result) {
				System.out.println(result);
				try {

					Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();
					ResponseBean<Map<String, Integer>> rBean = new Gson()
							.fromJson(result, type);
					if ("0000".equals(rBean.getCode())) {
						Map<String, Integer> map = rBean.getDetailInfo();
						Message msg = new Message();
						msg.obj = map;
						// The map goes through the Handler so that the badge views are changed on
						// the thread that owns them.
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("Shop", "msgCount", map);
	}

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper. It calls
	 * getMsgCount with flag 1, so a refresh never moves the pager; a null map is ignored.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Map<String, Integer> map = (Map<String, Integer>) msg.obj;
			if (map != null) {
				getMsgCount(map, 1);
			}
		}

	};

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so each
	 * page fragment is created once and then reused.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new ChatListFragment()
					: position == 1 ? new ManagerListFragment()
							: position == 2 ? new ManagementInfoFragment()
									: new MsgListFragment();
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return "";
			case 3:
				return "";
			}
			return null;
		}
	}

}
