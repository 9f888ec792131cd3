/*
 * Application entry point. At startup it installs the error handler, turns off the analytics
 * agent's automatic per-activity duration tracking, and sets up logging with a fixed tag. It also
 * offers a static way to end the app.
 */
package xyz.belnenix.cloudpos;

import com.umeng.analytics.MobclickAgent;

import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.fwlib.log.ErrorHandler;
import xyz.belnenix.fwlib.log.LogConfig;
import xyz.belnenix.fwlib.log.LogUtil;

public class MyApplication extends BaseApplication {

    private static final boolean isShowLog = true;

    private static final String DEFAULT_TAG = "cloudpos";
    public static final String POS_PACKAGE_NAME = "com.ccb.mpos";


    public void onCreate() {
        //注册异常处理程序
        ErrorHandler.registerNewErrorHandler(this);
        super.onCreate();
        MobclickAgent.openActivityDurationTrack(false);
        initConfig();
    }

    private void initConfig() {
        LogConfig mlogConfig = new LogConfig.Builder(this)
                .logTag(DEFAULT_TAG)
                .isShowLog(isShowLog)
                .builder();

        LogUtil.init(mlogConfig);
    }

    public static void exitApp() {
        // Ends the app by killing its own process rather than finishing activities one by one.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
