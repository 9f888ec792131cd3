/*
 * Shows one red package taken from the "bean" extra of the host activity's intent: its image,
 * titles, price and sent count. The give button is enabled only when online is not 0. Once the
 * activity exists, the image view is made square to the screen width. The give button opens
 * RedPackageInfoActivity for a result through the host activity, and an OK result for REQ_RED
 * finishes the host.
 */
package xyz.belnenix.cloudpos.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.RedPackageInfoActivity;
import xyz.belnenix.cloudpos.beans.RedPackageBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseFragment;

public class RedPackageInfoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code for RedPackageInfoActivity, checked in onActivityResult.
	 */
	private static final int REQ_RED = 17;
	private ImageView image;
	private RedPackageBean bean;
	private TextView firstTitle, secondTitle, price, workOff, not_show;
	private Button giveButton;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Screen width in pixels, later used as the image height.
	 */
	private int screenWidth = 0;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_red_package_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the image height to the display width, so a 1080 px wide screen gives a 1080 px
		// tall square. If the width reads 0, the image view's own width is used instead. image
		// must already have been found by findView.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		ViewGroup.LayoutParams parm = image.getLayoutParams();
		if (screenWidth == 0) {
			screenWidth = image.getWidth();
		}
		parm.height = screenWidth;
		image.setLayoutParams(parm);
	}

	@Override
	protected void findView() {
		image = (ImageView) rootView.findViewById(R.id.iv_image);//  图片
		firstTitle = (TextView) rootView.findViewById(R.id.tv_first_title);//标题
		secondTitle = (TextView) rootView.findViewById(R.id.tv_second_title);//副标题
		price = (TextView) rootView.findViewById(R.id.tv_price);//价格
		workOff = (TextView) rootView.findViewById(R.id.tv_work_off);//已发放笔数
		giveButton = (Button) rootView.findViewById(R.id.btn_now_give);//红包
		not_show = (TextView) rootView.findViewById(R.id.tv_not_show); //未上架
	}

	@Override
	protected void initView() {
		// ARGB_8888 keeps full colour and alpha per pixel.
		options = new DisplayImageOptions.Builder().
				bitmapConfig(Bitmap.Config.ARGB_8888)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100, true, true, true))
				.showImageOnLoading(R.drawable.default_mpos_goods_bg).build();

		// Shared loader; getData uses it with the options above, which fade the image in over 100
		// ms and cache it on disk.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void initData() {
		// The bean is read from the host activity's intent, not from fragment arguments, and
		// getData reads its fields directly.
		bean = (RedPackageBean) context.getIntent().getSerializableExtra("bean");
		getData();
	}

	@Override
	protected void setListener() {
		giveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(context, RedPackageInfoActivity.class);
		// The bean's id, operator and goodsprice go to the next screen as id, flag and money.
		intent.putExtra("id", bean.id);
		intent.putExtra("flag", bean.operator);
		intent.putExtra("money", bean.goodsprice);
		// Started from the host activity, so REQ_RED belongs to that activity's request.
		context.startActivityForResult(intent, REQ_RED);
	}


	private void getData() {
		// goodspic is trimmed before being used as the image URI.
		imageLoader.displayImage(bean.goodspic.toString().trim(), image, options);
		firstTitle.setText(bean.goodsname);
		secondTitle.setText(bean.goodsdesc);
		// An empty goodsprice shows as 0. Any other value is parsed as a double and passed through
		// PriceTool.getHumanityPrice into the price_out_hint format.
		price.setText(String.format(context.getString(R.string.price_out_hint), PriceTool.getHumanityPrice(TextUtils.isEmpty(bean.goodsprice) ? 0 : Double.parseDouble(bean.goodsprice))));
		workOff.setText(bean.sendnum + "笔");
		// online 0 shows the not-on-sale hint and disables and greys the button; any other value
		// restores the blue, enabled button.
		if (bean.online == 0) {
			not_show.setVisibility(View.VISIBLE);
			giveButton.setEnabled(false);
			giveButton.setBackgroundColor(getResources().getColor(R.color.common_grey_4));
		} else {
			giveButton.setEnabled(true);
			giveButton.setBackgroundResource(R.drawable.common_button_blue_s);
			not_show.setVisibility(View.GONE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_RED) {
			// Only RESULT_OK closes the host activity; other results leave the screen open.
			if (resultCode == Activity.RESULT_OK) {
				context.finish();
			}
		}
	}

}
