/*
 * Lists the shops returned by the "Shop"/"shopList" request and marks the one whose id matches the
 * member's current shop. A tap copies that shop's id, name and status fields into the member held
 * by BaseApplication and then routes on the shop's apply status and licence-picture flag. Status 2
 * with licence 1 opens IndexActivity and closes the list. Status 0, or status 2 with licence 0,
 * opens the cloud-apply form. Every other combination opens ApprovalResultActivity.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.ShopListAdapter;
import xyz.belnenix.cloudpos.pub.beans.ShopInfo;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.http.result.ResponseResult;

public class ShopListActivity extends BaseActivity {

    private ListView mListView;
    private ShopListAdapter mAdapter;
    /**
     * Backing list shared by reference with mAdapter; getShopList appends into it rather than
     * replacing it, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<ShopInfo> beans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_shop_list);
        super.onCreate(savedInstanceState);
        ActAllManage.add(getClass().getName(), this);
        getShopList();
    }

    @Override
    protected String setTitle() {
        return "选择店铺";
    }

    @Override
    protected void findView() {
        mListView = (ListView) findViewById(R.id.listview);
    }
    @Override
    protected void initView() {
        // Must exist before getShopList's response arrives, since onFinish adds straight into this
        // list and notifies mAdapter.
        beans = new ArrayList<>();
        mAdapter = new ShopListAdapter(context, beans);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mAdapter.setSelectedListener(new ShopListAdapter.SelectedListener() {
            @Override
            public void onSelected(ShopInfo bean) {
                // The two flags are read once and drive all routing below, e.g. status 2 with
                // licence 0 reopens the apply form titled title_service_apply_2.
                final int applyStatus = bean.shop_apply_status;
                final int shopLicensepic = bean.shop_licensepic;
                bean.isSelected = !bean.isSelected;
                // The member is updated before the refresh event is posted, so subscribers that
                // read the member see the newly chosen shop.
                BaseApplication.getMember().setShopid(bean.shopid);
                BaseApplication.getMember().setShopname(bean.shopname);
                BaseApplication.getMember().setShop_apply_status(applyStatus);
                BaseApplication.getMember().setShop_licensepic(shopLicensepic);
                BaseApplication.getMember().setEcp_business_status(bean.ecp_business_status);
                // Subscribers match on this exact string, so it must stay identical on the
                // receiving side.
                EventBus.getDefault().post("IndexPage1Fragment_refresh");
                Intent intent = new Intent();
                // Only this fully approved case finishes the list; every other branch leaves it on
                // the back stack.
                if (applyStatus == 2 && shopLicensepic == 1) {
                    intent.setClass(context, IndexActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (applyStatus == 2) {
                        if (shopLicensepic == 0) {
                            intent.setClass(context, ServiceRequestCloudApplyActivity.class);
                            intent.putExtra("key_title",getString(R.string.title_service_apply_2));
                            intent.putExtra("isFrom","shopList");
                        } else {
                            moveToApprovalResult(intent,applyStatus);
                        }
                    } else if (applyStatus == 0) {
                        intent.setClass(context, ServiceRequestCloudApplyActivity.class);
                        intent.putExtra("key_title",getString(R.string.title_service_apply_1));
                        intent.putExtra("isFrom","shopList");
                    } else {
                        moveToApprovalResult(intent,applyStatus);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Only fills in the intent's target and extra; the caller still starts it.
     */
    private void moveToApprovalResult(Intent intent,int applyStatus) {
        intent.setClass(context, ApprovalResultActivity.class);
        intent.putExtra("key_status", applyStatus);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void getShopList() {
        ZProgressHUD progressHUD = new ZProgressHUD(this);
        progressHUD.show();
        new PosRequest() {
            @Override
            public void onFinish(String json) {
                try {
                    // The anonymous TypeToken subclass keeps the nested generic type at runtime so
                    // Gson can build ResponseResult<List<ShopInfo>>.
                    Type type = new TypeToken<ResponseResult<List<ShopInfo>>>() {
                    }.getType();
                    ResponseResult<List<ShopInfo>> bean = new Gson().fromJson(json, type);
                    // "0000" is the success code; any other code shows the server's message and
                    // leaves the list empty.
                    if ("0000".equals(bean.getCode())) {
                        beans.addAll(bean.getDetailInfo());
                        // Only the first shop matching the member's current shop id is marked
                        // selected.
                        for (ShopInfo shopInfo : beans) {
                            if (BaseApplication.getMember().getShopid().equals(shopInfo.shopid)) {
                                shopInfo.isSelected = true;
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        EToast.show(context, bean.getMessage());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    EToast.showErrot(context, json);
                } finally {
                    if (progressHUD != null && progressHUD.isShowing()) {
                        progressHUD.dismiss();
                    }
                }
            }
        }.post("Shop", "shopList", new HashMap<String, String>());
    }

}
