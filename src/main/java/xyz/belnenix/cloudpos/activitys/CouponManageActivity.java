/*
 * Lists the shop's coupons of one kind, cash or red packet as chosen by the KEY_TAG extra, in
 * pages of 20. The list supports pull-to-refresh, automatic loading of the next page, delete on
 * long press and an add button. refreshView resets the page to 1 and sets isBrush, so the next
 * successful reply replaces the list, while automatic loading raises pageIndex and appends. An
 * EventBus string event triggers a quiet refresh; the screen registers in onCreate and unregisters
 * in onDestroy. One progress dialog is created lazily by getCouponList and reused by delete.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.CouponManageAdapter;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.UIAlert;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.common.NBaseAcivity;
import xyz.belnenix.fwlib.http.result.Coupon;
import xyz.belnenix.fwlib.http.result.ResponseResult;

/**
 * 优惠券管理的执行List显示的类
 */
public class CouponManageActivity extends NBaseAcivity {

    private EListView mListView;//自定义刷新列表条
    private CouponManageAdapter couponManageAdapter;
    private TextView noDataTV;
    private ArrayList<Coupon> datas;
    private ZProgressHUD dialog;
    private int pageIndex;
    private SwipeRefreshLayout refreshLayout;
    private ImageView rightIV;

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_TAG = "key_tag";
    public static final String EVENT_COUPON_MANAGE = "event_coupon_manage";
    private String noDateHint;
    private String mPageName = "";

    boolean isCash = false;
    private boolean isBrush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon_manage);
        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(String event) {
        if (EVENT_COUPON_MANAGE.equals(event)) {
            refreshView(false);
        }
    }

    @Override
    protected String setTitle() {
        return this.getIntent().getStringExtra(KEY_TITLE);
    }

    @Override
    protected void findView() {
        rightIV = (ImageView) findViewById(R.id.right_button);
        noDataTV = (TextView) findViewById(R.id.tv_no_data);
        mListView = (EListView) findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
    }

    @Override
    protected void initView() {
        // KEY_TAG must be present. "cash" selects cash coupons and any other value selects red
        // packets.
        isCash = this.getIntent().getStringExtra(KEY_TAG).equals("cash");
        rightIV.setImageResource(R.drawable.icon_btn_add_m);
        refreshLayout.setColorSchemeResources(R.color.app_blue, R.color.material_blue_grey_900);
        if (isCash) {
            noDateHint = getString(R.string.str_no_cash_data_hint);
            mPageName = "Y_COUPON_LIST_VIEW";
        } else {
            noDateHint = getString(R.string.str_no_red_data_hint);
            mPageName = "Y_RED_PACKET_LIST_VIEW";
        }
        datas = new ArrayList<Coupon>();
        couponManageAdapter = new CouponManageAdapter(this, datas, isCash);
        mListView.setAdapter(couponManageAdapter);
        // The first load shows the progress dialog and also creates it, which delete later relies
        // on.
        refreshView(true);

    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView(false);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                UIAlert.Builder alert = new UIAlert.Builder(context);
                alert.setTitle("删除");
                alert.setMessage("您确定要删除吗？");
                alert.setNegativeButton("取消",null);
                alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delete(datas.get(position).getId(), position);
                    }
                });
                alert.create().show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                // The page number rises before the request and is not lowered if the request
                // fails.
                pageIndex++;
                getCouponList(true);
            }
        });
    }

    /**
     * isBrush makes the next successful reply clear the old rows before adding the new ones.
     */
    private void refreshView(boolean isShow) {
        isBrush = true;
        pageIndex = 1;
        mListView.setCanAutoLoading(true);
        getCouponList(isShow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button: // 添加优惠券
                // The add screen gets the same tag, so it creates the same kind of coupon.
                Intent intent = new Intent(this, CouponAddActivity.class);
                intent.putExtra(CouponManageActivity.KEY_TAG,
                        getIntent().getStringExtra(CouponManageActivity.KEY_TAG));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getCouponList(final boolean isShow) {
        // The dialog is created only once here, and delete shows it with no null check.
        if (dialog == null)
            dialog = new ZProgressHUD(context);
        if (isShow)
            dialog.show();

        Map<String, String> map = new HashMap<String, String>();
        map.put("shopid", MyApplication.getMember().getShopid());
        // coupontype "1" means cash and "2" means red packet.
        map.put("coupontype", isCash ? "1" : "2");
        map.put("pageindex", String.valueOf(pageIndex));
        map.put("pagesize", "20");  //每页20条
        new PosRequest() {
            @Override
            public void onFinish(String json) {
                // Both loading indicators stop no matter how the reply turns out.
                refreshLayout.setRefreshing(false);
                mListView.setLoadingFinished();
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseResult<List<Coupon>>>() {
                    }.getType();
                    ResponseResult<List<Coupon>> result = gson.fromJson(json, type);
                    if ("0000".equals(result.getCode())) {
                        // If a refresh fails, isBrush stays true and the old rows stay until a
                        // later success clears them.
                        if (isBrush) {
                            datas.clear();
                            isBrush = false;
                        }
                        datas.addAll(result.getDetailInfo());
                        couponManageAdapter.notifyDataSetChanged();
                        // A short page marks the end: 45 coupons arrive as 20, 20 and 5, and the
                        // page of 5 turns auto-loading off.
                        if (result.getDetailInfo().size() < 20) {
                            mListView.setCanAutoLoading(false);
                        }
                    } else if ("-1".equals(result.getCode())) {
                        EToast.show(context, result.getMessage());
                    } else {
                        if (datas.size() > 0)
                            mListView.setCanAutoLoading(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The empty hint is updated after every reply, including failed or unparsable
                    // ones.
                    showNoData();
                }
            }

        }.post("CouponSelect", "CouponSelect", map);
    }

    private void showNoData() {
        if (datas == null || datas.size() == 0) {
            noDataTV.setVisibility(View.VISIBLE);
            noDataTV.setText(noDateHint);
        } else {
            noDataTV.setVisibility(View.GONE);
        }

    }

    /**
     * On success the row is removed locally by position with no reload. Only JsonSyntaxException
     * is caught here.
     */
    private void delete(String id, final int position) {
        dialog.show();
        Map<String, String> mp = new HashMap<String, String>();
        mp.put("coupid", id);
        new PosRequest() {
            @Override
            public void onFinish(String json) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    Type type = new TypeToken<ResponseBean>() {
                    }.getType();
                    ResponseBean res = new Gson().fromJson(json, type);
                    if ("0000".equals(res.getCode())) {
                        EToast.show(CouponManageActivity.this, "删除成功");
                        datas.remove(position);
                        couponManageAdapter.notifyDataSetChanged();
                        showNoData();
                    } else {
                        EToast.show(CouponManageActivity.this, "删除失败");
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }
        }.post("Coupon", "coupDel", mp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
