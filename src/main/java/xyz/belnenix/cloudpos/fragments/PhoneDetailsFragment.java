/*
 * Shows one value-added product passed in the "bean" argument: its name, price, description, sales
 * count and an asynchronously loaded image. findView binds and fills every view, and sets the buy
 * button's state from the product's online flag. initData then sizes the image, relying on the
 * goodIMG reference that findView assigned. The buy button opens an order-confirm screen for the
 * same product; when that screen returns RESULT_OK, this screen passes RESULT_OK to its own caller
 * and closes.
 */
package xyz.belnenix.cloudpos.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.GeneralSubActivity;
import xyz.belnenix.cloudpos.beans.AddValueBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseFragment;

public class PhoneDetailsFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int REQ_TOBUY = 0x11;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageView goodIMG;
	private AddValueBean addValueBean = null;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_phone_details, container,
				false);
	}

	@Override
	protected void findView() {
		// RGB_565 uses two bytes per pixel instead of four; images are cached on disk, fade in
		// over 100 ms from any source and show the default goods drawable while loading.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100, true, true, true))
				.showImageOnLoading(R.drawable.default_mpos_goods_bg).build();
		imageLoader = ImageLoader.getInstance();

		goodIMG = (ImageView) rootView.findViewById(R.id.iv_goods);
		TextView goodNameTV = (TextView) rootView.findViewById(R.id.tv_goodname);
		TextView goodDetailTV = (TextView) rootView
				.findViewById(R.id.tv_gooddetail);
		TextView goodPriceTV = (TextView) rootView
				.findViewById(R.id.tv_goodprice);
		TextView goodSellTV = (TextView) rootView
				.findViewById(R.id.tv_already_sell);
		TextView confirmBuyBT = (TextView) rootView
				.findViewById(R.id.btn_confirm_buy);
		TextView not_show = (TextView) rootView.findViewById(R.id.tv_not_show);
		// Everything below depends on this bean being present in the fragment's arguments.
		addValueBean = (AddValueBean) getArguments()
				.getSerializable("bean");
		goodNameTV.setText(addValueBean.goodsname);
		goodPriceTV.setText(String.format(context.getString(R.string.price_out_hint), PriceTool
				.getHumanityPrice(addValueBean.goodsprice)));
		goodDetailTV.setText(addValueBean.goodsdesc);
		goodSellTV.setText(addValueBean.sellnum);
		imageLoader.displayImage(addValueBean.goodspic, goodIMG, options);
		// online 0 shows the not_show label and greys out and disables the buy button; any other
		// value enables the button.
		if (addValueBean.online == 0) { // 业务已停用
			not_show.setVisibility(View.VISIBLE);
			confirmBuyBT.setEnabled(false);
			confirmBuyBT.setBackgroundColor(getResources().getColor(
					R.color.common_grey_4));
		} else {
			confirmBuyBT.setEnabled(true);
			confirmBuyBT.setBackgroundResource(R.drawable.common_button_blue_s);
			not_show.setVisibility(View.GONE);
		}
		confirmBuyBT.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		// 立即设置ImageView高度
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		ViewGroup.LayoutParams params = goodIMG.getLayoutParams();
		// A 1080-pixel-wide screen gives a 1080-pixel-tall image; only when the metrics report 0
		// does this fall back to the view's current width.
		if (width != 0) {
			params.height = width;
		} else {
			params.height = goodIMG.getWidth();
		}
		goodIMG.setLayoutParams(params);
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_buy:
			Intent intent = new Intent(context, GeneralSubActivity.class);
			intent.putExtra("key_title",
					getString(R.string.title_order_sure));
			intent.putExtra("key_class",
					OrderConfirmFragment.class.getName());
			intent.putExtra("key_from", "phoneDetails");
			// The same product bean is forwarded to OrderConfirmFragment.
			intent.putExtra("bean", addValueBean);
			startActivityForResult(intent, REQ_TOBUY);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_TOBUY && resultCode == Activity.RESULT_OK){
			// Propagating RESULT_OK lets each screen in the chain close in turn after a completed
			// order.
			context.setResult(Activity.RESULT_OK);
			context.finish();
		}
	}

}
