/*
 * Installs a process-wide uncaught-exception handler that writes each crash's stack text to a
 * per-user, time-stamped log file under the cache directory, then passes the crash on to the
 * handler installed before it. init must run before any crash so that context is set.
 */
package xyz.belnenix.cloudpos.service;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.fwlib.log.ErrorHandler;

/**
 * 崩溃信息捕获：写入 crash/starnet/mpos/&lt;登录名&gt;-crash-&lt;时间&gt;.log，下次启动时上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Skipping when already installed stops a second init from saving this object as the
        // previous handler and recursing forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        // Chaining keeps the platform's usual crash handling after the file is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 保存崩溃信息到文件
     */
    public File saveCrashInfo(Throwable ex) {
        // Returns null without writing when external storage is not mounted or on IOException; the
        // name uses seconds, not milliseconds.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(StorageUtils.getCacheDirectory(context).getPath() + "/crash/starnet/mpos/");
        File file = new File(dir, SPUtil.getUsername(context) + "-crash-"
                + System.currentTimeMillis() / 1000 + ".log");
        try {
            dir.mkdirs();
            FileWriter writer = new FileWriter(file);
            writer.write(ErrorHandler.throwableToString(ex));
            writer.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
