/*
 * Screen for adding a goods item, or for editing one when a GoodsBean arrives in the intent extra
 * "bean". In edit mode it fills the form from that bean and fetches the item's pictures from the
 * server. The picture grid keeps the list picture at position 0 and detail pictures after it, with
 * placeholder entries marking empty tiles; tapping a tile opens a camera-or-album chooser, and the
 * returned photo path is written into that tile. On submit, addMerchandise validates the form for
 * the chosen pricing mode, zips the local picture files, converts yuan amounts to cents and posts
 * the fields and the zip, with upload progress driving a LoadingDialog through mHandler. A "0000"
 * response code closes the screen with RESULT_OK.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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
import xyz.belnenix.cloudpos.util.ZipUtils;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.network.ProgressEntity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ImageUtil;
import xyz.belnenix.cloudposlib.util.Log;
import xyz.belnenix.cloudposlib.util.PhotoTool;
import xyz.belnenix.cloudposlib.views.EButton;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.LoadingDialog;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.view.MenuButton;

/**
 * 添加商品
 */
public class MerchandiseModifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Goods passed in the "bean" extra; null means add mode, otherwise edit mode, and it then
     * supplies the goods id, type and initial form values.
     */
    private GoodsBean mBean;
    /**
     * Detail returned by the GoodsSel request in edit mode.
     */
    private GoodsDetailBean mData;
    private ImageLoader imageLoader;

    /**
     * Message.what used by the upload progress listener to reach mHandler.
     */
    private static final short UI_NUMBER_PROGRESSBAR_FLASH = 1;
    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private final String mPageName = "Y_ADD_PROCUCT_VIEW";

    private EditText nameET;
    private EditText priceET;
    private EditText storeNumET;
    private EButton classificationTV;
    private EditText yudingET, yuding1ET;
    private EditText accountingPriceET, displayAreaET, et_yuding2;
    private LinearLayout priceStandardLL;
    private LinearLayout priceRangeLL;
    private LinearLayout shopPriceLL;
    private EditText shopMinPriceET, shopMaxPriceET, priceStandardET;
    private ToggleButton shopTB, shopNegotiableTB;
    private RadioButton shopPriceRD, selectionPriceRD, customizedServiceRD;
    /**
     * After validation in shop-price or customized mode this holds the price in cents, as produced
     * by getRelPic.
     */
    private String priceStr;
    private RelativeLayout shopNegotiableRL;
    private View view1, view2, view3;
    private MenuButton priceStandardMB;

    private GridAdapter mAdapter;
    private GridView gridview;
    private LinearLayout LL_yuding, ll_yuding1;
    /**
     * Tile model shared with GridAdapter. Index 0 is the list picture and later entries are detail
     * pictures; the names "img_1", "img_2", "add" and "aa" choose how a tile is drawn, and the
     * paths "path_1", "path_2" and "path_3" mark tiles that hold no picture.
     */
    private List<GridBean> gridBeans;
    /**
     * Index of the grid tile the next returned photo is written into; set when a tile is clicked.
     */
    private int selectP;
    /**
     * Unit labels loaded from R.array.str_mb_price_standard; a 1-based unit value n maps to
     * unitArr[n - 1].
     */
    private String[]unitArr;

    /**
     * The THUMB codes are the ones requestSelect gives its PhotoTool, so photo results come back
     * to onActivityResult under them and reach setPicByPath.
     */
    private static final short CODE_ALBUM = 0x11, CODE_ALBUM_THUMB = 0x14;
    private static final short CODE_CAMERA = 0x12, CODE_CAMERA_THUMB = 0x15;
    private static final short CODE_CROP = 0x13, CODE_CROP_THUMB = 0x16;
    private ImageButton addPicIB, addPicThumbnailIB;
    private PhotoTool addPicThumbnailPT;
    /**
     * Kept apart from the photo codes so onActivityResult can tell a classification result from a
     * photo result.
     */
    private static final short REQUEST_CODE_GET_CLASSIFICATION = 0x17;
    private ClassificationBean classificationBean;
    /**
     * 1-based unit index sent as "unit" in customized mode; starts at 1 to match unitArr[0], which
     * is shown by default in add mode.
     */
    private int unitPosition = 1;
    private LoadingDialog loadingDialog;
    private String yuding;
    /**
     * True once the free-entry option was picked in getBili, so addMerchandise reads yuding1ET
     * instead of yudingET; resetView sets it back to false.
     */
    private boolean isInput = false;
    private DisplayImageOptions options;
    /**
     * File names of the grid entries in grid order, rebuilt by setZip and read by addMerchandise
     * for listpic and mainpic.
     */
    private List<String> li;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pan mode keeps the layout size when the keyboard opens instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_merchandise_adds);
        ActAllManage.add(getClass().getName(), this);
        // mBean is assigned before super.onCreate, so it is already set if the base class calls
        // setTitle, findView or initView during that call.
        mBean = (GoodsBean) getIntent().getSerializableExtra("bean");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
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
        shopPriceRD = (RadioButton) findViewById(R.id.radio_shop_price);
        selectionPriceRD = (RadioButton) findViewById(R.id.radio_section_price);
        customizedServiceRD = (RadioButton) findViewById(R.id.radio_customized_service);
        shopNegotiableTB = (ToggleButton) findViewById(R.id.tb_shop_negotiable);
        shopTB = (ToggleButton) findViewById(R.id.tb_shop);
        shopNegotiableRL = (RelativeLayout) findViewById(R.id.rl_shop_negotiable);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);

        // Seed the grid with three placeholder tiles: list picture, detail picture and an add
        // tile. Their names select the placeholder drawables in GridAdapter, and their paths are
        // what addMerchandise treats as empty.
        gridBeans = new ArrayList<GridBean>();
        GridBean gBean = new GridBean();
        gBean.setName("img_1");
        gBean.setPath("path_1");
        gridBeans.add(gBean);
        GridBean gBean1 = new GridBean();
        gBean1.setName("img_2");
        gBean1.setPath("path_2");
        gridBeans.add(gBean1);
        GridBean gBean2 = new GridBean();
        gBean2.setName("add");
        gBean2.setPath("path_3");
        gridBeans.add(gBean2);
    }

    @Override
    protected void initView() {
        mAdapter = new GridAdapter(gridBeans, this);
        gridview.setAdapter(mAdapter);
        unitArr = getResources().getStringArray(R.array.str_mb_price_standard);

        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100, true, true, true))
                .build();
        imageLoader = ImageLoader.getInstance();

        priceStandardMB.setData(unitArr);
        if (mBean != null) {

            getData();

            nameET.setText(mBean.getGoodsname());
            displayAreaET.setText(mBean.getLocation());
            // Server prices are in cents and are shown as yuan with two decimals, e.g. 1250
            // becomes "12.50". pircestatus "1" selects the range form, "3" the customized form,
            // and any other value fills the single shop price.
            if (mBean.getPircestatus().equals("1")) {
                selectionPriceRD.setChecked(true);
                showSectionPrice();
                shopMinPriceET.setText(new DecimalFormat("0.00").format(mBean.getInitialprice() / 100.00));
                shopMaxPriceET.setText(new DecimalFormat("0.00").format(mBean.getEndprice() / 100.00));
            } else if (mBean.getPircestatus().equals("3")) {
                customizedServiceRD.setChecked(true);
                showCustomizedService();
                // unit is 1-based, so a stored unit of 2 shows unitArr[1].
                priceStandardMB.setText(unitArr[mBean.getUnit() - 1]);
                priceStandardET.setText(new DecimalFormat("0.00").format(mBean.getGoodsprice() / 100.00));
            } else {
                priceET.setText(new DecimalFormat("0.00").format(mBean.getGoodsprice() / 100.00));
            }


            if (!TextUtils.isEmpty(mBean.getPrepay())) {
                yudingET.setText(PriceTool.getHumanityPrice(Double.parseDouble(mBean.getPrepay())));
            }

            // Only "1" turns a toggle on; any other value leaves it off.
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
            accountingPriceET.setText(new DecimalFormat("0.00").format(mBean.getAccountfee() / 100.00));
            classificationTV.setText(mBean.getTypename());
        } else {
            // Add mode starts on the first unit, which agrees with the default unitPosition of 1.
            priceStandardMB.setText(unitArr[0]);
        }
    }

    /**
     * Fetches the goods detail by id and fills the picture tiles from it; the progress HUD is
     * dismissed first thing in onFinish, before parsing.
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
                    // Integer.valueOf reads both "0" and "0000" as 0. A code that is not a number
                    // throws, and the catch then shows the raw response text.
                    if (Integer.valueOf(rBean.getCode()) == 0) {
                        mData = rBean.getDetailInfo();
                        // The name "aa" tells GridAdapter to load this tile's path through
                        // ImageLoader as a remote image.
                        gridBeans.get(0).setName("aa");
                        gridBeans.get(0).setPath(rBean.getDetailInfo().getListpic());
                        List<String> list = rBean.getDetailInfo().getMainpic();
                        for (int i = 0; i < list.size(); i++) {
                            // Starting from three tiles, three main pictures fill tiles 1 and 2,
                            // then at i = 2 the size equals i + 1, so a fourth tile is appended
                            // for the last one; the add tile at index 2 is overwritten in the
                            // process.
                            if (i + 1 == gridBeans.size()) gridBeans.add(new GridBean());
                            gridBeans.get(i + 1).setName("aa");
                            gridBeans.get(i + 1).setPath(list.get(i));
                        }
                        // Lets the grid redraw with the new names and paths.
                        mAdapter.notifyDataSetChanged();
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

        // The menu reports a 0-based position; unitPosition stores it 1-based for the "unit"
        // parameter.
        priceStandardMB.setOnItemClickListener(new MenuButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                priceStandardMB.setText(unitArr[position]);
                unitPosition = position+1;
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Remembered so setPicByPath knows which tile receives the photo when the result
                // returns.
                selectP = position;
                toGetPhoto(position);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merchandise_add_pic_thumbnail:
                // 选择图片
                toGetPhoto(R.id.merchandise_add_pic_thumbnail);
                break;
            case R.id.merchandise_add_pic:
                // 选择图片
                toGetPhoto(R.id.merchandise_add_pic);
                break;
            case R.id.classification:
                // 选择分类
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
            case R.id.et_amount_advanced:
                // TYPE_NULL keeps the soft keyboard from typing into this field, so a tap only
                // opens the ratio dialog.
                yudingET.setInputType(InputType.TYPE_NULL);
                String priceString;
                // The base amount for the ratio depends on the pricing mode: shop price, the range
                // maximum, or the standard price. If it is empty a toast is shown and break leaves
                // the switch without opening the dialog.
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
                getBili(priceString, yudingET, yuding1ET);
                break;
            case R.id.submit_btn:
                // 添加商品
                addMerchandise();
                break;
            default:
                break;
        }
    }


    /**
     * Builds li with one file name per grid entry and zips the grid paths that exist as files into
     * "ceshi.zip" on external storage, the same path later sent as "piczip". An IOException is
     * only printed.
     */
    private void setZip() {

        List<File> resFileList = new ArrayList<File>();
        li = new ArrayList<String>();
        for (GridBean gridBean : gridBeans) {
            File file = new File(gridBean.getPath());
            // Placeholder paths and remote URLs are not files, so only locally picked photos go
            // into the zip.
            if (file.exists()) {
                resFileList.add(file);
            }
            // Keeps the part after the last slash, e.g. "/dir/a.jpg" gives "a.jpg"; a placeholder
            // like "path_3" has no slash and stays unchanged, which lets addMerchandise filter it
            // out by name.
            li.add(gridBean.getPath().substring(gridBean.getPath().lastIndexOf("/") + 1));
        }
        try {
            ZipUtils.zipFiles(resFileList, new File(Environment.getExternalStorageDirectory() + File.separator + "ceshi.zip"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the down-payment input back to the ratio field and drops any free-entry state; each
     * price mode switch calls it.
     */
    private void resetView() {
        yudingET.setVisibility(View.VISIBLE);
        yuding1ET.setVisibility(View.GONE);
        yuding1ET.setText("");
        isInput = false;
    }

    /**
     * The three show methods each make exactly one price section and its divider visible. The
     * negotiable row is hidden only in range mode, where addMerchandise sends isbargain "1"
     * regardless of the toggle.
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
        // A classification result is handled first; any other request code is treated as a photo
        // result.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_GET_CLASSIFICATION) {
            classificationBean = (ClassificationBean) data.getSerializableExtra("bean");
            // A result without a bean leaves the current classification unchanged.
            if (classificationBean == null) return;
            classificationTV.setText(classificationBean.getTypename());
        } else
            switch (requestCode) {
                case CODE_ALBUM:
                case CODE_CAMERA:
                case CODE_CROP:
                    if (addPicPT != null && addPicPT.onActivityResult(requestCode, resultCode, data)) {
                        setPicByPath(requestCode);
                    }
                    break;
                case CODE_CAMERA_THUMB:
                case CODE_ALBUM_THUMB:
                case CODE_CROP_THUMB:
                    // Only when the PhotoTool reports true is a photo path taken from it into the
                    // grid.
                    if (addPicThumbnailPT != null && addPicThumbnailPT.onActivityResult(requestCode, resultCode, data)) {
                        setPicByPath(requestCode);
                    }
                    break;
            }
    }

    /**
     * 获取图片
     */
    private PhotoTool addPicPT;

    /**
     * Shows a two-item chooser; item 0 means camera and item 1 album, and the index is passed on
     * to requestSelect.
     */
    private void toGetPhoto(final int type) {
        String[] items = new String[]{"相机拍照", "相册选择"};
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
        // A new PhotoTool is made for every pick with the THUMB request codes, so its result is
        // routed through the THUMB branch of onActivityResult.
        addPicThumbnailPT = new PhotoTool(context, CODE_ALBUM_THUMB, CODE_CAMERA_THUMB, CODE_CROP_THUMB);
        if (which == 0) {
            addPicThumbnailPT.getPhotoFromCamera();
        } else {
            addPicThumbnailPT.getPhotoFromAlbum();
        }
    }

    /**
     * 根据图片路径更新选中的网格项
     */
    private void setPicByPath(int requestCode) {
        switch (requestCode) {
            case CODE_ALBUM_THUMB:
            case CODE_CAMERA_THUMB:
            case CODE_CROP_THUMB:
                // The photo path is stored as both path and name; since the name is none of the
                // special names, GridAdapter decodes the tile from the file.
                gridBeans.get(selectP).setPath(addPicThumbnailPT.getPhotoPath());
                gridBeans.get(selectP).setName(addPicThumbnailPT.getPhotoPath());
                Log.e("aaaaaaaaa", selectP + "===" + addPicThumbnailPT.getPhotoPath());
                // Filling the last tile appends a fresh add tile only while its index is 2 or
                // less: picking into index 2 of three tiles appends index 3, but filling index 3
                // appends nothing, so picks alone stop the grid at four tiles.
                if (selectP == gridBeans.size() - 1 && selectP <= 2) {
                    GridBean gridBean = new GridBean();
                    gridBean.setName("add");
                    gridBean.setPath("path_3");
                    gridBeans.add(gridBean);
                }
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 添加商品接口
     */

    private void addMerchandise() {
        // Checks run in a fixed order, each failure showing a toast and returning before anything
        // is zipped or sent: pictures, name, price for the chosen mode, stock, classification (add
        // mode only), then the accounting amount.
        String nameStr = nameET.getText().toString().trim();
        priceStr = priceET.getText().toString().trim();
        String minPrice = shopMinPriceET.getText().toString();
        String maxPrice = shopMaxPriceET.getText().toString();
        String priceStandardStr = priceStandardET.getText().toString();
        String accountingPrice = accountingPriceET.getText().toString();
        String storNumStr = storeNumET.getText().toString().trim();
        String displayAreaStr = displayAreaET.getText().toString();

        // After the free-entry option the amount lives in yuding1ET; otherwise it is the ratio
        // result in yudingET.
        if (isInput) {
            yuding = yuding1ET.getText().toString();
        } else {
            yuding = yudingET.getText().toString();
        }


        String pircestatus; // 定价

        // Tile 0 must hold a real picture: a null path or the seed "path_1" counts as no list
        // picture.
        if (gridBeans.get(0).getPath() == null || "path_1".equals(gridBeans.get(0).getPath())) {
            EToast.show(context, "列表图不能为空");
            return;
        }
        boolean hasDetailPic = false;
        // At least one tile after index 0 must hold a path that is not a placeholder; remote URLs
        // loaded by getData count as detail pictures.
        for (int i = 1; i < gridBeans.size(); i++) {
            String p = gridBeans.get(i).getPath();
            if (p != null && !"path_1".equals(p) && !"path_2".equals(p) && !"path_3".equals(p)) {
                hasDetailPic = true;
            }
        }
        if (!hasDetailPic) {
            EToast.show(context, "至少有一张详情图");
            return;
        }

        if (TextUtils.isEmpty(nameStr)) {
            EToast.show(context, "名称不能为空");
            nameET.requestFocus();
            return;
        }
        if (shopPriceRD.isChecked()) {
            if (TextUtils.isEmpty(priceStr)) {
                EToast.show(context, "价格不能为空");
                priceET.requestFocus();
                return;
            }
            // Accepts an optional sign followed by digits with an optional fraction, or a fraction
            // alone, e.g. "12", "12.50" or ".5".
            if (!priceStr.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                EToast.show(context, "输入的不是数字");
                return;
            }
            // Converted to cents, e.g. "12.50" becomes "1250".
            priceStr = getRelPic(priceStr);
            pircestatus = "2";
        } else if (selectionPriceRD.isChecked()) {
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

            // Both bounds are compared as doubles; Double.parseDouble throws NumberFormatException
            // on text it cannot parse.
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
            priceStr = getRelPic(priceStandardStr);
            pircestatus = "3";
        }


        if (TextUtils.isEmpty(storNumStr)) {
            EToast.show(context, "库存不能为空");
            storeNumET.requestFocus();
            return;
        }
        // Stock above 9999 is rejected; text that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        if (Integer.valueOf(storNumStr) > 9999) {
            EToast.show(context, "最大库存不能超过9999");
            return;
        }

        // In edit mode a missing new classification is allowed, because the goods type then comes
        // from mBean.
        if (mBean == null && classificationBean == null) {
            EToast.show(context, "请选择分类");
            return;
        }

        if (TextUtils.isEmpty(accountingPrice)) {
            EToast.show(context, "核算金额不能为空!");
            return;
        }

        // setZip must run before mainpic and listpic are built, since it fills li.
        setZip();
        Map<String, String> params = new HashMap<>();
        Map<String, String> fileMap = new HashMap<>();
        //自定义参数
        params.put("goodsname", nameStr);
        params.put("location", displayAreaStr);
        // Range mode sends no goodsprice; it sends initialprice and endprice below instead.
        if (!selectionPriceRD.isChecked()) {
            params.put("goodsprice", priceStr);
        }
        // Only the customized mode carries a unit.
        if(pircestatus.equals("3")){
            params.put("unit", unitPosition + "");
        }

        if (classificationBean != null) {
            params.put("goodstype", classificationBean.getId());
        } else {
            params.put("goodstype", mBean.getGoodstype());
        }


        // Joins the names from index 1 on, skipping placeholders, and drops the trailing comma: li
        // = ["a.jpg", "b.jpg", "c.jpg", "path_3"] gives mainpic "b.jpg,c.jpg" and listpic "a.jpg".
        String str = "";
        for (int i = 1; i < li.size(); i++) {
            if ("path_1".equals(li.get(i)) || "path_2".equals(li.get(i)) || "path_3".equals(li.get(i))) {

            } else {
                str = str + li.get(i) + ",";
                Log.e("str",str);
            }
        }
        // 去掉末尾的逗号
        params.put("mainpic", str.isEmpty() ? "" : str.substring(0, str.length() - 1));
        params.put("listpic", li.get(0));
        fileMap.put("piczip", Environment.getExternalStorageDirectory() + File.separator + "ceshi.zip");
        params.put("shopid", MyApplication.getMember().getShopid());
        // The down payment is optional; when present it is sent in cents like the other amounts.
        params.put("prepay", TextUtils.isEmpty(yuding) ? "" : getRelPic(yuding));
        params.put("accountfee", getRelPic(accountingPrice));
        params.put("storenum", storNumStr);
        params.put("devicetype", "2");
        params.put("pircestatus", pircestatus);
        if (pircestatus.equals("1")) {
            params.put("initialprice", getRelPic(minPrice));
            params.put("endprice", getRelPic(maxPrice));
        }
        // Toggles map to "1" for on and "2" for off; range mode always sends isbargain "1".
        params.put("isdisplay", shopTB.isChecked() ? "1" : "2");
        params.put("isbargain", selectionPriceRD.isChecked() ? "1" : shopNegotiableTB.isChecked() ? "1" : "2");

        String act;
        // Both modes use the same action; edit mode differs only by adding goodsid, and devicetype
        // is already in params.
        if (mBean == null) {
            act = "GoodsAddEdit";
            params.put("devicetype", "2");
        } else {
            act = "GoodsAddEdit";
            params.put("goodsid", mBean.getId());
        }

        PosRequest request = new PosRequest() {
            @Override
            public void onFinish(String s) {
                try {
                    Type type = new TypeToken<ResponseBean<GoodsAddBean>>() {
                    }.getType();
                    ResponseBean<GoodsAddBean> rBean = new Gson().fromJson(s, type);
                    Log.e("ccccccccc",rBean.getMessage());
                    EToast.show(context, rBean.getMessage());
                    // Success is the string "0000"; the server message is shown in every parsed
                    // case.
                    if ("0000".equals(rBean.getCode())) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EToast.show(context, "服务器返回错误");
                }
            }
        };

        // Progress values are passed through mHandler so the LoadingDialog is updated inside
        // handleMessage.
        ProgressListener listener = new ProgressListener() {
            @Override
            public void progress(long l) {
                Message msg = Message.obtain();
                msg.what = UI_NUMBER_PROGRESSBAR_FLASH;
                msg.obj = l;
                mHandler.sendMessage(msg);
            }
        };

        final ProgressEntity pre = request.getProgressEntity("Goods", act, params, fileMap, listener);
        showDialog();
        // showDialog runs first so loadingDialog exists; its maximum is the upload's content
        // length cast to int, which the handler compares against to dismiss it.
        loadingDialog.setMax((int) pre.getContentLength());
        request.post(pre);
    }

    private String getRelPic(String opic) {
        // Converts a yuan string to whole cents, rounded: "5.5" becomes "550" and "2.1" becomes
        // "210". A non-numeric string makes Float.valueOf throw NumberFormatException.
        float oldPic = Float.valueOf(opic);
        return String.valueOf(Math.round(oldPic * 100));
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory, then Base64-encodes the bytes with
     * ImageUtil.
     */
    public String bitmaptoString(Bitmap bitmap) {
        ImageUtil iu = new ImageUtil();
        // 将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        string = iu.encodeWinthBase64(bytes);
        return string;
    }

    /**
     * Applies each progress value to the dialog and dismisses it once progress reaches the maximum
     * set before the upload.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_NUMBER_PROGRESSBAR_FLASH:
                    if (loadingDialog != null) {
                        long progress = (Long) msg.obj;
                        loadingDialog.setProgress(progress);
                        if (progress >= loadingDialog.getMax() && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Creates the dialog on first use and resets its progress to 0 only when it is not already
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
     * Offers ratios of 10% to 90% of the given yuan amount for the down payment, plus a free-entry
     * option. A ratio writes the rounded amount into edit; the last item switches to edit1
     * instead.
     */
    public void getBili(final String prices, final EditText edit, final EditText edit1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择比例");
        final String[] cities = {"10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "输入"};
        builder.setItems(cities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Multiplies, scales to cents, adds 0.5 and truncates, rounding to two
                    // decimals: 99.99 at 30% is 29.997, then 2999.7 + 0.5 = 3000.2, truncated to
                    // 3000, giving 30.0, which String.valueOf shows as "30.0".
                    double a = (int) (Double.parseDouble(prices) * 0.1 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));
                } else if (which == 1) {
                    double a = (int) (Double.parseDouble(prices) * 0.2 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));

                } else if (which == 2) {
                    double a = (int) (Double.parseDouble(prices) * 0.3 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));

                } else if (which == 3) {
                    double a = (int) (Double.parseDouble(prices) * 0.4 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));

                } else if (which == 4) {
                    double a = (int) (Double.parseDouble(prices) * 0.5 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));

                } else if (which == 5) {
                    double a = (int) (Double.parseDouble(prices) * 0.6 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));

                } else if (which == 6) {
                    double a = (int) (Double.parseDouble(prices) * 0.7 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));

                } else if (which == 7) {
                    double a = (int) (Double.parseDouble(prices) * 0.8 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));

                } else if (which == 8) {
                    double a = (int) (Double.parseDouble(prices) * 0.9 * 100 + 0.5) / 100.0;
                    edit.setText(String.valueOf(a));

                } else if (which == 9) {
                    // Free entry hides and clears the ratio field and focuses edit1; isInput tells
                    // addMerchandise to read edit1.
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
        // Page start and resume are paired with page end and pause in onPause under the same page
        // name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Draws each GridBean as one image tile; it holds the same list object the activity edits, so
     * notifyDataSetChanged picks up changes made there.
     */
    public static class GridAdapter extends BaseAdapter {
        List<GridBean> mData;
        private Context context;
        LayoutInflater mInflater;

        public GridAdapter(List<GridBean> data, Context context) {
            mData = data;
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new view is inflated only when none is recycled; its ImageView is cached in the
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid, parent, false);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The name chooses the drawing: placeholder drawables for "img_1", "img_2" and "add",
            // ImageLoader for "aa", and any other name decodes the path as a local file.
            if ("img_1".equals(mData.get(position).getName())) {
                holder.iv_img.setBackgroundResource(R.drawable.photo_list);
            } else if ("img_2".equals(mData.get(position).getName())) {
                holder.iv_img.setBackgroundResource(R.drawable.photo_detail);
            } else if ("add".equals(mData.get(position).getName())) {
                // The image bitmap is cleared first because a recycled view may still show an
                // earlier photo over the background.
                holder.iv_img.setImageBitmap(null);
                holder.iv_img.setBackgroundResource(R.drawable.photo_add);
            }else if ("aa".equals(mData.get(position).getName())) {
                ImageLoader.getInstance().displayImage(mData.get(position).getPath(), holder.iv_img);
            } else {
                // BitmapFactory.decodeFile returns null when the file cannot be decoded, which
                // leaves the tile without an image.
                holder.iv_img.setImageBitmap(BitmapFactory.decodeFile(mData.get(position).getPath()));
            }
            Log.e("eeeeeeee",mData.get(position).getName());
            Log.e("eeeeeeee",mData.get(0).getPath());

            return convertView;
        }

        public static class ViewHolder {

            ImageView iv_img;
        }

    }
}
