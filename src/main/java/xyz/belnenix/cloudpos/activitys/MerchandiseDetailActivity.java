/*
 * Goods detail screen: the detail itself is a GoodsDetailFragment placed in the container, while
 * this activity handles the cart and share buttons in the title bar. The cart is opened for a
 * result, and when it returns RESULT_OK this screen passes RESULT_OK on to its own caller and
 * closes. Sharing reads the GoodsBean passed in under the "bean" extra.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.fragments.GoodsDetailFragment;
import xyz.belnenix.cloudpos.pub.views.CommonDialog;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;
import xyz.belnenix.cloudposlib.util.Constant;

/**
 * 商品详情
 *
 */
public class MerchandiseDetailActivity extends BaseFragmentActivity {

    /**
     * Request code for the cart screen, checked in onActivityResult.
     */
    private static final short REQ_SHOPCAR = 17;
    private final String mPageName = "Y_SHOPPING_DETAIL_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_general_fragment);
        // Registered in both ActManage and ActAllManage under its class name before the base
        // onCreate.
        ActManage.add(getClass().getName(), this);
        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);

        // After a recreate, the fragment manager restores the existing fragment, so it is added
        // only on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new GoodsDetailFragment()).commit();
        }
    }

    @Override
    protected String setTitle() {
        return "商品详情";
    }

    @Override
    protected void findView() {

    }

    /**
     * Swaps in the cart and share icons for the title bar's right and share buttons.
     */
    @Override
    protected void initView() {
        ((ImageView) findViewById(R.id.right_button)).setImageResource(R.drawable.btn_shopping_car);
        ((ImageView) findViewById(R.id.share_button)).setImageResource(R.drawable.menu_share_bg);

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.right_button:
                intent = new Intent(context, ShoppingCarActivity.class);
                startActivityForResult(intent, REQ_SHOPCAR);
                break;

            case R.id.share_button:
                MobclickAgent.onEvent(context, "Goodsshare");

                // The launching intent must carry a GoodsBean under "bean". Its name becomes the
                // share title, and its id becomes the goodsid query value of the share link built
                // from Constant.BASE_URL and HTTP_PORT.
                GoodsBean goods = (GoodsBean) context.getIntent().getSerializableExtra("bean");
                CommonDialog mShareDialog = new CommonDialog(context, goods.getGoodsname(), "", Constant.BASE_URL + ":" + Constant.HTTP_PORT + "/index.php/Api/Share/sharegoods?g=home&m=dealshop&a=deail&goodsid="
                        + goods.getId(), "YOUR_WEIXIN_APP_ID", "YOUR_QQ_APP_ID");
                mShareDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the cart request closes this screen and reports RESULT_OK upward;
        // other results leave it open.
        if (requestCode == REQ_SHOPCAR && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
