/*
 * Runs Bluetooth printer I/O on its own looper thread. connectBt and handleCmd only queue
 * messages; the looper thread then opens the RFCOMM socket or writes the bytes and posts the
 * outcome to the result handler. At most one socket is held: a new connect closes the old one
 * first, and quit closes it before stopping the loop. Commands can only be queued after start,
 * because the work handler is built on getLooper.
 */
package xyz.belnenix.cloudpos.myprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.IOException;
import java.util.UUID;

/**
 * 打印线程：通过蓝牙SPP连接打印机并发送数据
 */
public class WorkThread extends HandlerThread {
    /** 连接结果 */
    public static final int WHAT_CONNECT_RESULT = 100005;
    /** 发送数据命令 */
    public static final int CMD_WRITE = 100100;
    /** 发送结果 */
    public static final int WHAT_WRITE_RESULT = 100101;
    private static final int CMD_CONNECT = 100004;
    /**
     * Service record id used when creating the RFCOMM socket to the printer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler resultHandler;
    /**
     * Created lazily by handler() under the object lock, so concurrent first callers cannot build
     * two handlers.
     */
    private Handler workHandler;
    /**
     * Written only on the looper thread by connect and disconnect; isConnected reads it from the
     * caller's thread.
     */
    private BluetoothSocket socket;

    public WorkThread(Handler resultHandler) {
        super("WorkThread");
        this.resultHandler = resultHandler;
    }

    /**
     * getLooper returns null while the thread is not alive, so calling this before start fails.
     */
    private synchronized Handler handler() {
        if (workHandler == null) {
            workHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == CMD_CONNECT) {
                        reply(WHAT_CONNECT_RESULT, connect((String) msg.obj));
                    } else if (msg.what == CMD_WRITE) {
                        // For CMD_WRITE the bundle must hold the bytes under "bytespara1", the
                        // offset under "intpara1" and the count under "intpara2". For example, a
                        // 10-byte array with 0 and 10 sends all ten bytes, while a missing count
                        // reads as 0 and sends nothing.
                        Bundle data = msg.getData();
                        reply(WHAT_WRITE_RESULT, write(data.getByteArray("bytespara1"),
                                data.getInt("intpara1"), data.getInt("intpara2")));
                    }
                }
            };
        }
        return workHandler;
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public void connectBt(String mac) {
        handler().obtainMessage(CMD_CONNECT, mac).sendToTarget();
    }

    /**
     * Any cmd other than CMD_WRITE is queued but ignored by the handler, and no reply is sent.
     */
    public void handleCmd(int cmd, Bundle data) {
        Message msg = handler().obtainMessage(cmd);
        msg.setData(data);
        msg.sendToTarget();
    }

    private boolean connect(String mac) {
        disconnect();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled first because a running scan slows RFCOMM connects.
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or fails, which is why it runs on the looper thread and
            // not the caller's.
            socket.connect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Drops the half-open socket so isConnected reports false after a failed attempt.
            disconnect();
            return false;
        }
    }

    private boolean write(byte[] buffer, int offset, int count) {
        // Without a live socket the write fails at once and replies 0; it does not try to
        // reconnect.
        if (!isConnected()) {
            return false;
        }
        try {
            socket.getOutputStream().write(buffer, offset, count);
            socket.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    private void reply(int what, boolean ok) {
        // arg1 carries the result, 1 for success and 0 for failure, and arg2 is always 0.
        resultHandler.obtainMessage(what, ok ? 1 : 0, 0).sendToTarget();
    }

    @Override
    public boolean quit() {
        // Closes the socket from the caller's thread, then stops the loop; HandlerThread.quit
        // drops commands still queued.
        disconnect();
        return super.quit();
    }
}
