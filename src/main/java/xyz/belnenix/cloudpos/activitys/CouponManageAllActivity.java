/*
 * Shows a coupon management menu with two entries. Each entry opens CouponManageActivity, passing
 * a display title under "key_title" and a kind tag under "key_tag" ("cash" or "voucher"). While
 * the screen is visible, it also reports page views to MobclickAgent.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.fwlib.common.NBaseAcivity;

public class CouponManageAllActivity extends NBaseAcivity {
    /**
     * Page name reported to MobclickAgent; onResume starts the page and onPause ends it, so the
     * pair brackets each visible period.
     */
    private final String mPageName = "Y_PREFERENTIAL_MANAGE_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon_manage_all);
        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.coupon_manage_title);
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        // Both cases build the same kind of Intent and differ only in the title string and the
        // tag, so CouponManageActivity works out what to list from "key_tag". Clicks on any other
        // view do nothing.
        switch (v.getId()) {
            case R.id.relative_cash_voucher:
                Intent intent1 = new Intent(context, CouponManageActivity.class);
                intent1.putExtra("key_title", getString(R.string.coupon_cash_title));
                intent1.putExtra("key_tag", "cash");
                startActivity(intent1);
                break;
            case R.id.relative_coupon_voucher:
                Intent intent2 = new Intent(context, CouponManageActivity.class);
                intent2.putExtra("key_title", getString(R.string.coupon_voucher_title));
                intent2.putExtra("key_tag", "voucher");
                startActivity(intent2);
                break;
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
