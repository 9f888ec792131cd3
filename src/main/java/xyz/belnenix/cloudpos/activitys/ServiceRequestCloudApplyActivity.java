/*
 * Collects a shop's enterprise, manager, address, type and photo details and uploads them as one
 * multipart request, either to add a new shop or to edit the existing one. Startup depends on
 * whether the member has a shop ID. With one, the shop record is fetched first and then fills the
 * shop type menu, the province and city menus and the form. Without one, the menus load with
 * nothing preselected and key presses are swallowed. Submitting runs submit(), then an
 * asynchronous geocode whose callback posts REQUEST to mHandler, which sends the request and feeds
 * upload progress back into the dialog.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.ShopBean;
import xyz.belnenix.cloudpos.beans.ShopTypeBean;
import xyz.belnenix.cloudpos.pub.beans.ProvinceBean;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudpos.pub.utils.Utils;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.network.ProgressEntity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.AndroidBug5497Workaround;
import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.cloudposlib.util.PhotoTool;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.LoadingDialog;
import xyz.belnenix.fwlib.common.validator.Validator;
import xyz.belnenix.fwlib.util.AppUtil;
import xyz.belnenix.fwlib.util.AssetsUtil;
import xyz.belnenix.fwlib.view.MenuButton;

/**
 * 云申请页面，提交或修改店铺资料
 */
public class ServiceRequestCloudApplyActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    // request code
    private static final String TAG = "ServiceRequestCloudApplyActivity";
    /**
     * This is a Handler message code, not an activity request code. It must differ from
     * UI_NUMBER_PROGRESSBAR_FLASH (1) so handleMessage can tell a send request from a progress
     * update.
     */
    private static final short REQUEST = 2;
    /**
     * Each photo slot owns its own album, camera and crop codes, so onActivityResult can route a
     * result to the right slot by code alone. Every value must stay distinct. The hex run skips
     * values, for example 0x0019 is 25 and 0x0020 is 32, but no two collide.
     */
    private static final short CODE_ALBUM_LOGO = 0x0011;
    private static final short CODE_CAMERA_LOGO = 0x0012;
    private static final short CODE_CROP_LOGO = 0x0013;
    private static final short CODE_ALBUM_PHOTO_1 = 0x0014;
    private static final short CODE_CAMERA_PHOTO_1 = 0x0015;
    private static final short CODE_CROP_PHOTO_1 = 0x0016;
    private static final short CODE_ALBUM_PHOTO_2 = 0x0017;
    private static final short CODE_CAMERA_PHOTO_2 = 0x0018;
    private static final short CODE_CROP_PHOTO_2 = 0x0019;
    private static final short CODE_ALBUM_PHOTO_3 = 0x0020;
    private static final short CODE_CAMERA_PHOTO_3 = 0x0021;
    private static final short CODE_CROP_PHOTO_3 = 0x0022;
    /**
     * The license slot has only album and camera codes. requstSelectBIS creates its PhotoTool with
     * -1 as the crop code, and onActivityResult has no crop case for it.
     */
    private static final short CODE_ALBUM_LICENSE = 0x0023;
    private static final short CODE_CAMERA_LICENSE = 0x0024;
    // popupWindow
    private PopupWindow mPopupWindow;
    // UI 更新
    private static final short UI_NUMBER_PROGRESSBAR_FLASH = 0x0001; // 文件进度条

    /**
     * 定义title名称的key
     */
    public static final String KEY_TITLE = "key_title";

    /**
     * cityMB's item list is replaced by getCityByProvince whenever a province is chosen or
     * prefilled.
     */
    private MenuButton cityMB;
    private MenuButton shopTypeMB;
    private MenuButton shengMB;
    private TextView submitBT;
    /**
     * Each slot's PhotoTool stays null until the user first picks a picture for that slot. Null or
     * unselected means nothing new was picked, so submit falls back to the image URLs already
     * stored in shopBean.
     */
    private PhotoTool photoPT1, photoPT2, photoPT3, shopLogoPT, businessLicensePT;
    private ImageButton shopLogoIB, photoIB1, photoIB2, photoIB3, businessLicenseIB;
    private EditText shopManagerNameET;
    private EditText shopManagerPhoneET;
    private EditText shopNameET;
    private EditText shopAddressET;
    private EditText shopContactWayET;
    private EditText registerNumET;
    private EditText shopEnterpriseNameET;
    private EditText shopdescET;
    private LoadingDialog loadingDialog;

    // shopType
    private String[] shopTypeArr;
    /**
     * Holds the 1-based position of the chosen shop type as text, not its name. setListener's menu
     * callback sets it, and so does the preselect loop in getShopType.
     */
    private String shopTypeStr;
    /**
     * Select the server module and action. submit sets them before the handler reads them when it
     * builds the request.
     */
    private String mod, act;
    /**
     * Kept parallel to cityMB's items, so a clicked position indexes the right city name.
     */
    private String[] cityArr;
    /**
     * Province and city codes that submit looks up from provinceBeans by display name. Each is
     * left as "" when no name matches.
     */
    private String pCode;
    private String cCode;
    private String cnameStr;
    /**
     * These strings are captured in submit and read later in the REQUEST handler, so edits made
     * after tapping submit are not sent.
     */
    private String contactStr;
    private String shopNameStr;
    private String addressStr;
    private String contactWayStr;// 联系方式
    private String comcodeStr; // 企业注册号
    private String comnameStr;// 企业名称
    private String shopdescStr;
    /**
     * Null means a new shop is being added. Non-null switches submit to the edit endpoint, lets
     * stored images satisfy the photo checks, and changes which keys the request carries.
     */
    private ShopBean shopBean;
    /**
     * Parsed from the assets file in setAreasData. getCityByProvince and submit's code lookup both
     * read it, so it must be loaded before either runs.
     */
    private List<ProvinceBean> provinceBeans;
    /**
     * 没有店铺ID时屏蔽按键，不让用户按back键
     */
    private boolean hasShopID = false;

    // UI 更新
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler was created during field initialisation of the activity, so these cases
            // run on the thread that created it rather than the thread of whatever posts the
            // message.
            switch (msg.what) {
                case UI_NUMBER_PROGRESSBAR_FLASH:
                    if (loadingDialog != null) {
                        // Progress arrives boxed as a Long from the ProgressListener. The dialog
                        // closes once progress reaches the maximum taken from the content length,
                        // for example 500000 of 500000 bytes.
                        long progress = (Long) msg.obj;
                        loadingDialog.setProgress(progress);
                        if (progress >= loadingDialog.getMax()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                    break;
                // Reached only from onGeocodeSearched, after longitude and lat have been filled
                // in.
                case REQUEST:// 发图片请求
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> fileMap = new HashMap<String, String>();
                    // A new shop sends its province code under "stair". An edit sends shopid and
                    // "province", and the unconditional "stair" put below also adds that key, so
                    // edit requests carry both keys.
                    if (shopBean == null) {
                        params.put("stair", pCode); // 省份
                    } else {
                        params.put("shopid", BaseApplication.getMember().getShopid() + "");
                        params.put("province", pCode); // 省份
                    }
                    params.put("comname", comnameStr); // 企业名称
                    params.put("contact", contactStr); // 店长手机
                    params.put("comcode", comcodeStr); // 企业注册号
                    // fileMap maps a field name to a local file path. Only slots picked in this
                    // session are uploaded, so for an edit any image not re-picked stays as it is
                    // on the server.
                    if (businessLicensePT != null && businessLicensePT.isSelected()) {
                        fileMap.put("licensepic", businessLicensePT.getPhotoPath()); // 营业执照照片
                    }
                    params.put("cname", cnameStr); // 店长姓名
                    params.put("shopname", shopNameStr); // 店铺名称
                    params.put("address", addressStr); // 店铺地址
                    params.put("stair", pCode); // 省份
                    params.put("city", cCode); // 城市
                    params.put("tellphone", contactWayStr); // 联系方式
                    // The description key depends on the title extra: title_service_apply_2 sends
                    // "shopdesc", title_service_apply_1 sends "desc", and any other title sends
                    // neither. The extra must be present, or equals is called on null.
                    if (getIntent().getStringExtra(KEY_TITLE).equals(getString(R.string.title_service_apply_2))) {
                        params.put("shopdesc", shopdescStr); // 店铺描述
                    }
                    if (getIntent().getStringExtra(KEY_TITLE).equals(getString(R.string.title_service_apply_1))) {
                        params.put("desc", shopdescStr); // 店铺简介
                    }
                    if (shopLogoPT != null && shopLogoPT.isSelected()) {
                        fileMap.put("listpic", shopLogoPT.getPhotoPath()); // 店铺LOGO
                    }
                    if (photoPT1 != null && photoPT1.isSelected()) {
                        fileMap.put("shopdescpic_1", photoPT1.getPhotoPath()); // 店铺图片1
                    }
                    if (photoPT2 != null && photoPT2.isSelected()) {
                        fileMap.put("shopdescpic_2", photoPT2.getPhotoPath()); // 店铺图片2
                    }
                    if (photoPT3 != null && photoPT3.isSelected()) {
                        fileMap.put("shopdescpic_3", photoPT3.getPhotoPath()); // 店铺图片3
                    }
                    params.put("shoptype", shopTypeStr); // 店铺类型
                    // These hold the coordinates already converted in onGeocodeSearched.
                    // Concatenating with "" produces Double.toString, for example "116.4".
                    params.put("longitude", longitude + ""); // 经度
                    params.put("latitude", lat + ""); // 纬度
                    PosRequest request = new PosRequest() {
                        @Override
                        public void onFinish(String s) {
                            try {
                                // The body is parsed as a raw ResponseBean because only the code
                                // and message are read.
                                Type type = new TypeToken<ResponseBean>() {
                                }.getType();
                                ResponseBean mBean = new Gson().fromJson(s, type);
                                if ("0000".equals(mBean.getCode())) {
                                    // On an edit success the button is re-enabled. The screen
                                    // returns RESULT_OK and closes only when the isFrom extra is
                                    // non-empty; otherwise it stays open. A new shop instead opens
                                    // ApprovalResultActivity with key_status 1 and finishes.
                                    if (shopBean != null) {
                                        EToast.show(context, "修改成功! ");
                                        submitBT.setEnabled(true);
                                        if (!TextUtils.isEmpty(getIntent().getStringExtra("isFrom"))) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    } else {
                                        EToast.show(context, "已提交，等待审核! ");
                                        submitBT.setEnabled(true);
                                        Intent intent = new Intent();
                                        intent.setClass(context, ApprovalResultActivity.class);
                                        intent.putExtra("key_status", 1);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // On a server-side failure the progress dialog is closed here
                                    // and the button re-enabled, so the user can correct the form
                                    // and submit again.
                                    if (loadingDialog != null) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                    submitBT.setEnabled(true);
                                    EToast.show(context, mBean.getMessage());
                                }
                            } catch (Exception e) {
                                // A body that cannot be parsed also re-enables the button, so a
                                // retry stays possible.
                                e.printStackTrace();
                                submitBT.setEnabled(true);
                                EToast.show(context, "服务器返回错误");
                            }

                        }
                    };
                    // The listener never touches the dialog itself. It forwards each byte count as
                    // a UI_NUMBER_PROGRESSBAR_FLASH message, so the dialog is updated by mHandler.
                    ProgressListener listener = new ProgressListener() {

                        @Override
                        public void progress(long l) {
                            Message msg = Message.obtain();
                            msg.what = UI_NUMBER_PROGRESSBAR_FLASH;
                            msg.obj = (Long) l;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // The entity is built before the dialog is shown so its content length can
                    // become the progress maximum. The int cast wraps lengths above
                    // Integer.MAX_VALUE.
                    ProgressEntity pre = request.getProgressEntity(mod, act, params, fileMap, listener);
                    showDialog();
                    loadingDialog.setMax((int) pre.getContentLength());// 设置进度条的最大值
                    request.post(pre);
                    break;
                default:
                    break;
            }
        }
    };
    private double longitude, lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sr_cloud_apply);
        AndroidBug5497Workaround.assistActivity(this);
        super.onCreate(savedInstanceState);
        // 加入到ACTIVITY管理器中
        ActAllManage.add(this.getClass().getName(), this);
        TextView quitTV = (TextView) findViewById(R.id.tv_quit);
        quitTV.setOnClickListener(this);
        // With a shop ID, getShopInfo loads the record and then chains getShopType, setAreasData
        // and refreshView. Without one, the back arrow is hidden and the quit link shown, since
        // the only way out is logging out.
        if (!TextUtils.isEmpty(BaseApplication.getMember().getShopid())) {
            hasShopID = true;
            // 通过shopid获取shopinfo,获取商户省市字段从而获取城市
            getShopInfo();
        } else {
            findViewById(R.id.left_button).setVisibility(View.GONE);
            quitTV.setVisibility(View.VISIBLE);
            setAreasData();
            getShopType();
        }

    }

    @Override
    protected String setTitle() {
        // Besides naming the screen, this extra decides which description field is filled and
        // which key is sent.
        return getIntent().getStringExtra(KEY_TITLE);
    }

    @Override
    protected void findView() {
        shopEnterpriseNameET = (EditText) findViewById(R.id.edt_enterprise_name);
        registerNumET = (EditText) findViewById(R.id.edt_enterprise_register_num);
        shopManagerNameET = (EditText) findViewById(R.id.edt_shop_manager_name);
        shopManagerPhoneET = (EditText) findViewById(R.id.edt_shop_manager_phone);
        shopNameET = (EditText) findViewById(R.id.edt_shop_name);
        shopAddressET = (EditText) findViewById(R.id.edt_shop_address);
        shopContactWayET = (EditText) findViewById(R.id.edt_ahop_contact_way);
        shopdescET = (EditText) findViewById(R.id.et_shop_desc);
        submitBT = (TextView) findViewById(R.id.right_button);
        shopTypeMB = (MenuButton) findViewById(R.id.mb_shop_type);
        shengMB = (MenuButton) findViewById(R.id.mb_sheng);
        cityMB = (MenuButton) findViewById(R.id.mb_city);
        shopLogoIB = (ImageButton) findViewById(R.id.btn_shop_logo);
        photoIB1 = (ImageButton) findViewById(R.id.btn_photo_1);
        photoIB2 = (ImageButton) findViewById(R.id.btn_photo_2);
        photoIB3 = (ImageButton) findViewById(R.id.btn_photo_3);
        businessLicenseIB = (ImageButton) findViewById(R.id.btn_business_license);

        submitBT.setOnClickListener(this);
        shopLogoIB.setOnClickListener(this);
        photoIB1.setOnClickListener(this);
        photoIB2.setOnClickListener(this);
        photoIB3.setOnClickListener(this);
        businessLicenseIB.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Both phone fields start with the stored username. refreshView later overwrites them with
        // server values when a shop record exists.
        shopManagerPhoneET.setText(SPUtil.getUsername(context));
        shopContactWayET.setText(SPUtil.getUsername(context));
    }

    @Override
    protected void setListener() {
        cityMB.setOnItemClickListener(new MenuButton.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Indexing works only because cityArr and cityMB's data are set together in
                // getCityByProvince.
                cityMB.setText(cityArr[position]);
            }
        });
        shopTypeMB.setOnItemClickListener(new MenuButton.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                shopTypeMB.setText(shopTypeArr[position]);
                // Stores the 1-based position as the shop type, for example the third item gives
                // "3". It therefore depends on the order of the server's type list.
                shopTypeStr = String.valueOf(position + 1);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:// 提交
                submit();
                break;
            case R.id.tv_quit:
                // Quitting tells the server about the logout, clears the stored login, member id
                // and token, then opens a login screen. The Umeng exit event is recorded only for
                // app type 1.
                pushLogout();
                if (BaseApplication.getAppType() == 1) {
                    MobclickAgent.onEvent(context, "exit");
                }
                LoginKeeper keeper = new LoginKeeper(context);
                keeper.remove();
                BaseApplication.getMember().setId(null);
                BaseApplication.getMember().setLogintoken(null);
                String s;
                if (BaseApplication.getAppType() == 1) {
                    // Resolved at runtime through ComponentName, so these strings must match the
                    // login activities' real class names.
                    s = "xyz.belnenix.cloudpos.activitys.LoginActivity";
                } else {
                    s = "xyz.belnenix.cloudpos.posmanager.activitys.LoginActivity";
                }
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(context.getPackageName(), s);
                intent.setComponent(cn);
                intent.putExtra("from", 1);
                // NEW_TASK with CLEAR_TASK removes this screen and the rest of the task, so back
                // cannot return to the form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.btn_shop_logo:// 店铺Logo
                toGetPhoto(R.id.btn_shop_logo);
                break;
            case R.id.btn_photo_1:// 店铺照片1
                toGetPhoto(R.id.btn_photo_1);
                break;
            case R.id.btn_photo_2:// 店铺照片2
                toGetPhoto(R.id.btn_photo_2);
                break;
            case R.id.btn_photo_3:// 店铺照片3
                toGetPhoto(R.id.btn_photo_3);
                break;
            case R.id.btn_business_license:// 营业执照照片
                // With one title the license on record is only shown from the server URL in a popup.
                // With the other title, or with none on record, a new picture is picked.
                if (getIntent().getStringExtra(KEY_TITLE).equals(getString(R.string.title_service_apply_2))
                        && shopBean != null && !TextUtils.isEmpty(shopBean.licensepic)) {
                    // The popup is created on the first tap. If it already exists it is dismissed
                    // here and shown again just below.
                    getPopupWindowInstance();
                    mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                } else {
                    toGetBISPhoto(R.id.btn_business_license);
                }
                break;
        }
    }

    /**
     * pushLogout通知服务器我退出啦
     */
    private void pushLogout() {
        // A fire-and-forget request: the reply is only logged, and quitting continues without
        // waiting for it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_login_name", SPUtil.getUsername(context));
        map.put("user_type", String.valueOf(BaseApplication.getMember().getUser_type()));
        map.put("channelid", SPUtil.getChannelId(context));
        map.put("userid", SPUtil.getUserId(context));
        map.put("version", String.valueOf(new AppUtil().getAppVersionName(context)));
        map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
        // This is the one request here that passes an explicit base URL; the others post by module
        // and action only.
        new PosRequest() {
            @Override
            public void onFinish(String result) {
                try {
                    Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
                    }.getType();
                    ResponseBean<Map<String, Integer>> responseBean = new Gson().fromJson(result, type);
                    if ("0000".equals(responseBean.getCode())) {
                        Log.i("atuan", "PUSH注销成功!");
                    }
                } catch (Exception e) {
                    xyz.belnenix.cloudposlib.util.Log.e(TAG, e.getMessage());
                }
            }
        }.post(Constant.BASE_HTTPS_URL, "Members", "pushLogout", map);
    }

    /**
     * 选择营业执照照片的来源（相机或相册）
     */
    private void toGetBISPhoto(int type) {
        // Item index 0 is the camera and 1 is the album; requstSelectBIS depends on this order.
        CharSequence[] items = {"相机拍照", "相册选择"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelling the dialog leaves every photo slot unchanged.
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the chosen index is passed on; the type argument is not needed, because
                // this dialog always targets the license slot.
                requstSelectBIS(which);
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void toGetPhoto(int type) {
        CharSequence[] items = {"相机拍照", "相册选择"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // Copied into a final local because the anonymous listener below reads it.
        final int finalType = type;
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestSelect(finalType, which);
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * The license PhotoTool is kept after its first use, so a later pick replaces the previous
     * path. It is opened with enterCamera/enterAlbum, while the other slots use
     * getPhotoFromCamera/getPhotoFromAlbum.
     */
    private void requstSelectBIS(int which) {
        if (businessLicensePT == null) {
            // 营业执照照片不裁剪
            businessLicensePT = new PhotoTool(context, CODE_ALBUM_LICENSE, CODE_CAMERA_LICENSE, -1);
        }
        if (which == 0) {// 相机
            businessLicensePT.enterCamera();
        } else {
            businessLicensePT.enterAlbum();
        }

    }

    /**
     * type is the clicked button's view id. Any id not matched below does nothing.
     */
    private void requestSelect(int type, int which) {
        if (type == R.id.btn_shop_logo) {
            if (shopLogoPT == null) {
                shopLogoPT = new PhotoTool(context, CODE_ALBUM_LOGO, CODE_CAMERA_LOGO, CODE_CROP_LOGO);
            }
            if (which == 0) {// 相机
                shopLogoPT.getPhotoFromCamera();
            } else {
                shopLogoPT.getPhotoFromAlbum();
            }
        } else if (type == R.id.btn_photo_1) {
            if (photoPT1 == null) {
                photoPT1 = new PhotoTool(context, CODE_ALBUM_PHOTO_1, CODE_CAMERA_PHOTO_1, CODE_CROP_PHOTO_1);
            }
            if (which == 0) {// 相机
                photoPT1.getPhotoFromCamera();
            } else {
                photoPT1.getPhotoFromAlbum();
            }
        } else if (type == R.id.btn_photo_2) {
            if (photoPT2 == null) {
                photoPT2 = new PhotoTool(context, CODE_ALBUM_PHOTO_2, CODE_CAMERA_PHOTO_2, CODE_CROP_PHOTO_2);
            }
            if (which == 0) {// 相机
                photoPT2.getPhotoFromCamera();
            } else {
                photoPT2.getPhotoFromAlbum();
            }
        } else if (type == R.id.btn_photo_3) {
            if (photoPT3 == null) {
                photoPT3 = new PhotoTool(context, CODE_ALBUM_PHOTO_3, CODE_CAMERA_PHOTO_3, CODE_CROP_PHOTO_3);
            }
            if (which == 0) {// 相机
                photoPT3.getPhotoFromCamera();
            } else {
                photoPT3.getPhotoFromAlbum();
            }
        }
    }

    // 获取店铺类型
    public void getShopType() {
        // The progress shown here is hidden in the finally block below, whether the request
        // succeeds, fails or throws.
        showProgress("");
        Map<String, String> mp = new HashMap<String, String>();
        new PosRequest() {

            @Override
            public void onFinish(String s) {
                try {
                    Type type = new TypeToken<ResponseBean<List<ShopTypeBean>>>() {
                    }.getType();
                    ResponseBean<List<ShopTypeBean>> rBean = new Gson().fromJson(s, type);
                    // On success the menu gets the type names. The current shop's type is then
                    // matched by name to preselect it and set shopTypeStr, for example a match at
                    // i = 1 gives "2". Any parse or matching exception is only printed.
                    if ("0000".equals(rBean.getCode())) {
                        List<ShopTypeBean> mBean = rBean.getDetailInfo();
                        shopTypeArr = forShop(mBean);
                        shopTypeMB.setData(shopTypeArr);
                        for (int i = 0; i < shopTypeArr.length; i++) {
                            if (shopBean.shoptype.equals(shopTypeArr[i])) {
                                shopTypeStr = i + 1 + "";
                                shopTypeMB.setText(shopTypeArr[i]);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hideProgress();
                }
            }
        }.post("ShopSelect", "ShopType", mp);
    }

    /**
     * 通过用户ID shopid获取商家信息,如果为空的话则需要完善资料 ,
     */
    private void getShopInfo() {
        showProgress("");
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopid", BaseApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                try {
                    Type type = new TypeToken<ResponseBean<ShopBean>>() {
                    }.getType();
                    ResponseBean<ShopBean> rBean = new Gson().fromJson(s, type);
                    if ("0000".equals(rBean.getCode())) {
                        // shopBean is stored before the three calls below because each of them
                        // reads it. On a non-success code only the server message is shown, and
                        // the menus are not loaded.
                        shopBean = rBean.getDetailInfo();

                        // 获得店铺类型
                        getShopType();
                        setAreasData();
                        refreshView();
                    } else {
                        EToast.show(context, rBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hideProgress();
                }
            }
        }.post("Shop", "completeShop", map);
    }

    /**
     * Returns null rather than an empty array for a null or empty list. The array keeps the
     * server's order, which fixes the 1-based type numbers.
     */
    private String[] forShop(List<ShopTypeBean> mBean) {
        String[] array = null;
        if (mBean != null && mBean.size() > 0) {
            array = new String[mBean.size()];
            for (int i = 0; i < mBean.size(); i++) {
                array[i] = mBean.get(i).getExp();
            }
        }
        return array;
    }

    /**
     * 动态从Assets读取省份城市的JSON文件
     */
    private void setAreasData() {
        // Reads the bundled province/city JSON, a list of provinces each carrying its cities, into
        // provinceBeans.
        String areas_json = AssetsUtil.getText(context, "areainfo");
        Type type = new TypeToken<List<ProvinceBean>>() {
        }.getType();
        provinceBeans = new Gson().fromJson(areas_json, type);
        // Final so the province listener below can index it. It is null when no provinces were
        // parsed.
        final String[] mpos_array = formpos();
        shengMB.setData(mpos_array);
        // For an existing shop, the saved province is selected when its name is in the list. The
        // city text is set from shopBean.cit without checking it against the list, and that
        // province's cities are loaded so the city menu has choices.
        if (shopBean != null) {
            for (int i = 0; i < mpos_array.length; i++) {
                if ((shopBean.pro.equals(mpos_array[i]))) {
                    shengMB.setText(mpos_array[i]);
                    break;
                }
            }
            cityMB.setText(shopBean.cit);
            getCityByProvince(shopBean.pro);
        }
        shengMB.setOnItemClickListener(new MenuButton.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                String provinceStr = mpos_array[position];
                shengMB.setText(provinceStr);
                // Choosing a province resets the city to the placeholder, which submit rejects, so
                // a city from the new province must be picked.
                cityMB.setText("请选择");
                getCityByProvince(provinceStr);
            }
        });

    }

    /**
     * Also returns null for a null or empty list; the order follows the assets file.
     */
    private String[] formpos() {
        String[] array = null;
        if (provinceBeans != null && provinceBeans.size() > 0) {
            array = new String[provinceBeans.size()];
            for (int i = 0; i < provinceBeans.size(); i++) {
                array[i] = provinceBeans.get(i).getRegionname();
            }
        }
        return array;
    }

    /**
     * 根据省份名称获得该省份下的所有市
     *
     * @param provinceStr 省份名称
     */
    private void getCityByProvince(String provinceStr) {
        // A linear scan by name with no break, so the last match wins if names repeat. With no
        // match, cityArr and the menu keep their previous contents.
        for (int i = 0; i < provinceBeans.size(); i++) {
            if (provinceStr.equals(provinceBeans.get(i).getRegionname())) {
                List<ProvinceBean.CityBean> city = provinceBeans.get(i).getCity();
                cityArr = formcity(city);
                cityMB.setData(cityArr);
            }
        }
    }

    /**
     * Returns null for a null or empty city list.
     */
    private String[] formcity(List<ProvinceBean.CityBean> city) {
        String[] array = null;
        if (city != null && city.size() > 0) {
            array = new String[city.size()];
            for (int i = 0; i < city.size(); i++) {
                array[i] = city.get(i).getName();
            }
        }
        return array;
    }

    private void refreshView() {
        if (shopBean != null) {
            // Enterprise name and number are filled and locked only when the server already has
            // them; the other fields stay editable.
            if (!TextUtils.isEmpty(shopBean.enterprisename)) {
                shopEnterpriseNameET.setText(shopBean.enterprisename);
                shopEnterpriseNameET.setEnabled(false);
            }
            if (!TextUtils.isEmpty(shopBean.enterprisenumber)) {
                registerNumET.setText(shopBean.enterprisenumber);
                registerNumET.setEnabled(false);
            }

            shopManagerNameET.setText(shopBean.user_realname);
            // Replaced only when the server has a value, so otherwise the username prefill from
            // initView stays.
            if (!TextUtils.isEmpty(shopBean.shopkeeper_contact)) {
                shopManagerPhoneET.setText(shopBean.shopkeeper_contact);
            }
            shopNameET.setText(shopBean.shopname);

            shopAddressET.setText(shopBean.address);
            shopContactWayET.setText(shopBean.contact);
            // Which stored description is shown follows the same title rule used when sending.
            if (getIntent().getStringExtra(KEY_TITLE).equals(getString(R.string.title_service_apply_2))) {
                shopdescET.setText(shopBean.shopdesc);
            }
            if (getIntent().getStringExtra(KEY_TITLE).equals(getString(R.string.title_service_apply_1))) {
                shopdescET.setText(shopBean.desc);
            }

            // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. Together with sampling and
            // disk caching this keeps the five thumbnails light.
            DisplayImageOptions optionsThumbNail = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();
            if (!TextUtils.isEmpty(shopBean.listpic)) {
                ImageLoader.getInstance().displayImage(shopBean.listpic, shopLogoIB, optionsThumbNail);

            }
            // Only shopdescpic_1 is tested; pictures 2 and 3 are requested whenever the first one
            // exists.
            if (!TextUtils.isEmpty(shopBean.shopdescpic_1)) {
                ImageLoader.getInstance().displayImage(shopBean.shopdescpic_1, photoIB1, optionsThumbNail);
                ImageLoader.getInstance().displayImage(shopBean.shopdescpic_2, photoIB2, optionsThumbNail);
                ImageLoader.getInstance().displayImage(shopBean.shopdescpic_3, photoIB3, optionsThumbNail);

            }
            if (!TextUtils.isEmpty(shopBean.licensepic)) {
                // Resized before loading so the license button is half as tall as it is wide.
                setScale();
                ImageLoader.getInstance().displayImage(shopBean.licensepic, businessLicenseIB, optionsThumbNail);

            }
        }
    }

    /**
     * 开始提交以及图片判断
     */
    private void submit() {

        // Every field is captured first, even if validation fails, so the later handler sends
        // exactly these values.
        cnameStr = shopManagerNameET.getText().toString(); // 店长姓名
        contactStr = shopManagerPhoneET.getText().toString(); // 店长手机
        shopNameStr = shopNameET.getText().toString(); // 店铺名称
        addressStr = shopAddressET.getText().toString(); // 店铺地址
        String provinceStr = shengMB.getText().toString();
        String cityStr = cityMB.getText().toString(); // 城市
        contactWayStr = shopContactWayET.getText().toString();// 联系方式
        comcodeStr = registerNumET.getText().toString(); // 企业注册号
        comnameStr = shopEnterpriseNameET.getText().toString();// 企业名称
        shopdescStr = shopdescET.getText().toString();
        // 默认，当没有商户信息时则完善资料(System/shopAdd_v1)，有则修改
        if (shopBean == null) {
            mod = "System";
            act = "shopAdd_v1";
        } else {
            mod = "Shop";
            act = "saveShop_v1";
        }
        // Checks run in a fixed order and stop at the first failure, with a single toast naming
        // it: registration number, enterprise name, license, logo, shop photos, manager phone,
        // manager name, shop name, address, type, province, city, contact, description.
        Validator.VResult v = Validator.validateValue("企业注册号", comcodeStr);
        if (!v.isCorrect) {
            Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
        } else {
            v = Validator.validateValue("企业名称", comnameStr);
            if (!v.isCorrect) {
                Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
            } else {
                // An image passes if it was picked now or is already stored on the server. For a
                // new shop, shopBean is null, so every image must be picked here.
                if ((businessLicensePT != null && businessLicensePT.isSelected()) || (shopBean != null && !TextUtils.isEmpty(shopBean.licensepic))) {
                    if ((shopLogoPT != null && shopLogoPT.isSelected()) || (shopBean != null && !TextUtils.isEmpty(shopBean.listpic))) {//Logo照片
                        // The three shop photos pass if all three were picked now, or if the
                        // server already holds all three URLs. For example, with the server
                        // missing picture 2, picking only picture 2 fails, because pictures 1 and
                        // 3 were not picked in this session.
                        if ((photoPT1 != null && photoPT1.isSelected()) && (photoPT2 != null && photoPT2.isSelected()) && (photoPT3 != null && photoPT3.isSelected())
                                || (shopBean != null && !TextUtils.isEmpty(shopBean.shopdescpic_1) && !TextUtils.isEmpty(shopBean.shopdescpic_2) && !TextUtils.isEmpty(shopBean.shopdescpic_3))) {//其余3张照片
                            v = Validator.isCellphone(contactStr);
                            if (!v.isCorrect) {
                                Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                v = Validator.validateValue("店长姓名", cnameStr);
                                if (!v.isCorrect) {
                                    Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
                                } else {
                                    v = Validator.validateValue("店铺名称", shopNameStr);
                                    if (!v.isCorrect) {
                                        Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
                                    } else {
                                        v = Validator.validateValue("店铺地址", addressStr);

                                        if (!v.isCorrect) {
                                            Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
                                        } else if (TextUtils.isEmpty(shopTypeStr)) {
                                            EToast.show(context, "请选择店铺类型");
                                        } else if (TextUtils.isEmpty(provinceStr)) {
                                            EToast.show(context, "请选择省份");
                                        } else if (TextUtils.isEmpty(cityStr) || cityStr.equals("请选择")) {
                                            EToast.show(context, "请选择城市");
                                        } else if (TextUtils.isEmpty(cnameStr)) {
                                            EToast.show(context, "店长姓名不能为空! ");
                                        } else {
                                            v = Validator.validateValue("联系方式", contactWayStr);
                                            if (!v.isCorrect) {
                                                Toast.makeText(context, v.wrongMessage, Toast.LENGTH_SHORT).show();
                                            } else if (TextUtils.isEmpty(shopdescStr)) {
                                                EToast.show(context, "店铺描述不能为空！");
                                            } else {
                                                // The codes are reset on each submit and then looked
                                                // up by display name. A name with no match leaves ""
                                                // in place, and it is sent that way.
                                                pCode = "";
                                                cCode = "";
                                                // 获得省份ID 以及城市ID
                                                for (ProvinceBean provinceBean : provinceBeans) {
                                                    if (provinceBean.getRegionname().equals(provinceStr)) {
                                                        pCode = provinceBean.getPcode();
                                                        for (ProvinceBean.CityBean cityBean : provinceBean.getCity()) {
                                                            if (cityBean.getName().equals(cityStr)) {
                                                                cCode = cityBean.getPcode();
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                                // Disabled to stop double submission. Every later
                                                // outcome re-enables it: geocode failure, server
                                                // error, parse error or an edit success.
                                                submitBT.setEnabled(false);
                                                GeocodeSearch geocoderSearch = new GeocodeSearch(this);
                                                geocoderSearch.setOnGeocodeSearchListener(this);
                                                // The address is geocoded within the chosen city
                                                // code. The answer arrives asynchronously in
                                                // onGeocodeSearched, which continues the submission.
                                                GeocodeQuery query = new GeocodeQuery(addressStr, cCode);
                                                geocoderSearch.getFromLocationNameAsyn(query);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            EToast.show(context, "店铺图片不全! ");
                        }
                    } else {
                        EToast.show(context, "店铺Logo不能为空! ");
                    }
                } else {
                    EToast.show(context, "营业执照照片不能为空! ");
                }
            }
        }

    }

    /**
     * One dialog is reused. Its progress is reset to 0 only when it is being shown afresh, not
     * while it is already visible.
     */
    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setProgress(0L);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each slot's three codes go to that slot's own PhotoTool. setPicByPath runs only when the
        // tool reports true for the result.
        switch (requestCode) {
            case CODE_CROP_LOGO:
            case CODE_CAMERA_LOGO:
            case CODE_ALBUM_LOGO:
                // A slot's PhotoTool is made when its pick starts; a result that arrives after the
                // screen was recreated without it is ignored.
                if (shopLogoPT != null && shopLogoPT.onActivityResult(requestCode, resultCode, data)) {
                    setPicByPath(requestCode);
                }
                break;
            case CODE_CROP_PHOTO_1:
            case CODE_CAMERA_PHOTO_1:
            case CODE_ALBUM_PHOTO_1:
                if (photoPT1 != null && photoPT1.onActivityResult(requestCode, resultCode, data)) {
                    setPicByPath(requestCode);
                }
                break;
            case CODE_CROP_PHOTO_2:
            case CODE_CAMERA_PHOTO_2:
            case CODE_ALBUM_PHOTO_2:
                if (photoPT2 != null && photoPT2.onActivityResult(requestCode, resultCode, data)) {
                    setPicByPath(requestCode);
                }
                break;
            case CODE_CROP_PHOTO_3:
            case CODE_CAMERA_PHOTO_3:
            case CODE_ALBUM_PHOTO_3:
                if (photoPT3 != null && photoPT3.onActivityResult(requestCode, resultCode, data)) {
                    setPicByPath(requestCode);
                }
                break;
            case CODE_CAMERA_LICENSE:
            case CODE_ALBUM_LICENSE:
                if (businessLicensePT != null && businessLicensePT.onActivityResult(requestCode, resultCode, data)) {
                    setPicByPath(requestCode);
                }
                break;
        }
    }

    /**
     * Shows the slot's current bitmap on its button. It is called only after the slot's PhotoTool
     * reported success, so the tool is non-null here.
     */
    private void setPicByPath(int requestCode) {
        // 找到缓存的图片
        switch (requestCode) {
            case CODE_CROP_LOGO:
            case CODE_CAMERA_LOGO:
            case CODE_ALBUM_LOGO:
                shopLogoIB.setImageBitmap(shopLogoPT.getBitmap(true));
                break;
            case CODE_CROP_PHOTO_1:
            case CODE_CAMERA_PHOTO_1:
            case CODE_ALBUM_PHOTO_1:
                photoIB1.setImageBitmap(photoPT1.getBitmap(true));
                break;
            case CODE_CROP_PHOTO_2:
            case CODE_CAMERA_PHOTO_2:
            case CODE_ALBUM_PHOTO_2:
                photoIB2.setImageBitmap(photoPT2.getBitmap(true));
                break;
            case CODE_CROP_PHOTO_3:
            case CODE_CAMERA_PHOTO_3:
            case CODE_ALBUM_PHOTO_3:
                photoIB3.setImageBitmap(photoPT3.getBitmap(true));
                break;
            case CODE_CAMERA_LICENSE:
            case CODE_ALBUM_LICENSE:
                // The license button is resized before the bitmap is set, so the picture displays
                // at the 2:1 shape.
                setScale();
                businessLicenseIB.setImageBitmap(businessLicensePT.getBitmap(true));
                break;
        }
    }

    // 设置营业执照照片的尺寸
    private void setScale() {
        // Height is half the current width using integer division, for example 721 gives 360. The
        // cast requires the button's parent to be a LinearLayout.
        int ibWith = businessLicenseIB.getWidth();
        int ibHeight = ibWith / 2;
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) businessLicenseIB.getLayoutParams();
        para.height = ibHeight;
        businessLicenseIB.setLayoutParams(para);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a shop ID every key press is consumed, back included, so onBackPressed is never
        // reached and the quit link is the only exit.
        if (!hasShopID) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Left empty; it is required by the listener interface, and this screen makes only forward
     * geocode queries.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int i) {
        // Uses the first geocode hit. Utils.bd_encrypt returns a comma-separated pair whose part 0
        // becomes longitude and part 1 latitude. An empty result re-enables the button and asks
        // for a correct address.
        if (result != null && result.getGeocodeAddressList().size() > 0) {
            longitude = result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude();
            lat = result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude();
            String locationArr = Utils.bd_encrypt(longitude, lat);
            longitude = Double.parseDouble(locationArr.split(",")[0]);
            lat = Double.parseDouble(locationArr.split(",")[1]);
            // Hands the send step to mHandler with the coordinates now set in fields.
            mHandler.sendEmptyMessage(REQUEST);
        } else {
            submitBT.setEnabled(true);
            EToast.show(context, "请填写正确地址! ");
        }
    }

    /**
     * Builds the popup only when none exists. An existing one is dismissed and then redisplayed by
     * the caller's showAtLocation.
     */
    private void getPopupWindowInstance() {
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
            return;
        } else {
            initPopuptWindow();
        }
    }

    /**
     * Reads shopBean.licensepic, which the onClick condition has already checked to be non-empty.
     * The popup is then sized to the full display width and height.
     */
    private void initPopuptWindow() {
        DisplayImageOptions optionsThumbNail = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.fragment_business_image, null);
        ImageView businessimageIV = (ImageView) popupWindow.findViewById(R.id.iv_bussiness_image);
        ImageLoader.getInstance().displayImage(shopBean.licensepic, businessimageIV, optionsThumbNail);
        mPopupWindow = new PopupWindow(popupWindow, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        mPopupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open license popup and clears the field, so the next tap builds a
        // new one. Only without a popup does the normal back handling run.
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            super.onBackPressed();
        }

    }
}// end of class ServiceRequestCloudApplyActivity
