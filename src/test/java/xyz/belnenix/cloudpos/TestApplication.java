/*
 * Application used under Robolectric. Before the real MyApplication.onCreate runs, it resets
 * static state that outlives a test: singletons by reflection, activity registries, screen flags
 * and the image loader. It then stops any previous Backend, starts a new one and points Constant's
 * URLs and ports at it on 127.0.0.1. The order matters: resets and the backend come first, then
 * Constant, then super.onCreate, so the app starts from the fresh settings.
 */
package xyz.belnenix.cloudpos;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import backend.Backend;
import xyz.belnenix.cloudpos.activitys.FoodActivity;
import xyz.belnenix.cloudpos.activitys.PhoneCostUpActivity;
import xyz.belnenix.cloudpos.views.CustomEditText;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;
import xyz.belnenix.cloudposlib.util.Constant;

/**
 * The app as tests and the start run it: before MyApplication starts, the process-wide state a
 * previous test left behind is dropped and Constant points at a fresh backend stand-in.
 */
public class TestApplication extends MyApplication {
    /**
     * Kept static so the next run's onCreate can stop the server this one started. It is
     * package-visible for the test helpers.
     */
    static Backend backend;

    @Override
    public void onCreate() {
        // The reflection calls throw checked exceptions. These are wrapped in a RuntimeException,
        // so a renamed class or field fails the app's start instead of leaving stale state.
        try {
            clear("xyz.belnenix.cloudposlib.db.DataSetting", "mDataSetting", null);
            clear("xyz.belnenix.cloudposlib.db.dao.MapTableDao", "mapTableDao", null);
            clear("xyz.belnenix.cloudposlib.network.InitApp", "initApp", null);
            clear("xyz.belnenix.cloudpos.service.CrashHandler", "instance", null);
            clear("xyz.belnenix.cloudpos.myprinter.WorkService", "workThread", null);
            clear("de.greenrobot.event.EventBus", "defaultInstance", null);
            // This field is replaced with a Handler on the current main looper rather than nulled.
            clear("xyz.belnenix.cloudposlib.network.PosRequest", "handler", new Handler(Looper.getMainLooper()));
            PhoneCostUpActivity.isRerefresh = false;
            CustomEditText.phoneFlag = -1;
            FoodActivity.mBeans = null;
            ActAllManage.map.clear();
            ActManage.map.clear();
            // The loader is destroyed only when it is initialised, so the app's own start can
            // initialise it again with this context.
            if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
            // The previous test's server is stopped first. The field is null only on the first
            // start in this JVM.
            if (backend != null) backend.stop();
            backend = new Backend();
            backend.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Constant.BASE_URL = "http://127.0.0.1";
        Constant.BASE_HTTPS_URL = "http://127.0.0.1";
        // Both ports take the port the new backend reports, so the plain and "https" calls reach
        // the same local server.
        Constant.HTTP_PORT = backend.port();
        Constant.PORT = backend.port();
        // The host's notification sound, which the order screens play (a device has one).
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This registers the sound with a 100 ms duration and no preparation delay. Without it,
        // ShadowMediaPlayer fails when that Uri is set as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        // This runs last, so MyApplication starts with the cleared state, the new Constant values
        // and the sound registered.
        super.onCreate();
    }

    /**
     * Sets a static field by name, private ones included. The null receiver means only static
     * fields work here.
     */
    private static void clear(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
