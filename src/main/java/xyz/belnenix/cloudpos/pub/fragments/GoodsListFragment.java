/*
 * Shows a shop's goods in a pull-to-refresh grid, loaded twenty per page from one of two server
 * endpoints chosen by the application type. Pulling down calls getData(true), which resets
 * pageIndex to 1 and replaces the list. Pulling up calls getData(false), which advances pageIndex
 * and appends. Both request paths end in resolveData, which fills the shared mBeans list behind
 * the adapter, turns pull-up on or off by page size and toggles the empty placeholder. Tapping a
 * cell opens a detail activity, named by a class string, and passes it the tapped bean.
 */
package xyz.belnenix.cloudpos.pub.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.pub.adapters.MerchandiseAdapter;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class GoodsListFragment extends BaseFragment {
    /**
     * Analytics page name; the same string is passed to onPageStart and onPageEnd so both calls
     * refer to the same page.
     */
    private final String mPageName = "Y_PRODUCT_LIST_VIEW";
    /**
     * Request code for the detail screen; onActivityResult here only forwards to the superclass,
     * so this class does not read the result.
     */
    private static final short REQ_GOODS_DETAILS = 17;
    /**
     * Page size sent as pagesize and compared with the returned count in resolveData to decide
     * whether more pages may exist.
     */
    private static final short LIMIT = 20;

    private MerchandiseAdapter mAdapter;
    private List<GoodsBean> mBeans;

    private GridView mGridView;
    private PullToRefreshGridView mPullRefreshGridView;
    private RelativeLayout emptyRL;

    /**
     * 1-based page number sent to the server; it is reset to 1 on refresh and incremented before
     * each load-more request, so it already points at the page being fetched.
     */
    private short pageIndex = 1;
    private String shopid;

    /**
     * Factory that sets the shop id; only personalGetData reads that id, while the merchant path
     * takes the shop id from the logged-in member.
     */
    public static GoodsListFragment getInstance(String shopid) {
        GoodsListFragment mf = new GoodsListFragment();
        mf.shopid = shopid;
        return mf;
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_goods_list, container, false);
    }

    @Override
    protected void findView() {
        mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(
                R.id.pull_refresh_grid);
        // The grid inside the pull-to-refresh wrapper gets the adapter and the click listener,
        // while the wrapper handles the pull gestures.
        mGridView = mPullRefreshGridView.getRefreshableView();
        emptyRL = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
    }

    @Override
    protected void initView() {
        // The adapter is built over this same list object, so resolveData edits mBeans in place
        // and calls notifyDataSetChanged instead of replacing the list.
        mBeans = new ArrayList<>();
        mAdapter = new MerchandiseAdapter(context, mBeans);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        getData(true);
    }

    @Override
    protected void setListener() {
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getData(false);
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                String className;
                // App types 1 and 3 open different detail activities, and any other type ignores
                // the tap; type 3 also sets result code 100 on the host activity before the detail
                // screen starts.
                if (BaseApplication.getAppType() == 1) {
                    className = "xyz.belnenix.cloudpos.activitys.MerchandiseDetailActivity";
                } else if (BaseApplication.getAppType() == 3) {
                    className = "xyz.belnenix.cloudpos.p.activitys.MerchandiseDetailActivity";
                    getActivity().setResult(100);
                } else {
                    return;
                }
                // The target is set by a class name string, so it is resolved at run time and must
                // exist in the installed package.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(context, className);
                intent.putExtra("bean", mAdapter.getItem(position));

                startActivityForResult(intent, REQ_GOODS_DETAILS);
            }
        });
    }


    /**
     * isBrush true means refresh: page 1, and the list is cleared on success; false means next
     * page. Example: after two load-mores pageIndex is 3, and a pull down sets it back to 1.
     */
    private void getData(boolean isBrush) {
        if (isBrush) {
            pageIndex = 1;
        } else {
            pageIndex += 1;
        }
        // App type 1 uses the merchant endpoint; every other type uses the personal one, including
        // types that the item click ignores.
        if (BaseApplication.getAppType() == 1) {
            merchantGetData(isBrush);

        } else {
            personalGetData(isBrush);
        }
    }

    private void merchantGetData(final boolean isBrush) {
        // Only this path shows a progress dialog, and it is dismissed when the response arrives.
        final ZProgressHUD dialog = new ZProgressHUD(context);
        dialog.show();
        Map<String, String> mp = new HashMap<>();
        mp.put("pageindex", String.valueOf(pageIndex));
        mp.put("pagesize", String.valueOf(LIMIT));
        mp.put("shopid", BaseApplication.getMember().getShopid());

        PosRequest request = new PosRequest() {
            @Override
            public void onFinish(String s) {
                dialog.dismiss();
                resolveData(s, isBrush);
            }
        };

        request.post("Goods", "SList", mp);
    }

    private void personalGetData(final boolean isBrush) {
        Map<String, String> map = new HashMap<>();
        // Uses the shop id passed to getInstance.
        map.put("shopid", shopid);
        map.put("pageindex", String.valueOf(pageIndex));
        map.put("pagesize", String.valueOf(LIMIT));
        PosRequest request = new PosRequest() {
            @Override
            public void onFinish(String s) {
                resolveData(s, isBrush);
            }
        };
        request.post("GoodsSel", "GoodsList", map);
    }

    private void resolveData(String s, boolean isBrush) {
        // Ends the pull animation first so it stops whatever the parsing does.
        mPullRefreshGridView.onRefreshComplete();
        try {
            Type type = new TypeToken<ResponseBean<List<GoodsBean>>>() {
            }.getType();
            ResponseBean<List<GoodsBean>> rBean = new Gson().fromJson(s, type);
            // On code 0000 a refresh replaces the list and a load-more appends. Code -1 shows the
            // server message as a toast, and any other code changes only the pull mode and the
            // empty view.
            if ("0000".equals(rBean.getCode())) {
                if (isBrush) {
                    mBeans.clear();
                }
                mBeans.addAll(rBean.getDetailInfo());
                mAdapter.notifyDataSetChanged();
                // A page of exactly 20 items enables pull-up loading and returns early, skipping
                // the setMode call below. A short page, an error code or an exception
                // falls through to pull-from-start only, which disables loading more.
                if (rBean.getDetailInfo().size() == LIMIT) {
                    // a full page means more may follow, so pull-up loading stays enabled
                    mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    return;
                }
            } else if ("-1".equals(rBean.getCode())) {
                EToast.show(context, rBean.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This finally block also runs on the early return after a full page, so the
            // placeholder is updated every time; it shows only when the list holds no item, with a
            // different picture for app type 3.
            if (mBeans.size() < 1) {
                int emptyId = R.drawable.default_mpos_bear;
                if (BaseApplication.getAppType() == 3) {
                    emptyId = R.drawable.default_bear;
                }
                rootView.findViewById(R.id.iv_car).setBackgroundDrawable(
                        context.getResources().getDrawable(emptyId));
                emptyRL.setVisibility(View.VISIBLE);
            } else {
                emptyRL.setVisibility(View.GONE);
            }


        }
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics start only for app type 1, the same check that onPause uses to end them.
        if (BaseApplication.getAppType() == 1) {
            MobclickAgent.onPageStart(mPageName); //统计页面
            MobclickAgent.onResume(getActivity());  //统计时长
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (BaseApplication.getAppType() == 1) {
            MobclickAgent.onPageEnd(mPageName);
            MobclickAgent.onPause(getActivity());
        }
    }
}
