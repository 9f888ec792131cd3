/*
 * Renders one goods line of a booked order in a list, addressed by a (father, child) index pair
 * into a shared list of orders that each hold a goods list. After construction the caller calls
 * setPosition, which stores the indices and fills the image, name, line total, count and deposit
 * text. Ticking the checkbox writes the selection into the shared goods bean, recomputes the
 * order's selection and notifies the listener. Tapping the row copies order fields into an
 * OrderPorderListBean and opens a details screen chosen by app type.
 */
package xyz.belnenix.cloudpos.pub.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import xyz.belnenix.cloudpos.pub.beans.BookOrderBean;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.interfaces.OnSelectedCheckedChangeListener;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;

public class BookOrderItem extends RelativeLayout {

	/**
	 * Index of the order in shopBeans; childPosition indexes that order's goods list, and both
	 * handlers read whatever setPosition last stored.
	 */
	private int fatherPosition;
	private int childPosition;
	/**
	 * Shared with the caller; selection changes are written into these beans rather than kept in
	 * the view.
	 */
	private List<BookOrderBean> shopBeans;
	private CheckBox checkbox;
	private ImageView pictureIV;
	private TextView goodsNameTV;
	private TextView goodsPriceTV;
	private TextView buyNumTV;
	private TextView tv_pay;
	private OnSelectedCheckedChangeListener listener;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public BookOrderItem(Context context, List<BookOrderBean> shopBeans) {
		super(context);
		this.shopBeans = shopBeans;
		initView();
		setListener();
	}

	public BookOrderItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		setListener();
	}

	public BookOrderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		setListener();
	}

	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(R.layout.item_book_order_goods, this);
		// RGB_565 uses two bytes per pixel and no alpha; disk caching lets recycled rows reload
		// pictures without fetching again.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100, true, true, true))
				.build();
		imageLoader = ImageLoader.getInstance();

		checkbox = (CheckBox) findViewById(R.id.checkbox);
		pictureIV = (ImageView) findViewById(R.id.imageview);
		goodsNameTV = (TextView) findViewById(R.id.goods_name);
		goodsPriceTV = (TextView) findViewById(R.id.price_tv);
		buyNumTV = (TextView) findViewById(R.id.buy_num_tv);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
	}

	private void setListener() {
		// app type 3 shows the selection state read-only
		if(BaseApplication.getAppType() != 3) {
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					// Writing to the shared bean keeps the state when the row is rebound, then it
					// is rolled up to the order.
					shopBeans.get(fatherPosition).getOrderlist()
							.get(childPosition).setSelected(isChecked);
					setGroupChecked();

					if (null != listener) {
						listener.onChanged();
					}
				}
			});
		} else {
			checkbox.setClickable(false);
		}
		findViewById(R.id.relative_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row opens the parent order's details, so only order-level fields are copied.
				BookOrderBean bookOrderBean = shopBeans.get(fatherPosition);
				OrderPorderListBean bean = new OrderPorderListBean();
				bean.setId(bookOrderBean.getId());
				bean.setPhone(bookOrderBean.getPhone());
				bean.setAddress(bookOrderBean.getAddress());
				bean.setCtime(bookOrderBean.getCtime());
				bean.setNum(bookOrderBean.getNum());
				bean.setPaymoney(bookOrderBean.getPaymoney());
				bean.setPayway(bookOrderBean.getPayway());
				Intent intent = new Intent("android.intent.action.MAIN");
				// Only app types 1 and 3 have a target; any other type returns without starting an
				// activity.
				if(BaseApplication.getAppType() == 1) {
					intent.setClassName(getContext().getPackageName(), "xyz.belnenix.cloudpos.activitys.OrderManageDetailsActivity");
				} else if(BaseApplication.getAppType() == 3) {
					intent.setClassName(getContext().getPackageName(), "xyz.belnenix.cloudpos.p.activitys.OrderManageDetailsActivity");
				} else {
					return;
				}
				intent.putExtra("bean",bean);
				getContext().startActivity(intent);
			}
		});
	}

	/**
	 * Must run before the row is used, since initData and both handlers index with these values.
	 */
	public void setPosition(int father, int child) {
		fatherPosition = father;
		childPosition = child;
		initData();
	}

	public void setOnSelectedCheckedChangeListener(
			OnSelectedCheckedChangeListener listener) {
		this.listener = listener;
	}

	private void initData() {
		final BookOrderBean.OrderBean goodsBean = shopBeans.get(fatherPosition)
				.getOrderlist().get(childPosition);
		imageLoader.displayImage(goodsBean.getListpic(), pictureIV, options);
		// When this changes the box state, the change listener above also fires, writing the same
		// value back and calling the external listener.
		checkbox.setChecked(goodsBean.isSelected());
		goodsNameTV.setText(goodsBean.getGoodsname());
		// Line total is unit price times count via PriceTool, formatted and prefixed with the yuan
		// sign.
		goodsPriceTV.setText("￥"
				+ PriceTool.getHumanityPrice(PriceTool.totalPrice(
				goodsBean.getGoodsprice(), goodsBean.getGoodsnum())));
		buyNumTV.setText(goodsBean.getGoodsnum() + "件");
		// The deposit is stored on the order, so every goods row of one order shows the same
		// amount.
		tv_pay.setText("已付定金"
				+ PriceTool.getHumanityPrice(shopBeans.get(fatherPosition)
				.getPrepay()) + "");
	}

	/**
	 * The order counts as selected only if every goods bean is; states true, false, true give
	 * false, and an empty list leaves it true.
	 */
	private void setGroupChecked() {
		boolean isChecked = true;
		for (BookOrderBean.OrderBean gBean : shopBeans.get(fatherPosition)
				.getOrderlist()) {
			if (gBean.isSelected() == false) {
				isChecked = false;
			}
		}
		shopBeans.get(fatherPosition).setSelected(isChecked);
	}
}
