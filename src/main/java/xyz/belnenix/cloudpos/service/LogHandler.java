/*
 * Clears the logcat buffer with clearLog, then later dumps it with writeLogToFile into a per-user,
 * time-stamped file under the cache directory, so the file holds the lines logged since the clear.
 * The file starts with one line of device model, Android release and app version.
 */
package xyz.belnenix.cloudpos.service;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xyz.belnenix.cloudposlib.util.SPUtil;
import xyz.belnenix.fwlib.util.AppUtil;

/**
 * 运行日志：启动时清空logcat，退出时写入 log/starnet/mpos/&lt;登录名&gt;-log-&lt;时间&gt;.log（设备与版本一行，
 * 再接logcat），下次启动时上传
 */
public class LogHandler {
    private Context context;

    public LogHandler(Context context) {
        this.context = context;
    }

    public void clearLog() {
        try {
            // waitFor blocks until logcat finishes clearing, so later output is not wiped by a
            // late clear.
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void writeLogToFile() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File dir = new File(StorageUtils.getCacheDirectory(context).getPath() + "/log/starnet/mpos/");
        File file = new File(dir, SPUtil.getUsername(context) + "-log-"
                + System.currentTimeMillis() / 1000 + ".log");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write((Build.MODEL + " Android " + Build.VERSION.RELEASE + " "
                    + AppUtil.getAppVersionName(context) + "\n").getBytes());
            try {
                // -d dumps the buffer and exits, so the read loop ends at end of stream; -v time
                // prefixes each line with its timestamp.
                Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
                InputStream in = process.getInputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
            } catch (IOException e) {
                // A failed logcat still leaves a file with the header and the error message.
                out.write(("logcat: " + e.getMessage() + "\n").getBytes());
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
