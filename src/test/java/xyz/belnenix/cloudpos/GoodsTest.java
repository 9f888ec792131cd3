/*
 * Robolectric tests that drive the goods screens end to end: each test may seed or change rows in
 * app.backend.state, walks from the login through the menus with AppRunner, acts on widgets, and
 * then checks toasts, on-screen text and the backend rows. Navigation helpers (open, goodsMenu,
 * goodsForSale, openItem) chain clicks to the screens they start, widget helpers (menuItem,
 * popupItem, pickPicture, classify, clickInDialog) act on menus, pickers and dialogs, and reading
 * helpers (texts, rowOf, inOrder, tab, field) pull values out of views. Almost every action is
 * followed by app.idle(), so requests and worker threads finish before the next assertion reads
 * anything.
 */
package xyz.belnenix.cloudpos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import xyz.belnenix.cloudpos.activitys.AddManagerActivity;
import xyz.belnenix.cloudpos.activitys.GoodDetailActivity;
import xyz.belnenix.cloudpos.activitys.GoodsManagerActivity;
import xyz.belnenix.cloudpos.activitys.InventoryActivity;
import xyz.belnenix.cloudpos.activitys.InventoryManageActivity;
import xyz.belnenix.cloudpos.activitys.MerchandiseModifyActivity;
import xyz.belnenix.cloudpos.activitys.PhoneCostDownActivity;
import xyz.belnenix.cloudpos.activitys.PhoneCostManagerActivity;
import xyz.belnenix.cloudpos.activitys.PhoneCostReviseActivity;
import xyz.belnenix.cloudpos.activitys.WebActivity;
import xyz.belnenix.cloudpos.beans.GoodsManagerBean;
import xyz.belnenix.cloudpos.pub.beans.GoodsBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppRunner
     * and its own pictures counter.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, and stops the backend the runner
        // took from TestApplication.
        app.stop();
    }

    private JsonObject row(String table, String id) {
        return app.backend.state.find(table, "id", id);
    }

    /** Clicks a view and builds the screen it starts. */
    private Activity open(Activity a, int id) throws Exception {
        // click idles afterwards, so the started screen's intent is recorded before next looks for
        // it.
        app.click(a, id);
        // Returns null when the click started nothing, so a nested call such as goodsMenu then
        // fails on the null.
        return app.next(a);
    }

    /** From the start to the goods menu: home, shop management, goods management. */
    private Activity goodsMenu() throws Exception {
        // managerHome lands on the home screen, menu_manage_index opens shop management, and
        // menu_1 opens the goods menu.
        return open(open(app.managerHome(), R.id.menu_manage_index), R.id.menu_1);
    }

    /** Clicks item i of a menu button (either library's). */
    private void menuItem(View b, int i) throws Exception {
        ((View) b.getClass().getMethod("getMenuParent").invoke(b)).findViewById(i).performClick();
        // The method is looked up by name on the button's runtime class, so any menu button with a
        // public getMenuParent works. i is passed to findViewById, so the menu's items must carry
        // the ids 0, 1, 2 and so on.
        app.idle();
    }

    /** Opens a menu button's popup and clicks its item. */
    private void popupItem(View button, int item) throws Exception {
        // The click has to come first because it opens the popup whose content view the next line
        // searches; the private popDown field is read by reflection.
        button.performClick();
        ((PopupWindow) field(button, "popDown")).getContentView().findViewById(item).performClick();
        // Idling after the item click lets the request it sends finish before the caller checks
        // the backend or the toast.
        app.idle();
    }

    /** The names appear on screen in this order. */
    private static void inOrder(Activity a, String... names) {
        // Flattens the visible texts once, then compares each name with the one before it.
        List<String> t = AppRunner.texts(a);
        for (int i = 1; i < names.length; i++) {
            // indexOf takes the first occurrence. A missing earlier name gives -1 and fails the
            // first check, and a missing later name gives -1 and fails the second. For example,
            // with texts [薯片, 橙汁, 矿泉水] and names 橙汁, 矿泉水, the check is 1 >= 0 and 1 < 2. A single
            // name checks nothing.
            assertTrue(t.toString(), t.indexOf(names[i - 1]) >= 0 && t.indexOf(names[i - 1]) < t.indexOf(names[i]));
        }
    }

    /** The list row showing text. */
    private static View rowOf(ListView lv, String text) {
        // Only the row views the ListView has created are searched, so a row scrolled out of view
        // is not found.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
        }
        // Throwing AssertionError makes a missing row fail the test with the text that was sought.
        throw new AssertionError(text + " not in list");
    }

    /**
     * Unlike AppRunner.texts, this walks hidden views too, keeps empty texts and ignores hints, so
     * it also reads rows of a tab that is not shown.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static String page(String url) throws Exception {
        // Opens the URL's stream and reads it; try-with-resources closes the stream even when
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the whole body a single token. next() throws
            // NoSuchElementException on an empty body.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String toast() {
        // Returns the latest toast shown so far. If an action shows no toast, a check after it
        // sees an earlier toast.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void goodsMenuOpensStockTopUpOrApplyPage() throws Exception {
        // Puts every top-up product off sale, which the hub check below relies on.
        for (JsonObject e : app.backend.state.table("ecpgoods")) e.addProperty("status", "0");
        Activity index = app.managerHome();
        Activity menu = open(open(index, R.id.menu_manage_index), R.id.menu_1);
        assertTrue(open(menu, R.id.bt_goodmanager) instanceof InventoryManageActivity);
        assertTrue(open(menu, R.id.bt_phonecostmanager) instanceof PhoneCostManagerActivity);
        // With no top-up product on sale, the value-added hub leads to the same menu.
        Activity hub = open(index, R.id.menu_add_value);
        assertTrue(hub instanceof AddManagerActivity);
        assertTrue(open(open(hub, R.id.btn_up), R.id.bt_goodmanager) instanceof InventoryManageActivity);

        // Not yet open for value-added business: the apply page, then the application's state.
        row("shops", "1").addProperty("ecp_business_status", 0);
        MyApplication.getMember().setEcp_business_status(0);
        Activity web = open(menu, R.id.bt_phonecostmanager);
        assertTrue(web instanceof WebActivity);
        String url = web.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("/EcpApply/apply?"));
        // page fetches the apply URL the app built, and the check confirms that it serves the
        // not-yet-applied state.
        assertTrue(page(url).contains("尚未申请"));
        row("shops", "1").addProperty("ecp_business_status", 1);
        MyApplication.getMember().setEcp_business_status(1);
        url = open(menu, R.id.bt_phonecostmanager).getIntent().getStringExtra("url");
        // Once the status is 1 on both sides, the same button leads to the applyRes page, which
        // shows the in-review state.
        assertTrue(url, url.contains("/EcpApply/applyRes?") && page(url).contains("审核中"));
    }

    @Test
    public void stockListsGoodsInEachOrderAndChangesThem() throws Exception {
        row("goods", "1").addProperty("sellnum", 9);
        row("goods", "2").addProperty("sellnum", 4);
        row("goods", "1").addProperty("accountfee", 1.5);
        row("goods", "2").addProperty("accountfee", 5.0);
        row("goods", "3").addProperty("accountfee", 3.0);
        Activity inv = open(goodsMenu(), R.id.bt_goodmanager);
        inOrder(inv, "薯片", "橙汁", "矿泉水");
        app.click(inv, R.id.sales_count_btn);
        // The sales sort puts 矿泉水 (sellnum 9) before 橙汁 (sellnum 4), and 薯片, which has no sellnum
        // set, comes last.
        inOrder(inv, "矿泉水", "橙汁", "薯片");
        app.click(inv, R.id.inventory_count_btn);
        inOrder(inv, "矿泉水", "橙汁", "薯片");
        View price = inv.findViewById(R.id.inventory_price_btn);
        // Item 0 and item 1 of the price menu give the two orders checked below.
        menuItem(price, 0);
        inOrder(inv, "薯片", "橙汁", "矿泉水");
        menuItem(price, 1);
        inOrder(inv, "橙汁", "薯片", "矿泉水");

        // Take 橙汁 off sale, then delete it.
        ListView lv = (ListView) inv.findViewById(R.id.listview);
        // The checkbox selects the row, and the set_list_bt popup item 1 then acts on the selected
        // rows.
        rowOf(lv, "橙汁").findViewById(R.id.checkbox).performClick();
        popupItem(inv.findViewById(R.id.set_list_bt), 1);
        // Status "1" is what the backend stores for goods taken off sale, and the screen then
        // shows 下架.
        assertEquals("1", row("goods", "2").get("status").getAsString());
        assertEquals("修改成功", toast());
        assertTrue(texts(rowOf((ListView) inv.findViewById(R.id.listview), "橙汁")).contains("下架"));
        // The list is looked up again before selecting 橙汁 for deletion.
        lv = (ListView) inv.findViewById(R.id.listview);
        rowOf(lv, "橙汁").findViewById(R.id.checkbox).performClick();
        app.click(inv, R.id.delete_btn);
        // Deleting removes the row from the backend (find returns null) and from the screen.
        assertNull(row("goods", "2"));
        assertFalse(AppRunner.texts(inv).contains("橙汁"));
    }

    @Test
    public void refusedStockChangeShowsTheServerMessage() throws Exception {
        Activity inv = open(goodsMenu(), R.id.bt_goodmanager);
        // The row is removed only on the backend, so the screen still shows 橙汁 and the change that
        // follows is refused.
        app.backend.state.remove("goods", "2");
        rowOf((ListView) inv.findViewById(R.id.listview), "橙汁").findViewById(R.id.checkbox).performClick();
        popupItem(inv.findViewById(R.id.set_list_bt), 1);
        // The toast carries the server's message, and the check on the next line shows that the
        // screen closes its progress dialog after the refusal.
        assertEquals("商品不存在", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The older stock screen, started directly.
        Activity old = app.launch(InventoryActivity.class, null);
        ListView lv = (ListView) old.findViewById(R.id.listview);
        rowOf(lv, "薯片").findViewById(R.id.checkbox).performClick();
        popupItem(old.findViewById(R.id.set_list_bt), 1);
        assertEquals("1", row("goods", "3").get("status").getAsString());
        assertEquals("修改成功", toast());
        // As before, goods 3 is removed only on the backend so that the delete is refused and its
        // message shown.
        app.backend.state.remove("goods", "3");
        rowOf((ListView) old.findViewById(R.id.listview), "薯片").findViewById(R.id.checkbox).performClick();
        app.click(old, R.id.delete_btn);
        assertEquals("商品不存在", toast());
    }

    /** Picks a picture from the album for the screen's open picture chooser (crop included). */
    private void pickPicture(Activity a) throws Exception {
        // Item 1 of the chooser dialog starts the album pick, whose intent is taken on the next
        // line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        Uri uri = Uri.parse("content://media/external/images/media/" + (++pictures));
        // Registers the bytes the content resolver returns for that URI when the screen opens it.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(("jpeg " + pictures).getBytes()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = shadowOf(a).getNextStartedActivity();
        // Some forms start a crop after the pick; when one does, an 8×8 bitmap comes back under
        // the "data" extra.
        if (crop != null) {
            Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bm));
        }
        // Idling lets any upload the screen starts for the picture finish.
        app.idle();
    }

    /**
     * Counts the pictures picked in this test; the first URI ends in /1.
     */
    private int pictures;

    /** Hands a started screen's result back to the screen that started it. */
    private void back(Activity from, Activity child) {
        // Activities built one at a time here are not linked, so the child's result code and
        // intent are handed to the parent by hand.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        app.idle();
    }

    /** Picks a category on the classification screen the form opens. */
    private void classify(Activity form, String name) throws Exception {
        // The classification screen is opened from the form's classification view.
        Activity cls = open(form, R.id.classification);
        ListView lv = (ListView) cls.findViewById(R.id.listview);
        View row = rowOf(lv, name);
        // A row click goes through performItemClick with the row's adapter position, so the list's
        // item click listener runs.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        // The chosen category only reaches the form when the classification screen's result is
        // handed back.
        back(form, cls);
    }

    /** Fills the newer form up to its price: pictures, name, category, stock, accounting amount. */
    private void fillAdds(Activity adds, String name) throws Exception {
        GridView grid = (GridView) adds.findViewById(R.id.gridview);
        // Grid cells 0 and 1 each open the picture chooser, so the form gets two pictures.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pickPicture(adds);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        pickPicture(adds);
        // Callers pass an empty name to test the form's check, and each caller sets the price
        // itself.
        AppRunner.type(adds, R.id.name_tv, name);
        AppRunner.type(adds, R.id.store_num_tv, "20");
        AppRunner.type(adds, R.id.et_accounting_price, "15");
        classify(adds, "零食");
    }

    @Test
    public void addAndEditGoodsWithTheNewerForm() throws Exception {
        Activity inv = open(goodsMenu(), R.id.bt_goodmanager);
        Activity adds = open(inv, R.id.right_button);
        fillAdds(adds, "酸奶");
        AppRunner.type(adds, R.id.et_shop_price, "19.99");
        // This opens a list dialog, and item 2 is chosen on the next line; the test later expects
        // prepay 6.0 from it.
        app.click(adds, R.id.et_amount_advanced);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        app.click(adds, R.id.submit_btn);
        assertEquals("添加成功", toast());
        JsonObject g = app.backend.state.find("goods", "goodsname", "酸奶");
        assertEquals(19.99, g.get("goodsprice").getAsDouble(), 0);
        assertEquals(6.0, g.get("prepay").getAsDouble(), 0);
        assertEquals("零食", g.get("typename").getAsString());
        // The backend names stored pictures with the photo_ prefix, so this shows that an upload
        // reached it.
        assertTrue(g.get("listpic").getAsString().startsWith("photo_"));
        // Handing the result back lets the stock list reload; the new goods then come first,
        // before 薯片.
        back(inv, adds);
        inOrder(inv, "酸奶", "￥19.99", "薯片");

        // Edit it to a price range.
        rowOf((ListView) inv.findViewById(R.id.listview), "酸奶").performClick();
        Activity edit = app.next(inv);
        assertEquals("酸奶", ((TextView) edit.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("19.99", ((TextView) edit.findViewById(R.id.et_shop_price)).getText().toString());
        app.click(edit, R.id.radio_section_price);
        AppRunner.type(edit, R.id.et_shop_min_pric, "10");
        AppRunner.type(edit, R.id.et_shop_max_pric, "20");
        app.click(edit, R.id.submit_btn);
        assertEquals("修改成功", toast());
        // g was fetched before the edit and is read again here, so the check sees the backend's
        // updated row.
        assertEquals("1", g.get("pircestatus").getAsString());
        assertEquals(10.0, g.get("initialprice").getAsDouble(), 0);
        back(inv, edit);
        // The list shows the range as both bounds with two decimals.
        assertTrue(AppRunner.texts(inv).contains("￥10.00-20.00"));
    }

    @Test
    public void newerFormChecksItsFieldsAndSurvivesRefusals() throws Exception {
        Activity inv = open(goodsMenu(), R.id.bt_goodmanager);
        Activity adds = open(inv, R.id.right_button);
        fillAdds(adds, "");
        app.click(adds, R.id.submit_btn);
        assertEquals("名称不能为空", toast());
        AppRunner.type(adds, R.id.name_tv, "花生");
        app.click(adds, R.id.submit_btn);
        assertEquals("价格不能为空", toast());
        // calls records the backend paths requested; neither failed check sent a save.
        assertFalse(app.backend.calls.contains("Goods/GoodsAddEdit"));

        // Sold by the jin; the category went away meanwhile, so the first save is refused.
        app.click(adds, R.id.radio_customized_service);
        AppRunner.type(adds, R.id.et_price_standard, "12.5");
        menuItem(adds.findViewById(R.id.mb_price_standard), 3);
        JsonObject type = row("goodstypes", "2");
        // The category is removed only on the backend, after the form has already chosen it.
        app.backend.state.remove("goodstypes", "2");
        app.click(adds, R.id.submit_btn);
        assertEquals("请选择商品分类", toast());
        // The button stays enabled after the refusal, which makes the second submit possible.
        assertTrue(adds.findViewById(R.id.submit_btn).isEnabled());
        // The same row object goes back in, so the next submit succeeds with the chosen category.
        app.backend.state.insert("goodstypes", type);
        app.click(adds, R.id.submit_btn);
        JsonObject g = app.backend.state.find("goods", "goodsname", "花生");
        assertEquals(4, g.get("unit").getAsInt());
        back(inv, adds);
        // The list shows the price with its unit, formatted to two decimals.
        assertTrue(AppRunner.texts(inv).contains("￥12.50/斤"));

        // Saving it again unchanged keeps its unit.
        rowOf((ListView) inv.findViewById(R.id.listview), "花生").performClick();
        Activity edit = app.next(inv);
        // Nothing is changed before the submit, so the check below shows that editing does not
        // reset the unit.
        app.click(edit, R.id.submit_btn);
        assertEquals("修改成功", toast());
        assertEquals(4, g.get("unit").getAsInt());
    }

    @Test
    public void addAndEditGoodsWithTheSingleForms() throws Exception {
        // Only the login matters here; the home screen returned is not used.
        app.managerHome();
        // The older stock screen (nothing starts it) opens the single form.
        Activity inv = app.launch(InventoryActivity.class, null);
        Activity add = open(inv, R.id.right_button);
        // The thumbnail and main-picture buttons each open the chooser, so two distinct pictures
        // are uploaded.
        add.findViewById(R.id.merchandise_add_pic_thumbnail).performClick();
        pickPicture(add);
        add.findViewById(R.id.merchandise_add_pic).performClick();
        pickPicture(add);
        AppRunner.type(add, R.id.name_tv, "蛋糕");
        AppRunner.type(add, R.id.et_shop_price, "2.1");
        AppRunner.type(add, R.id.store_num_tv, "8");
        AppRunner.type(add, R.id.et_accounting_price, "1.5");
        classify(add, "零食");
        app.click(add, R.id.submit_btn);
        assertEquals("添加成功", toast());
        JsonObject g = app.backend.state.find("goods", "goodsname", "蛋糕");
        assertEquals(2.1, g.get("goodsprice").getAsDouble(), 0);
        String listpic = g.get("listpic").getAsString(), mainpic = g.get("mainpic").getAsString();
        // Both pictures must carry the backend prefix and differ, which is why pickPicture numbers
        // its URIs.
        assertTrue(listpic.startsWith("photo_") && mainpic.startsWith("photo_") && !listpic.equals(mainpic));
        back(inv, add);
        inOrder(inv, "蛋糕", "￥2.10", "薯片");

        ListView lv = (ListView) inv.findViewById(R.id.listview);
        View row = rowOf(lv, "蛋糕");
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        Activity edit = app.next(inv);
        AppRunner.type(edit, R.id.store_num_tv, "9");
        // The album is opened and left without a picture: the pictures on record stay.
        edit.findViewById(R.id.merchandise_add_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Returning RESULT_CANCELED with no data leaves the form's pictures unchanged.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        app.click(edit, R.id.submit_btn);
        assertEquals("修改成功", toast());
        assertEquals(9, g.get("storenum").getAsInt());
        assertEquals(listpic, g.get("listpic").getAsString());

        // The older edit screen (nothing starts it), started directly with the same goods.
        Intent i = new Intent(inv, MerchandiseModifyActivity.class).putExtra("bean", (GoodsBean) lv.getAdapter().getItem(lv.getPositionForView(row)));
        Activity modify = app.launch(MerchandiseModifyActivity.class, i);
        AppRunner.type(modify, R.id.et_shop_price, "1.05");
        app.click(modify, R.id.submit_btn);
        assertEquals("修改成功", toast());
        assertEquals(1.05, g.get("goodsprice").getAsDouble(), 0);
        // Only the price is changed here, so both stored pictures must stay as they were.
        assertEquals(listpic, g.get("listpic").getAsString());
        assertEquals(mainpic, g.get("mainpic").getAsString());
    }

    /** From the start to the goods for sale. */
    private Activity goodsForSale() throws Exception {
        // menu_goods_info on the home screen opens the goods for sale.
        return open(app.managerHome(), R.id.menu_goods_info);
    }

    /** Opens the item shown in the pull-to-refresh grid with this name. */
    private Activity openItem(Activity a, int gridId, String name) throws Exception {
        // The grid inside the pull-to-refresh wrapper holds the item views.
        GridView grid = ((PullToRefreshGridView) a.findViewById(gridId)).getRefreshableView();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child whose texts include the name is clicked, so if several match, next
            // returns the screen started last.
            if (texts(grid.getChildAt(i)).contains(name)) grid.performItemClick(grid.getChildAt(i), grid.getPositionForView(grid.getChildAt(i)), 0);
        }
        return app.next(a);
    }

    @Test
    public void goodsDetailAddsToTheCartAndShares() throws Exception {
        Activity sell = goodsForSale();
        Activity detail = openItem(sell, R.id.pull_refresh_grid, "橙汁");
        List<String> t = AppRunner.texts(detail);
        assertTrue(t.toString(), t.contains("库存: 50") && t.contains("450毫升") && t.contains("售价: ￥5.50"));
        // The count starts at 1, so two taps give the 3 that the cart line holds.
        app.click(detail, R.id.buy_num_add);
        app.click(detail, R.id.buy_num_add);
        app.click(detail, R.id.add_shopping_car);
        JsonObject line = app.backend.state.find("cart", "goodsid", "2");
        assertEquals(3, line.get("goodsnum").getAsInt());
        assertEquals("1", line.get("admid").getAsString());
        // Lowering the stock after the first add makes the second add fail, and the cart line
        // stays at 3.
        row("goods", "2").addProperty("storenum", 4);
        app.click(detail, R.id.add_shopping_car);
        assertEquals("库存不足", toast());
        assertEquals(3, line.get("goodsnum").getAsInt());

        // Share: WeChat is not installed here; QQ takes the link.
        app.click(detail, R.id.share_button);
        Dialog share = ShadowDialog.getLatestDialog();
        // shareUrl is a private field of the share dialog; its page must name the goods.
        assertTrue(page((String) field(share, "shareUrl")).contains("橙汁"));
        share.findViewById(R.id.txtWeChat).performClick();
        // No WeChat app is present under Robolectric, so the dialog shows its not-installed toast.
        assertEquals("未安装微信客户端，请先安装后在进行分享", toast());
        app.click(detail, R.id.share_button);
        share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.txtQQ).performClick();
        // Choosing QQ closes the dialog.
        assertFalse(share.isShowing());

        // The older detail screen (nothing starts it) shows its layout.
        assertTrue(AppRunner.texts(app.launch(GoodDetailActivity.class, null)).contains("立即购买"));
    }

    @Test
    public void goodsForSaleOpenOneAndGoToTheCart() throws Exception {
        // Status 1 takes 薯片 off sale, so it must not appear in the list.
        row("goods", "3").addProperty("status", 1);
        // The cart line for goods 1 (矿泉水), belonging to admid 1, is inserted before the screens
        // load, so both ways into the cart show it.
        JsonObject line = new JsonObject();
        line.addProperty("admid", "1");
        line.addProperty("shopid", "100001");
        line.addProperty("goodsid", "1");
        line.addProperty("goodsnum", 2);
        app.backend.state.insert("cart", line);
        Activity sell = goodsForSale();
        inOrder(sell, "橙汁", "￥5.50", "矿泉水", "￥2.00");
        assertFalse(AppRunner.texts(sell).contains("薯片"));
        Activity detail = openItem(sell, R.id.pull_refresh_grid, "矿泉水");
        assertTrue(AppRunner.texts(detail).contains("库存: 100"));
        // The cart can be reached from the detail screen's right button and from the for-sale
        // list's cart button.
        Activity cart = open(detail, R.id.right_button);
        assertTrue(AppRunner.texts(cart).contains("矿泉水"));
        cart = open(sell, R.id.goods_car);
        assertTrue(AppRunner.texts(cart).contains("矿泉水"));
    }

    /** A top-up product on sale in the shop. */
    private void ecpGoods(String id, String type, String name, double price, int sold) {
        // online 1 and status "1" make the product appear as on sale in shop 100001.
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("shopid", "100001");
        e.addProperty("ecptype", type);
        e.addProperty("goodsname", name);
        e.addProperty("goodsprice", price);
        e.addProperty("sellnum", sold);
        e.addProperty("online", 1);
        e.addProperty("status", "1");
        app.backend.state.insert("ecpgoods", e);
    }

    @Test
    public void valueAddedCatalogueFiltersSortsAndOpensOne() throws Exception {
        // This adds one product to the seeded ones so that the sort orders below can be told
        // apart.
        ecpGoods("305", "iqiyi", "爱奇艺月卡", 19.8, 5);
        Activity have = open(app.managerHome(), R.id.menu_add_value);
        inOrder(have, "移动话费50元", "￥50.00", "Q币10个", "爱奇艺月卡", "￥19.80");
        // 联通话费100元 is not on sale, so the catalogue leaves it out.
        assertFalse(AppRunner.texts(have).contains("联通话费100元"));
        View sort = have.findViewById(R.id.btn_sort);
        TextView type = (TextView) have.findViewById(R.id.btn_class);
        // Sort items 1, 2 and 3 each give a different order of the three products.
        menuItem(sort, 1);
        inOrder(have, "Q币10个", "移动话费50元", "爱奇艺月卡");
        menuItem(sort, 2);
        inOrder(have, "Q币10个", "爱奇艺月卡", "移动话费50元");
        menuItem(sort, 3);
        inOrder(have, "移动话费50元", "爱奇艺月卡", "Q币10个");
        // Item 2 of the type menu filters to the Q币 type and writes its name on the button.
        menuItem(type, 2);
        assertEquals("Q币", type.getText().toString());
        assertTrue(AppRunner.texts(have).contains("Q币10个"));
        assertFalse(AppRunner.texts(have).contains("移动话费50元"));

        Activity one = openItem(have, R.id.gv_havegoods, "Q币10个");
        List<String> t = AppRunner.texts(one);
        // The item screen shows the price, the product text and the value 30.
        assertTrue(t.toString(), t.contains("￥10.00") && t.contains("腾讯Q币直充") && t.contains("30"));
        assertTrue(one.findViewById(R.id.btn_confirm_buy).isEnabled());
        // ib_go leads from the catalogue to the goods manager screen.
        assertTrue(open(have, R.id.ib_go) instanceof GoodsManagerActivity);
    }

    @Test
    public void catalogueLoadsMoreAfterAFullPageOnly() throws Exception {
        // These twenty extra phone products make the unfiltered catalogue fill a page.
        for (int i = 0; i < 20; i++) ecpGoods(String.valueOf(400 + i), "tel", "话费" + i, 10, 0);
        Activity have = open(app.managerHome(), R.id.menu_add_value);
        PullToRefreshGridView grid = (PullToRefreshGridView) have.findViewById(R.id.gv_havegoods);
        // With a full page, Mode.BOTH allows pulling up to load more.
        assertEquals(PullToRefreshBase.Mode.BOTH, grid.getMode());
        menuItem(have.findViewById(R.id.btn_class), 2);
        // The type filter leaves fewer than a page, so only pull-from-start stays; switching back
        // to item 0 restores BOTH.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, grid.getMode());
        menuItem(have.findViewById(R.id.btn_class), 0);
        assertEquals(PullToRefreshBase.Mode.BOTH, grid.getMode());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, so
        // the field must be declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The list of a top-up tab ("saleListFragment" or "priceListFragment"). */
    private static ListView tab(Activity manager, String name) throws Exception {
        // getView is null until the fragment has been created, so the manager screen must be fully
        // set up first.
        return (ListView) ((Fragment) field(manager, name)).getView().findViewById(R.id.lv_sale);
    }

    /** Clicks the view showing text in the latest dialog. */
    private void clickInDialog(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is clicked; if nothing matched, get(0) throws IndexOutOfBoundsException.
        found.get(0).performClick();
        app.idle();
    }

    @Test
    public void topUpProductsGoOnSaleChangePriceAndComeOff() throws Exception {
        Activity manager = open(goodsMenu(), R.id.bt_phonecostmanager);
        assertTrue(texts(tab(manager, "saleListFragment")).contains("移动话费50元"));
        assertFalse(texts(tab(manager, "saleListFragment")).contains("联通话费100元"));
        ListView prices = tab(manager, "priceListFragment");
        // The price list shows products that are not on sale, with their price and a not-for-sale
        // label.
        assertTrue(texts(prices).toString(), texts(prices).containsAll(Arrays.asList("联通话费100元", "￥99.00", "暂不可售")));

        // Put 联通话费100元 on sale from the price list.
        rowOf(prices, "联通话费100元").findViewById(R.id.tv_status).performClick();
        Activity up = app.next(manager);
        AppRunner.type(up, R.id.et_phonecost, "101");
        app.click(up, R.id.tv_good_status);
        assertEquals("上架成功", toast());
        assertEquals("1", row("ecpgoods", "302").get("status").getAsString());
        assertEquals(101.0, row("ecpgoods", "302").get("goodsprice").getAsDouble(), 0);
        // Switching to the price tab and back makes the sale list show the product just put on
        // sale.
        app.click(manager, R.id.btn_price);
        app.click(manager, R.id.btn_sales);
        assertTrue(texts(tab(manager, "saleListFragment")).contains("联通话费100元"));
        // One product was on sale before, so adding 联通话费100元 must give exactly 2 rows, with none
        // repeated.
        assertEquals(2, tab(manager, "saleListFragment").getAdapter().getCount()); // each on-sale product once

        // Change the price of 移动话费50元, then take it off sale.
        ListView sale = tab(manager, "saleListFragment");
        View row = rowOf(sale, "移动话费50元");
        sale.performItemClick(row, sale.getPositionForView(row), 0);
        Activity edit = app.next(manager);
        // Index 1 of the screen's texts is its title, which marks this as the edit screen.
        assertEquals("话费修改", AppRunner.texts(edit).get(1));
        assertEquals("50.00", ((TextView) edit.findViewById(R.id.et_phonecost)).getText().toString());
        AppRunner.type(edit, R.id.et_phonecost, "49.8");
        app.click(edit, R.id.tv_good_status);
        assertEquals("修改成功", toast());
        assertEquals(49.8, row("ecpgoods", "301").get("goodsprice").getAsDouble(), 0);
        // tv_status in a sale-list row asks for confirmation, which clickInDialog then gives.
        rowOf(sale, "移动话费50元").findViewById(R.id.tv_status).performClick();
        clickInDialog("确认下架?");
        assertEquals("商品已经下架", toast());
        assertEquals("0", row("ecpgoods", "301").get("status").getAsString());
        // The taken-down product leaves the sale list and its status becomes "0".
        assertFalse(texts(tab(manager, "saleListFragment")).contains("移动话费50元"));

        // The take-down screen (nothing starts it) opens.
        assertFalse(app.launch(PhoneCostDownActivity.class, null).isFinishing());
    }

    @Test
    public void topUpSaleListPagesAndPricesAreCheckedInYuan() throws Exception {
        for (int i = 0; i < 21; i++) ecpGoods(String.valueOf(400 + i), "tel", "话费" + i, 10, 0);
        Activity manager = open(goodsMenu(), R.id.bt_phonecostmanager);
        ListView sale = tab(manager, "saleListFragment");
        // Selecting the last row and then reporting the scroll as idle is what makes the list
        // request its next page.
        sale.setSelection(sale.getCount() - 1);
        app.idle();
        shadowOf(sale).getOnScrollListener().onScrollStateChanged(sale, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        app.idle();
        // One seeded product plus the 21 added ones gives 22 rows, so the second page was loaded.
        assertEquals(22, sale.getAdapter().getCount());

        // The older price screen (nothing starts it), started directly: yuan shown, fen sent.
        GoodsManagerBean bean = (GoodsManagerBean) sale.getAdapter().getItem(0);
        assertEquals("移动话费50元", bean.goodsname);
        // The adapter's bean is passed under the "rebean" extra; the screen shows 50.00 for it.
        Activity revise = app.launch(PhoneCostReviseActivity.class, new Intent().putExtra("rebean", bean));
        assertEquals("50.00", ((TextView) revise.findViewById(R.id.et_phonecost)).getText().toString());
        AppRunner.type(revise, R.id.et_phonecost, "49");
        app.click(revise, R.id.tv_good_status);
        // 49 is refused as below the settlement price, and the screen stays open.
        assertEquals("售价不能低于结算价", toast());
        AppRunner.type(revise, R.id.et_phonecost, "52");
        app.click(revise, R.id.tv_good_status);
        // 52 is accepted, the screen finishes, and the backend then holds 52.0.
        assertTrue(revise.isFinishing());
        assertEquals(52.0, row("ecpgoods", "301").get("goodsprice").getAsDouble(), 0);
    }
}
