/*
 * Builds one editable row per Largesser entry, with a phone number field, a province and carrier
 * label, an error marker and a delete button. Typing writes the number back into the entry. When a
 * number reaches 11 characters, getAttribution posts it to the "Phone"/"phone_v1" service and
 * fills in the label. The lookup also decides the entry's flag, which is either 0 or 1, by
 * comparing the returned operator_type with the adapter's type. The Largesser fields phoneNum,
 * belongTo and flag are shared between the row views and the network callback, and are read back
 * whenever a row is rebuilt.
 */
package xyz.belnenix.cloudpos.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.Largesser;
import xyz.belnenix.cloudpos.beans.PhoneNumberBean;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;

public class PhoneNumberAdapter extends BaseAdapter{

    private Context context;
    private List<Largesser> list;
    /**
     * "-1" and "-2" choose the input hint and accept any carrier; any other value must equal the
     * operator_type from the lookup, so "2" accepts only numbers whose operator_type is "2".
     */
    private String type;

    public PhoneNumberAdapter(Context context, List<Largesser> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int postion) {
        return list.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(final int postion, View v, ViewGroup viewGroup) {
        final ViewHolder vh = new ViewHolder();
        // A fresh view is inflated on every call and the passed-in view is ignored, so each
        // listener below belongs only to this new row.
        v = View.inflate(context, R.layout.item_lv_largess, null);
        vh.delete = (ImageButton) v.findViewById(R.id.ivbtn_del);
        vh.delete.setTag(postion);
        vh.error = (TextView) v.findViewById(R.id.tv_error);
        vh.name = (TextView) v.findViewById(R.id.tv_home_name);
        vh.phoneNum = (EditText) v.findViewById(R.id.cet_phonenum);
        v.setTag(vh);

        final Largesser largesser = list.get(postion);

        // With a single row the delete button is hidden, so the list cannot be emptied through it.
        if (list.size() < 2) {
            vh.delete.setVisibility(View.GONE);
        } else {
            vh.delete.setVisibility(View.VISIBLE);
        }
        if (type.equals("-1")) {
            vh.phoneNum.setHint("请输入接收人手机号码");
        }
        if (type.equals("-2")) {
            vh.phoneNum.setHint("请输入赠送人手机号码");
        }

        // The stored number is set before the watcher is attached further down, so restoring it
        // does not start a lookup.
        vh.phoneNum.setText(largesser.phoneNum);
        vh.name.setText(largesser.belongTo);
        // A flag above 0 means the last lookup found a carrier that does not match the adapter
        // type.
        if (largesser.flag > 0) {
            vh.error.setVisibility(View.VISIBLE);
        } else {
            vh.error.setVisibility(View.GONE);
        }

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entry at the captured position, and the refresh rebuilds every row
                // so the later positions renumber.
                list.remove(postion);
                PhoneNumberAdapter.this.notifyDataSetChanged();
            }
        });

        vh.phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A complete mobile number has 11 digits; look up its carrier once
                if (charSequence.length() == 11) {
                    // A lookup runs only while belongTo is empty; any other length clears it, so
                    // editing back to 11 digits queries again.
                    if (TextUtils.isEmpty(largesser.belongTo)) {
                        getAttribution(charSequence.toString(), vh, largesser);
                    }
                } else {
                    largesser.belongTo = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so phoneNum always holds the field's full current text.
                largesser.phoneNum = editable.toString();
            }
        });

        return v;
    }

    class ViewHolder {
        EditText phoneNum;
        TextView name;
        TextView error;
        ImageButton delete;
    }

    /**
     * The holder and entry passed in are the ones captured when the typing started, and the
     * callback updates both.
     */
    private void getAttribution(final String number,final ViewHolder vh,final Largesser largesser ) {
        Map<String, String> map = new HashMap<>();
        map.put("tel", number);
        new PosRequest() {
            // These start as "" and null, so a failed response leaves belongTo empty, and with a
            // specific type the null carrier never matches, which sets flag to 1.
            private String belongTo = "";
            private String mobile_type;
            @Override
            public void onFinish(final String result) {
                try {
                    String mobile_name = "";
                    Type type = new TypeToken<ResponseBean<PhoneNumberBean>>() {}.getType();
                    ResponseBean<PhoneNumberBean> rBean = new Gson().fromJson(result, type);
                    // Only response code "0000" fills in the label; any other code leaves the
                    // fields at their starting values.
                    if ("0000".equals(rBean.getCode())) {
                        PhoneNumberBean b = rBean.getDetailInfo();
                        mobile_type = b.operator_type;
                        // A null operator_type makes the switch throw, and the catch below handles
                        // it; codes other than "1" to "3" leave the carrier name empty.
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
                        belongTo = b.province_name + "—" + mobile_name;
                        vh.name.setText(belongTo);
                    }
                } catch (Exception e) {
                    // This only lasts until the finally block, which sets the error visibility
                    // again from the type check.
                    vh.error.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }finally {
                    // "-1" and "-2" accept any carrier; otherwise the carrier must match the adapter type
                    if(PhoneNumberAdapter.this.type.equals("-1")||PhoneNumberAdapter.this.type.equals("-2")){
                        vh.error.setVisibility(View.GONE);
                        largesser.flag = 0;
                    }else if (PhoneNumberAdapter.this.type.equals(mobile_type)) {
                        vh.error.setVisibility(View.GONE);
                        largesser.flag = 0;
                    }else{
                        vh.error.setVisibility(View.VISIBLE);
                        largesser.flag = 1;
                    }
                    // Stored last; a non-empty value blocks further lookups until the number's
                    // length changes.
                    largesser.belongTo = belongTo;
                }
            }
        }.post("Phone", "phone_v1", map);
    }

}
