/*
 * Lets the user pick one customer group (all, year, month, or an "other" group filtered by date
 * and spend range) and hands the choice back to the calling screen as intent extras. The four
 * primary checkboxes are kept mutually exclusive by one shared change listener, which records the
 * current selection in checkBoxID. Tapping all, year or month hides the filter rows and asks the
 * server for that group's size, which is shown as a badge on the box. Tapping other shows the
 * filter rows instead. The right-hand header button checks the selection and filters, then sets
 * RESULT_OK with the extras and finishes.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.BadgeView;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.common.validator.Validator.VResult;

public class InformationActivity extends BaseActivity {
    // 客户类型
    private int checkBoxID;
    /**
     * Primary choices in a fixed order: all, year, month, other. onClick tests them in this order,
     * and setListener and the badge requests use these same indices.
     */
    private CheckBox[] checkBoxes = new CheckBox[4];
    /**
     * Sub-options under "other" that turn the date range and spend range filters on. They are
     * shown and hidden together with their input rows.
     */
    private CheckBox cbConsumerTime;
    private CheckBox cbConsumerPrice;
    EditText edtStartTime;
    EditText edtStartConsumerPrice;
    EditText edtEndTime;
    EditText edtEndConsumerPrice;
    LinearLayout llConsumerTime;
    LinearLayout llConsumerPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_information);
        super.onCreate(savedInstanceState);
        ActAllManage.add(getClass().getName(), this);
    }


    @Override
    protected String setTitle() {
        return "选择用户";
    }

    @Override
    protected void findView() {
        edtStartTime = (EditText) findViewById(R.id.edt_start_time);
        edtStartConsumerPrice = (EditText) findViewById(R.id.edt_consumer_price_start);
        edtEndTime = (EditText) findViewById(R.id.edt_end_time);
        edtEndConsumerPrice = (EditText) findViewById(R.id.edt_consumer_price_end);
        llConsumerTime = (LinearLayout) findViewById(R.id.ll_consumer_time);
        llConsumerPrice = (LinearLayout) findViewById(R.id.ll_consumer_price);
        checkBoxes[0] = (CheckBox) findViewById(R.id.all_consumers_cb);
        checkBoxes[1] = (CheckBox) findViewById(R.id.year_consumers_cb);
        checkBoxes[2] = (CheckBox) findViewById(R.id.month_consumers_cb);
        checkBoxes[3] = (CheckBox) findViewById(R.id.other_consumer_cb);
        cbConsumerTime = (CheckBox) findViewById(R.id.other_consumer_time);
        cbConsumerPrice = (CheckBox) findViewById(R.id.other_consumer_price);
    }

    @Override
    protected void initView() {
        ((ImageView) findViewById(R.id.right_button)).setImageResource(R.drawable.activity_information_right);
        // Today's date is set only as a hint, not as text, so an untouched date field still counts
        // as empty in the checks in onClick.
        edtStartTime.setHint(formatData(new Date()));
        edtEndTime.setHint(formatData(new Date()));
    }

    @Override
    protected void setListener() {
        // One listener instance serves all four primary boxes so that they share the checkBoxID
        // state. The two filter checkboxes get no listener and toggle freely.
        CheckedChangeListener cl = new CheckedChangeListener();
        checkBoxes[0].setOnCheckedChangeListener(cl);
        checkBoxes[1].setOnCheckedChangeListener(cl);
        checkBoxes[2].setOnCheckedChangeListener(cl);
        checkBoxes[3].setOnCheckedChangeListener(cl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.right_button:
            Intent intent = new Intent();
            String type = "";
            String startTimeStr = edtStartTime.getText().toString();
            String endTimeStr = edtEndTime.getText().toString();
            String startPrice = edtStartConsumerPrice.getText().toString();
            String endPrice = edtEndConsumerPrice.getText().toString();
            // The change listener keeps at most one primary box checked, so this chain picks that
            // one. The returned codes differ from the ones used for badge requests: for example,
            // all returns 2 here but is requested with 1.
            if (checkBoxes[0].isChecked()) {
                type = "2";// 全部客户
            } else if (checkBoxes[1].isChecked()) {
                type = "4";// 年客户
            } else if (checkBoxes[2].isChecked()) {
                type = "3";// 月客户
            } else if (checkBoxes[3].isChecked()) {// 其它选项
                // The time filter is checked before the price filter. If both are ticked, both
                // ranges are validated and returned.
                if(cbConsumerTime.isChecked()){
                    // Each failed check shows a toast and breaks out of the switch, so the screen
                    // stays open and no result is set.
                    if (TextUtils.isEmpty(startTimeStr)) {
                        EToast.show(InformationActivity.this, getString(R.string.no_select_start_time_hint));
                        break;
                    }
                    if (TextUtils.isEmpty(endTimeStr)) {
                        EToast.show(InformationActivity.this, getString(R.string.no_select_end_time_hint));
                        break;
                    }
                }
                if (cbConsumerPrice.isChecked()) {
                    if (TextUtils.isEmpty(startPrice)) {
                        EToast.show(context, getString(R.string.empty_start_consumer_price_hint));
                        break;
                    }
                    if (TextUtils.isEmpty(endPrice)) {
                        EToast.show(context, getString(R.string.empty_end_consumer_price_hint));
                        break;
                    }
                    // Both prices must parse as doubles and the end must not be below the start.
                    // Start 100 with end 50 fails because 50 < 100, while equal values pass. Text
                    // that does not parse reports the same error.
                    try {
                        if(Double.parseDouble(endPrice)<Double.parseDouble(startPrice)){
                            EToast.show(context, getString(R.string.start_end_price_error_hint));
                            break;
                        }
                    } catch (NumberFormatException e) {
                        EToast.show(context, getString(R.string.start_end_price_error_hint));
                        break;
                    }
                }else if(!cbConsumerTime.isChecked()&&!cbConsumerPrice.isChecked()){
                    EToast.show(context, getString(R.string.no_select_other_hint));
                    break;
                }
                type = "5";// 其它客户
            }
            // Empty only when no primary box is checked.
            if (TextUtils.isEmpty(type)) {
                EToast.show(InformationActivity.this, getString(R.string.no_select_consumer_type_hint));
                break;
            }
            // 如果type为5时判断时间和价格是否选择，如果未选则不需要时间和价格
            if(type.equals("5")){
                // Values from an unticked filter are blanked so that leftover text in its fields
                // is not returned. For types 2, 3 and 4 the field contents are passed on as typed.
                if (!cbConsumerTime.isChecked()) {
                    startTimeStr ="";
                    endTimeStr ="";
                }
                if (!cbConsumerPrice.isChecked()) {
                    startPrice="";
                    endPrice="";
                }
            }
            // All five keys are always put, and the caller receives them together with RESULT_OK.
            intent.putExtra("type", type);
            intent.putExtra("startTime", startTimeStr);
            intent.putExtra("endTime", endTimeStr);
            intent.putExtra("startPrice", startPrice);
            intent.putExtra("endPrice", endPrice);
            setResult(RESULT_OK, intent);
            finish();
            break;
        case R.id.edt_start_time:
            // TYPE_NULL stops the field from taking typed input, so dates come only from the
            // picker. It is set on every tap, before the dialog opens.
            edtStartTime.setInputType(InputType.TYPE_NULL);
            showDate(new StartDateListener());
            break;
        case R.id.edt_end_time:
            edtEndTime.setInputType(InputType.TYPE_NULL);
            showDate(new EndDateListener());
            break;
        // Checking all, year or month hides the "other" filter rows and fetches that group's count
        // for a badge on the tapped box.
        case R.id.all_consumers_cb:
            hideView();
            requestNetWork("1", checkBoxes[0]);
            break;
        case R.id.year_consumers_cb:
            hideView();
            requestNetWork("3", checkBoxes[1]);
            break;
        case R.id.month_consumers_cb:
            hideView();
            requestNetWork("2", checkBoxes[2]);
            break;
        case R.id.other_consumer_cb:
            showView();
            break;
        }
    }

    /**
     * Opens a date picker preset to today. The listener passed in decides what is done with the
     * chosen date.
     */
    private void showDate(OnDateSetListener dateListener) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(context, dateListener, c.get(Calendar.YEAR),
        		c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /**
     * Formats as a four-digit year, month and day joined by hyphens. The same format serves the
     * hints, the field text and the strings sent to the validator.
     */
    private String formatData(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(date);
    }

     /**
      * Shows the date and price rows with their tick boxes. hideView reverses this without
      * changing their checked state, so earlier choices reappear when other is picked again.
      */
     private void showView() {
         llConsumerTime.setVisibility(View.VISIBLE);
         llConsumerPrice.setVisibility(View.VISIBLE);
         cbConsumerTime.setVisibility(View.VISIBLE);
         cbConsumerPrice.setVisibility(View.VISIBLE);
     }
     
     private void hideView() {
         llConsumerTime.setVisibility(View.GONE);
         llConsumerPrice.setVisibility(View.GONE);
         cbConsumerTime.setVisibility(View.GONE);
         cbConsumerPrice.setVisibility(View.GONE);
     }

    // 结束时间判断大小
    private class EndDateListener implements OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Calendar months are zero-based, as the picker reports them, so the values go
            // straight into set without adjustment.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            // The start date is widened to the start of its day and the chosen end date to the end
            // of its day, so picking the same day for both passes. On failure the end field keeps
            // its old value and the validator's message is shown.
            VResult result = Validator.validateStartEndTime(InformationActivity.this.context, edtStartTime.getText()
                    .toString()
                    + " 00:00:00", formatData(calendar.getTime()) + " 23:59:59");
            if (!result.isCorrect) {
                EToast.show(context, result.wrongMessage);
            } else {
                edtEndTime.setText(formatData(calendar.getTime()));
            }
        }
    }

    // 开始时间赋值
    private class StartDateListener implements OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            // The start date is stored with no comparison to the end date. Only picking an end
            // date runs the range check.
            edtStartTime.setText(formatData(calendar.getTime()));
        }
    }

    /**
     * 网络请求获取红点
     * 
     * @param type
     * @param view
     */
    private void requestNetWork(String type, final View view) {
        // A loading overlay stays up until the response arrives and is dismissed in onFinish
        // before parsing.
        final ZProgressHUD progressHud = new ZProgressHUD(context);
        progressHud.setMessage("loading ...");
        progressHud.show();
        Map<String, String> map = new HashMap<String, String>();
        // Member id, login token and shop id come from the logged-in member held by the
        // application.
        map.put("admid", MyApplication.getMember().getId());
        map.put("logintoken", MyApplication.getMember().getLogintoken());
        map.put("shopid", MyApplication.getMember().getShopid());
        map.put("type", type);// 1全部客户、2月客户、3年客户

        new PosRequest() {

            @Override
            public void onFinish(String response) {
                System.out.println(response);
                if (progressHud != null && progressHud.isShowing()) {
                    progressHud.dismiss();
                }
                try {
                    // Expects a response whose detail info is a map holding an integer "num"
                    // entry.
                    Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
                    }.getType();
                    ResponseBean<Map<String, Integer>> rBean = new Gson().fromJson(response, type);
                    // Code 0000 means success. A positive num becomes the badge text, and anything
                    // over 1000 shows as 1000+ (1500 gives 1000+, 1000 gives 1000). Zero or less
                    // leaves no badge. Any other code, or any failure while parsing or reading num
                    // (such as a missing entry failing to unbox), shows 0.
                    if ("0000".equals(rBean.getCode())) {
                        int i = rBean.getDetailInfo().get("num");
                        if (i > 0) {
                            String n = String.valueOf(i);
                            if(i>1000){
                                n="1000+";
                            }
                            createBadgeView(n,view);
                        } 
                    } else {
                        createBadgeView("0",view);
                    }
                } catch (Exception e) {
                    createBadgeView("0",view);
                    e.printStackTrace();
                }

            }

        }.post("Shop", "con", map);
    }

    /**
     * Attaches a new badge to the given view on every call, with fixed text size, position and
     * margin.
     */
    private void createBadgeView(String i, View view) {
        BadgeView badge = new BadgeView(context, view);
        badge.setText(i);
        badge.setTextSize(14);
        badge.setBadgePosition(6);
        badge.setBadgeMargin(70, 0);
        badge.show();
    }
    
    /**
     * Keeps the four primary boxes mutually exclusive, and once one is chosen it stays chosen
     * until another replaces it.
     */
    private class CheckedChangeListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Tapping the selected box tries to uncheck it. Checking it again here means a choice
            // can be replaced but never cleared.
            if (InformationActivity.this.checkBoxID == buttonView.getId()) {
                buttonView.setChecked(true);
            } else if (isChecked) {
                // Setting the other boxes to false fires this listener again for each of them, but
                // those calls match neither branch because their id differs and isChecked is
                // false. For example, picking year after all records year's id and unchecks all,
                // month and other.
                checkBoxID = buttonView.getId();
                for (int i = 0; i < checkBoxes.length; i++) {
                    checkBoxes[i].setChecked(buttonView.getId() == checkBoxes[i].getId());
                }
            }
        }

    }
}
