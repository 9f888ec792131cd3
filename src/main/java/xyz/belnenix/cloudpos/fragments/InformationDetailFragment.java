/*
 * Shows one information item: its title, time, content and picture. initData takes an
 * InformationBean from the host activity's "bean" intent extra and draws it at once. It then
 * requests "Shop/MsgeDetail" by the item's id and redraws with the returned bean when the reply
 * succeeds. refreshView needs the views from findView and the loader and options from initView, so
 * both must have run before initData.
 */
package xyz.belnenix.cloudpos.fragments;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.InformationBean;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class InformationDetailFragment extends BaseFragment {
    // 标题
    private TextView titleTV;
    // 时间
    private TextView timeTV;
    // 内容
    private TextView contentTV;
    // 图片
    private ImageView imageView;
    // 图片加载
    private ImageLoader imageLoader;
    /**
     * Built in initView and passed to each displayImage call.
     */
    private DisplayImageOptions options;
    // 数据
    private InformationBean bean;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_information_detail, container, false);
    }

    @Override
    protected void findView() {
        titleTV = (TextView) rootView.findViewById(R.id.title_tv);
        timeTV = (TextView) rootView.findViewById(R.id.time_tv);
        contentTV = (TextView) rootView.findViewById(R.id.content_tv);
        imageView = (ImageView) rootView.findViewById(R.id.imageview);
    }

    @Override
    protected void initView() {
        // RGB_565 and no memory cache keep memory use low. Images are still cached on disk.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).cacheInMemory(false).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void initData() {
        // getSerializableExtra returns null when the extra is missing, and refreshView and
        // getListData both dereference bean, so the host must supply "bean".
        bean = (InformationBean) getActivity().getIntent().getSerializableExtra("bean");
        refreshView();
        getListData();
    }

    @Override
    protected void setListener() {

    }

    // 刷新页面
    private void refreshView() {
        // getTite is the bean's getter name as it stands.
        titleTV.setText(bean.getTite());
        timeTV.setText(bean.getTime());
        contentTV.setText(bean.getContent());
        // Loads the picture URL asynchronously into imageView using the options from initView.
        imageLoader.displayImage(bean.getPic(), imageView, options);
    }


    /**
     * The HUD is dismissed on any reply. The intent's bean stays on screen unless the reply is
     * non-null, has code "0000" and carries a detail object. Only JsonSyntaxException is caught
     * here.
     */
    private void getListData() {
        final ZProgressHUD zProgressHUD = new ZProgressHUD(context);
        zProgressHUD.show();
        Map<String, String> map = new HashMap<>();
        map.put("id", bean.getId());
        new PosRequest() {

            @Override
            public void onFinish(String response) {
                if (zProgressHUD != null && zProgressHUD.isShowing()) {
                    zProgressHUD.dismiss();
                }
                try {
                    Type type = new TypeToken<ResponseBean<InformationBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseBean<InformationBean> rBean = gson.fromJson(response, type);
                    if (rBean != null && "0000".equals(rBean.getCode())
                            && rBean.getDetailInfo() != null) {
                        bean = rBean.getDetailInfo();
                        refreshView();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }.post("Shop", "MsgeDetail", map);
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone; for example,
     * 86400000 gives "1970-01-02" under UTC. Returns "" if formatting throws.
     */
    private String getTime(long time) {
        String temp = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            temp = df.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

}
