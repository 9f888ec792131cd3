/*
 * Shows an already submitted cloud service application taken from the host
 * ServiceRequestCloudPosActivity. The five details are drawn as two-colour HTML labels. The status
 * picks the status image and whether the complete button is shown. The complete button opens
 * ServiceRequestCloudApplyActivity, and the remind button posts a System/Remind request carrying
 * the application id and status.
 */
package xyz.belnenix.cloudpos.fragments;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.activitys.ServiceRequestCloudApplyActivity;
import xyz.belnenix.cloudpos.activitys.ServiceRequestCloudPosActivity;
import xyz.belnenix.cloudpos.beans.CloudApplyInfo;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;

public class ServiceRequestCloudApplyInfoFragment extends BaseFragment implements View.OnClickListener {
    private ServiceRequestCloudPosActivity activity;
    /**
     * Application info read once from the host activity in initView; it may be null, in which case
     * the labels keep their layout text and sendRemind does nothing.
     */
    private CloudApplyInfo data;
    private TextView txv_time, txv_contact, txv_manager, txv_shop, txv_address;
    private Button bt_wanshan, bt_tixing;
    private ImageView img_status;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_cloud_apply_info, container, false);
    }

    @Override
    protected void findView() {
        // The host must be a ServiceRequestCloudPosActivity, or this cast throws when the view is
        // built.
        activity = (ServiceRequestCloudPosActivity) getActivity();

        txv_time = (TextView) rootView.findViewById(R.id.txv_time);
        txv_manager = (TextView) rootView.findViewById(R.id.txv_manager);
        txv_contact = (TextView) rootView.findViewById(R.id.txv_contact);
        txv_shop = (TextView) rootView.findViewById(R.id.txv_shop);
        txv_address = (TextView) rootView.findViewById(R.id.txv_address);
        img_status = (ImageView) rootView.findViewById(R.id.img_status);
        bt_wanshan = (Button) rootView.findViewById(R.id.bt_wanshan);
        bt_wanshan.setOnClickListener(this);
        bt_tixing = (Button) rootView.findViewById(R.id.bt_tixing);
        bt_tixing.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // findView must have run first, since the host activity reference is set there.
        data = activity.getInfo();
        if (data != null) {
            // Each label is a fixed caption followed by the field value in a second colour; the
            // value is pasted into the markup as is and rendered with Html.fromHtml.
            String html_time = "<font  color='#66000000' >申请时间：</font><font   color='#787878' >" + data.ctime + "</font>";
            String html_manager = "<font  color='#66000000' >申请店长：</font><font   color='#787878' >" + data.cname + "</font>";
            String html_contact = "<font  color='#66000000' >联系方式：</font><font   color='#787878' >" + data.contact + "</font>";
            String html_shop = "<font  color='#66000000' >申请店铺：</font><font   color='#787878' >" + data.shopname + "</font>";
            String html_address = "<font  color='#66000000' >店铺地址：</font><font   color='#787878' >" + data.address + "</font>";
            txv_time.setText(Html.fromHtml(html_time));
            txv_manager.setText(Html.fromHtml(html_manager));
            txv_contact.setText(Html.fromHtml(html_contact));
            txv_shop.setText(Html.fromHtml(html_shop));
            txv_address.setText(Html.fromHtml(html_address));

            // Status "1" shows the in-progress image and hides the complete button, and status "3"
            // shows the other image. Any other status keeps the layout's default image and leaves
            // the complete button visible.
            if ("1".equals(data.status)) {
                img_status.setBackgroundResource(R.drawable.mpos_status_ing);
                bt_wanshan.setVisibility(View.GONE);
            } else if ("3".equals(data.status)) {
                img_status.setBackgroundResource(R.drawable.mpos_status_no);
            }
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        txv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_wanshan:
                // Opens the apply screen with a title and an isFrom marker of serviceApplyInfo,
                // which that screen can read to tell where it was opened from.
                Intent intent = new Intent(getActivity(), ServiceRequestCloudApplyActivity.class);
                intent.putExtra("key_title", getString(R.string.title_service_apply_2));
                intent.putExtra("isFrom", "serviceApplyInfo");
                startActivity(intent);
                break;
            case R.id.bt_tixing:
                sendRemind();
                break;
        }
    }

    private void sendRemind() {
        // Without loaded info there is no id to send, so no request is made.
        if (data == null) {
            return;
        }
        Map<String, String> mp = new HashMap<>();
        mp.put("id", data.id);
        // The status value is sent under the servicetype key next to the application id.
        mp.put("servicetype", data.status);

        new PosRequest() {
            @Override
            public void onFinish(String response) {
                Type type = new TypeToken<ResponseBean>() {
                }.getType();
                ResponseBean bean = new Gson().fromJson(response, type);
                // Only the code "0000" produces a toast; other codes give the user no feedback.
                if ("0000".equals(bean.getCode())) {
                    EToast.show(getActivity(), "已提醒经理，请耐心等待");
                }
            }
        }.post("System", "Remind", mp);
    }
}
