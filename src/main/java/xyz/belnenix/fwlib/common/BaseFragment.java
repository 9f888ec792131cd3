/*
 * Abstract base for support-library fragments. It keeps the host activity when the fragment is
 * created, then builds the view by calling five subclass hooks in a fixed order. It also offers a
 * check that the current member has a shop before shop features are used.
 */
package xyz.belnenix.fwlib.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.belnenix.cloudpos.activitys.ServiceRequestActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.views.EToast;

public abstract class BaseFragment extends Fragment{
    protected View rootView;
    protected Activity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set in onCreate, which runs before onCreateView, so the hooks and haveShop can
        // already use it.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The two-argument overload must return the inflated layout. It is stored in rootView
        // before findView runs, so later hooks can look up views in it.
        rootView = onCreateView (inflater, container);
        findView ();
        initView ();
        initData ();
        setListener ();
        return rootView;
    }
    protected boolean haveShop()
    {
        // A null or empty shop id counts as no shop: a toast is shown, the service request screen
        // is opened, and false tells the caller to stop.
        if(TextUtils.isEmpty(BaseApplication.getMember().getShopid())){
            EToast.show(mContext, "您还没开通云POS商城！");
            Intent intent = new Intent(mContext,ServiceRequestActivity.class);
            startActivity(intent);
            return false;
        }else {
            return true;
        }

    }
    protected abstract View onCreateView (LayoutInflater inflater, ViewGroup container);
    protected abstract void findView ();
    protected abstract void initView ();
    protected abstract void initData ();
    protected abstract void setListener ();
}
