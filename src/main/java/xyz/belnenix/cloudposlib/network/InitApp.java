/*
 * Loads the AppUtil native library and lazily builds one instance, whose constructor runs the
 * native initApp with the first context given. netInfoCollect sends the install channel, app
 * version and device identifier to the server when the app type is 1 or 2.
 */
package xyz.belnenix.cloudposlib.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.util.AppUtil;

/**
 * 程序基础数据加载
 */
public class InitApp {
    private Context context;
    private static InitApp initApp;
    private InitApp(Context context) {
        this.context=context;
        initApp(context);
    }
    /**
     * Once the instance exists, contexts passed on later calls are ignored.
     */
    public static InitApp getInitApp(Context context) {
        if (initApp == null) {
            synchronized (InitApp.class) {
                if (initApp == null) {
                    initApp = new InitApp(context);
                }
            }
        }
        return initApp;
    }

    static {
        // Runs when the class is first initialised, before getInitApp can build an instance; if
        // the library cannot be loaded, an UnsatisfiedLinkError is thrown here.
        System.loadLibrary("AppUtil");
    }

    private native void initApp(Context context);

    public native int getAppType();
    /**
     *  统计,上传POS的渠道及设备信息
     */
    public void netInfoCollect(){
        // Only app types 1 and 2 report. The channel comes from the manifest meta-data key
        // xyz.belnenix.pos.channel, and an empty or missing channel sends nothing.
        if(BaseApplication.getAppType()==1||BaseApplication.getAppType()==2){
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest declares no meta-data.
                String platform=appInfo.metaData==null?null:appInfo.metaData.getString("xyz.belnenix.pos.channel");
                new AppUtil();
                if(!TextUtils.isEmpty(platform)){
                    Map<String,String> map = new HashMap<>();
                    map.put("devicetype",2+"");
                    map.put("platform",platform);
                    map.put("version", AppUtil.getAppVersionName(context));
                    map.put("devicetoken", AppUtil.getIMEI(context));
                    // Posts to Platform/infoCollect with devicetype 2 and the IMEI as devicetoken;
                    // the reply is only printed.
                    new PosRequest() {
                        @Override
                        public void onFinish(String result) {
                            System.out.println(result);
                        }
                    }.post("Platform","infoCollect",map);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
