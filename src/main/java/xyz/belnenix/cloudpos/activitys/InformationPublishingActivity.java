/*
 * Lets a shop publish a message with a title, content and an optional picture, sent either to
 * phone numbers typed into list rows or to a consumer group chosen on a filter page. The two
 * checkboxes act as a radio pair through CheckedChangeListener and checkBoxID, and the checked one
 * decides whether submitData sends the joined phone list or the group type with its time and
 * amount ranges. The filter page returns its choice through onActivityResult into the type and
 * range fields, which submitData reads later. Upload progress is posted to mHandler, which fills
 * the loading dialog, and a response with no failed recipients closes the page after a short
 * delay.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.adapters.PhoneNumberAdapter;
import xyz.belnenix.cloudpos.beans.Largesser;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.network.ProgressEntity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.PhotoTool;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.LoadingDialog;

/**
 * 信息发布页面
 *
 */

public class InformationPublishingActivity extends BaseActivity {

    private final String mPageName = "Y_PUBLISH_MESSAGE_VIEW";

    private static final short UI_NUMBER_PROGRESSBAR_FLASH = 1;
    private static final short FINISH_ACTIVITY = 2;
    /**
     * 商品图片选择
     */
    private static final short CODE_ALBUM = 0x11;// 打开相册
    private static final short CODE_CAMERA = 0x12;// 拍摄照片
    private static final short CODE_CROP = 0x13;// 裁剪照片
    /**
     * 跳转到全部消费者筛选界面
     */
    private static final short REQUES_CODE_INFORMATION = 0x3;

    /**
     * 开始时间
     */
    private String startTime;
    /**
     * 截止时间
     */
    private String endTime;
    /**
     * 消费开始金额
     */
    private String startPrice;
    /**
     * 消费结束金额
     */
    private String endPrice;
    /**
     * Index 0 is the directional box in the list header and index 1 the all-consumers box in the
     * footer; both are filled in initView.
     */
    private CheckBox checkBoxes[] = new CheckBox[2];
    /**
     * Id of the box currently treated as checked; it starts as the directional box, so a
     * directional send is the default.
     */
    private int checkBoxID;

    /**
     * Send type posted to the server: forced to "1" for a directional send, otherwise the value
     * returned by the filter page, where "5" also brings the time and amount ranges.
     */
    private String type;
    /**
     * Recipient rows shown by the adapter; getPhones reads each row's phoneNum.
     */
    private List<Largesser> list;
    private PhoneNumberAdapter adatper;

    private EditText titleET;
    private EditText contentET;

    private ImageButton addPicIB;
    private PhotoTool addPicPT;

    private LoadingDialog loadingDialog;

    private ListView listView;

    private Button submitBT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_information_publishing);
        System.gc();
        super.onCreate(savedInstanceState);

        ActAllManage.add(getClass().getName(), this);
    }

    @Override
    protected String setTitle() {
        return "信息发布";
    }

    @Override
    protected void findView() {
        listView = (ListView) findViewById(R.id.listview_lv);
    }

    @Override
    protected void initView() {

        View head = View.inflate(this, R.layout.item_information_head, null);

        addPicIB = (ImageButton) head.findViewById(R.id.merchandise_add_pic);

        titleET = (EditText) head.findViewById(R.id.edt_trouble_title);

        contentET = (EditText) head.findViewById(R.id.edt_contact_name);

        checkBoxes[0] = (CheckBox) head.findViewById(R.id.directional_gift_cb);

        listView.addHeaderView(head);

        View foot = View.inflate(this, R.layout.item_information_foot, null);

        checkBoxes[1] = (CheckBox) foot.findViewById(R.id.all_consumers_cb);

        submitBT = (Button) foot.findViewById(R.id.submit_btn);

        listView.addFooterView(foot);

        // The list starts with one blank row so there is always a phone field to fill; more rows
        // come from the add-people button.
        list = new ArrayList<Largesser>();
        Largesser la = new Largesser();
        la.belongTo = "";
        la.phoneNum = "";
        la.flag = 0;
        list.add(la);



        adatper = new PhoneNumberAdapter(this, list, "-1");

        listView.setAdapter(adatper);

        ((ImageView) findViewById(R.id.right_button)).setImageResource(R.drawable.bg_btn_info_hiso);
        checkBoxID = R.id.directional_gift_cb;
    }

    @Override
    protected void setListener() {
        CheckedChangeListener cl = new CheckedChangeListener();
        checkBoxes[1].setOnCheckedChangeListener(cl);
        checkBoxes[0].setOnCheckedChangeListener(cl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                // 历史记录
                Intent intent = new Intent(context, InformationHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.all_consumers_cb:
                // 全部消费者
                intent = new Intent(context, InformationActivity.class);
                startActivityForResult(intent, REQUES_CODE_INFORMATION);
                break;
            case R.id.merchandise_add_pic:
                //添加图片
                toGetPhoto(R.id.merchandise_add_pic_thumbnail);
                break;
            case R.id.submit_btn:
                //提交信息
                submitData();
                break;
            case R.id.bt_add_people:
                // 增加收信人

                if (list.size() < 10) {
                    Largesser la = new Largesser();
                    la.belongTo = "";
                    la.phoneNum = "";
                    la.flag = 0;
                    list.add(la);
                    adatper.notifyDataSetChanged();
                } else {
                    EToast.show(this, "每次最多限制10条手机号码");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so a cancelled filter page keeps any type chosen earlier.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUES_CODE_INFORMATION) {
                //全部消费者
                type = data.getStringExtra("type");
                if (type.equals("5")) {
                    startTime = data.getStringExtra("startTime");
                    endTime = data.getStringExtra("endTime");
                    startPrice = data.getStringExtra("startPrice");
                    endPrice = data.getStringExtra("endPrice");
                }
            } else {
                // Any other request code is handed to PhotoTool, which returns true when it
                // handled it; the bitmap from getBitmap(true) then replaces the add-picture
                // button's image.
                if (addPicPT != null && addPicPT.onActivityResult(requestCode, resultCode, data)) {
                    addPicIB.setImageBitmap(addPicPT.getBitmap(true));
                }
            }
        }
    }

    /**
     * 提交信息
     */
    private void submitData() {
        String title = titleET.getText().toString().trim();
        String content = contentET.getText().toString().trim();
        String phones = "";
        if (TextUtils.isEmpty(title)) {
            EToast.show(context, "标题不能为空");
            titleET.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(content)) {
            EToast.show(context, "内容不能为空");
            contentET.requestFocus();
            return;
        }
        // The button is disabled to block a second submit while this one runs, and each early
        // return below re-enables it.
        submitBT.setEnabled(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tite", title);
        map.put("shopid", MyApplication.getMember().getShopid());

        // The picture is sent only when PhotoTool reports a selection, as Base64 PNG text of the
        // bitmap from getBitmap(false), while the button shows getBitmap(true).
        if (addPicPT != null && addPicPT.isSelected()) {
            map.put("pic", bitmaptoString(addPicPT.getBitmap(false)));
        }
        map.put("content", content);
        // 精准营销
        if (checkBoxes[0].isChecked()) {
            type = "1";
            // getPhones already shows a toast naming the problem, so a null or empty result just
            // stops here.
            phones = getPhones();
            if (TextUtils.isEmpty(phones)) {
                submitBT.setEnabled(true);
                return;
            }
        }

        // 未选择发布类型（定向发送留下的"1"不是客户群）
        if (TextUtils.isEmpty(type) || checkBoxes[1].isChecked() && type.equals("1")) {
            EToast.show(context, "发布类型不能为空");
            submitBT.setEnabled(true);
            return;
        }
        //全部消费者
        if (checkBoxes[1].isChecked()) {
            if (type.equals("5")) {
                map.put("starttime", startTime);
                map.put("endtime", endTime);
                map.put("startpay", startPrice);
                map.put("endpay", endPrice);
            }
        } else {
            map.put("phone", phones);
        }
        map.put("type", type);

        PosRequest request = new PosRequest() {

            @Override
            public void onFinish(String responseStr) {
                try {
                    Type type = new TypeToken<ResponseBean<List<String>>>() {
                    }.getType();
                    Gson g = new Gson();
                    ResponseBean<List<String>> rBean = g.fromJson(responseStr, type);
                    if ("0000".equals(rBean.getCode())) {
                        List<String> l = rBean.getDetailInfo();
                        // detailInfo lists the recipients that failed. If it is empty, the page
                        // closes after 1000 ms so the toast can still be read. A segment send has no
                        // phone rows to count against, so only its failures are told.
                        if (l.size() == 0) {
                            mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 1000);
                        } else if (checkBoxes[0].isChecked() && l.size() == list.size()) {
                            submitBT.setEnabled(true);
                            EToast.show(context, getString(R.string.str_send_fail_hint));
                        } else {
                            EToast.show(context, !checkBoxes[0].isChecked() ? l.size() + "人发送失败" :
                                    String.format(getString(R.string.str_information_fail_hint), list.size() - l.size(),
                                            l.size()));
                            finish();
                        }
                    } else {
                        // A non-success code leaves the page open and shows the server's message.
                        submitBT.setEnabled(true);
                        EToast.show(context, rBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Progress is routed through mHandler, which was created with the activity and bound to
        // that thread's looper, so dialog updates run there whatever thread reports progress.
        ProgressListener pl = new ProgressListener() {

            @Override
            public void progress(long progress) {
                Message message = Message.obtain();
                message.what = UI_NUMBER_PROGRESSBAR_FLASH;
                message.obj = progress;
                mHandler.sendMessage(message);
            }
        };

        ProgressEntity pe = request.getProgressEntity("Shop", "release_V1", map, null, pl);
        // showDialog must run before setMax because it creates loadingDialog on first use; the
        // content length becomes the max that progress is compared against to dismiss the dialog.
        showDialog();
        loadingDialog.setMax((int) pe.getContentLength());
        request.post(pe);

    }

    /**
     * Compresses the bitmap to PNG and Base64-encodes the bytes; Base64.DEFAULT inserts line
     * breaks into long output, and they stay part of the pic value.
     */
    public String bitmaptoString(Bitmap bitmap) {

        // 将Bitmap转换成字符串

        String string = null;

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);

        byte[] bytes = bStream.toByteArray();

        string = Base64.encodeToString(bytes, Base64.DEFAULT);

        return string;

    }

    /**
     * Creates the dialog once and reuses it; progress is reset to 0 only when it was not already
     * showing.
     */
    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setProgress(0);
        }
    }

    /**
     * FINISH_ACTIVITY closes the page after the success delay, and progress messages advance the
     * dialog. Example: with max 5000, a progress of 5000 dismisses it, while 4000 only moves the
     * bar.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FINISH_ACTIVITY:
                    finish();
                    break;
                case UI_NUMBER_PROGRESSBAR_FLASH:
                    if (loadingDialog != null) {
                        long progress = (Long) msg.obj;

                        loadingDialog.setProgress(progress);
                        if (progress >= loadingDialog.getMax()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 获取输入的手机号码
     */
    private String getPhones() {
        // Joins every row's number with commas, e.g. rows a and b give "a,b". The first empty or
        // invalid row shows a toast and returns null, so one bad row blocks the whole send; an
        // empty list also returns null.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String phone = list.get(i).phoneNum;
            if (TextUtils.isEmpty(phone)) {
                EToast.show(context, "请输入接收人手机号码");
                return null;
            }
            if (!xyz.belnenix.cloudposlib.util.Math.isPhoneNumber(phone)) {
                EToast.show(context, "\"" + phone + "\"不是手机号");
                return null;
            }
            sb.append(phone).append(",");
        }

        // Removes the comma added after the last number.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * 拍照或图库
     */
    private void toGetPhoto(final int type) {
        final CharSequence[] items = {"相机拍照", "相册选择"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestSelect(type, which);
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * PhotoTool is created on first use with the three request codes, which onActivityResult later
     * hands back to it; which 0 is the camera item and 1 the album item.
     */
    private void requestSelect(int type, int which) {
        if (addPicPT == null) {
            addPicPT = new PhotoTool(context, CODE_ALBUM, CODE_CAMERA, CODE_CROP);
        }
        if (which == 0) {
            addPicPT.getPhotoFromCamera();
        } else {
            addPicPT.getPhotoFromAlbum();
        }
    }

    /**
     * Makes the two boxes act like radio buttons. Tapping the checked box re-checks it so it
     * cannot be cleared. Checking the other box stores its id and sets each box to match; the
     * nested callbacks do nothing, since the new box now equals checkBoxID and the old one arrives
     * unchecked.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkBoxID == buttonView.getId()) {
                buttonView.setChecked(true);
            } else {
                if (isChecked) {
                    checkBoxID = buttonView.getId();
                    for (int i = 0; i < checkBoxes.length; i++) {
                        checkBoxes[i].setChecked(buttonView.getId() == checkBoxes[i].getId());
                    }
                }
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables submit each time the page returns to the front, such as after the filter page
        // or the camera.
        submitBT.setEnabled(true);
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
