/*
 * Second home-page grid that opens feature screens from image buttons. findView attaches this
 * fragment as the click listener of six buttons, and onClick switches on the view id to start the
 * matching activity. The app button instead asks the package manager for another installed app's
 * launch intent and shows a hint toast when there is none.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.FoodActivity;
import xyz.belnenix.cloudpos.activitys.OtherBuyActivity;
import xyz.belnenix.cloudpos.activitys.PosGroupListActivity;
import xyz.belnenix.cloudpos.activitys.ServiceRequestActivity;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.fwlib.common.BaseFragment;

public class IndexPage2Fragment extends BaseFragment implements
        View.OnClickListener {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_index_page2, viewGroup, false);
    }

    @Override
    protected void findView() {
        ImageView posGroupIV = (ImageView) rootView
                .findViewById(R.id.menu_pos_group);
        ImageView serviceRequestIV = (ImageView) rootView
                .findViewById(R.id.menu_service_request);
        ImageView otherBuyIV = (ImageView) rootView.findViewById(R.id.menu_other_buy);
        ImageView appIV = (ImageView) rootView.findViewById(R.id.menu_app);
        ImageView merchantGiftIV = (ImageView) rootView.findViewById(R.id.menu_merchant_gift);
        ImageView menuFood = (ImageView) rootView.findViewById(R.id.menu_food);

        posGroupIV.setOnClickListener(this);
        serviceRequestIV.setOnClickListener(this);
        otherBuyIV.setOnClickListener(this);
        appIV.setOnClickListener(this);
        merchantGiftIV.setOnClickListener(this);
        menuFood.setOnClickListener(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }


    @Override
    public void onClick(View view) {
        // intent is declared in the first case and reused by the later ones; this is legal because
        // the switch body is one scope, and each case assigns it before use.
        switch (view.getId()) {
            case R.id.menu_pos_group:
                Intent intent = new Intent(mContext, PosGroupListActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_service_request:
                intent = new Intent(mContext, ServiceRequestActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_other_buy:
                intent = new Intent(mContext, OtherBuyActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_app:
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, which leads to the hint toast.
                intent = mContext.getPackageManager().getLaunchIntentForPackage("com.xkdx.caipiao");
                if (intent == null) {
                    EToast.show(mContext, getString(R.string.str_no_install_hint));
                } else {
                    startActivity(intent);
                }
                break;
            case R.id.menu_food:
                intent = new Intent(mContext, FoodActivity.class);
                startActivity(intent);
                break;
        }
    }
}
