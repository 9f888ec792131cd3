/*
 * Hosts one fragment that the caller names by its class in the launching intent, placed in
 * R.id.frame. onCreate reads the title, class name and origin extras, then builds the fragment
 * with all the intent extras as its arguments. The add-goods button opens MerchandiseAddsActivity.
 * The cart button opens ShoppingCarActivity for a result, but only when the screen was opened from
 * "goodslist". A RESULT_OK from the cart closes this screen as well.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;

public class GoodSellActivity extends BaseFragmentActivity {
	public static final String KEY_ACTIVITY_TITLE = "key_title";
	public static final String KEY_CLASS_NAME = "key_class";
	public static final String KEY_FROM = "key_from";
	/**
	 * Request code 0x11 (17) marks the cart launch, so onActivityResult can tell that reply apart
	 * from others.
	 */
	private static final short REQ_SHOPCAR = 0x11;
	private String mTitle;
	private String mClassName;
	private String isFrom;
	private String ids,name;
	public static final int REQUSET =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_good_sell);
		ActAllManage.add(getClass().getName(), this);// 添加到基类容器
		mTitle = getIntent().getStringExtra(KEY_ACTIVITY_TITLE);
		mClassName = getIntent().getStringExtra(KEY_CLASS_NAME);
		isFrom = getIntent().getStringExtra(KEY_FROM);
		super.onCreate(savedInstanceState);
		// The whole extras bundle, including the title, class and origin keys, becomes the
		// fragment's arguments.
		Bundle bundle = getIntent().getExtras();
        // mClassName serves as the fragment class to instantiate.
        changeFragment(bundle,mClassName);
	}
	
	/**
	 * Does nothing when the intent carried no extras or no class name. Otherwise it instantiates
	 * the fragment reflectively from its fully qualified class name and replaces whatever
	 * currently sits in R.id.frame.
	 */
	private void changeFragment(Bundle bundle,String tag){
		  if(bundle==null || TextUtils.isEmpty(tag)){
				return;
			}
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			Fragment mFragment = Fragment.instantiate(this, tag, bundle);
			ft.replace(R.id.frame, mFragment);
			ft.commit();
			
	}

	@Override
	protected String setTitle() {
		return "";
	}
	
	@Override
	protected void findView() {
		ImageView im = (ImageView) findViewById(R.id.add_goods);
		im.setImageResource(R.drawable.add_goods);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_goods:
			Intent intent = new Intent(context,MerchandiseAddsActivity.class);
			startActivity(intent);
			break;
		case R.id.goods_car:
			// The cart is reachable only for the "goodslist" origin; for any other origin the
			// click does nothing.
			if(isFrom.equals("goodslist")){
				 intent = new Intent(context,ShoppingCarActivity.class);
				startActivityForResult(intent,REQ_SHOPCAR);
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the cart closes this screen; a cancelled cart leaves it
		// open.
		if(requestCode == REQ_SHOPCAR && resultCode==RESULT_OK){
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ActManage is cleared each time this screen returns to the foreground, not only on first
		// start.
		ActManage.clear();
	}
}
