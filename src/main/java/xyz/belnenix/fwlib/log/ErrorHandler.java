/*
 * Process-wide handler for uncaught exceptions, installed by registerNewErrorHandler. With an
 * Application, it logs the stack trace. If a specific helper package is installed, it then starts
 * an activity for the errors/unhandle_exception_catcher MIME type, carrying the trace and the mail
 * settings from enableEmailReports, and kills the process. Otherwise it kills the process at once.
 * Only a null Application passes the exception on to the default handler captured by the first
 * instance.
 */
package xyz.belnenix.fwlib.log;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorHandler implements Thread.UncaughtExceptionHandler {
    public static final String DEFINED_TYPE = "errors/unhandle_exception_catcher";
    private final Application mContext;
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static final String LOG_TAG = "ErrorHandler";
    private static final String PASSED_ERROR_TEXT_ID = "Error Text";
    private static final String DEV_MAIL = "dev mail";
    private static final String TITLE_MAIL = "title mail";
    private static String myDeveloperMailAdress;
    private static String myMailSubject = "Error in Demo App";

    LinearLayout linear;
    LinearLayout linearInScro;
    TextView myTextView;
    ScrollView scroView;
    Button sendButton;

    public ErrorHandler(Application context) {
        this.mContext = context;
        // Only the first instance captures the default; a later one would otherwise capture an
        // already registered ErrorHandler and chain back into this class.
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
    }

    /**
     * Prints the full stack trace, causes included, into a StringWriter and returns it as text; t
     * must not be null.
     */
    public static String throwableToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter p = new PrintWriter(sw);
        t.printStackTrace(p);
        String s = sw.toString();
        p.close();
        return s;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e("ErrorHandler", "A wild 'Uncaught exeption' appeares!");
        ex.printStackTrace();

        // mContext is final and set only in the constructor, so this branch depends only on
        // whether registerNewErrorHandler was given a null Application.
        if (this.mContext != null) {
            LogUtil.e("ErrorHandler", "exeption : " + throwableToString(ex));
            handleException(throwableToString(ex));
        } else {
            LogUtil.e("ErrorHandler", "No current activity set -> error activity couldn't be started");
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * These statics are read only when the error intent is built, so they must be set before a
     * crash to be included; until then the address is null.
     */
    public static void enableEmailReports(String developerEmailAdress, String emailTitle) {
        myDeveloperMailAdress = developerEmailAdress;
        myMailSubject = emailTitle;
    }

    public static void registerNewErrorHandler(Application context) {
        Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(context));
    }

    private void handleException(final String error) {

        LogUtil.e("ErrorHandler", "isInstall()=" + isInstall());
        if (isInstall()) {// 判断，Intent维修工具是否存在。
            // The activity is launched from a new thread, and exit() runs right after
            // startActivity returns, which ends this process.
            new Thread() {
                @Override
                public void run() {
                    Intent i = new Intent("android.intent.action.VIEW");
                    // Required because the intent is started from an Application context, not an
                    // Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(ErrorHandler.PASSED_ERROR_TEXT_ID, error);
                    i.putExtra(ErrorHandler.DEV_MAIL, myDeveloperMailAdress);
                    i.putExtra(ErrorHandler.TITLE_MAIL, myMailSubject);
                    // Same value as DEFINED_TYPE; the target activity is resolved by the VIEW
                    // action together with this MIME type.
                    i.setType("errors/unhandle_exception_catcher");

                    LogUtil.e("ErrorHandler", "mContext.startActivity");
                    ErrorHandler.this.mContext.startActivity(i);
                    // 程序自杀
                    ErrorHandler.this.exit();

                }
            }.start();
        } else {
            // 程序自杀
            this.exit();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent; that exception is
     * caught, and the check reports false.
     */
    private boolean isInstall() {
        boolean installed = false;
        String packageName = "com.itotem.testtools";
        if ((packageName == null) || ("".equals(packageName))) {
            return installed;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo != null) {
            installed = true;
        } else
            installed = false;

        return installed;

    }

    /**
     * killProcess ends this process; System.exit(1) is reached only if killProcess returns.
     */
    private void exit() {

        // 程序自杀
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
