/*
 * Shop management home screen: a menu whose entries each open another screen, chosen by view id in
 * onClick. In initView it hides four entries when the logged-in member's user_type in
 * BaseApplication is 3, the value LoginActivity sends for the assistant role.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * 管理首页
 *
 */
public class ManagerIndexActivity extends BaseActivity {

    private final String mPageName = "Y_SHOP_MANAGE_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manager_index);
        super.onCreate(savedInstanceState);
        // Registered in ActAllManage under its class name.
        ActAllManage.add(getClass().getName(), this);
    }

    @Override
    protected String setTitle() {
        return "店铺管理";
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initView() {
        // user type 3 does not get these menu entries
        if (3 == BaseApplication.getMember().getUser_type()) {
            // These four ids are the onClick cases for coupons, workers, information publishing
            // and consumer analysis, so hiding them removes those routes from this screen.
            findViewById(R.id.menu_2).setVisibility(View.GONE);
            findViewById(R.id.menu_5).setVisibility(View.GONE);
            findViewById(R.id.menu_6).setVisibility(View.GONE);
            findViewById(R.id.menu_8).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // menu_1 opens goods, menu_2 coupons, menu_3 the scanner, menu_5 workers, menu_6
        // publishing and menu_8 consumer analysis; other ids do nothing.
        switch (v.getId()) {
            case R.id.menu_1:
                intent = new Intent(context, GoodsManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_2:
                intent = new Intent(context, CouponManageAllActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_3:

                // A "scanning" analytics event is logged before the scanner opens with
                // key_ishandler set to true.
                MobclickAgent.onEvent(context, "scanning");

                intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("key_ishandler", true);
                startActivity(intent);
                break;
            case R.id.menu_5:
                intent = new Intent(context, WorkersListActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_6:
                intent = new Intent(context, InformationPublishingActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_8:
                intent = new Intent(context, ConsumerAnalysisActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking under Y_SHOP_MANAGE_VIEW, paired with the calls in onPause.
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
