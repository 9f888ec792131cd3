/*
 * Drives the POS app's home screen, which shows the shop name, a greeting chosen by time of day, a
 * title image taken from the shop record and a grid of menu entries that open other screens. On
 * creation it asks the server for the pending-message count and the shop record. On every resume
 * it asks for a background image list. Menu entries that need a shop pass through haveShop, which
 * sends members without a shop id to the service request screen instead. Results come back through
 * onActivityResult: a returned shop-info screen triggers a shop reload, and a payment result has
 * its transaction fields posted to the server. Server replies arrive in PosRequest.onFinish
 * callbacks, are parsed with Gson into ResponseBean, and count as successful only when the code is
 * "0000".
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.ShopBean;
import xyz.belnenix.cloudpos.pub.fragments.GoodsListFragment;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.BadgeView;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;
import xyz.belnenix.fwlib.log.LogUtil;

/**
 * Acts as its own click listener. The request codes below tell its results apart in
 * onActivityResult.
 */
public class IndexActivity2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in findView. The handler's badge anchors to it, so the handler only works once
	 * findView has run.
	 */
	private ImageButton leftButton;
	/** 提前消息 **/
	private static final short REQUEST_CODE_MSG_ACTIVITY = 17;

	/** 登陆-Activity */
	private static final short REQUEST_CODE_LOGIN_ACTIVITY = 18;

    private static final int REQ_PAY = 290;

    /**
     * Built once in onCreate and shared by getShopInfo and setBg for every image they load.
     */
    DisplayImageOptions optionsThumbNail;

    public static final int REQ_SHOP_INFO_CODE = 19;
	/** 是否播放声提示 */
	private boolean isPlaySound = false;
    /**
     * Stays null until getShopInfo gets a successful reply. Until then the shop-info screen is
     * given a null extra.
     */
    private ShopBean shopBean;
    private ImageView iv_title;
    private TextView tv_shopname;

    /** 在通知按钮上显示角标 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Builds a new badge on the notice button for each message, always showing the fixed
            // text "5". The top margin is 10dp converted to pixels.
            BadgeView badge = new BadgeView(context, leftButton);
            badge.setText("5");
            badge.setTextSize(14);
            badge.setBadgeMargin(0, xyz.belnenix.cloudposlib.util.Math.dip2px(context, 10.0F));
            badge.setBadgePosition(4);
            badge.show();
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_indexs);
		super.onCreate(savedInstanceState);

        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888. IN_SAMPLE_INT
        // downsamples by a whole-number factor. Loaded images are also cached on disk.
        optionsThumbNail = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                            .cacheOnDisk(true)
                            // 设置下载的图片是否缓存在SD卡中
            .build();

		// Both requests post the member's shop id. Their replies set the order badge and the title
		// image.
		initLogin();
		getPrenews();

        getShopInfo();
	}

	@Override
	protected String setTitle() {
		return "首页";
	}

	@Override
	protected void findView() {
        //商城名
        tv_shopname = (TextView) findViewById(R.id.tv_shopname);
        tv_shopname.setText(MyApplication.getMember().getShopname());
        TextView welcomeTV = (TextView) findViewById(R.id.tv_welcome);
        welcomeTV.setText(getWelcome());

		// An empty member id counts as not logged in: the login screen is opened with from=1 and
		// this screen is finished. There is no return here, so the remaining views are still set
		// up.
		if (TextUtils.isEmpty(BaseApplication.getMember().getId())) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
            finish();
		}

        //设置顶部背景
        iv_title = (ImageView) findViewById(R.id.iv_title);
        // Tapping the title image opens the shop info screen through onClick.
        iv_title.setOnClickListener(this);

        leftButton = (ImageButton) findViewById(R.id.left_button);
        leftButton.setImageResource(R.drawable.icon_btn_notice);
        ImageButton rightButton = (ImageButton) findViewById(R.id.right_button);
        rightButton.setImageResource(R.drawable.icon_btn_setting);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_button:
				Intent intent1 = new Intent(this, SettingActivity.class);
				startActivity(intent1);
				break;
			case R.id.iv_title:
                // Every branch that calls haveShop opens its screen only when the member has a
                // shop id.
                if (haveShop()) {
                    intent1 = new Intent(this, ShopInfoActivity.class);
                    intent1.putExtra("shopBean", shopBean);
                    // A RESULT_OK return under this code makes onActivityResult reload the shop
                    // record.
                    startActivityForResult(intent1, REQ_SHOP_INFO_CODE);
                }
                break;
			case R.id.menu_1://商品管理
                if (haveShop()) {
                    intent1 = new Intent(this, GeneralSubActivity.class);
                    // Passes the screen title, the fragment class name and an origin tag as
                    // extras.
                    intent1.putExtra("key_title", getString(R.string.str_merchandise_name));
                    intent1.putExtra("key_class", GoodsListFragment.class.getName());
                    intent1.putExtra("key_from", "goodslist");
                    startActivity(intent1);
                }
				break;
			case R.id.menu_2://POS機
                intent1 = new Intent(this, MyPosActivity.class);
                startActivity(intent1);
				break;
			case R.id.menu_3://數據統計
                if (haveShop()) {
                    intent1 = new Intent(this, ManagerIndexActivity.class);
                    startActivity(intent1);
                }
				break;
			case R.id.menu_4://客戶訂單
                if (haveShop()) {
                    intent1 = new Intent(this, OrderTrueActivity.class);
                    // Always passes false, whatever the isPlaySound field holds.
                    intent1.putExtra("isPlaySound", false);
                    startActivity(intent1);
                }
				break;
			case R.id.menu_5://收款群組
                intent1 = new Intent(this, PosGroupListActivity.class);
                startActivity(intent1);
				break;
			case R.id.menu_6://升級叫後
                if (haveShop()) {
                    intent1 = new Intent(this, ServiceRequestActivity.class);
                    startActivity(intent1);
                }
				break;
			case R.id.bt_jingying:
				EToast.show(this,"敬请期待");
				break;
			case R.id.bt_hongbao:
				EToast.show(this,"敬请期待");
				break;
			case R.id.bt_gg:
                // getLaunchIntentForPackage returns null when that package is not installed or has
                // no launcher activity. In that case the user gets a toast instead.
                Intent intent2 = getPackageManager().getLaunchIntentForPackage("com.xkdx.caipiao");
                if(intent2!=null){
                    startActivity(intent2);
                }else{
                    EToast.show(this,"手机没有该应用，请先安装~");
                }
				break;
		}
	}

    /**
     * Returns true when the member has a shop id. On a null or empty id it shows a toast, opens
     * ServiceRequestActivity and returns false, so the caller skips its own screen.
     */
    private boolean haveShop() {
        if (TextUtils.isEmpty(BaseApplication.getMember().getShopid())) {
            EToast.show(this, "您还没开通云POS商城！");
            Intent intent = new Intent(context, ServiceRequestActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Cancelled or other results are dropped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_LOGIN_ACTIVITY:
					initLogin();
					break;
				case REQ_PAY:
                    // With no result data, no transaction fields can be read, so failure is
                    // reported at once.
                    if(data!=null) {
                        posPayBack(data);
                    } else {
                        EToast.show(this, "支付失败!");
                    }
					break;
                case REQ_SHOP_INFO_CODE:
                    getShopInfo();
                    break;
			}
		}
	}

	private void initLogin() {


    }

    /**
     * 打开MsgListActivity
     */
	@Override
	public void onBreakClick(View v) {
        // Opened for a result under REQUEST_CODE_MSG_ACTIVITY. onActivityResult has no case for
        // that code, so nothing happens when the message list returns.
        Intent intent = new Intent(context, MsgListActivity.class);
        startActivityForResult(intent,REQUEST_CODE_MSG_ACTIVITY);
	}

    private void posPayBack(Intent data){

		String appIdentifier=data.getStringExtra("appIdentifier");
		String orderNo=data.getStringExtra("orderNo");
		String transType=data.getStringExtra("transType");
		String respCode=data.getStringExtra("respCode");
		String respMsg=data.getStringExtra("respMsg");
		String tel=data.getStringExtra("tel");
		String randomNum=data.getStringExtra("randomNum");
		String signData=data.getStringExtra("signData");

		// The voucher map holds the receipt fields that are copied into the request below.
		HashMap<String, String> eleVoucher =(HashMap<String, String>)data.getSerializableExtra("eleVoucher");

        // Only respCode "1" is treated as failure. Any other value, null included, goes on to post
        // the payment. That branch needs the eleVoucher extra to be present, since its entries are
        // read directly.
        if("1".equals(respCode)){
            EToast.show(this,"支付失败！");
        } else {
			String mechantName=eleVoucher.get("mechantName");
			String pmobile=eleVoucher.get("pmobile");
			String cmd=eleVoucher.get("cmd");
			String trantime=eleVoucher.get("trantime");
			String trandate=eleVoucher.get("trandate");
			String voucher=eleVoucher.get("voucher");
			String batchno=eleVoucher.get("batchno");
			String userimg=eleVoucher.get("userimg");
			String trace=eleVoucher.get("trace");
			String retrefno=eleVoucher.get("retrefno");
			String tid=eleVoucher.get("tid");
			String bankcardnum=eleVoucher.get("bankcardnum");

            LogUtil.d("tag", "image=" + userimg);
            // Not cancellable, so the user waits for the reply. analysePosPayJson always closes
            // it.
            final ZProgressHUD pHUD = new ZProgressHUD(context);
            pHUD.setCancelable(false);
            pHUD.setMessage("正在支付 ...");
            pHUD.show();
            Map<String, String> map = new HashMap<String, String>();
            map.put("appidentifier", appIdentifier);
            map.put("num", orderNo);
            map.put("randnum", randomNum);
            // The phone comes from the logged-in member, not from the voucher's pmobile entry.
            map.put("pmobile", MyApplication.getMember().getPhone());
            map.put("respmsg", respMsg);
            map.put("trandate", trandate);
            map.put("transType", transType);
            map.put("voucher", voucher);
            map.put("batchno", batchno);
            map.put("trace", trace);
            map.put("retrefno", retrefno);
            map.put("trantime", trantime);
            map.put("tid", tid);
            map.put("userimg", userimg);
            map.put("respcode", respCode);
            map.put("bankcardnum", bankcardnum);
            PosRequest req = new PosRequest() {
                @Override
                public void onFinish(String result) {
                    analysePosPayJson(pHUD, result);
                }
            };
            // The callback hands the progress HUD to analysePosPayJson so the reply can close it.
            req.post("Paynostate", "Ypay", map);
        }

    }

    /**
     * On code "0000" it dismisses the HUD, shows success and returns. Otherwise it shows the
     * server's message and falls through to dismissWithFailure. A parse error also falls through,
     * because it is caught. Either way the HUD is closed.
     */
    private void analysePosPayJson(ZProgressHUD pHUD,String result){
        try {
            Gson gson = new Gson();
            ResponseBean rBean = gson.fromJson(result, ResponseBean.class);
            if ("0000".equals(rBean.getCode())) {//成功
                pHUD.dismiss();
                EToast.show(this,"支付成功！");
                return;
            } else {
                EToast.show(context, rBean.getMessage());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
            pHUD.dismissWithFailure("支付失败！");
    }
    /**
     * 获取消息
     */
    private void getPrenews() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopid",BaseApplication.getMember().getShopid());
        PosRequest req = new PosRequest() {
            @Override
            public void onFinish(String result) {
                System.out.println(result);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
                    }.getType();
                    ResponseBean<Map<String, Integer>> rBean = gson.fromJson(result, type);
                    if ("0000".equals(rBean.getCode())) {//成功
                        Map<String, Integer> dataMap = rBean.getDetailInfo();
                        // Unboxes the "num" entry. If the entry is missing, the exception is
                        // caught below and no badge is drawn.
                        int messageNum = dataMap.get("num");
                        if (messageNum > 0) {
                            isPlaySound = true;
                            String msgNumStr = String.valueOf(messageNum);
                            // Caps the badge text, so a count of 150 shows "99+" while 42 shows
                            // "42".
                            if (messageNum > 99) {
                                msgNumStr = "99+";
                            }
                            // The badge goes on the customer-orders menu entry, at position 6.
                            BadgeView badge = new BadgeView(context, findViewById(R.id.menu_4));
                            badge.setText("" +msgNumStr);
                            badge.setTextSize(14);
                            badge.setBadgePosition(6);
                            badge.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        req.post("Signedorder", "Prenews", map);
    }

    /**
     * 获取商铺信息
     */
    private void getShopInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopid",BaseApplication.getMember().getShopid());
        PosRequest req = new PosRequest() {
            @Override
            public void onFinish(String result) {
                System.out.println(result);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseBean<ShopBean>>() {}.getType();
                    ResponseBean<ShopBean> rBean = gson.fromJson(result, type);
                    if ("0000".equals(rBean.getCode())) {//成功
                            // Replaces the cached shop record and loads its listpic URL into the
                            // title image.
                            shopBean = rBean.getDetailInfo();
                        ImageLoader.getInstance().displayImage(shopBean.listpic, iv_title, optionsThumbNail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        req.post("Shop", "completeShop", map);
    }

    /**
     * Called from onResume with type "1". Only the first entry's "img" value is used.
     */
    private void getPList(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopid",MyApplication.getMember().getShopid());
        map.put("type",type);
        PosRequest req = new PosRequest() {
            @Override
            public void onFinish(String result) {
                try {
                Gson gson = new Gson();
                // The local type token hides the method parameter, which has already been put into
                // the request map.
                Type type = new TypeToken<ResponseBean<List<Map<String, String>>>>() {
                }.getType();
                ResponseBean<List<Map<String, String>>> rBean = gson.fromJson(result, type);
                if ("0000".equals(rBean.getCode())) {//成功
                    List<Map<String, String>> deletedImages = rBean.getDetailInfo();
                    if(deletedImages!=null&&deletedImages.size()>0){
                        Map<String,String> map = deletedImages.get(0);
                        setBg(map.get("img"));
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        req.post("Playimg", "Playimg", map);
    }

    private void setBg(String path){
        // Loads the image into the view with id tag1, using the shared display options.
        ImageView iv = (ImageView) findViewById(R.id.tag1);
        ImageLoader.getInstance().displayImage(path, iv, optionsThumbNail);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the background image is fetched again after returning from
        // another screen.
        getPList("1");
    }

    private String getWelcome(){
        GregorianCalendar cal = new GregorianCalendar();
        // AM selects greeting 0 and PM selects greeting 1, in the device's default time zone. For
        // example, 09:30 gives index 0 and 15:00 gives index 1.
        int timeFlag = cal.get(Calendar.AM_PM);
        if(timeFlag==Calendar.AM){
            return getResources().getStringArray(R.array.welcome_arr)[0];
        }else{
            return getResources().getStringArray(R.array.welcome_arr)[1];
        }
    }
}
