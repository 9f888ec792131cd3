/*
 * Checks the order screens reached from the manager's home screen. It covers the sold, booked and
 * top-up lists with their filters and count badge, the order details with their pay, print, share
 * and delete actions, scan-to-open and the signed slip. Screens are opened through AppRunner,
 * which clicks and returns the activity a screen started, or launched directly with a hand-built
 * order bean. Rows and screens are compared by the texts of their visible TextViews. Backend rows
 * in app.backend.state are edited to set up cases and read to check deletes. Printing runs against
 * a shadowed Bluetooth device whose socket output is read back as bytes.
 */
package xyz.belnenix.cloudpos;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

import xyz.belnenix.cloudpos.activitys.OrderManageDetailsActivity;
import xyz.belnenix.cloudpos.activitys.OrderManageDetailsActivity1;
import xyz.belnenix.cloudpos.activitys.OrderSignedActivity;
import xyz.belnenix.cloudpos.activitys.PaymentMethodActivity;
import xyz.belnenix.cloudpos.beans.OrderDetailsBean;
import xyz.belnenix.cloudpos.myprinter.WorkService;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudposlib.views.MenuButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders after the sale, signed slips, receipt printing and sharing, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * JUnit makes a new instance per test, so each test has its own runner; stop() ends it
     * afterwards.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void stop() {
        app.stop();
    }

    /** Home -> 订单管理. */
    private Activity manager() throws Exception {
        // Logs in as the manager, clicks order management and returns the screen that click
        // started.
        Activity home = app.managerHome();
        app.click(home, R.id.menu_order_manage);
        return app.next(home);
    }

    /** Home -> 订单管理 -> 实物订单. */
    private Activity orders() throws Exception {
        Activity manager = manager();
        app.click(manager, R.id.bt_entity_order);
        return app.next(manager);
    }

    private static Fragment page(Activity a, int i) {
        // Fragments come in the support manager's list order; the tests rely on index 0 being the
        // sold list and 1 the booked list.
        return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(i);
    }

    private static ListView list(Activity a, int i) {
        // Every page keeps its rows in a view with id R.id.listview.
        return (ListView) page(a, i).getView().findViewById(R.id.listview);
    }

    private static String rows(ListView lv) {
        // One line per adapter position, each row inflated fresh, its texts joined by '|' with a
        // trailing '|'. A row showing a status and a price gives "status|price|" and then a
        // newline.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            texts(lv.getAdapter().getView(i, null, lv), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Texts of a view's visible TextViews, separated by "|". */
    private static void texts(View v, StringBuilder out) {
        // A hidden view drops its whole subtree, so text inside a GONE or INVISIBLE group is left
        // out; empty TextViews are skipped too.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static int count(List<String> texts, String s) {
        // Counts exact matches only, so "1" does not count "12".
        int n = 0;
        for (String x : texts) if (x.equals(s)) n++;
        return n;
    }

    /** Picks item pos of a filter menu. */
    private void filter(Fragment f, int menu, int pos) {
        ((MenuButton) f.getView().findViewById(menu)).getMenuParent().getChildAt(2 * pos).performClick();
        // Lets the list reload after the pick. The item clicked is the child at 2*pos of the
        // menu's parent, so pos 1 clicks child 2 and pos 2 clicks child 4.
        app.idle();
    }

    @Test
    public void orderListsShowTheShopsOrdersBookingsAndTopUps() throws Exception {
        Activity manager = manager();
        app.click(manager, R.id.bt_entity_order);
        Activity a = app.next(manager);
        ListView sold = list(a, 0), booked = list(a, 1);
        // Sold orders are listed newest first with the buyer's phone masked, while the booked row
        // shows the full number.
        assertEquals("139****0002|等待付款|2026-12-02 15:30:00|薯片|￥7.00|x\t2|共1件商品\t\t最后结算金额: ￥14.00|\n"
                + "139****0001|支付成功|2026-12-01 10:05:00|矿泉水|￥2.00|x\t2|橙汁|￥5.50|x\t1|共2件商品\t\t最后结算金额: ￥9.50|\n",
                rows(sold));
        assertEquals("13900000003|2026-12-03 09:00:00|薯片|￥7.00|x\t3|共1件商品\t\t预付: ￥5.00|\n", rows(booked));
        // the booked count badge on the 预订订单 tab, once (OrderTrueActivity:158 stacked one per count)
        assertEquals(1, count(AppRunner.texts(a), "1"));

        // Status position 1 keeps only the paid order. The type filter at position 2 then applies
        // on top and leaves none, so the two filters combine.
        filter(page(a, 0), R.id.status_button, 1);
        assertEquals(1, sold.getAdapter().getCount());
        assertTrue(rows(sold).contains("支付成功"));
        filter(page(a, 0), R.id.type_button, 2);
        assertEquals(0, sold.getAdapter().getCount());

        // a new booking announced by push (type 21) recounts the badge (OrderTrueActivity:221 never ran)
        JsonObject more = app.backend.state.find("orders", "id", "203").deepCopy();
        more.addProperty("id", "299");
        more.addProperty("num", "20261206100099");
        app.backend.state.insert("orders", more);
        EventBus.getDefault().post("OrderTrueActivity_refresh");
        app.idle();
        // The badge now reads 2 and no "1" is left, so the old badge was replaced rather than
        // added to.
        assertEquals(1, count(AppRunner.texts(a), "2"));
        assertEquals(0, count(AppRunner.texts(a), "1"));

        // 话费订单: the shop's top-up orders, once each (PhoneOrderFragment loaded twice on first show)
        app.click(manager, R.id.bt_phone_fee_order);
        Activity phone = app.next(manager);
        // Top-up orders use the same page layout; one is seeded, and status position 2 hides it.
        ListView topUps = list(phone, 0);
        assertEquals("138****0001|支付成功|2026-12-04 11:00:00|移动话费50元|￥50.00|x\t1|共1件商品\t\t最后结算金额: ￥50.00|\n",
                rows(topUps));
        filter(page(phone, 0), R.id.status_button, 2);
        assertEquals(0, topUps.getAdapter().getCount());
    }

    /** Clicks a row of a pager page's list and returns the screen it opens. */
    private Activity open(Activity a, int i, int row) throws Exception {
        // The row view is inflated and passed to the click, so the listener gets a real view;
        // position and id are both row.
        ListView lv = list(a, i);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        return app.next(a);
    }

    private static void has(Activity a, String... expected) {
        // Every text on the screen, as collected by AppRunner. Each expected string must equal one
        // of them exactly, and a failure prints the whole list.
        List<String> t = AppRunner.texts(a);
        for (String s : expected) assertTrue(s + " in " + t, t.contains(s));
    }

    private static void clickText(View root, String text) {
        // Clicks every TextView whose text matches, not only the first, because the walk goes on
        // through all children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static OrderPorderListBean bean(String id, String num, double fen, int status, int payway) {
        // Builds the list bean a manage screen is launched with. The third character of id gives
        // both the day digit of ctime and the last digit of phone, so "202" gives day 02 and a
        // phone ending in 2; ids need at least three characters. The test below expects paymoney
        // 1400 to show as 14.00.
        OrderPorderListBean b = new OrderPorderListBean();
        b.setId(id);
        b.setNum(num);
        b.setPaymoney(fen);
        b.setTradestatus(status);
        b.setPayway(payway);
        b.setPrepay("0");
        b.setCtime("2026-12-0" + id.charAt(2) + " 10:00:00");
        b.setPhone("1390000000" + id.charAt(2));
        return b;
    }

    @Test
    public void orderDetailShowsAnOrderAndPaysTheRest() throws Exception {
        Activity list = orders();
        Activity d = open(list, 0, 0);
        has(d, "等待付款", "订单编号：20261202100002", "最后结算金额：￥14.00", "到店自取", "收货人：13900000002",
                "购买客户：13900000002", "薯片", "￥7.00", "下单日期：2026-12-02 15:30:00");
        // Pay on an unpaid order opens the payment choice with the remaining 14.00 as a string,
        // and tags the caller as the order detail screen.
        app.click(d, R.id.bt_pay);
        Intent pay = shadowOf(d).getNextStartedActivity();
        assertEquals(PaymentMethodActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("14.00", pay.getStringExtra("payMoney"));
        assertEquals("details_order", pay.getStringExtra("key_isFrom"));
        ToBuyBean tb = (ToBuyBean) pay.getSerializableExtra("bean");
        assertEquals("3-2-700", tb.getGoods());
        assertEquals("20261202100002", tb.getOrderSerialnumber());

        // The first booked order pays through the order confirm screen instead, with the bean
        // flagged as a booking.
        Activity booked = open(list, 1, 0);
        has(booked, "预订成功", "还需支付：", "￥16.00", "收货人：李四", "地址：北京市朝阳区光华路2号", "￥5.00");
        app.click(booked, R.id.bt_pay);
        Intent confirm = shadowOf(booked).getNextStartedActivity();
        assertEquals("xyz.belnenix.cloudpos.activitys.OrderDetailsActivity", confirm.getComponent().getClassName());
        tb = (ToBuyBean) confirm.getSerializableExtra("bean");
        assertTrue(tb.isBook());
        assertEquals("3-3", tb.getGoods());
        assertEquals("20261203100003", tb.getOrderSerialnumber());
    }

    @Test
    public void manageDetailScreensShowPayAndDeleteAnOrder() throws Exception {
        // Logs in first; the manage screens are then launched directly with a bean instead of from
        // the list.
        app.managerHome();
        Intent in = new Intent().putExtra("bean", bean("202", "20261202100002", 1400, 1, 1));
        Activity m = app.launch(OrderManageDetailsActivity.class, in);
        has(m, "薯片", "x2", "共2件商品", "最后结算金额￥14.00", "订单编号: 20261202100002", "等待付款");
        app.click(m, R.id.quick_buy);
        assertEquals("3-2", ((ToBuyBean) shadowOf(m).getNextStartedActivity().getSerializableExtra("bean")).getGoods());
        // print hands SearchBTActivity the bean it reads (OrderManageDetailsActivity:195 passed another type)
        app.click(m, R.id.right_button);
        OrderDetailsBean printed = (OrderDetailsBean) shadowOf(m).getNextStartedActivity().getSerializableExtra("bean");
        assertEquals("便民小超市", printed.getPayInfo().getShopname());
        // Delete asks first. After the confirm button and the backend call, the screen sets result
        // 100 and finishes, and the order row is gone.
        app.click(m, R.id.delete_btn);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        app.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(m).getResultCode());
        assertTrue(m.isFinishing());
        assertEquals(null, app.backend.state.find("orders", "num", "20261202100002"));

        in = new Intent().putExtra("bean", bean("201", "20261201100001", 950, 3, 1));
        Activity m1 = app.launch(OrderManageDetailsActivity1.class, in);
        // Status 3 shows as a completed trade, with a button for the signed slip.
        has(m1, "矿泉水\t\t\t\t\t\tx2", "橙汁\t\t\t\t\t\tx1", "共3件商品", "支付金额 ￥9.50", "交易成功", "签购单");
        app.click(m1, R.id.quick_buy);
        Intent slip = shadowOf(m1).getNextStartedActivity();
        assertEquals(OrderSignedActivity.class.getName(), slip.getComponent().getClassName());
        assertEquals("9.50", slip.getStringExtra("money"));
        // This screen deletes without a dialog and reports RESULT_OK instead of 100.
        app.click(m1, R.id.delete_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(m1).getResultCode());
        assertEquals(null, app.backend.state.find("orders", "num", "20261201100001"));
    }

    @Test
    public void scanOpensThisShopsOrderAndScansAgainForAnotherShops() throws Exception {
        Activity home = app.managerHome();
        app.click(home, R.id.menu_manage_index);
        Activity manage = app.next(home);
        app.click(manage, R.id.menu_3);
        Activity scan = app.next(manage);
        ((TextView) find(scan.getWindow().getDecorView(), EditText.class)).setText("20261205200001");
        // The first EditText on the scan screen takes a typed order number, and the confirm button
        // submits it.
        clickText(scan.getWindow().getDecorView(), "确定");
        app.idle();
        // An order from another shop is refused with a toast. The scan screen finishes and starts
        // a new scan screen with key_ishandler set.
        assertEquals("非本店订单", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        Activity again = app.next(scan);
        assertTrue(again.getIntent().getBooleanExtra("key_ishandler", false));
        ((TextView) find(again.getWindow().getDecorView(), EditText.class)).setText("20261202100002");
        clickText(again.getWindow().getDecorView(), "确定");
        app.idle();
        // An order of this shop finishes the scan screen and opens that order's detail.
        assertTrue(again.isFinishing());
        Activity d = app.next(again);
        has(d, "订单编号：20261202100002", "等待付款", "薯片");
    }

    private static View find(View v, Class<?> c) {
        // Depth-first in child order; returns the first view of the given class, or null.
        if (c.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void signedSlipShowsMerchantCardTimeAmountAndSignature() throws Exception {
        // Row 1 of the sold list is the paid card order.
        Activity d = open(orders(), 0, 1);
        has(d, "支付成功", "交易提示单", "送货上门", "收货人：张三", "地址：北京市朝阳区建国路8号", "MPOS支付");
        app.click(d, R.id.bt_pay);
        Activity slip = app.next(d);
        // The slip shows the shop, order number, masked card number, trade time and amount.
        has(slip, "便民小超市", "20261201100001", "622202******1234", "2026-12-01 10:05:12", "￥9.50");
        // Reads the signature as a bitmap; its 64 by 16 size shows the stored signature image was
        // decoded.
        Bitmap sign = ((BitmapDrawable) ((ImageView) slip.findViewById(R.id.img_signed)).getDrawable()).getBitmap();
        assertEquals(64, sign.getWidth());
        assertEquals(16, sign.getHeight());
    }

    @Test
    public void signedSlipRefusalShowsOneToastAndKeepsTheAmount() throws Exception {
        // With no card number the order is not a card trade, so the slip is refused.
        app.backend.state.find("orders", "id", "201").remove("bankcardnum");
        Activity d = open(orders(), 0, 1);
        // Toasts are counted before the click so that exactly one new toast can be asserted.
        int toasts = ShadowToast.shownToastCount();
        app.click(d, R.id.bt_pay);
        Activity slip = app.next(d);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("该订单不是刷卡交易，没有签购单", ShadowToast.getTextOfLatestToast());
        // The amount still shows even though the slip is refused.
        assertEquals("9.50", ((TextView) slip.findViewById(R.id.tv_trade_price_right)).getText().toString());
    }

    @Test
    public void printSendsTheOrdersReceiptToTheFoundPrinter() throws Exception {
        // Two long names exercise line wrapping in the receipt, one in ASCII and one in CJK.
        String longName = "进口纯牛奶整箱特价进口纯牛奶整箱特价";
        app.backend.state.find("orders", "id", "201").getAsJsonArray("goodsDetail").get(1).getAsJsonObject()
                .addProperty("goodsname", longName);
        app.backend.state.find("orders", "id", "201").getAsJsonArray("goodsDetail").get(0).getAsJsonObject()
                .addProperty("goodsname", "Nongfu Spring Mineral Water 550ml x24");
        // The shadow adapter lists the printer as bonded, and the found broadcast below makes the
        // search screen show it.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("MPT-II");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        Activity d = open(orders(), 0, 1);
        app.click(d, R.id.right_button);
        // The print click only starts WorkService; the test builds and creates it from the started
        // intent so its code runs.
        Robolectric.buildService(WorkService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create();
        Activity search = app.next(d);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        app.idle();
        RadioGroup found = (RadioGroup) search.findViewById(R.id.radio_group);
        // Each found device becomes a radio entry labelled name, colon, address; clicking it
        // connects and shows a toast.
        assertEquals("MPT-II: 00:11:22:33:44:55", ((TextView) found.getChildAt(0)).getText().toString());
        found.getChildAt(0).performClick();
        app.idle();
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        app.click(search, R.id.btn_print);
        has(search, "打印成功");

        PipedInputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        // The first 7 bytes are printer control bytes, compared as hex; the rest is UTF-8 text
        // split into lines.
        assertEquals("1b401c261b3901", hex(Arrays.copyOf(sent, 7)));
        String[] lines = new String(sent, 7, sent.length - 7, "UTF-8").split("\n");
        assertEquals("便民小超市", lines[0]);
        assertEquals("您好, 20261201100001的订单已确认", lines[1]);
        // The ASCII name breaks after 18 characters and the CJK name after 9. Each first part is
        // padded with spaces before the quantity, and the rest of the name goes on the next line.
        assertTrue(lines[4], lines[4].matches("Nongfu Spring Mine +2"));
        assertEquals("ral Water 550ml x24", lines[5]);
        assertTrue(lines[6], lines[6].matches("进口纯牛奶整箱特价 +1"));
        assertEquals("进口纯牛奶整箱特价", lines[7]);
        assertEquals("订单金额: 9.50元", lines[9].trim());
        assertEquals("下单时间:  2026-12-01 10:05:00", lines[10]);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // x & 0xff turns the signed byte into 0 to 255, so each byte prints as exactly two
        // lowercase hex digits; -1 gives "ff".
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    @Test
    public void shareHandsTheOrderTextToTheShareSheet() throws Exception {
        Activity d = open(orders(), 0, 1);
        app.click(d, R.id.share_button);
        // Share starts a chooser whose EXTRA_INTENT holds the SEND intent carrying the order text.
        Intent chooser = shadowOf(d).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("您好，便民小超市20261201100001的订单已确认, 矿泉水x2，橙汁x1，共9.50，2026-12-01 10:05:00",
                send.getStringExtra(Intent.EXTRA_TEXT));

        Activity m = app.launch(OrderManageDetailsActivity.class,
                new Intent().putExtra("bean", bean("201", "20261201100001", 950, 3, 1)));
        // The manage screen words its share text differently, so only the start is compared.
        app.click(m, R.id.share_button);
        send = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).startsWith("尊敬的用户: 您在便民小超市的订单编号20261201100001, 矿泉水x2"));
    }
}
