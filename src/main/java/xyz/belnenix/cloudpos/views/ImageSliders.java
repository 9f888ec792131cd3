/*
 * Builds an auto-cycling image slider inside this layout from a server response. If the inflating
 * XML gives this view a non-empty first ImageSliderThemes attribute, it posts a request with a
 * fixed type "2" and the current member's shop id. It parses the JSON reply into a ResponseBean
 * holding a list of string maps. With code "0000" it shows one slide per entry's "img" value, and
 * a slide opens WebActivity on its "url". Otherwise it shows a single slide of a bundled asset
 * image. The attribute value only decides whether the request runs, and its contents are never
 * sent.
 */
package xyz.belnenix.cloudpos.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.activitys.WebActivity;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;

public class ImageSliders extends RelativeLayout implements BaseSliderView.OnSliderClickListener {
    private Context context;
    /**
     * Asset image used as the only slide when the reply is missing or its code is not "0000".
     */
    private String url = "file:///android_asset/bg_dianpu_tu.png";
    /**
     * Read from XML in initView. It stays null when the view is built in code, so no request is
     * made and no slider appears.
     */
    private String typeValue;
    public ImageSliders(Context context) {
        super(context);
        this.context = context;
        // No attributes here, so initView skips both the attribute read and the network load.
        initView(null);
    }

    public ImageSliders(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public ImageSliders(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs){
        if(attrs!=null){
            // Index 0 is the first attribute of the ImageSliderThemes styleable. The TypedArray is
            // recycled right after reading, as Android requires for obtained styled attributes.
            TypedArray t=getContext().obtainStyledAttributes(attrs, R.styleable.ImageSliderThemes);
            typeValue=t.getString(0);
            t.recycle();
        }if(!TextUtils.isEmpty(typeValue)){
            getList(typeValue);
        }
    }
    /**
     * The typeValue parameter only gates the call in initView, and the map below always sends type
     * "2". The slider is created only inside the response callback, so the view stays empty until
     * onFinish runs.
     */
    private void getList(String typeValue) {
        Map<String,String> map = new HashMap<>();
        map.put("type","2");
        map.put("shopid", MyApplication.getMember().getShopid());
        // PosRequest hands the raw response text to onFinish, and this parses it with a Gson
        // TypeToken so the generic list of maps survives erasure.
        new PosRequest(){
            @Override
            public void onFinish(String result) {
                Type type = new TypeToken<ResponseBean<List<Map<String,String>>>>(){}.getType();
                ResponseBean<List<Map<String,String>>> rBean = new Gson().fromJson(result,type);
                // A null detail list under a "0000" code throws in the loop below.
                if(rBean != null && "0000".equals(rBean.getCode())){
                    // A new SliderLayout is added on every response, and initView calls this once
                    // per construction, so normally there is one.
                    SliderLayout mDemoSlider = new SliderLayout(ImageSliders.this.getContext());
                    ImageSliders.this.addView(mDemoSlider);
                    TextSliderView textSliderView;
                    // Each map supplies "img" for the picture and "url" for the click target. The
                    // map is captured as final so each slide's listener reads its own entry.
                    for (final Map<String,String> m:rBean.getDetailInfo()){
                        textSliderView = new TextSliderView(ImageSliders.this.getContext());
                        String imgurl=m.get("img");
                        textSliderView
                                .image(imgurl)//imgUrl
                                .setScaleType(BaseSliderView.ScaleType.Fit)
                                .setOnSliderClickListener(ImageSliders.this);
                        mDemoSlider.addSlider(textSliderView);
                        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView baseSliderView) {
                                String urlStr = m.get("url");
                                if (urlStr != null && urlStr.indexOf("http") != -1) {
                                    Intent intent = new Intent(ImageSliders.this.context,
                                            WebActivity.class);
                                    intent.putExtra("url", urlStr);
                                    // WebActivity receives the link under "url" and a fixed title
                                    // under "name".
                                    intent.putExtra("name", "详情");
                                    ImageSliders.this.context.startActivity(intent);
                                }
                            }
                        });
                    }
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                    // Slides advance every 4000 ms, with an accordion transition and the indicator
                    // at bottom centre.
                    mDemoSlider.setDuration(4000);
                }else{
                    // Reached when Gson returns null or the code differs from "0000". It builds
                    // the same slider setup, but with a single asset slide that has no link.
                    SliderLayout mDemoSlider = new SliderLayout(ImageSliders.this.getContext());
                    ImageSliders.this.addView(mDemoSlider);
                    TextSliderView textSliderView = new TextSliderView(ImageSliders.this.getContext());
                    textSliderView
                            .image(ImageSliders.this.url)//imgUrl
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(ImageSliders.this);
                    mDemoSlider.addSlider(textSliderView);
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                    mDemoSlider.setDuration(4000);
                }
            }
        }.post("Playimg","Playimg",map);

    }
    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {

    }

}
