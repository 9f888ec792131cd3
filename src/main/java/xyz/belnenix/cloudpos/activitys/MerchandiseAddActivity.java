/*
 * Shows a form that creates a goods record or, when the launching intent carries a GoodsBean under
 * "bean", edits that record. The title, the required fields and the server action all depend on
 * whether that bean is null. Three radio choices pick the pricing mode, and the matching show
 * method swaps which price block is visible and resets the deposit inputs. Two PhotoTool
 * instances, each made on first use, pick the list image and the main image through their own
 * request codes, while another request code brings back a category from
 * ClassificationListActivity. On submit, addMerchandise validates the form, turns decimal amounts
 * into whole cents and posts the fields and file paths through PosRequest, with upload progress
 * relayed through mHandler to a LoadingDialog.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.ClassificationBean;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.network.ProgressEntity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ImageUtil;
import xyz.belnenix.cloudposlib.util.PhotoTool;
import xyz.belnenix.cloudposlib.views.EButton;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.LoadingDialog;
import xyz.belnenix.fwlib.view.MenuButton;

/**
 * 添加商品页面
 */
public class MerchandiseAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept apart from the photo codes 17 to 22 so that onActivityResult can tell a category result
     * from an image result.
     */
    private static final short REQUEST_CODE_GET_CLASSIFICATION = 23;//分类页面请求码

    private EditText nameET;//商品的名称
    private EditText storeNumET;//库存
    /**
     * Shows the typename of the picked category or, when editing, the typename from the bean.
     */
    private EButton classificationTV;//分类
    private EButton submitTV;//提交按钮
    private ImageButton addPicIB;//添加图片的控件
    private ImageButton addPicThumbnailIB;
    private EditText priceET;
    private ToggleButton shopTB;//商城
    private LinearLayout LL_yuding;//预定
    private LinearLayout ll_yuding1;
    private EditText shopMinPriceET;//价格最小 联动
    private EditText shopMaxPriceET;//最大联动
    private EditText priceStandardET;//定制的标准价格
    private RelativeLayout shopNegotiableRL;//议价隐藏【联动】
    private LinearLayout shopPriceLL;//门店价格
    private LinearLayout priceRangeLL;//联动价格
    private LinearLayout priceStandardLL;//联动定制标准
    private MenuButton priceStandardMB;//定制价格单位
    /**
     * Stays null until the first camera or album choice for the main image; addMerchandise treats
     * null the same as no picture picked.
     */
    private PhotoTool addPicPT;//添加图片并处理
    private PhotoTool addPicThumbnailPT;

    /**
     * Holds a deposit computed from a ratio in getBili, while yuding1ET holds one typed by hand;
     * isInput decides which one is read on submit.
     */
    private EditText yudingET;//预定金额
    private EditText yuding1ET;//手动输入的预定金额

    private final String mPageName = "Y_ADD_PROCUCT_VIEW";

    //上传进度回调到主线程更新进度框
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_NUMBER_PROGRESSBAR_FLASH:
                    if (loadingDialog != null) {
                        // The object is the Long boxed from progressValue in the ProgressListener,
                        // so this cast matches what the listener sends.
                        long progress = (Long) msg.obj;
                        loadingDialog.setProgress(progress);
                        // Closes the dialog once the reported progress reaches the max taken from
                        // the entity's content length; with a max of 5000, a value of 5000
                        // dismisses it.
                        if (progress >= loadingDialog.getMax() && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Null means a new item is being added; non-null means an existing item is being edited, and
     * it is read once in onCreate.
     */
    private GoodsBean mBean;
    private LoadingDialog loadingDialog;
    /**
     * The same what-code is set by the progress listener and checked by mHandler.
     */
    private static final short UI_NUMBER_PROGRESSBAR_FLASH = 1;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Unit names from resources; a stored unit n is shown as unitArr[n - 1].
     */
    private String[] unitArr;
    private EditText et_yuding2;


    private RadioButton shopPriceRD;//按门店价格定制
    private RadioButton selectionPriceRD;//价格区间定制
    private RadioButton customizedServiceRD;//定制服务

    private EditText displayAreaET;//陈列区域

    private View view1;
    private View view2;
    private View view3;
    /**
     * Deposit text captured at submit time from whichever deposit field isInput selects.
     */
    private String yuding;//预定金额
    /**
     * Set only from the category picker's result; while editing it stays null unless a new
     * category is picked, and the bean's goodstype is sent instead.
     */
    private ClassificationBean classificationBean;
    private ToggleButton shopNegotiableTB;
    /**
     * One-based unit index; the default of 1 matches unitArr[0], which initView shows for a new
     * item.
     */
    private int unitPosition=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //弹出键盘 不遮挡布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.activity_merchandise_add);
        ActAllManage.add(this.getClass().getName(), this);
        // Read before super.onCreate, because setTitle and initView both branch on mBean.
        mBean = (GoodsBean) getIntent().getSerializableExtra("bean");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return mBean == null ? "添加商品" : "修改商品";
    }

    @Override
    protected void findView() {
        addPicIB = (ImageButton) findViewById(R.id.merchandise_add_pic);
        addPicThumbnailIB = (ImageButton) findViewById(R.id.merchandise_add_pic_thumbnail);
        classificationTV = (EButton) findViewById(R.id.classification);
        submitTV = (EButton) findViewById(R.id.submit_btn);

        priceStandardMB = (MenuButton) findViewById(R.id.mb_price_standard);

        shopPriceLL = (LinearLayout) findViewById(R.id.ll_shop_price);
        priceRangeLL = (LinearLayout) findViewById(R.id.ll_price_range);
        priceStandardLL = (LinearLayout) findViewById(R.id.ll_price_standard);

        nameET = (EditText) findViewById(R.id.name_tv);
        priceET = (EditText) findViewById(R.id.et_shop_price);

        priceStandardET = (EditText) findViewById(R.id.et_price_standard);
        storeNumET = (EditText) findViewById(R.id.store_num_tv);
        shopMinPriceET = (EditText) findViewById(R.id.et_shop_min_pric);
        shopMaxPriceET = (EditText) findViewById(R.id.et_shop_max_pric);
        yudingET = (EditText) findViewById(R.id.et_amount_advanced);
        yuding1ET = (EditText) findViewById(R.id.et_amount_advanced_1);
        accountingPriceET = (EditText) findViewById(R.id.et_accounting_price);
        displayAreaET = (EditText) findViewById(R.id.et_display_area);


        shopPriceRD = (RadioButton) findViewById(R.id.radio_shop_price);
        selectionPriceRD = (RadioButton) findViewById(R.id.radio_section_price);
        customizedServiceRD = (RadioButton) findViewById(R.id.radio_customized_service);
        shopNegotiableTB = (ToggleButton)findViewById(R.id.tb_shop_negotiable);
        shopTB = (ToggleButton) findViewById(R.id.tb_shop);
        shopNegotiableRL = (RelativeLayout) findViewById(R.id.rl_shop_negotiable);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
    }

    @Override
    protected void initView() {
        unitArr = getResources().getStringArray(R.array.str_mb_price_standard);

        // RGB_565 stores two bytes per pixel instead of four, and the displayer fades each image
        // in over 100 ms.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100, true, true, true))
                .build();
        imageLoader = ImageLoader.getInstance();
        priceStandardMB.setData(unitArr);
        // Edit mode: fills every field from the bean; a new item only gets the default unit label.
        if (mBean != null) {
            nameET.setText(mBean.getGoodsname());
            displayAreaET.setText(mBean.getLocation());
            // Price status "1" is a price range, "3" is a customized service, and any other value
            // falls through to the shop price block; addMerchandise sends the same codes, with "2"
            // for shop price.
            if (mBean.getPircestatus().equals("1")) {
                selectionPriceRD.setChecked(true);
                showSectionPrice();
                // Amounts are stored in cents, so a value of 1250 is shown as "12.50".
                shopMinPriceET.setText(new DecimalFormat("0.00").format(mBean.getInitialprice() / 100.00));
                shopMaxPriceET.setText(new DecimalFormat("0.00").format(mBean.getEndprice() / 100.00));

            } else if (mBean.getPircestatus().equals("3")) {
                customizedServiceRD.setChecked(true);
                showCustomizedService();
                // The unit is one-based, so unit 2 shows unitArr[1]; copying it into unitPosition
                // resubmits the same unit if the menu is left unchanged.
                priceStandardMB.setText(unitArr[mBean.getUnit()-1]);
                unitPosition = mBean.getUnit();
                priceStandardET.setText(new DecimalFormat("0.00").format(mBean.getGoodsprice() / 100.00));

            } else {
                priceET.setText(new DecimalFormat("0.00").format(mBean.getGoodsprice() / 100.00));
            }


            // The prepay is a string and is parsed only when it is non-empty, then formatted by
            // PriceTool.
            if (!TextUtils.isEmpty(mBean.getPrepay())) {
                yudingET.setText(PriceTool.getHumanityPrice(Double.parseDouble(mBean.getPrepay())));
            }
            // Only "1" turns the toggle on; on submit a checked toggle sends "1" and an unchecked
            // one sends "2".
            if (mBean.getIsdisplay().equals("1")) {
                shopTB.setChecked(true);
            } else {
                shopTB.setChecked(false);
            }
            if (mBean.getIsbargain().equals("1")) {
                shopNegotiableTB.setChecked(true);
            } else {
                shopNegotiableTB.setChecked(false);
            }
            storeNumET.setText(String.valueOf(mBean.getStorenum()));
            accountingPriceET.setText(new DecimalFormat("0.00").format(mBean.getAccountfee()/100.00));
            classificationTV.setText(mBean.getTypename());

            // Existing images are shown from their URLs only; they are not uploaded again unless a
            // new picture is picked.
            imageLoader.displayImage(mBean.getListpic(), addPicThumbnailIB, options);
            imageLoader.displayImage(mBean.getMainpic(), addPicIB, options);

        }else{
            priceStandardMB.setText(unitArr[0]);
        }


    }

    @Override
    protected void setListener() {
        // Menu positions start at 0, so position 0 stores unit 1, keeping unitPosition one-based.
        priceStandardMB.setOnItemClickListener(new MenuButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                priceStandardMB.setText( unitArr[position]);
                unitPosition = position+1;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merchandise_add_pic_thumbnail://缩略图
                toGetPhoto(R.id.merchandise_add_pic_thumbnail);
                break;
            case R.id.merchandise_add_pic:
                toGetPhoto(R.id.merchandise_add_pic);
                break;
            case R.id.classification:
                Intent intent = new Intent(context, ClassificationListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_GET_CLASSIFICATION);
                break;
            case R.id.radio_shop_price://门店价格定制
                showShopPrice();
                break;
            case R.id.radio_section_price://区间价格定制
                showSectionPrice();

                break;
            case R.id.radio_customized_service://定制服务
                showCustomizedService();
                break;
            // An input type of 0 stops the keyboard from editing this field, so its value comes
            // from the ratio dialog. The base price depends on the mode: the shop price, the top
            // of the range, or the standard price; for example, a range with a top of "200" at 50%
            // gives 100.0.
            case R.id.et_amount_advanced:
                yudingET.setInputType(0);
                String priceStr;
                if (shopPriceRD.isChecked()) {
                    priceStr = priceET.getText().toString().trim();
                    if (TextUtils.isEmpty(priceStr)) {
                        EToast.show(this, "请先输入商品的价格");
                        return;
                    }
                } else if (selectionPriceRD.isChecked()) {
                    priceStr = shopMaxPriceET.getText().toString().trim();
                    if (TextUtils.isEmpty(priceStr)) {
                        EToast.show(this, "请先输入商品的区间最高价格");
                        return;
                    }
                } else {
                    priceStr = priceStandardET.getText().toString().trim();
                    if (TextUtils.isEmpty(priceStr)) {
                        EToast.show(this, "请先输入商品的标准价格");
                        return;
                    }
                }

                getBili(priceStr, yudingET, yuding1ET);

                break;
            case R.id.submit_btn://添加或者修改点击事件
                addMerchandise();
                break;
        }
    }

    /**
     * Brings back the ratio-based deposit field, and clears the manual one and isInput; every
     * pricing-mode switch calls it, while the text already in yudingET is kept.
     */
    private void resetView() {
        yudingET.setVisibility(View.VISIBLE);
        yuding1ET.setVisibility(View.GONE);
        yuding1ET.setText("");
        isInput = false;
    }

    /**
     * Shop price mode also shows the negotiable toggle.
     */
    private void showShopPrice() {
        view1.setVisibility(View.VISIBLE);
        shopPriceLL.setVisibility(View.VISIBLE);

        view2.setVisibility(View.GONE);
        priceRangeLL.setVisibility(View.GONE);

        view3.setVisibility(View.GONE);
        priceStandardLL.setVisibility(View.GONE);

        resetView();
        shopNegotiableRL.setVisibility(View.VISIBLE);
    }

    /**
     * Range mode hides the negotiable toggle; addMerchandise sends isbargain "1" in this mode
     * whatever the toggle holds.
     */
    private void showSectionPrice() {
        view1.setVisibility(View.GONE);
        shopPriceLL.setVisibility(View.GONE);

        view2.setVisibility(View.VISIBLE);
        priceRangeLL.setVisibility(View.VISIBLE);

        view3.setVisibility(View.GONE);
        priceStandardLL.setVisibility(View.GONE);

        resetView();
        shopNegotiableRL.setVisibility(View.GONE);

    }

    /**
     * Customized service mode shows the standard price with its unit menu and keeps the negotiable
     * toggle visible.
     */
    private void showCustomizedService() {
        view1.setVisibility(View.GONE);
        shopPriceLL.setVisibility(View.GONE);

        view2.setVisibility(View.GONE);
        priceRangeLL.setVisibility(View.GONE);

        view3.setVisibility(View.VISIBLE);
        priceStandardLL.setVisibility(View.VISIBLE);

        resetView();
        shopNegotiableRL.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are passed to the photo tools. The tools are created lazily in
        // requestSelect, so a result that arrives after recreation without its tool is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_GET_CLASSIFICATION) {
            // The picker returns the chosen category under "bean"; the label changes only when one
            // came back.
            classificationBean = (ClassificationBean) data.getSerializableExtra("bean");
            if (classificationBean != null) {
                classificationTV.setText(classificationBean.getTypename());
           }
        } else {
            switch (requestCode) {
                case CODE_ALBUM:
                case CODE_CAMERA:
                case CODE_CROP:
                    // The picture is shown only when the matching tool exists and reports that it
                    // handled the result.
                    if (addPicPT != null && addPicPT.onActivityResult(requestCode, resultCode, data)) {
                        setPicByPath(requestCode);
                    }
                    break;
                case CODE_ALBUM_THUMB:
                case CODE_CAMERA_THUMB:
                case CODE_CROP_THUMB:
                    if (addPicThumbnailPT != null && addPicThumbnailPT.onActivityResult(requestCode, resultCode, data)) {
                        setPicByPath(requestCode);
                    }
                    break;
            }
        }
    }

    /**
     * Two sets of three codes, one per PhotoTool, so each result can be routed to the image it
     * belongs to.
     */
    private static final short CODE_ALBUM = 17, CODE_CAMERA = 18, CODE_CROP = 19, CODE_ALBUM_THUMB = 20, CODE_CAMERA_THUMB = 21, CODE_CROP_THUMB = 22;

    /**
     * The type is the id of the tapped image button; in the dialog, item 0 is the camera and item
     * 1 is the album.
     */
    private void toGetPhoto(final int type) {
        CharSequence[] items = {"相机拍照", "相册选择"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                MerchandiseAddActivity.this);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestSelect(type, which);
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Each tool is made once and then reused, so its selected picture stays until the next pick
     * replaces it.
     */
    private void requestSelect(int type, int which) {
        if (type == R.id.merchandise_add_pic_thumbnail) {
            if (addPicThumbnailPT == null) {
                addPicThumbnailPT = new PhotoTool(context, CODE_ALBUM_THUMB, CODE_CAMERA_THUMB, CODE_CROP_THUMB);
            }
            if (which == 0) {
                addPicThumbnailPT.getPhotoFromCamera();
            } else {
                addPicThumbnailPT.getPhotoFromAlbum();
            }
        } else {
            if (addPicPT == null) {
                addPicPT = new PhotoTool(context, CODE_ALBUM, CODE_CAMERA, CODE_CROP);
            }
            if (which == 0) {
                addPicPT.getPhotoFromCamera();
            } else {
                addPicPT.getPhotoFromAlbum();
            }
        }
    }

    /**
     * Shows the tool's bitmap on the button that matches the request code's set.
     */
    private void setPicByPath(int requestCode) {
        switch (requestCode) {
            case CODE_ALBUM:
            case CODE_CAMERA:
            case CODE_CROP:
                addPicIB.setImageBitmap(addPicPT.getBitmap(true));
                break;
            case CODE_ALBUM_THUMB:
            case CODE_CAMERA_THUMB:
            case CODE_CROP_THUMB:
                addPicThumbnailIB.setImageBitmap(addPicThumbnailPT.getBitmap(true));
                break;
        }
    }

    /**
     * Reused by addMerchandise: it first holds the typed shop price, then the cents string for the
     * shop price or customized mode. The onClick handler declares its own local variable of the
     * same name.
     */
    private String priceStr;
    private EditText accountingPriceET;

    /**
     * Set to true when "输入" is chosen in getBili and set back to false by resetView.
     */
    private boolean isInput = false;
    private void addMerchandise() {
        final String nameStr = nameET.getText().toString().trim();
        String minPrice,maxPrice,priceStandardStr;
        priceStr = priceET.getText().toString().trim();
        minPrice= shopMinPriceET.getText().toString();
        maxPrice= shopMaxPriceET.getText().toString();
        priceStandardStr= priceStandardET.getText().toString();
        String accountingPrice= accountingPriceET.getText().toString();
        final String storNumStr = storeNumET.getText().toString().trim();
        String displayAreaStr = displayAreaET.getText().toString();
        if (isInput) {
            yuding = yuding1ET.getText().toString();
        } else {
            yuding = yudingET.getText().toString();
        }

        // Both images are required only when adding; an edit may keep the pictures already stored.
        if (mBean == null && (addPicThumbnailPT == null || !addPicThumbnailPT.isSelected())) {
            EToast.show(context, "缩略图不能为空");
            return;
        }
        if (mBean == null && (addPicPT == null || !addPicPT.isSelected())) {
            EToast.show(context, "详情图不能为空");
            return;
        }
        if (TextUtils.isEmpty(nameStr)) {
            EToast.show(context, "名称不能为空");
            nameET.requestFocus();
            return;
        }

        final String pircestatus ;

        //判断价格类型
        if (shopPriceRD.isChecked()) {
            // Shop price mode: the price must be non-empty and numeric, and is then turned into
            // cents.
            pircestatus ="2";
           if (TextUtils.isEmpty(priceStr)) {
                EToast.show(context, "价格不能为空");
                priceET.requestFocus();
                return;
            }

            // Accepts an optional sign followed by digits with an optional fraction, or a bare
            // fraction such as ".5".
            if (!priceStr.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                EToast.show(context, "输入的不是数字");
                return;
            }
            priceStr = getRelPic(priceStr);

        } else if (selectionPriceRD.isChecked()) {
            // Range mode: the minimum and maximum stay as typed text here and are turned into
            // cents only when the parameters are built.
            pircestatus ="1";
           if (TextUtils.isEmpty(minPrice)) {
                EToast.show(context, "最低价格不能为空");
                shopMinPriceET.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(maxPrice)) {
                EToast.show(context, "最高价格不能为空");
                shopMaxPriceET.requestFocus();
                return;
            }
            // A minimum of 50 with a maximum of 30 is rejected; equal bounds pass.
            if (Double.parseDouble(maxPrice) < (Double.parseDouble(minPrice))) {
                EToast.show(context, "最高价格不能低于最低价格");
                shopMaxPriceET.requestFocus();
                return;
            }
        } else {
            // Customized mode: priceStr is replaced by the standard price in cents.
            pircestatus ="3";
            if (TextUtils.isEmpty(priceStandardStr)) {
                EToast.show(context, "定制价格不能为空");
                return;
            }
            priceStr = getRelPic(priceStandardStr);
        }


        if (TextUtils.isEmpty(storNumStr)) {
            EToast.show(context, "库存不能为空");
            storeNumET.requestFocus();
            return;
        }
        if (Integer.valueOf(storNumStr) > 9999) {
            EToast.show(context, "最大库存不能超过9999");
            return;
        }
        // A category is required only when adding; an edit falls back to the bean's goodstype.
        if (mBean == null && classificationBean == null) {
            EToast.show(context, "请选择分类");
            return;
        }

        if(TextUtils.isEmpty(accountingPrice)){
            EToast.show(context,"核算金额不能为空!");
            return;
        }

        // Disabled so the form cannot be sent twice while a request is running; onFinish and
        // onResume enable it again.
        submitTV.setEnabled(false);
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> fileMap = new HashMap<String, String>();


        params.put("goodsname", nameStr);
        params.put("location", displayAreaStr);
        // No goodsprice is sent in range mode; otherwise priceStr already holds cents from the
        // shop price or customized branch.
        if(!selectionPriceRD.isChecked()){
            params.put("goodsprice",  priceStr);
        }
        // The unit is sent only for customized service.
        if(pircestatus.equals("3")){
            params.put("unit", ""+unitPosition);
        }

        if (classificationBean != null) {
            params.put("goodstype", classificationBean.getId());
        }else{
            params.put("goodstype", mBean.getGoodstype());
        }

        // File paths are sent only for the pickers that hold a picked picture. When editing without
        // a new photo, no image is uploaded.
        if (addPicPT != null && addPicPT.isSelected()) {
            fileMap.put("mainpic", addPicPT.getPhotoPath());
        }
        if (addPicThumbnailPT != null && addPicThumbnailPT.isSelected()) {
            fileMap.put("listpic", addPicThumbnailPT.getPhotoPath());
        }
        params.put("shopid", MyApplication.getMember().getShopid());

        // An empty deposit is sent as an empty string rather than being turned into cents.
        params.put("prepay", TextUtils.isEmpty(yuding) ? "" :getRelPic(yuding));
        params.put("accountfee",getRelPic(accountingPrice));


        params.put("storenum", storNumStr);
        params.put("devicetype", "2");

        params.put("pircestatus", pircestatus);

        if(pircestatus.equals("1")){
            params.put("initialprice", getRelPic(minPrice));
            params.put("endprice", getRelPic(maxPrice));

        }
        // The display flag is "1" when the toggle is on and "2" when it is off.
        params.put("isdisplay",shopTB.isChecked()?"1":"2");
        // Range mode always sends "1"; the other modes follow the negotiable toggle.
        params.put("isbargain",selectionPriceRD.isChecked()?"1":shopNegotiableTB.isChecked()?"1":"2");

        String act;
        // Adding calls GoodsAdd_v1; editing calls GoodsEdit_v1 and also sends the bean's id as
        // goodsid.
        if (mBean == null) {
            act = "GoodsAdd_v1";
            params.put("devicetype", "2");
        } else {
            act = "GoodsEdit_v1";
            params.put("goodsid", mBean.getId());
        }
        // Parses the reply as a ResponseBean and always shows its message. The button is enabled
        // again before the code is checked, and only "0000" sets RESULT_OK and closes the screen;
        // a reply that cannot be parsed shows a generic error toast.
        PosRequest request = new PosRequest() {
            @Override
            public void onFinish(String json) {
                try {
                    Type type = new TypeToken<ResponseBean<List<GoodsBean>>>() {
                    }.getType();

                    ResponseBean<List<GoodsBean>> rBean = new Gson().fromJson(json, type);
                    EToast.show(context, rBean.getMessage());
                    submitTV.setEnabled(true);
                    if ("0000".equals(rBean.getCode())) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    submitTV.setEnabled(true);
                    EToast.show(context, "服务器返回错误");
                }

            }
        };

        // Passes each progress value to mHandler as a message, so the dialog is only touched from
        // the handler's thread.
        ProgressListener listener = new ProgressListener() {
            @Override
            public void progress(long progressValue) {
                Message msg = Message.obtain();
                msg.what = UI_NUMBER_PROGRESSBAR_FLASH;
                msg.obj = progressValue;
                mHandler.sendMessage(msg);
            }
        };

        ProgressEntity pre = request.getProgressEntity("Goods",
                act, params, fileMap, listener);

        // The dialog is shown and its max set before the post starts, so the first progress
        // messages are compared against the real total; the content length is cast to int.
        showDialog();
        loadingDialog.setMax((int) pre.getContentLength());
        request.post(pre);
    }
    private String getRelPic(String opic) {
        // Parses with float and rounds to whole cents, so "2.1" becomes 210. A string that is not
        // a number throws NumberFormatException.
        float oldPic = Float.valueOf(opic);
        return String.valueOf(Math.round(oldPic * 100));
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns the string that
     * ImageUtil.encodeWinthBase64 produces from those bytes.
     */
    public String bitmaptoString(Bitmap bitmap) {
        ImageUtil iu = new ImageUtil();
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        return iu.encodeWinthBase64(bytes);
    }

    /**
     * One dialog is reused; when it is not already showing, it is shown and its progress set back
     * to 0.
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

    /**
     * Offers nine ratios from 10% to 90% plus manual entry. Each ratio adds 0.5 to the amount in
     * cents and truncates, which rounds to hundredths; for example, "80" at 10% gives 800.5,
     * truncated to 800, which is shown as "8.0" because String.valueOf prints a double.
     */
    public void getBili(final String prices, final EditText edit, final EditText edit1) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("选择比例");
        String[] cities = {"10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%","90%", "输入"};
        builder.setItems(cities, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int which) {
                if (which == 0) {
                    double result = ((int) (Double.parseDouble(prices) * 0.1 * 100 + 0.5)) / 100.0;
                    edit.setText(String.valueOf(result));
                } else if (which == 1) {
                    double result = ((int) (Double.parseDouble(prices) * 0.2 * 100 + 0.5)) / 100.0;
                    edit.setText(String.valueOf(result));
                } else if (which == 2) {
                    double result = ((int) (Double.parseDouble(prices) * 0.3 * 100 + 0.5)) / 100.0;
                    edit.setText(String.valueOf(result));

                } else if (which == 3) {
                    double result = ((int) (Double.parseDouble(prices) * 0.4 * 100 + 0.5)) / 100.0;
                    edit.setText(String.valueOf(result));

                } else if (which == 4) {
                    double result = ((int) (Double.parseDouble(prices) * 0.5 * 100 + 0.5)) / 100.0;
                    edit.setText(String.valueOf(result));

                } else if (which == 5) {
                    double result = ((int) (Double.parseDouble(prices) * 0.6 * 100 + 0.5)) / 100.0;
                    edit.setText(String.valueOf(result));

                } else if (which == 6) {
                    double result = ((int) (Double.parseDouble(prices) * 0.7 * 100 + 0.5)) / 100.0;
                    edit.setText(String.valueOf(result));

                }else if (which == 7) {
                    double result = ((int) (Double.parseDouble(prices) * 0.8 * 100 + 0.5)) / 100.0;
                    edit.setText(String.valueOf(result));
                }else if (which == 8) {
                    double result = ((int) (Double.parseDouble(prices) * 0.9 * 100 + 0.5)) / 100.0;
                    edit.setText(String.valueOf(result));
                }else if (which == 9) {
                    // Manual entry hides and clears the computed field and focuses the manual one;
                    // isInput makes addMerchandise read the manual field.
                    isInput = true;
                    edit.setVisibility(View.GONE);
                    edit.setText("");
                    edit1.setVisibility(View.VISIBLE);
                    edit1.requestFocus();
                }
            }
        });
        builder.show();
    }

    /**
     * Enables the submit button again after returning, for example from the picker or camera, and
     * starts Umeng page tracking.
     */
    @Override
    protected void onResume() {
        super.onResume();
        submitTV.setEnabled(true);
        MobclickAgent.onPageStart("Y_ADD_PROCUCT_VIEW");
        MobclickAgent.onResume(this);
    }

    /**
     * Ends the Umeng page tracking started in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Y_ADD_PROCUCT_VIEW");
        MobclickAgent.onPause(this);
    }

}
