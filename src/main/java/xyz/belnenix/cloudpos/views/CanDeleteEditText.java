/*
 * Wraps a single-line phone-number field and a small label in a RelativeLayout, with the label
 * placed over the right end of the field. A TextWatcher on the field sends the number to the
 * "Phone" request as soon as the text is exactly 7 characters long. On a "0000" response code, the
 * label is filled from the bean's mobile type, province and city and shown. Every constructor
 * creates both children in initView before setTextWatcher attaches the watcher, because the
 * watcher and the request callback use both fields.
 */
package xyz.belnenix.cloudpos.views;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.PhoneAttributionBean;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Math;
import xyz.belnenix.cloudposlib.views.UIEditText;
import xyz.belnenix.cloudposlib.views.UITextView;

public class CanDeleteEditText extends RelativeLayout{
    private EditText editText;
    private TextView textView;

    public CanDeleteEditText(Context context) {
        super(context);
        initView();
        setTextWatcher();
    }

    public CanDeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setTextWatcher();
    }

    public CanDeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setTextWatcher();
    }

    /**
     * The label is added after the field, so it is drawn on top of the field's right edge.
     */
    private void initView(){
        addView(createEditText());
        addView(createTextView());
    }

    private EditText createEditText(){
        int paddingSiz = Math.dip2px(getContext(),10);
        editText = new UIEditText(getContext());
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(Configuration.KEYBOARD_12KEY);
        editText.setPadding(paddingSiz, 0, paddingSiz, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHintTextColor(getResources().getColor(R.color.e_dark_gray));
        editText.setTextColor(getResources().getColor(R.color.e_dark_gray));
        editText.setBackgroundResource(R.drawable.border_bg_edit_wrap);
        editText.setHint("请输入接收人手机号码");
        editText.setTextSize(16);

        int marginsSize = Math.dip2px(getContext(),5);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0,marginsSize,0,marginsSize);
        editText.setLayoutParams(layoutParams);
        return editText;
    }

    private TextView createTextView(){
        int paddingSiz = Math.dip2px(getContext(),10);
        textView = new UITextView(getContext());
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(paddingSiz,0,paddingSiz,0);
        textView.setBackgroundResource(R.drawable.border_btn_gray_n);
        int marginsSize = Math.dip2px(getContext(),7);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The label is anchored to the parent's right and centered vertically, with a 2 dp right
        // margin, and stays hidden until a lookup succeeds.
        layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.setMargins(0,marginsSize,Math.dip2px(getContext(),2),marginsSize);
        textView.setLayoutParams(layoutParams);
        textView.setVisibility(GONE);
        return textView;
    }

    private void setTextWatcher(){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 7 characters triggers a lookup, fewer hides the label, and more leaves
                // whatever label the last lookup showed. Typing an eighth character therefore
                // sends no new request, while deleting back to 7 sends one again.
                if(s.length() == 7){
                    getAttribution(s.toString());
                }else if(s.length() < 7){
                    textView.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setHint(CharSequence hint){
        editText.setHint(hint);
    }

    /**
     * Redirects the background to the inner field, replacing the border drawable set in
     * createEditText; the container's own background is not changed by this method.
     */
    @Override
    public void setBackgroundResource(int resid) {
        editText.setBackgroundResource(resid);
    }

    public String getText(){
        return editText.getText().toString();
    }

    /**
     * Sends the number under the key "tel". In the callback, a response code other than "0000"
     * leaves the label as it was. Any parse failure, or a null response or detail that is
     * dereferenced, is caught and hides the label. For example, with 7 digits typed and a "0000"
     * reply, the label shows the three fields joined by single spaces.
     */
    private void getAttribution(String number) {
        Map<String, String> map = new HashMap<>();
        map.put("tel", number);
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                try {
                    Type type = new TypeToken<ResponseBean<PhoneAttributionBean>>() {
                    }.getType();
                    ResponseBean<PhoneAttributionBean> rBean = new Gson().fromJson(s, type);
                    if ("0000".equals(rBean.getCode())) {
                        PhoneAttributionBean b = rBean.getDetailInfo();
                        textView.setText(b.getMobile_type() + " " + b.getMobile_pro() + " " + b.getMobile_city());
                        textView.setVisibility(VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    textView.setVisibility(GONE);
                }
            }
        }.
                post("Phone", "Phone", map);
    }
}
