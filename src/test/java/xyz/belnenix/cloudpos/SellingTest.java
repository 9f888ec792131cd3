/*
 * Robolectric tests that drive the selling screens end to end through AppRunner. Each test seeds
 * the backend's tables, opens a screen from the manager home, taps and types through the UI, and
 * then checks what the screens show, the intents they start, and what the backend stored or was
 * called with. The private helpers cover gestures Robolectric has no direct call for: picking rows
 * in a popup, tapping list rows by their text, reaching private refresh and load-more hooks by
 * reflection, and handing a finished child screen's result back to its parent. A new AppRunner is
 * made for each test and stopped after it.
 */
package xyz.belnenix.cloudpos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.android.pushservice.PushConstants;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import backend.State;
import xyz.belnenix.cloudpos.activitys.FoodActivity;
import xyz.belnenix.cloudpos.activitys.OrderDetailsActivity;
import xyz.belnenix.cloudpos.activitys.OrderDetailsActivity1;
import xyz.belnenix.cloudpos.activitys.OrderSignedActivity;
import xyz.belnenix.cloudpos.activitys.OrderTrueActivity;
import xyz.belnenix.cloudpos.activitys.PaymentMethodActivity;
import xyz.belnenix.cloudpos.activitys.PosGroupListActivity;
import xyz.belnenix.cloudpos.activitys.SearchActivity;
import xyz.belnenix.cloudpos.beans.TypeBean;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudposlib.views.EListView;
import xyz.belnenix.fwlib.view.MenuButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line puts CityGeocoder in place of the platform Geocoder for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SellingTest.CityGeocoder.class)
public class SellingTest {
    /** The geocoder the location stand-in asks for the city of a fix. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Returned for every coordinate. It is empty unless a test assigns it, so no city is found
         * by default.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and the limit and returns whatever the test put in found.
            return found;
        }
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own AppRunner and
     * backend state.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        // Stops the runner after every test, whether it passed or failed.
        app.stop();
    }

    /** From home, taps a menu and returns the screen it opens. */
    private Activity open(int menu) throws Exception {
        Activity home = app.managerHome();
        app.click(home, menu);
        return app.next(home);
    }

    /** Picks, in the drop-down the button opens, the given row of each of its lists in turn. */
    private void pick(Activity a, int button, int... rows) {
        app.click(a, button);
        // The popup's content is either a single ListView or a group whose children are all
        // ListViews. The cast fails for any other layout.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<ListView> lists = new ArrayList<>();
        if (content instanceof ListView) lists.add((ListView) content);
        else for (int i = 0; i < ((ViewGroup) content).getChildCount(); i++) lists.add((ListView) ((ViewGroup) content).getChildAt(i));
        // The i-th row goes to the i-th list, so pick(a, b, 3, 0) picks row 3 of the first list
        // and row 0 of the second. No view is passed, and the row serves as both position and id.
        for (int i = 0; i < rows.length; i++) lists.get(i).performItemClick(null, rows[i], rows[i]);
        app.idle();
    }

    /** Shop names the list shows, in order. */
    private static List<String> shops(Activity a, String... names) {
        List<String> shown = new ArrayList<>(AppRunner.texts(a));
        List<String> out = new ArrayList<>();
        // Keeps only the names asked for, in screen order and as often as each is shown, so one
        // call checks filtering, order and duplicates together.
        for (String t : shown) for (String n : names) if (t.equals(n)) out.add(t);
        return out;
    }

    /** The list (or grid) row that shows the text. */
    private static View row(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Climbs from the matching text view until it reaches a view whose parent is an
            // AdapterView, which is the row itself. The first text match with such an ancestor
            // wins.
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getParent() instanceof AdapterView) return p;
            }
        }
        // Fails loudly so that a missing row is not taken for an empty click.
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the list (or grid) row that shows the text. */
    private void tapRow(Activity a, String text) {
        View row = row(a.getWindow().getDecorView(), text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The position comes from the row view itself, so the click carries the adapter's real
        // position and id.
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
        app.idle();
    }

    /** Presses the button of the dialog shown last. */
    private void press(String button) {
        ArrayList<View> found = new ArrayList<>();
        // Clicks the first view in the latest dialog that shows the text. If there is none, get(0)
        // throws.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        app.idle();
    }

    /** Taps the view with the id in the list row that shows the text. */
    private void tapIn(Activity a, String text, int id, int times) {
        // The row is looked up again for each tap because the list may rebuild its rows after
        // every click.
        for (int i = 0; i < times; i++) row(a.getWindow().getDecorView(), text).findViewById(id).performClick();
        app.idle();
    }

    /** Pulls the list down (the refresh gesture). */
    private void pull(Activity a, int id) throws Exception {
        // SwipeRefreshLayout has no public way to fire a refresh, so its private listener field,
        // mListener, is read by reflection and called directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(id))).onRefresh();
        app.idle();
    }

    /** Types into a field and presses the keyboard's search key. */
    private void search(Activity a, int id, String text) {
        TextView box = (TextView) a.findViewById(id);
        box.setText(text);
        // Sends the search action to the field's editor listener, as the keyboard key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    /** Hands the result the finished child screen set back to the screen that started it. */
    private void back(Activity parent, Activity child) {
        // The child must already be finishing. Its result code and intent are read from its shadow
        // and delivered to the parent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        app.idle();
    }

    /** The order the screen started last. */
    private static ToBuyBean ordered(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The order screen must be what opened, and the order travels to it as the serialisable
        // "bean" extra.
        assertEquals(OrderDetailsActivity.class.getName(), i.getComponent().getClassName());
        return (ToBuyBean) i.getSerializableExtra("bean");
    }

    private static final String[] SHOPS = {"便民小超市", "老北京面馆", "浦东便利店"};

    @Test
    public void restaurantMenuTotalsAndOrdersWithinStock() throws Exception {
        // Goods 3 gets a stock of 1, so asking for two of it must be refused.
        app.backend.state.find("goods", "id", "3").addProperty("storenum", 1);
        Activity food = open(R.id.menu_food);
        tapIn(food, "橙汁", R.id.buy_num_add, 2);
        // Two orange juices at 5.50 each come to 11.00.
        assertEquals("￥11.00", ((TextView) food.findViewById(R.id.tv_price)).getText().toString());
        tapIn(food, "薯片", R.id.buy_num_add, 2);
        app.click(food, R.id.btn_order);
        // The refused order shows the stock toast and starts no screen.
        assertEquals("薯片库存不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(food).getNextStartedActivity());
        tapIn(food, "薯片", R.id.buy_num_lower, 1);
        app.click(food, R.id.btn_order);
        ToBuyBean bean = ordered(food);
        // Goods are listed as "id-count" pairs joined by commas. The total is in cents: 700 + 2 ×
        // 550 = 1800.
        assertEquals("3-1,2-2", bean.getGoods());
        assertEquals(1800, bean.getTotalPrice(), 0.001);

        // The right button opens the picked-items screen, which shows the same 18.00 and orders
        // the same total.
        app.click(food, R.id.right_button);
        Activity picked = app.next(food);
        assertTrue(AppRunner.texts(picked).contains("￥18.00"));
        app.click(picked, R.id.btn_order);
        assertEquals(1800, ordered(picked).getTotalPrice(), 0.001);

        // Tapping a dish opens its detail screen. There one add tap gives two waters, 2 × 200 =
        // 400 cents.
        tapIn(food, "矿泉水", R.id.rl_food, 1);
        Activity dish = app.next(food);
        assertTrue(AppRunner.texts(dish).contains("550毫升"));
        app.click(dish, R.id.buy_num_add);
        app.click(dish, R.id.quick_buy);
        bean = ordered(dish);
        assertEquals("1-2", bean.getGoods());
        assertEquals(400, bean.getTotalPrice(), 0.001);
    }

    /** Scrolls the list to its end, where it loads the next page. */
    private void loadMore(Activity a, int id) throws Exception {
        // loadData is private, so it is called by reflection, as reaching the end of the list
        // would call it.
        Method load = EListView.class.getDeclaredMethod("loadData");
        load.setAccessible(true);
        load.invoke(a.findViewById(id));
        app.idle();
    }

    @Test
    public void menuPagesOnceEachAndKeepsItsRowsWhenLoadingMoreFails() throws Exception {
        // 38 more dishes for the shop, added to the seeded goods, give more than two pages of 20.
        for (int i = 1; i <= 38; i++) {
            JsonObject dish = new JsonObject();
            for (String[] kv : new String[][]{{"shopid", "100001"}, {"goodsname", "菜品" + i}, {"goodsprice", "12"},
                    {"storenum", "10"}, {"status", "2"}, {"unit", "1"}}) {
                dish.addProperty(kv[0], kv[1]);
            }
            app.backend.state.insert("goods", dish);
        }
        Activity food = open(R.id.menu_food);
        // FoodActivity keeps the loaded rows in the static mBeans, and the first page holds 20.
        assertEquals(20, FoodActivity.mBeans.size());
        loadMore(food, R.id.listview);
        Set<String> ids = new HashSet<>();
        for (GoodsBean g : FoodActivity.mBeans) ids.add(g.getId());
        // 40 distinct ids means the second page was appended and repeated none of the first.
        assertEquals(40, ids.size());
        // Expiring the login token makes the next page request fail. The 40 rows already loaded
        // must stay, not be cleared.
        app.backend.state.find("members", "id", "1").addProperty("logintoken", "expired");
        loadMore(food, R.id.listview);
        assertEquals(40, FoodActivity.mBeans.size());
    }

    @Test
    public void buyRequestsBySearchAndTypeOpenTheirChat() throws Exception {
        String water = "求购一箱矿泉水", cooker = "想买二手电饭煲";
        Activity buy = open(R.id.menu_other_buy);
        assertTrue(AppRunner.texts(buy).containsAll(Arrays.asList(water, cooker, "类型：食品饮料")));
        // The search typed in the field only applies once the list is pulled to refresh, and then
        // it leaves just the rice-cooker request.
        search(buy, R.id.et_search, "电饭煲");
        pull(buy, R.id.refresh);
        assertEquals(Collections.singletonList(cooker), shops(buy, water, cooker));
        // A type picked with a search typed keeps the search.
        app.click(buy, R.id.right_button);
        Activity type = app.next(buy);
        ListView types = (ListView) type.findViewById(R.id.ll_list1);
        // Row 0 is the all-types row. Picking it while the search text is still there keeps the
        // search filter.
        types.performItemClick(null, 0, 0);
        app.click(type, R.id.bt_end);
        back(buy, type);
        assertEquals(Collections.singletonList(cooker), shops(buy, water, cooker));

        ((TextView) buy.findViewById(R.id.et_search)).setText("");
        app.click(buy, R.id.right_button);
        type = app.next(buy);
        types = (ListView) type.findViewById(R.id.ll_list1);
        assertEquals("食品饮料", ((TypeBean) types.getAdapter().getItem(2)).getExplain());
        types.performItemClick(null, 2, 2);
        app.click(type, R.id.bt_end);
        back(buy, type);
        assertEquals(Collections.singletonList(water), shops(buy, water, cooker));
        app.click(buy, R.id.right_button);
        type = app.next(buy);
        types = (ListView) type.findViewById(R.id.ll_list1);
        assertEquals("全部", ((TypeBean) types.getAdapter().getItem(0)).getExplain());
        types.performItemClick(null, 0, 0);
        app.click(type, R.id.bt_end);
        back(buy, type);
        assertEquals(Arrays.asList(water, cooker), shops(buy, water, cooker));

        ListView list = (ListView) buy.findViewById(R.id.listview);
        // The first row opens the chat for that request, showing the buyer, the request and the
        // earlier message.
        list.performItemClick(null, 0, 0);
        Activity chat = app.next(buy);
        assertTrue(AppRunner.texts(chat).containsAll(Arrays.asList("张先生", water, "你好，矿泉水还有货吗？")));
        AppRunner.type(chat, android.R.id.edit, "有货，马上送到");
        app.click(chat, R.id.send_btn);
        // The reply must be stored in the backend's chats table as well as shown on screen.
        assertEquals("有货，马上送到", State.str(app.backend.state.find("chats", "content", "有货，马上送到"), "content"));
        assertTrue(AppRunner.texts(chat).contains("有货，马上送到"));

        // The buyer's answer comes with a push and shows once.
        JsonObject answer = new JsonObject();
        answer.addProperty("shopid", "100001");
        answer.addProperty("uid", "501");
        answer.addProperty("username", "张先生");
        answer.addProperty("admid", 0);
        answer.addProperty("content", "好的，谢谢");
        // The answer is timed one unit after the stored reply, so it sorts after it.
        answer.addProperty("time", app.backend.state.find("chats", "content", "有货，马上送到").get("time").getAsLong() + 1);
        answer.addProperty("isread", 2);
        String id = app.backend.state.insert("chats", answer).get("id").getAsString();
        Intent push = new Intent(PushConstants.ACTION_MESSAGE);
        // A push of type 11 carries the id of the chat row just inserted, and the chat screen
        // reloads when it arrives.
        push.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"title\":\"云POS\",\"description\":\"新消息\",\"custom_content\":"
                + "{\"type\":\"11\",\"id\":\"" + id + "\",\"uid\":\"501\",\"username\":\"张先生\",\"shopid\":\"100001\"}}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        app.idle();
        // After the reload, the new answer and the earlier message each show exactly once.
        assertEquals(1, Collections.frequency(AppRunner.texts(chat), "好的，谢谢"));
        assertEquals(1, Collections.frequency(AppRunner.texts(chat), "你好，矿泉水还有货吗？"));
    }

    /** Puts goods into the manager's cart as adding to it from a goods page does. */
    private void inCart(String goodsid, int num) {
        JsonObject line = new JsonObject();
        line.addProperty("admid", "1");
        line.addProperty("shopid", "100001");
        line.addProperty("goodsid", goodsid);
        line.addProperty("goodsnum", num);
        app.backend.state.insert("cart", line);
    }

    @Test
    public void cartSelectsChangesDeletesAndBuys() throws Exception {
        inCart("1", 2);
        inCart("2", 1);
        Activity sell = open(R.id.menu_goods_info);
        app.click(sell, R.id.goods_car);
        Activity cart = app.next(sell);
        // The select-all checkbox sits in the same parent as the delete button, and its text shows
        // the total of the ticked lines.
        CheckBox all = (CheckBox) ((View) cart.findViewById(R.id.delete_btn).getParent()).findViewById(R.id.checkbox);
        all.performClick();
        // Two waters at 2.00 plus one juice at 5.50 come to 9.50. A third water adds 2.00, making
        // 11.50.
        assertEquals("总计:9.50元", all.getText().toString());
        tapIn(cart, "矿泉水", R.id.buy_num_add, 1);
        assertEquals("总计:11.50元", all.getText().toString());

        // Unticking the water leaves only the juice, 5.50.
        tapIn(cart, "矿泉水", R.id.checkbox, 1);
        assertEquals("总计:5.50元", all.getText().toString());
        // Delete removes the ticked juice line from the backend, so one cart row is left and only
        // the water is listed.
        app.click(cart, R.id.delete_btn);
        assertEquals(1, app.backend.state.table("cart").size());
        assertEquals(Collections.singletonList("矿泉水"), shops(cart, "矿泉水", "橙汁"));

        // Ticking everything again and buying orders goods 1, two of it.
        all.performClick();
        app.click(cart, R.id.set_list_bt);
        assertEquals("1-2", ordered(cart).getGoods());
    }

    /** Hands the customer's phone a coupon, as sending coupons out does; returns the held coupon's number. */
    private String hold(String phone, String couponid) {
        JsonObject u = new JsonObject();
        u.addProperty("couponid", couponid);
        u.addProperty("phone", phone);
        u.addProperty("used", 0);
        // The returned usercoupons id is also the view id the confirmation screen gives that
        // coupon's checkbox, as the order tests use it.
        return State.str(app.backend.state.insert("usercoupons", u), "id");
    }

    /** Types the code into the scanner screen and hands its answer back. */
    private void scan(Activity parent, Activity scanner, String code) {
        // The scanner's first content child is a form with the text field at index 0 and the
        // submit button at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        back(parent, scanner);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void orderConfirmationTakesCouponsAndServiceFee() throws Exception {
        // The same phone holds two coupons, and only the one for coupon 72 is kept as the voucher.
        String voucher = hold("13900000001", "72");
        hold("13900000001", "71");
        Activity food = open(R.id.menu_food);
        tapIn(food, "橙汁", R.id.buy_num_add, 2);
        app.click(food, R.id.btn_order);
        Activity order = app.next(food);
        assertEquals("￥11.00", text(order, R.id.tv_total_amount));
        // Twelve digits are cut to 11, and the full number starts the coupon lookup.
        AppRunner.type(order, R.id.edit_query, "139000000012");
        app.idle();
        assertEquals("13900000001", text(order, R.id.edit_query));
        LinearLayout boxes = (LinearLayout) order.findViewById(R.id.order_confirms);
        assertEquals(2, boxes.getChildCount());
        // Ticking the voucher takes 11.00 down to 6.00.
        boxes.findViewById(Integer.parseInt(voucher)).performClick();
        assertEquals("￥6.00", text(order, R.id.tv_total_amount));
        // A phone that holds no coupons shows the no-coupon toast and drops the discount, so the
        // total goes back to 11.00.
        AppRunner.type(order, R.id.edit_query, "13900000002");
        app.idle();
        assertEquals("暂无优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals("￥11.00", text(order, R.id.tv_total_amount));

        // The asserted totals match a fee of 10 read first as a percentage and then as a fixed
        // amount. 11.00 plus 10% is 12.10, and menu item 1 turns that into 11.00 + 10 = 21.00.
        // Clearing the fee restores 11.00.
        AppRunner.type(order, R.id.et_service_price, "10");
        assertEquals("￥12.10", text(order, R.id.tv_total_amount));
        ((MenuButton) order.findViewById(R.id.mb_service_price)).getMenuParent().findViewById(1).performClick();
        assertEquals("￥21.00", text(order, R.id.tv_total_amount));
        AppRunner.type(order, R.id.et_service_price, "");
        assertEquals("￥11.00", text(order, R.id.tv_total_amount));

        app.click(order, R.id.tv_used_red);
        // Scanning the voucher's number and ticking the first box gives the same 6.00 as the phone
        // lookup.
        scan(order, app.next(order), voucher);
        boxes.getChildAt(0).performClick();
        assertEquals("￥6.00", text(order, R.id.tv_total_amount));
        app.click(order, R.id.to_pay);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(PaymentMethodActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("6.00", pay.getStringExtra("payMoney"));
        assertEquals(0, pay.getDoubleExtra("servicefee", -1), 0.001);
        assertEquals("13900000001", pay.getStringExtra("uid"));
        ToBuyBean bean = (ToBuyBean) pay.getSerializableExtra("bean");
        // Lines here are "id-count-unit price in cents": goods 2, two of it, at 550.
        assertEquals("2-2-550.0", bean.getGoods());
        assertEquals(Long.parseLong(voucher), bean.getCouponID());

        // With goods 2 down to a stock of 1 and two wanted, the screen shows out of stock and
        // disables payment.
        app.backend.state.find("goods", "id", "2").addProperty("storenum", 1);
        app.click(food, R.id.btn_order);
        order = app.next(food);
        assertTrue(AppRunner.texts(order).contains("缺货"));
        assertFalse(order.findViewById(R.id.to_pay).isEnabled());
        app.click(order, R.id.tv_used_red);
        Activity scanner = app.next(order);
        // Cancelling the scanner, and then resuming the screen, must not enable payment again.
        scanner.finish();
        back(order, scanner);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(order);
        assertFalse(order.findViewById(R.id.to_pay).isEnabled());
    }

    @Test
    public void olderOrderConfirmationStartedDirectly() throws Exception {
        String voucher = hold("13900000001", "72");
        app.managerHome();
        ToBuyBean bean = new ToBuyBean();
        bean.setGoods("1-2,2-1");
        bean.setTotalPrice(950);
        // The older confirmation screen is started directly with a bean, not from a menu.
        Activity order = app.launch(OrderDetailsActivity1.class, new Intent().putExtra("bean", bean));
        assertTrue(AppRunner.texts(order).containsAll(Arrays.asList("矿泉水", "橙汁", "￥9.50")));
        AppRunner.type(order, R.id.edit_query, "139000000012");
        app.idle();
        LinearLayout boxes = (LinearLayout) order.findViewById(R.id.order_confirms);
        boxes.findViewById(Integer.parseInt(voucher)).performClick();
        app.idle();
        // 9.50 less the 5.00 voucher is 4.50.
        assertEquals("￥4.50", text(order, R.id.solded_tv));
        app.click(order, R.id.to_pay);
        Activity pay = app.next(order);
        assertTrue(pay instanceof PaymentMethodActivity);
        assertEquals("4.50", pay.getIntent().getStringExtra("payMoney"));
    }

    @Test
    public void phoneTopUpOrderChecksTheCarrierAndTakesACoupon() throws Exception {
        JsonObject c = new JsonObject();
        // A type-1 coupon for goods 301 with a discount of 0.9 and a time window. Every value is
        // stored as a string.
        for (String[] kv : new String[][]{{"shopid", "100001"}, {"coupontype", "1"}, {"couponname", "话费九折"},
                {"discount", "0.9"}, {"money", "0"}, {"goodsid", "301"}, {"starttime", "1767268800"}, {"endtime", "4102401600"}}) {
            c.addProperty(kv[0], kv[1]);
        }
        hold("13900000001", State.str(app.backend.state.insert("coupons", c), "id"));
        Activity goods = open(R.id.menu_add_value);
        tapRow(goods, "移动话费50元");
        Activity detail = app.next(goods);
        app.click(detail, R.id.btn_confirm_buy);
        Activity confirm = app.next(detail);
        AppRunner.type(confirm, R.id.edit_recharge, "18602101234");
        app.idle();
        // A number of the wrong carrier and a number with no recognised carrier are refused with
        // different toasts.
        assertEquals("请输入与该产品运营商匹配的手机号", ShadowToast.getTextOfLatestToast());
        AppRunner.type(confirm, R.id.edit_recharge, "10012345678");
        app.idle();
        assertEquals("无法识别该号码的运营商", ShadowToast.getTextOfLatestToast());
        // The extra twelfth digit is cut off, and the carrier label is filled in.
        AppRunner.type(confirm, R.id.edit_recharge, "139123456789");
        app.idle();
        assertEquals("13912345678", text(confirm, R.id.edit_recharge));
        assertEquals("移动", text(confirm, R.id.tv_address_hint));
        AppRunner.type(confirm, R.id.edit_query, "13900000001");
        app.idle();
        ((LinearLayout) confirm.findViewById(R.id.ll_order_confirms)).getChildAt(0).performClick();
        // The 50 top-up with the 0.9 discount comes to 45.00.
        assertEquals("￥45.00", text(confirm, R.id.tv_money_right));
        app.click(confirm, R.id.bt_to_pay);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals("45.00", pay.getStringExtra("payMoney"));
        assertEquals("phone_order", pay.getStringExtra(PaymentMethodActivity.KEY_ISFROM));
        ToBuyBean bean = (ToBuyBean) pay.getSerializableExtra("bean");
        // The number to top up travels in EcpExt, and the goods line is goods 301, one of it, at
        // 5000 cents.
        assertEquals("13912345678", bean.getEcpExt());
        assertEquals("301-1-5000.0", bean.getGoods());

        // a top-up number cut short is refused; another customer's lookup drops the coupon picked
        AppRunner.type(confirm, R.id.edit_recharge, "1391234");
        app.click(confirm, R.id.bt_to_pay);
        assertEquals("对不起，请输入正确的充值手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        AppRunner.type(confirm, R.id.edit_recharge, "13912345678");
        // Looking up a phone with no coupon drops the discount and the customer, so payment is
        // 50.00 with an empty uid.
        AppRunner.type(confirm, R.id.edit_query, "13900000002");
        app.idle();
        app.click(confirm, R.id.bt_to_pay);
        pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals("50.00", pay.getStringExtra("payMoney"));
        assertEquals("", pay.getStringExtra("uid"));
    }

    /** From the menu screen (two orange juices picked), confirms the order and opens payment for the amount. */
    private Activity payScreen(Activity food, String amount) throws Exception {
        app.click(food, R.id.btn_order);
        Activity order = app.next(food);
        // The final amount typed here replaces the computed total as the amount to pay.
        AppRunner.type(order, R.id.et_final_clearing_amount, amount);
        app.click(order, R.id.to_pay);
        return app.next(order);
    }

    private JsonObject lastOrder() {
        // Orders are read in insertion order, so the last row is the newest.
        List<JsonObject> orders = app.backend.state.table("orders");
        return orders.get(orders.size() - 1);
    }

    @Test
    public void cashPaymentStoresThePaidOrder() throws Exception {
        Activity food = open(R.id.menu_food);
        tapIn(food, "橙汁", R.id.buy_num_add, 2);
        Activity pay = payScreen(food, "19.99");
        app.click(pay, R.id.buy_with_cash);
        ArrayList<View> shown = new ArrayList<>();
        // The cash dialog must show the amount with the yuan suffix exactly once before it is
        // confirmed.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown, "19.99元", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        press("确认");
        JsonObject order = lastOrder();
        assertEquals(19.99, order.get("paymoney").getAsDouble(), 0.001);
        // Cash is stored as payway 4 with trade status 3, and the two juices come off goods 2's
        // stock, leaving 48.
        assertEquals("4", State.str(order, "payway"));
        assertEquals("3", State.str(order, "tradestatus"));
        assertEquals("48", State.str(app.backend.state.find("goods", "id", "2"), "storenum"));
        // Opening the order from the dialog starts the order screen and leaves RESULT_OK for the
        // caller.
        press("查看订单");
        assertEquals(OrderTrueActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    /** Answers the card app's screen the payment screen opened, as that app does. */
    private void cardAnswer(Activity pay, String respCode) {
        Intent asked = shadowOf(pay).getNextStartedActivity();
        // The payment screen must have started an activity in the card app's package.
        assertEquals("com.ccb.mpos", asked.getComponent().getPackageName());
        HashMap<String, String> voucher = new HashMap<>();
        voucher.put("mername", "便民小超市");
        voucher.put("bankcardnum", "622202******5678");
        voucher.put("voucher", "000456");
        voucher.put("pmobile", "13900000001");
        // orderNo, transType and randomNum are echoed from the request so the payment screen can
        // match the answer. respCode "0" means success.
        Intent answer = new Intent().putExtra("orderNo", asked.getStringExtra("orderNo"))
                .putExtra("transType", asked.getStringExtra("transType")).putExtra("respCode", respCode)
                .putExtra("respMsg", "0".equals(respCode) ? "交易成功" : "交易失败")
                .putExtra("randomNum", asked.getStringExtra("randomNum")).putExtra("eleVoucher", voucher);
        shadowOf(pay).receiveResult(asked, Activity.RESULT_OK, answer);
        app.idle();
    }

    @Test
    public void cardPaymentGoesThroughTheMposAppAndItsFailureDoesNotPay() throws Exception {
        PackageInfo mpos = new PackageInfo();
        mpos.packageName = "com.ccb.mpos";
        // Registering the card app's package lets the payment screen find it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mpos);
        Activity food = open(R.id.menu_food);
        tapIn(food, "橙汁", R.id.buy_num_add, 2);
        Activity pay = payScreen(food, "0.53");
        app.click(pay, R.id.mpos_pay);
        // The order is stored with trade status 1 before the card app answers.
        JsonObject order = lastOrder();
        assertEquals("1", State.str(order, "tradestatus"));
        assertEquals(0.53, order.get("paymoney").getAsDouble(), 0.001);
        cardAnswer(pay, "0");
        // Success moves it to status 3, stores the card number from the voucher and opens the
        // signing screen with the amount.
        assertEquals("3", State.str(order, "tradestatus"));
        assertEquals("622202******5678", State.str(order, "bankcardnum"));
        Intent slip = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderSignedActivity.class.getName(), slip.getComponent().getClassName());
        assertEquals("0.53", slip.getStringExtra("money"));

        pay = payScreen(food, "11.00");
        app.click(pay, R.id.mpos_pay);
        order = lastOrder();
        // Ypay calls are counted before the failed answer. An unchanged count shows a failure
        // makes no payment call and leaves the order at status 1.
        int ypays = Collections.frequency(app.backend.calls, "PaySign/Ypay");
        cardAnswer(pay, "1");
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", State.str(order, "tradestatus"));
        assertEquals(ypays, Collections.frequency(app.backend.calls, "PaySign/Ypay"));
    }

    @Test
    public void nearbyShopsByLocationDistanceAreaAndKeyword() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        Bundle extras = new Bundle();
        extras.putString("citycode", "010");
        address.setExtras(extras);
        // The geocoder now resolves any fix to a locality with a citycode extra.
        CityGeocoder.found = Collections.singletonList(address);
        Activity a = open(R.id.menu_pos_group);
        assertTrue(a instanceof PosGroupListActivity);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9025);
        here.setLongitude(116.3912);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // A fresh network fix is fed to the LocationManager shadow, and the list then loads the
        // shops near it.
        shadowOf(lm).simulateLocation(here);
        app.idle();
        assertEquals(Arrays.asList("便民小超市", "老北京面馆"), shops(a, SHOPS));
        assertTrue(AppRunner.texts(a).contains("北京"));

        // The distance popup has two lists. Its picks combine with the classification filter: the
        // classification row empties the list, and changing the distance then shows only the
        // second shop.
        pick(a, R.id.distance_btn, 3, 0);
        assertEquals(Collections.singletonList("便民小超市"), shops(a, SHOPS));
        pick(a, R.id.classification_btn, 1);
        assertEquals(Collections.emptyList(), shops(a, SHOPS));
        pick(a, R.id.distance_btn, 3, 1);
        assertEquals(Collections.singletonList("老北京面馆"), shops(a, SHOPS));

        // An area with no shops shows the suggestion text and offers the named district as a
        // button, which lists that district's shop.
        pick(a, R.id.area_btn, 2, 0);
        assertTrue(AppRunner.texts(a).contains("当前地区暂无商家，您可以看看以下城市"));
        assertEquals("浦东新区", ((TextView) a.findViewById(R.id.bt_2)).getText().toString());
        app.click(a, R.id.bt_2);
        assertEquals(Collections.singletonList("浦东便利店"), shops(a, SHOPS));

        app.click(a, R.id.edt_search);
        Activity search = app.next(a);
        assertTrue(search instanceof SearchActivity);
        TextView box = (TextView) search.findViewById(R.id.edt_search);
        box.setText("面馆");
        // The search screen filters by keyword, and tapping the result opens the shop page with
        // its address.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
        assertEquals(Collections.singletonList("老北京面馆"), shops(search, SHOPS));
        tapRow(search, "老北京面馆");
        Activity shop = app.next(search);
        assertTrue(AppRunner.texts(shop).contains("地址：北京市朝阳区光华路8号"));
    }
}
