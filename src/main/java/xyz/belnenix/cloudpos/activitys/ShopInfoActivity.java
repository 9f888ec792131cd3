/*
 * Shows the shop's name and address from a ShopBean passed in the launching intent and routes the
 * buttons on the page to related screens. The terminal-management row is hidden when the member's
 * user type is the sales-person type. The completion button opens ServiceRequestCloudApplyActivity
 * for a result. When that screen returns RESULT_OK, this activity also sets RESULT_OK and
 * finishes, so the success passes back to whoever opened this screen. MobclickAgent page tracking
 * is paired across onResume and onPause.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.ShopBean;
import xyz.belnenix.cloudpos.fragments.CountInfoFragment;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EButton;
import xyz.belnenix.cloudposlib.views.UITextView;
import xyz.belnenix.fwlib.common.NBaseAcivity;
import xyz.belnenix.cloudposlib.util.Constant;

/**
 * 商户信息
 */
public class ShopInfoActivity extends NBaseAcivity implements View.OnClickListener {
    private UITextView name_tv, txv_edt_shop_address;
    private EButton bt_wanshan;
    private String id;
    private ShopBean shopBean;
    /**
     * Request code 0x13 (19) ties the result handled in onActivityResult to the launch made from
     * the completion button.
     */
    public static final int REQ_SHOP_INFO_CODE = 0x13;// 申请开通
    private final String mPageName = "Y_SHOP_INFO_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_info);
        // Read before the superclass onCreate runs. If the extra is missing, shopBean stays null
        // and initView leaves the name and address views as laid out.
        shopBean = (ShopBean) getIntent().getSerializableExtra("shopBean");
        super.onCreate(savedInstanceState);
        ActAllManage.add(getClass().getName(), this);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.setting_shop_info_txt);
    }

    @Override
    protected void findView() {
        name_tv = (UITextView) findViewById(R.id.name_tv);
        name_tv.setOnClickListener(this);

        txv_edt_shop_address = (UITextView) findViewById(R.id.txv_edt_shop_address);

        bt_wanshan = (EButton) findViewById(R.id.bt_wanshan);
        bt_wanshan.setOnClickListener(this);

        EButton accountInfoBT = (EButton) findViewById(R.id.bt_account_info);
        accountInfoBT.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Sales-person accounts do not see the terminal-management row at all.
        if (BaseApplication.getMember().getUser_type() == Constant.USER_TYPE_SALES_PERSON) {
            findViewById(R.id.btn_terminal_manage_rl).setVisibility(View.GONE);
        }

        // Only the shop name and address are taken from the bean.
        if (shopBean != null) {
            name_tv.setText(shopBean.shopname);
            txv_edt_shop_address.setText(shopBean.address);
        }
    }

    @Override
    protected void setListener() {

    }

    /**
     * 事件点击
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_terminal_manage:
                intent = new Intent(context, MPOSManageActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_shop_manage:
                intent = new Intent(this, ManagerIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_wanshan:
                intent = new Intent(this, ServiceRequestCloudApplyActivity.class);
                intent.putExtra("key_title", getString(R.string.title_service_apply_2));
                // Passes a title and an isFrom value of "shopinfo" to the apply screen, which is
                // launched for a result.
                intent.putExtra("isFrom", "shopinfo");
                startActivityForResult(intent, REQ_SHOP_INFO_CODE);
                break;
            case R.id.bt_account_info:
                intent = new Intent(context, GeneralSubActivity.class);
                intent.putExtra("key_title", getString(R.string.title_account_info));
                // Passes CountInfoFragment's class name under key_class, together with a title and
                // a key_from value of "shopinfo".
                intent.putExtra("key_class", CountInfoFragment.class.getName());
                intent.putExtra("key_from","shopinfo");
                this.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed: a cancelled apply screen, or a result for another request code,
        // leaves this screen open.
        if (requestCode == REQ_SHOP_INFO_CODE && resultCode == RESULT_OK) {
            // Passes the success back to this activity's own caller before closing.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the page timing that onPause ends with the same page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
