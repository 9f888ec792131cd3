/*
 * Loads a shop's MPOS records for a chosen status into a plain list. initData creates the backing
 * list and adapter. Each setStatus call stores the status and posts a request. A "0000" response
 * adds its rows to the list, and the empty view is attached when no rows are present.
 */
package xyz.belnenix.cloudpos.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.MPOSManageAdapter;
import xyz.belnenix.cloudpos.beans.MPOSManageBean;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.fwlib.http.result.ResponseResult;

public class MPOSManageFragment extends BaseFragment {

    private ListView mListView;

    private MPOSManageAdapter mAdapter;
    private List<MPOSManageBean> mBeans;
    private String status;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mpos_manage, container, false);
    }

    @Override
    protected void findView() {
        mListView = (ListView) rootView.findViewById(android.R.id.list);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        mBeans = new ArrayList<>();
        mAdapter = new MPOSManageAdapter(context,mBeans);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
    }

    /**
     * The response handler writes into mBeans and mAdapter, which initData creates, so those must
     * exist before the response arrives.
     */
    public void setStatus(String mstatus) {
        status = mstatus;
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        // Sends the status last given to setStatus, along with the member's shop id.
        map.put("status", status);
        map.put("shopid", BaseApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                System.out.println(s);
                try {
                    Type type = new TypeToken<ResponseResult<List<MPOSManageBean>>>() {
                    }.getType();
                    ResponseResult<List<MPOSManageBean>> rBean = new Gson().fromJson(s, type);
                    // Only "0000" adds rows; any other code leaves the list as it was and shows
                    // nothing.
                    if ("0000".equals(rBean.getCode())) {
                        mBeans.addAll(rBean.getDetailInfo());
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A parse failure shows the raw response text through EToast.showErrot.
                    e.printStackTrace();
                    EToast.showErrot(context, s);
                }
                // The empty view is attached only when there are still no rows after handling the
                // response.
                if (mBeans.size() < 1)
                    mListView.setEmptyView(rootView.findViewById(android.R.id.empty));
            }
        }.post("Shop", "mpos", map);
    }
}
