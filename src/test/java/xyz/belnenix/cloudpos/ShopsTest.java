/*
 * Robolectric tests that log in through LaunchActivity and then work the shop screens: applying
 * for and editing a shop, the merchant screen, the service request forms and their history,
 * terminals, handing orders to the outside mPOS app, the account balance, and what a clerk cannot
 * see. Each test gets its own AppRunner and checks its backend's State rows after acting on the
 * UI. The tests rely on the seeded shop 100001 and its manager 13800000001. Geocoder calls are
 * answered by Places, which @Config registers. The helpers type into fields, pick from drop-downs
 * by reflection, and answer picture pickers through activity results.
 */
package xyz.belnenix.cloudpos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.State;
import xyz.belnenix.cloudpos.activitys.ApprovalResultActivity;
import xyz.belnenix.cloudpos.activitys.GeneralSubActivity;
import xyz.belnenix.cloudpos.activitys.IndexActivity;
import xyz.belnenix.cloudpos.activitys.LaunchActivity;
import xyz.belnenix.cloudpos.activitys.MPOSManageActivity;
import xyz.belnenix.cloudpos.activitys.MposApplyActivity;
import xyz.belnenix.cloudpos.activitys.MposApplyDetailsActivity;
import xyz.belnenix.cloudpos.activitys.MyPosActivity;
import xyz.belnenix.cloudpos.activitys.QueryAndRevokeActivity;
import xyz.belnenix.cloudpos.activitys.SelectProvinceActivity;
import xyz.belnenix.cloudpos.activitys.ServiceRequestActivity;
import xyz.belnenix.cloudpos.activitys.ServiceRequestCloudApplyActivity;
import xyz.belnenix.cloudpos.activitys.ServiceRequestCloudPosActivity;
import xyz.belnenix.cloudpos.activitys.ShopMerchantActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's profile and service requests, driven from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopsTest.Places.class)
public class ShopsTest {
    /**
     * Login number that makes login() tap the assistant-login button before typing credentials.
     */
    private static final String CLERK = "13800000002";
    private final AppRunner app = new AppRunner();
    /**
     * Field initializers run in textual order, so app is already built when its backend's state is
     * read here; swapping these two fields would throw a NullPointerException.
     */
    private final State state = app.backend.state;

    /** Android's geocoder as the AMap stand-in uses it, answering from a few known places. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Addresses that forward geocoding resolves, as latitude then longitude; any other name
         * resolves to nothing.
         */
        static final Map<String, double[]> KNOWN = new HashMap<>();

        static {
            KNOWN.put("北京市朝阳区建国路1号", new double[]{39.9087, 116.4537});
            KNOWN.put("北京市海淀区中关村大街27号", new double[]{39.9831, 116.3162});
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
            // An unknown name still calls the listener, with an empty list, and max is ignored;
            // the form treats that empty answer as an unusable address.
            List<Address> out = new ArrayList<>();
            if (KNOWN.containsKey(name)) out.add(address(KNOWN.get(name)[0], KNOWN.get(name)[1]));
            l.onGeocode(out);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Reverse geocoding ignores max and always returns exactly one address, at the given
            // coordinates, with the same fixed locality whatever the point.
            List<Address> out = new ArrayList<>();
            out.add(address(lat, lon));
            return out;
        }

        private static Address address(double lat, double lon) {
            Address a = new Address(Locale.CHINA);
            a.setLatitude(lat);
            a.setLongitude(lon);
            a.setLocality("北京市");
            return a;
        }
    }

    @After
    public void tearDown() {
        // Runs after every test so no AppRunner outlives its test.
        app.stop();
    }

    private Activity login(String phone) throws Exception {
        // The launch screen is settled before typing, so the login fields exist; the activity
        // returned at the end is the one the tests treat as the landing screen after login.
        Activity a = app.settle(app.launch(LaunchActivity.class, null));
        // Only CLERK switches to assistant login first; every other number logs in with the
        // default mode, and all use the same password.
        if (phone.equals(CLERK)) a.findViewById(R.id.btn_assistant_login).performClick();
        AppRunner.type(a, R.id.login_username_et, phone);
        AppRunner.type(a, R.id.login_password_et, "abc123");
        app.click(a, R.id.btn_login);
        return app.settle(a);
    }

    /** Opens a MenuButton's drop-down and taps the entry with that text. */
    private void pick(Activity a, int menu, String text) throws Exception {
        View b = a.findViewById(menu);
        // The click opens the drop-down first, so mainLayout holds the entries when it is read.
        b.performClick();
        // getDeclaredField looks only at the view's own class, so a subclass of the menu view
        // would fail here with NoSuchFieldException.
        Field f = b.getClass().getDeclaredField("mainLayout");
        f.setAccessible(true);
        ViewGroup items = (ViewGroup) f.get(b);
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            // Only TextView children whose whole text matches are candidates, and the first match
            // is the one tapped.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                app.idle();
                return;
            }
        }
        // Running out of entries fails the test and names the missing text.
        throw new AssertionError(text + " not in menu");
    }

    /** Taps a picture button, chooses the album and hands back a picture (and its crop). */
    private void pickPhoto(Activity a, int button, String name) throws Exception {
        // The file holds a few text bytes, not a real image; only its URI is handed back, so the
        // app receives a path ending in name + ".jpg".
        File file = new File(a.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("picture " + name).getBytes("UTF-8"));
        }
        app.click(a, button);
        // Item 1 of the chooser dialog is the album entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity sa = shadowOf(a);
        // Answering one result can start another activity for result (the crop), so the loop keeps
        // answering with the same file until nothing is pending.
        for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) {
            sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        app.idle();
    }

    private static String toast() {
        // Only the most recent toast is returned, so each assertion must come right after the
        // action that raised it.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each row of a list as its title and content texts. */
    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row view is built fresh with a null convertView, so rows never share recycled
            // views; a row without title_tv or content_tv throws a NullPointerException.
            View row = lv.getAdapter().getView(i, null, lv);
            // Title and content are joined with one space, for example "MPOS申请" and "申请状态：未审批"
            // become "MPOS申请 申请状态：未审批".
            rows.add(((TextView) row.findViewById(R.id.title_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.content_tv)).getText());
        }
        return rows;
    }

    /** A member who registered but has no shop yet. */
    private JsonObject newMember() {
        JsonObject m = new JsonObject();
        m.addProperty("phone", "13800000003");
        m.addProperty("user_pass", "abc123");
        m.addProperty("user_type", 2);
        m.addProperty("cname", "赵老板");
        // The tests later read "id" and "shopid" from the returned object, so the same object has
        // to reflect what the backend stores.
        return state.insert("members", m);
    }

    /** Types the shop form's company, contact and description, and picks its type. */
    private void companyOf(Activity a) throws Exception {
        AppRunner.type(a, R.id.edt_enterprise_name, "海淀小食堂有限公司");
        AppRunner.type(a, R.id.edt_enterprise_register_num, "110108000123456");
        AppRunner.type(a, R.id.edt_ahop_contact_way, "01062345678");
        AppRunner.type(a, R.id.et_shop_desc, "家常小炒");
        // The type is picked last because pick() looks the entry up by its exact text.
        pick(a, R.id.mb_shop_type, "餐饮美食");
    }

    /** Picks the shop form's licence, logo and three shop pictures. */
    private void picturesOf(Activity a) throws Exception {
        // Every picture passes through pickPhoto, so each one runs through the chooser and the
        // crop answers.
        pickPhoto(a, R.id.btn_business_license, "licence");
        pickPhoto(a, R.id.btn_shop_logo, "logo");
        pickPhoto(a, R.id.btn_photo_1, "p1");
        pickPhoto(a, R.id.btn_photo_2, "p2");
        pickPhoto(a, R.id.btn_photo_3, "p3");
    }

    @Test
    public void applyForShopFromLoginUntilReview() throws Exception {
        // A member with no shop lands straight on the apply form after login.
        JsonObject m = newMember();
        Activity a = login("13800000003");
        assertTrue(a instanceof ServiceRequestCloudApplyActivity);
        companyOf(a);
        AppRunner.type(a, R.id.edt_shop_manager_name, "赵老板");
        AppRunner.type(a, R.id.edt_shop_name, "海淀小食堂");
        pick(a, R.id.mb_sheng, "北京市");
        pick(a, R.id.mb_city, "海淀区");

        // The first save, with no pictures, is stopped by the licence check before the address is
        // looked at.
        app.click(a, R.id.right_button);
        assertEquals("营业执照照片不能为空! ", toast());
        picturesOf(a);
        app.click(a, R.id.right_button);
        assertEquals("请输入店铺地址!", toast());
        // The unknown address gets an empty geocode list from Places, so the save stops with a
        // toast.
        AppRunner.type(a, R.id.edt_shop_address, "北京市海淀区不存在的路");
        app.click(a, R.id.right_button);
        assertEquals("请填写正确地址! ", toast());
        // All three rejected saves stopped in the app, because the backend never received the add
        // call.
        assertFalse(app.backend.calls.contains("System/shopAdd_v1"));

        // This address is in KNOWN, so geocoding succeeds and the save goes through.
        AppRunner.type(a, R.id.edt_shop_address, "北京市海淀区中关村大街27号");
        app.click(a, R.id.right_button);
        Activity next = app.next(a);
        assertTrue(next instanceof ApprovalResultActivity);
        JsonObject shop = state.find("shops", "admid", State.str(m, "id"));
        assertEquals("海淀小食堂", State.str(shop, "shopname"));
        assertEquals("1", State.str(shop, "shop_apply_status"));
        assertEquals("2", State.str(shop, "shoptype"));
        assertEquals("海淀区", State.str(shop, "cit"));
        assertEquals("13800000003", State.str(shop, "shopkeeper_contact"));
        assertEquals("01062345678", State.str(shop, "contact"));
        assertEquals("家常小炒", State.str(shop, "desc"));
        // Places gives 116.3162, and |116.3162 − 116.32| = 0.0038, which is inside the 0.02
        // tolerance.
        assertEquals(116.32, Double.parseDouble(State.str(shop, "longitude")), 0.02);
        for (String part : new String[]{"licensepic", "listpic", "shopdescpic_1", "shopdescpic_2", "shopdescpic_3"}) {
            // The part name is the failure message, so a missing picture column is named.
            assertNotNull(part, State.str(shop, part));
        }
        // The member record m now carries the shop's id, which is what sends the next start to the
        // review screen.
        assertEquals(State.str(shop, "shopid"), State.str(m, "shopid"));

        // The next start logs in again and lands on the review state.
        a = app.settle(app.launch(LaunchActivity.class, null));
        assertTrue(a.getClass().getName(), a instanceof ApprovalResultActivity);
    }

    @Test
    public void shopNotYetAppliedForGoesToReviewWhenSaved() throws Exception {
        // The status is stored as the number 0, but State.str reads it back as text, which is why
        // later assertions compare against "1".
        state.find("shops", "shopid", "100001").addProperty("shop_apply_status", 0);
        Activity a = login("13800000001");
        assertTrue(a instanceof ServiceRequestCloudApplyActivity);
        // The form is prefilled from the seeded shop, so only the fields still needed are typed.
        assertEquals("便民小超市", text(a, R.id.edt_shop_name));
        AppRunner.type(a, R.id.edt_enterprise_register_num, "110105000654321");
        AppRunner.type(a, R.id.et_shop_desc, "日用百货");
        pick(a, R.id.mb_shop_type, "超市便利");
        pickPhoto(a, R.id.btn_shop_logo, "logo");
        app.click(a, R.id.right_button);
        assertEquals("修改成功! ", toast());
        // Saving a shop with status 0 moves it to "1", the same status a new application gets.
        assertEquals("1", State.str(state.find("shops", "shopid", "100001"), "shop_apply_status"));
        a = app.settle(app.launch(LaunchActivity.class, null));
        assertTrue(a.getClass().getName(), a instanceof ApprovalResultActivity);
    }

    /** The seeded manager's home screen, then its shop info screen. */
    private Activity shopInfo() throws Exception {
        // iv_title on the manager's home screen opens the shop info screen, which app.next
        // returns.
        Activity a = login("13800000001");
        app.click(a, R.id.iv_title);
        return app.next(a);
    }

    @Test
    public void editShopFromShopInfo() throws Exception {
        Activity info = shopInfo();
        assertTrue(AppRunner.texts(info).contains("便民小超市"));
        app.click(info, R.id.bt_wanshan);
        Activity a = app.next(info);
        assertTrue(a instanceof ServiceRequestCloudApplyActivity);
        assertEquals("便民小超市", text(a, R.id.edt_shop_name));
        // The province and city drop-downs show the seeded area as their texts.
        assertEquals("北京市", text(a, R.id.mb_sheng));
        assertEquals("朝阳区", text(a, R.id.mb_city));
        assertEquals("王店长", text(a, R.id.edt_shop_manager_name));

        // The address is not retyped, so the save geocodes the shop's stored address.
        AppRunner.type(a, R.id.edt_enterprise_register_num, "110105000654321");
        AppRunner.type(a, R.id.edt_shop_name, "便民超市朝阳店");
        pick(a, R.id.mb_shop_type, "超市便利");
        pickPhoto(a, R.id.btn_shop_logo, "logo");
        app.click(a, R.id.right_button);
        assertEquals("修改成功! ", toast());
        // The edit form finishes with RESULT_OK, which lets the info screen notice the change.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject shop = state.find("shops", "shopid", "100001");
        assertEquals("便民超市朝阳店", State.str(shop, "shopname"));
        assertEquals("110105000654321", State.str(shop, "enterprisenumber"));
        assertEquals("2", State.str(shop, "shop_apply_status"));
        assertTrue(State.str(shop, "listpic").endsWith(".jpg"));
        // The expected longitude is the KNOWN value 116.4537 plus 0.0065, which gives 116.4602,
        // and it is checked to within 0.001.
        assertEquals(116.4537 + 0.0065, Double.parseDouble(State.str(shop, "longitude")), 0.001);
    }

    @Test
    public void shopMerchantSavesWithAreaAndLocation() throws Exception {
        login("13800000001");
        JsonObject shop = state.find("shops", "shopid", "100001");
        // The list picture is set on the record before the screen opens, so the cancelled picker
        // later can be checked against it.
        shop.addProperty("listpic", "/Uploads/shop/100001_listpic.jpg");
        // Without both location permissions granted, the simulated fix below would not reach the
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity a = app.launch(ShopMerchantActivity.class, null);
        assertEquals("便民小超市", text(a, R.id.tv_name));
        assertEquals("北京市", text(a, R.id.mb_sheng));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9100);
        here.setLongitude(116.4600);
        here.setTime(System.currentTimeMillis());
        // The fix is delivered through the shadowed LocationManager, and app.idle() lets the
        // screen handle it before bt_endxy reads it.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        app.idle();
        app.click(a, R.id.bt_endxy);
        // The longitude 116.4600 is shown as "116.46", and that same text is what gets saved
        // later.
        assertEquals("116.46", text(a, R.id.tv_Longitude));

        pick(a, R.id.mb_sheng, "上海市");
        pick(a, R.id.mb_dianpu, "生活服务");
        AppRunner.type(a, R.id.et_neirong, "上海市徐汇区漕溪北路88号");
        // A new province is not saved until its city is picked.
        app.click(a, R.id.bt_end);
        assertEquals("请选择市", toast());
        // The rejected save left the stored city at its seeded value.
        assertEquals("110105", State.str(shop, "city"));
        pick(a, R.id.mb_city, "徐汇区");
        // A picker opened and cancelled keeps the list picture on record.
        app.click(a, R.id.ib_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        // A cancelled album result carries no data, and the list picture on record must survive
        // it.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        app.click(a, R.id.bt_end);
        assertEquals("提交成功", toast());
        assertEquals("310104", State.str(shop, "city"));
        assertEquals("徐汇区", State.str(shop, "cit"));
        assertEquals("021", State.str(shop, "citycode"));
        assertEquals("徐汇区", State.str(shop, "cityname"));
        // The picked category is stored as its code, not as its text.
        assertEquals("4", State.str(shop, "shoptype"));
        assertEquals("116.46", State.str(shop, "longitude"));
        assertEquals("上海市徐汇区漕溪北路88号", State.str(shop, "address"));
        assertEquals("/Uploads/shop/100001_listpic.jpg", State.str(shop, "listpic"));
    }

    /** The seeded manager's service menu, reached from the home screen's second page. */
    private Activity serviceMenu() throws Exception {
        Activity a = login("13800000001");
        // menu_service_request on the home screen opens ServiceRequestActivity, which is asserted
        // before it is returned.
        app.click(a, R.id.menu_service_request);
        Activity menu = app.next(a);
        assertTrue(menu instanceof ServiceRequestActivity);
        return menu;
    }

    @Test
    public void cloudPosStatusOfApprovedShop() throws Exception {
        Activity menu = serviceMenu();
        app.click(menu, R.id.menu_1);
        Activity a = app.next(menu);
        assertTrue(a instanceof ServiceRequestCloudPosActivity);
        assertEquals("申请店铺：便民小超市", text(a, R.id.txv_shop));
        assertEquals("申请店长：王店长", text(a, R.id.txv_manager));
        // An approved shop has nothing to remind of; the form opens for completing it.
        app.click(a, R.id.bt_tixing);
        // No reminds property is written at all, not even a zero.
        assertFalse(state.find("shops", "shopid", "100001").has("reminds"));
        app.click(a, R.id.bt_wanshan);
        // Only the intent is checked; the apply form is not launched here.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceRequestCloudApplyActivity.class.getName(), edit.getComponent().getClassName());
    }

    @Test
    public void cloudPosApplyThenRemind() throws Exception {
        JsonObject m = newMember();
        login("13800000003");
        Activity a = app.launch(ServiceRequestCloudPosActivity.class, null);
        AppRunner.type(a, R.id.edt_shop_manager_name, "赵老板");
        AppRunner.type(a, R.id.edt_shop_manager_phone, "13800000003");
        AppRunner.type(a, R.id.edt_shop_name, "海淀小食堂");
        AppRunner.type(a, R.id.edt_shop_address, "北京市海淀区中关村大街27号");
        app.click(a, R.id.btn_apply);
        // Province is the first missing field this form reports, even with every text field
        // filled.
        assertEquals("请选择省份", toast());
        app.click(a, R.id.mbtn_stair);
        Intent ask = shadowOf(a).getNextStartedActivity();
        // The picker is launched by hand from the form's own intent, so its result can be fed back
        // to the form.
        Activity provinces = app.launch(SelectProvinceActivity.class, ask);
        ((PullToRefreshListView) provinces.findViewById(R.id.pull_refresh_list)).getRefreshableView()
                .performItemClick(null, 2, 0);
        // The picker's result code and intent are passed back unchanged, as the platform would.
        shadowOf(a).receiveResult(ask, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        assertEquals("北京市", text(a, R.id.mbtn_stair));
        app.click(a, R.id.btn_apply);
        assertEquals("已提交，等待审核！", toast());
        assertTrue(a.isFinishing());
        JsonObject shop = state.find("shops", "admid", State.str(m, "id"));
        // The province is saved as its code, not its name.
        assertEquals("110000", State.str(shop, "province"));
        assertEquals("1", State.str(shop, "shop_apply_status"));

        a = app.launch(ServiceRequestCloudPosActivity.class, null);
        assertEquals("申请店铺：海淀小食堂", text(a, R.id.txv_shop));
        // Once an application exists, the complete button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.bt_wanshan).getVisibility());
        app.click(a, R.id.bt_tixing);
        assertEquals("已提醒经理，请耐心等待", toast());
        // One remind tap stores a reminds count of "1" on the shop.
        assertEquals("1", State.str(shop, "reminds"));

        // Approved without a licence: the next start asks to complete the shop, with a new licence picture.
        shop.addProperty("shop_apply_status", 2);
        a = app.settle(app.launch(LaunchActivity.class, null));
        // The landing screen is identified by its key_title extra; the class name is the failure
        // message, showing where the start actually landed.
        assertEquals(a.getClass().getName(), a.getString(R.string.title_service_apply_2), a.getIntent().getStringExtra("key_title"));
        assertEquals("北京市", text(a, R.id.mb_sheng));
        companyOf(a);
        // The province comes from the earlier application, so only the city is still picked.
        pick(a, R.id.mb_city, "海淀区");
        picturesOf(a);
        app.click(a, R.id.right_button);
        assertEquals("修改成功! ", toast());
        a = app.settle(app.launch(LaunchActivity.class, null));
        // Once the shop is completed, the next start reaches IndexActivity instead of a form.
        assertTrue(a.getClass().getName(), a instanceof IndexActivity);
    }

    /** Opens a request form from the service menu. */
    private Activity form(Activity menu, int item) throws Exception {
        // Each call opens a new form from the same menu, so the menu screen stays usable between
        // calls.
        app.click(menu, item);
        return app.next(menu);
    }

    /** The form's request history: each row's kind and status. */
    private List<String> history(Activity menu, int item) throws Exception {
        Activity form = form(menu, item);
        // The form's right button opens the history list, which must be an MposApplyActivity.
        app.click(form, R.id.right_button);
        Activity list = app.next(form);
        assertTrue(list instanceof MposApplyActivity);
        return rows((ListView) list.findViewById(android.R.id.list));
    }

    @Test
    public void mposRequestsShowInHistory() throws Exception {
        Activity menu = serviceMenu();
        Activity a = form(menu, R.id.menu_2);
        assertEquals("王店长", text(a, R.id.edt_contact_name));
        assertEquals("北京市朝阳区建国路1号", text(a, R.id.edt_company_address));
        // The count "0" is typed first, yet the area check reports before the count check, which
        // shows the order of validation.
        AppRunner.type(a, R.id.edt_mpos_num, "0");
        pick(a, R.id.mbtn_month_money, "10万-50万");
        app.click(a, R.id.btn_apply);
        assertEquals("请输入店铺面积!", toast());
        pick(a, R.id.mbtn_shop_size, "50m²-100m²");
        app.click(a, R.id.btn_apply);
        assertEquals("申请数量须为正整数", toast());
        AppRunner.type(a, R.id.edt_mpos_num, "2");
        app.click(a, R.id.btn_apply);
        assertEquals("已提交", toast());
        assertTrue(a.isFinishing());

        a = form(menu, R.id.menu_3);
        AppRunner.type(a, R.id.edt_trouble_title, "无法开机");
        AppRunner.type(a, R.id.edt_trouble_description, "充电后仍无法开机");
        app.click(a, R.id.btn_apply);
        assertEquals("已提交", toast());

        a = form(menu, R.id.menu_4);
        // The amount is valid, but no MPOS has been selected yet, so that error comes first.
        AppRunner.type(a, R.id.edt_plus_num, "50000");
        app.click(a, R.id.btn_apply);
        assertEquals("请选择要调整的MPOS", toast());
        pick(a, R.id.mbtn_select, "MP20261201");
        AppRunner.type(a, R.id.edt_plus_num, "0");
        app.click(a, R.id.btn_apply);
        assertEquals("调整金额须为正数", toast());
        AppRunner.type(a, R.id.edt_plus_num, "50000");
        app.click(a, R.id.btn_apply);
        assertEquals("已提交", toast());

        // Three requests are submitted here; the fourth row for shop 100001 is the seeded fault
        // report.
        assertEquals(4, state.where("services", "shopid", "100001").size());
        assertEquals(Arrays.asList("MPOS申请 申请状态：未审批"), history(menu, R.id.menu_2));
        assertEquals(Arrays.asList("支付额度调整 申请状态：未审批"), history(menu, R.id.menu_4));
        // The new fault report is listed before the seeded one, which keeps its own status.
        assertEquals(Arrays.asList("故障报修 申请状态：未审批", "故障报修 申请状态：审批中"), history(menu, R.id.menu_3));
    }

    @Test
    public void requestHistoryDetailAndRemind() throws Exception {
        Activity menu = serviceMenu();
        Activity form = form(menu, R.id.menu_3);
        app.click(form, R.id.right_button);
        Activity list = app.next(form);
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        // The seed has exactly one fault report for this shop, so only row 0 can be opened.
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        Activity a = app.next(list);
        assertTrue(a instanceof MposApplyDetailsActivity);
        assertEquals("申请类型：mpos故障报修", text(a, R.id.tv_leixing));
        assertEquals("申请状态：审批中", text(a, R.id.tv_zt));
        assertEquals("申请内容：打印机卡纸：小票打印时频繁卡纸", text(a, R.id.tv_cotent));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_tixing).getVisibility());
        app.click(a, R.id.bt_tixing);
        assertEquals("已提醒经理，请耐心等待", toast());
        // The remind is stored on the seeded service row with id 85.
        assertEquals("1", State.str(state.find("services", "id", "85"), "reminds"));
    }

    /** Rows (name and number) of one tab of the terminal screen. */
    private static List<String> terminals(Activity a, int tab) {
        // The tag has the form FragmentPagerAdapter gives its pages, "android:switcher:" + pager
        // id + ":" + item id, so tab must be the page's item id.
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        // getView() is null until the page's fragment has been created, so tab 1 is read only
        // after its button is tapped.
        return rows((ListView) f.getView().findViewById(android.R.id.list));
    }

    @Test
    public void terminalsSoldAndForSale() throws Exception {
        Activity info = shopInfo();
        app.click(info, R.id.btn_terminal_manage);
        Activity a = app.next(info);
        assertTrue(a instanceof MPOSManageActivity);
        assertEquals(Arrays.asList("收银台一号机 编号：MP20261201"), terminals(a, 0));
        app.click(a, R.id.will_sales_btn);
        assertTrue(a.findViewById(R.id.will_sales_btn).isSelected());
        assertEquals(Arrays.asList("备用机 编号：MP20261202"), terminals(a, 1));
    }

    /** Makes the outside mPOS app present on the device. */
    private static void installMpos() {
        // The shadow package manager needs applicationInfo filled in, with the same package name,
        // to register the package.
        PackageInfo mpos = new PackageInfo();
        mpos.packageName = "com.ccb.mpos";
        mpos.applicationInfo = new ApplicationInfo();
        mpos.applicationInfo.packageName = mpos.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mpos);
    }

    @Test
    public void myPosStartsMposApp() throws Exception {
        Activity home = login("13800000001");
        app.click(home, R.id.menu_my_pos);
        Activity a = app.next(home);
        assertTrue(a instanceof MyPosActivity);
        app.click(a, R.id.tv_checkover);
        // Before the package is installed, the button only raises a toast and starts nothing.
        assertEquals(a.getString(R.string.pos_package_alarm), toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        installMpos();
        app.click(a, R.id.tv_settlement);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals("com.ccb.mpos.activity.expose.ExposeActivity", pay.getComponent().getClassName());
        // The logged-in phone number travels to the mPOS app as "tel".
        assertEquals("13800000001", pay.getStringExtra("tel"));
        assertEquals("2002", pay.getStringExtra("transType"));
        app.click(a, R.id.tv_fastpay);
        // Fast pay sends the same activity, with transType "2001" instead of "2002".
        assertEquals("2001", shadowOf(a).getNextStartedActivity().getStringExtra("transType"));
    }

    @Test
    public void queryAndRevokeHandsOrderToMpos() throws Exception {
        login("13800000001");
        installMpos();
        Activity a = app.launch(QueryAndRevokeActivity.class, null);
        app.click(a, R.id.bt_query);
        // An empty order number is rejected before any lookup.
        assertEquals("订单号不能为空", toast());
        AppRunner.type(a, R.id.et_order, "20261205200001");
        app.click(a, R.id.bt_query);
        // This order number starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        AppRunner.type(a, R.id.et_order, "20261202100002");
        app.click(a, R.id.bt_query);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals("com.ccb.mpos", pay.getComponent().getPackageName());
        assertEquals("20261202100002", pay.getStringExtra("orderNo"));
        assertEquals("1400", pay.getStringExtra("amount"));
        assertEquals("便民小超市", pay.getStringExtra("mechantName"));
        assertEquals("1021", pay.getStringExtra("transType"));
        // Only the length of the signature is checked, 64 characters, not its value.
        assertEquals(64, pay.getStringExtra("signData").length());
    }

    @Test
    public void accountBalanceFromShopInfo() throws Exception {
        Activity info = shopInfo();
        app.click(info, R.id.bt_account_info);
        Activity a = app.next(info);
        assertTrue(a instanceof GeneralSubActivity);
        // The balance is shown with a currency sign and two decimals.
        assertEquals("￥200.00", text(a, R.id.tv_info_price));
        app.click(a, R.id.rl_count);
        Intent web = shadowOf(a).getNextStartedActivity();
        // The trade list page is opened by URL with the member and shop ids as query parameters.
        assertTrue(web.getStringExtra("url").contains("/index.php/Api/EcpApply/tradeList?admid=1&shopid=100001"));
    }

    @Test
    public void clerkHasNoTerminalOrRequestMenus() throws Exception {
        Activity home = login(CLERK);
        app.click(home, R.id.menu_service_request);
        Activity menu = app.next(home);
        // A clerk sees the service menu, but its three request entries are hidden.
        for (int id : new int[]{R.id.menu_2, R.id.menu_3, R.id.menu_4}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        // The home screen is still there after the menu opened, so the shop info screen is reached
        // from it directly.
        app.click(home, R.id.iv_title);
        Activity info = app.next(home);
        assertEquals(View.GONE, info.findViewById(R.id.btn_terminal_manage_rl).getVisibility());
    }
}
