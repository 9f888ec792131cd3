/*
 * Shows one product's detail screen and lets the user add it to the cart, buy it at once, or
 * reserve it. Its starting data comes from a GoodsBean in the host activity's intent, which is
 * drawn at once, and 500 ms later a network request fetches the full detail, fills the image
 * slider and draws the screen again. The fields mBean, buyNum, imgs, pay, isSelectPrice and
 * selecTotalPrice are shared by the rendering, request and click code. The view fields set in
 * findView are read by initView, setData and the click handler, so findView must run before them.
 */
package xyz.belnenix.cloudpos.pub.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.beans.GoodsDetailBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.pub.views.CirclePageIndicator;
import xyz.belnenix.cloudpos.pub.views.WrapContentHeightViewPager;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

/**
 * The slider click callback is implemented with an empty body, so tapping a slide does nothing.
 */
public class GoodsDetailFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener {
	private WrapContentHeightViewPager mViewPager;
	private SliderAdapter mAdapter;
	private TextView nameTV;
	private TextView priceTV;
	private TextView soldedTV;
	private TextView buyNumTV;
	private TextView tv_details;
	private TextView tv_stock;
	private TextView displayTV;// 陈列区域
	private TextView tv_yupay;
	private Button add_shopping_car;
	/**
	 * Quantity to buy. It starts at 1, and the plus and minus buttons keep it between 1 and the
	 * stock count. Requests read the copy shown in buyNumTV rather than this field.
	 */
	private int buyNum = 1;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Message code for the delayed detail request, and the request code used to match the order
	 * screen's result.
	 */
	private static final int TO_REQUEST_DATA = 17;
	private static final int REQ_ORDER = 18;
	/**
	 * Runs the detail request when the delayed message arrives. It returns true for every message,
	 * so any other message code is consumed without effect.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==TO_REQUEST_DATA){
				getData();
			}
			return true;
		}
	});

	/**
	 * Image URLs backing SliderAdapter. getData appends to this list without clearing it.
	 */
	private List<String> imgs = new ArrayList<String>();
	/**
	 * Price range text built in initData, e.g. formatted prices 10 and 20 give "10-20".
	 */
	private String selecTotalPrice;
	/**
	 * True only when the incoming bean's pircestatus equals "1".
	 */
	private boolean isSelectPrice;// 是否有区间价格
	/**
	 * Seeded in initData with id, goodsprice, endprice and storenum so the quantity limit works
	 * before the response. The server's bean replaces it on success.
	 */
	private GoodsDetailBean mBean;
	private String merchandiseID;
	private ImageView imageview;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_good_detail, container, false);
	}

	@Override
	protected void findView() {
		mViewPager = (WrapContentHeightViewPager) rootView.findViewById(R.id.slider);

		nameTV = (TextView) rootView.findViewById(R.id.name_tv);
		priceTV = (TextView) rootView.findViewById(R.id.price_tv);
		soldedTV = (TextView) rootView.findViewById(R.id.solded_tv);
		buyNumTV = (TextView) rootView.findViewById(R.id.buy_num);
		tv_details = (TextView) rootView.findViewById(R.id.tv_details);
		tv_stock = (TextView) rootView.findViewById(R.id.tv_stock);
		displayTV = (TextView) rootView.findViewById(R.id.tv_display);
		tv_yupay = (TextView) rootView.findViewById(R.id.tv_yupay);
		add_shopping_car = (Button) rootView.findViewById(R.id.add_shopping_car);
	}

	@Override
	protected void initView() {
		mAdapter = new SliderAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);

		buyNumTV.setText(String.valueOf(buyNum));

		// App type 3 relabels the buy button. The click handler also sends type 3 to the reserve
		// screen.
		if (BaseApplication.getAppType() == 3) {
			// 零售端：购买按钮显示为“预定”
			Button buyBtn = (Button) rootView.findViewById(R.id.quick_buy);
			buyBtn.setText(getText(R.string.goods_detail_btn_yu_ding));
		}
		if (BaseApplication.getAppType() == 1 || BaseApplication.getAppType() == 3) {
			// 动画效果
			Animation animation = new TranslateAnimation(0, 0, 200, 0);
			animation.setDuration(500);
			rootView.findViewById(R.id.tag1).setAnimation(animation);
			rootView.findViewById(R.id.tag2).setAnimation(animation);

			Animation anim = new AlphaAnimation(0, 1);
			anim.setDuration(800);
			nameTV.setAnimation(anim);
		}

	}

	@Override
	protected void initData() {
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(500, true, true, true)).build();
		imageLoader = ImageLoader.getInstance();

		// Requires the host intent to carry a GoodsBean under "bean" with a non-null pircestatus.
		GoodsBean oBean = (GoodsBean) context.getIntent().getSerializableExtra("bean");
		isSelectPrice = (oBean.getPircestatus().equals("1") ? true : false);
		selecTotalPrice = new StringBuilder().append(PriceTool.getHumanityPrice(oBean.getInitialprice())).append("-").append(PriceTool.getHumanityPrice(oBean.getEndprice()))
				.toString();
		merchandiseID = oBean.getId();
		// Draws name, sold count and price from the list data at once, before the network detail
		// arrives.
		setOldData(oBean);

		mBean = new GoodsDetailBean();
		mBean.setId(oBean.getId());
		mBean.setGoodsprice(oBean.getGoodsprice());
		mBean.setEndprice("" + oBean.getEndprice());
		mBean.setStorenum(oBean.getStorenum());

		// The detail request is posted 500 ms later instead of run directly.
		mHandler.sendEmptyMessageDelayed(TO_REQUEST_DATA, 500);
	}

	@Override
	protected void setListener() {
		View.OnClickListener listener = new ClickListener();
		rootView.findViewById(R.id.add_shopping_car).setOnClickListener(listener);
		rootView.findViewById(R.id.quick_buy).setOnClickListener(listener);
		rootView.findViewById(R.id.buy_num_add).setOnClickListener(listener);
		rootView.findViewById(R.id.buy_num_lower).setOnClickListener(listener);
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.add_shopping_car) {
				MobclickAgent.onEvent(getActivity(), "Addtocart");
				addToShoppingCar(false);

			} else if (viewId == R.id.quick_buy) {
				// Type 1 opens order confirmation. Type 3 opens the reserve activity by class
				// name. Other app types do nothing.
				if (BaseApplication.getAppType() == 1) {
					goToFastBuy();
				} else if (BaseApplication.getAppType() == 3) {// 预付定制
					String className = "xyz.belnenix.cloudpos.p.activitys.GoodsReserveActivity";
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setComponent(new ComponentName(getActivity().getPackageName(), className));
					// pay stays 0 unless a loaded detail had a positive prepay.
					intent.putExtra("prepay", pay);
					intent.putExtra("id", mBean.getId());
					intent.putExtra("shopid", mBean.getShopid());
					intent.putExtra("goodsnum", buyNumTV.getText().toString().trim());
					startActivity(intent);
				}
			} else if (viewId == R.id.buy_num_add) {
				if (mBean != null) {
					// Before the response, storenum comes from the list bean. E.g. with storenum 3
					// and buyNum 3, a toast appears and the count stays 3.
					if (buyNum >= mBean.getStorenum()) {
						EToast.show(context, "库存不足");
					} else {
						buyNum++;
						buyNumTV.setText(String.valueOf(buyNum));
					}
				}
			} else if (viewId == R.id.buy_num_lower) {
				// Lower bound of 1; pressing minus at 1 is ignored.
				if (buyNum > 1) {
					buyNum--;
					buyNumTV.setText(String.valueOf(buyNum));
				}
			}
		}

	}

	@Override
	public void onSliderClick(BaseSliderView slider) {

	}

	/**
	 * Builds a partial bean with only id, name, sold count and price. setData therefore shows the
	 * bean's defaults for description, stock and location until the full detail arrives.
	 */
	private void setOldData(GoodsBean obean) {
		GoodsDetailBean bean = new GoodsDetailBean();
		bean.setId(obean.getId());
		bean.setGoodsname(obean.getGoodsname());
		bean.setSellnum(obean.getSellnum());
		bean.setGoodsprice(obean.getGoodsprice());
		setData(bean);
	}

	double pay;

	private void setData(GoodsDetailBean bean) {
		// For app type 3 with a nonzero prepay, the add-to-cart button keeps its layout
		// visibility. In every other case it is made visible; it is never hidden here.
		if (BaseApplication.getAppType() == 3 && bean.getPrepay() != 0) {
			// 啥都不用干
		} else {
			add_shopping_car.setVisibility(View.VISIBLE);
		}
		nameTV.setText(bean.getGoodsname());
		tv_details.setText(bean.getGoodsdesc());
		tv_stock.setText(Html.fromHtml("<font color=\"#130D02\">" + "库存: " + "</font>" + bean.getStorenum() + ""));
		// A range price shows the prebuilt range text; otherwise the single price is formatted by
		// PriceTool.
		if (isSelectPrice) {
			priceTV.setText(Html.fromHtml("<font color=\"#130D02\">" + "售价: " + "</font>" + "<font color=\"#FE5358\">" + "￥" + selecTotalPrice));
		} else {
			priceTV.setText(Html
					.fromHtml("<font color=\"#130D02\">" + "售价: " + "</font>" + "<font color=\"#FE5358\">" + "￥" + PriceTool.getHumanityPrice(bean.getGoodsprice()) + ""));
		}
		soldedTV.setText(Html.fromHtml("<font color=\"#130D02\">" + "已售出: " + "</font>" + "<font color=\"#FE5358\">" + bean.getSellnum() + "</font>" + "<font color=\"#130D02\">"
				+ "件" + "</font>"));

		// A null or empty location shows the label alone.
		displayTV.setText("陈列区域: " + (TextUtils.isEmpty(bean.getLocation()) ? "" : bean.getLocation()));
		// pay and the prepay row change only for a positive prepay. A later call with no prepay
		// leaves the previous value and the row visible.
		if (bean.getPrepay() > 0) {
			this.pay = bean.getPrepay();
			tv_yupay.setText(Html
					.fromHtml("<font color=\"#130D02\">" + "预付金额: " + "</font>" + "<font color=\"#FE5358\">" + "￥" + PriceTool.getHumanityPrice(bean.getPrepay()) + ""));
			tv_yupay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts goodsid and the member's shopid to GoodsSelect_v1. A progress HUD covers the request
	 * and is dismissed first thing in onFinish.
	 */
	private void getData() {
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("goodsid", merchandiseID);
		mp.put("shopid", BaseApplication.getMember().getShopid());
		final ZProgressHUD dialog = new ZProgressHUD(context);
		dialog.show();
		new PosRequest() {

			@Override
			public void onFinish(String s) {
				dialog.dismiss();
				try {
					Type type = new TypeToken<ResponseBean<GoodsDetailBean>>() {
					}.getType();
					ResponseBean<GoodsDetailBean> rBean = new Gson().fromJson(s, type);
					// The code is parsed as an integer, so "0" and "0000" both count as success. A
					// non-numeric code throws and lands in the catch. Any other numeric code
					// changes nothing on screen.
					if (Integer.valueOf(rBean.getCode()) == 0) {
						mBean = rBean.getDetailInfo();
						// New picture URLs are appended, then the adapter is notified so the pager
						// and indicator pick up the new count.
						imgs.addAll(mBean.getMainpic());
						mAdapter.notifyDataSetChanged();
						setData(mBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
					EToast.showErrot(context, s);
				}
			}
		}.post("GoodsSel", "GoodsSelect_v1", mp);
	}

	/**
	 * 加入购物车
	 */
	private void addToShoppingCar(boolean isFastBuy) {
		// Sends goodsid, the displayed quantity, shopid, devicetype "2" and the phone. App type 1
		// uses the PayShopping method and all others use PShopping. The outcome is handled by
		// resolveData.
		final ZProgressHUD pHUD = new ZProgressHUD(context);
		pHUD.setMessage("加入购物车");
		pHUD.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodsid", mBean.getId());
		map.put("goodsnum", buyNumTV.getText().toString());
		map.put("shopid", BaseApplication.getMember().getShopid());
		map.put("devicetype", "2");
		map.put("phone", BaseApplication.getMember().getPhone());
		new PosRequest() {
			@Override
			public void onFinish(String s) {
				resolveData(s, pHUD, "添加成功");
			}
		}.post("Signedorder", BaseApplication.getAppType() == 1 ? "PayShopping" : "PShopping", map);
	}

	/**
	 * 预定商品接口
	 */
	private void predestineGoods() {
		final ZProgressHUD pHUD = new ZProgressHUD(context);
		pHUD.setMessage("预定中");
		pHUD.show();
		StringBuilder sb = new StringBuilder();
		sb.append(mBean.getId()).append("-").append(buyNum).append("-").append(mBean.getShopid());
		Map<String, String> map = new HashMap<String, String>();
		map.put("goods", sb.toString());
		map.put("phone", BaseApplication.getMember().getPhone());
		map.put("devicetype", "2");
		new PosRequest() {
			@Override
			public void onFinish(String result) {
				resolveData(result, pHUD, "预定成功");
			}
		}.post("Signedorder", "Payschedule", map);
	}

	/**
	 * Treats the call as successful only when the code string is exactly "0000". In that case the
	 * HUD closes with the success message and the method returns. Otherwise the server message is
	 * toasted, or malformed JSON is only logged. The HUD is then closed without a message.
	 */
	private void resolveData(String result, final ZProgressHUD pHUD, String msg) {
		try {
			Type type = new TypeToken<ResponseBean>() {
			}.getType();
			ResponseBean bean = new Gson().fromJson(result, type);
			if ("0000".equals(bean.getCode())) {
				if (pHUD.isShowing()) {
					pHUD.dismissWithSuccess(msg);
				}
				return;
			} else {
				EToast.show(context, bean.getMessage());
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if (pHUD.isShowing()) {
			pHUD.dismiss();
		}
	}

	/**
	 * 以立即购买的方式--调到订单确认详情的界面
	 */
	private void goToFastBuy() {
		// The goods field is "id-quantity", e.g. id 42 with buyNum 3 gives "42-3".
		ToBuyBean tb = new ToBuyBean();
		tb.setGoods(mBean.getId() + "-" + buyNum);
		tb.setGoodsname(mBean.getGoodsname());
		tb.setOrderType(0);
		tb.setShopId(BaseApplication.getMember().getShopid());
		tb.setShopName(BaseApplication.getMember().getShopname());
		// This branch reads pircestatus from mBean, which has the server's value only after the
		// detail loads. With a range, the total uses the end price; e.g. end price 20 and quantity
		// 3 are passed to PriceTool.totalPrice as 20.0 and 3.
		if ("1".equals(mBean.getPircestatus())) {// 存在区间价格
			tb.setTotalPrice(PriceTool.totalPrice(Double.parseDouble(mBean.getEndprice()), buyNum));
		} else {
			tb.setTotalPrice(PriceTool.totalPrice(mBean.getGoodsprice(), buyNum));
		}
		tb.setIsSelectPrice((isSelectPrice) ? true : false);
		tb.setSelectTotalPrice(selecTotalPrice);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(context, "xyz.belnenix.cloudpos.activitys.OrderDetailsActivity");
		intent.putExtra("bean", tb);
		// Started from the fragment so that this fragment's onActivityResult receives REQ_ORDER.
		this.startActivityForResult(intent, REQ_ORDER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A completed order passes RESULT_OK to the host activity and closes it. Other results
		// leave the detail screen open.
		if (requestCode == REQ_ORDER && resultCode == FragmentActivity.RESULT_OK) {
			getActivity().setResult(FragmentActivity.RESULT_OK);
			getActivity().finish();
		}
	}

	/**
	 * One SliderFragment per image URL. Because the page count follows imgs, getData must call
	 * notifyDataSetChanged after appending.
	 */
	public class SliderAdapter extends FragmentPagerAdapter {
		public SliderAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SliderFragment.newInstance(imgs.get(position));
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

	}
}
