/*
 * Shows the signed purchase slip for one order. initView reads the order bean and amount from the
 * hosting activity's intent and starts getData. getData posts the order id to "Signedorder"/"Sel"
 * behind a non-cancelable progress HUD. analyseJson parses the reply into an OrderSingedBean, and
 * setData writes it into the views that findView located. The confirm button just closes the
 * activity.
 */
package xyz.belnenix.cloudpos.pub.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.beans.OrderSingedBean;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class OrderSignedFragment extends BaseFragment {
	/*
	 * 订单签购单
	 */

	private ImageView img_signed;
	private TextView card_num_txv, pay_type_txv, terminal_id_tv, shop_id_tv,
			pici_num_txv, sq_num_txv, time_txv, tv_reference, money_txv, tv_spname;
	/**
	 * Comes from the intent and is shown as given, independent of the server reply.
	 */
	private String money;
	private TextView tv_time;
	OrderPorderListBean mBean;
	OrderSingedBean bean;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_order_signed, container,
				false);
	}

	@Override
	protected void findView() {
		shop_id_tv =(TextView) rootView.findViewById(R.id.shop_id_tv);
		terminal_id_tv = (TextView) rootView.findViewById(R.id.terminal_id_tv);

		card_num_txv = (TextView) rootView.findViewById(R.id.card_num_txv);
		pay_type_txv = (TextView) rootView.findViewById(R.id.pay_type_txv);
		pici_num_txv = (TextView) rootView.findViewById(R.id.pici_num_txv);
		sq_num_txv = (TextView) rootView.findViewById(R.id.sq_num_txv);
		time_txv = (TextView) rootView.findViewById(R.id.time_txv);
		money_txv = (TextView) rootView.findViewById(R.id.money_txv);
		tv_spname = (TextView) rootView.findViewById(R.id.tv_spname);
		tv_time = (TextView) rootView.findViewById(R.id.tv_time);
		tv_reference = (TextView) rootView.findViewById(R.id.tv_reference);
		img_signed = (ImageView) rootView.findViewById(R.id.img_signed);
	}

	@Override
	protected void initView() {
		// The caller must put a serializable OrderPorderListBean under "mBean", because getData
		// reads its id right away.
		mBean = (OrderPorderListBean)getActivity().getIntent().getSerializableExtra("mBean");
		money = getActivity().getIntent().getStringExtra("money");
		getData();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		rootView.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});

	}

	private void getData() {
		// Non-cancelable, so the user waits until analyseJson dismisses it as its first step.
		final ZProgressHUD pHUD = new ZProgressHUD(context);
		pHUD.setCancelable(false);
		pHUD.show();
		Map<String, String> map = new HashMap<String, String>();
		// Only the order id is sent, under the key "pid".
		map.put("pid", mBean.getId());
		new PosRequest() {
			@Override
			public void onFinish(String json) {
				analyseJson(pHUD, json);
			}
		}.post("Signedorder", "Sel", map);
	}

	private void analyseJson(ZProgressHUD pdialog, String json) {
		pdialog.dismiss();
		try {
			System.out.println(json);

			// The anonymous TypeToken subclass keeps the generic type, so Gson builds an
			// OrderSingedBean for the detail info.
			Type type = new TypeToken<ResponseBean<OrderSingedBean>>() {
			}.getType();
			ResponseBean<OrderSingedBean> rBean = new Gson().fromJson(json,
					type);

			// Only "0000" counts as success and returns early. Any other code shows the server
			// message and then falls through to the generic failure toast as well. Bad JSON or an
			// empty reply throws into the catch and shows only the failure toast.
			if ("0000".equals(rBean.getCode())) {
				bean = rBean.getDetailInfo();
				setData();
				return;
			} else {
				EToast.show(context, rBean.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		EToast.show(context, "查询失败！");
	}

	private void setData() {
		tv_spname.setText(bean.getMername());
		shop_id_tv.setText(bean.getMerid());  //商户号
		terminal_id_tv.setText(bean.getTid());  //终端号

		card_num_txv.setText(bean.getBankcardnum());

		// The payment type is fixed text, whatever the response says.
		pay_type_txv.setText("消费");
		pici_num_txv.setText(bean.getBatchno());
		sq_num_txv.setText(bean.getVoucher());
		time_txv.setText(bean.getTrandate());
		tv_time.setText(bean.getTrantime());
		tv_reference.setText(bean.getRetrefno());
		money_txv.setText(money);

		// userimg is treated as an image URI and loaded asynchronously into img_signed.
		// userimg_code is not used here.
		ImageLoader.getInstance().displayImage(bean.getUserimg(), img_signed);
	}
}
