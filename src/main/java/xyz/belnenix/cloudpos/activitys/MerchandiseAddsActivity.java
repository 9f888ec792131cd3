/*
 * Drives the screen for adding a new goods item or editing an existing one, chosen by whether a
 * "bean" extra arrives. Pictures live in gridBeans, which is shared with GridAdapter. Tile 0 is
 * the list picture and the later tiles are detail pictures; placeholder tiles are marked by the
 * names "img_1", "img_2" and "add". A tile tap records its position, opens a camera or album
 * chooser through PhotoTool, and onActivityResult writes the chosen photo's path into that tile.
 * Submit validates the form, zips the local picture files to external storage, and posts form
 * fields plus the zip with upload progress relayed through mHandler to a LoadingDialog.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.GoodsAddBean;
import xyz.belnenix.cloudpos.beans.GridBean;
import xyz.belnenix.cloudpos.pub.beans.ClassificationBean;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.beans.GoodsDetailBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudpos.pub.utils.Utils;
import xyz.belnenix.cloudpos.util.ZipUtils;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.network.ProgressEntity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.AndroidBug5497Workaround;
import xyz.belnenix.cloudposlib.util.ImageUtil;
import xyz.belnenix.cloudposlib.util.PhotoTool;
import xyz.belnenix.cloudposlib.views.EButton;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.LoadingDialog;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.view.MenuButton;

/**
 * The activity is its own click listener; onClick dispatches on the ids in its switch, including
 * the three price-mode radio buttons, the prepay field and the submit button.
 */
public class MerchandiseAddsActivity extends BaseActivity implements View.OnClickListener {

    private static final short CODE_ALBUM_THUMB = 20;//相册选择所需要的Code
    private static final short CODE_CAMERA_THUMB = 21;//照相选择所需要的Code
    /**
     * All three photo codes are handed together to each new PhotoTool and are routed back to it in
     * onActivityResult, so they must stay distinct from REQUEST_CODE_GET_CLASSIFICATION.
     */
    private static final short CODE_CROP_THUMB = 22;

    private EButton classificationTV;
    /**
     * Only one price group is visible at a time. priceET is used in shop-price mode, the min/max
     * pair in range mode and priceStandardET in customized mode. yudingET receives a ratio-derived
     * prepay and yuding1ET takes free entry.
     */
    private EditText nameET, accountingPriceET, priceET, storeNumET, priceStandardET, yudingET, yuding1ET, shopMinPriceET, shopMaxPriceET, displayAreaET;
    private EditText goodsDescET;
    private GridView gridview;
    private Button submitBT;// 提交
    private MenuButton priceStandardMB;//标准单位
    private LinearLayout shopPriceLL, priceRangeLL, priceStandardLL;//店内价格，价格区间，价格标准布局
    private ToggleButton shopNegotiableTB, shopTB;
    private RadioButton shopPriceRD, selectionPriceRD, customizedServiceRD;
    private RelativeLayout shopNegotiableRL;
    private View view1, view2, view3;//横线

    /**
     * Replaced by a fresh instance on every photo request in requestSelect, so onActivityResult
     * always talks to the tool that started the current camera or album flow.
     */
    private PhotoTool addPicThumbnailPT;

    /**
     * Page name reported to MobclickAgent; onResume starts the page and onPause ends it with this
     * same value.
     */
    private final String mPageName = "Y_ADD_PROCUCT_VIEW";
    private LoadingDialog loadingDialog;
    /**
     * Message code for upload progress; the ProgressListener in addMerchandise sends the literal
     * 1, which must equal this value for mHandler to react.
     */
    private static final short UI_NUMBER_PROGRESSBAR_FLASH = 1;

    /**
     * Null means add mode and non-null means edit mode; this choice drives the title, the initial
     * grid contents, the adapter's URL loading and whether goodsid is submitted.
     */
    private GoodsBean mBean;

    /**
     * Set only from the classification picker result. In edit mode it may stay null, and submit
     * then falls back to mBean's goods type.
     */
    private ClassificationBean classificationBean;
    private final static short REQUEST_CODE_GET_CLASSIFICATION = 23;//请求选择商品分类

    /**
     * Rebuilt on every setZip call with the file name of each tile that has a non-empty path.
     */
    private List<String> li;
    /**
     * Holds tile 0 as the list picture and later tiles as detail pictures, with an optional
     * trailing "add" tile. The adapter holds this same list, so edits followed by
     * notifyDataSetChanged redraw the grid.
     */
    private List<GridBean> gridBeans;
    private GridAdapter mAdapter;
    /**
     * Position of the last tapped tile, saved before the chooser opens and read again when the
     * photo result returns.
     */
    private int selectP;//当前点击的hGridView
    private String[] unitArr;
    private String yuding;
    /**
     * One-based index into unitArr. The default of 1 matches the first entry shown in add mode.
     * The menu click stores position + 1, and edit mode reads it back as unitArr[unit - 1]; for
     * example, unit 2 shows unitArr[1].
     */
    private int unitPosition = 1;//标准单位
    /**
     * True once the user picks free entry in the ratio dialog, so addMerchandise reads yuding1ET
     * instead of yudingET. resetView sets it back to false.
     */
    private boolean isInput = false;
    /**
     * Holds the raw shop-price text first. addMerchandise then overwrites it with the price in
     * cents for shop or customized mode.
     */
    private String priceStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the bean extra is read before the base class's onCreate runs, so
        // mBean is already assigned by then.
        setContentView(R.layout.activity_merchandise_adds);
        AndroidBug5497Workaround.assistActivity(this);
        ActAllManage.add(getClass().getName(), this);
        mBean = (GoodsBean) getIntent().getSerializableExtra("bean");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        // In add mode the title reads "add goods" and in edit mode "modify goods", based only on
        // whether a bean was passed in.
        return mBean == null ? "添加商品" : "修改商品";
    }

    @Override
    protected void findView() {
        gridview = (GridView) findViewById(R.id.gridview);
        classificationTV = (EButton) findViewById(R.id.classification);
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
        goodsDescET = (EditText) findViewById(R.id.et_goods_desc);
        shopPriceRD = (RadioButton) findViewById(R.id.radio_shop_price);
        selectionPriceRD = (RadioButton) findViewById(R.id.radio_section_price);
        customizedServiceRD = (RadioButton) findViewById(R.id.radio_customized_service);
        shopNegotiableTB = (ToggleButton) findViewById(R.id.tb_shop_negotiable);
        shopTB = (ToggleButton) findViewById(R.id.tb_shop);
        submitBT = (Button) findViewById(R.id.submit_btn);
        shopNegotiableRL = (RelativeLayout) findViewById(R.id.rl_shop_negotiable);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);

        // In add mode the grid starts with three fixed tiles: a list-picture placeholder, a
        // detail-picture placeholder and an add tile. Their paths are not real files, so setZip's
        // exists check skips them. In edit mode the list stays empty until getData fills it.
        gridBeans = new ArrayList<>();
        if (mBean == null) {
            //下面写死两张
            GridBean gBean = new GridBean();
            gBean.setName("img_1");
            gBean.setPath("path_1");
            gridBeans.add(gBean);

            GridBean gBean1 = new GridBean();
            gBean1.setName("img_2");
            gBean1.setPath("path_2");
            gridBeans.add(gBean1);
            //最后一张特殊处理
            GridBean gBean2 = new GridBean();
            gBean2.setName("add");
            gBean2.setPath("path_3");
            gridBeans.add(gBean2);
        }
    }

    @Override
    protected void initView() {
        // isChange is true only in edit mode; it lets tiles that have no local path load their
        // server URL.
        mAdapter = new GridAdapter(gridBeans, this, mBean == null ? false : true);
        gridview.setAdapter(mAdapter);

        unitArr = getResources().getStringArray(R.array.str_mb_price_standard);//标准商品
        priceStandardMB.setData(unitArr);


        // getData runs asynchronously and fills the description and picture tiles later. Every
        // field below is filled at once from the passed bean.
        if (mBean != null) {
            //修改状态
            getData();

            nameET.setText(mBean.getGoodsname());
            displayAreaET.setText(mBean.getLocation());
            // A price status of "1" means range and "3" means customized; any other value falls
            // into the shop-price branch. Amounts are stored in cents and shown in yuan with two
            // decimals, so 1999 becomes "19.99".
            if (mBean.getPircestatus().equals("1")) {
                selectionPriceRD.setChecked(true);
                showSectionPrice();
                DecimalFormat df = new DecimalFormat("0.00");
                shopMinPriceET.setText(df.format(mBean.getInitialprice() / 100.00));
                shopMaxPriceET.setText(df.format(mBean.getEndprice() / 100.00));
            } else if (mBean.getPircestatus().equals("3")) {
                customizedServiceRD.setChecked(true);
                showCustomizedService();
                // The stored unit is one-based, so it is shifted down by one to index unitArr, and
                // the raw value is kept in unitPosition for resubmission.
                priceStandardMB.setText(unitArr[(mBean.getUnit()-1)]);
                unitPosition = mBean.getUnit();
                DecimalFormat df = new DecimalFormat("0.00");
                priceStandardET.setText(df.format(mBean.getGoodsprice() / 100.00));
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                priceET.setText(df.format(mBean.getGoodsprice() / 100.00));
            }
            // Prepay is shown only when the bean has one, formatted through PriceTool.
            if (!TextUtils.isEmpty(mBean.getPrepay()))
                yudingET.setText(PriceTool.getHumanityPrice(Double.parseDouble(mBean.getPrepay())));
            // Only "1" turns a toggle on. Submit writes "1" for on and "2" for off, so values
            // round-trip.
            if (mBean.getIsdisplay().equals("1"))
                shopTB.setChecked(true);
            else shopTB.setChecked(false);
            if (mBean.getIsbargain().equals("1"))
                shopNegotiableTB.setChecked(true);
            else shopNegotiableTB.setChecked(false);
            storeNumET.setText(String.valueOf(mBean.getStorenum()));
            DecimalFormat df = new DecimalFormat("0.00");
            accountingPriceET.setText(df.format(mBean.getAccountfee() / 100.00));
            classificationTV.setText(mBean.getTypename());
        } else {
            // The add mode default shows the first unit, which matches unitPosition's initial
            // value of 1.
            priceStandardMB.setText(unitArr[0]);
        }
    }

    /**
     * Posts GoodsSelect_v1 with the goods id and shows a HUD until the reply arrives. On code
     * "0000" with a detail object, it appends the list tile, then one tile per main-picture URL,
     * then possibly an add tile, and refreshes the adapter. Any parse or processing exception
     * shows the raw reply text.
     */
    private void getData() {
        Map<String, String> mp = new HashMap<>();
        mp.put("goodsid", mBean.getId());
        final ZProgressHUD dialog = new ZProgressHUD(context);
        dialog.show();
        new PosRequest() {

            @Override
            public void onFinish(String s) {
                dialog.dismiss();
                try {
                    Type type = new TypeToken<ResponseBean<GoodsDetailBean>>() {
                    }.getType();
                    ResponseBean<GoodsDetailBean> rBean = new Gson().fromJson(s, type);
                    if (rBean.getCode().equals("0000")) {
                        if (rBean.getDetailInfo() != null) {
                            GoodsDetailBean goodsDetailBean = rBean.getDetailInfo();
                            goodsDescET.setText(goodsDetailBean.getGoodsdesc());
                            GridBean gridBean;
                            // Without a list picture, a tile named "img_1" is added, so submit's
                            // list-picture check rejects the form until the user picks one.
                            if (!TextUtils.isEmpty(goodsDetailBean.getListpic())) {
                                gridBean = new GridBean();
                                gridBean.setUrl(goodsDetailBean.getListpic());
                                // Remote tiles carry a URL and a name taken from the URL's file
                                // name but no path, so setZip does not re-upload them while submit
                                // still lists their names.
                                gridBean.setName(Utils.getFileName(goodsDetailBean.getListpic()));
                            } else {
                                gridBean = new GridBean();
                                gridBean.setName("img_1");
                                gridBean.setPath("path_3");
                            }
                            gridBeans.add(gridBean);
                            List<String> list = goodsDetailBean.getMainpic();
                            for (int i = 0; i < list.size(); i++) {
                                GridBean gridBean1 = new GridBean();
                                gridBean1.setUrl(list.get(i));
                                gridBean1.setName(Utils.getFileName(list.get(i)));
                                gridBeans.add(gridBean1);
                            }

                            // An add tile appears only while there are fewer than three detail
                            // pictures. For example, 2 URLs give 1 + 2 + 1 = 4 tiles, while 3 URLs
                            // give 4 tiles with no add tile.
                            if (list.size() < 3) {
                                GridBean gridBean1 = new GridBean();
                                gridBean1.setName("add");
                                gridBeans.add(gridBean1);
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EToast.showErrot(context, s);
                }
            }

        }.post("GoodsSel", "GoodsSelect_v1", mp);
    }

    @Override
    protected void setListener() {
        // Keeps the shown unit text and the one-based unitPosition in step.
        priceStandardMB.setOnItemClickListener(new MenuButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                priceStandardMB.setText(unitArr[position]);
                unitPosition = position + 1;
            }

        });


        // The tapped position is stored before the chooser opens, because the photo result comes
        // back later through onActivityResult and is written into gridBeans at selectP.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectP = position;
                toGetPhoto(position);
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.merchandise_add_pic_thumbnail:
                toGetPhoto(R.id.merchandise_add_pic_thumbnail);
                break;
            case R.id.merchandise_add_pic:
                toGetPhoto(R.id.merchandise_add_pic);
                break;
            case R.id.classification:
                Intent intent = new Intent(context, ClassificationListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_GET_CLASSIFICATION);
                break;
            case R.id.radio_shop_price:
                showShopPrice();
                break;
            case R.id.radio_section_price:
                showSectionPrice();
                break;
            case R.id.radio_customized_service:
                showCustomizedService();
                break;
            // Setting the input type to TYPE_NULL keeps the keyboard away, so tapping the prepay
            // field opens the ratio dialog instead. The base price follows the checked mode; range
            // mode uses the maximum price. An empty base shows a toast, and break skips the
            // dialog.
            case R.id.et_amount_advanced:
                yudingET.setInputType(InputType.TYPE_NULL);
                String priceString;
                if (shopPriceRD.isChecked()) {
                    priceString = priceET.getText().toString().trim();
                    if (TextUtils.isEmpty(priceString)) {
                        EToast.show(this, "请先输入商品的价格");
                        break;
                    }

                } else if (selectionPriceRD.isChecked()) {
                    priceString = shopMaxPriceET.getText().toString().trim();
                    if (TextUtils.isEmpty(priceString)) {
                        EToast.show(this, "请先输入商品的区间最高价格");
                        break;
                    }
                } else {
                    priceString = priceStandardET.getText().toString().trim();
                    if (TextUtils.isEmpty(priceString)) {
                        EToast.show(this, "请先输入商品的标准价格");
                        break;
                    }
                }
                // The ratio dialog either fills yudingET with the computed amount or swaps in
                // yuding1ET for free entry.
                getBili(priceString, yudingET, yuding1ET);

                break;
            case R.id.submit_btn:
                addMerchandise();
                break;
        }

    }

    /**
     * Collects every tile with a non-empty path; only files that exist go into the zip, while
     * every such tile's file name goes into li. The zip is written to external storage under the
     * device id, which is the same path addMerchandise uploads as piczip. An IOException is only
     * printed, and submission continues.
     */
    private void setZip() {
        List<File> resFileList = new ArrayList<>();
        li = new ArrayList<>();
        for (GridBean gridBean : gridBeans) {
            if (!TextUtils.isEmpty(gridBean.getPath())) {
                File file = new File(gridBean.getPath());
                if (file.exists()) {
                    resFileList.add(file);
                }
                li.add(Utils.getFileName(gridBean.getPath()));
            }
        }
        try {
            ZipUtils.zipFiles(resFileList, new File(Environment.getExternalStorageDirectory() + "/" + Utils.getDeviceId(context) + ".zip"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every price-mode switch. It returns the prepay to the ratio field and drops any
     * free entry, since a ratio was computed from the previous mode's price.
     */
    private void resetView() {
        yudingET.setVisibility(View.VISIBLE);
        yuding1ET.setVisibility(View.GONE);
        yuding1ET.setText("");
        isInput = false;
    }

    /**
     * 店内价格
     */
    private void showShopPrice() {
        view1.setVisibility(View.VISIBLE);
        shopPriceLL.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        priceRangeLL.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        priceStandardLL.setVisibility(View.GONE);
        resetView();
        // The negotiable toggle is offered for shop price; range mode hides it and submit then
        // always sends isbargain "1".
        shopNegotiableRL.setVisibility(View.VISIBLE);
    }

    /**
     * 价格区间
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
     * 定制价格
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

    /**
     * A successful classification pick updates the label. Every other result goes to the switch,
     * where only the three photo codes reach PhotoTool; a canceled classification result matches
     * no case and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GET_CLASSIFICATION) {
            classificationBean = (ClassificationBean) data.getSerializableExtra("bean");
            if (classificationBean != null)
                classificationTV.setText(classificationBean.getTypename());
        } else {
            switch (requestCode) {
                case CODE_ALBUM_THUMB:
                case CODE_CAMERA_THUMB:
                case CODE_CROP_THUMB:
                    // PhotoTool returns true once a final photo path is available. The tile at
                    // selectP then takes that local path and its file name, which replaces any
                    // placeholder name.
                    if (addPicThumbnailPT != null && addPicThumbnailPT.onActivityResult(requestCode, resultCode, data)) {
                        gridBeans.get(selectP).setPath(addPicThumbnailPT.getPhotoPath());
                        gridBeans.get(selectP).setName(Utils.getFileName(addPicThumbnailPT.getPhotoPath()));
                        // A new add tile is appended only when the filled tile was the last one
                        // and sat at index 2 or lower. In add mode, filling tile 2 appends an add
                        // tile at 3, but filling tile 3 adds nothing, so the grid tops out at four
                        // tiles.
                        if (selectP == gridBeans.size() - 1 && selectP <= 2) {
                            GridBean gridBean = new GridBean();
                            gridBean.setName("add");
                            gridBean.setPath("path_3");
                            gridBeans.add(gridBean);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Builds a two-item chooser whose index (0 for camera, 1 for album) is passed on as which.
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

    private void requestSelect(int type, int which) {
        // A new tool with the same three request codes is made for every pick, replacing the
        // previous one.
        addPicThumbnailPT = new PhotoTool(context, CODE_ALBUM_THUMB, CODE_CAMERA_THUMB, CODE_CROP_THUMB);
        if (which == 0)
            addPicThumbnailPT.getPhotoFromCamera();//相机拍照
        else
            addPicThumbnailPT.getPhotoFromAlbum();//相册选择
    }

    /**
     * Validates in a fixed order: list picture, at least one detail picture, name, the active
     * price mode's fields, stock, classification, accounting amount, then prepay. The first
     * failure shows a toast and stops. Only a fully valid form is zipped and posted.
     */
    private void addMerchandise() {
        String nameStr = nameET.getText().toString().trim();
        priceStr = priceET.getText().toString().trim();
        String minPrice = shopMinPriceET.getText().toString();
        String maxPrice = shopMaxPriceET.getText().toString();
        String priceStandardStr = priceStandardET.getText().toString();
        String accountingPrice = accountingPriceET.getText().toString();
        String storNumStr = storeNumET.getText().toString().trim();
        String displayAreaStr = displayAreaET.getText().toString();
        // Prepay is read from whichever field is in use, following isInput.
        if (isInput) {
            yuding = yuding1ET.getText().toString();
        } else {
            yuding = yudingET.getText().toString();
        }
        // Tile 0 must hold a real list picture. An empty list, as in edit mode before getData
        // returns, or the "img_1" placeholder is rejected.
        if (gridBeans.isEmpty() || gridBeans.get(0).getName().equals("img_1")) {
            EToast.show(context, "列表图不能为空");

        } else {
            boolean isExist = false;
            // Detail pictures are checked from index 1. Add mode needs a tile whose path exists on
            // disk, which the fake placeholder paths never satisfy. Edit mode accepts any tile
            // with a URL or a path.
            for (int i = 1; i < gridBeans.size(); i++) {
                if (mBean == null) {
                    File file = new File(gridBeans.get(i).getPath());
                    if (file.exists()) {
                        isExist = true;
                        break;
                    }
                } else {
                    if (!TextUtils.isEmpty(gridBeans.get(i).getUrl()) || !TextUtils.isEmpty(gridBeans.get(i).getPath())) {
                        isExist = true;
                        break;
                    }
                }
            }


            if (!isExist) {
                EToast.show(context, "至少有一张详情图");
            } else {
                if (TextUtils.isEmpty(nameStr)) {
                    EToast.show(context, "名称不能为空");
                    nameET.requestFocus();
                } else {
                    String pircestatus;
                    if (shopPriceRD.isChecked()) {
                        if (TextUtils.isEmpty(priceStr)) {
                            EToast.show(context, "价格不能为空");
                            priceET.requestFocus();
                            return;
                        } else if (!priceStr.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                            EToast.show(context, "输入的不是数字");
                            return;
                        }
                        // Converts yuan to cents for the server, so "12.5" becomes "1250".
                        priceStr = getRelPic(priceStr);
                        // The price status codes sent are "2" for shop price, "1" for range and
                        // "3" for customized, matching how initView reads them back.
                        pircestatus = "2";
                    } else if (selectionPriceRD.isChecked()) {//区间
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
                        if (!isNumber(minPrice) || !isNumber(maxPrice)) {
                            EToast.show(context, "输入的不是数字");
                            return;
                        }
                        // Compared as numbers, so a minimum of 10 with a maximum of 9.5 is
                        // rejected. Equal values pass.
                        if (Double.parseDouble(maxPrice) < Double.parseDouble(minPrice)) {
                            EToast.show(context, "最高价格不能低于最低价格");
                            shopMaxPriceET.requestFocus();
                            return;
                        }
                        pircestatus = "1";
                    } else {

                        if (TextUtils.isEmpty(priceStandardStr)) {
                            EToast.show(context, "定制价格不能为空");
                            return;
                        }
                        if (!isNumber(priceStandardStr)) {
                            EToast.show(context, "输入的不是数字");
                            return;
                        }
                        // The customized price is also stored in priceStr, so the single
                        // goodsprice parameter carries it.
                        priceStr = getRelPic(priceStandardStr);
                        pircestatus = "3";
                    }
                    if (TextUtils.isEmpty(storNumStr)) {
                        EToast.show(context, "库存不能为空");
                        storeNumET.requestFocus();
                    } else if (Integer.valueOf(storNumStr) > 9999) {
                        EToast.show(context, "最大库存不能超过9999");
                    } else {
                        // A classification is required only when adding; edits fall back to
                        // mBean's stored type.
                        if (mBean == null && classificationBean == null) {
                            EToast.show(context, "请选择分类");

                        } else if (TextUtils.isEmpty(accountingPrice)) {
                            EToast.show(context, "核算金额不能为空!");
                        } else if (!isNumber(accountingPrice) || (!TextUtils.isEmpty(yuding) && !isNumber(yuding))) {
                            EToast.show(context, "输入的不是数字");
                        } else {
                            // The zip is built before the request, so the file that piczip points
                            // to exists when the entity is created.
                            setZip();
                            // Submit is disabled while the upload runs. It is enabled again when
                            // the reply comes, or in onPause.
                            submitBT.setEnabled(false);
                            Map<String, String> params = new HashMap<>();
                            Map<String, String> fileMap = new HashMap<>();
                            params.put("goodsname", nameStr);
                            params.put("location", displayAreaStr);
                            //下面三个设置
                            if (!selectionPriceRD.isChecked()) {
                                params.put("goodsprice", priceStr);
                            }
                            if (pircestatus.equals("3"))
                                params.put("unit", unitPosition + "");
                            if (classificationBean != null)
                                params.put("goodstype", classificationBean.getId());
                            else
                                params.put("goodstype", mBean.getGoodstype());
                            // Joins the names of tiles from index 1 onward, skipping placeholders
                            // and the add tile, with commas. The final substring trims the
                            // trailing comma, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
                            StringBuffer sb = new StringBuffer();
                            for (int i = 1; i < gridBeans.size(); i++) {
                                if ("img_1".equals(gridBeans.get(i).getName())) {
                                    continue;
                                } else if ("img_2".equals(gridBeans.get(i).getName())) {
                                    continue;
                                } else if ("add".equals(gridBeans.get(i).getName())) {
                                    continue;
                                }
                                sb.append(gridBeans.get(i).getName() + ",");
                            }
                            params.put("mainpic", sb.substring(0, sb.length() - 1));
                            params.put("listpic", gridBeans.get(0).getName());
                            // The same device-id zip path that setZip just wrote.
                            fileMap.put("piczip", Environment.getExternalStorageDirectory() + "/" + Utils.getDeviceId(context) + ".zip");

                            params.put("shopid", MyApplication.getMember().getShopid());
                            // Every money field is sent in cents as produced by getRelPic; an
                            // empty prepay is sent as an empty string.
                            params.put("prepay", !TextUtils.isEmpty(yuding) ? getRelPic(yuding) : "");
                            params.put("accountfee", getRelPic(accountingPrice));
                            params.put("storenum", storNumStr);
                            params.put("devicetype", "2");
                            params.put("pircestatus", pircestatus);
                            if (pircestatus.equals("1")) {
                                params.put("initialprice", getRelPic(minPrice));
                                params.put("endprice", getRelPic(maxPrice));
                            }
                            params.put("isdisplay", shopTB.isChecked() ? "1" : "2");
                            // Range mode always sends "1"; the other modes follow the negotiable
                            // toggle.
                            params.put("isbargain", selectionPriceRD.isChecked() ? "1" : shopNegotiableTB.isChecked() ? "1" : "2");

                            String act;
                            // Both modes use the same action. Edit mode is distinguished by the
                            // added goodsid.
                            if (mBean == null) {
                                act = "GoodsAddEdit";
                                params.put("devicetype", "2");
                            } else {
                                act = "GoodsAddEdit";
                                params.put("goodsid", mBean.getId());

                            }
                            params.put("goodsdesc",goodsDescET.getText().toString());
                            // On reply, the dialog is closed, the server message is shown and
                            // submit is re-enabled. Only code "0000" returns RESULT_OK and closes
                            // the screen. A parse failure shows a fixed error toast.
                            PosRequest request = new PosRequest() {
                                @Override
                                public void onFinish(String s) {
                                    if (loadingDialog != null && loadingDialog.isShowing())
                                        loadingDialog.dismiss();
                                    try {
                                        Type type = new TypeToken<ResponseBean<GoodsAddBean>>() {
                                        }.getType();
                                        ResponseBean<GoodsAddBean> rBean = (ResponseBean<GoodsAddBean>) new Gson().fromJson(s, type);

                                        EToast.show(context, rBean.getMessage());
                                        submitBT.setEnabled(true);
                                        if ("0000".equals(rBean.getCode())) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        submitBT.setEnabled(true);
                                        EToast.show(context, "服务器返回错误");
                                    }

                                }
                            };
                            // Reports the number of bytes sent through mHandler as what 1, so the
                            // dialog is updated by the handler's thread rather than by the upload
                            // callback.
                            ProgressListener listener = new ProgressListener() {
                                @Override
                                public void progress(long l) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    msg.obj = l;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // The entity is built before the dialog is shown, so its content
                            // length can become the progress maximum (narrowed to int) before
                            // posting starts.
                            ProgressEntity pre = request.getProgressEntity("Goods", act, params, fileMap, listener);
                            showDialog();
                            loadingDialog.setMax((int) pre.getContentLength());
                            request.post(pre);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses yuan as a float, multiplies by 100 and rounds to whole cents, so "19.99" gives
     * "1999". Callers check the text with isNumber or the regex first, because non-numeric text
     * would throw here.
     */
    private String getRelPic(String opic) {
        float oldPic = Float.valueOf(opic);
        // 元转分，四舍五入避免浮点误差丢失一分
        return String.valueOf(Math.round(oldPic * 100));
    }

    /**
     * Anything that Double.parseDouble accepts counts, including forms such as "1e3"; only a
     * NumberFormatException means false.
     */
    private boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    //将位图转换为字符串
    public String bitmaptoString(Bitmap bitmap) {
        ImageUtil iu = new ImageUtil();
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        return iu.encodeWinthBase64(bytes);
    }

    /**
     * Binds the shared tile list to grid cells. Placeholder names map to fixed drawables, and real
     * pictures are decoded from a local path or loaded from a URL.
     */
    public static class GridAdapter extends BaseAdapter {
        List<GridBean> mData;
        LayoutInflater mInflater;
        private Context context;
        private DisplayImageOptions options;
        private boolean isChange;

        public GridAdapter(List<GridBean> mData, Context context, boolean isChange) {
            this.mData = mData;
            this.context = context;
            this.isChange = isChange;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // RGB_565 uses two bytes per pixel, disk caching is enabled for URL images, and loaded
            // images fade in over 100 ms.
            options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(100, true, true, true)).build();

        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View holder reuse: a new cell is inflated only when there is no recycled view, and
            // its ImageView is cached in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid, parent, false);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image is bound only when the GridView's current child count equals this
            // position; for any other position the view is returned without being bound.
            if (parent.getChildCount() == position) {
                if ("img_1".equals(mData.get(position).getName())) {
                    holder.iv_img.setBackgroundResource(R.drawable.photo_list);
                } else if ("img_2".equals(mData.get(position).getName())) {
                    holder.iv_img.setBackgroundResource(R.drawable.photo_detail);
                } else if ("add".equals(mData.get(position).getName())) {
                    holder.iv_img.setBackgroundResource(R.drawable.photo_add);
                } else {
                    // In edit mode, a tile with no local path shows its server URL. Every other
                    // real tile is decoded from its local file.
                    if (isChange && TextUtils.isEmpty(mData.get(position).getPath())) {
                        ImageLoader.getInstance().displayImage(mData.get(position).getUrl(), holder.iv_img, options);
                    } else {
                        holder.iv_img.setImageBitmap(BitmapFactory.decodeFile(mData.get(position).getPath()));
                    }
                }
            }
            return convertView;
        }

        public static class ViewHolder {
            ImageView iv_img;
        }
    }

    /**
     * Creates the dialog once and reuses it across submits. Progress resets to zero only when the
     * dialog is newly shown.
     */
    private void showDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(context);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setProgress(0L);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_NUMBER_PROGRESSBAR_FLASH:
                    if (loadingDialog != null) {
                        // The listener boxes the byte count as a Long, so this cast matches what
                        // it sends.
                        long progress = (Long) msg.obj;
                        loadingDialog.setProgress(progress);
                        // The dialog dismisses itself once the upload reports the full body
                        // length. The request's onFinish also closes it.
                        if (progress >= loadingDialog.getMax()) {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Offers ten choices. Items 0 to 8 set the target to 10% through 90% of the price, rounded to
     * two decimals by adding half a cent and truncating. For example, 19.99 at 30% gives 599.7 +
     * 0.5 = 600.2, truncated to 600, shown as "6.0". Item 9 switches to free entry.
     */
    public void getBili(final String prices, final EditText edit, final EditText edit1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择比例");
        String[] cities = {"10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "输入"};
        builder.setItems(cities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which == 0){
                    double a = (int) (Double.parseDouble(prices) * 0.1 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                }else if(which == 1){
                    double a = (int) (Double.parseDouble(prices) * 0.2 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                }else if(which == 2){
                    double a = (int) (Double.parseDouble(prices) * 0.3 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                }else if(which == 3){
                    double a = (int) (Double.parseDouble(prices) * 0.4 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                }else if(which == 4){
                    double a = (int) (Double.parseDouble(prices) * 0.5 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                }else if(which == 5){
                    double a = (int) (Double.parseDouble(prices) * 0.6 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                }else if(which == 6){
                    double a = (int) (Double.parseDouble(prices) * 0.7 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                }else if(which == 7){
                    double a = (int) (Double.parseDouble(prices) * 0.8 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                }else if(which == 8){
                    double a = (int) (Double.parseDouble(prices) * 0.9 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                }else if(which == 9){
                    // The flag is set before the swap so addMerchandise reads the free-entry
                    // field; resetView clears it again on the next price-mode change.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Starting the page here pairs with onPageEnd in onPause, using the same page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause whether or not an upload is still in progress.
        submitBT.setEnabled(true);
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
