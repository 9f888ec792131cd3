/*
 * Shows one gift record taken from the hosting activity's intent under the extra "bean": name,
 * time, total price, count and phone numbers. The phone numbers are laid out two per row. The
 * BaseFragment hooks are left empty. The work is done in onActivityCreated, where the views are
 * looked up on the activity rather than on rootView, and only then filled from the bean.
 */
package xyz.belnenix.cloudpos.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.LargessRecordBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.util.DateUtils;
import xyz.belnenix.cloudposlib.bases.BaseFragment;

public class LargessRecordInfoFragment extends BaseFragment {
    private TextView name;
    private TextView time;
    private TextView money;
    private TextView number;
    private LinearLayout linear;

    private LargessRecordBean bean;

    /**
     * Phone numbers from the bean, read by createTextView by index.
     */
    private List<String> phoneNums;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragement_red_package_record_info, container, false);
    }

    @Override
    protected void findView() {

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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be found before initDatas writes into them.
        initViews();
        initDatas();
    }


    /**
     * 初始化布局控件
     */
    private void initViews() {
        name = (TextView) context.findViewById(R.id.tv_name_right);
        time = (TextView) context.findViewById(R.id.tv_time_right);
        money = (TextView) context.findViewById(R.id.tv_money_right);
        number = (TextView) context.findViewById(R.id.tv_num_right);
        linear = (LinearLayout) context.findViewById(R.id.ll_phone_num);
    }


    /**
     * 获取bean项目
     */
    private void initDatas() {
        bean = (LargessRecordBean) context.getIntent().getSerializableExtra("bean");
        if (bean != null) {
            name.setText(bean.ecpgoodsname);
            time.setText(DateUtils.getDateTimeByMillisecond(bean.ctime));
            // totalprice is a string parsed as a double; a value that is not a number throws
            // NumberFormatException.
            money.setText(PriceTool.getHumanityPrice(Double.parseDouble(bean.totalprice)));
            number.setText(bean.totalnum);
            phoneNums = bean.userphone;

            // The row count is the number of phones divided by two, rounded up: 4 phones give 2
            // rows, and 5 phones give 5/2+1 = 3 rows.
            if (phoneNums.size() != 0) {
                if (phoneNums.size() % 2 == 0) {
                    for (int i = 0; i < phoneNums.size() / 2; i++) {
                        linear.addView(createTextView(i));
                    }
                } else {
                    for (int i = 0; i < phoneNums.size() / 2 + 1; i++) {
                        linear.addView(createTextView(i));
                    }
                }
            }

        }

    }


    /**
     * Row i shows entries 2i and 2i+1; with an odd count, the right cell of the last row stays
     * empty.
     */
    private View createTextView(int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_record_info, null);
        TextView phoneNum1 = (TextView) view.findViewById(R.id.tv_phone_num_left);
        TextView phoneNum2 = (TextView) view.findViewById(R.id.tv_phone_num_right);
        phoneNum1.setText(phoneNums.get(i * 2));
        if (i * 2 + 1 < phoneNums.size()) {
            phoneNum2.setText(phoneNums.get(i * 2 + 1));
        }
        return view;
    }
}
