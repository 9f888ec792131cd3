/*
 * Shows one remote image, as a square as wide as the screen, in a fragment made by newInstance,
 * which stores the image address in the arguments bundle under "url". onCreate builds the image
 * loader's display options and reads that address back, so the fragment needs those arguments
 * before it is created. onViewCreated then sizes the image view and starts the load through the
 * private initView(View) overload. The base class hooks findView, initView, initData and
 * setListener have empty bodies here.
 */
package xyz.belnenix.cloudpos.pub.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseFragment;
import xyz.belnenix.cloudposlib.util.AppUtil;

public class SliderFragment extends BaseFragment {

    private DisplayImageOptions options;

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading placeholder depends on the app type: type 1 gets default_mpos_goods_bg, and
        // any other value gets bg_default_goods.
        int drawableID = BaseApplication.getAppType()== 1 ? R.drawable.default_mpos_goods_bg : R.drawable.bg_default_goods;
        // ARGB_8888 keeps full colour and alpha data for each decoded pixel.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100, true, true, true))
                .showImageOnLoading(drawableID)
                .build();

        // getArguments() is null for a fragment created without arguments, so this line throws
        // unless the fragment came from newInstance or had a bundle set some other way.
        url = getArguments().getString("url");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.slider_itme,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initView() {

    }

    private void initView(View view) {
        ImageView iv_img= (ImageView) view.findViewById(R.id.iv_img);
        int width= AppUtil.getScreenWidth(context);
        // Width and height both take the screen width, which makes the view square; a 1080 px wide
        // screen gives a 1080 by 1080 image area.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,width);
        iv_img.setLayoutParams(params);
        // The loader shows the placeholder chosen in onCreate until the image arrives, caches it
        // on disk and fades it in over 100 ms.
        ImageLoader.getInstance().displayImage(url,iv_img, options);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Puts the address into a fresh arguments bundle under "url", the same key onCreate reads
     * back.
     */
    public static SliderFragment newInstance(String url){
        SliderFragment sliderFragment=new SliderFragment();
        Bundle bundle=new Bundle();
        bundle.putString("url",url);
        sliderFragment.setArguments(bundle);
        return sliderFragment;
    }
}
