/*
 * Product-management menu screen: one button goes straight to inventory management, the other goes
 * to phone-cost management. The phone-cost route passes through isOpen, which reads the logged-in
 * member from BaseApplication. When the member's business status is 2, the phone-cost screen
 * opens. Otherwise isOpen opens a WebActivity on the server's apply or apply-result page and
 * blocks the phone-cost screen.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.Constant;

/**
 * 商品管理
 *
 */
public class GoodsManagerActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout[] lins = new LinearLayout[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_goodmanager);
        ActAllManage.add(getClass().getName(), this);// 添加到基类容器
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "商品管理";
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
        switch (v.getId()) {
            case R.id.bt_goodmanager://库存管理
                startActivity(new Intent(context, InventoryManageActivity.class));
                break;
            case R.id.bt_phonecostmanager://话费管理
                // A false result means a web page has already been launched in place of the
                // phone-cost screen.
                if (isOpen()) {
                    startActivity(new Intent(context , PhoneCostManagerActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only for status 2. For any other status it opens a web page and returns false.
     */
    private boolean isOpen() {
        int status = BaseApplication.getMember().getEcp_business_status();
        if (status == 2) {
            return true;
        } else {
            String admid = BaseApplication.getMember().getId();
            String shopid = BaseApplication.getMember().getShopid();
            String logintoken = BaseApplication.getMember().getLogintoken();
            // The URL ends up as
            // BASE_URL:HTTP_PORT/index.php/Api/EcpApply/apply?admid=A&shopid=S&logintoken=T, built
            // from the member's id, shop id and login token.
            String url = Constant.BASE_URL + ":" + Constant.HTTP_PORT;
            switch (status) {
                case 0://未申请
                    url += "/index.php/Api/EcpApply/apply?admid=" + admid
                            + "&shopid=" + shopid + "&logintoken=" + logintoken;
                    break;
                // Every status other than 0 and 2 (for example 1) lands here and shows the
                // application result page.
                default://已申请
                    url += "/index.php/Api/EcpApply/applyRes?admid=" + admid + "&shopid=" + shopid + "&logintoken=" + logintoken;
                    break;
            }
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("name", getString(R.string.title_add_value));
            intent.putExtra("url", url);
            startActivity(intent);
            return false;
        }


    }
}
