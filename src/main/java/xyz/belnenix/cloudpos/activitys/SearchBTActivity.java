/*
 * Finds nearby Bluetooth printers, connects to the one the user picks, and prints an order receipt
 * on it. onCreate wires the views, registers a receiver for discovery broadcasts, adds the static
 * MHandler to WorkService and then starts discovery. Each found device whose name contains "MPT"
 * becomes a radio button that connects through WorkService.workThread. The print button turns the
 * OrderDetailsBean passed as the "bean" extra into fixed-width text, and printTest sends it as one
 * write command. Connect and write results arrive later as messages to MHandler, which updates the
 * dialog, hint text and image.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lvrenyang.utils.DataUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.beans.OrderDetailsBean;
import xyz.belnenix.cloudpos.myprinter.WorkService;
import xyz.belnenix.cloudpos.myprinter.WorkThread;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.views.EToast;

public class SearchBTActivity extends Activity {
    private ProgressBar progressBarSearchStatus;
    private RadioGroup radioGroup;
    private TextView selectPrintTV, printWaitHint, printHint, printHint1, printBT;
    private BroadcastReceiver broadcastReceiver = null;
    private IntentFilter intentFilter = null;
    private ProgressDialog dialog = null;
    /**
     * Static handler registered with WorkService in onCreate; onDestroy unregisters it and sets it
     * to null.
     */
    private static Handler mHandler = null;
    private ProgressBar printWaitPB;
    private static String TAG = "SearchBTActivity";
    private View view;
    private ImageView successIMG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchbt);
        ActAllManage.add(getClass().getName(), this);
        view = findViewById(R.id.view);
        printWaitPB = (ProgressBar) findViewById(R.id.print_wait_pb);
        progressBarSearchStatus = (ProgressBar) findViewById(R.id.progressbar);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        selectPrintTV = (TextView) findViewById(R.id.tv_select_print);
        printWaitHint = (TextView) findViewById(R.id.tv_print_wait_hint);
        printHint = (TextView) findViewById(R.id.tv_print_hint);
        printHint1 = (TextView) findViewById(R.id.tv_print_hint1);
        printBT = (TextView) findViewById(R.id.btn_print);
        ImageButton backBT = (ImageButton) findViewById(R.id.left_button);
        successIMG = (ImageView) findViewById(R.id.img_success);
        backBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        printBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCenterView();
                // Read from the launching intent again on every click.
                OrderDetailsBean bean = (OrderDetailsBean) getIntent().getSerializableExtra("bean");
                StringBuffer sb = new StringBuffer();
                // 店名
                sb.append(bean.getPayInfo().getShopname());
                sb.append("\n");
                // 您好，xxx的订单已确认
                sb.append("您好, " + bean.getPayInfo().getNum() + "的订单已确认");
                sb.append("\n");
                // 分隔符
                sb.append("-------------------------------");
                sb.append("\n");
                // 商品和商品数量
                sb.append("商品                       数量");
                sb.append("\n");
                // 商品名称
                for (OrderDetailsBean.GoodsDetailEntity goodDetail : bean.getGoodsDetail()) {
                    // cHLength counts the CJK characters (U+4E00 to U+9FA5) seen so far; cHLength1
                    // stays 0 unless the scan below hits its width limit.
                    int cHLength = 0;
                    int cHLength1 = 0;
                    String goodsName = goodDetail.getGoodsname();
                    String goodsNum = goodDetail.getGoodsnum() + "";
                    int goodsNameLength = goodsName.getBytes().length;
                    int goodsNumLength = goodsNum.getBytes().length;
                    for (int i = 0; i < goodsName.length(); i++) {
                        String temp = goodsName.substring(i, i + 1);
                        if (temp.matches("[\\u4E00-\\u9FA5]")) {
                            cHLength++;
                        }
                        // Once i + cHLength reaches 27, cHLength1 becomes i + 2 × cHLength and the
                        // scan stops; a 30-letter ASCII name stops at i = 27 with cHLength1 = 27.
                        if (i + cHLength >= 27) {
                            cHLength1 = i + cHLength * 2;
                            break;
                        }
                    }
                    // For the 30-letter name, 30 > 22, so bSubstring takes 27 - 0 - 9 = 18 columns
                    // for the first line, a one-digit count gets 32 - 18 - 1 - 4 = 9 spaces of
                    // padding, and the remaining 12 letters go on the second line.
                    if (goodsNameLength > cHLength1 - 5 && cHLength1 > 0) {
                        // 名称过长时分两行打印
                        String temp1 = goodsName;
                        try {
                            temp1 = bSubstring(goodsName, cHLength1 - cHLength - 9);
                            sb.append(temp1);
                            // Counts of five or more bytes get no padding and follow the name
                            // directly.
                            if (goodsNumLength < 5) {
                                for (int i = 0; i < 32 + cHLength - temp1.getBytes().length - goodsNumLength - 4; i++)
                                    sb.append(" ");
                            }
                            sb.append(goodsNum);
                            sb.append("\n");
                            // The second line is what follows the first-line part.
                            sb.append(goodsName.substring(temp1.length()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        sb.append(goodsName);
                        // With Android's UTF-8 default charset a CJK character is 3 bytes, so 32 +
                        // cHLength - bytes equals 32 minus the printed width with CJK counted as
                        // two columns; for "可乐" with count "3" that gives 32 + 2 - 6 - 1 - 2 = 25
                        // spaces, ending the row at column 30.
                        for (int i = 0; i < 32 + cHLength - goodsName.getBytes().length - goodsNumLength - 2; i++)
                            sb.append(" ");
                        sb.append(goodsNum);
                    }
                    sb.append("\n");
                }
                // 分隔符
                sb.append("-------------------------------");
                sb.append("\n");
                String s = "订单金额: " + PriceTool.getHumanityPrice(bean.getPayInfo().getPaymoney());
                // blank comes from the character count of s, not its printed width, and only blank
                // - 2 spaces are added; if the price string has 5 characters, s has 11, blank is
                // 16 and 14 spaces precede the amount line.
                int blank = 27 - s.length();
                if (blank > 0) {
                    for (int i = 0; i < blank - 2; i++)
                        sb.append(" ");
                }
                // 订单金额
                sb.append("订单金额: " + PriceTool.getHumanityPrice(bean.getPayInfo().getPaymoney().doubleValue()) + "元");
                sb.append("\n");
                // 下单时间
                sb.append("下单时间:  " + bean.getPayInfo().getCtime());
                sb.append("\n");
                sb.append("\n");
                sb.append("\n");
                printTest(sb.toString());
            }
        });

        dialog = new ProgressDialog(this);
        // The receiver is registered before startDiscovery below, so the started broadcast and
        // each found device reach it.
        initBroadcast();
        // Registered before any connect can be started from the radio buttons, which report back
        // through it.
        mHandler = new MHandler(this);
        WorkService.addHandler(mHandler);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            finish();
        } else {
            if (!adapter.isEnabled()) {
                // enable() only starts switching the adapter on; if it returns false the screen
                // closes, otherwise the loop below spins until the adapter reports enabled,
                // blocking onCreate until then.
                if (!adapter.enable()) {
                    finish();
                    return;
                }
                while (!adapter.isEnabled()) {
                    continue;
                }
                Log.v(TAG, "Enable BluetoothAdapter");
            }
            // Any running discovery is cancelled and old buttons are removed, so the group lists
            // only devices found by this scan.
            adapter.cancelDiscovery();
            radioGroup.removeAllViews();
            adapter.startDiscovery();

            // An already open connection shows the print button at once, without picking a device.
            if (WorkService.workThread != null && WorkService.workThread.isConnected()) {
                EToast.show(this, getString(R.string.toast_connected));
                showBottomView();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WorkService.delHandler(mHandler);
        mHandler = null;
        uninitBroadcast();
    }

    private void initBroadcast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the ACTION_FOUND branch reads the device; the discovery start and finish
                // branches ignore it.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    if (null != device) {
                        final String address = device.getAddress();
                        final String name = device.getName();
                        // Devices without a name, or whose name lacks "MPT", are skipped.
                        if (null != name && name.indexOf("MPT") != -1) {
                            RadioButton radioButton = new RadioButton(context);
                            radioButton.setText(name + ": " + address);
                            radioButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            radioButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dialog.setMessage(getString(R.string.toast_connecting) + " "
                                            + address);
                                    dialog.setIndeterminate(true);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    // The connect result comes back later as WHAT_CONNECT_RESULT to
                                    // MHandler, which closes this dialog.
                                    WorkService.workThread.connectBt(address);
                                    // The print button shows right away, before the connect
                                    // result; printTest checks the connection again when it is
                                    // pressed.
                                    showBottomView();
                                }
                            });
                            // The default radio indicator is replaced by radio_bg on the left; its
                            // bounds are set from its minimum size because setCompoundDrawables
                            // draws only drawables with bounds.
                            radioButton.setButtonDrawable(android.R.color.transparent);
                            Drawable drawable = getResources().getDrawable(R.drawable.radio_bg);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            radioButton.setCompoundDrawables(drawable, null, null, null);
                            radioButton.setPadding(20, 20, 20, 20);
                            radioGroup.addView(radioButton);
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    progressBarSearchStatus.setVisibility(View.VISIBLE);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    hideCenterView();
                }
            }
        };
        intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void uninitBroadcast() {
        if (null != broadcastReceiver) {
            // Pairs with the registerReceiver call in initBroadcast.
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * 打印
     */
    private void printTest(String str) {
        // Without a connection only a toast is shown and nothing is sent; with one, the picker is
        // hidden and the waiting spinner and hint stay up until MHandler gets the write result.
        if (WorkService.workThread.isConnected()) {
            hideBottomView();
            view.setVisibility(View.GONE);
            selectPrintTV.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            successIMG.setVisibility(View.VISIBLE);
            successIMG.setBackgroundResource(R.drawable.print_bg);
            printWaitPB.setVisibility(View.VISIBLE);
            printWaitHint.setVisibility(View.VISIBLE);
            // 复位打印机
            byte[] resetBuffer = new byte[]{0x1B,
                    0x40};
            // 设置打印编码格式
            byte[] codeFormatBuffer = new byte[]{0x1C,
                    0x26,
                    0x1B,
                    0x39,
                    0x01};
            byte[] strbuf = null;
            // 打印内容转为字节
            try {
                strbuf = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Concatenated in order: both command arrays first, then the UTF-8 text, sent as one
            // buffer.
            byte[] sendBuffer = DataUtils.byteArraysToBytes(new byte[][]{
                    resetBuffer,
                    codeFormatBuffer,
                    strbuf});

            Bundle data = new Bundle();
            // 将要发送的指令存储起来
            data.putByteArray("bytespara1", sendBuffer);
            // 发送的数据在缓存的起始位置
            data.putInt("intpara1", 0);
            // 发送的长度
            data.putInt("intpara2", sendBuffer.length);
            // 发送到线程处打印
            WorkService.workThread.handleCmd(WorkThread.CMD_WRITE, data);
        } else {
            Toast.makeText(SearchBTActivity.this, getString(R.string.toast_notconnect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * bSubSting : (兼容中英文截取字符串). (按照指定的字节数截取字符串)
     */
    public static String bSubstring(String s, int length) throws Exception {
        // Java's "Unicode" charset yields big-endian UTF-16 that begins with a two-byte byte order
        // mark, hence i starts at 2. A character whose high byte is 0 counts 1 and any other
        // counts 2, so for "ab" with length 1 the loop stops at i = 4 and returns "a".
        byte[] bytes = s.getBytes("Unicode");
        int n = 0; // 表示当前的字节数
        int i = 2; // 要截取的字节数，从第3个字节开始
        for (; i < bytes.length && n < length; i++) {
            if (i % 2 == 1) {
                n++; // 在UCS2第二个字节时n加1
            } else {
                if (bytes[i] != 0) {
                    n++; // 当UCS2编码的第一个字节不为0时，也就是双字节字符时，n加1
                }
            }
        }
        // An odd i means the loop stopped just after a high byte. If that byte is non-zero, the
        // half character is dropped, so "中a" with length 1 stops at i = 3 and returns "";
        // otherwise i moves forward to take in the low byte.
        if (i % 2 == 1) {
            // 如果i为奇数时，处理成偶数
            if (bytes[i - 1] != 0) {
                i = i - 1;
                // 该UCS2字符是汉字时，去掉这个截一半的汉字
            } else {
                i = i + 1;
            }
        }
        // The byte order mark stays inside the decoded range and is consumed by the decoder, so it
        // is not part of the result.
        return new String(bytes, 0, i, "Unicode");
    }

    /**
     * 打印中显示下方提示信息
     */
    private void showBottomView() {
        printHint1.setVisibility(View.VISIBLE);
        printBT.setVisibility(View.VISIBLE);
    }

    /**
     * 打印后隐藏下方提示信息
     */
    private void hideBottomView() {
        printHint1.setVisibility(View.GONE);
        printBT.setVisibility(View.GONE);
    }

    /**
     * 开始打印后隐藏中间提示信息
     */
    private void hideCenterView() {
        progressBarSearchStatus.setVisibility(View.GONE);
        printHint.setVisibility(View.GONE);
    }


    /**
     * Holds the activity weakly so a pending message does not keep a finished screen in memory;
     * arg1 of 1 means success for both connect and write results.
     */
    static class MHandler extends Handler {
        WeakReference<SearchBTActivity> mActivity;

        MHandler(SearchBTActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchBTActivity theActivity = mActivity.get();
            switch (msg.what) {
                // 连接结果
                case WorkThread.WHAT_CONNECT_RESULT:
                    int result = msg.arg1;
                    Toast.makeText(theActivity, result == 1 ? theActivity.getString(R.string.toast_success) : theActivity.getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
                    Log.v(TAG, "Connect Result: " + result);
                    // Closes the connecting dialog opened by a radio button click.
                    theActivity.dialog.cancel();
                    break;
                // 打印结果
                case WorkThread.WHAT_WRITE_RESULT:
                    theActivity.printWaitPB.setVisibility(View.GONE);
                    theActivity.hideBottomView();
                    int result1 = msg.arg1;
                    if (result1 == 1) {
                        theActivity.printWaitHint.setText(theActivity.getString(R.string.str_print_success));
                        theActivity.successIMG.setBackgroundResource(R.drawable.print_success_bg);
                    } else {
                        theActivity.printWaitHint.setText(theActivity.getString(R.string.str_print_fail));
                        theActivity.successIMG.setBackgroundResource(R.drawable.print_fail_bg);
                    }
                    Log.v(TAG, "Result: " + result1);
                    break;
                default:
                    break;
            }
        }
    }
}
