/*
 * Phone-number input whose number's carrier is checked against a required carrier code. An
 * 11-character field carries a label at its right end that shows the province, the carrier name
 * and a match or no-match icon. When the text reaches 11 characters, getAttribution checks the
 * format, sends the "phone_v1" request and maps the returned operator code to a carrier name. It
 * then calls drawing, which compares that code with flag, picks the icon and sets the static
 * phoneFlag. Only the (Context, String) constructor sets flag, which drawing needs, and
 * mobile_type and phoneFlag stay readable by other classes after each lookup.
 */
package xyz.belnenix.cloudpos.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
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
import xyz.belnenix.cloudpos.beans.PhoneNumberBean;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.Math;
import xyz.belnenix.cloudposlib.views.EToast;

public class CustomEditText extends RelativeLayout {
    private EditText editText;
    private TextView textView;

    /**
     * This is the carrier code the entered number must match, compared with the response's
     * operator_type in drawing. It is null unless the two-argument constructor was used.
     */
    private String flag;
    private Context context;
    /**
     * Holds the operator code from the most recent "0000" response; a later failed or rejected
     * lookup leaves the earlier value in place.
     */
    public String mobile_type;
    /**
     * Static, so one value is shared by every instance and whichever instance compared last
     * decides it. It is 1 when the last compared number matched flag and 0 when it did not. It
     * stays -1 before any comparison, or when the comparison threw because flag was null.
     */
    public static int phoneFlag = -1;

    public CustomEditText(Context context) {
        super(context);
        this.context = context;
        initView();
        setTextWatcher();
    }

    public CustomEditText(Context context, String flag) {
        super(context);
        this.context = context;
        this.flag = flag;
        initView();
        setTextWatcher();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        setTextWatcher();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        setTextWatcher();
    }

    private void initView(){
        addView(createEditText());
        addView(createTextView());
    }

    private EditText createEditText(){
        int paddingSiz = Math.dip2px(getContext(),10);
        editText = new EditText(context);
        // The length filter caps input at 11 characters, the length the watcher looks up, so
        // pasted longer text is truncated rather than checked.
        InputFilter inputFilter = new InputFilter.LengthFilter(11);
        InputFilter[] filters = {inputFilter};
        editText.setFilters(filters);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(Configuration.KEYBOARD_12KEY);
        editText.setPadding(paddingSiz, 0, paddingSiz, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHintTextColor(getResources().getColor(R.color.e_dark_gray));
        editText.setTextColor(getResources().getColor(R.color.e_dark_gray));
        editText.setBackgroundResource(R.drawable.border_bg_edit_wrap);
        editText.setHint("请输入赠送人手机号码");
        editText.setTextColor(getResources().getColor(R.color.common_dark));
        editText.setTextSize(16);

        int marginsSize = Math.dip2px(getContext(),5);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0,marginsSize,0,marginsSize);
        editText.setLayoutParams(layoutParams);
        return editText;
    }

    private TextView createTextView(){
        int paddingSiz = Math.dip2px(getContext(),10);
        textView = new TextView(getContext());
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is 10 dp converted to pixels, minus 10 raw pixels.
        textView.setPadding(paddingSiz,0,paddingSiz-10,0);
        textView.setTextColor(getResources().getColor(R.color.e_red));
        int marginsSize = Math.dip2px(getContext(),7);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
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
                // Only a full 11-character entry is looked up, and every other length hides the
                // label, so deleting one digit clears the previous result at once.
                if(s.length() == 11){
                    getAttribution(s.toString());
                }else if(s.length() < 11 || s.length() > 11){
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

    @Override
    public void setBackgroundResource(int resid) {
        editText.setBackgroundResource(resid);
    }

    public String getText(){
        return editText.getText().toString();
    }

    private void getAttribution(String number) {

        // A format failure only shows a toast; no request is sent and the label is left as it is.
        if(!Math.isPhoneNumber(number)){
            EToast.show(context,"请输入正确的手机号码");
        }else {
            Map<String, String> map = new HashMap<>();
            map.put("tel", number);
            new PosRequest() {
                @Override
                public void onFinish(String s) {
                    try {
                        // Inside the callback, any exception is caught and hides the label. This
                        // includes a null operator_type reaching the String switch and a null flag
                        // in drawing.
                        Type type = new TypeToken<ResponseBean<PhoneNumberBean>>() {
                        }.getType();
                        ResponseBean<PhoneNumberBean> rBean = new Gson().fromJson(s, type);
                        if ("0000".equals(rBean.getCode())) {
                            PhoneNumberBean b = rBean.getDetailInfo();
                            mobile_type = b.operator_type;
                            String mobile_name = "";
                            // Codes "1" to "3" get a carrier name, and any other code leaves
                            // mobile_name empty. For province P the label then reads "P—".
                            switch (mobile_type) {
                                case "1":
                                    mobile_name = "移动";
                                    break;
                                case "2":
                                    mobile_name = "联通";
                                    break;
                                case "3":
                                    mobile_name = "电信";
                                    break;
                            }
                            textView.setText(b.province_name + "—" + mobile_name);
                            // drawing runs only after mobile_type is assigned above, because it
                            // compares that value with flag.
                            textView.setCompoundDrawables(null, null, drawing(), null);
                            // The gap between the label text and the icon is 80 raw pixels, not
                            // dp.
                            textView.setCompoundDrawablePadding(80);
                            textView.setVisibility(VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        textView.setVisibility(GONE);
                    }
                }
            }.
                    post("Phone", "phone_v1", map);
        }
    }

    /**
     * Picks the match or no-match icon for mobile_type, shows a toast on a mismatch and records
     * the result in phoneFlag. Example: flag "1" with operator_type "1" gives the match icon and
     * phoneFlag 1, while operator_type "3" gives the no-match icon, the toast and phoneFlag 0.
     */
    private Drawable drawing() {
        boolean isEquals;
        phoneFlag = -1;
        isEquals = flag.equals(mobile_type);
        Drawable drawable;
        if (isEquals) {
            drawable = getResources().getDrawable(R.drawable.phone_num_yes);
        } else {
            drawable = getResources().getDrawable(R.drawable.phone_num_no);
            EToast.show(context, "请输入与该产品运营商匹配的手机号");
        }
        if(flag.equals(mobile_type)) {
            phoneFlag = 1;
        }else {
            phoneFlag = 0;
        }
        // setCompoundDrawables uses the bounds already on a drawable, so they are set here to its
        // minimum size; without them the icon would have empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }
}
