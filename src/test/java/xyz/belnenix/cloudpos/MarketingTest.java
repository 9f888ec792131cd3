/*
 * Robolectric tests drive the shop's marketing screens from the home screen against the backend
 * held by AppRunner: coupon listing, adding and handing out, notice publishing with its history,
 * red-packet gifting from a shop account, and the monthly consumer analysis page. Each test seeds
 * or clears tables through State, navigates with the helper methods, taps views found in
 * adapter-bound rows, and checks toasts, finishing flags, stored rows and the recorded backend
 * call names. Results of screens started for a result are handed back by hand with receiveResult
 * after each chooser screen.
 */
package xyz.belnenix.cloudpos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import backend.State;
import xyz.belnenix.cloudpos.activitys.CouponAddActivity;
import xyz.belnenix.cloudpos.activitys.CouponDistributeActivity;
import xyz.belnenix.cloudpos.activitys.CouponManageActivity;
import xyz.belnenix.cloudpos.activitys.InformationActivity;
import xyz.belnenix.cloudpos.activitys.InformationDetailedActivity;
import xyz.belnenix.cloudpos.activitys.InformationPublishingActivity;
import xyz.belnenix.cloudpos.activitys.ManagerIndexActivity;
import xyz.belnenix.cloudpos.activitys.RedPackageInfoActivity;
import xyz.belnenix.cloudpos.activitys.ShopRedPackageActivity;
import xyz.belnenix.cloudpos.beans.RedPackageBean;
import xyz.belnenix.cloudposlib.views.MenuButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketingTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own
     * AppRunner and backend state; tearDown stops it after each test.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    /** 店铺管理, opened from the home screen. */
    private Activity managerIndex() throws Exception {
        // The home screen is the starting point; app.next returns the activity that tapping
        // started, and the type check makes a wrong menu id fail here rather than later.
        Activity a = app.managerHome();
        app.click(a, R.id.menu_manage_index);
        a = app.next(a);
        assertTrue(a instanceof ManagerIndexActivity);
        return a;
    }

    /** The coupon kinds screen, opened from 店铺管理. */
    private Activity couponKinds() throws Exception {
        Activity a = managerIndex();
        app.click(a, R.id.menu_2);
        return app.next(a);
    }

    /** The coupon list of a kind (R.id.relative_cash_voucher or relative_coupon_voucher). */
    private CouponManageActivity coupons(Activity kinds, int kind) throws Exception {
        // Each call starts a fresh CouponManageActivity from the same kinds screen, so a second
        // call reloads the list from the backend.
        app.click(kinds, kind);
        return (CouponManageActivity) app.next(kinds);
    }

    /** Row views of a list (headers and footers included), bound by its adapter. */
    private static List<View> rows(ListView lv) {
        List<View> out = new ArrayList<>();
        // Passing null as the convert view makes the adapter build or supply each row itself, so
        // the texts read reflect what it binds at the time of the call.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only non-empty texts are kept, in depth-first order, so blank fields do not appear in
        // the string compared by the assertions.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static View withText(View v, String text) {
        // Returns the first match in depth-first order, or null when no TextView reads exactly
        // text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the button of the shown dialog that reads text. */
    private void dialogButton(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // If no view in the dialog reads text, withText returns null and the click throws, which
        // fails the test.
        withText(d.getWindow().getDecorView(), text).performClick();
        app.idle();
    }

    /** Opens a date picker by tapping field and sets the day `days` from today. */
    private void pickDate(View field, int days) {
        field.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog.updateDate expects, so
        // the values pass straight through; days of -1 gives yesterday, 30 gives a month ahead.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Simulates the OK button, so the dialog's date-set listener receives the date as if the
        // user had confirmed it.
        d.onClick(d, DialogInterface.BUTTON_POSITIVE);
        app.idle();
    }

    /** Opens a MenuButton's drop-down and taps its item at position. */
    private void menu(Activity a, int id, int position) {
        MenuButton m = a.findViewById(id);
        m.performClick();
        // Drop-down items sit at even child indexes of the menu parent, so position 2 taps child
        // 4.
        m.getMenuParent().getChildAt(2 * position).performClick();
        app.idle();
    }

    /** Pulls a pull-to-refresh view up, as a finger does at the end of its list. */
    private void pullUp(PullToRefreshBase<?> ptr) throws Exception {
        // The listener is held in a private field of the library's PullToRefreshBase, so it is
        // read by reflection and called directly instead of faking a drag gesture.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
        app.idle();
    }

    private static List<String> names(GridView grid) {
        List<String> out = new ArrayList<>();
        // The grid adapter's items must be RedPackageBean instances; each yields its goodsname,
        // keeping the grid order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((RedPackageBean) grid.getAdapter().getItem(i)).goodsname);
        return out;
    }

    private static String get(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            // readAllBytes reads the whole response body before decoding it as UTF-8, so the page
            // text can be searched for Chinese strings.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private State state() {
        return app.backend.state;
    }

    /** A paid order of the shop by phone, days ago, for money yuan. */
    private void order(String phone, int daysAgo, double money) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        JsonObject o = new JsonObject();
        o.addProperty("shopid", "100001");
        o.addProperty("phone", phone);
        // The order time is the current local time moved back daysAgo days, in the same pattern
        // the backend rows use, so date-range filters in the screens can select or drop it.
        o.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
        o.addProperty("paymoney", money);
        o.addProperty("tradestatus", 3);
        state().insert("orders", o);
    }

    /** Taps the view id found in a list's rows, headers or footers. */
    private void tap(ListView lv, int id) {
        for (View row : rows(lv)) {
            if (row.findViewById(id) != null) {
                row.findViewById(id).performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no view " + id);
    }

    /** Types phones into the recipient rows of a send screen's list. */
    private void phones(ListView lv, String... phones) {
        for (int i = 0; i < phones.length; i++) {
            // A new recipient row is added only when phone i has no row yet: with one header, no
            // footers and an adapter count of 2, i = 0 gives 1 < 2 and reuses the row, while i = 1
            // gives 2 >= 2 and taps the add button first.
            if (i + lv.getHeaderViewsCount() + lv.getFooterViewsCount() >= lv.getAdapter().getCount()) tap(lv, R.id.bt_add_people);
            ((TextView) rows(lv).get(i + lv.getHeaderViewsCount()).findViewById(R.id.cet_phonenum)).setText(phones[i]);
        }
        app.idle();
    }

    /** Who holds coupon id. */
    private List<String> holders(String id) {
        List<String> out = new ArrayList<>();
        // Each usercoupons row whose couponid matches yields its phone, in the order State returns
        // them.
        for (JsonObject u : state().where("usercoupons", "couponid", id)) out.add(State.str(u, "phone"));
        return out;
    }

    /**
     * In InformationActivity (started by `from` for a result): picks the customers who bought in the
     * last `days` days, and hands the choice back.
     */
    private void chooseRecentBuyers(Activity from, int days) throws Exception {
        // The caller has just tapped a segment checkbox, which starts InformationActivity for a
        // result.
        Activity info = app.next(from);
        assertTrue(info instanceof InformationActivity);
        app.click(info, R.id.all_consumers_cb);
        // Choosing all customers makes the screen show the count 4 among its texts; the list of
        // texts is the failure message.
        assertTrue(AppRunner.texts(info).toString(), AppRunner.texts(info).contains("4"));
        app.click(info, R.id.other_consumer_cb);
        info.findViewById(R.id.other_consumer_time).performClick();
        // The start date lies `days` days back and the end date is today, so only orders in that
        // window count.
        pickDate(info.findViewById(R.id.edt_start_time), -days);
        pickDate(info.findViewById(R.id.edt_end_time), 0);
        app.click(info, R.id.other_consumer_cb);
        assertTrue(((CheckBox) info.findViewById(R.id.other_consumer_cb)).isChecked());
        // With the time, a reversed price range is still refused.
        info.findViewById(R.id.other_consumer_price).performClick();
        AppRunner.type(info, R.id.edt_consumer_price_start, "50");
        AppRunner.type(info, R.id.edt_consumer_price_end, "10");
        app.click(info, R.id.right_button);
        // A start price above the end price keeps the screen open with a toast, even with a valid
        // time range chosen.
        assertEquals(info.getString(R.string.start_end_price_error_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // Tapping the price option again drops the price filter, after which the confirm button
        // finishes the screen.
        info.findViewById(R.id.other_consumer_price).performClick();
        app.click(info, R.id.right_button);
        assertTrue(info.isFinishing());
        // Robolectric does not deliver results between activities on its own, so the intent the
        // caller started is paired with the result code and data that InformationActivity set.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        app.idle();
    }

    /**
     * Base64 text decoded and written to a file, which the notice test hands back as the picked
     * image.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Test
    public void listsCouponsAndVouchersAndDeletesOneByLongPress() throws Exception {
        Activity kinds = couponKinds();
        CouponManageActivity a = coupons(kinds, R.id.relative_cash_voucher);
        ListView lv = a.findViewById(R.id.listview);
        // The cash voucher kind starts with one seeded coupon, whose texts are checked in their
        // on-screen order.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("[饮料八五折, 有效期：2026.01.01-2099.12.31, 8.5折, 立即下发]", texts(rows(lv).get(0)).toString());

        // A long press asks for confirmation; only after tapping the confirm button is the coupon
        // deleted from the backend table and from the list.
        lv.getOnItemLongClickListener().onItemLongClick(lv, rows(lv).get(0), 0, 0);
        dialogButton("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lv.getAdapter().getCount());
        assertNull(state().find("coupons", "id", "71"));
        assertTrue(AppRunner.texts(a).contains("暂无优惠券"));

        // The other kind's list is loaded separately and still holds its own coupon after the
        // deletion above.
        a = coupons(kinds, R.id.relative_coupon_voucher);
        lv = a.findViewById(R.id.listview);
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(texts(rows(lv).get(0)).contains("￥5"));
    }

    @Test
    public void addsADiscountCouponOnChosenGoods() throws Exception {
        CouponManageActivity list = coupons(couponKinds(), R.id.relative_cash_voucher);
        app.click(list, R.id.right_button);
        CouponAddActivity a = (CouponAddActivity) app.next(list);
        ListView lv = a.findViewById(R.id.ltv_goods);
        View head = rows(lv).get(0);
        // Row 0 is the form header holding the name, dates and discount fields; the remaining
        // three rows are goods.
        assertEquals(4, lv.getAdapter().getCount());
        assertTrue(texts(rows(lv).get(2)).toString(), texts(rows(lv).get(2)).contains("￥5.50"));

        TextView start = head.findViewById(R.id.edt_start_time), end = head.findViewById(R.id.edt_end_time);
        // A start date before today is refused: the field stays empty and a toast explains why.
        pickDate(start, -1);
        assertEquals("", start.getText().toString());
        assertEquals(a.getString(R.string.common_select_time_error_hint), ShadowToast.getTextOfLatestToast());
        pickDate(start, 2);
        // An end date before the start date is refused in the same way; day 30 then gives a valid
        // range.
        pickDate(end, 1);
        assertEquals("", end.getText().toString());
        assertEquals(a.getString(R.string.common_start_end_time_error_hint), ShadowToast.getTextOfLatestToast());
        pickDate(end, 30);
        head.findViewById(R.id.cbx_part).performClick();
        ((TextView) head.findViewById(R.id.edt_discount)).setText("85");

        app.click(a, R.id.btn_apply);
        assertEquals("请输入优惠券名称!", ShadowToast.getTextOfLatestToast());
        // With no coupon name the form is rejected on the device, so no CouponAdd call reaches the
        // backend.
        assertFalse(app.backend.calls.contains("Coupon/CouponAdd"));

        ((TextView) head.findViewById(R.id.edt_coupon_name)).setText("周末饮料折扣");
        app.click(a, R.id.btn_apply);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        JsonObject c = state().where("coupons", "couponname", "周末饮料折扣").get(0);
        assertEquals(0.85, c.get("discount").getAsDouble(), 1e-9);
        // All three listed goods end up in goodsid, joined by commas.
        assertEquals("1,2,3", State.str(c, "goodsid"));
        ListView shown = list.findViewById(R.id.listview);
        // The list screen underneath reloads after the add screen finishes, now showing both
        // coupons.
        assertEquals(2, shown.getAdapter().getCount());
        assertTrue(texts(rows(shown).get(0)).contains("8.5折"));
    }
    @Test
    public void handsACouponToPhonesAndToACustomerSegment() throws Exception {
        // Only the four orders below exist: three within the last ten days and one 40 days back.
        state().table("orders").clear();
        order("13900000011", 2, 30);
        order("13900000013", 3, 12.5);
        order("01065550000", 5, 8);
        order("13900000014", 40, 99);
        CouponManageActivity list = coupons(couponKinds(), R.id.relative_cash_voucher);
        ListView lv = list.findViewById(R.id.listview);
        // Tapping the row's hand-out button opens the distribute screen for coupon 71.
        rows(lv).get(0).findViewById(R.id.ll_lj).performClick();
        CouponDistributeActivity a = (CouponDistributeActivity) app.next(list);
        lv = a.findViewById(R.id.listview_lv);
        assertTrue(texts(rows(lv).get(0)).contains("饮料八五折"));

        rows(lv).get(0).findViewById(R.id.directional_gift_cb).performClick();
        phones(lv, "13900000011", "13900000012");
        ShadowToast.reset();
        tap(lv, R.id.submit_btn);
        assertEquals("[13900000011, 13900000012]", holders("71").toString());
        // Toasts are reset first so that a successful send is shown to raise none.
        assertNull(ShadowToast.getLatestToast());
        tap(lv, R.id.submit_btn);
        // Sending the coupon again to the same two phones, which already hold it, is reported as a
        // failure.
        assertEquals("下发失败", ShadowToast.getTextOfLatestToast());

        // a segment chosen and then given up leaves no type to send
        tap(lv, R.id.cbx_all);
        // Cancelling the segment chooser leaves no send type, and submitting then makes no backend
        // call at all.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        int sends = app.backend.calls.size();
        tap(lv, R.id.submit_btn);
        assertEquals("发布类型不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(sends, app.backend.calls.size());

        tap(lv, R.id.cbx_all);
        chooseRecentBuyers(a, 10);
        tap(lv, R.id.submit_btn);
        // Three orders fall in the ten-day window; only one of their phones newly holds coupon 71,
        // the order 40 days back is left out, and the toast counts the other two as failures.
        assertEquals("2人下发失败", ShadowToast.getTextOfLatestToast());
        assertEquals("[13900000011, 13900000012, 13900000013]", holders("71").toString());
    }
    @Test
    public void publishesNoticesAndShowsTheirHistory() throws Exception {
        state().table("orders").clear();
        order("13900000011", 2, 30);
        order("01065550000", 5, 8);
        Activity index = managerIndex();
        app.click(index, R.id.menu_6);
        InformationPublishingActivity a = (InformationPublishingActivity) app.next(index);
        ListView lv = a.findViewById(R.id.listview_lv);
        ((TextView) rows(lv).get(0).findViewById(R.id.edt_trouble_title)).setText("新品到店");
        ((TextView) rows(lv).get(0).findViewById(R.id.edt_contact_name)).setText("橙汁买二送一");
        tap(lv, R.id.merchandise_add_pic);
        // Item 1 of the picture source dialog starts a picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File png = new File(a.getCacheDir(), "pick.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
        Intent picked = new Intent().setData(Uri.fromFile(png));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // A second activity is then expected to be started for a result, and it is answered with
        // the same file.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        phones(lv, "13900000011", "13900000012");
        tap(lv, R.id.submit_btn);
        assertTrue(a.isFinishing());
        JsonObject first = state().where("notices", "tite", "新品到店").get(0);
        // The typed recipients are stored joined by commas, and the picture is stored as a URL the
        // backend serves with status 200.
        assertEquals("13900000011,13900000012", State.str(first, "phone"));
        HttpURLConnection pic = (HttpURLConnection) new URL(State.str(first, "pic")).openConnection();
        assertEquals(200, pic.getResponseCode());

        // to a segment: one blank phone row first, then a segment given up, then all customers
        app.click(index, R.id.menu_6);
        a = (InformationPublishingActivity) app.next(index);
        lv = a.findViewById(R.id.listview_lv);
        ((TextView) rows(lv).get(0).findViewById(R.id.edt_trouble_title)).setText("周末营业时间");
        ((TextView) rows(lv).get(0).findViewById(R.id.edt_contact_name)).setText("周末营业到晚上十点");
        tap(lv, R.id.submit_btn);
        // A blank recipient row is refused with a toast before anything is sent.
        assertEquals("请输入接收人手机号码", ShadowToast.getTextOfLatestToast());
        tap(lv, R.id.all_consumers_cb);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        int sends = app.backend.calls.size();
        tap(lv, R.id.submit_btn);
        assertEquals("发布类型不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(sends, app.backend.calls.size());
        tap(lv, R.id.all_consumers_cb);
        Activity info = app.next(a);
        app.click(info, R.id.all_consumers_cb);
        app.click(info, R.id.right_button);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        tap(lv, R.id.submit_btn);
        // With all customers chosen, one recipient fails and the stored notice lists only the
        // phone that received it.
        assertEquals("1人发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000011", State.str(state().where("notices", "tite", "周末营业时间").get(0), "phone"));

        app.click(a, R.id.right_button);
        Activity history = app.next(a);
        ListView hl = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Row 0 of the history list is not a notice; newer notices come first, so the later one is
        // at 1 and the earlier at 2.
        assertTrue(texts(rows(hl).get(1)).contains("周末营业时间"));
        assertTrue(texts(rows(hl).get(2)).contains("新品到店"));
        hl.performItemClick(rows(hl).get(2), 2, 0);
        Activity detail = app.next(history);
        assertTrue(detail instanceof InformationDetailedActivity);
        assertTrue(AppRunner.texts(detail).containsAll(Arrays.asList("新品到店", "橙汁买二送一", State.str(first, "time"))));
        // The detail screen loads the notice through the MsgeDetail call, and shows title, content
        // and the stored time.
        assertTrue(app.backend.calls.contains("Shop/MsgeDetail"));
    }
    @Test
    public void giftsRedPacketsFromTheShopAccount() throws Exception {
        // Twenty online goods are added for the shop, so the full list is larger than the first
        // page.
        for (int i = 1; i <= 20; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("shopid", "100001");
            e.addProperty("ecptype", "qcoins");
            e.addProperty("goodsname", "Q币礼包" + i);
            e.addProperty("goodsprice", i);
            e.addProperty("online", 1);
            state().insert("ecpgoods", e);
        }
        Activity home = app.managerHome();
        app.click(home, R.id.menu_red_package);
        ShopRedPackageActivity shop = (ShopRedPackageActivity) app.next(home);
        PullToRefreshGridView ptr = shop.findViewById(R.id.gv_gridview);
        GridView grid = ptr.getRefreshableView();
        assertEquals(20, grid.getAdapter().getCount());
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
        pullUp(ptr);
        // Pulling up appends the remaining four goods, and the mode drops to PULL_FROM_START so no
        // further page is offered.
        assertEquals(24, grid.getAdapter().getCount());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
        menu(shop, R.id.btn_distance, 2);
        // Choosing a sort order reloads from the first page, restoring 20 items and pull-up in
        // both directions.
        assertEquals(20, grid.getAdapter().getCount());
        assertEquals("联通话费100元", names(grid).get(0));
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
        menu(shop, R.id.btn_classification, 1);
        assertEquals("[联通话费100元, 移动话费50元, 电信话费30元]", names(grid).toString());

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Activity info = app.next(shop);
        assertTrue(AppRunner.texts(info).containsAll(Arrays.asList("移动话费50元", "￥50.00", "0笔")));
        app.click(info, R.id.btn_now_give);
        RedPackageInfoActivity give = (RedPackageInfoActivity) app.next(info);
        // The account is shown as 200.00 yuan; the stored value is in hundredths, so gifting two
        // packets of 50 yuan leaves 20000 - 10000 = 10000.
        assertEquals("您的账户余额200.00元,\n可赠送对象4个:", ((TextView) give.findViewById(R.id.tv_title_info)).getText().toString());
        ListView lv = give.findViewById(R.id.lv_largess_phonenum);
        phones(lv, "13900000011", "13900000012");
        tap(lv, R.id.bt_submit);
        assertEquals("10000", State.str(state().find("ecpaccounts", "shopid", "100001"), "account"));

        app.click(shop, R.id.ib_largess_note);
        Activity records = app.next(shop);
        ListView rl = records.findViewById(R.id.lv_list);
        assertEquals(1, rl.getAdapter().getCount());
        // A single gift record sums both recipients: 2 × 50.00 = 100.00.
        assertTrue(texts(rows(rl).get(0)).contains("赠送数量：2\t\t总金额：￥100.00"));
        rl.performItemClick(rows(rl).get(0), 0, 0);
        Activity record = app.next(records);
        assertTrue(AppRunner.texts(record).containsAll(Arrays.asList("移动话费50元", "100.00", "2", "13900000011", "13900000012")));

        app.click(shop, R.id.ib_find_balance);
        Activity balance = app.next(shop);
        assertTrue(AppRunner.texts(balance).contains("￥100.00"));
        balance.findViewById(R.id.rl_count).performClick();
        // The count row opens a page by URL extra, which lists the gift made above.
        assertTrue(get(shadowOf(balance).getNextStartedActivity().getStringExtra("url")).contains("赠送移动话费50元×2"));

        // more than the balance pays for, then no account at all
        phones(lv, "13900000011", "13900000012", "13900000013");
        // Three more packets would cost 150.00 against a balance of 100.00, so the gift is refused
        // and the account stays unchanged.
        tap(lv, R.id.bt_submit);
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("10000", State.str(state().find("ecpaccounts", "shopid", "100001"), "account"));

        // Q币 names no carrier: any phone takes it
        menu(shop, R.id.btn_classification, 2);
        int q = names(grid).indexOf("Q币10个");
        grid.performItemClick(grid.getAdapter().getView(q, null, grid), q, q);
        Activity coins = app.next(shop);
        app.click(coins, R.id.btn_now_give);
        ListView cl = app.next(coins).findViewById(R.id.lv_largess_phonenum);
        phones(cl, "13900000011");
        tap(cl, R.id.bt_submit);
        // A 10 yuan item costs 1000 in hundredths, taking 10000 down to 9000.
        assertEquals("9000", State.str(state().find("ecpaccounts", "shopid", "100001"), "account"));
        // With the shop's account row removed, opening the gift screen again shows a toast that no
        // red-packet account exists.
        state().table("ecpaccounts").clear();
        app.click(info, R.id.btn_now_give);
        app.next(info);
        assertEquals("尚未开通红包账户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheMonthsConsumerAnalysis() throws Exception {
        state().table("orders").clear();
        // Three orders are dated today and one 40 days back, which always falls in an earlier
        // month than today.
        order("13900000011", 0, 30);
        order("13900000011", 0, 12.5);
        order("13900000013", 0, 120);
        order("13900000014", 40, 99);
        Activity index = managerIndex();
        app.click(index, R.id.menu_8);
        Activity a = app.next(index);
        String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
        String month = new SimpleDateFormat("yyyy-MM").format(new java.util.Date());
        // The page URL carries the login's ids and ends with the current month as yyyy-MM.
        assertTrue(url, url.contains("admid=1&") && url.contains("shopid=100001&") && url.endsWith("dtime=" + month));
        String page = get(url);
        // Two customers with three orders this month: 30 + 12.5 + 120 = 162.50 yuan; the customer
        // with two orders totals 42.50, which is the one person in the 20-50 yuan band.
        assertTrue(page, page.contains("顾客数：2，订单数：3，消费总额：162.50元"));
        assertTrue(page, page.contains("20-50元 <span") && page.contains("</span> 1人") && page.contains("2次 <span"));
        // A changed login token makes the same page report that the login has expired.
        assertTrue(get(url.replaceAll("logintoken=[^&]*", "logintoken=x")).contains("登录已失效"));
    }
}
