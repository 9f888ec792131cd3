/*
 * Sets up process-wide state when the app starts. It restores the saved logged-in member and
 * initialises the shared ImageLoader with its default configuration. It then reads the app type
 * from InitApp and starts its network info collection; the static getters expose the results to
 * the rest of the app.
 */
package xyz.belnenix.cloudposlib.bases;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import xyz.belnenix.cloudpos.pub.beans.MemberBean;
import xyz.belnenix.cloudpos.pub.db.service.LoginKeeper;
import xyz.belnenix.cloudposlib.network.InitApp;

/**
 * 应用基类：登录用户、应用类型、图片加载
 */
public class BaseApplication extends Application {
    /**
     * Holds an empty MemberBean until onCreate replaces it with what LoginKeeper reads.
     */
    private static MemberBean member = new MemberBean();
    private static int appType;

    @Override
    public void onCreate() {
        super.onCreate();
        member = new LoginKeeper(this).read();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        InitApp initApp = InitApp.getInitApp(this);
        appType = initApp.getAppType();
        initApp.netInfoCollect();
    }

    public static MemberBean getMember() {
        return member;
    }

    public static int getAppType() {
        return appType;
    }
}
