/*
 * Asks the server whether a newer app release exists and, if the user confirms, downloads and
 * installs it. The constructor posts a release query; its response handler compares the returned
 * version with the installed one and shows an upgrade dialog. The dialog's confirm button prepares
 * a file in the external cache and starts a download thread. That thread reports back through the
 * handler field with message codes: CREATE_PROGRESS first, then SHOW_PROGRESS updates, and
 * ON_DOWNLOAD_FINISH or SHOW_MESSAGE at the end. install then starts an ACTION_VIEW intent for the
 * APK, but only when the archive carries this app's package name and signatures.
 */
package xyz.belnenix.cloudposlib.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.util.AppUtil;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.LoadingDialog;
import xyz.belnenix.cloudposlib.views.UIAlert;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class CheckVersion {
    private Activity activity;
    private File file;
    private LoadingDialog loadingDialog;
    private static final int SHOW_MESSAGE = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int ON_DOWNLOAD_FINISH=3;
    private static final int CREATE_PROGRESS = 4;
    /**
     * Bound to the looper of the thread that constructs CheckVersion, so the download thread's
     * messages run there and can touch the dialogs. Returning false lets the Handler's own
     * handleMessage run as well, which does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MESSAGE://展示信息
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    EToast.show(activity, msg.obj.toString());
                    break;
                case SHOW_PROGRESS://进度基数
                    if (loadingDialog != null) {
                        // msg.obj carries the boxed Long sent by the progress listener.
                        long p = (long) msg.obj;
                        loadingDialog.setProgress(p);
                    }
                    break;
                case ON_DOWNLOAD_FINISH:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (file != null) {
                       install();
                    }
                    break;
                case CREATE_PROGRESS:
                    // msg.obj is the content length that the download thread has already narrowed
                    // to int.
                    createDialog((int) msg.obj);
                    break;
            }
            return false;
        }
    });
    UIAlert.Builder alert=null;

    /**
     * The version check starts at once. Passing true for isMain suppresses the up-to-date and
     * invalid-address toasts.
     */
    public CheckVersion(Activity activity,boolean isMain) {
        this.activity = activity;
        getVersion(isMain);
    }

    private void getVersion(final boolean isMain){
        final ZProgressHUD progressHUD = new ZProgressHUD(activity);
        progressHUD.show();
        Map<String,String> map = new HashMap<>();
        map.put("type", BaseApplication.getAppType() + "");
        map.put("devicetype", 2 + "");
        map.put("version", AppUtil.getAppVersionName(activity));
        new PosRequest(){
            @Override
            public void onFinish(String result) {
                progressHUD.dismiss();
                Type type = new TypeToken<ResponseBean<Map<String,String>>>() {
                }.getType();
                ResponseBean<Map<String,String>> rBean = new Gson().fromJson(result,type);
                // Code "0000" means detailInfo holds version, is_force and url. Code "-1" shows
                // the server's message even when isMain is true. Any other code is treated as
                // already being on the newest version.
                if("0000".equals(rBean.getCode())){
                    Map<String,String> map = rBean.getDetailInfo();
                    String version = map.get("version");
                    boolean isForce;
                    // Only the string "1" makes the update forced; in that case, cancelling the
                    // dialog finishes the activity.
                    if(map.get("is_force").equals("1")){
                        isForce=true;
                    }else{
                        isForce = false;
                    }
                    if(compareVersion(version)){
                        // The dialog appears only when this address is non-empty and contains
                        // "http:".
                        String url = map.get("url");
                        //检测更新
                        if(!TextUtils.isEmpty(url)&&url.indexOf("http:")!=-1){
                            showDialog(version,url,isForce);
                        }else{
                            if(!isMain){
                                EToast.show(activity,"下载地址无效!");
                            }
                        }
                    }else{
                        if(!isMain){
                            EToast.show(activity, "您当前已是最新版本");
                        }
                    }
                }else if("-1".equals(rBean.getCode())){
                    EToast.show(activity,rBean.getMessage());
                }else{
                    if(!isMain){
                        EToast.show(activity, "您当前已是最新版本");
                    }
                }
                System.out.println(result);
            }
        }.post("Release","release",map);
    }

    /**
     * Compares numeric parts by value, so server 1.10 beats local 1.9; other parts compare as
     * strings. When the shared prefix is equal, the version with more parts wins, so 1.2.1
     * beats 1.2.
     */
    private boolean compareVersion(String version) {
        boolean is = false;
        String[] server = version.split("\\.");
        String[] local = AppUtil.getAppVersionName(activity).split("\\.");
        System.out.println(version);
        for (int i = 0; i < server.length; i++) {
            System.out.println(server[i]);
        }
        System.out.println("=======");
        System.out.println(AppUtil.getAppVersionName(activity));

        for (int i = 0; i < local.length; i++) {
            System.out.println(local[i]);
        }
        // Only the shared prefix is compared, and the loop returns at the first unequal part; e.g.
        // server 2.0.1 against local 2.1 matches "2", then "0" against "1" is negative, so it
        // returns false.
        int len=server.length>local.length?local.length:server.length;
        for (int i = 0; i <len; i++) {
            System.out.println(server[i]+":"+local[i]);
            if (comparePart(server[i], local[i]) > 0) {
                System.out.println("A");
                return true;
            } else if(comparePart(server[i], local[i])==0) {
                System.out.println("B");
                continue;
            }else{
                System.out.println("C");
                return false;
            }
        }
        System.out.println("D："+(server.length>local.length));
        // Reached only when all shared parts match, so equal versions such as 1.2 against 1.2 give
        // false and no update is offered.
        is=server.length>local.length;
        return is;
    }

    /**
     * Returns a negative, zero or positive value. When both parts are all digits, leading zeros
     * are stripped; the lookahead keeps one digit, so "000" becomes "0". The longer number is then
     * greater; e.g. "007" against "10" becomes "7" against "10", lengths 1 and 2, giving -1.
     * Equal-length digit strings and any part that is not all digits fall through to
     * String.compareTo.
     */
    private int comparePart(String a, String b) {
        if (a.matches("\\d+") && b.matches("\\d+")) {
            a = a.replaceFirst("^0+(?=.)", "");
            b = b.replaceFirst("^0+(?=.)", "");
            if (a.length() != b.length()) {
                return a.length() - b.length();
            }
        }
        return a.compareTo(b);
    }

    /**
     * The builder is kept in alert and reused on later calls. Cancel finishes the activity when
     * isForce is true, and the upgrade button hands the URL to readyDownLoad.
     */
    private void showDialog(String text,final String url, final boolean isForce) {
        if(alert==null){
            alert = new UIAlert.Builder(activity);
        }
        alert.setCancelable(false);
        alert.setTitle("发现新版本");
        alert.setMessage("发现最新版本：v"+text +",您现在要升级吗？");
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                if (isForce) {
                    activity.finish();
                }
            }
        });
        alert.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                readyDownLoad(url);
            }
        });
        alert.create().show();
    }

    private void readyDownLoad(String url) {
        String state = Environment.getExternalStorageState();
        // Nothing is downloaded unless external storage reports MEDIA_MOUNTED.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            file = new File(activity.getExternalCacheDir(), "apk/");
            // A plain file holding the apk name is deleted so that mkdirs can create the folder.
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is the text after the URL's last '/', e.g. a URL ending in
            // /files/pos.apk gives pos.apk. Any older copy is removed before downloading.
            file = new File(file, url.substring(url.lastIndexOf('/') + 1));
            if (file.exists()) {
                file.delete();
            }
           downLoadNewApk(url, file);
        } else {
            EToast.show(activity, "没有存储空间，不能下载!");
        }

    }

    /**
     * Runs on a new thread and requests the URL with an HTTP POST. Only status 200 writes the
     * file; any other status ends the thread without sending a message, so no dialog or toast
     * appears.
     */
    private void downLoadNewApk(final String url, final File file) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(url);
                    HttpResponse response = client.execute(post);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        Message msg1 = Message.obtain();
                        msg1.what = CREATE_PROGRESS;
                        msg1.obj = (int) entity.getContentLength();
                        // Sent before any progress message, so createDialog runs first on the
                        // handler's thread.
                        handler.sendMessage(msg1);
                        ProgressListener progressListener = new ProgressListener() {
                            @Override
                            public void progress(long bytesRead) {
                                Message msg = Message.obtain();
                                msg.what = SHOW_PROGRESS;
                                msg.obj = bytesRead;
                                handler.sendMessage(msg);
                            }
                        };
                        // The listener is handed to NetWorkInputStream, and each byte count it
                        // reports becomes a SHOW_PROGRESS message.
                        NetWorkInputStream cis = new NetWorkInputStream(entity.getContent(),progressListener);

                        byte[] bs = new byte[1024];
                        int len;
                        OutputStream os = new FileOutputStream(file);
                        while ((len = cis.read(bs)) != -1) {
                            os.write(bs, 0, len);
                        }
                        os.close();
                        cis.close();
                        // Sent only after both streams are closed, so install reads the complete
                        // file.
                        handler.sendEmptyMessage(ON_DOWNLOAD_FINISH);
                    }
                } catch (IOException e) {
                    // Any IOException, including one from the request itself, ends in the failure
                    // toast through SHOW_MESSAGE, which also dismisses the progress dialog.
                    e.printStackTrace();
                    Message msg =Message.obtain();
                    msg.obj="下载失败";
                    msg.what=SHOW_MESSAGE;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * The dialog is built once and reused. Progress is reset to 0 and max is set only when the
     * dialog is not already showing.
     */
    private void createDialog(int max) {
        if(loadingDialog==null){
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setTitle("下载中");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setProgress(0L);
            loadingDialog.setMax(max);
        }
    }

    /**
     * True only when the archive yields at least one signature, its package name equals this
     * app's, and its signature array equals the installed app's element by element in the same
     * order. A missing archive info or a failed lookup gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return activity.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void install() {
        if (!isSignedLikeThisApp(file)) {
            file.delete();
            EToast.show(activity, "下载失败");
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://"+file.getPath()), "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }
}
