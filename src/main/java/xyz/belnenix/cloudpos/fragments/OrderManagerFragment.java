/*
 * Shows the order-management menu for a shop, with a badge showing the booked-order count and
 * buttons that open sub-screens. The count starts from the host activity's "bookOrderNum" extra.
 * It is refreshed when EventBus delivers the string "OrderManagerFragment_refresh": getPrenews
 * posts a request, its callback stores the count and messages the handler, and the handler calls
 * showNum to update the badge. The register call in onCreate is paired with the unregister call in
 * onDestroy. When a launched screen returns RESULT_OK, the host activity finishes.
 */
package xyz.belnenix.cloudpos.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.GeneralSubActivity;
import xyz.belnenix.cloudpos.activitys.OrderTrueActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;

public class OrderManagerFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Both launched screens use this code, so a RESULT_OK from either one reaches the same branch
	 * in onActivityResult.
	 */
	private static final int REQ_ORDER = 0x11;
	private TextView leftNumber, rightNumber;
	/**
	 * Booked-order count; it drives the badge and is forwarded to OrderTrueActivity as a string.
	 */
	private int YDnum = 0;
	/**
	 * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
	 * that created the fragment; the network callback sends what 1 here instead of touching the
	 * views itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showNum();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this registration, onEvent never receives the refresh string.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_order_manager, container,
				false);
	}

	@Override
	protected void findView() {
		TextView entityBT = (TextView) rootView
				.findViewById(R.id.bt_entity_order);
		TextView phoneFeeBT = (TextView) rootView
				.findViewById(R.id.bt_phone_fee_order);
		TextView flowBT = (TextView) rootView.findViewById(R.id.bt_flow_order);
		TextView ticketBT = (TextView) rootView
				.findViewById(R.id.bt_ticket_order);
		leftNumber = (TextView) rootView.findViewById(R.id.left_order_number);
		rightNumber = (TextView) rootView.findViewById(R.id.right_order_number);
		entityBT.setOnClickListener(this);
		phoneFeeBT.setOnClickListener(this);
		flowBT.setOnClickListener(this);
		ticketBT.setOnClickListener(this);

	}

	@Override
	protected void initView() {
		// Defaults to 0 when the extra is absent, which hides the badge.
		YDnum = context.getIntent().getIntExtra("bookOrderNum", 0);
		showNum();
	}

	private void showNum() {
		// With a count of 3, leftNumber shows "3" and both views appear; 0 or a negative count
		// hides both.
		if (YDnum > 0) {
			leftNumber.setText(String.valueOf(YDnum));
			leftNumber.setVisibility(View.VISIBLE);
			rightNumber.setVisibility(View.VISIBLE);
		} else {
			leftNumber.setVisibility(View.GONE);
			rightNumber.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * EventBus calls this for every posted String; any other text is ignored.
	 */
	public void onEvent(String string) {
		if (string.equals("OrderManagerFragment_refresh")) {
			getPrenews();
		}
	}

	private void getPrenews() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", BaseApplication.getMember().getShopid());
		new PosRequest() {

			@Override
			public void onFinish(String string) {
				System.out.println(string);
				try {
					Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
					}.getType();
					ResponseBean<Map<String, Integer>> rBean = new Gson()
							.fromJson(string, type);
					// Only a "0000" code updates the count; any other code leaves the badge
					// unchanged and shows nothing to the user.
					if ("0000".equals(rBean.getCode())) {
						Map<String, Integer> map = rBean.getDetailInfo();
						// Auto-unboxing: if the map lacks "YDnum" this throws
						// NullPointerException, the catch below only logs it, and the old count
						// stays.
						YDnum = map.get("YDnum"); // 预定订单总数
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.post("Porder", "getTotalYD", map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_entity_order:
			Intent intent = new Intent(context, OrderTrueActivity.class);
			// Sent as text, for example "3", not as an int extra.
			intent.putExtra("YDnum", String.valueOf(YDnum));
			// Reads the fragment's arguments; a missing key yields false.
			intent.putExtra("isPlaySound", getArguments().getBoolean("isPlaySound"));
			startActivityForResult(intent, REQ_ORDER);
			break;
		case R.id.bt_phone_fee_order:
			Intent intent2 = new Intent(context, GeneralSubActivity.class);
			intent2.putExtra("key_title",
					getString(R.string.title_phone_order));
			intent2.putExtra("key_class",
					PhoneOrderFragment.class.getName());
			intent2.putExtra("key_from", "orderManager");
			startActivityForResult(intent2, REQ_ORDER);
			break;
		case R.id.bt_flow_order:

			break;
		case R.id.bt_ticket_order:

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_ORDER && resultCode == Activity.RESULT_OK) {
			// Closes the host activity, so a completed flow in either sub-screen also leaves this
			// menu.
			context.finish();
		}
	}
}
