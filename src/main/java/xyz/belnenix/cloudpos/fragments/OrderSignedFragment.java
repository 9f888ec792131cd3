/*
 * Displays the signed receipt of a stall order. initView first fills the price and order number
 * from the host activity's "mBean" and "money" extras. getData then shows a non-cancelable
 * progress HUD and posts the order number. analyseJson closes the HUD and parses the reply into an
 * OrderSingedBean. On success, setData overwrites the labels with server values and decodes the
 * signature image; failures are reported by toast.
 */
package xyz.belnenix.cloudpos.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalverex.jbig.JbgToJpg;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.OrderSingedBean;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.pub.utils.Utils;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

/**
 * 档口订单签收凭证
 */
public class OrderSignedFragment extends BaseFragment {
	private TextView spnameTV, orderNumTV, cardNumTV, tradeTimeTV,
			tradePriceTV;
	private ImageView img_signed;

	/**
	 * Order passed in by the host activity; its number keys the query.
	 */
	OrderPorderListBean mBean;
	/**
	 * Server reply, assigned only on a "0000" code just before setData reads it.
	 */
	OrderSingedBean bean;
	private String money;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_order_signed, container,
				false);
	}

	@Override
	protected void findView() {
		spnameTV = (TextView) rootView.findViewById(R.id.tv_spname_right);
		orderNumTV = (TextView) rootView.findViewById(R.id.tv_order_num_right);
		cardNumTV = (TextView) rootView.findViewById(R.id.tv_card_num_right);
		tradeTimeTV = (TextView) rootView.findViewById(R.id.tv_trade_time_right);
		tradePriceTV = (TextView) rootView
				.findViewById(R.id.tv_trade_price_right);
		img_signed = (ImageView) rootView.findViewById(R.id.img_signed);
	}

	@Override
	protected void initView() {
		mBean = (OrderPorderListBean) getActivity().getIntent()
				.getSerializableExtra("mBean");
		money = getActivity().getIntent().getStringExtra("money");
		tradePriceTV.setText(money);
		orderNumTV.setText(mBean.getNum());
		getData();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}

	private void getData() {
		// Non-cancelable, so the user waits for the reply; analyseJson is the only place that
		// dismisses it.
		final ZProgressHUD pHUD = new ZProgressHUD(context);
		pHUD.setCancelable(false);
		pHUD.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("num", mBean.getNum());
		new PosRequest() {

			@Override
			public void onFinish(String string) {
				analyseJson(pHUD, string);
			}
		}.post("Signedorder", "Sel", map);
	}

	private void analyseJson(ZProgressHUD pHUD, String string) {
		// Dismissed before parsing, so the HUD closes on success, on an error code and on a parse
		// failure alike.
		pHUD.dismiss();
		try {
			System.out.println(string);
			Type type = new TypeToken<ResponseBean<OrderSingedBean>>() {
			}.getType();
			ResponseBean<OrderSingedBean> rBean = new Gson().fromJson(string,
					type);
			if ("0000".equals(rBean.getCode())) {
				bean = rBean.getDetailInfo();
				setData();
			} else {
				// Non-success codes show the server's own message.
				EToast.show(context, rBean.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Also reached when setData throws, for example when tranmoney is not a number,
			// because setData runs inside this try.
			EToast.show(context, "查询失败！");
		}
	}

	private void setData() {
		spnameTV.setText(bean.getMername());
		orderNumTV.setText(bean.getNum());
		cardNumTV.setText(bean.getBankcardnum());
		tradeTimeTV.setText(bean.getTrantime());
		// When tranmoney is empty, the label keeps the "money" extra set in initView. Otherwise a
		// value such as "12.5" is parsed to 12.5, passed through PriceTool.getHumanityPrice and
		// placed into the price_out_hint format.
		if (!TextUtils.isEmpty(bean.getTranmoney())) {
			tradePriceTV.setText(String.format(getString(R.string.price_out_hint), PriceTool.getHumanityPrice(Double
							.parseDouble(bean.getTranmoney()))));
		}
		if (!TextUtils.isEmpty(bean.getUserimg_code())) {

			// A decoding failure is only logged, so the text fields already set stay visible with
			// no image.
			try {
				// 签名图片为十六进制编码的JBIG数据
				img_signed
						.setImageBitmap(JbgToJpg.jbgTojpgUseBi(Utils
								.hex2byte(bean.getUserimg_code())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
