/*
 * Shows a carousel of images fetched from the server for the type given by the TypeValue XML
 * attribute. Construction reads the attribute and, if it is non-empty, posts a request with that
 * type. When the response reports success, a slider is built with one text slide per returned
 * entry and added to this layout. Views created in code without attributes never load anything,
 * because typeValue stays null.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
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

import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;

/**
 * 广告展示
 */
public class ImageSlider extends RelativeLayout implements BaseSliderView.OnSliderClickListener {

    private String typeValue;

    public ImageSlider(Context context) {
        super(context);
        initView(null);
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ImageSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImageSliderThemes);
            typeValue = typedArray.getString(R.styleable.ImageSliderThemes_TypeValue);
            typedArray.recycle();
        }
        if (!TextUtils.isEmpty(typeValue)) {
            getList(typeValue);
        }
    }

    private void getList(final String typeValue) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", typeValue);
        new PosRequest() {

            @Override
            public void onFinish(String response) {
                // A TypeToken keeps the full generic type, which a plain class literal loses to
                // erasure, so Gson can build the nested list of maps.
                Type type = new TypeToken<ResponseBean<List<Map<String, String>>>>() {}.getType();
                Gson gson = new Gson();
                ResponseBean<List<Map<String, String>>> rBean = gson.fromJson(response, type);
                // Only code "0000" counts as success; any other code, or a null bean from an empty
                // response, leaves the layout as it is.
                if (rBean != null && "0000".equals(rBean.getCode())) {
                    // A new SliderLayout is created for each successful response and added to this
                    // view.
                    SliderLayout mDemoSlider = new SliderLayout(ImageSlider.this.getContext());
                    ImageSlider.this.addView(mDemoSlider);
                    HashMap<String, String> url_maps = new HashMap<String, String>();
                    // Each entry supplies its caption under "imgname" and its image address under
                    // "img", and a missing key gives null for that slide. getDetailInfo() must be
                    // non-null here when the code is success.
                    for (Map<String, String> m : rBean.getDetailInfo()) {
                        TextSliderView textSliderView = new TextSliderView(ImageSlider.this.getContext());
                        textSliderView
                                .description(m.get("imgname"))
                                .image(m.get("img"))
                                .setScaleType(BaseSliderView.ScaleType.Fit)
                                .setOnSliderClickListener(ImageSlider.this);
                        mDemoSlider.addSlider(textSliderView);
                    }
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                    // Each slide stays for 4000 ms, four seconds, before the accordion transition.
                    mDemoSlider.setDuration(4000);
                }
            }
        }.post("Members","carousel", map);

    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
    }
}
