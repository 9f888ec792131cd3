/*
 * Shows a paged list of orders for the current member's shop, filtered by trade status and payment
 * type, and lets staff gift a red envelope to an order's phone number. Filter menus,
 * swipe-to-refresh, the list's auto-load, result code 100 from the detail screen and an EventBus
 * string each reset or advance pageindex and call getData. resolveData then appends the returned
 * page to mBeans, or replaces the list when isResh is set. The red envelope path chains
 * getCanUseEnvelopes, showGiftEnvelopesDialog and sendGiftEnvelopes, each step started by a server
 * reply or a dialog choice.
 */
package xyz.belnenix.cloudpos.pub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.pub.adapters.OrderListAdapter;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.beans.RedEnvelopeBean;
import xyz.belnenix.cloudpos.pub.views.GiftEnvelopesDialog;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.MenuButton;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class OrderListFragment extends BaseFragment {
    /**
     * The adapter is built on this same list object and it is only cleared and refilled in place,
     * so it must not be reassigned after initData.
     */
    private List<OrderPorderListBean> mBeans;
    private OrderListAdapter mAdapter;

    private MenuButton statusButton;
    private MenuButton typeButton;
    private EListView mListView;

    // 分页页码
    private short pageindex = 1;
    /**
     * Sent as pagesize and also used as the end-of-data test: a page with fewer rows than this
     * turns auto-loading off.
     */
    private static final short LIMIT = 20;


    /**
     * -1 means no filter; getData only sends this and payway when they are greater than zero.
     */
    private int tradestatus = -1;  //订单状态
    private int payway = -1;      //支付类型
    /**
     * When true, the next successful or non-"-1" response clears mBeans before adding rows, and
     * the flag is then reset, so a filter change or refresh replaces the list instead of extending
     * it.
     */
    private boolean isResh = false;
    private static final int REQUEST_CODE_D = 1;					//回传的请求码
    /**
     * onEvent compares by reference, so posters must pass this constant (or an identical interned
     * literal) for a refresh to happen.
     */
    public static final String EVENT_REFRESH = "_refresh";


    private ZProgressHUD progressHUD = null;

    private SwipeRefreshLayout refreshLayout;


    /**
     * 过滤信息
     */
    private String[] status = {"全部", "支付成功", "等待付款", "支付失败"};
    /**
     * The index chosen in typeButton maps to payway in setListener: 0 clears the filter, 1 sends
     * 1, 2 sends 4.
     */
    private String[] types = {"全部", "MPOS支付", "现金支付"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so onEvent only receives events while the
        // fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.fragment_order_list, viewGroup, false);
    }

    @Override
    protected void findView() {
        statusButton = (MenuButton) rootView.findViewById(R.id.status_button);
        typeButton = (MenuButton) rootView.findViewById(R.id.type_button);
        mListView = (EListView) rootView.findViewById(R.id.listview);
        refreshLayout =  (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);
    }

    @Override
    protected void initView() {
        refreshLayout.setColorSchemeResources(R.color.app_blue,
                R.color.e_red, R.color.e_gray);
    }

    @Override
    protected void initData() {
        statusButton.setData(status[0], status[1], status[2], status[3]);
        typeButton.setData(types[0], types[1], types[2]);

        // Marks the first entry ("全部") of each menu as selected at start, matching the -1 defaults
        // of tradestatus and payway.
        onMenuClick(statusButton.getMenuParent().getChildAt(0), 0);
        onMenuClick(typeButton.getMenuParent().getChildAt(0), 0);

        mBeans = new ArrayList<OrderPorderListBean>();
        // mAdapter must exist before setListener runs, because that method registers the red
        // envelope listener on it.
        mAdapter = new OrderListAdapter(context, mBeans);
        mListView.setAdapter(mAdapter);

        getData(true);
    }

    @Override
    protected void setListener() {
        statusButton.setOnItemClickListener(new MenuButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                statusButton.setText(status[position]);
                onMenuClick(view, position);
                // Menu position to trade status: 0 gives -1 (no filter), 1 gives 3, and the rest
                // give position - 1, so 2 gives 1 and 3 gives 2.
                if (position == 0) {
                    tradestatus = -1;
                } else if (position == 1) {
                    tradestatus = 3;
                } else {
                    tradestatus = position-1;
                }
                // Every filter change restarts at page 1 and re-enables auto-loading, since a
                // previous short page may have turned it off.
                pageindex = 1;
                isResh = true;
                mListView.setCanAutoLoading(true);
                getData(true);
            }
        });

        typeButton.setOnItemClickListener(new MenuButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                typeButton.setText(types[position]);

                if (position == 0) {
                    payway = -1;
                } else if (position == 1) {
                    payway = 1;
                } else if (position == 2) {
                    payway = 4;
                }
                onMenuClick(view, position);
                pageindex = 1;
                isResh = true;
                mListView.setCanAutoLoading(true);
                getData(true);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageindex = 1;
                isResh = true;
                mListView.setCanAutoLoading(true);
                // false skips the progress HUD because the swipe layout already shows its own
                // spinner; onFinish stops that spinner.
                getData(false);
            }
        });

        mAdapter.setOnRedEnvelopeClickListener(new OrderListAdapter.OnRedEnvelopeClickListener() {
            @Override
            public void OnRedEnvelopeClick(OrderPorderListBean bean) {
                getCanUseEnvelopes(bean.getPhone());
            }
        });

        mListView.setAutoLoadingListener(new EListView.AutoLoadingListener() {
            @Override
            public void onLoadingData() {
                // The page index advances before the request, so the reply is appended as the next
                // page unless a reset set isResh meanwhile.
                pageindex++;
                getData(true);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                String clazz = "";
                // App type 3 opens a different detail activity; both are started by class name
                // within this app's package.
                if (BaseApplication.getAppType() == 3) {
                    clazz = "xyz.belnenix.cloudpos.p.activitys.OrderManageDetailsActivity";
                } else {
                    clazz = "xyz.belnenix.cloudpos.activitys.OrderDetailActivity";
                }

                intent.setClassName(getActivity().getPackageName(), clazz);
                // Position indexes mBeans directly, and the request code routes the result back to
                // onActivityResult.
                intent.putExtra("bean", (Serializable) mBeans.get(position));
                startActivityForResult(intent, REQUEST_CODE_D);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_D) {
            // The host activity is finished with the same result. Result code 100 reloads the
            // list from page 1 instead.
            if (resultCode == Activity.RESULT_OK)
            {
                context.setResult(Activity.RESULT_OK);				//标示请求结束
                getActivity().finish();
            } else if (resultCode == 100)
            {
                pageindex =  1;
                isResh = true;
                mListView.setCanAutoLoading(true);
                getData(true);
            }
        }
    }


    private void onMenuClick(View view, int position) {
        // Highlights the tapped menu button with a check drawable and clears the drawable from
        // every other Button sharing its parent; buttons are told apart by id, so they need
        // distinct ids.
        Drawable dr = getResources().getDrawable(R.drawable.btn_menu_item_icon_select);
        LinearLayout layout = (LinearLayout) view.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof Button) {
                Button b = (Button) v;
                if (b.getId() != view.getId()) {
                    b.setCompoundDrawables(null, null, null, null);
                } else {
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // minimum size first; the negative padding then pulls the text 10dp toward the
                    // icon.
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    ((Button) view).setCompoundDrawables(dr, null, null, null);
                    ((Button) view).setCompoundDrawablePadding(0 - xyz.belnenix.cloudposlib.util.Math.dip2px(context, 10));
                }
            }
        }
    }

    private void getData(boolean isShow) {

        if (isShow) {
            // Callers pass false only when another loading indicator is already visible.
            showProgress("");
        }

        Map<String, String> mp = new HashMap<>();


        // Optional filters are left out entirely at -1, so the server receives no tradestatus or
        // payway for "全部".
        if (tradestatus > 0) {
            mp.put("tradestatus", String.valueOf(tradestatus));
        }

        if (payway > 0) {
            mp.put("payway", String.valueOf(payway));
        }

        mp.put("user_login_name", BaseApplication.getMember().getPhone());
        mp.put("shopid", BaseApplication.getMember().getShopid());

        mp.put("pageindex", String.valueOf(pageindex));
        mp.put("pagesize", String.valueOf(LIMIT));

        new PosRequest() {
            @Override
            public void onFinish(String result) {
                // Every reply first clears all loading indicators, so none is left spinning
                // whatever resolveData does with the result.
                hideProgress();
                refreshLayout.setRefreshing(false);
                mListView.setLoadingFinished();
                resolveData(result);
            }
        }.post("Order", "Porder", mp);
    }

    /**
     * 解析数据
     *
     * @param result
     */
    private void resolveData(String result) {
        try {
            Type type = new TypeToken<ResponseBean<List<OrderPorderListBean>>>() {
            }.getType();
            ResponseBean<List<OrderPorderListBean>> rBean = new Gson().fromJson(result, type);
            // "0000" is success. Example: page 3 returns 12 rows, which are appended and, being
            // fewer than 20, stop further auto-loads.
            if ("0000".equals(rBean.getCode())) {
                if (isResh) {
                    mBeans.clear();
                    isResh = false;
                }
                mBeans.addAll(rBean.getDetailInfo());
                mAdapter.notifyDataSetChanged();

                if (rBean.getDetailInfo().size() < LIMIT)
                    mListView.setCanAutoLoading(false);
            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            } else {
                // Any other code counts as an empty result: a pending reset clears the list,
                // otherwise the existing rows stay.
                if (isResh) {
                    mBeans.clear();
                    isResh = false;
                }

                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Unparseable replies show the raw result text and stop auto-loading so the list does
            // not keep requesting the same page.
            EToast.showErrot(context, result);
            mListView.setCanAutoLoading(false);
            e.printStackTrace();
        } finally {
            // Runs after every outcome, so an empty list always shows the layout's
            // android.R.id.empty view.
            if (mBeans == null || mBeans.size() < 1) {
                mListView.setEmptyView(rootView.findViewById(android.R.id.empty));
            }
        }
    }

    /**
     * 查询是否有可用的红包
     *
     * @param userPhone
     */
    private void getCanUseEnvelopes(final String userPhone) {
        // Each lookup creates its own HUD, captured by the callback so it can be dismissed
        // whatever the reply.
        final ZProgressHUD pHUD = new ZProgressHUD(context);
        pHUD.show();
        Map<String, String> map = new HashMap<>();
        // Envelopes are queried for the shop only; the phone is kept for the dialog and the gift
        // request.
        map.put("shopid", BaseApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String s) {

                try {
                    Type type = new TypeToken<ResponseBean<List<RedEnvelopeBean>>>() {
                    }.getType();
                    ResponseBean<List<RedEnvelopeBean>> rBean = new Gson().fromJson(s, type);
                    if ("0000".equals(rBean.getCode())) {
                        // Dismissed before the dialog opens so the finally block below does not
                        // mark this reply as failed.
                        if (pHUD.isShowing()) {
                            pHUD.dismiss();
                        }
                        if (rBean.getDetailInfo().size() > 0) {
                            showGiftEnvelopesDialog(userPhone, rBean.getDetailInfo());
                        } else {
                            EToast.show(context, "暂无红包");
                        }
                    } else {
                        EToast.show(context, rBean.getMessage());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    // Still showing here only when the code was not "0000" or parsing threw, so
                    // those paths end with the failure message.
                    if (pHUD.isShowing()) {
                        pHUD.dismissWithFailure("失败");
                    }
                }
            }
        }.post("Shop", "packetSel", map);
    }

    /**
     * 可用红包弹框
     *
     * @param userPhone
     * @param beans
     */
    private void showGiftEnvelopesDialog(final String userPhone, List<RedEnvelopeBean> beans) {
        // Choosing an envelope in the dialog triggers the gift request for the same phone number.
        GiftEnvelopesDialog gdialog = new GiftEnvelopesDialog(context, beans);
        gdialog.setPhoneNumber(userPhone);
        gdialog.setGiftEnvelopesCheckedListener(new GiftEnvelopesDialog.GiftEnvelopesCheckedListener() {
            @Override
            public void onGetSelected(int position, RedEnvelopeBean bean) {
                sendGiftEnvelopes(userPhone, bean);
            }
        });
        gdialog.show();
    }

    /**
     * 赠送红包
     *
     * @param userPhone
     * @param bean
     */
    private void sendGiftEnvelopes(String userPhone, RedEnvelopeBean bean) {
        final ZProgressHUD pHUD = new ZProgressHUD(context);
        pHUD.show();
        Map<String, String> map = new HashMap<>();
        // A single envelope id goes in packetids, with the order's phone number as uid.
        map.put("packetids", bean.getId());
        map.put("uid", userPhone);
        map.put("shopid", BaseApplication.getMember().getShopid());

        new PosRequest() {
            @Override
            public void onFinish(String s) {
                try {
                    Type type = new TypeToken<ResponseBean>() {
                    }.getType();
                    ResponseBean rBean = new Gson().fromJson(s, type);
                    if ("0000".equals(rBean.getCode())) {
                        if (pHUD.isShowing()) {
                            pHUD.dismissWithSuccess("赠送成功");
                        }
                    } else {
                        EToast.show(context, rBean.getMessage());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the HUD on the paths that did not end with the success message, such
                    // as an error code or a parse failure.
                    if (pHUD.isShowing()) {
                        pHUD.dismiss();
                    }
                }
            }
        }.post("Shop", "present", map);
    }


    public void onEvent(String event) {
        // A refresh posted from elsewhere reloads page 1 without the HUD, replacing the current
        // rows.
        if (event == EVENT_REFRESH) {
            pageindex = 1;
            isResh = true;
            mListView.setCanAutoLoading(true);
            getData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
