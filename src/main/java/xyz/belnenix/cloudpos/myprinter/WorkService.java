/*
 * Owns the single printer WorkThread while the service is alive and forwards each of its result
 * messages to every registered Handler. The thread posts its results to a main-looper handler,
 * which sends a fresh copy to each target because one Message cannot be sent twice. Screens
 * register with addHandler and leave with delHandler; the static list keeps every handler not
 * removed.
 */
package xyz.belnenix.cloudpos.myprinter;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙打印服务：持有打印线程，把结果转发给已登记的Handler
 */
public class WorkService extends Service {
    /**
     * Static so callers reach the thread without binding. It is null before onCreate and after
     * onDestroy.
     */
    public static WorkThread workThread = null;
    private static final List<Handler> targetHandlers = new ArrayList<Handler>();

    @Override
    public void onCreate() {
        super.onCreate();
        workThread = new WorkThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The loop walks a copy, so changes to the list during dispatch do not disturb it.
                for (Handler handler : new ArrayList<Handler>(targetHandlers)) {
                    // obtain(msg) copies what, arg1, arg2 and obj, so each target gets its own
                    // message.
                    Message message = Message.obtain(msg);
                    handler.sendMessage(message);
                }
            }
        });
        workThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        workThread.quit();
        workThread = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void addHandler(Handler handler) {
        // Duplicates are skipped, so a handler added twice still gets one copy per result.
        if (!targetHandlers.contains(handler)) {
            targetHandlers.add(handler);
        }
    }

    public static void delHandler(Handler handler) {
        targetHandlers.remove(handler);
    }
}
