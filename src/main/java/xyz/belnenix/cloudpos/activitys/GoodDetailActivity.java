/*
 * Shows a product detail screen titled 商品详情: onCreate sets the phone-details layout and registers
 * the activity with ActAllManage before calling super.onCreate, and findView binds the image and
 * text views. Nothing fills these views, and no listeners or click handling are set up.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

public class GoodDetailActivity extends BaseActivity {

	private ImageView imgGood;
	private TextView goodName,goodDetail,goodPrice,goodSell;
	private Button confirmBuy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, because findView looks up its views by
		// id in this layout.
		setContentView(R.layout.fragment_phone_details);
		ActAllManage.add(getClass().getName(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setTitle() {
		return "商品详情";
	}

	@Override
	protected void findView() {
		imgGood  = (ImageView) findViewById(R.id.iv_goods);
		goodName = (TextView) findViewById(R.id.tv_goodname);
		goodDetail = (TextView) findViewById(R.id.tv_gooddetail);
		goodPrice = (TextView) findViewById(R.id.tv_gooddetail);
		goodSell = (TextView) findViewById(R.id.tv_goodprice);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setListener() {


	}

	@Override
	public void onClick(View view) {

	}

}
