/*
 * Runs the launch screen: onCreate starts the push service, sets up crash handling and a
 * one-at-a-time upload of saved log files, and copies eight bundled background images to storage
 * on a worker thread. initView queues ENTER_APP one second later; the handler then either opens
 * the login screen or logs in again with the stored credentials. A good login is saved through
 * LoginKeeper, copied into the application-wide member by onLoginSuccess, and routed by shop count
 * and approval status, after which REQ_FINISH closes this screen. The uploadPath field links each
 * log upload to the callback that deletes the uploaded file.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.beans.MemberBean;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudpos.service.CrashHandler;
import xyz.belnenix.cloudpos.service.LogHandler;
import xyz.belnenix.cloudpos.util.SystemUiHider;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.network.ProgressEntity;
import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.fwlib.util.AppUtil;

/**
 * 启动界面和一些资源的初始化
 */
public class LaunchActivity extends BaseActivity {

    private static final String TAG = "LaunchActivity";

    /**
     * Set just before each log upload is posted and read by that upload's callback to delete the
     * file. Only one upload is started per scan, so one field is enough.
     */
    private String uploadPath;// 日志路径
    /**
     * When false, onCreate installs the crash handler and starts the log upload. When true, that
     * whole block is skipped.
     */
    private boolean debug = false;//debug为true，异常信息都不捕捉
    private static final short ENTER_APP = 0x11;
    private static final short REQ_FINISH = 0x12;
    /**
     * Created while the activity is being built, so its messages run on that thread's looper. Both
     * message codes are handled here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQ_FINISH:
                    finish();
                    break;
                case ENTER_APP:
                    // An empty member id means there is no saved session, so no automatic login is
                    // tried.
                    if (TextUtils.isEmpty(BaseApplication.getMember().getId())) {
                        moveToLogin();
                    } else {
                        // Auto-login parameters come from values saved in SPUtil (name, password,
                        // push channel and user id), plus app version, OS type and device type.
                        Map<String, String> map = new HashMap<>();
                        map.put("user_login_name", SPUtil.getUsername(context));
                        map.put("user_type", String.valueOf(BaseApplication.getMember().getUser_type()));
                        map.put("user_pass", SPUtil.getPassword(context));
                        map.put("channelid", SPUtil.getChannelId(context));
                        map.put("userid", SPUtil.getUserId(context));
                        map.put("version", String.valueOf(appUtil.getAppVersionName(context)));
                        map.put("os_type", Constant.OS_TYPE);
                        map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
                        // The device IMEI from AppUtil is sent as the device token.
                        map.put("devicetoken", appUtil.getIMEI(context));
                        //登录
                        new PosRequest() {
                            @Override
                            public void onFinish(String s) {
                                try {
                                    // The anonymous TypeToken subclass keeps the generic type
                                    // ResponseBean<MemberBean>, which Gson needs to build the
                                    // nested MemberBean.
                                    Type type = new TypeToken<ResponseBean<MemberBean>>() {
                                    }.getType();
                                    ResponseBean<MemberBean> rBean = new Gson().fromJson(
                                            s, type);
                                    // Only code "0000" counts as success. On any other code the
                                    // user is sent to the login screen and the server message is
                                    // shown. A parse failure is printed and also leads to the
                                    // login screen.
                                    if ("0000".equals(rBean.getCode())) {
                                        MemberBean info = rBean.getDetailInfo();
                                        LoginKeeper keeper = new LoginKeeper(context);
                                        // The member must be written before onLoginSuccess runs,
                                        // because that method reads it back through a new
                                        // LoginKeeper instead of using this parsed object.
                                        keeper.write(info);
                                        //登录成功的处理
                                        onLoginSuccess();
                                    } else {
                                        moveToLogin();
                                        //登陆失败处理
                                        EToast.show(context, rBean.getMessage());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    moveToLogin();
                                }
                            }
                        }.post(Constant.BASE_HTTPS_URL, "Members", "Login", map);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用户设备注册，绑定pustuserid,pushchannelid
     */
    private void registerDevice() {
        // Sends the auto-login fields without user_pass and devicetoken to the "pushRegiste"
        // action. The only result is a log line: success is logged at info level, a parse failure
        // is logged under TAG.
        Map<String, String> map = new HashMap<>();
        map.put("user_login_name", SPUtil.getUsername(context));
        map.put("user_type", String.valueOf(BaseApplication.getMember().getUser_type()));
        map.put("channelid", SPUtil.getChannelId(context));
        map.put("userid", SPUtil.getUserId(context));
        map.put("version", String.valueOf(appUtil.getAppVersionName(context)));
        map.put("os_type", Constant.OS_TYPE);
        map.put("devicetype", String.valueOf(AppUtil.APP_TYPE));
        new PosRequest() {
            @Override
            public void onFinish(String s) {
                try {
                    // The detail is parsed as a map of string to integer, but only the code is
                    // checked.
                    Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
                    }.getType();
                    ResponseBean<Map<String, Integer>> rBean = new Gson().fromJson(
                            s, type);
                    if ("0000".equals(rBean.getCode())) {
                        Log.i("atuan", "PUSH注册成功!");
                    }
                } catch (Exception e) {
                    xyz.belnenix.cloudposlib.util.Log.e(TAG, e.getMessage());
                }
            }
        }.post(Constant.BASE_HTTPS_URL, "Members", "pushRegiste", map);
    }

    /**
     * Only fills in the target class and the "key_status" extra; the caller still has to start the
     * intent.
     */
    private void moveToApprovalResult(Intent intent, int status) {
        intent.setClass(context, ApprovalResultActivity.class);
        intent.putExtra("key_status", status);
    }

    //登录成功后的处理
    private void onLoginSuccess() {
        // Fills the shared member from the stored copy one field at a time, so a field added to
        // MemberBean has to be added here too.
        MemberBean m = new LoginKeeper(this).read();
        BaseApplication.getMember().setId(m.getId());
        BaseApplication.getMember().setLogintoken(m.getLogintoken());
        BaseApplication.getMember().setPhone(m.getPhone());
        BaseApplication.getMember().setShopid(m.getShopid());
        BaseApplication.getMember().setShopname(m.getShopname());
        BaseApplication.getMember().setUser_type(m.getUser_type());
        BaseApplication.getMember().setShop_apply_status(m.getShop_apply_status());
        BaseApplication.getMember().setShopid_num(m.getShopid_num());
        BaseApplication.getMember().setShop_licensepic(m.getShop_licensepic());
        BaseApplication.getMember().setFailreason(m.getFailreason());
        //判断商店数量
        Intent intent = new Intent();
        // Worked routes: shopid_num 3 opens ShopListActivity and the intent built below is never
        // used. With one shop, status 2 and licence pic 0 opens the apply screen with
        // title_service_apply_2. Status 2 and pic 1 opens IndexActivity. Status 0 opens the apply
        // screen with title_service_apply_1. Any other status, such as 1, opens
        // ApprovalResultActivity with key_status 1.
        if (m.getShopid_num() > 1) {
            //商店数量超过一个，跳转到商店列表页面
            startActivity(new Intent(context, ShopListActivity.class));
        } else {
            //商店数量不超过一个，判断该商店的审核状态
            if (m.getShop_apply_status() == 2) {
                //进入首页或服务申请页面
                if (m.getShop_licensepic() == 0) {
                    intent.setClass(context, ServiceRequestCloudApplyActivity.class);
                    intent.putExtra("key_title", getString(R.string.title_service_apply_2));
                } else {
                    intent.setClass(context, IndexActivity.class);
                }
            } else if (m.getShop_apply_status() == 0) {
                //进入服务申请页面
                intent.putExtra("key_title", getString(R.string.title_service_apply_1));
                intent.setClass(context, ServiceRequestCloudApplyActivity.class);
            } else {
                //显示审核结果
                moveToApprovalResult(intent, m.getShop_apply_status());
            }
            // One call starts the intent for all three single-shop branches.
            startActivity(intent);
        }
        // Runs in every branch. Finishing is queued as REQ_FINISH, so it happens after the current
        // callback returns, once the next screen has been requested.
        mHandler.sendEmptyMessage(REQ_FINISH);
    }

    /**
     * Created in onCreate and used by the ENTER_APP handler and registerDevice, so those must not
     * run before onCreate.
     */
    private AppUtil appUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launch);
        super.onCreate(savedInstanceState);

        // Must be set before ENTER_APP is handled, because the login request reads the app version
        // and IMEI through this object.
        appUtil = new AppUtil();

        // 初始化百度移动推送
        PushManager.startWork(getApplicationContext(),
                0,
                "YOUR_BAIDU_PUSH_API_KEY");

        if (!debug) {
            //捕获异常信息
            CrashHandler crashHandler = CrashHandler.getInstance();
            // The crash handler is initialised with the base activity's context.
            crashHandler.init(context);
            //日志记录
            LogHandler logHandler = new LogHandler(context);
            // Clears old log output before the saved log files are scanned below.
            logHandler.clearLog();

            // isFileExist returns false only when the crash folder is missing or empty (with
            // storage mounted); only then are run logs ("info") scanned at launch.
            if (!isFileExist("crash")) {
                isFileExist("info");
            }
        }

        //将背景图保存到sd卡
        new Thread() {
            // Copying happens on a separate thread so the file I/O does not delay the launch
            // screen.
            @Override
            public void run() {
                super.run();
                writeImage();
            }
        }.start();
    }

    // 写背景图
    private void writeImage() {
        // Parallel arrays: imgs[i] is the raw resource that gets saved under names[i].
        int[] imgs = new int[]{R.raw.bg_02, R.raw.bg_03, R.raw.bg_04, R.raw.bg_05,
                R.raw.bg_06, R.raw.bg_07, R.raw.bg_08, R.raw.bg_09};
        String[] names = new String[]{"bg_02.jpg", "bg_03.jpg", "bg_04.jpg", "bg_05.jpg",
                "bg_06.jpg", "bg_07.jpg", "bg_08.jpg",
                "bg_09.jpg"};
        String path = StorageUtils.getCacheDirectory(context).getPath() + "defaultbg_1";
        File folder = new File(path);
        if (!folder.exists()) {
            // mkdir creates only the last folder level and its result is not checked. If it fails,
            // opening the output stream throws and the catch below moves to the next image.
            folder.mkdir();
        }

        for (int i = 0; i < names.length; i++) {
            String filePath = path + "/" + names[i];
            File file = new File(filePath);
            // Files that already exist are left alone, so each image is copied only once across
            // launches.
            if (!file.exists()) {
                InputStream is = getResources().openRawResource(imgs[i]);
                try {
                    FileOutputStream fos = new FileOutputStream(filePath);
                    byte[] buffer = new byte[1024];
                    int count;
                    // Copies in 1 KB chunks until read returns -1 at the end of the resource.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    // A failure is printed and the loop goes on with the next image.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected String setTitle() {
        // Returns no title.
        return null;
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void initView() {
        // The one-second delay keeps the launch screen visible before login or the login screen
        // takes over.
        mHandler.sendEmptyMessageDelayed(ENTER_APP, 1000);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending ENTER_APP, so closing the screen during the delay starts no login
        // request or navigation.
        mHandler.removeMessages(ENTER_APP);
    }

    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with activity UI.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
            // Returning false leaves the touch unconsumed, so the view's own handling still runs.
            return false;
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        delayedHide(1);
    }

    private void delayedHide(int delayMillis) {
    }

    private SystemUiHider mSystemUiHider;

    private static final int HIDER_FLAGS = 6;
    /**
     * Whether or not the system UI should be auto-hidden after
     * {@link #AUTO_HIDE_DELAY_MILLIS} milliseconds.
     */
    private static final boolean AUTO_HIDE = true;

    /**
     * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
     * user interaction before hiding the system UI.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 1;

    Handler mHideHandler = new Handler();

    /**
     * If set, will toggle the system UI visibility upon interaction. Otherwise,
     * will show the system UI visibility upon interaction.
     */
    private static final boolean TOGGLE_ON_CLICK = true;

    private Animation getTitleAnim() {
        // Loads the title animation from the scale_launch_tital resource.
        Animation setAnim = AnimationUtils.loadAnimation(this,
                R.anim.scale_launch_tital);
        return setAnim;
    }

    private Animation getSubheadingAnim() {
        // Fades from fully transparent to opaque while sliding up from 100 px below its place.
        // Both run together over 1500 ms with one shared interpolator (AnimationSet(true)).
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        TranslateAnimation taAnim = new TranslateAnimation(0, 0, 100, 0);
        AnimationSet setAnim = new AnimationSet(true);
        setAnim.addAnimation(alphaAnim);
        setAnim.addAnimation(taAnim);
        setAnim.setDuration(1500);
        return setAnim;
    }

    /**
     * Picks the run-log ("info") or crash folder under the cache directory and looks at its files
     * in listing order. It uploads the first file whose name matches the type and returns true
     * right away; the upload callback deletes that file and scans the run-log folder again, which
     * chains the remaining uploads one by one.
     */
    private boolean isFileExist(String type) {
        String uriStr = null;
        // Stored username, used as the mobile value when a file name does not begin with a user
        // name.
        String uid = SPUtil.getUsername(context);
        // If external storage is not mounted, nothing is scanned and the method falls through to
        // return true.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (type.equals("info")) {
                uriStr = StorageUtils.getCacheDirectory(context).getPath()
                        + "/log/starnet/mpos/";
            } else {
                uriStr = StorageUtils.getCacheDirectory(context).getPath()
                        + "/crash/starnet/mpos/";
            }

            File dir = new File(uriStr);
            if (!dir.exists()) {
                return false;
            }

            //读取目录文件
            String thumbIdStr[] = dir.list();
            if (thumbIdStr.length == 0) {
                return false;
            }

            String mThumbIds[] = new String[thumbIdStr.length];
            for (int i = 0; i < thumbIdStr.length; i++) {
                // uriStr ends with a slash, so joining it to the bare file name gives the full
                // path.
                mThumbIds[i] = uriStr + thumbIdStr[i];
                try {
                    //检查文件内容
                    File file = new File(mThumbIds[i]);
                    BufferedReader in = new BufferedReader(new FileReader(file));
                    StringBuffer sb = new StringBuffer();
                    String str;
                    while ((str = in.readLine()) != null) {
                        sb.append(str);
                    }
                    in.close();
                    //清除空文件
                    if (TextUtils.isEmpty(sb.toString())) {
                        file.delete();
                        break;
                    }

                    if (type.equals("info")) {
                        // Expected name form is "<name>-log-<time>.<ext>". For
                        // "user-log-123456.txt", the first five characters "user-" contain no
                        // "log", so the name is "user". The part after "-log-" is "123456.txt",
                        // and dropping its last four characters gives the ctime "123456". A name
                        // shorter than five characters throws, and the catch below deletes the
                        // file.
                        if (thumbIdStr[i].indexOf("-log-") != -1) {
                            String logtype = "2";
                            String loginNameStr;
                            if (thumbIdStr[i].substring(0, 5).indexOf("log") != -1) {
                                loginNameStr = uid;
                            } else {
                                loginNameStr = thumbIdStr[i].substring(0, thumbIdStr[i].indexOf("-"));
                            }

                            // Removing exactly four characters assumes a four-character extension
                            // such as ".txt".
                            String ctime = thumbIdStr[i].split("-log-")[1].substring(0, thumbIdStr[i].split("-log-")[1].length() - 4);
                            // Must be set before posting, because the callback deletes whatever
                            // path this field holds when the response comes back.
                            uploadPath = mThumbIds[i];
                            Map<String, String> params = new HashMap<>();
                            Map<String, String> fileMap = new HashMap<>();
                            params.put("devicetype", "2");//设备类型
                            params.put("mobile", loginNameStr);//用户手机
                            params.put("platform", "1");//操作系统,1-代表安卓
                            params.put("app_version", new AppUtil().getAppVersionName(context));
                            params.put("sys_version", new AppUtil().getSDKCode());
                            fileMap.put("logfile", uploadPath);
                            params.put("type", "1");
                            params.put("logtype", logtype);//日志类型,1-代表崩溃日志,2-代表运行日志
                            params.put("ctime", ctime);//日志:输出的时间;崩溃日志:发生崩溃的时间
                            // On code "0000" the uploaded file is deleted and the run-log folder
                            // is scanned again for the next file. Any other code leaves the file
                            // for a later scan; a response that cannot be parsed shows a toast.
                            PosRequest request = new PosRequest() {
                                @Override
                                public void onFinish(String s) {
                                    try {
                                        Type type = new TypeToken<ResponseBean<List<GoodsBean>>>() {
                                        }.getType();
                                        ResponseBean<List<GoodsBean>> rBean = new Gson().fromJson(
                                                s, type);
                                        if ("0000".equals(rBean.getCode())) {
                                            File file = new File(uploadPath);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            isFileExist("info");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        EToast.show(context, "服务器返回错误");
                                    }
                                }
                            };
                            ProgressListener listener = new ProgressListener() {
                                @Override
                                public void progress(long dataLen) {
                                }
                            };
                            //完整请求
                            ProgressEntity pre = request.getProgressEntity("Rushlog", "bugCollect", params, fileMap, listener);
                            //发送请求
                            request.post(pre);
                            // Only one upload is started per call; the rest wait for the success
                            // callback.
                            return true;
                        }
                    } else {
                        // Crash files follow the same name form with "-crash-" and are sent with
                        // logtype 1. A name starting with "crash" uses the stored username.
                        if (thumbIdStr[i].indexOf("-crash-") != -1) {
                            String logtype = "1";
                            String loginNameStr;
                            if (thumbIdStr[i].substring(0, 5).indexOf("crash") != -1) {
                                loginNameStr = uid;
                            } else {
                                loginNameStr = thumbIdStr[i].substring(0, thumbIdStr[i].indexOf("-"));
                            }

                            // As with run logs, the last four characters (the extension) are
                            // removed to get the crash time.
                            String ctime = thumbIdStr[i].split("-crash-")[1]
                                    .substring(0, thumbIdStr[i].split("-crash-")[1].length() - 4);
                            uploadPath = mThumbIds[i];

                            Map<String, String> params = new HashMap<>();
                            Map<String, String> fileMap = new HashMap<>();
                            params.put("devicetype", "2");//设备类型
                            params.put("mobile", loginNameStr);//用户手机
                            params.put("platform", "1");//操作系统,1-代表安卓
                            params.put("app_version", new AppUtil().getAppVersionName(context));
                            params.put("sys_version", new AppUtil().getSDKCode());
                            fileMap.put("logfile", uploadPath);
                            params.put("type", "1");
                            params.put("logtype", logtype);//日志类型,1-代表崩溃日志,2-代表运行日志
                            params.put("ctime", ctime);//日志:输出的时间;崩溃日志:发生崩溃的时间
                            PosRequest request = new PosRequest() {
                                @Override
                                public void onFinish(String s) {
                                    try {
                                        Type type = new TypeToken<ResponseBean<List<GoodsBean>>>() {
                                        }.getType();
                                        ResponseBean<List<GoodsBean>> rBean = new Gson().fromJson(
                                                s, type);
                                        if ("0000".equals(rBean.getCode())) {
                                            File file = new File(uploadPath);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            // After a crash upload succeeds, the chain goes on
                                            // with run logs, so any other crash files are left
                                            // until a later launch.
                                            isFileExist("info");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        EToast.show(context, "服务器返回错误");
                                    }
                                }
                            };
                            ProgressListener listener = new ProgressListener() {
                                @Override
                                public void progress(long dataLen) {
                                }
                            };
                            //完整请求
                            ProgressEntity pre = request.getProgressEntity("Rushlog", "bugCollect", params, fileMap, listener);
                            //发送请求
                            request.post(pre);
                            return true;
                        } else {
                            // A file in the crash folder without "-crash-" in its name is deleted.
                            // Non-matching files in the run-log folder are kept.
                            new File(mThumbIds[i]).delete();
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    // Any read, parse or upload-setup failure deletes the file being handled, logs
                    // the message and stops the scan.
                    File file = new File(mThumbIds[i]);
                    if (file.exists()) {
                        file.delete();
                    }
                    Log.e(getClass().getName(), e.getMessage());
                    break;
                }
            }
        }
        // Reached after a scan that started no upload, or when storage is unmounted. Those cases
        // also return true, so onCreate does not fall back to run logs then.
        return true;
    }
}
