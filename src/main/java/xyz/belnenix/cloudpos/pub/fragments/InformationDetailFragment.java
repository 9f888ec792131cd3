/*
 * Shows one information item. It first renders the bean passed in the host activity's intent, then
 * fetches the full record by id and renders again. The second render replaces the bean field with
 * the server's copy and switches the image from the list picture to the full picture. Title,
 * content and time come from whichever bean is current.
 */
package xyz.belnenix.cloudpos.pub.fragments;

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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import xyz.belnenix.cloudpos.pub.beans.InformationBean;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;

public class InformationDetailFragment extends BaseFragment {

    private InformationBean bean;
    private TextView titleTV, timeTV, contentTV;
    private ImageView imageView;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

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
        // Images are decoded as RGB_565, cached on disk but not in memory, and drawn with corners
        // rounded by 3 dp converted to pixels.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).cacheInMemory(false)
                .displayer(new RoundedBitmapDisplayer(xyz.belnenix.cloudposlib.util.Math.dip2px(context, 3), 2))
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void initData() {
        // The bean comes from the activity's intent under the key bean, not from fragment
        // arguments; it must be present, since the first render and the request both read it.
        bean = (InformationBean) getActivity().getIntent().getSerializableExtra("bean");
        initData(true);

        getListData();
    }

    @Override
    protected void setListener() {

    }

    /**
     * isFromList only selects the picture: true shows getListpic and false shows getPic, while
     * both branches set the same time text.
     */
    private void initData(boolean isFromList) {
        titleTV.setText(bean.getTite());
        contentTV.setText(bean.getContent());
        if (isFromList) {
            timeTV.setText(bean.getTime());
            imageLoader.displayImage(bean.getListpic(), imageView, options);
        } else {
            timeTV.setText(bean.getTime());
            imageLoader.displayImage(bean.getPic(), imageView, options);
        }
    }

    private void getListData() {
        Map<String, String> map = new HashMap<>();
        // The server record is looked up by the id of the bean held at the time of the call.
        map.put("id", bean.getId());
        PosRequest request = new PosRequest() {

            @Override
            public void onFinish(String result) {
                try {
                    Type type = new TypeToken<ResponseBean<InformationBean>>() {
                    }.getType();
                    ResponseBean<InformationBean> rBean = new Gson().fromJson(result, type);
                    // Only code 0000 is acted on: the string event event_shop_msg_refresh is
                    // posted on EventBus, then the detailed bean replaces the passed one and the
                    // views are filled again. Other codes leave the first render in place.
                    if ("0000".equals(rBean.getCode())) {
                        EventBus.getDefault().post("event_shop_msg_refresh");
                        bean = rBean.getDetailInfo();

                        initData(false);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }

        };
        request.post("Shop", "MsgeDetail", map);
    }


    private String getTime(long time) {
        String timeStr = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            timeStr = df.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }

}
